/*
 * Decides whether a calling app and an origin may use a given HTTPS server. It does this with an
 * allow-list manifest fetched from that server and cached per server in private SharedPreferences.
 * ValidateOrigin drives the flow: it checks the server URL, builds an AppListProcessor whose
 * preferences file is named from the SHA-1 of the server URL, and refreshes the cache through
 * refreshAppList when the update strategy calls for it. It then checks in turn the stored TSI
 * result, the caller's packages (getOrigin) and the origin (checkUrlOrigin, then
 * isOriginInUrlList). A refresh clears and rewrites all cached keys in one commit, and any
 * rejection ends in an OstpException carrying the last error found.
 */
package com.garletra.android.framework.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.garletra.android.utils.HttpClientManager;
import com.garletra.android.utils.Logger;
import com.garletra.ostp.types.OstpError.Error;
import com.garletra.ostp.types.OstpException;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dorrotro.mfac.service.resources.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.UpdateStrategy;

public class AppListProcessor {
    /**
     * Path appended to the server URL to form the manifest address; refreshAppList inserts a "/"
     * only when the server URL lacks a trailing one.
     */
    public static final String WL_MANIFEST_EXT = "ostp/manifest";

    /**
     * Preference keys written together by refreshAppList; APP_LIST and URL_LIST hold comma-joined
     * entries ending in a trailing comma, which String.split drops when they are read back.
     */
    public static final String APP_LIST = "app_list";
    public static final String LAST_UPDATED = "last_update";
    public static final String URL_LIST = "url_list";
    public static final String UPDATE_PERIOD = "updatePeriod";
    public static final String TSI_RESULT = "TSI_RESULT";

    public static final String TSI_BLOCK = "TSI";

    public static final String APP_LIST_SPLITER = ",";
    public static final String URL_LIST_SPLITER = ",";

    public static final String DORROTRO_PACKAGE = "DORROTRO_PACKAGE";

    /**
     * Default manifest refresh period in seconds: 604800 = 7 × 24 × 3600, one week; used when a
     * verified manifest gives 0, when the TSI check fails and when no period is stored yet.
     */
    public static final int DEFAULT_PERIOD = 604800;

    private static final String logTag = AppListProcessor.class.getSimpleName();

    /**
     * Server whose manifest this instance caches; it is also the value getOrigin returns for an
     * allowed caller, which is what ValidateOrigin compares against.
     */
    private String serverUrl = null;

    /**
     * Per-server cache opened in the constructor; its file name is the hex SHA-1 of serverUrl, so
     * each server gets its own store.
     */
    private SharedPreferences prefs = null;

    /**
     * Exclude caller package list
     */
    private static ArrayList< String > excludedApps =
            new ArrayList< String > ( Arrays.asList ( Fido.Instance().getResources ()
                    .getStringArray (R.array.excluded_app_list ) ) );

    /**
     * The URL is checked before it is stored because getPrefsFileName, called next, hashes
     * serverUrl.
     */
    public AppListProcessor ( String url ) throws OstpException {
        if ( url == null || url.length () == 0 ) {
            throw new OstpException ( Error.BAD_REQUEST, "Server url is null" );
        }

        this.serverUrl = url;
        this.prefs = Fido.Instance ().getSharedPreferences ( getPrefsFileName (),
                Context.MODE_PRIVATE );
    }

    /**
     * Get allowed origin
     * @param uid caller uid
     * @return allowed origin or empty string if origin isn't in App-List
     */
    public String getOrigin ( int uid ) {
        // The empty string is the "not allowed" answer; callers compare the result with serverUrl,
        // so any other value rejects the caller.
        String res = "";
        try {
            // Get package list from SharedPrefs
            String appPackages = prefs.getString ( APP_LIST, "" );
            // Add Fido's package to App-List
            appPackages = Fido.Instance().getPackageName() + APP_LIST_SPLITER
                    + appPackages;
            Logger.i ( logTag, "App-List for " + serverUrl + ": "
                    + appPackages );

            // With an empty cached list the string is "<own package>," and split drops the
            // trailing empty entry, so the app's own package is known even before any manifest is
            // stored.
            String[] knownPackages = appPackages.split ( APP_LIST_SPLITER );

            // Get caller list from OS
            String[] callerPackages = Fido.Instance().getPackageManager().getPackagesForUid ( uid );
            // A uid can map to several packages, and one match among them is enough; if the lookup
            // yields null, the loop throws and the catch below leaves the empty result.
            boolean isSuccess = false;

            // Check access rights
            for ( int i = 0; i < callerPackages.length; i++ ) {
                String curPackage = callerPackages[ i ];

                // An excluded package is accepted at once, before the App-List is consulted, even
                // if the manifest does not list it.
                if ( excludedApps.contains ( curPackage ) ) {
                    return serverUrl;
                }

                Logger.i ( logTag, "Caller package is " + curPackage );
                for ( int j = 0; j < knownPackages.length; j++ ) {
                    if ( curPackage.equals ( knownPackages[ j ] ) ) {
                        Logger.i ( logTag, "Package is in App-List" );
                        isSuccess = true;
                        break;
                    }
                }
                // Caller is allowed
                if ( isSuccess ) {
                    break;
                }
            }

            if ( isSuccess ) {
                res = serverUrl;
            } else {
                Logger.e ( logTag, "Package isn't in App-List" );
            }
        } catch ( Exception e ) {
            // Any runtime failure, such as a failed package lookup, is logged and leaves res
            // empty, so the caller is rejected.
            Logger.e ( logTag, e );
        }

        return res;
    }

    /**
     * Fetches <serverUrl>/ostp/manifest, parses it, verifies its TSI block and replaces the whole
     * cache with the outcome; throws OstpException with FAILURE when the body is empty or not
     * JSON. Network and read errors are only logged here and surface as the empty-response
     * failure.
     */
    private void refreshAppList() throws OstpException {

        String urlSuffix = WL_MANIFEST_EXT;
        String manifestUrl = serverUrl;

        if ( manifestUrl.endsWith ( "/" ) ) {
            manifestUrl += urlSuffix;
        } else {
            manifestUrl += "/" + urlSuffix;
        }

        Logger.i ( logTag, "Send request to " + manifestUrl );

        HttpClient httpService = HttpClientManager.getNewHttpClient();

        HttpGet httpGet = new HttpGet ( manifestUrl );
        String httpResponse = null;

        try {
            HttpResponse response = httpService.execute ( httpGet );
            HttpEntity entity = response.getEntity();
            InputStream inputStream = entity.getContent();
            StringBuilder stringBuilder = new StringBuilder();
            try {
                BufferedReader reader = new BufferedReader ( new InputStreamReader (inputStream ) );
                String line = null;
                while ( ( line = reader.readLine () ) != null ) {
                    stringBuilder.append ( line + "\n" );
                }
                httpResponse = stringBuilder.toString ();
            } catch ( IOException e ) {
                Logger.e (logTag, e );
            } finally {
                try {
                    inputStream.close();
                } catch ( IOException e ) {
                    Logger.e (logTag, e );
                }
            }
        } catch (ClientProtocolException e ) {
            Logger.e (logTag, e );
        } catch ( Exception e ) {
            Logger.e (logTag, e );
        }

        // A null body is what remains after any caught network or read error, so all of those end
        // as this one FAILURE.
        if ( httpResponse == null || httpResponse.length() == 0 ) {
            Logger.e ( logTag, "Empty response" );
            throw new OstpException ( Error.FAILURE,
                    "update App-List: Empty response" );
        } else {
            Logger.i ( logTag, "Response: " + httpResponse );
        }

        WLManifest manifest;
        try {
            manifest = new Gson ().fromJson ( httpResponse, WLManifest.class );
        } catch ( JsonParseException ex ) {
            Logger.e ( logTag, "Invalid JSON response received" );
            throw new OstpException ( Error.FAILURE,
                    "update App-List: Invalid JSON format" );
        }

        // The TSI block is parsed again from the "TSI" key, so tsi becomes exactly that block, or
        // null when the key is absent; if this parse throws, manifest.tsi keeps whatever the Gson
        // pass produced.
        try {
            JSONObject resultObj = new JSONObject ( httpResponse );
            if ( resultObj.has ( "TSI" ) ) {
                manifest.tsi = new Gson ().fromJson ( resultObj.get ( "TSI" ).toString (), WLManifest.TSIBlock.class );
            } else {
                manifest.tsi = null;
            }
        } catch ( JSONException e ) {
            Logger.e ( logTag, "JSONException :" + e );
        }

        // Perform Trusted Server Identity block validation
        Logger.i ( logTag, "Verify Trusted Server Identity..." );
        // The verdict is stored as TSI_RESULT; while it is false, ValidateOrigin rejects before
        // any package or origin check.
        boolean tsiValidRes = VerifyTrustServerIdentity.isTSIValid (
                manifest.tsi, serverUrl );
        Logger.i ( logTag, "... " + tsiValidRes );

        // Stays at the default unless a verified manifest gives a non-zero period.
        long updatePeriod = DEFAULT_PERIOD;

        StringBuilder sAppList = new StringBuilder();
        StringBuilder sUrlList = new StringBuilder();

        // IF TSI is pass
        if ( tsiValidRes ) {
            // Get updatePeriod
            if ( manifest.updatePeriod != 0 ) {
                updatePeriod = manifest.updatePeriod;
            }

            // Get Android apps package list
            if ( manifest.apps != null && manifest.apps.and != null ) {
                // Example: apps.and = ["com.x","com.y"] gives "com.x,com.y,".
                for ( String app : manifest.apps.and ) {
                    sAppList.append ( app ).append ( APP_LIST_SPLITER );
                }
            }

            // Get URL list
            if ( manifest.urls != null ) {
                for ( String url : manifest.urls ) {
                    sUrlList.append ( url ).append ( URL_LIST_SPLITER );
                }
            }
        }

        // When the TSI check fails, empty lists, TSI_RESULT false and the default period are still
        // written, so the failed state is cached until the next refresh.
        SharedPreferences.Editor edit = prefs.edit ();

        // Clearing first removes keys left by older fetches; commit writes synchronously, so
        // ValidateOrigin reads the new values as soon as this method returns.
        edit.clear();
        edit.putString ( APP_LIST, sAppList.toString () );
        edit.putString ( URL_LIST, sUrlList.toString () );
        edit.putBoolean( TSI_RESULT, tsiValidRes );
        edit.putLong ( UPDATE_PERIOD, updatePeriod );
        // Last update timestamp
        edit.putLong ( LAST_UPDATED, new Date ().getTime () );

        edit.commit ();

        Logger.i ( logTag, "App-List has been updated" );
    }

    /**
     * Calculate file name for preferences storage, hashed from url
     *
     * @return file name
     */
    private String getPrefsFileName() {
        Logger.i ( logTag, "getWLPrefsFileName(" + serverUrl + ")" );

        // Stays null if SHA-1 is unavailable.
        String res = null;

        try {
            MessageDigest sha = MessageDigest.getInstance ( "SHA-1" );
            // The URL becomes bytes in the platform default charset before hashing.
            sha.update ( serverUrl.getBytes () );
            byte[] encrypted = sha.digest ();

            int i;
            StringBuilder name = new StringBuilder();
            // Each of the 20 digest bytes becomes two characters, giving a 40-character name.
            for ( i = 0; i < encrypted.length; i++ ) {
                // Append high nibble, then low nibble, as lowercase hex digits
                int halfByte = ( encrypted[ i ] >>> 4 ) & 0xF;
                // The byte is sign-extended to int before >>>, and & 0xF keeps only the wanted
                // nibble; the second pass uses the low nibble set at the end of the first.
                // Example: byte 0xAB gives high 10 → 'a', then low 11 → 'b'.
                for ( int half = 0; half < 2; half++ ) {
                    if ( halfByte >= 0 && halfByte <= 9 ) {
                        name.append ( ( char ) ( 48 + halfByte ) );
                    } else {
                        name.append ( ( char ) ( 97 + ( halfByte - 10 ) ) );
                    }
                    halfByte = encrypted[ i ] & 0xF;
                }
            }

            Logger.i ( logTag, "Preferences file name for " + serverUrl + " is :"
                    + name.toString () );

            res = name.toString ();
        } catch ( NoSuchAlgorithmException e ) {
            Logger.w ( logTag, e );
        }

        return res;
    }

    /**
     * Checks is 'origin' in URL list
     *
     * @param origin it's can be URL or APP package
     * @return origin is in URL list or not
     */
    private boolean isOriginInUrlList ( String origin ) {
        // Returns true on the first stored URL that matches the origin; a missing or empty list
        // gives false.
        boolean result = false;

        Logger.i ( logTag, "origin: " + origin );

        String urls = prefs.getString ( URL_LIST, null );
        if ( urls == null || urls.length () == 0 ) {
            Logger.i ( logTag, "URL list is empty" );
        } else {
            String[] knownUrls = urls.split ( URL_LIST_SPLITER );

            for ( int i = 0; i < knownUrls.length; i++ ) {
                String aManifestUrl = knownUrls[ i ];

                result = matchesManifestUrl ( origin, aManifestUrl );
                if ( result == true ) {
                    return true;
                }
            }
        }

        return result;
    }

    private static boolean matchesManifestUrl ( String origin, String manifestUrl ) {
        boolean result = false;

        URL url;
        try {
            url = new URL ( manifestUrl );
        } catch ( MalformedURLException e ) {
            Logger.e ( logTag, "Malformed manifest URL" );

            return result;
        }

        // Manifest URL must have no path part
        String file = url.getFile ();
        if ( !file.equals ( "" ) ) {
            Logger.e ( logTag, "Invalid manifest URL format" );
            return result;
        }
        result = checkUrlOrigin ( origin, manifestUrl );

        return result;
    }

    public static boolean checkUrlOrigin ( String origin, String serverUrl ) {
        boolean result = false;

        URL url1;
        URL url2;
        try {
            url1 = new URL ( origin );
            url2 = new URL ( serverUrl );
            if ( url1.getProtocol ().equalsIgnoreCase ( url2.getProtocol () )
                    && url1.getHost ().equalsIgnoreCase ( url2.getHost () )
                    && AppListProcessor.getPort ( url1 ) == AppListProcessor
                    .getPort ( url2 ) ) {
                result = true;
            }
        } catch ( MalformedURLException e ) {
            Logger.e ( logTag, "Invalid Origin" );
        }

        return result;
    }

    /**
     * Get URL port, falling back to the protocol's default port
     *
     * @param url check URL
     * @return port
     */
    public static int getPort ( URL url ) {
        // -1 means no explicit port; the protocol default (443 for https) is used instead, so
        // explicit and implicit ports compare equal.
        int port = url.getPort ();

        if ( port == -1 ) {
            port = url.getDefaultPort ();
        }

        return port;
    }

    public static boolean checkServerUrl ( String urlToCheck ) {
        boolean res = false;

        URL url;
        try {
            url = new URL ( urlToCheck );
        } catch ( MalformedURLException e ) {
            Logger.e ( logTag, "Invalid Server Url" );
            return res;
        }

        if ( url.getProtocol ().equalsIgnoreCase ( "https" ) ) {
            res = true;
        }

        return res;
    }

    /**
     * Throws INCORRECT_ORIGIN for a non-https server or an empty origin before any cache work.
     * Otherwise it returns normally only when one strategy pass ends in SUCCESS, and an
     * OstpException from refreshAppList propagates unchanged.
     */
    public static void ValidateOrigin ( int uid, String serverUrl, String origin,
                                        String origin_type ) throws OstpException {

        if ( !checkServerUrl ( serverUrl ) ) {
            throw new OstpException ( Error.INCORRECT_ORIGIN,
                    "Server url not valid" );
        }

        if ( origin_type != null && origin_type.length() != 0 ) {
            // For DORROTRO_PACKAGE, matched without case, the given origin is replaced by
            // serverUrl, so checkUrlOrigin passes and only the TSI and package checks decide.
            if ( origin_type.equalsIgnoreCase ( DORROTRO_PACKAGE ) ) {
                origin = serverUrl;
            }
        }

        if ( origin == null || origin.length() == 0 ) {
            throw new OstpException ( Error.INCORRECT_ORIGIN,
                    "Origin can not be empty" );
        }

        // Holds the error of the last failed pass; it stays FAILURE only if no pass runs.
        Error result = Error.FAILURE;
        String description = null;

        // Get the app list and validate it
        AppListProcessor appListProcessor = new AppListProcessor (serverUrl );

        // Get domain list and validate it
        boolean isUpdated = false;

        // Try to update cached App-List if and only if needed.
        for ( UpdateStrategy strategy : UpdateStrategy.values () ) {
            // Only update once
            if ( isUpdated ) {
                // isUpdated is true here only when the previous pass refreshed the cache, so at
                // most one refresh happens per call and that pass's error is reported.
                Logger.i ( logTag, "Skip second update. Report the last error." );
                break;
            }

            isUpdated = false;
            Logger.i ( logTag, "App-List cache state for " + appListProcessor.serverUrl + "\n Strategy="
                    + strategy );

            switch ( strategy ) {
                // Refreshes unconditionally on this pass.
                case ForceUpdate:
                    // Force update App-List cache
                    isUpdated = true;
                    break;
                case CheckDefaultPeriod:
                    // Update cache only when the update period has passed
                    long updatePeriod = appListProcessor.prefs.getLong (UPDATE_PERIOD, DEFAULT_PERIOD );
                    long lastUpdate = appListProcessor.prefs.getLong (LAST_UPDATED, 0 );

                    long currentTime = new Date ().getTime ();

                    // Number of seconds since the last update.
                    long passedSeconds = TimeUnit.MILLISECONDS.toSeconds ( currentTime - lastUpdate );

                    Logger.i ( logTag, "\n UpdatePeriod: " + updatePeriod
                                    + "\n LastUpdate  : " + lastUpdate
                                    + "\n CurrentTime : " + currentTime
                                    + "\n Passed      : " + passedSeconds

                    );

                    // Check if need to update App-List
                    if ( passedSeconds >= updatePeriod ) {
                        isUpdated = true;
                    }
                    break;
                // Any other strategy neither refreshes nor stops the loop; the checks below run
                // against the current cache.
                default:
                    break;
            }

            if ( isUpdated ) {
                Logger.i ( logTag, "Need to update App-List cache" );
                appListProcessor.refreshAppList ();
            } else {
                Logger.i ( logTag, "App-List is up to date. No need for update" );
            }

            // Validate that the last TSI is pass
            boolean tsiResult = appListProcessor.prefs.getBoolean ( TSI_RESULT, false );

            // A failed or never-stored TSI verdict (default false) rejects before the package and
            // origin checks.
            if ( !tsiResult ) {
                // Check failed
                result = Error.TSI_ERROR;
                description = "TSI Block";
                Logger.e ( logTag, "TSI Block cannot be verified." );
            } else {
                Logger.i ( logTag, "TSI Block is verified." );

                // Validate caller package
                if ( !appListProcessor.getOrigin ( uid ).equals ( serverUrl ) ) {
                    // getOrigin returns serverUrl only for an allowed caller, so any other result
                    // means the package check failed.
                    result = Error.APP_NOT_FOUND;
                    description = "Application";
                } else {
                    // Check Origin
                    if ( checkUrlOrigin ( origin, serverUrl ) ) {
                        Logger.i ( logTag, "Origin matches ServerUrl." );
                        result = Error.SUCCESS;
                        // Success leaves the loop, and later strategies are not tried.
                        break;
                    } else {
                        // Verify if origin string is in trusted WEB domain list
                        boolean contains = appListProcessor.isOriginInUrlList ( origin );

                        if ( contains == true ) {
                            Logger.i ( logTag, "Accepted." );
                            result = Error.SUCCESS;
                            break;
                        } else {
                            // Not final: a later strategy may refresh the cache and rerun all
                            // checks.
                            result = Error.INCORRECT_ORIGIN;
                            description = "Origin URL";
                        }
                    }
                }
            }
        }

        // Reject if not validated
        if ( result != Error.SUCCESS ) {
            // The description names the check that failed last, e.g. "Origin URL is not in the
            // manifest".
            Logger.i ( logTag, "Rejected with error " + result );
            throw new OstpException ( result, description + " is not in the manifest" );
        }
    }
}

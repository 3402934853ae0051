/*
 * Extends the token database so registration checks agree with the fingerprint matcher. Every
 * isTokenRegistered call first runs synchronizeEnrollmentWithMatcher. That method walks the XML
 * user records kept under mUrlsElement for the given URL and asks samsungCore.mSpassManager about
 * each matching device record's UID; when the answer is an error or a negative, it calls
 * RemoveDevice and flush(true). With handle_change false the base TmDbManager then decides; with
 * it true this class does its own matcher query on the record's TID.
 */
package com.garletra.android.sample.tm.fpSamsung;

import static com.garletra.android.sample.tm.fpSamsung.SamsungCore.TAG;

import com.garletra.android.framework.tm.core.TmDbManager;
import com.garletra.android.framework.types.TmError$Error;
import com.garletra.android.framework.types.TmException;
import com.garletra.android.utils.Logger;
import com.dorrotro.authenticator.akTEE.FingerprintProxy;

import java.util.Collections;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class SamsungDBManager extends TmDbManager {
    /**
     * The same SamsungCore that is also handed to the base class, kept with its concrete type to
     * reach mSpassManager.
     */
    final SamsungCore samsungCore;

    public SamsungDBManager(SamsungCore core) {
        super(core);
        samsungCore = core;
    }

    /**
     * Quotes a value as an XPath string literal.
     */
    private static String xpathLiteral(String value) {
        // Picks the quote character the value lacks: ab gives "ab" and a"b gives 'a"b'. A value
        // holding both quotes, such as x"y'z, is split around each double quote into concat("x",
        // '"', "y'z").
        if (value.indexOf('"') < 0) {
            return "\"" + value + "\"";
        }
        if (value.indexOf('\'') < 0) {
            return "'" + value + "'";
        }
        return "concat(\"" + value.replace("\"", "\", '\"', \"") + "\")";
    }

    /**
     * Synchronizes enrollment with Matcher.
     * 
     * This method checks whether a user record in enrollment data backup
     * includes fingerprint data on the fingerprint scanner. It does this
     * by calling Samsung AK.
     * If the user record doesn't include fingerprint data, the method
     * removes the user record in the backup data.  
     *
     */
    private void
            synchronizeEnrollmentWithMatcher(String deviceId, String url) {
        
        if (url == null || deviceId == null)
            return;

        // Selects the Users elements whose parent Website has a URL attribute equal to url.
        String path = "./Website/Users[../@URL=" + xpathLiteral(url) + "]";

        Node node = node(mUrlsElement, path);

        if (node == null) {
            Logger.i(TAG, "No user record exists.");
            return;
        }

        for (Element user = (Element)node.getFirstChild(); user != null; 
             user = (Element)user.getNextSibling()) {
            String uid = null;
            Node devices =
                    node(user, "./UserDevices");

            if (devices == null)
                continue;

            final String _path = "./Device[@Id=\"" + deviceId + "\"]";

            Element deviceRecord = (Element)node(devices, _path);

            if (deviceRecord == null)
                continue;

            try {
                uid = deviceRecord.getAttribute("UID");
                byte[] request;
                
                // DOM getAttribute yields an empty string for a missing attribute, so records
                // without a UID are skipped.
                if (uid == null || uid.equals("")) {
                    continue;
                }

                request = FingerprintProxy.generateFIDORequest(4, 
                        Collections.singletonList(uid));    
				byte[] result = samsungCore.mSpassManager.processFIDO(request);
				
				if (result != null) {
				    // The first two bytes form a little-endian 16-bit status: bytes 0x10 and 0x02
				    // give 16 + 512 = 528. Masking with 0xFFFF keeps a negative high byte such as
				    // -1 from making the status negative.
				    int code = (result[0] & 0xFF) + (result[1] << 8) & 0xFFFF;
	                // if matcher did not find user data,
	                // remove user record from enrollment and save
	                if (code != 0 || result.length < 5 || result[4] == 0) {                      
	                    // The device record is removed for this user and the store is flushed at
	                    // once, before the next user is checked.
	                    RemoveDevice(devices, deviceId);
	                    flush(true);
					}
				}                
            } catch (Exception e) {
                // A failure for one user is logged and the loop goes on with the next.
                Logger.e(TAG, e);
            }               
        }
    }
    
    @Override
    public boolean
            isTokenRegistered(String deviceId, String url,
                              String userName, boolean handle_change)
                                                                     throws TmException {
        // Runs even when handle_change is false, so stale records may already be gone when the
        // base check runs.
        synchronizeEnrollmentWithMatcher(deviceId, url);

        if (!handle_change)
            return super.isTokenRegistered(deviceId, url, userName, false);

        if (url == null || deviceId == null) {
            // without URL or device ID the device is not registered
            return false;
        }

        String path = "./Website/Users[../@URL=" + xpathLiteral(url) + "]";

        Node node = node(mUrlsElement, path);

        // Unlike the sync step, a URL with no user list is an error here, raised as FAILURE.
        if (node == null) {
            // no user list for this URL
            Logger.e(TAG, "GetUserList. Bad parameter");
            throw new TmException(TmError$Error.FAILURE,
                                  "GetUserList. Bad parameter");
        }

        for (Element user = (Element)node.getFirstChild(); user != null; 
             user = (Element)user.getNextSibling()) {
            Node devices =
                    node(user, "./UserDevices");

            if (devices == null)
                continue;

            final String _path = "./Device[@Id=\"" + deviceId + "\"]";

            Element deviceRecord = (Element)node(devices, _path);

            if (deviceRecord == null)
                continue;

            try {
                String tid = deviceRecord.getAttribute("TID");
                byte[] request;                
                
                if (tid == null || tid.equals("")) {
                    // Enrollment data does not have template ID.
                    // This is a record generated by earlier version client.
                    Logger.i(TAG, "Record was generated in old version of client. No template ID");                        
                    return true;
                }

                request = FingerprintProxy.generateFIDORequest(4, 
                        Collections.singletonList(tid));
                final byte[] result = samsungCore.mSpassManager.processFIDO(request);

                if (result != null) {
                    int code = (result[0] & 0xFF) + (result[1] << 8) & 0xFFFF;

                    // if matcher found user data, user is returned
                    if (code == 0 && result.length == 5 && result[4] == 1) {                        
                        return true;
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, e);
            }              
        }

        return false;
    }

    @Override
    public boolean
            isTokenRegistered(String aDeviceId, String aUrl,
                              String aUserName) throws TmException {
        return isTokenRegistered(aDeviceId, aUrl, aUserName, false);
    }
}

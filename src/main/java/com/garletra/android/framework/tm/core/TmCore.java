/*
 * Implements the token module: initialize sets up logging, resolves the DB file path, fills the
 * key, creates or reuses a TmDbManager and initializes it, then sets the user-selection dialog
 * activity and title. Tokens are kept in an in-memory list that token() searches by tuid and
 * tokens() hands out directly. getLogoData fetches a logo image over HTTP, getLogs returns the log
 * file Base64-encoded, and a static block loads the native akshared library once, when the class
 * loads. initialize must run before uninitialize, which uses the manager that initialize creates.
 */
package com.garletra.android.framework.tm.core;

import android.content.Context;
import android.util.Base64;

import com.garletra.android.framework.api.DsmGetInfoOut;
import com.garletra.android.framework.api.DsmGetLogsOut;
import com.garletra.android.framework.tm.IToken;
import com.garletra.android.framework.tm.ITokenModule;
import com.garletra.android.framework.tm.core.inf.ICryptoModule;
import com.garletra.android.framework.tm.core.inf.ITmDbManager$DbRecord;
import com.garletra.android.framework.tm.core.inf.ITmEncryptDecrypt;
import com.garletra.android.framework.types.TmError$Error;
import com.garletra.android.framework.types.TmException;
import com.garletra.android.utils.HttpClientManager;
import com.garletra.android.utils.Logger;
import com.garletra.android.utils.LoggerFile;
import com.dorrotro.android.framework.tm.core.R;
import com.dorrotro.authenticator.IAuthenticatorKernel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;

public class TmCore implements ITokenModule
{
	private static final String TAG = "TmCore";
	
	// ---------------------------------------------------------------------------
	// Constants
	// ---------------------------------------------------------------------------
	protected static final String DB_FILE_NAME = "TmDb.xml";	
	/**
	 * Sizes mKey at 8 bytes.
	 */
	private static final int CRYPT_KEY_SIZE = 8;
	/**
	 * 20 bytes is the length of a SHA-1 digest.
	 */
	private static final int SHA1_HASH_SIZE = 20;
	public static final int VCS_MAX_PATH = 512;
	public static final String DOMAIN_NAME     	= "DOMAIN_NAME";
	public static final String LOGO_PATH       	= "LOGO_PATH";
	public static final String LOGO_130X130    	= "/130x130.png";
	/**
	 * getLogoData appends this to its URL part, so a part "X" is requested as "X/92x24.png".
	 */
	public static final String LOGO_92X24      	= "/92x24.png";
	public static final String LOGO_PATH_EXTENSION   	= "/ostp/info";

	public static final String AKSFT_CLASSNAME = "com.dorrotro.authenticator.akSFT.AuthenticatorKernelSFT";
	public static final String AKWB_CLASSNAME  = "com.dorrotro.authenticator.akWB.AuthenticatorKernelWB";
	public static final String TEEAK_CLASSNAME = "com.dorrotro.authenticator.akTEE.AuthenticatorKernelTEE";
	
	public static final String REG_ASYM = "OSTP-ASYM-1PASS";
	
	// ---------------------------------------------------------------------------
	// Private members
	// ---------------------------------------------------------------------------
    /** The module db manager*/	
	public TmDbManager mDbManager;
	protected String         mDbFilePath;
	/** Tm Crypto Module*/
	protected ICryptoModule  mCryptoModule;
	
	/** List of tokens*/
	protected List<IToken>   mTokenList;
	
	public Context mContext;
	
	/**
	 * Static, so one kernel reference is shared by every TmCore instance.
	 */
	static IAuthenticatorKernel mAK = null;
	
	public byte[] mKey = new byte[CRYPT_KEY_SIZE];
	
    HashMap<String, ITmDbManager$DbRecord> registerIDdbRecordMap = new HashMap<String, ITmDbManager$DbRecord>();
    
	// ---------------------------------------------------------------------------
	// Protected Members
	// ---------------------------------------------------------------------------
    /** activity class used for the user selection dialog*/
    protected Class        mUserSelectionDialogClass = null;

    /** user selection dialog title resource ID **/
    protected int          mUserSelectionDialogTitleResourceId = 0;
    
	// ---------------------------------------------------------------------------
	// Methods
	// ---------------------------------------------------------------------------
	public TmCore() 
	{
        // Created here, so tokens() never returns null, and token() on an empty list throws rather
        // than failing on null.
        mTokenList     = new ArrayList<IToken>();
	}
	
	public void initialize(String aFilePath, ITmEncryptDecrypt aEncryptDecryptHandler,
			Context context) throws TmException
	{
		Logger.initLogger(context);
		// A null path fails at the equals check below; a path equal to the files directory, such
		// as "/files", becomes "/files/TmDb.xml", while any other path is used as given.
		Logger.i(TAG, "TmCore.initialize( File Path = " + aFilePath + " )");
		
		// Append the DB file name when only the files directory is given
		if (aFilePath.equals(context.getFilesDir().toString()))
			aFilePath += "/" + DB_FILE_NAME;
		
		Arrays.fill(mKey, (byte) 1);
		
		// Save the context
		mContext = context;

		// Save the file path
		mDbFilePath = aFilePath;

		// Initialize the DB manager
		if (mDbManager == null)
			mDbManager = new TmDbManager(this);
		
	    // Runs on every call, so a repeated initialize reuses the existing manager but
	    // reinitializes it with the new path and handler.
	    mDbManager.initialize(mDbFilePath, aEncryptDecryptHandler);
		
		mUserSelectionDialogClass = SelectFromDialogActivity.class;
		mUserSelectionDialogTitleResourceId = R.string.select_user_title;
	}
	
	/**
	 * If mDbManager was never set, as when initialize has not run, this fails with a
	 * NullPointerException.
	 */
	public void uninitialize() 
	{
		Logger.i(TAG, "TmCore.uninitialize");

		// Release memory
		mDbManager.unInitialize();
	}
	
	@Override
    public TmCore$TmToken token(String aTokenId) throws TmException
    {
		Logger.i(TAG, "TmCore.getToken( aTokenId = " + aTokenId + " )");
		IToken rc = null;
		// Linear search in which the first token whose tuid equals the id wins; every entry is
		// cast to TmCore$TmToken, and a null id matches nothing.
		for (int i = 0; i < mTokenList.size(); i++)
		{
		    if ( ((TmCore$TmToken)mTokenList.get(i)).tuid().equals(aTokenId) )
		    {
		        rc = mTokenList.get(i);
		        break;
		    }
		}

		// An unknown id, a null id or an empty list all end here with a FAILURE TmException.
		if (rc == null)
		{
			Logger.e(TAG, "getToken. Bad parameter");
			throw new TmException(TmError$Error.FAILURE, "getToken. Bad parameter");
		}
	    
	    return (TmCore$TmToken) rc;
    }
	
	@Override
	public List<IToken> tokens() 
	{
		Logger.i(TAG, "TmCore.tokens");
	    // The live list is returned, so changes made by a caller change the module's tokens.
	    return mTokenList;
	}
	
	public static InputStream getLogoData(String aUrlPart)
	{
		InputStream is = null;
		// Builds the logo URL by appending the 92x24 suffix to the given part.
		HttpGet httpGet = new HttpGet(aUrlPart + LOGO_92X24);
		try 
		{
    		HttpEntity originalEntity = HttpClientManager.getNewHttpClient().execute(httpGet).getEntity();
    		// Buffers the entity so its content can still be read once the request has completed.
    		BufferedHttpEntity httpEntity = new BufferedHttpEntity(originalEntity);		                 
    		is = httpEntity.getContent();		        	
		} 
    	catch (IOException e) 
    	{ 
    		Logger.e(TAG, e.getMessage());
    	}
    	catch (Exception e)
    	{ 
    		Logger.e(TAG, e.getMessage());
    	}

		// Null whenever the request or buffering threw, so callers must handle a null stream.
		return is;
	}	

	@Override
	public DsmGetInfoOut getInfo() 
	{
		DsmGetInfoOut result = new DsmGetInfoOut();
		return result;
	}

	@Override
	public DsmGetLogsOut getLogs() 
	{
		DsmGetLogsOut result = new DsmGetLogsOut();
		
		byte[] logFile = LoggerFile.getLogFile();
		// Logs stays unset when there is no log data; NO_WRAP yields one Base64 line without line
		// breaks.
		if (logFile != null && logFile.length > 0)
			result.Logs = Base64.encodeToString(logFile, Base64.NO_WRAP);
		return result;
	}	
	
	static 
	{
        // Runs once when the class loads; a missing library is only logged, so TmCore still loads.
        try 
        {
        	System.loadLibrary("akshared");
        } 
        catch (UnsatisfiedLinkError e) 
        {
        	Logger.w(TAG, "Failed to load AK shared library");
        }	
	}	
}

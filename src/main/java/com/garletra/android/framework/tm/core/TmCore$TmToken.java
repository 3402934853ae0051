/*
 * Carries out a token's registration, authentication, deregistration and state requests by driving
 * an authenticator kernel and the core's database manager. register picks a registration mode both
 * sides support, then RegAsymmetric enrolls or identifies the user and PerformAsymmetricProvision
 * has the kernel make a key pair. That record is stored at once or, for deferred commits, parked
 * in the core's pending map until setState commits it. authenticate repeats TSIdentify and
 * createAuthUser, which picks a stored user, possibly through a blocking dialog, and has the
 * kernel sign the server challenge. The kernel is built lazily by reflection into a static TmCore
 * field, from the class name that TSSelectDefaultAK writes.
 */
package com.garletra.android.framework.tm.core;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Base64;

import com.garletra.android.framework.api.AuthUser;
import com.garletra.android.framework.api.AuthenticateIn;
import com.garletra.android.framework.api.AuthenticateOut;
import com.garletra.android.framework.api.AuthenticatorApi$AuthSchemeEnum;
import com.garletra.android.framework.api.AuthenticatorApi$AuthSuiteEnum;
import com.garletra.android.framework.api.AuthenticatorApi$RegModeEnum;
import com.garletra.android.framework.api.AuthenticatorApi$RegSchemeEnum;
import com.garletra.android.framework.api.DeregisterIn;
import com.garletra.android.framework.api.GetInfoOut;
import com.garletra.android.framework.api.GetRegistrationsIn;
import com.garletra.android.framework.api.GetRegistrationsOut;
import com.garletra.android.framework.api.GetStateIn;
import com.garletra.android.framework.api.GetStateOut;
import com.garletra.android.framework.api.GetUIOut;
import com.garletra.android.framework.api.ParamsAsym1pass;
import com.garletra.android.framework.api.RegisterIn;
import com.garletra.android.framework.api.RegisterIn$PrefSuiteType;
import com.garletra.android.framework.api.RegisterOut;
import com.garletra.android.framework.api.SetStateIn;
import com.garletra.android.framework.tm.IToken;
import com.garletra.android.framework.tm.core.inf.ITimeOut;
import com.garletra.android.framework.tm.core.inf.ITmDbManager$DbRecord;
import com.garletra.android.framework.tm.core.inf.ITmDbManager$DbRecord$EnrollmentRecord;
import com.garletra.android.framework.tm.core.inf.ITmDbManager$DbRecord$UserRecord;
import com.garletra.android.framework.tm.core.inf.ITmDbManager$UserParams;
import com.garletra.android.framework.tm.core.inf.ITmTS;
import com.garletra.android.framework.types.JsonObjectAdapter;
import com.garletra.android.framework.types.TmError$Error;
import com.garletra.android.framework.types.TmException;
import com.garletra.android.utils.CancelProcessor;
import com.garletra.android.utils.Logger;
import com.garletra.android.utils.SharedObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrotro.android.framework.tm.core.R;
import com.dorrotro.authenticator.AKException;
import com.dorrotro.authenticator.IAuthenticatorKernel;
import com.dorrotro.authenticator.IAuthenticatorKernel$RegisterData;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Abstract base for tokens; TSIdentify, TSEnroll, TSGetTokenInfo and TSGetTokenUI are called here
 * but not defined in this class, and TSGetEncPin, TSGetMatcherResult and filterInvalidUserRecord
 * are plain defaults a subclass can replace.
 */
public abstract class TmCore$TmToken implements IToken, ITmTS {
	
	/**
	 * Owning core, the source of the Android context, database manager, selection dialog class,
	 * pending registration map and database path used throughout.
	 */
	final TmCore tmCore;
	
	/**
	 * Attributes gathered while enrolling; cleared at the start of each asymmetric registration
	 * and copied into that registration's enrollment record.
	 */
	protected Map<String, String> mEnrollmentAttributes;
	/**
	 * Token info whose Attestation part holds the kernel class name read by TSGetAK and the TAID
	 * passed to the kernel; both are filled by TSSelectDefaultAK.
	 */
	protected GetInfoOut mTokenInfoOut;
	protected String mId;
	private CountDownTimer timer;
	protected ITimeOut timeoutHandler;
	/**
	 * Countdown length in milliseconds, 60000 by default and set back to that by
	 * startTimeOutWithHandler.
	 */
	protected int processTimeout;
	/**
	 * Request of the authentication in progress; createAuthUser reads its origin, user, challenge
	 * and strict mode flag from here.
	 */
	protected AuthenticateIn mAuthInParams;
	/**
	 * User most recently signed by createAuthUser; authenticate clears it first, so each call
	 * signs at least once.
	 */
	private AuthUser mAuthenticatedUser;
	/**
	 * Stays 0 unless something else raises it; at 2 or more, strict mode turns on the exact-match
	 * check, the user filter, the fingerprint-aware Setup query and the rule that the kernel must
	 * return enroll IDs.
	 */
	protected int deviceAkVersion;
	private static final int DEFAULT_TIMEOUT = (60 * 1000);
	/**
	 * Follows the assertion status of TmCore, not of this class, so the null checks in
	 * RegAsymmetric and authenticate only run when assertions are enabled for TmCore.
	 */
	private static final boolean assertionsOff = !TmCore.class.desiredAssertionStatus();
	private static final String TAG = "TmToken";
	/**
	 * Latest server challenge, taken from the first preferred suite in register when it is
	 * Asym1pass, or from the request in authenticate.
	 */
	protected String serverChallenge;

	public TmCore$TmToken(TmCore core, final String tokenId) {
		tmCore = core;
		mEnrollmentAttributes = new HashMap<String, String>();
		mTokenInfoOut = new GetInfoOut();
		timer = null;
		timeoutHandler = null;
		processTimeout = 60 * 1000;
		deviceAkVersion = 0;
		// Logs the constructing thread, which matters because the timer must be started on a
		// looper thread.
		Logger.v(TAG,"TmToken Current Thread ID :"+android.os.Process.myTid());
		mId = tokenId;
	}

	@Override
	public String tuid() {
		return mId;
	}
	
	/**
	 * Posts the setup to the main looper so the CountDownTimer is created on the main thread
	 * whatever thread calls this; the handler and the 60 second length are therefore set only when
	 * the post runs, not on return.
	 */
	public void startTimeOutWithHandler(final ITimeOut response) {
		Handler handler = new Handler(tmCore.mContext.getMainLooper());
		Runnable runnable = new Runnable() {
			public void run() {
				timeoutHandler = response;
				processTimeout = DEFAULT_TIMEOUT;
				startTimeoutTimer();
			}
		};
		handler.post(runnable);
	}
	
	/**
	 * Cancels any earlier timer first so two never run at once; with no timeout handler nothing
	 * starts.
	 */
	final void startTimeoutTimer() {
		stopTimeoutTimer();
		if (timeoutHandler != null) {
			// Interval equals the total length, so onTick does no useful work and only onFinish
			// matters.
			timer = new CountDownTimer(processTimeout, processTimeout)
			{
				public void onFinish() {
					// The handler's timeoutOccured runs on a new thread so that it never blocks
					// the main thread the timer fires on.
					TimeOutHelperClass timeout = new TimeOutHelperClass();
					Thread t = new Thread(timeout);
					t.start();
				}
				
				public void onTick(long millisUntilFinished) {
				}
			};
			timer.start();
		}
	}
	
	/**
	 * Runnable that reports the timeout; it reads timeoutHandler when it runs, so it sees the
	 * latest handler set.
	 */
	class TimeOutHelperClass implements Runnable {
		public void run() {
			timeoutHandler.timeoutOccured();
		}
	}
	
	/**
	 * The timer field is kept after cancel, so a second stop is harmless.
	 */
	public void stopTimeoutTimer() {
		if (timer != null) {
			timer.cancel();
		}
	}
	
	/**
	 * Restarts the countdown from its full length; startTimeoutTimer would stop the old timer
	 * anyway.
	 */
	public void resetTimeoutTimer()
	{
		stopTimeoutTimer();
		startTimeoutTimer();
	}
	
	@Override
	public byte[] TSGetEncPin() {
		return null;
	}
	
	@Override
	public byte[] TSGetMatcherResult() {
		return null;
	}

	@Override
	public GetInfoOut getInfo() {
		return TSGetTokenInfo();
	}
	
	@Override
	public GetUIOut getUI() throws TmException {
		return TSGetTokenUI();
	}

	@Override
	public RegisterOut register(RegisterIn in) throws TmException {
		// Every entry point (register, deregister, authenticate) calls initializeRecord before any
		// work, pairing with cancel(), which calls cancelProcess.
		CancelProcessor.initializeRecord();
		RegisterOut regOut = null;
		List<RegisterIn$PrefSuiteType> PreferedSuites = in.PreferedSuites;
		Iterator<RegisterIn$PrefSuiteType> iter = PreferedSuites.iterator();
		// The first preferred suite supplies the challenge, so the list must hold at least one
		// entry; get(0) throws on an empty list.
		RegisterIn$PrefSuiteType prefSuite = PreferedSuites.get(0);
		
		if (prefSuite.Mode.equals(AuthenticatorApi$RegModeEnum.Asym1pass)) {
			ParamsAsym1pass params = JsonObjectAdapter.GsonBuilder().create().fromJson(prefSuite.Params, ParamsAsym1pass.class);
			serverChallenge = params.Challenge.Challenge;
		}
		
		GetInfoOut info = getInfo();
		// Nothing can match when the token reports no registration modes, so this fails before the
		// search.
		if ((info.RegModes == null) || (info.RegModes.size() == 0)) {
			Logger.e(TAG,"ERROR: No supported registration modes");
			throw new TmException(TmError$Error.FAILURE, "ERROR: No supported registration modes");
		}
		
		String strSupportedRegMode = null;
		Iterator<AuthenticatorApi$RegModeEnum> reg_modes_iter;
		// Walks the preferred suites in order and, for each, scans every supported mode; the first
		// preferred mode the token supports wins, e.g. preferences [X, Asym1pass] against
		// supported [Asym1pass] skip X and pick Asym1pass.
		do
		{
			reg_modes_iter = info.RegModes.iterator();
			RegisterIn$PrefSuiteType reqModeIn = iter.next();
			do
			{
				AuthenticatorApi$RegModeEnum reqMode = reg_modes_iter.next();
				Logger.i(TAG,"Supportet reg mode : "+reqMode+" ; Prefered reg mode : "+reqModeIn.Mode);
				if (reqMode.equals(reqModeIn.Mode)) {
					strSupportedRegMode = reqModeIn.Mode.toString();
					break;
				}
			} while (reg_modes_iter.hasNext());
		} while ((strSupportedRegMode == null) && (iter.hasNext()));

		if (strSupportedRegMode == null) {
			Logger.e(TAG,"ERROR: Preffered modes are not supported");
			throw new TmException(TmError$Error.FAILURE, "ERROR: Preffered modes are not supported");
		}
		
		// Only a match whose string form is the literal checked here goes on to asymmetric
		// registration; any other supported match is refused like no match at all.
		if (strSupportedRegMode.equals("OSTP-ASYM-1PASS")) {
			regOut = RegAsymmetric(in);
		}
		else { 
			Logger.e(TAG,"ERROR: Preffered modes are not supported");
			throw new TmException(TmError$Error.FAILURE, "ERROR: Preffered modes are not supported");
		}
		return regOut;
	}

	/**
	 * Commits a deferred registration: the ID is the RegistrationID that
	 * PerformAsymmetricProvision returned and used as the key for the parked record.
	 */
	public void writeRecordToDB(String aRegistrationID) throws TmException {
		if (aRegistrationID == null) {
			throw new TmException(TmError$Error.FAILURE, "RegistrationID is null");
		}
		
		ITmDbManager$DbRecord dbRecord = tmCore.registerIDdbRecordMap.get(aRegistrationID);
		
		// Both halves must be present; an unknown ID or a partial record is refused.
		if ((dbRecord != null) && (dbRecord.userRecord != null) && (dbRecord.enrollRecord != null)) {
			tmCore.mDbManager.AddRecordAsym(dbRecord.userRecord);
			ITmDbManager$DbRecord$EnrollmentRecord enrRecord = dbRecord.enrollRecord;
			Set<String> keys = enrRecord.aEnrollmentAttributes.keySet();
			Iterator<String> iter = keys.iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				try
				{
					// One enrollment record object is reused, its name and value fields
					// overwritten before each attribute is added, so each AddEnrollmentAttribute
					// call sees one pair.
					enrRecord.aAttrName = key;
					enrRecord.aAttrValue = enrRecord.aEnrollmentAttributes.get(key);
					tmCore.mDbManager.AddEnrollmentAttribute(enrRecord);
				}
				catch (Exception e)
				{
					Logger.e(TAG,"mDbManager.AddEnrollmentAttribute(" + e.getMessage() + ")");
					throw new TmException(TmError$Error.FAILURE, e.getMessage());
				}
			}
			// Flushes only after the user record and all attributes are written; an attribute
			// failure throws before the flush.
			tmCore.mDbManager.flush(true);
		}
		else
		{
			throw new TmException(TmError$Error.FAILURE, "Invalid database record");
		}
	}
	
	/**
	 * Derives the deferred-commit key as a SHA-256 of UserID and Origin joined with no separator;
	 * 32 hash bytes give 43 URL-safe Base64 characters with no padding. Returns null for a null
	 * request or when hashing fails.
	 */
	private String GetRegistrationID(RegisterIn in) {
		String id = null;
		if (in != null) {
			try
			{
				MessageDigest md = MessageDigest.getInstance("SHA-256");
				String name = in.UserID + in.Origin;
				md.update(name.getBytes("UTF-8"));
				byte[] hash = md.digest();
				id = Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
			}
			catch (NoSuchAlgorithmException e)
			{
				Logger.e(TAG,e);
			} catch (UnsupportedEncodingException e) {
				Logger.e(TAG,e);
			}
		}
		return id;
	}
	
	private RegisterOut RegAsymmetric(RegisterIn in) throws TmException {
		// AccountName falls back to the user ID, so the stored record always has an account name
		// when UserID is set.
		if (in.AccountName == null)
			in.AccountName = in.UserID;
		
		Logger.d(TAG,"RegAsymmetric");

		String UserId = in.UserID;
		String UrlId = in.Origin;
		String AccountName = in.AccountName;

		if (!assertionsOff && (UserId == null)) {
			throw new AssertionError();
		}
		if (!assertionsOff && (UrlId == null)) {
			throw new AssertionError();
		}
		
		// A user ID of 512 characters still passes; 513 or more is refused.
		if (UserId.length() > 512) {
			Logger.e(TAG,"RegAsymmetric. Bad user id");
			throw new TmException(TmError$Error.FAILURE, "RegAsymmetric. Bad user id");
		}
		
		String enrollmentID = tmCore.mDbManager.GetUserEnrollmentID(UrlId, UserId, mId);
		// An existing enrollment for this origin, user and token is removed first, so registering
		// again replaces the old record.
		if (enrollmentID != null)
		{
			tmCore.mDbManager.RemoveRecord(UrlId, UserId, mId);
		}

		String strCustomUI = null;
		if (in.CustomUI != null) {
			strCustomUI = in.CustomUI.toString();
		}
		Logger.i(TAG,"strCustomUI = " + strCustomUI);

		// Cleared before TSIdentify or TSEnroll runs, so attributes from an earlier registration
		// do not reach this one's record.
		mEnrollmentAttributes.clear();

		GetInfoParams params = new GetInfoParams(null, UrlId, strCustomUI);
		// If the token already has any registration, the user is identified against the existing
		// enrollment instead of enrolled again; TSIdentify's enroll ID is then reused.
		params.mIdentifyForReg = tmCore.mDbManager.isTokenRegistered(mId, null, null);
		String strEnrollId; if (params.mIdentifyForReg)
		{
			strEnrollId = TSIdentify(params);
		}
		else {
			
			TSEnroll(UserId, params);
			strEnrollId = null;
		}
		
		// A fresh enroll path, or an identify that returned null, gets a newly generated
		// enrollment ID; failing to make one aborts.
		if (strEnrollId == null) {
			strEnrollId = tmCore.mDbManager.GenerateUserEnrollmentID(mId);
			if (strEnrollId == null) {
				Logger.e(TAG,"RegAsymmetric( ERROR: GenerateUserEnrollmentID failed)");
				throw new TmException(TmError$Error.FAILURE, "RegAsymmetric( ERROR: GenerateUserEnrollmentID failed)");
			}
		}
		
		GetInfoOut info = getInfo();
		if ((info.AuthSuites == null) || (info.AuthSuites.size() == 0)) {
			Logger.e(TAG,"ERROR: No supported authentication suites");
			throw new TmException(TmError$Error.FAILURE, "ERROR: No supported authentication suites");
		}
		
		RegisterOut regOut = null;
		Iterator<RegisterIn$PrefSuiteType> iter = in.PreferedSuites.iterator();
		// Only the first Asym1pass preferred suite is tried
		while (iter.hasNext()) {
			RegisterIn$PrefSuiteType prefSuite = iter.next();
			if (prefSuite.Mode.equals(AuthenticatorApi$RegModeEnum.Asym1pass)) {
				ParamsAsym1pass params1 = JsonObjectAdapter.GsonBuilder().create().fromJson(prefSuite.Params, ParamsAsym1pass.class);
				String strPreferedAuthSuite = null;
				// Tries the request's suites in its own order and uses each the token also
				// supports; if the kernel yields no data for one, the name is reset and the next
				// supported suite is tried, e.g. request [S1, S2] with only S2 supported
				// provisions with S2.
				for (AuthenticatorApi$AuthSuiteEnum authSuite : params1.AuthSuites) {
					for (AuthenticatorApi$AuthSuiteEnum authSuite1 : info.AuthSuites) {
						if (authSuite1.equals(authSuite)) {
							strPreferedAuthSuite = authSuite.toString();
							break;
						}
					}

					if (strPreferedAuthSuite != null) {
						// The scheme is fixed to "AUTH_JWS" and the authenticator ID is the
						// token's attested TAID.
						regOut = PerformAsymmetricProvision(UrlId, UserId, AccountName, strEnrollId, params1.Challenge.Challenge, strPreferedAuthSuite, "AUTH_JWS", info.Attestation.TAID, in);
						if ((regOut != null) && (regOut.Data != null)) {
							break;
						}
						strPreferedAuthSuite = null;
					}
				}
				// Leaves the outer loop after the first Asym1pass suite whether or not
				// provisioning succeeded.
				break;
			}
		}

		if ((regOut == null) || (regOut.Data == null)) {
			Logger.e(TAG,"RegAsymmetric( ERROR: can not generate key registration data)");
			throw new TmException(TmError$Error.FAILURE, "RegAsymmetric( ERROR: can not generate key registration data)");
		}
		// Flushes here because PerformAsymmetricProvision writes immediate records without
		// flushing.
		tmCore.mDbManager.flush(true);

		return regOut;
	}

	@Override
	public void deregister(DeregisterIn in) throws TmException {
		CancelProcessor.initializeRecord();
		// A non-empty user ID removes just that user's record and fails with NOT_REGISTERED when
		// none exists; a null or empty one falls to deleteRecord with only the origin and token
		// ID.
		if ((in.UserID != null) && (!in.UserID.equals(""))) {
			if (in.UserID.length() > 512) {
				Logger.e(TAG,"remove( ERROR: aUserId.length() > VCS_MAX_PATH )");
				throw new TmException(TmError$Error.FAILURE, "remove( ERROR: aUserId.length() > VCS_MAX_PATH )");
			}
			
			String enrollmentID = tmCore.mDbManager.GetUserEnrollmentID(in.Origin, in.UserID, mId);
			if (enrollmentID == null) {
				Logger.e(TAG,"remove( ERROR: No enrollment for this UrlID, aUserId, TokenID");
				throw new TmException(TmError$Error.NOT_REGISTERED);
			}
			// Lock info is reset before removal, and changes are flushed afterwards.
			tmCore.mDbManager.resetLockInfo();
			tmCore.mDbManager.RemoveRecord(in.Origin, in.UserID, mId);
			tmCore.mDbManager.flush(true);
		} else {
			tmCore.mDbManager.deleteRecord(in.Origin, mId); }
	}

	/**
	 * Starts an activity and blocks the caller until another party clears the lock's locking flag
	 * and notifies it; the flag is set before the activity starts so an early release is not lost.
	 * Returns true on interrupt, after finishing any activity the lock holds, and false on normal
	 * release.
	 */
	private boolean executeActivity(SharedObject lock, Intent i) {
		lock.setLocking(true);
		boolean bCanceled = true;
		synchronized (lock) {
			tmCore.mContext.startActivity(i);
			try {
				while (lock.isLocking()) lock.wait();
			}
			catch (InterruptedException e)
			{
				Logger.i(TAG,"InterruptedException");
				if (lock.activity() != null) {
					lock.activity().finish();
				}
				return true;
			}
			// Drops the activity reference once the wait is over.
			lock.setActivity(null);
			bCanceled = false;
		}
		return bCanceled;
	}
	
	/**
	 * Shows the user selection dialog and maps the chosen string back to its index; the lock ID in
	 * the intent lets the dialog find this lock and place the choice in it.
	 */
	private int getSelectedItem(ArrayList<String> list) throws TmException {
		Intent i = new Intent(tmCore.mContext, tmCore.mUserSelectionDialogClass);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putStringArrayListExtra("DIALOGLIST", list);
		i.putExtra("DIALOGTITLEID", tmCore.mUserSelectionDialogTitleResourceId);
		SharedObject lock = new SharedObject("");
		int lockId = SharedObject.acquireLockId(lock);
		Logger.i(TAG,"lockId = " + lockId);
		i.putExtra("LOCK", lockId);

		boolean bCanceled = executeActivity(lock, i);
		Logger.i(TAG,"lock.wait()...done");
		// The lock ID is released whether the dialog completed or was interrupted.
		SharedObject.releaseLockId(lockId);
		if (!bCanceled) {
			String selectedItem = lock.object();
			if (selectedItem != null) {
				int size = list.size();
				// The first equal entry wins, e.g. list ["acct1", "acct2"] with selection "acct2"
				// gives 1; with duplicate names the earlier index is returned.
				for (int j = 0; j < size; j++) {
					if (selectedItem.equals(list.get(j))) {
						return j;
					}
				}
			}
		}

		// Interruption, no selection or a selection not in the list all surface as CANCELED.
		throw new TmException(TmError$Error.CANCELED);
	}
	
	
	/**
	 * Chooses the stored user matching the identified enrollment and has the kernel sign the
	 * challenge for it, caching the result in mAuthenticatedUser. Returns false only when no
	 * authentication request is set; every other failure throws.
	 */
	protected boolean createAuthUser(String strEnrollId, boolean choiceOnMultiUsers) throws TmException {
		boolean bRet = false;
		if (mAuthInParams != null) {
		String UrlId = mAuthInParams.Origin;
		String UserId = mAuthInParams.UserID;
		String authChallange = mAuthInParams.AuthInfo.Challenge.Challenge;
		String strTransactionText = ((mAuthInParams.Transaction != null) && (mAuthInParams.Transaction.Text != null) && (mAuthInParams.Transaction.Text.length() > 0)) ? mAuthInParams.Transaction.Text : null;

		// With a user ID in the request, that user's stored enrollment must equal the one
		// TSIdentify returned, else NOT_REGISTERED.
		if ((UserId != null) && (UserId.length() > 0)) {
			String enrollmentID = tmCore.mDbManager.GetUserEnrollmentID(UrlId, UserId, mId);
			if ((enrollmentID != null) && (strEnrollId != null) && (enrollmentID.equals(strEnrollId))) {
				Logger.i(TAG,"verification passed");
			} else {
				Logger.e(TAG,"User not found");
				throw new TmException(TmError$Error.NOT_REGISTERED, "User not found");
			}
		}
		List<ITmDbManager$UserParams> UserList = tmCore.mDbManager.GetUserListEx(UrlId, mId, strEnrollId);
		// When several users share the enrollment and the request names one, the list is narrowed
		// to a copy of that user's entry; if none matches, the full list stays.
		if (UserList.size() > 1 && UserId != null) { 
			for (int i = 0; i < UserList.size(); ++i) {
				if ( UserId.equals(UserList.get(i).mUser ) ) {
					ITmDbManager$UserParams singleUser = new ITmDbManager$UserParams(
							UserList.get(i).mUser,
							UserList.get(i).mAccountName,
							UserList.get(i).mAuthSuite,
							UserList.get(i).mAuthScheme,
							UserList.get(i).mPublicKey,
							UserList.get(i).mPrivateKey
					); 
					UserList.clear();
					UserList.add(singleUser);
					break;
				}
			}
		}
		if (UserList.size() == 0)
		{
			Logger.e(TAG,"authenticate. user authentiction failed");
			throw new TmException(TmError$Error.FAILURE, "authenticate. user authentiction failed");
		}


		// The strict mode filter runs after the empty check, so an override that removes every
		// entry would leave an empty list for the later get.
		if (deviceAkVersion >= 2 && mAuthInParams.strictMode) {
			UserList = filterInvalidUserRecord(UserList);
		}

		int userIndex = 0;
		// Only more than one remaining user with choice allowed opens the dialog; otherwise the
		// first user is taken.
		if (UserList.size() > 1 && choiceOnMultiUsers) {
			int i;
			ArrayList<String> dialogList = new ArrayList<String>();
			for (i = 0; i < UserList.size(); ++i) {
				dialogList.add(UserList.get(i).mAccountName);
			}
			userIndex = getSelectedItem(dialogList);
		}

		// Index 0 with a cached user reuses that user without signing again; any other choice, or
		// no cache, signs anew.
		if ((userIndex != 0) || (mAuthenticatedUser == null))
		{
			IAuthenticatorKernel mAK = TSGetAK();
			if(mAK == null) {
				throw new TmException(TmError$Error.FAILURE, "Failed to get Authenticator Kernel");
			}
			ITmDbManager$UserParams userParams = UserList.get(userIndex);

			AuthUser authUser = new AuthUser();
			GetInfoOut info = getInfo();
			String authuserdata;
			authUser.UserID = userParams.mUser;
			authUser.AccountName = userParams.mAccountName;
			// Stored suite and scheme names must match the enum constants; valueOf throws
			// IllegalArgumentException otherwise, outside the try below.
			authUser.Suite = AuthenticatorApi$AuthSuiteEnum.valueOf(userParams.mAuthSuite);
			authUser.Scheme = AuthenticatorApi$AuthSchemeEnum.valueOf(userParams.mAuthScheme);
			try
			{
				String private_key = userParams.mPrivateKey;
				byte[] encPin = TSGetEncPin();
				String pinString = null;
				if ( encPin != null ) pinString = new String( encPin );

				byte[] matcherResultBA = TSGetMatcherResult();
				String matcherResult = null;
				if ( matcherResultBA != null ) matcherResult = new String ( matcherResultBA );

				// The kernel signs over the token ID, PIN, matcher result, TAID, challenge,
				// origin, user, suite, public key and transaction text; any exception it throws
				// becomes a plain "Sign failed".
				authuserdata = mAK.sign("", private_key, 
						mId,
						matcherResult,
						pinString,
						info.Attestation.TAID,
						authChallange,
						UrlId,
						authUser.UserID,
						userParams.mAuthSuite,
						userParams.mPublicKey, strTransactionText
								);
				authUser.Data  = authuserdata;
			}
			catch (Exception e)
			{
				Logger.e(TAG,"Sign failed");
				throw new TmException(TmError$Error.FAILURE, "Sign failed");
			}

			// A null signature is treated as failure like a thrown one.
			if (authUser.Data == null) {
				Logger.e(TAG,"AKSign failed");
				throw new TmException(TmError$Error.FAILURE, "AKSign failed");
			}
			Logger.d(TAG,"AKSign :" + authUser.Data);
			mAuthenticatedUser = authUser;
		}
		bRet = mAuthenticatedUser != null; 
		}
		return bRet;
	}
	
	/**
	 * Base hook that keeps every record; used only in strict mode on kernel version 2 or higher.
	 */
	public List<ITmDbManager$UserParams> filterInvalidUserRecord(List<ITmDbManager$UserParams> UserList) {
		return UserList;
	}


	private RegisterOut PerformAsymmetricProvision(String aUrlId, String aUserId, String aAccountName, String aEnrollmentId, String aServerChallenge, String aAuthSuite, String aAuthScheme, String aAuthenticatorID, RegisterIn in) throws TmException {
		Logger.d(TAG,"PerformAsymmetricProvision(" + aAuthSuite + ")");
		// A null or empty challenge is refused before the kernel is touched.
		if((aServerChallenge == null) || (aServerChallenge.length() == 0)) {
			Logger.e(TAG,"ERROR: Server chalange is empty");
			throw new TmException(TmError$Error.FAILURE, "ERROR: Server chalange is empty");
		}
		
		IAuthenticatorKernel mAK = TSGetAK();
		if (mAK == null)
			throw new TmException(TmError$Error.FAILURE, "Failed to get Authenticator Kernel");
		
		String RegData;
		String PrivKey, PubKey;
		String EnrollID1, EnrollID2;
		try {
			Logger.d(TAG,"AK: " + mAK.getClass().getName());
			Logger.d(TAG,"call ak.register");
			
			byte[] encPin = TSGetEncPin();
			String pinString = null;
			if ( encPin != null ) pinString = new String( encPin );
			
			byte[] matcherResultBA = TSGetMatcherResult();
			String matcherResult = null;
			if ( matcherResultBA != null ) matcherResult = new String ( matcherResultBA );
			
			IAuthenticatorKernel$RegisterData registerData = mAK.register (
					"",
					"",
					mId,
					matcherResult,
					pinString,
					aAuthenticatorID,
					"",
					aServerChallenge,
					aUrlId,
					aUserId,
					"",
					aAuthSuite,
					""
			);
		
			// Null from the kernel is returned as null, which lets RegAsymmetric move on to the
			// next suite.
			if (registerData == null)
				return null;
			RegData   = registerData.mRegResponse;
			Logger.d(TAG,"registerData.mRegResponse = " + RegData);
			PrivKey  = registerData.mPrivKey;
			Logger.d(TAG,"registerData.mPrivKey received");
			PubKey   = registerData.mPubKey;
			Logger.d(TAG,"registerData.mPubKey = " + PubKey);
			String strEnrollID = registerData.mEnrollID;
			// Check for null aswell as empty string
			if ( strEnrollID == null || strEnrollID.equals("")) {			
				Logger.i(TAG,"AK didn't return EnrollId. Assume old AK that doesn't support strict mode.");
				EnrollID1 = null;
				EnrollID2 = null;
			} else {	
				// Decoding must give exactly 32 bytes, which are split into two 16 byte IDs; each
				// half re-encodes with NO_WRAP to 24 characters ending in "==". Malformed Base64
				// throws IllegalArgumentException, which the AKException handler does not catch.
				byte[] decodedEnrollID = Base64.decode(strEnrollID, Base64.NO_WRAP);
				
				// The enroll ID holds two 16-byte fingerprint IDs
				if ( decodedEnrollID == null || decodedEnrollID.length != 32 ) {
					throw new AKException("Invalid Fingerprint IDs");
				}
				Logger.d(TAG,"enrollID: " + decodedEnrollID);
				EnrollID1 = Base64.encodeToString(decodedEnrollID, 0, 16, Base64.NO_WRAP);
				EnrollID2 = Base64.encodeToString(decodedEnrollID, 16, 16, Base64.NO_WRAP);
		
			}
		}
		catch(AKException e) {
			throw new TmException(TmError$Error.FAILURE, "Failed token registration: " + e.getMessage());
		}
		RegisterOut registerOut = new RegisterOut();
		registerOut.Data = RegData;
		registerOut.Mode = AuthenticatorApi$RegModeEnum.Asym1pass;
		registerOut.Scheme = AuthenticatorApi$RegSchemeEnum.REG_JWS;

		// Kernels of version 2 or higher must return both enroll IDs; older ones may leave them
		// null.
		if(deviceAkVersion >= 2 && ( EnrollID1 == null || EnrollID2 == null ) ) {			
			throw new TmException(TmError$Error.FAILURE, "failed to retrieve enrollID from AK.");
		}
		ITmDbManager$DbRecord$UserRecord userRecord = new ITmDbManager$DbRecord$UserRecord(aUrlId, aUserId, aAccountName, 
				mId, aEnrollmentId, null, aAuthSuite, aAuthScheme, PubKey, PrivKey, EnrollID1, EnrollID2);
		// The attribute map is copied so that clearing mEnrollmentAttributes in a later
		// registration does not change a record still parked for deferred commit.
		ITmDbManager$DbRecord$EnrollmentRecord enrollmentRecord = new ITmDbManager$DbRecord$EnrollmentRecord(new HashMap<String, String>(mEnrollmentAttributes), mId, aEnrollmentId, null, null);
		ITmDbManager$DbRecord dbRecord = new ITmDbManager$DbRecord(enrollmentRecord, userRecord);

		// A deferred commit parks the record in the core's pending map under the registration ID
		// and returns that ID; if hashing failed, nothing is parked and no ID is returned.
		if (in.DeferredCommit)
		{
			String id = GetRegistrationID(in);
			if (id != null)
			{
				registerOut.RegistrationID = id;
				tmCore.registerIDdbRecordMap.put(id, dbRecord);
			}
		}
		else
		{
			// Immediate commit writes the user record, then each attribute by reusing the
			// enrollment record object; the caller flushes.
			tmCore.mDbManager.AddRecordAsym(userRecord);
			Set<String> keys = mEnrollmentAttributes.keySet();
			Iterator<String> iter = keys.iterator();

			while (iter.hasNext())
			{
				String key = iter.next();
				try
				{
					enrollmentRecord.aAttrName = key;
					enrollmentRecord.aAttrValue = mEnrollmentAttributes.get(key);
					tmCore.mDbManager.AddEnrollmentAttribute(enrollmentRecord);
				}
				catch (Exception e)
				{
					Logger.e(TAG,"mDbManager.AddEnrollmentAttribute(" + e.getMessage() + ")");
					throw new TmException(TmError$Error.FAILURE, e.getMessage());
				}
			}
		}
		return registerOut;
	}

	
	@Override
	public AuthenticateOut authenticate(AuthenticateIn in)throws TmException {
		CancelProcessor.initializeRecord();
		mAuthInParams = in;
		// The challenge is read from the request before any check, so AuthInfo and its Challenge
		// must be non-null.
		serverChallenge = mAuthInParams.AuthInfo.Challenge.Challenge;	
		AuthenticateOut authenticateOut = new AuthenticateOut();
		Logger.i(TAG,"authenticate");
		Logger.i(TAG,"authenticate InParam :"+in);
		String UrlId = in.Origin;
		String UserId = in.UserID;
		String authChallange = in.AuthInfo.Challenge.Challenge;
		// Empty transaction text counts as none; button texts stay null and their flags false when
		// the button objects are absent.
		String strTransactionText = ((in.Transaction != null) && (in.Transaction.Text != null) && (in.Transaction.Text.length() > 0)) ? in.Transaction.Text : null;
		String strTransactionDetailsButtonText = null;
		Boolean boolTransactionDetailsButtonDisplayed = Boolean.valueOf(false);
		if (in.TransactionDetailsButton != null)
		{
			strTransactionDetailsButtonText = in.TransactionDetailsButton.ButtonText;
			boolTransactionDetailsButtonDisplayed = Boolean.valueOf(in.TransactionDetailsButton.IsDisplayed);
		}
		String strTokenChangeButtonText = null;
		Boolean boolTokenChangeButtonEnabled = Boolean.valueOf(false);
		if (in.ChangeTokenBtn != null)
		{
			strTokenChangeButtonText = in.ChangeTokenBtn.buttonText;
			boolTokenChangeButtonEnabled = Boolean.valueOf(in.ChangeTokenBtn.isEnabled);
		}
		if (!assertionsOff && (UrlId == null)) {
			throw new AssertionError();
		}
		if (!assertionsOff && (authChallange == null)) {
			throw new AssertionError();
		}
		Logger.i(TAG,"TmToken.authenticate( aUrlId = " + UrlId + ", aUserId = " + UserId + ", authChallange = " + authChallange + " )");
		// Clearing the cached user makes createAuthUser sign again for this call.
		mAuthenticatedUser = null;
		String strCustomUI = null;
		if (in.CustomUI != null) {
			strCustomUI = in.CustomUI.toString();
		}
		Logger.i(TAG,"strCustomUI = " + strCustomUI);

		GetInfoParams params = new GetInfoParams(strTransactionText, UrlId, boolTransactionDetailsButtonDisplayed.booleanValue(), strTransactionDetailsButtonText, 
				strTokenChangeButtonText, boolTokenChangeButtonEnabled.booleanValue(), strCustomUI);
		params.strictMode = mAuthInParams.strictMode;

		boolean keepWaitingForLegitUser = true;
		// Repeats identification until a user is signed and, in strict mode, the match is exact; a
		// false result from createAuthUser retries identification.
		while ( keepWaitingForLegitUser ) { 
		String strEnrollID = TSIdentify(params);
		if (!createAuthUser(strEnrollID, true)) {
			continue;
		}
		keepWaitingForLegitUser = false;

		// In strict mode only an exact fingerprint match is accepted
		if ( deviceAkVersion >= 2 && mAuthInParams.strictMode ) {
			// Reads the first dot-separated segment of the signed data as URL-safe Base64 JSON and
			// requires its "match" field to equal "exact"; a missing field also counts as inexact.
			String headerB64 = mAuthenticatedUser.Data.split("\\.")[0];
			String headerjson = new String( Base64.decode(headerB64, Base64.URL_SAFE));	
			Gson gson = new Gson();
			Type type = new TypeToken<HashMap<String, String>>(){}.getType();		
			Map<String, String> map = gson.fromJson(headerjson, type);	
			String matchQuality = map.get("match");		
			if ( !"exact".equals(matchQuality) ) {
				// On an inexact match an error screen is shown and waited on through the same lock
				// handshake as the selection dialog.
				Intent i = new Intent(tmCore.mContext, ASMErrorDisplay.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("ERROR_MESSAGE", tmCore.mContext.getString(R.string.wrong_finger_error_msg));

				SharedObject lock = new SharedObject("");
				int lockId = SharedObject.acquireLockId(lock);
				Logger.i(TAG,"lockId = " + lockId);
				i.putExtra("LOCK", lockId);

				executeActivity(lock, i);
				SharedObject.releaseLockId(lockId);
				// An empty lock object after the screen closes is taken as a cancel and ends
				// authentication with CANCELED.
				if ( lock.object() == null )
					throw new TmException(TmError$Error.CANCELED, "Canceled. e.g. Home button pressed.");				
				// wrong finger was used, identify again
				mAuthenticatedUser = null;
				keepWaitingForLegitUser = true;
			}
		}
		} // while
	
		
		// The result holds exactly one user, the one signed in the last pass of the loop.
		authenticateOut.Users.add(mAuthenticatedUser);
		return authenticateOut;
	}
	
	
	@Override
	public GetRegistrationsOut getRegistrations(GetRegistrationsIn in) {
		GetRegistrationsOut getRegistrationsOut = new GetRegistrationsOut();
		// User ID and origin are passed to the database as given, nulls included.
		getRegistrationsOut.Registrations = tmCore.mDbManager.GetRegistrations(in.UserID, in.Origin);
		return getRegistrationsOut;
	}
	
	@Override
	public GetStateOut getState(GetStateIn in) throws TmException {
		boolean isValidInputParams = (in != null) && (in.Key != null);
		String responseValue = null;
		if (!isValidInputParams) {
			throw new TmException(TmError$Error.FAILURE, "Invalid request");
		}
        switch (in.Key){
        	// Activated is always "yes"; Enabled is the inverse of the token's disabled flag.
        	case Activated: { 
        		responseValue = "yes";
        		break;
        	}
        	case Enabled:
            {
            	boolean isDisabled = tmCore.mDbManager.isTokenDisabled(mId);
            	responseValue = isDisabled ? "no" : "yes";
            	break;
            }
        	case Setup: {
        		// Setup asks the database to also check fingerprint enrollment only in strict mode
        		// with kernel version 2 or higher.
        		boolean tokCheckOnFPEnroll = (deviceAkVersion >= 2) && in.strictMode;
                boolean isRegistered = tmCore.mDbManager.isTokenRegistered(mId, in.Origin, in.UserID, tokCheckOnFPEnroll );
				responseValue = isRegistered ? "yes" : "no";
        		break; 
        	}
            default: {
                // Any key other than Activated, Enabled and Setup is refused.
                throw new TmException(TmError$Error.FAILURE, "Not supported state key.");
            }
        }
        GetStateOut getStateOut = new GetStateOut();
        getStateOut.Value = responseValue;
        return getStateOut;
	}
	
	@Override
	public void setState(SetStateIn in) throws TmException {
        // The state, its key and its value must all be present, otherwise the request is refused.
        boolean isValidKey = (in != null) && (in.State != null) && (in.State.Key != null)  && (in.State.Value != null) ;
		if (!isValidKey) {
			throw new TmException(TmError$Error.FAILURE, "Invalid request");
		}
		switch (in.State.Key){
       	case Enabled: 
           {
				// Only "yes" in any letter case enables the token; any other value, e.g. "no" or
				// "true", disables it.
				if(in.State.Value.equalsIgnoreCase("yes"))
					tmCore.mDbManager.DisableToken(mId, false);
				else
					tmCore.mDbManager.DisableToken(mId, true);
				break; 
           }
           case RegCommitted: {
				// The value is taken as the registration ID from a deferred register.
				writeRecordToDB(in.State.Value);
				break;
           }
           default:{
               throw new TmException(TmError$Error.FAILURE, "Not supported state key");
           }
			}
	}
	
	@Override
	public IAuthenticatorKernel TSGetAK() {
		// The kernel lives in a static TmCore field, so the first token to build it decides the
		// instance every token then shares.
		if(TmCore.mAK == null) {
        	String className = mTokenInfoOut.Attestation.AkClassName;
        	try {
    			@SuppressWarnings("unchecked")
				Class<? extends IAuthenticatorKernel> electedClassAsAK = (Class<? extends IAuthenticatorKernel>)Class.forName(className).asSubclass(IAuthenticatorKernel.class);
    			Class cargs[] = new Class[]{String.class, Context.class, new byte[0].getClass()};
    			TmCore.mAK = electedClassAsAK.getConstructor(cargs).newInstance(new Object[]{tmCore.mDbFilePath, tmCore.mContext, TSGetEncPin()});
       		} catch(Exception e) {
       			// Any load or construction error, including a class name not yet set, is logged
       			// and leaves the field null, so callers get null and raise their own failure.
       			Logger.e(TAG,"Crypto class load error for [" + className + "] Exception: " + e);
       		}
       	}
        return TmCore.mAK;
    }
	
    /**
     * Picks the kernel class and writes its name and TAID into the attestation info, filling the
     * "(AK)" and "(IN)" placeholders of the given prefix. Only the one prefix checked below may
     * use the first candidate class; otherwise, or if that class is absent, the next two
     * candidates are tried in order.
     */
    public void TSSelectDefaultAK(String suitePrefix) {
        Class<? extends IAuthenticatorKernel> electedClassAsAK = null;
        if (suitePrefix.equals("NOK#(AK)FPSSAMAND(IN)")) {
            try {
                electedClassAsAK = (Class<? extends IAuthenticatorKernel>)Class.forName("com.dorrotro.authenticator.akTEE.AuthenticatorKernelTEE").asSubclass(IAuthenticatorKernel.class);
                mTokenInfoOut.Attestation.AkClassName = "com.dorrotro.authenticator.akTEE.AuthenticatorKernelTEE";

                // The "(AK)" placeholder takes a string resource here and "(IN)" becomes "1";
                // returning skips the fallbacks below.
                mTokenInfoOut.Attestation.TAID = suitePrefix.replace("(AK)", tmCore.mContext.getString(R.string.tee_type));
                mTokenInfoOut.Attestation.TAID = mTokenInfoOut.Attestation.TAID.replace("(IN)", "1");
                return;
            } catch(ClassNotFoundException cfe)
            { Logger.i(TAG,"Crypto class load failed for [com.dorrotro.authenticator.akTEE.AuthenticatorKernelTEE] Exception: " + cfe);
            }
        }
		try {
            electedClassAsAK = (Class<? extends IAuthenticatorKernel>)Class.forName("com.dorrotro.authenticator.akWB.AuthenticatorKernelWB").asSubclass(IAuthenticatorKernel.class);
			if(electedClassAsAK != null) {

            // Manipulate TA name 
                mTokenInfoOut.Attestation.AkClassName = "com.dorrotro.authenticator.akWB.AuthenticatorKernelWB";
                // e.g. prefix "X(AK)Y(IN)" becomes "XWBY3" for this class.
                mTokenInfoOut.Attestation.TAID = suitePrefix.replace("(AK)", "WB");
                mTokenInfoOut.Attestation.TAID = mTokenInfoOut.Attestation.TAID.replace("(IN)", "3");
			}
        } catch(ClassNotFoundException cfe) {
            Logger.i(TAG,"Crypto class load failed for [com.dorrotro.authenticator.akWB.AuthenticatorKernelWB] Exception: " + cfe);
			try {
	            electedClassAsAK = (Class<? extends IAuthenticatorKernel>)Class.forName("com.dorrotro.authenticator.akSFT.AuthenticatorKernelSFT").asSubclass(IAuthenticatorKernel.class);
				if(electedClassAsAK != null) {

                // Manipulate TA name 
                    mTokenInfoOut.Attestation.AkClassName = "com.dorrotro.authenticator.akSFT.AuthenticatorKernelSFT";
                    // Same substitution with "SFT" and "2"; if this class is also missing, the
                    // attestation info is left unchanged.
                    mTokenInfoOut.Attestation.TAID = suitePrefix.replace("(AK)", "SFT");
                    mTokenInfoOut.Attestation.TAID = mTokenInfoOut.Attestation.TAID.replace("(IN)", "2");
				}
	        } catch(ClassNotFoundException cfe2) {
				Logger.i(TAG,"Crypto class load failed for [com.dorrotro.authenticator.akSFT.AuthenticatorKernelSFT] Exception: " + cfe2);
			}
        }
    }

	@Override
	public void cancel() {
		// Sets off the shared cancel mechanism that register, deregister and authenticate each
		// begin with initializeRecord.
		CancelProcessor.cancelProcess();
	}
}

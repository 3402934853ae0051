package com.samsung.android.sdk.pass.fido;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.IBinder;

import com.samsung.android.fingerprint.FingerprintEvent;
import com.samsung.android.fingerprint.FingerprintManager;
import com.samsung.android.fingerprint.IFingerprintClient;

public class SpassFingerprintFIDO {
	/** quality feedback is shown as an image */
	public static final int QUALITY_GUI_TYPE_IMAGE = 1;
	/** quality feedback is shown as an animation */
	public static final int QUALITY_GUI_TYPE_ANIMATION = 2;
	static final int SDK_VERSION = 0x01010001;
	private static final String TAG = "SPassFingerprintFIDO";
	/** Requests the last quality feedback */
	private static final int USE_LAST_QUALITY_FEEDBACK = -1;
	/** caching result of hasSystemFeature("com.sec.feature.fingerprint_manager_service") */
	private static boolean isSystemFeatureQueried = false;
	/**
	 * These static fields are shared by all instances, so the feature check runs once per process
	 * and later constructors reuse its result.
	 */
	private static boolean isSystemFeatureEnabeld = false;
	/** context from client */
	private Context mContext = null;
	/** token id which uniquely identify this client */
	private IBinder mToken = null;
	/** Fingerprint Service Proxy. */
	private FingerprintManager mFm = null;
	/**
	 * numeric version of the Fingerprint Service version.<br>
	 * use (mFmVersion >> 24 & 0xFF) to get the MAJOR.<br>
	 * use (mFmVersion >> 16 & 0xFF) to get the MINOR.<br>
	 */
	private int mFmVersion = 0;
	private int mQualityGuiType = QUALITY_GUI_TYPE_ANIMATION;
	private IFingerprintClient mFingerprintClient = new IFingerprintClient.Stub() {
		@Override
		public void onFingerprintEvent(FingerprintEvent event)
		{
		}
	};

	public SpassFingerprintFIDO(Context context)
	{
		this.mContext = context;

		if(!isSystemFeatureQueried){
			PackageManager pm = context.getPackageManager() ;
			// check Feature Flag
			isSystemFeatureEnabeld = pm.hasSystemFeature("com.sec.feature.fingerprint_manager_service");
			isSystemFeatureQueried = true; 
		}

		// Throws before the service is looked up, so an instance exists only on devices that
		// report the feature.
		if(isSystemFeatureEnabeld == false)
			throw new UnsupportedOperationException("Fingerprint Service is not supported in the platform.");
		// Get the Fingerprint Service Proxy
		mFm = FingerprintManager.getInstance(mContext);
		// With no manager the object is still built, and every later call throws in
		// ensureServiceSupported.
		if(mFm != null) {
			mFmVersion = mFm.getVersion();
			// E.g. version 0x01000000 is 1.0 and selects image feedback; any version other than
			// 1.0 keeps the animation default.
			int major = (mFmVersion >> 24) & 0xFF;
			int minor = (mFmVersion >> 16) & 0xFF;
			String version = "SpassFingerprintFIDO: Fingerprint Service Version=" + major + "." + minor;
			if (major == 1 && minor == 0) {
				mQualityGuiType = QUALITY_GUI_TYPE_IMAGE;
			} else if (major == 1 && minor == 1)
				mQualityGuiType = QUALITY_GUI_TYPE_ANIMATION;
		}
	}
	
	private synchronized void ensureServiceSupported()
	{
		if(mFm == null)
			throw new UnsupportedOperationException("Fingerprint Service is not running on the device.");
	}
	
	private void registerClient() {
		ensureServiceSupported();
		FingerprintManager.FingerprintClientSpecBuilder clientBuilder = new FingerprintManager.FingerprintClientSpecBuilder("com.samsung.android.sdk.pass.fido.SpassFingerprintFIDO");
		mToken = mFm.registerClient(mFingerprintClient, clientBuilder.build());
		
		if (mToken == null) {
			throw new IllegalStateException("registerClient: failed");
		}
	}
	
	private void unregiserClient() {
		ensureServiceSupported();
		if(mToken != null) {
			mFm.unregisterClient(mToken);
			mToken = null;
		}
	}
	
	/**
	 * Each call registers a client if none is held, sends the request, then unregisters, so mToken
	 * is null between calls.
	 */
	public byte[] processFIDO(byte[] requestBytes) {
		ensureServiceSupported();
		if(requestBytes == null)
			throw new IllegalArgumentException();
		if(mToken == null)
			registerClient();
		
		// The client is unregistered whether or not the request succeeds.
		byte[] response;
		try {
			response = mFm.processFIDO(mContext, mToken, null, requestBytes);
		} finally {
			unregiserClient ();
		}
		return response;
	}
	
	public String getQualityMessage()
	{
		ensureServiceSupported();
		return mFm.getLastImageQualityMessage(mContext);
	}

	/**
	 * You can use this method to know whether this device shows animation or image. <br/>
	 * 
	 * <ul>
	 *   <li>QUALITY_GUI_TYPE_IMAGE</li>
	 *   <li>QUALITY_GUI_TYPE_ANIMATION</li>
	 * </ul>
	 * 
	 */
	public int getQualityGuiType() {
		return mQualityGuiType;
	}
	
	/**
	 * @return the last image quality reported by the Fingerprint Service.
	 */
	public int getQualityImageId() {
		ensureServiceSupported();
			return mFm.getLastImageQuality(mContext);
	}

	/**
	 * returns the quality feedback animation; throws if this device does not provide animation. <br/>
	 * @hide
	 */
	public AnimationDrawable getQualityAnimation() {
		// Allowed only when the service version selected animation feedback.
		if(mQualityGuiType != QUALITY_GUI_TYPE_ANIMATION)
			throw new IllegalStateException("This device does not provide Animation.");
		return FingerprintManager.getImageQualityAnimation(USE_LAST_QUALITY_FEEDBACK, mContext);
	}

	/**
	 * returns the "spass_success" animation of the fingerprint service, null if unavailable
	 */
	public AnimationDrawable getSuccessAnimation() {
		if(mQualityGuiType != QUALITY_GUI_TYPE_ANIMATION)
			throw new IllegalStateException("This device does not provide Animation.");
		AnimationDrawable animation = null;
		PackageManager pm = mContext.getPackageManager();
		Resources wRes;
		try {
			wRes = pm.getResourcesForApplication("com.samsung.android.fingerprint.service");
			if(wRes != null) {
				int animationId = wRes.getIdentifier("spass_success", "anim", "com.samsung.android.fingerprint.service");
				animation = (AnimationDrawable)wRes.getDrawable(animationId);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return animation;
	}
}

/*
 * Runs a full-screen fingerprint prompt on the Samsung Pass SDK. It builds a layout for the screen
 * size and rotation, starts an identify pass, and turns the SDK callbacks into header text,
 * quality images and a fingerprint animation. Listener callbacks write statusMsg and
 * customMessage, and displayStatus packs them into messages that handleMessage renders through
 * refreshUI. A worker fragment found by tag holds the animation frame lists, a sequence counter
 * and a finished flag, so rebuilding the layout on rotation resumes the right animation. Outcomes
 * reach the caller through NotifyCaller: a cancel by tap or link, too many failed attempts, or
 * success once the good swipe animation ends.
 */
package com.garletra.android.sample.tm.fpSamsung;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garletra.android.framework.api.AsmCustomUI;
import com.garletra.android.utils.IActivityCancelable;
import com.garletra.android.utils.Logger;
import com.google.gson.Gson;
import com.samsung.android.sdk.pass.SpassFingerprint;

/**
 * Receives the identify callbacks and its own mHandler messages. In handleMessage, what 2
 * refreshes the status and what 3 hides the header. Every other code, including the retry code 1
 * sent from onFinished, goes to the base class handleMessage.
 */
public class SamsungHTMLActivity extends SamsungUIActivityBase implements Handler.Callback,
        IActivityCancelable, SpassFingerprint.IdentifyListener, SpassFingerprint.RegisterListener {
    static final String TAG = SamsungHTMLActivity.class.getName();
    /**
     * Number of retryable failures, counted by countAttempt, at which onFinished reports
     * NO_MORE_ATTEMPTS. The counter goes back to zero at that point.
     */
    public static final int MAX_FAILED_ATTEMPTS = 5;

    private static final String TAG_TASK_FRAGMENT = "task_samsungfidofragment";

    /**
     * Intent extra keys. Of these, setupLayout reads CHANGE_TOKEN_ENABLED, CHANGE_TOKEN_TEXT and
     * CUSTOM_UI.
     */
    public static final String DOMAIN_NAME = "DOMAIN_NAME";
    public static final String TRANS_TEXT = "TRANS_TEXT";
    public static final String CHANGE_TOKEN_TEXT = "CHANGE_TOKEN_TEXT";
    public static final String CHANGE_TOKEN_ENABLED = "CHANGE_TOKEN_ENABLED";
    public static final String FINGER_INDEX_LIST = "FINGER_INDEX_LIST";

    public static final String BUTTON_TEXT = "BUTTON_TEXT";
    public static final String IS_BUTTON_PRESENT = "IS_BUTTON_PRESENT";
    public static final String LOGO_PATH = "LOGO_PATH";

    public static final String CUSTOM_UI = "CUSTOM_UI";

    /**
     * Compared with currentUIType to decide whether the transaction text shows and which default
     * prompt refreshUI uses.
     */
    public static final int UI_ID_CREATEPIN = 1;
    public static final int UI_ID_PIN = 2;
    public static final int UI_ID_TRANS = 3;

    public static final String UI_ID = "UI";

    /**
     * Carried under the "STATE" key from displayStatus to handleMessage. STATE_INIT must stay 0,
     * because Bundle.getInt returns 0 when no STATE was put, as happens while statusMsg is "init".
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_SUCCESS = 1;
    private static final int STATE_TOUCHED = 2;
    private static final int STATE_SENSOR_ERROR = 3;
    private static final int STATE_QUAL_ERROR = 4;
    private static final int STATE_RECOG_ERROR = 5;

    private TextView tv_Header;
    private ImageView iv_QualityImage;
    private TextView tv_TranText;
    private TextView tv_ChangeAmount;
    /**
     * Text token for the last identify outcome, such as "init", "started" or "quality_err".
     * displayStatus maps it to a STATE value, so any new token needs a branch there.
     */
    private String statusMsg = null;
    private Handler mHandler;
    /**
     * Header text override. It is set from the custom UI description when an attempt starts, and
     * displayStatus replaces it with the SDK quality message once statusMsg is no longer "init".
     */
    private String customMessage = "";
    private String customUIJSON;
    /**
     * Count of retryable failures. It resets only on reaching MAX_FAILED_ATTEMPTS; while it is
     * zero, startIdentifyImpl resets the message state.
     */
    private int countAttempt = 0;
    /**
     * Last eventStatus from onFinished, or -1 when there is none. The background tap cancels only
     * while this is not 0, so a tap during the success animation is ignored. It returns to -1 once
     * success is reported.
     */
    int lastStatus = -1;
    /**
     * Monitor shared by two parties: the success-reporting thread waits on it, and the animation
     * handler notifies it when the good swipe animation ends.
     */
    Object mJSLock = new Object();
    MainFragment mTaskFragment;
    FPAnimationView anim_view;
    View mParent;
    private String customInitMessage = null;
    private String customSuccessMessage = null;
    /**
     * True unless the smallest width is at least 720dp and the horizontal density is at most
     * 300dpi. It selects the small or large layouts and the border type.
     */
    protected boolean mIsDeviceTypeSmall = true;
    /**
     * Raw Surface rotation constant, not degrees, that the current layout was built for. The
     * orientation listener compares the live rotation against it.
     */
    int mRotation = 0;
    private BorderGradient mBorder = null;

    private AnimationDrawable mQualityAnimation = null;

    private OrientationEventListener orientationEventListener;

    /**
     * Stays true until adjustAnimPosition has shifted the animation using a non-zero visible-frame
     * top, so later focus gains keep retrying.
     */
    private boolean animPositionNotAdjusted = true;

    /**
     * Order matters here. The fragment and mHandler must exist before setupWebviewWithOrientation,
     * which reads mTaskFragment.bFinished and posts animation messages. mBorder must exist before
     * that call sets its gradient.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Logger.i(TAG, "onCreate");

        // Check to see if we have retained the worker fragment.
        FragmentManager fm = getFragmentManager();
        // Looking the worker fragment up by tag lets a recreated activity reuse the frame lists,
        // sequence counter and bFinished flag instead of creating a fresh one.
        mTaskFragment = (MainFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        // If not retained (or first time running), we need to create it.
        if (mTaskFragment == null) {
            mTaskFragment = new MainFragment();
            // Tell it who it is working with.
            mTaskFragment.initFrag(getApplicationContext());
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }

        mHandler = new Handler(this);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Example: an 800dp-wide screen at 160 xdpi counts as large. A 720dp screen at 400 xdpi
        // stays small because the density test fails.
        if (getResources().getConfiguration().smallestScreenWidthDp >= 720 && outMetrics.xdpi <= 300) {
            mIsDeviceTypeSmall = false;
        }
        else {
            mIsDeviceTypeSmall = true;
        }

        // Rebuilds the layout whenever the display rotation differs from mRotation, independent of
        // configuration callbacks. Readings of ORIENTATION_UNKNOWN are skipped. The listener is
        // enabled in onResume and disabled in onPause.
        if (orientationEventListener == null)
            orientationEventListener = new OrientationEventListener(SamsungHTMLActivity.this, SensorManager.SENSOR_DELAY_NORMAL) {

                @Override
                public void onOrientationChanged(int orientation) {
                    if (orientation == ORIENTATION_UNKNOWN)
                        return;
                    int rotation = SamsungHTMLActivity.this.getWindowManager().getDefaultDisplay().getRotation();

                    if (rotation != mRotation) {
                        Logger.i(SamsungHTMLActivity.TAG, "onOrientationChanged resetting" + orientation + "  wrong mRotation"
                                + mRotation + " rotation " + rotation);
                        setupWebviewWithOrientation();
                    }
                }
            };

        if(!getWindow().getDecorView().isHardwareAccelerated()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        // Small devices get a one-sided border, large ones a three-sided border
        mBorder = new BorderGradient(this, mIsDeviceTypeSmall ? BorderGradient.BORDER_TYPE.BT_1SIDE : BorderGradient.BORDER_TYPE.BT_3SIDE);

        setupWebviewWithOrientation();

        // Runs only after the first layout, border and view bindings are in place.
        startUIoperation();

    } // end of onCreate()

    /**
     * Converts a Surface rotation constant to the angle used by the border gradient and the
     * animations. 90 and 270 are swapped: ROTATION_90 gives 270 and ROTATION_270 gives 90.
     * ROTATION_0 and any unlisted value give 0.
     */
    final int getRotationAngle(int rotation) {
        int angle = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                angle = 270;
                break;
            case Surface.ROTATION_180:
                angle = 180;
                break;
            case Surface.ROTATION_270:
                angle = 90;
                break;
        }
        return angle;
    }

    /**
     * Called after every setContentView, because each new layout replaces the views. It wires the
     * background to cancel on tap, and the nontouchable view consumes every touch without acting
     * on it.
     */
    private View setupParentLayout() {
        View parent = findViewById(R.id.bgLayoutId);

        parent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                Logger.i(TAG, "onTouch");
                if (lastStatus != 0) {
                    int[] location = new int[2];
                    mParent.getLocationOnScreen(location);
                    // getX and getY are relative to the view, so adding the view's screen position
                    // gives screen coordinates. For example, a tap at 100,200 in a view placed at
                    // 0,72 reports touchX 100 and touchY 272.
                    int touchX = Math.round(motionEvent.getX()) + location[0];
                    int touchY = Math.round(motionEvent.getY()) + location[1];

                    /** Construct JSON object */
                    String json = "{\"touchX\" : " + touchX + ", \"touchY\" : " + touchY + "}";
                    Logger.i(TAG, json);

                    // Identify is stopped first, then the caller gets CANCELED with the tap
                    // position as JSON.
                    cancelIdentifyOperation();

                    NotifyCaller(CANCELED, json);
                }

                return true;
            }
        });

        final View nontouchableLayout = findViewById(R.id.nontouchable);
        nontouchableLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                return true;
            }
        });
        return parent;
    }

    @Override
    public void onResume() {
        super.onResume();
        orientationEventListener.enable();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        Logger.i(TAG, "onConfigurationChanged");
        // The layout is rebuilt for the new rotation on each configuration change delivered here.
        setupWebviewWithOrientation();
        super.onConfigurationChanged(config);
    }

    /**
     * Rebuilds the whole screen for the current rotation. It picks a layout, turns the border,
     * rebinds views and listeners, and restarts the idle animation under a new sequence number so
     * older animation messages are dropped. The idle restart is skipped once the success animation
     * has begun.
     */
    public void setupWebviewWithOrientation() {

        mRotation = getWindowManager().getDefaultDisplay().getRotation();
        Logger.i(TAG, "setupWebviewWithOrientation mRotation" + "-" + mRotation);

        // ROTATION_0 and ROTATION_270 share the normal layout; ROTATION_90 and ROTATION_180 share
        // the inverted one.
        if (mIsDeviceTypeSmall) {
            // If device is small
            if (mRotation == Surface.ROTATION_0 || mRotation == Surface.ROTATION_270) {
                setContentView(R.layout.fpsamsung_small_main); // Normal orientation
            } else if (mRotation == Surface.ROTATION_90 || mRotation == Surface.ROTATION_180) {
                setContentView(R.layout.fpsamsung_small_inverted_main); // Inverted orientation
            }
        } else {
            // If device is large
            if (mRotation == Surface.ROTATION_0 || mRotation == Surface.ROTATION_270) {
                setContentView(R.layout.fpsamsung_large_main); // Normal orientation
            } else if (mRotation == Surface.ROTATION_90 || mRotation == Surface.ROTATION_180) {
                setContentView(R.layout.fpsamsung_large_inverted_main); // Inverted orientation
            }
        }

        mBorder.setGradient( getRotationAngle( mRotation ) );

        mParent = setupParentLayout();
        setupLayout();

        // statusMsg survives rebuilds, so rotating mid-attempt redisplays the last status instead
        // of the initial prompt.
        if (statusMsg == null)
            statusMsg = "init";

        anim_view = (FPAnimationView) findViewById(R.id.img_animation);

        // bFinished is set when the good swipe animation starts. After that, a rebuild neither
        // redisplays the status nor restarts the idle loop.
        if (!mTaskFragment.bFinished) {
            displayStatus();
            mTaskFragment.sequence++;
            animStateMachineHandler.sendMessage(Message.obtain(animStateMachineHandler, DOIDLEANIM,
                    mTaskFragment.sequence, 0));
        }

        adjustAnimPosition();

    }

    /**
     * Binds views of the freshly inflated layout. It runs on every rebuild, so the change-token
     * link and the custom style are applied again to each new layout.
     */
    private void setupLayout() {
        tv_Header = (TextView) findViewById(R.id.txt_header);
        iv_QualityImage = (ImageView) findViewById(R.id.img_quality);

        tv_TranText = (TextView) findViewById(R.id.txt_transtext);
        tv_ChangeAmount = (TextView) findViewById(R.id.txt_changeamount);
        tv_ChangeAmount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg) {
                cancelIdentifyOperation();

                // Report the user action to an Activity
                NotifyCaller(LINK_CLICKED, "clickable_change");
            }
        });

        // The transaction text and change-amount link become visible only for the transaction UI
        // with non-empty text. Other UI types hide both, and the transaction UI with empty text
        // keeps the layout's own visibility.
        if (currentUIType == UI_ID_TRANS) {
            if (transText != null && !transText.isEmpty()) {
                tv_TranText.setText(transText);
                tv_TranText.setVisibility(View.VISIBLE);
                tv_ChangeAmount.setVisibility(View.VISIBLE);
            }
        } else {
            tv_TranText.setVisibility(View.INVISIBLE);
            tv_ChangeAmount.setVisibility(View.INVISIBLE);
        }

        // The caller may offer to switch to another authenticator.
        if (getIntent().getBooleanExtra(CHANGE_TOKEN_ENABLED, false)) {
            TextView changeToken = new TextView(this);
            changeToken.setText(getIntent().getStringExtra(CHANGE_TOKEN_TEXT));
            // Borrows the change-amount link's color so both links look alike.
            changeToken.setTextColor(tv_ChangeAmount.getCurrentTextColor());
            changeToken.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg) {
                    cancelIdentifyOperation();
                    NotifyCaller(CHANGE_TOKEN, "change_token");
                }
            });
            ((LinearLayout) findViewById(R.id.tapLayoutId)).addView(changeToken);
        }

        // The custom UI arrives as JSON parsed by Gson into AsmCustomUI. descriptionMessage and
        // successMessage are read straight from its Message object, so the JSON needs one.
        customUIJSON = getIntent().getStringExtra(CUSTOM_UI);
        if (null != customUIJSON) {
            AsmCustomUI customDialogUI = new Gson().fromJson(customUIJSON, AsmCustomUI.class);
            configureDialogStyle(customDialogUI);
            customInitMessage = customDialogUI.Message.descriptionMessage;
            customSuccessMessage = customDialogUI.Message.successMessage;
        }
    }

    /**
     * Size and Position are percentages of the screen, and Position names the centre of the tap
     * layout, so each margin subtracts half the size. Example: a 1080x1920 screen with Size width
     * 80 and height 50, and Position left 50 and top 50, gives width 864 and height 960. That
     * yields leftMargin 540-432=108 and topMargin 960-480=480.
     */
    @SuppressLint("NewApi")
    private void configureDialogStyle(AsmCustomUI customDialogUI) {
        if (customDialogUI.Size != null || customDialogUI.Position != null) {
            LinearLayout tapLayout = (LinearLayout) findViewById(R.id.tapLayoutId);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(tapLayout.getLayoutParams());
            Display display = getWindowManager().getDefaultDisplay();
            int screenHeight;
            int screenWidth;
            // Display.getSize exists from API 13; older releases use getWidth and getHeight.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point size = new Point();
                display.getSize(size);
                screenHeight = size.y;
                screenWidth = size.x;
            } else {
                screenHeight = display.getHeight();
                screenWidth = display.getWidth();
            }

            if (customDialogUI.Size != null) {
                // Multiplying before dividing keeps integer precision: 1920 * 50 / 100 is 960.
                layoutParams.height = screenHeight * customDialogUI.Size.height / 100;
                layoutParams.width = screenWidth * customDialogUI.Size.width / 100;
            }

            if (customDialogUI.Position != null) {
                int top = screenHeight * customDialogUI.Position.top / 100;
                int left = screenWidth * customDialogUI.Position.left / 100;
                layoutParams.topMargin = top - layoutParams.height / 2;
                layoutParams.leftMargin = left - layoutParams.width / 2;
            }

            tapLayout.setLayoutParams(layoutParams);
        }

        if (customDialogUI.Backcolor != null) {
            RelativeLayout bgLayout = (RelativeLayout) findViewById(R.id.bgLayoutId);
            // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB", and throws
            // IllegalArgumentException for text it cannot parse.
            bgLayout.setBackgroundColor(Color.parseColor(customDialogUI.Backcolor));
        }
    }

    @Override
    protected void onPause() {
        Logger.i(TAG, "onPause");
        orientationEventListener.disable();
        super.onPause();
    }

    /**
     * Stops the SDK operation when a fingerprint object exists, then closes the screen. It does
     * nothing if the activity is already finishing.
     */
    @Override
    public void onActivityCancelled() {
        if (!isFinishing()) {
            // Unregister listener
            if (mFingerprint != null)
                cancelOperation();
            finish();
        }
    }

    /**
     * Starts a single identify pass. hasStartedIdentify stays true until onFinished clears it, so
     * repeated calls do not start a second pass. The return value is true while a pass is running,
     * including one started earlier. Only when countAttempt is 0 are the prompt and statusMsg
     * reset.
     */
    @Override
    public boolean startIdentifyImpl() {
        Logger.i(TAG, "startIdentifyImpl");

        if (countAttempt == 0) {
            customMessage = customInitMessage;
            statusMsg = "init";
        }

        if (null != mFingerprint) {
            if (!hasStartedIdentify) {
                hasStartedIdentify = true;
                mFingerprint.startIdentify(this);
                Logger.i(TAG, "Fingerprint.startIdentify got called.");
            } else {
                Logger.w(TAG,
                        "Fingerprint.startIdentify didn't get called because identify action has started.");
            }
        } else {
            Logger.e(TAG, "Fingerprint.startIdentify didn't get called because mFingerprint is null");
        }

        return hasStartedIdentify;
    }

    /**
     * Ends a pass. Unless canceled, it maps eventStatus to an outcome: 4 and 8 report CANCELED,
     * and 12, 16 and 7 play the bad swipe animation and set an error token. 0 plays the good swipe
     * animation and reports success later. Any other value counts as a retry without changing the
     * display.
     */
    @Override
    public void onFinished(int eventStatus) {
        hasStartedIdentify = false;
        Logger.i(TAG, "IdentifyListener.onFinished( eventStatus=" + eventStatus + ")");

        customMessage = "";
        lastStatus = eventStatus;

        // lastStatus is recorded before this check, so a cancel still updates the value the tap
        // handler reads.
        if (mIsCanceled)
            return;

        boolean shouldRetry = false;
        switch (eventStatus) {
            // These statuses end the operation with result CANCELED and no retry.
            case 4:
            case 8:
                shouldRetry = false;
                NotifyCaller(CANCELED, null);
                break;
            // Each animation request bumps the fragment sequence, so the handler drops pending
            // messages from the idle loop or an earlier animation.
            case 12:
                mTaskFragment.sequence++;
                animStateMachineHandler.sendMessage(Message.obtain(animStateMachineHandler, DOBADSWIPEANIM,
                        mTaskFragment.sequence, 0));
                statusMsg = "quality_err";
                shouldRetry = true;
                break;
            case 16:
                mTaskFragment.sequence++;
                animStateMachineHandler.sendMessage(Message.obtain(animStateMachineHandler, DOBADSWIPEANIM,
                        mTaskFragment.sequence, 0));
                statusMsg = "recog_err";
                shouldRetry = true;
                break;
            case 7:
                mTaskFragment.sequence++;
                animStateMachineHandler.sendMessage(Message.obtain(animStateMachineHandler, DOBADSWIPEANIM,
                        mTaskFragment.sequence, 0));
                statusMsg = "sensor_err";
                shouldRetry = true;
                break;
            case 0:

                mTaskFragment.sequence++;
                animStateMachineHandler.sendMessage(Message.obtain(animStateMachineHandler, DOGOODSWIPEANIM,
                        mTaskFragment.sequence, 0));

                // Missing or empty custom success text falls back to the default success string in
                // refreshUI.
                if (customSuccessMessage != null &&  customSuccessMessage.length() > 0) {
                    refreshUI(STATE_SUCCESS, customSuccessMessage, null);
                }
                else {
                    refreshUI(STATE_SUCCESS, null, null);
                }

                // Wait for the success animation to end (or time out) before reporting the result
                new Thread() {
                    @Override
                    public void run() {
                        synchronized (mJSLock) {
                            try {
                                Logger.i(TAG, "mJSLock.wait()...");
                                mJSLock.wait(3000L);
                            } catch (InterruptedException e) {
                                Logger.w(TAG, e);
                            }
                        }

                        if (!mIsCanceled) {
                            // Setting lastStatus back to -1 re-enables cancel by tapping the
                            // background.
                            lastStatus = -1;
                            NotifyCaller(0, null);
                        }
                    }
                }.start();

                shouldRetry = false;
                break;
            default:
                shouldRetry = true;
                break;
        }

        // Example: with countAttempt at 4, a fifth retryable failure raises it to 5, reports
        // NO_MORE_ATTEMPTS and resets it to 0. Below the limit, message 1 goes to mHandler, which
        // passes it to the base class handleMessage.
        if (shouldRetry) {
            countAttempt++;
            if (countAttempt == MAX_FAILED_ATTEMPTS) {
                statusMsg = "NO_MORE_ATTEMPTS";
                countAttempt = 0;
                NotifyCaller(NO_MORE_ATTEMPTS, null);
            } else {
                mHandler.sendEmptyMessage(1);
            }
        }

        Logger.i(TAG, "Status message is " + statusMsg);
    }

    /**
     * Shows the status for the current statusMsg each time the SDK is ready for a finger.
     */
    @Override
    public void onReady() {
        Logger.i(TAG, "IdentifyListener.onReady()" + statusMsg);
        displayStatus();
    }

    /**
     * Message 3 hides the header. Setting "started" makes the next displayStatus show the initial
     * state with the custom description.
     */
    @Override
    public void onStarted() {
        Logger.i(TAG, "IdentifyListener.onStarted");
        // show touch
        mHandler.sendEmptyMessage(3);
        statusMsg = "started";
        customMessage = customInitMessage;
    }

    /**
     * Packs the status into a what 2 message for handleMessage. Once statusMsg differs from
     * "init", it asks the SDK object for the quality message and then either a quality animation
     * (GUI type 2) or a static image id. mQualityAnimation is cleared first; handleMessage later
     * uses it only when no image id came.
     */
    private void displayStatus() {

        Message m = new Message();
        m.what = 2;
        int resId = -1;
        mQualityAnimation = null;

        if (!statusMsg.equals("init")) {

            customMessage = vFingerprint.getQualityMessage();

            int guiType = vFingerprint.getQualityGuiType();

            Logger.d(TAG, "Returned GUI type(animation or static): " + guiType);

            if(guiType == 2)
            {
                 mQualityAnimation = vFingerprint.getQualityAnimation();

                 Logger.d(TAG, "Animation object info(SpassFingerprintFIDO.getQualityAnimation()): "
                                                         + (mQualityAnimation == null ? "null" : mQualityAnimation.toString()));
                 Logger.d(TAG, "customMessage(SpassFingerprintFIDO.getQualityMessage()): " + customMessage);

            }
            else
            {
                resId = vFingerprint.getQualityImageId();
            }
        }

        // Tokens with no branch here, such as "init" and "NO_MORE_ATTEMPTS", put no STATE, which
        // handleMessage reads as 0, i.e. STATE_INIT. An empty message and a resId of -1 are left
        // out as well.
        Bundle data = new Bundle();

        // make sure status are translated to messages
        if (statusMsg.equals("started"))
                data.putInt("STATE", STATE_INIT);
        else if (statusMsg.equals("quality_err"))
                data.putInt("STATE", STATE_QUAL_ERROR);
        else if (statusMsg.equals("recog_err"))
                data.putInt("STATE", STATE_RECOG_ERROR);
        else if (statusMsg.equals("sensor_err"))
                data.putInt("STATE", STATE_SENSOR_ERROR);
        else if (statusMsg.equals("success"))
                data.putInt("STATE", STATE_SUCCESS);
        else if (statusMsg.equals("touched"))
                data.putInt("STATE", STATE_TOUCHED);

        // make sure that there is a message here before putting it in bundle.
        if (customMessage != null && customMessage.length() != 0)
            data.putString("MESSAGE", customMessage);

        // make sure that there is a message get the resource Id
        if (resId != -1)
            data.putInt("QUAL_IMG_ID", resId);
        // add data to message
        m.setData(data);
        // Send the message
        mHandler.sendMessage(m);

    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            // update status
            case 2:
                Bundle data = msg.getData();
                int state = data.getInt("STATE");
                String s = data.getString("MESSAGE");
                int id = data.getInt("QUAL_IMG_ID");
                Drawable img = null;
                // A missing image id reads as 0 and falls back to the quality animation. An id
                // that does not resolve leaves no image, so refreshUI hides the image view.
                if (id != 0){
                    try {
                        img = getResources().getDrawable(id);
                    } catch (Resources.NotFoundException ex) {}
                }
                else if (mQualityAnimation != null){
                    img = mQualityAnimation;
                }
                refreshUI(state, s, img);

                break;

            case 3:
                refreshUI(STATE_TOUCHED, null, null);

                break;

            default:
                super.handleMessage(msg);
                break;
        }
        return true;
    }

    /**
     * Shows the image when one is given and hides the view otherwise; the image is started only if
     * its class is exactly AnimationDrawable. The given message wins for the header, else a
     * default string for the state is used. STATE_TOUCHED hides the header, and an unlisted state
     * leaves the header text as it was.
     */
    private void refreshUI(int state, String msg, Drawable img) {
        String header_msg = null;

        if (img != null) {
            iv_QualityImage.setImageDrawable(img);
            iv_QualityImage.setVisibility(View.VISIBLE);
            if(img.getClass().equals(AnimationDrawable.class))
            {
                ((AnimationDrawable)img).start();
            }
        } else
            iv_QualityImage.setVisibility(View.INVISIBLE);

        tv_Header.setVisibility(View.VISIBLE);

        switch (state) {
            case STATE_INIT:
                if (msg != null) {
                    header_msg = msg;
                } else {
                    // For a UI type not listed here, header_msg stays null and the header text is
                    // cleared.
                    switch (currentUIType) {
                        case UI_ID_CREATEPIN:
                            header_msg = getString(R.string.fpsamsung_main_reg);
                            break;
                        case UI_ID_PIN:
                            header_msg = getString(R.string.fpsamsung_main_auth);
                            break;
                        case UI_ID_TRANS:
                            header_msg = getString(R.string.fpsamsung_main_trans);
                            break;
                    }
                }

                tv_Header.setText(header_msg);
                break;
            case STATE_SUCCESS:
                if (msg != null) {
                    header_msg = msg;
                } else {
                    header_msg = getString(R.string.fpsamsung_main_success);
                }

                tv_Header.setText(header_msg);
                break;
            case STATE_TOUCHED:
                tv_Header.setVisibility(View.INVISIBLE);
                break;
            case STATE_SENSOR_ERROR:
                if (msg != null) {
                    header_msg = msg;
                } else {
                    header_msg = getString(R.string.fpsamsung_sensor_err);
                }

                tv_Header.setText(header_msg);
                break;
            case STATE_QUAL_ERROR:
                if (msg != null) {
                    header_msg = msg;
                } else {
                    header_msg = getString(R.string.fpsamsung_quality_err);
                }

                tv_Header.setText(header_msg);
                break;
            case STATE_RECOG_ERROR:
                if (msg != null) {
                    header_msg = msg;
                } else {
                    header_msg = getString(R.string.fpsamsung_recog_err);
                }

                tv_Header.setText(header_msg);
                break;
        }
    }

    /**
     * Animation message codes. arg1 of each message carries the fragment sequence number that was
     * current when it was sent.
     */
    private final int ANIMENDED = 0;
    private final int DOIDLEANIM = 1;
    private final int GOODSWIPEANIMENDED = 2;
    private final int DOGOODSWIPEANIM = 3;
    private final int DOBADSWIPEANIM = 4;

    /**
     * Drives the fingerprint animation as a state machine, and drops messages whose arg1 differs
     * from mTaskFragment.sequence as stale. Idle loops with a 500 ms pause between runs, and a bad
     * swipe returns straight to idle. A good swipe marks the task finished, then stops the view
     * and wakes the success thread. A request whose frame list is still null is resent after 250
     * ms with the same sequence.
     */
    Handler animStateMachineHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            boolean doAgain = false;

            if (msg.arg1 == mTaskFragment.sequence) {

                // The angle is recomputed from the current mRotation, so each run matches the
                // layout on screen.
                int rot = getRotationAngle(mRotation);

                switch (msg.what) {
                    case ANIMENDED:
                        animStateMachineHandler.sendMessageDelayed(
                                Message.obtain(animStateMachineHandler, DOIDLEANIM, msg.arg1, 0), 500L);
                        break;
                    case DOIDLEANIM:
                        if (null != mTaskFragment.idleList) {
                            anim_view.playAnimation(animStateMachineHandler, ANIMENDED, msg.arg1, mTaskFragment.idleList,
                                    rot, 39);
                        } else {
                            doAgain = true;
                        }
                        break;
                    case GOODSWIPEANIMENDED:

                        anim_view.playAnimation(null, 0, 0, null, 0, 0);

                        synchronized (mJSLock) {
                            mJSLock.notify();
                        }

                        break;
                    case DOGOODSWIPEANIM:
                        if (null != mTaskFragment.goodList) {
                            mTaskFragment.bFinished = true;
                            anim_view.playAnimation(animStateMachineHandler, GOODSWIPEANIMENDED, msg.arg1,
                                    mTaskFragment.goodList, rot, 24);
                        } else {
                            doAgain = true;
                        }
                        break;
                    case DOBADSWIPEANIM:
                        if (null != mTaskFragment.badList) {
                            anim_view.playAnimation(animStateMachineHandler, DOIDLEANIM, msg.arg1, mTaskFragment.badList,
                                    rot, 33);
                        } else {
                            doAgain = true;
                        }
                        break;
                    default:
                        doAgain = true;
                        break;
                }

                if (doAgain) {
                    animStateMachineHandler.sendMessageDelayed(
                            Message.obtain(animStateMachineHandler, msg.what, msg.arg1, 0), 250L);
                }

            }
        } // end of handleMessage
    };

    /**
     * Losing focus cancels the operation. Gaining focus retries the animation shift until it has
     * succeeded once.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (!hasFocus) {
            cancelOperation();
        }

        if (hasFocus && animPositionNotAdjusted) {
            adjustAnimPosition();
        }
    }

    /**
     * Only the landscape rotations shift the animation. For example, a visible frame top of 48 px
     * moves it up by 24 px. A top of 0 keeps the flag set so a later focus gain retries, and
     * portrait leaves the flag unchanged.
     */
    private void adjustAnimPosition() {
        // Shift the animation up by half the status bar height in landscape
        if (mRotation == Surface.ROTATION_90 || mRotation == Surface.ROTATION_270) {
            View v = findViewById(R.id.img_animation);
            Rect r = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            if (r.top != 0) {
                int shift = r.top / 2;
                v.setY(v.getY() - shift);
                animPositionNotAdjusted = false;
            } else
                animPositionNotAdjusted = true;
        }
    }
}

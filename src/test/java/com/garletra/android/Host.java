package com.garletra.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.samsung.android.fingerprint.FingerprintSensor;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Android host's part in tests: a Samsung device with its fingerprint service, a fresh start
 * of the program's singletons for each test (Robolectric keeps static fields between tests), and
 * a caller thread whose started activities the host launches on the main thread.
 */
public final class Host {

    /** What the user does on an activity the program started. */
    public interface User {
        void on(Activity activity) throws Exception;
    }

    private static final ExecutorService callers = Executors.newCachedThreadPool();

    /** Screens the host does not bring up (e.g. a start from the background refused). */
    public static final java.util.Set<String> notLaunched = new java.util.HashSet<String>();
    /** The intents of those screens. */
    public static final java.util.List<Intent> skipped = new java.util.ArrayList<Intent>();

    private Host() {
    }

    public static Application device() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(FingerprintSensor.FEATURE, true);
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        FingerprintSensor.reset();
        android.provider.Settings.Secure.putString(app.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5f3c1a2b9d7e4f60");
        notLaunched.clear();
        skipped.clear();
        set("com.garletra.android.framework.service.TokenManager", "sInstance", null);
        set("com.garletra.android.sample.tm.fpSamsung.FpSamsungLocalTmAgent", "mService", null);
        set("com.garletra.android.framework.tm.core.TmCore", "mAK", null);
        set("com.samsung.android.sdk.pass.fido.SpassFingerprintFIDO", "isSystemFeatureQueried", false);
        Class<?> core = Class.forName("com.garletra.android.sample.tm.fpSamsung.SamsungCore");
        java.lang.reflect.Constructor<?> newCore = core.getDeclaredConstructor();
        newCore.setAccessible(true);
        set(core.getName(), "mInstance", newCore.newInstance());
        set("com.garletra.android.framework.service.EulaManager", "eulaPrefs",
                app.getSharedPreferences("EULAPrefs", Application.MODE_PRIVATE));
        return app;
    }

    /**
     * Runs the call on a caller thread (as a binder thread would) while the main thread launches
     * each activity it starts and hands it to the user; fails after 30 s.
     */
    public static <T> T call(Callable<T> call, User user) throws Exception {
        final Future<T> result = callers.submit(call);
        pump(user, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.isDone();
            }
        });
        return result.get(0, TimeUnit.SECONDS);
    }

    /**
     * Until the condition holds, launches each activity the program starts, hands it to the
     * user and runs the main thread; fails after 30 s.
     */
    public static void pump(User user, Callable<Boolean> until) throws Exception {
        java.util.List<org.robolectric.android.controller.ActivityController<? extends Activity>> screens =
                new java.util.ArrayList<org.robolectric.android.controller.ActivityController<? extends Activity>>();
        long end = System.currentTimeMillis() + 30000;
        while (!until.call()) {
            if (System.currentTimeMillis() > end) {
                throw new TimeoutException("the call did not return");
            }
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && notLaunched.contains(started.getComponent().getClassName())) {
                skipped.add(started);
            } else if (started != null) {
                org.robolectric.android.controller.ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                        Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started)
                        .setup();
                screens.add(screen);
                ShadowLooper.idleMainLooper();
                if (user != null) {
                    user.on(screen.get());
                }
            }
            ShadowLooper.idleMainLooper();
            closeFinished(screens);
            Thread.sleep(5);
        }
        ShadowLooper.idleMainLooper();
        closeFinished(screens);
    }

    /**
     * Installs the DeviceKeyService app as a token module, reached over a binder that is not
     * local (as in another process).
     */
    public static void installDeviceKeyModule() {
        Application app = RuntimeEnvironment.getApplication();
        android.content.ComponentName name = new android.content.ComponentName("com.example.devicekey",
                com.example.devicekey.DeviceKeyService.class.getName());
        android.content.pm.ServiceInfo info = new android.content.pm.ServiceInfo();
        info.packageName = name.getPackageName();
        info.name = name.getClassName();
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name.getPackageName();
        info.metaData = new android.os.Bundle();
        info.metaData.putInt("API", 1);
        shadowOf(app.getPackageManager()).addOrUpdateService(info);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name,
                new android.content.IntentFilter("com.garletra.android.framework.FIDO_INTENT_TM_ENUM"));
        final android.os.IBinder service = Robolectric.buildService(com.example.devicekey.DeviceKeyService.class)
                .create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(name, new android.os.Binder() {
            @Override
            protected boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                    throws android.os.RemoteException {
                return service.transact(code, data, reply, flags);
            }
        });
    }

    /** The built-in fingerprint token's XML store. */
    public static String database() throws Exception {
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(),
                "FpSamsungLocalTmAgent_buildin");
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Takes finished screens through the rest of their lifecycle, as the system does. */
    private static void closeFinished(
            java.util.List<org.robolectric.android.controller.ActivityController<? extends Activity>> screens) {
        java.util.Iterator<org.robolectric.android.controller.ActivityController<? extends Activity>> it = screens.iterator();
        while (it.hasNext()) {
            org.robolectric.android.controller.ActivityController<? extends Activity> screen = it.next();
            if (screen.get().isFinishing()) {
                it.remove();
                screen.pause().stop().destroy();
                ShadowLooper.idleMainLooper();
            }
        }
    }

    private static void set(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}

/*
 * Follows the two stages named in the class comment inside Robolectric. The service is reached as
 * a client app reaches it, through the binder from onBind wrapped by
 * IFidoService$Stub.asInterface, and the reply is read from the same list the request went in. The
 * screen stage loads the activity class by the name in the intent, forces a full measure and
 * layout at the display size, then walks the view tree for texts and draws it to a bitmap.
 */
package run;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garletra.android.framework.service.FidoService;
import com.garletra.android.framework.service.IFidoService;
import com.garletra.android.framework.service.IFidoService$Stub;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.garletra.android.HostRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Does the host's part for the program, as the README's start command runs it:
 * 1. binds FidoService as a relying-party app does and sends it the AgentAPI JSON of the file
 *    named by -Drequest (default examples/mfac.json), printing the code and the reply;
 * 2. opens the activity named by -Dactivity with -Daction (default: MainActivity with
 *    android.intent.action.DisplaySettings), prints the texts it shows and writes its screen to
 *    -Dscreen (default target/screen.png).
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        String request = new String(Files.readAllBytes(Paths.get(System.getProperty("request", "examples/mfac.json"))),
                StandardCharsets.UTF_8);
        // A Samsung device with its fingerprint service.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(com.samsung.android.fingerprint.FingerprintSensor.FEATURE, true);
        // create() runs the service's onCreate before onBind is called.
        IBinder binder = Robolectric.buildService(FidoService.class).create().get().onBind(new Intent());
        IFidoService service = IFidoService$Stub.asInterface(binder);
        List<String> parameters = new ArrayList<String>();
        // Trimmed so that a trailing newline in the file is not sent as part of the JSON.
        parameters.add(request.trim());
        int code = service.processXmlCommand(parameters);
        System.out.println("code: " + code);
        // The reply is expected as a second element of the list; with only the request present,
        // (none) is printed.
        System.out.println("reply: " + (parameters.size() > 1 ? parameters.get(1) : "(none)"));

        Intent intent = new Intent(System.getProperty("action", "android.intent.action.DisplaySettings"));
        // The package name is fixed; only the class name, from -Dactivity or the default, is used
        // to load the activity below.
        intent.setComponent(new ComponentName("com.dorrotro.mfac.service.resources",
                System.getProperty("activity", "com.garletra.android.framework.ui.MainActivity")));
        // asSubclass makes a class that is not an Activity fail with ClassCastException before
        // anything is built.
        Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        android.util.DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Every view is first marked for layout, so the measure and layout at exactly the display
        // size run through the whole tree rather than keeping sizes from an earlier pass.
        forceLayout(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        printTexts(root);
        // Math.max keeps the bitmap at least 1 by 1, since createBitmap rejects a zero width or
        // height.
        Bitmap screen = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        String file = System.getProperty("screen", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }

    /**
     * Recurses depth first so that every descendant, not just the root, is flagged.
     */
    private static void forceLayout(View view) {
        view.forceLayout();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                forceLayout(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * A view that is not VISIBLE is skipped together with its whole subtree, so texts of hidden or
     * gone parts are not printed; TextViews with empty text print nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

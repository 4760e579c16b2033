/*
 * start drives the whole run, and show hands each screen's decor view to printTexts, which walks
 * the visible view tree, and to writePicture, which lays the tree out at display size and renders
 * it to a PNG. The backend is started before any activity is built, so the charite.api property is
 * already set when the app first needs its server. The login path waits with the same condition
 * that LoginActivityTest uses, where a toast or a dialog other than a progress dialog counts as
 * the answer.
 */
package com.brisaro.charite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brisaro.charite.activities.LoginActivityTest;
import com.quarovel.charite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import studybackend.StudyBackend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the app, not a test: Robolectric plays the phone. It starts the study backend
 * replacement (stubs/studybackend) on this machine and points the app at it, creates the app from
 * the manifest, resolves the launcher activity as a phone's launcher does, starts it, prints the
 * texts on the screen and writes a picture of it to target/start.png.
 * With -Dlogin=CODE it types that participant code, presses the login button, answers the PIN
 * question with "Nein" and shows the screen that follows (target/start-login.png).
 * Run it with: mvn -B test -Dtest=Start [-Dlogin=INT1001]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Must come first: TestBackend.start sets the charite.api property that points the app at
        // this server.
        StudyBackend backend = TestBackend.start();
        System.out.println("Study backend replacement: " + backend.baseUrl());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // The first match is taken; a manifest with no launcher activity gives an empty list, and
        // get(0) throws.
        String name = found.get(0).activityInfo.name;
        System.out.println("Launcher activity: " + name);

        Intent intent = new Intent(launcher).setClassName(RuntimeEnvironment.getApplication(), name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        // setup() runs the lifecycle through resume, so the view tree is complete before it is
        // printed and drawn.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        show(activity, "target/start.png");

        // Without the login property the run ends after the first screen.
        final String code = System.getProperty("login");
        if (code != null) {
            System.out.println("Logging in with " + code);
            ((EditText) activity.findViewById(R.id.loginField)).setText(code);
            activity.findViewById(R.id.loginButton).performClick();
            // The login answers from background work, so the main looper is run until a toast or
            // the PIN dialog appears.
            TestBackend.waitFor(LoginActivityTest.loginAnswered());
            // A toast ends the run here; otherwise the latest dialog is taken to be the PIN
            // question and declined with its negative button.
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            } else {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage() + " -> Nein");
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                // Idling runs the work the click posted, so the next activity start is recorded
                // before it is read.
                shadowOf(Looper.getMainLooper()).idle();
                // getNextStartedActivity gives null when nothing was started, and the following
                // line would then throw.
                Intent next = shadowOf(activity).getNextStartedActivity();
                System.out.println("Next screen: " + next.getComponent().getClassName());
                @SuppressWarnings("unchecked")
                Class<? extends Activity> nextType = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                show(Robolectric.buildActivity(nextType, next).setup().get(), "target/start-login.png");
            }
        }
        backend.stop();
    }

    private static void show(Activity activity, String picture) throws Exception {
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        writePicture(root, new File(picture));
    }

    private static void printTexts(View view) {
        // Invisible and gone subtrees are skipped whole, so only text a user could see is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so they are printed and labelled with their
        // class name.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void writePicture(View root, File file) throws Exception {
        // The picture uses the display metrics' size rather than the view's own, so it matches the
        // emulated screen.
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        // Measure and layout are forced with EXACTLY specs, since a view tree never laid out would
        // have size zero and draw nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and its parent directory must already
        // exist or FileOutputStream throws.
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen written to " + file.getPath());
    }
}

/*
 * Starts the app under Robolectric from its launcher and tells whether the licence check let it go
 * on. A lifecycle listener registered before the launch keeps the last resumed activity, and
 * AppRun.exitStatus reports whether the run ended with an exit status. When it did, the text of
 * every visible TextView on that activity's screen is printed, and a PNG screenshot is saved under
 * the build directory.
 */
package za.co.dravidex.thetreeapp;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command (not part of the test suite): starts the app under Robolectric from
 * the manifest's launcher intent, with the licence stand-in in force, prints what the screen shows
 * and what the licence check answers, and saves a screenshot under the build directory.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // A one-element array lets the anonymous listener store the activity from inside its
        // method.
        Activity[] shown = new Activity[1];
        // Registered before the launch so the first resumed activity is caught too.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new LifecycleListener() {
            @Override
            public void onActivityResumed(Activity activity) {
                shown[0] = activity;
            }
        });
        // A null result means the block ran to its end, with the launcher finishing; a number is
        // the status the app exited with.
        Integer status = AppRun.exitStatus(() -> {
            Activity launcher = AppRun.launch();
            AppRun.waitFor(() -> launcher.isFinishing());
        });
        if (status == null) {
            System.out.println("The licence check allowed the app: the launcher went on.");
        } else {
            // The activity resumed last is the one whose screen and screenshot are reported.
            show(shown[0]);
            System.out.println("The licence check answered: not licensed. The app ended with exit status "
                    + status + ".");
        }
    }

    private static void show(Activity activity) throws Exception {
        System.out.println("Started " + activity.getClass().getName() + " from the launcher intent.");
        printScreen(activity);
        File shot = new File(AppRun.buildDir(), "screenshots/start.png");
        screenshot(activity, shot);
        System.out.println("Screenshot: " + shot);
    }

    /** Only onActivityResumed is of interest. */
    private abstract static class LifecycleListener implements Application.ActivityLifecycleCallbacks {
        /**
         * Empty bodies meet the interface; onActivityResumed stays abstract, so each subclass must
         * supply it.
         */
        public void onActivityCreated(Activity activity, Bundle state) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }

    private static void printScreen(Activity activity) {
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        printViews(activity.getWindow().getDecorView());
    }

    /**
     * An invisible or gone view is skipped with its whole subtree; empty texts are not printed.
     */
    private static void printViews(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printViews(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0) {
            // The refusal came before the window was laid out: lay it out at the screen's size.
            android.util.DisplayMetrics screen = activity.getResources().getDisplayMetrics();
            root.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, screen.widthPixels, screen.heightPixels);
        }
        // The size is clamped to at least 1 by 1 because a bitmap cannot be created with a zero
        // dimension.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // Creates the screenshots directory if it does not exist yet.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

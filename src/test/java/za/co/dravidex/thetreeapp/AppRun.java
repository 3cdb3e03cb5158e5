package za.co.dravidex.thetreeapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.nio.file.StandardCopyOption;
import java.util.function.Supplier;

import za.co.dravidex.thetreeapp.utils.BaseApp;

/**
 * Test helper: starts the app the way Android does, from the manifest's launcher intent, on the
 * sample data the desktop tools made (SampleData), from the state a passed licence check leaves.
 */
public final class AppRun {

    public static final String OBB = "main.1.za.co.BotanicalTreePro.obb";

    private AppRun() {
    }

    public static File buildDir() {
        return new File(System.getProperty("build.dir", "target"));
    }

    /** Puts the expansion file where the downloader library says it is. */
    public static void placeObb(Application app) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app.getPackageName());
        dir.mkdirs();
        Files.copy(new File(buildDir(), "sample/data/" + OBB).toPath(), new File(dir, OBB).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    /** Launches the launcher activity and returns it once it has been created. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        placeObb(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    /** Starts the app behind the licence check and returns the main screen the launcher opens. */
    public static MainActivity startToHome() throws Exception {
        BaseApp.licensed = true;
        Application app = RuntimeEnvironment.getApplication();
        launch();
        Intent next = waitFor(() -> shadowOf(app).getNextStartedActivity());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    /** Runs the main looper until the supplier gives a value (work also runs on other threads). */
    public static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** What System.exit became inside {@link #exitStatus}. */
    public static class ExitTrapped extends SecurityException {
        public final int status;

        ExitTrapped(int status) {
            this.status = status;
        }
    }

    public interface Action {
        void run() throws Exception;
    }

    /**
     * Runs the action with System.exit turned into an ExitTrapped exception (so the app's own
     * exit does not end the test JVM) and returns the status the app exited with, or null.
     */
    public static Integer exitStatus(Action action) throws Exception {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitTrapped(status);
            }
        });
        try {
            action.run();
            return null;
        } catch (ExitTrapped exit) {
            return exit.status;
        } finally {
            System.setSecurityManager(before);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view of that id and lets what the tap queued run. */
    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

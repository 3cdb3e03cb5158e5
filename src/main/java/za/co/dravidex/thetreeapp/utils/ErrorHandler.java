/*
 * Static error helpers: stack traces are printed or turned into text, handleError swallows any
 * failure of its own, and sendBugReport opens a mail chooser holding the given recipient, subject
 * and message lines.
 */
package za.co.dravidex.thetreeapp.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ErrorHandler {
    private static final String TAG = "ErrorHandler";

    public static void logException(final Context context, final Exception exception, final int retries) {
        exception.printStackTrace();
    }

    public static void logExceptionWithMessage(final Context context, final Exception exception, final String message) {
        exception.printStackTrace();
    }

    /**
     * A null exception yields the text "no exception"; otherwise the full printed trace, causes
     * included, is captured through a StringWriter.
     */
    public static String getStackTraceString(final Exception exception) {
        if (exception == null) return "no exception";
        StringWriter sw = new StringWriter();
        exception.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * Any exception thrown inside, including from BaseApp.getInstance, is caught and logged, so
     * this never throws back to its caller.
     */
    public static void handleError(final Exception exception, final String description) {
        try {
            BaseApp baseApp = BaseApp.getInstance();
            String message = description;
            if (message == null && exception != null) message = exception.getMessage();
        } catch (Exception e) {
            Log.e(TAG, "error handling error :p");
            e.printStackTrace();
        }
    }

    public static void showMessage(final Context context, String title) {
    }

    public static void sendBugReport(final String to, final String subject, String... msgs) {
        StringBuilder builder = new StringBuilder();
        // Every message is followed by a newline, so msgs "a" and "b" give the body "a\nb\n"; no
        // msgs gives an empty body.
        for (String msg : msgs) builder.append(msg).append('\n');
        Log.i(TAG, "Send email");
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");
        // ACTION_SENDTO with mailto: data offers only apps that handle mail addresses; the
        // recipient goes in EXTRA_EMAIL as a one-element array.
        intent.setData(Uri.parse("mailto:"));
        String[] strings = {to};
        intent.putExtra(Intent.EXTRA_EMAIL, strings);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // NEW_TASK is set on both intents so startActivity works from a context that may not be an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_TEXT, builder.toString());
        // A failure to start the chooser is only logged at info level; no error reaches the
        // caller.
        try {
            Context context = BaseApp.getInstance();
            Intent mailer = Intent.createChooser(intent, "Send bug report...");
            mailer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mailer);
            Log.i(TAG, "Finished sending email...");
        } catch (Exception e) {
            Log.i(TAG, "could not send email..." + e);
        }
    }
}

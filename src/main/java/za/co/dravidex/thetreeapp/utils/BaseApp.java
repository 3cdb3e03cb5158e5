/*
 * Application subclass that stores itself in a static field in onCreate, so static helpers can
 * reach app resources, preferences and a lazily created AppContainer. Those helpers dereference
 * that field, so none may run before onCreate. Licensing calls build a policy from
 * Downloader.SALT, the package name and the Android ID; checkLicense replaces any running
 * LicenseChecker, and recordMessage zeroes the container's billing.lastCheck. A static initializer
 * turns the spaced hex string into publicKeyBytes when the class loads.
 */
package za.co.dravidex.thetreeapp.utils;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import java.util.Date;
import java.util.UUID;

import za.co.BotanicalTreePro.R;
import za.co.dravidex.thetreeapp.Downloader;
import za.co.dravidex.thetreeapp.containers.AppContainer;

/**
 * data that needs to be in memory beyond the scope of activities
 *
 */
public class BaseApp extends Application {

    private static final String TAG = "BaseApp";
    private static final String LICENSING_PREFS = "licensing";
    private static final String LICENSING_USER_ID_KEY = "user_id";
    private static BaseApp instance;

    public static boolean hasContainer() {
        // Reports whether a container exists without creating one, unlike getContainer.
        return instance.container != null;
    }

    private static String publicKey = "BASE64_LICENSE_PUBLIC_KEY_PLACEHOLDER";
    private static final String publicKeyHex =
            // hex dump of a DER-encoded public key
            "30 82 02 0a 02 82 02 01 00 a1 23 45 8f b6 3d 53 07 0d f4 a5 6e f2 75 3b a8 d0 0b 84 79 c8 2f 24 eb e2 9f b6 c6 aa 4e 20 91 03 f7 12 af 3c 36 11 51 1a 89 7e a9 fa 84 9b f5 24 cf d9 e8 95 1d 75 df 1b 29 21 dd 46 d0 d7 ab 82 67 6b fa bb 4d c3 51 f2 90 3f 56 7d 8e 01 0b ad e8 6d 66 75 2c 0d 7c 58 42 5d 0b 10 9c 67 b5 0e e2 d3 8e 32 e6 0b 84 93 6f 44 b0 b7 d5 1d be 92 a4 ab dc 6d 49 a7 f9 ca 6e af 81 64 fe 25 a0 ed 68 64 01 77 ab d8 dd c1 a0 1f c1 fa b3 40 e4 a5 80 e3 ae 13 b7 c3 13 0f 3b e1 41 71 7b 85 78 11 e0 ef 45 d7 bd f5 ec b3 b2 c4 2d a2 d6 12 6a 78 24 c6 6d 78 fa db 8c 68 0a a1 8e 19 e8 64 4f 16 e9 25 9f a8 05 ba a3 0e ba 0a a6 5a b6 fb f5 92 e9 ac a5 2f 4a 1d 02 0c bf 64 db d3 fe dc 72 5f 9a 26 74 1f 95 bd a6 38 cc 96 0e ca 18 ea ab 4a c6 f5 86 3d be 97 c0 bf 41 43 82 2d 95 f5 9d 7c 41 a6 52 5a e6 cc f0 f5 16 d7 97 93 fd ba f8 54 6c d1 53 b1 19 73 ad ab b7 f0 9f 52 20 81 f4 4d d3 32 ca 0c 86 95 32 a5 a6 bd dd f6 93 b9 0c 18 cd c5 6f 17 43 71 90 3e ab 5e a5 c7 26 15 a0 f4 46 0c 13 a4 17 ad c1 2a 80 f7 0c ad 1c c7 6b 94 8e e8 4a 8c ff db 9e fb e3 9d b2 02 7a bb 43 60 2e 99 b5 27 86 8e f7 e7 41 d8 12 17 3a 9b a2 d5 f9 bc 9b b1 1d be 5f d0 2c f2 7c dc c8 80 f2 ac 40 1c 75 50 73 f2 8f 62 a8 14 e0 91 6d c7 68 2c c4 2b 15 8d 28 fd 2f cb 42 3f 08 64 84 73 b4 45 0d 75 1b 25 2b f8 0b 9d 12 c3 46 45 a2 4f 32 86 a1 dc 17 96 88 88 85 82 8c 85 81 3c 0f 7e db 59 22 a9 b4 48 3f d5 71 c4 28 d8 86 17 62 48 75 18 db 1e 4d 26 49 50 a9 00 4f 6b 59 a4 79 a8 01 1f cb 6e 2e d9 6a 86 a9 67 50 99 a0 b9 32 b8 af 4f 32 2e cc f1 96 f0 2c 0a bf 42 97 75 c3 3f 27 02 03 01 00 01";
    public static byte[] publicKeyBytes;

    private static com.google.android.vending.licensing.LicenseChecker licenseChecker;

    /**
     * Builds a fresh policy on each call from the salt, the package name and getAndroidId; nothing
     * is cached.
     */
    public static com.google.android.vending.licensing.o createLicenseManager()
    {
        com.google.android.vending.licensing.AESObfuscator obfuscator = new com.google.android.vending.licensing.AESObfuscator(
                Downloader.SALT, instance.getPackageName(), getAndroidId());
        com.google.android.vending.licensing.o policy = new com.google.android.vending.licensing.o(instance, obfuscator);
        return policy;
    }

    public static void recordMessage(String message)
    {
        createLicenseManager().c(message);
        // Zeroing lastCheck goes through getContainer, so it creates a container if none exists.
        getContainer().billing.lastCheck = 0;
    }

    public static final void checkLicense(com.google.android.vending.licensing.LicenseCheckerCallback callback)
    {

        com.google.android.vending.licensing.AESObfuscator obfuscator = new com.google.android.vending.licensing.AESObfuscator(Downloader.SALT, instance
                .getPackageName(), getAndroidId());
        com.google.android.vending.licensing.o policy = new com.google.android.vending.licensing.o(instance, obfuscator);
        // Any previous checker gets onDestroy before being replaced, so it is shut down before the
        // new check starts.
        stopLicenseCheck();
        // The key comes from the pubkey string resource, not from the hex fields in this class.
        String publicKey = getPublicKey();
        licenseChecker = new com.google.android.vending.licensing.LicenseChecker(instance, policy, publicKey);
        licenseChecker.checkAccess(callback);
    }

    public static boolean licensed;

    public static boolean isLicensed() {
        return licensed;
    }

    public static boolean isUpgradeAvailable()
    {
        String upgradeProduct = getInstance().getResources().getString(R.string.upgrade_product);
        // An empty upgrade_product resource or a missing billing object both mean no upgrade;
        // otherwise an upgrade is offered while that product is unlicensed.
        if (upgradeProduct.length() > 0 && getContainer().billing != null)
        {
            return !getContainer().billing.isSkuLicensed(upgradeProduct);
        }
        return false;
    }


    public static BaseApp getInstance()
	{
		return instance;
	}

    /**
     * create a new container
     */
    public static void resetContainer()
    {
        instance.container = new AppContainer();
    }

    public static String getAndroidId()
	{
		// Value read from the platform's secure settings; it is one of the inputs to each license
		// policy.
		return Settings.Secure.getString(getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

    /**
     * The id the licensing server keys this user's receipts on. It is made once and kept in the
     * app's preferences, so it stays the same for the install.
     */
    public static String getLicensingUserId()
    {
        SharedPreferences prefs = instance.getSharedPreferences(LICENSING_PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(LICENSING_USER_ID_KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes in the background but updates the in-memory preferences at once, so a
            // later call in the same process reads the same id.
            prefs.edit().putString(LICENSING_USER_ID_KEY, id).apply();
        }
        return id;
    }

    public static String getLicenseStatus()
    {
        return createLicenseManager().n();
    }

    public static void stopLicenseCheck() {
        // Does nothing when no check has been started.
        if (licenseChecker != null)
        {
            licenseChecker.onDestroy();
        }
    }

    public static String getPublicKey()
    {
        return getInstance().getResources().getString(R.string.pubkey);
    }

    private AppContainer container;

	public static AppContainer getContainer()
	{
        // Created on first use, so callers never receive null once onCreate has run.
        if (instance.container == null) {
            instance.container = new AppContainer();
        }
		return instance.container;
	}

    public static boolean isDevBuild() {
        return false;
    }

    public static void checkExpiry(Context mainActivity) {
        // Fixed cutoff in milliseconds, compared with Stopwatch.now(); at or before it nothing
        // happens.
        long expiryTime = 1504137600000l;
        long now = Stopwatch.now();
        if( now > expiryTime) {
            String message = String.format("app expired on %s, and it is now %s.", new Date(expiryTime), new Date(Stopwatch.now()));
            Log.i(TAG, message);
            // show an alert and force close!
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mainActivity);
            builder.setMessage(message);
            // Pressing OK exits with status 2; dismissing the dialog another way, such as with
            // back, exits with status 1.
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    System.exit(2);
                }
            });
            Dialog dialog = builder.create();

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    System.exit(1);
                }
            });
            dialog.show();
        }
    }

    public void restartApp() {
        // The container is replaced first, so the relaunched activities start with fresh state.
        resetContainer();
        Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        // With no launch intent nothing is started, though the container has still been reset.
        if (i != null) {
            // NEW_TASK is required because an Application context, not an activity, starts the
            // intent; CLEAR_TOP drops activities above an existing instance of the launch
            // activity.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every static helper here reads instance, so it must be set before any of them runs.
        instance = (BaseApp) getApplicationContext();
    }

    @Override
    public void onTerminate(){
        super.onTerminate();
    }

    static {
        // Tokens are split on single spaces; each is parsed as base 16 and narrowed to a byte, so
        // "a1" (161) becomes -95 and "30" stays 48.
        String[] bytes = publicKeyHex.split(" ");
        int length = bytes.length;
        publicKeyBytes = new byte[length];
        for (int i = 0; i < length; i++)
        {
            publicKeyBytes[i] = (byte) Integer.parseInt(bytes[i], 16);
        }
    }
}

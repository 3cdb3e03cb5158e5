package za.co.dravidex.thetreeapp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service class handed to the expansion downloader, which runs the download of the
 * expansion file itself. SALT salts both the downloader's and the licence policy's obfuscator.
 */
public class Downloader extends Service {

    public static final byte[] SALT = new byte[]{
            -121, 93, -127, -24, 65, 84, -49, 98, -41, 48, -123, -8, -99, -56, -98, -75, -6, -38, 62, -77
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

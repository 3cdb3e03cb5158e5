/*
 * Reports connectivity by asking the system ConnectivityManager for the active network; no active
 * network gives false, otherwise the result is whether that network is connected.
 */
package za.co.dravidex.thetreeapp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	public static boolean isNetworkAvailable() {
		final BaseApp context = BaseApp.getInstance();
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
}

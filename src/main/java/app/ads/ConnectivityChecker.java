/*
 * Reports whether the device has an active network that uses Wi-Fi, cellular or Ethernet on API 23
 * and later, or any connected network on older releases.
 */
package app.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public class ConnectivityChecker {

	public static Boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) 
				context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			Network network = connectivityManager.getActiveNetwork();
			if (network == null) {
				return false;
			}
			NetworkCapabilities networkCapabilities = 
				connectivityManager.getNetworkCapabilities(network);

			if (networkCapabilities == null) {
				return false;
			}
			// Only the transport type is checked here, so a network of one of these types counts
			// even when it has no validated internet access.
			return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
				networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
				networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
		} 
		else {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo == null || !networkInfo.isConnected()) {
				return false;
			}
			return true;
		}
	}

}

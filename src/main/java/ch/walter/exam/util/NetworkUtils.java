package ch.walter.exam.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network helpers shared by the pages.
 */
public class NetworkUtils
{
	/**
	 * True when there is an active network and it is connected; the same check as
	 * MainPage.isNetworkAvailable().
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo == null)
			return false;
		return netInfo.isConnected();
	}
}

package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks the network connection and shows the error dialogs of the application. Each error is
 * known by its code, whose message is one of the application's strings.
 */
public class ConnectivityService {

	public static final int NO_NETWORK = 1;
	public static final int SERVLET_URL_RETRIEVAL = 3;
	public static final int UNAUTHORIZED = 4;
	public static final int PROPERTIES_FILE_RETRIEVAL = 7;
	public static final int NOT_FOUND = 8;

	/**
	 * @param context
	 * @return Whether the device has a connected network.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/**
	 * @param code
	 * @return The message of an error code; codes 7, 8, 9 and any other are internal errors.
	 */
	private static int getMessage(int code) {
		switch (code) {
		case NO_NETWORK:
			return R.string.noNetwork;
		case SERVLET_URL_RETRIEVAL:
			return R.string.settingsError;
		case UNAUTHORIZED:
			return R.string.unauthorized;
		case 5:
			return R.string.badRequest;
		case 6:
			return R.string.contentInfoFail;
		case 10:
			return R.string.vreListingFail;
		case 11:
			return R.string.setVREFail;
		case 12:
			return R.string.collectionsRetrievalError;
		case 13:
			return R.string.searchStatusError;
		case 14:
			return R.string.searchSubmissionError;
		case 16:
			return R.string.noVRE;
		case 17:
			return R.string.no_collection;
		case 20:
			return R.string.noResults;
		default:
			return R.string.internalError;
		}
	}

	/**
	 * Shows the message of an error code in a dialog. It may be called from any thread, as the
	 * dialog is posted to the UI thread of the activity.
	 * 
	 * @param code
	 * @param act
	 *            the activity that shows the dialog.
	 * @param finish
	 *            whether the OK button finishes the activity.
	 */
	public static void showError(final int code, final Activity act, final boolean finish) {
		act.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(act)
						.setTitle("Error")
						.setMessage(getMessage(code))
						.setPositiveButton(R.string.OK,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										if (finish) {
											act.finish();
										}
									}
								}).show();
			}
		});
	}
}

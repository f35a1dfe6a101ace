/*
 * Sends the VRE chosen in SelectVre's spinner to the server through LoginHandler.setVRE, and shows
 * a progress dialog while it runs. onPreExecute locks the screen orientation and opens the dialog.
 * doInBackground reads SelectVre's spinner, list_vres, preferences and sid, and returns "OK" on
 * success or null after reporting an error. onPostExecute closes the dialog, unlocks the
 * orientation and calls SelectVre.nextScreen only on success. SelectVre.getvreAct and those static
 * fields must be set before execute is called.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;

import gr.zaltelin.di.madgik.gcubesearchlibrary.LoginHandler;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.BadRequestException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.SetVREFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

class SetVre extends AsyncTask<Object, Void, String>{
	
	Context context;
	ProgressDialog mDialog;
	
	SetVre(Context context) {
		this.context = context;
	}
	
	protected void onPreExecute() {
		super.onPreExecute();
		
		// The screen is pinned to its current orientation so that a rotation cannot recreate the
		// activity while the dialog is showing.
		if (SelectVre.getvreAct().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
			SelectVre.getvreAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else {
			SelectVre.getvreAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		mDialog = new ProgressDialog(context);
	    mDialog.setMessage("Please wait...");
	    mDialog.show();
	}
	
	@Override
	protected String doInBackground(Object... params) {
		// The spinner position indexes list_vres directly, so both must list the VREs in the same
		// order. For example, position 2 selects list_vres.get(2).
		int pos=SelectVre.spin.getSelectedItemPosition();
		String vre=SelectVre.list_vres.get(pos);
		String host=SelectVre.preferences.getString("host", "NA");
		boolean protocol=SelectVre.preferences.getBoolean("https_enable", false);
		String port=SelectVre.preferences.getString("port", "8080");
		//Creates the servlet information to be passed to the library
		ServletURLBean conf=new ServletURLBean((protocol?"https":"http"), host, port);
		try {
			LoginHandler.setVRE(conf, vre, SelectVre.sid);
			// Any non-null value signals success to onPostExecute, which uses nothing but that.
			return "OK";	
		} catch (ServletURLRetrievalException e1) {
			ConnectivityService.showError(ConnectivityService.SERVLET_URL_RETRIEVAL, SelectVre.getvreAct(), false);
		} catch (UnauthorizedException e1) {
			ConnectivityService.showError(ConnectivityService.UNAUTHORIZED, SelectVre.getvreAct(), false);
		} catch (NotFoundException e1) {
			ConnectivityService.showError(ConnectivityService.NOT_FOUND, SelectVre.getvreAct(), false);
		} catch (BadRequestException e1) {
			ConnectivityService.showError(5, SelectVre.getvreAct(), false);
		} catch (PropertiesFileRetrievalException e1) {
			ConnectivityService.showError(ConnectivityService.PROPERTIES_FILE_RETRIEVAL, SelectVre.getvreAct(), false);
		} catch (SetVREFailureException e1) {
			ConnectivityService.showError(11, SelectVre.getvreAct(), false);
		}
		// This is reached only after one of the catches above, and the null result keeps
		// onPostExecute from moving to the next screen.
		return null;
	}
	 
	@Override
	protected void onPostExecute(String result) {
	    super.onPostExecute(result);
    	mDialog.dismiss();
    	//Enable the screen to turn to different orientations
		SelectVre.getvreAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    	// Only a non-null result, which comes from a successful setVRE, advances to the next
    	// screen.
    	if (result!=null){
    		SelectVre.nextScreen();
    	}
    	//Enable the screen to turn to different orientations
    	SelectVre.getvreAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}

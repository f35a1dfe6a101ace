/*
 * Signs a session out on the server in the background, using the host, scheme and port from
 * AndroidMenu.preferences. The sid is given to the constructor. The task always returns null, so
 * the caller cannot tell whether the sign-out worked.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.content.Context;
import android.os.AsyncTask;

import gr.zaltelin.di.madgik.gcubesearchlibrary.LoginHandler;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.SignOutFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

class logoutThread extends AsyncTask<Object, Void, String> {
	String sid=null;
	
	logoutThread(Context context, String sid) {
		this.sid=sid;
	}
	
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(Object... params) {
		String host=AndroidMenu.preferences.getString("host", "NA");
		boolean protocol=AndroidMenu.preferences.getBoolean("https_enable", false);
		String port=AndroidMenu.preferences.getString("port", "8080");
		//Creates the servlet information to be passed to the library
		ServletURLBean conf=new ServletURLBean((protocol?"https":"http"), host, port);
		// A null sid means there is no session, so no request is sent.
		if (sid!=null){
			try{
				LoginHandler.signOut(conf, sid);
			}
			catch (SignOutFailureException e1){
				// A failed sign-out only clears this task's own copy of the sid.
				sid=null;
			}
		}
		return null;
	}
	 
	@Override
	protected void onPostExecute(String result) {
	    super.onPostExecute(result);
	}
}

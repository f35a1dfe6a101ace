/*
 * Shows one content item and saves it to a file path given by the caller. saveFileState records
 * whether the download has finished (0 not saved, 1 saved); it is static and kept in the bundle so
 * onResume picks the right screen after recreation. Text and image types are previewed in a
 * WebView: an image from its link, text as HTML fetched by GetURL. The download button starts
 * DownloadFileAsync, which locks the screen orientation, shows the progress dialog, streams the
 * bytes to the file and then turns the button into an "open saved file" action.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Save extends Activity {
	public static Save saveAct = null;
	public static String sid=null;
	/**
	 * Id of the download progress dialog that onCreateDialog builds.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	private ProgressDialog progressDialog;
	public static final String WEBVIEWCOLOR="#afd1e5";
	private Button downloadBtn;
	/**
	 * 0 until a download completes, 1 afterwards; onBackPressed and every failed or cancelled
	 * download reset it to 0.
	 */
	public static int saveFileState=0;
	private String fileLocation=null;
	private String mime=null;
	private String contentUrl=null;
	public static DownloadFileAsync downloadFileThread=null;
	public WebView webview=null;
	public static SharedPreferences preferences=null;

	public static Save getSaveAct() {
		return saveAct;
	}

	public static void setSaveAct(Save saveAct) {
		Save.saveAct = saveAct;
	}
	
	public Save(){
		setSaveAct(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_allscreens, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item ){
		AndroidMenu.show(item,getSaveAct(), getString(R.string.aboutText),sid);		
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save);
		// onRestoreInstanceState runs after onCreate, so a recreated activity gets its saved value
		// back.
		saveFileState=0;
		
		Intent myIntent=getIntent();
		sid=myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.sid");
	
		mime=myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.mime");
		fileLocation=myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.filePath");
		contentUrl=myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.contentUrl");
		
	}

	@Override
	protected void onResume(){
		super.onResume();

		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		PreferenceManager.setDefaultValues(getBaseContext(), R.xml.settings, false);
		
		downloadBtn=(Button) findViewById(R.id.startBtn);
		// Removes a progress dialog left over from before recreation; the exception that occurs
		// when none was ever shown is ignored.
		try{
			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
		}
		catch(Exception e){
		}
	
		if(saveFileState==0){
			// Without mounted external storage there is nowhere to write, so the download button
			// is hidden.
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				updateDownloadText(getBaseContext().getResources().getString(R.string.cannotSaveFile));
				downloadBtn.setVisibility(View.GONE);
			}
			else{
				updateDownloadText(getSaveAct().getBaseContext().getResources().getString(R.string.cannotOpen));
				downloadBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						startDownload(contentUrl);
					}
				});
			}
			// mime must be non-null here; a value containing "text" or "image", such as
			// "image/png", hides the icon and message and shows the preview instead.
			if(mime.indexOf("text")!=-1 || mime.indexOf("image")!=-1){
				ImageView imv=(ImageView) findViewById(R.id.imageView1);
				imv.setVisibility(View.GONE);
				TextView tx=(TextView) findViewById(R.id.messageBox);
				tx.setVisibility(View.GONE);
				showBrowser();
			}
		}
		else if(saveFileState==1){
			// Saved screen: shows the path, hides the preview and sets up the button to open the
			// file.
			updateDownloadText("File saved at location: "+ fileLocation);
			ScrollView sv =(ScrollView) findViewById(R.id.scrollInternal);
			sv.setVisibility(View.GONE);
			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
			changeClickListener();
		}
	}
	
	/**
	 * JavaScript and plugins are off, so only static markup is rendered; a text page is fetched by
	 * GetURL, which loads it once the request ends, so the UI thread does not wait for it.
	 */
	private void showBrowser(){
	
		webview=new WebView(this);
		webview.getSettings().setJavaScriptEnabled(false);
    	webview.getSettings().setPluginsEnabled(false);
    	webview.invokeZoomPicker();
    	webview.getSettings().setBuiltInZoomControls(true);
    	webview.getSettings().setSupportZoom(true); 	
    	ScrollView vw=(ScrollView)findViewById(R.id.scrollInternal);
    	// A resumed screen replaces its preview, since the ScrollView holds one child.
    	vw.removeAllViews();
    	vw.addView(webview);
    	
    	webview.setWebChromeClient(new WebChromeClient() {
    		public void onProgressChanged(WebView view, int progress) {
    			// Restore the activity title once loading finishes
    			getSaveAct().setTitle("Loading...");
    			// Window progress runs from 0 to 10000, so a WebView progress of 40 becomes 4000.
    			getSaveAct().setProgress(progress * 100);
    			if(progress == 100)
    				getSaveAct().setTitle(R.string.title_activity_save);
    		}
    	});
    	
    	webview.setWebViewClient(new WebViewClient() {

    		// Returning false keeps link navigation inside this WebView rather than handing it to
    		// another app.
    		public boolean shouldOverrideUrlLoading(WebView view, String url) {
    			return false;
    		}
    	});
    	// An image's bytes are no HTML, so the WebView loads it from its link.
    	if(mime.indexOf("image")!=-1){
    		webview.loadUrl(contentUrl);
    	}
    	else{
    		GetURL g=new GetURL();
    		g.execute(contentUrl);
    	}
	}
	
	@Override
	public void onRestoreInstanceState(final Bundle savedInstanceState ){
		super.onRestoreInstanceState(savedInstanceState);
		setSaveAct(this);
		fileLocation=savedInstanceState.getString("fileLocation");
		mime=savedInstanceState.getString("mime");
		sid=savedInstanceState.getString("sid");
		contentUrl=savedInstanceState.getString("contentUrl");
		saveFileState=savedInstanceState.getInt("saveFileState");
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState ){
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("fileLocation", fileLocation);
		savedInstanceState.putString("mime",mime);
		savedInstanceState.putString("sid",sid);
		savedInstanceState.putString("contentUrl", contentUrl);
		savedInstanceState.putInt("saveFileState", saveFileState);
	}
	
	public void changeClickListener(){
		// The button opens the saved file with ACTION_VIEW and the stored mime; when no installed
		// app handles that type, an alert explains it.
		downloadBtn.setText(getSaveAct().getBaseContext().getResources().getString(R.string.openSavedFile));
		downloadBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try{
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					File file = new File(fileLocation);
					intent.setDataAndType(Uri.fromFile(file), mime);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);	
				}
				catch(ActivityNotFoundException e){
					new AlertDialog.Builder(getSaveAct())
					.setTitle("Open error!")
					.setMessage(getBaseContext().getResources().getString(R.string.noApp))
					.setPositiveButton(R.string.OK,new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
						}

					})
					.show();
				}
			}
		});
	}

	protected void updateDownloadText(final String message){
		// Posted to the UI thread so callers off that thread can update the message.
		getSaveAct().runOnUiThread(new Runnable() {
			public void run() {
				TextView messageBox=(TextView)findViewById(R.id.messageBox);
				messageBox.setText(message);
				messageBox.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Offline, the no-network error is shown and no task starts.
	 */
	public void startDownload(String url){
		if (!ConnectivityService.isOnline(this)) {
			ConnectivityService.showError(ConnectivityService.NO_NETWORK,this,true);
		}
		else {
	 		downloadFileThread= new DownloadFileAsync();
			downloadFileThread.execute(url);
		}
	}

	class GetURL extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			InputStream content = null;
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(	new HttpGet(params[0]));
				content = response.getEntity().getContent();
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("error", e.getMessage());
				return null;
			}

			// The "\\A" delimiter makes the whole stream a single token; an empty body yields "".
			// Closing the scanner closes the response stream and releases the connection.
			Scanner s = new Scanner(content).useDelimiter("\\A");
			String page = s.hasNext() ? s.next() : "";
			s.close();
			return page;
		}

		@Override
		protected void onPostExecute(String content) {
			webview.loadData(content, "text/html", "UTF-8");
		}
	}
	
	/**
	 * DIALOG_DOWNLOAD_PROGRESS builds the horizontal progress dialog; its Cancel button cancels the
	 * download, whose read loop checks isCancelled.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS:
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Downloading file..");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(true);
			progressDialog.setButton("Cancel", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog,int whichButton) {
					if(downloadFileThread!=null)
						downloadFileThread.cancel(true);	
				}
			});
			progressDialog.show();
			return progressDialog;
		default:
			return null;
		}
	}

	@Override
	public void onBackPressed(){
		if(downloadFileThread!=null)
			downloadFileThread.cancel(true);	
		saveFileState=0;
		finish();
	}
	

	public void back(View vw){
		onBackPressed();
	}
	
	public void hideContent(){
		ScrollView sv = (ScrollView)findViewById(R.id.scrollInternal);
		sv.setVisibility(View.GONE);
	}
	
	class DownloadFileAsync extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			// Locks the current orientation so that rotation cannot recreate the activity while
			// the download runs.
			super.onPreExecute();
			if(getSaveAct().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
				getSaveAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else
				getSaveAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}

		@Override
		protected String doInBackground(String... urls) {
			int count;
			InputStream input = null;
			OutputStream output = null;
			try {

				URL url = new URL(urls[0]);
				URLConnection conexion = url.openConnection();
				conexion.setReadTimeout(10000);
				conexion.setConnectTimeout(15000);
				conexion.connect();
			
				// Total size used for percentages; URLConnection reports -1 when the server sends
				// no length.
				int lenghtOfFile = conexion.getContentLength();
			
				// Read from the connection opened above, so that closing the input releases it.
				input = new BufferedInputStream(conexion.getInputStream());
				output = new FileOutputStream(fileLocation);

				byte data[] = new byte[1024];

				long total = 0;

				// Stops at end of stream or once cancelled; 512 of 2048 bytes publishes "25". With no
				// length the bar stays at 0 until the download ends.
				while ((count = input.read(data)) != -1 && !isCancelled()) {
					total += count;
					if (lenghtOfFile > 0)
						publishProgress(""+ (int) ((total * 100) / lenghtOfFile));
					output.write(data, 0, count);
				}
			
				output.flush();
				output.close();
				input.close();
				// A cancelled download deletes the partial file, resets the state and releases the
				// orientation lock.
				if(isCancelled()){
					File file=new File(fileLocation);
					file.delete();
					saveFileState=0;
					dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
					getSaveAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				}
				else {
					// Only a finished download reaches onPostExecute with a result.
					return fileLocation;
				}
			}catch (MalformedURLException urlException)
			{
				dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
				// Dialogs are shown on the UI thread, as updateDownloadText does.
				runOnUiThread(new Runnable() {
					public void run() {
						new AlertDialog.Builder(getSaveAct())
						.setTitle("Url error")
						.setMessage(getBaseContext().getResources().getString(R.string.notValidUrl))
						.setPositiveButton(R.string.OK,new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
							}

						}).show();
					}
				});
				// Any failure resets the state so onResume shows the unsaved screen again.
				saveFileState=0;
			}
			catch (Exception e) {
				// Release what the failed download had opened.
				try {
					if (input != null) input.close();
					if (output != null) output.close();
				} catch (IOException closeException) {
				}
				dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
				runOnUiThread(new Runnable() {
					public void run() {
						new AlertDialog.Builder(getSaveAct())
						.setTitle("Error occcured")
						.setMessage(getBaseContext().getResources().getString(R.string.downloadError))
						.setPositiveButton(R.string.OK,new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
							}

						})
						.show();
					}
				});
				saveFileState=0;
			}	
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// The percent string from publishProgress is parsed back to an int for the dialog.
			progressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String result) {
			// A failed download has shown its error already and is not reported as saved.
			if(result!=null){
				dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
				changeClickListener();
				updateDownloadText("File saved at location: "+ fileLocation);
				saveFileState=1;
				getSaveAct().hideContent();
			}
			getSaveAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}
}

/*
 * Shows the details of one search result as a list of bold labels and values next to a MIME-type
 * icon, and starts the tasks that fetch that result's type and content link. All state sits in
 * static fields shared with GetMimeType and GetContentUrl, which reach the current instance
 * through getDetailedAct() and write mimeType, contentUrl and filePath back. The constructor
 * registers the instance, onCreate copies the identifiers from the launching intent, and onResume
 * loads preferences before any task runs, since the tasks read DetailedResult.preferences. While
 * mimeType is null, onResume starts GetMimeType, whose result swaps the icon through changeImage;
 * viewContent starts GetContentUrl, which ends in nextScreen opening Save.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * This activity is responsible to show all the information that were retrieved for a specific result.
 * It also enables the user contact a viewer or store the file.
 *
 */
public class DetailedResult extends Activity {

	public static String sid = null;
	public static String username = null;
	public static ArrayList<String> collectionsid = new ArrayList<String>();
	public static String objectURI = null;
	/**
	 * Alternating strings read by refresh: even indexes become bold labels and odd indexes the
	 * values under them.
	 */
	public static ArrayList<String> details = new ArrayList<String>();
	/**
	 * Null means the type has not been fetched yet; onResume starts GetMimeType only in that case,
	 * and onBackPressed resets it so the next detail screen fetches again.
	 */
	public static String mimeType = null;
	/**
	 * Type as reported by the server, set by GetContentUrl even when mimeType is later replaced by
	 * a type guessed from a redirect link.
	 */
	public static String mimeTypeUrl = null;
	/**
	 * Instance used by the static methods and the background tasks; set in the constructor and
	 * again on restore.
	 */
	public static DetailedResult detailedResultAct = null;
	public static String filePath = null;
	public static String contentUrl =  null;

	/**
	 * Response header that getFilePath reads for the server-supplied file name.
	 */
	public static final String FILENAME_HEADER = "content_name";
	/**
	 * Passed to getFilePath in place of a real type, telling it to take the file name from the
	 * link's last path segment.
	 */
	public static final String MIME_FROM_LINK = "FROMLINK";

	public static GetMimeType mimetypeThread;

	/**
	 * Icon created by refresh; changeImage replaces its drawable, so refresh must have run first.
	 */
	public static ImageView image;
	public static SharedPreferences preferences = null;

	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detailed_result);

		Intent	myIntent = getIntent();

		// A missing extra leaves the field null, which makes the tasks use the calls without
		// credentials and onCreateOptionsMenu pick activity_main.
		username=myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.username");
		sid=myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.sid");
		collectionsid=myIntent.getStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.collectionsid");
		objectURI=myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.objectURI");
		details=myIntent.getStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.selectedResultDetails");
	}

	public static DetailedResult getDetailedAct() {
		return detailedResultAct;
	}                          

	public static void setDetailedAct(DetailedResult detailedAct) {
		DetailedResult.detailedResultAct = detailedAct;
	}

	/**
	 * Registers itself as soon as the object exists, so static callers reach this instance even
	 * before onCreate runs.
	 */
	public DetailedResult(){
		super();
		setDetailedAct(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Loaded on every resume so changed settings are picked up; the tasks read host,
		// https_enable and port from this field.
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// With readAgain false, defaults from R.xml.settings are applied only the first time, so
		// values already set are kept.
		PreferenceManager.setDefaultValues(getBaseContext(), R.xml.settings, false);

		// After a restore with a saved type, neither the task nor refresh runs here, since
		// onRestoreInstanceState has already built the layout; without one, refresh replaces it.
		if (mimeType == null) {
			if (ConnectivityService.isOnline(this) == false) {
				ConnectivityService.showError(ConnectivityService.NO_NETWORK, this, false);
			} else {
				mimetypeThread = new GetMimeType(this,username,objectURI,sid);
				mimetypeThread.execute();
			}                  
			// Builds the layout with the placeholder icon at once, while the task is still running
			// or after the offline error.
			refresh();
		}
	}

	/**
	 * This method creates and fill all the layout with objects that was retrieved from gCube.
	 */
	protected static void refresh() {

		// Each call replaces the framed box in DetailsView, so a restore followed by a resume, or
		// repeated resumes, show it once; the box holds the icon and, to its right, a vertical
		// column of texts.
		LinearLayout tableLayout = (LinearLayout)getDetailedAct().findViewById(R.id.DetailsView);
		tableLayout.removeAllViews();
		ViewPager.LayoutParams	lp = new ViewPager.LayoutParams();
		lp.width = LayoutParams.WRAP_CONTENT;
		lp.height = LayoutParams.WRAP_CONTENT;

		FrameLayout fLay = new FrameLayout(getDetailedAct());
		TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0,5,0,5);
		fLay.setBackgroundResource(R.drawable.result_box);
		fLay.setLayoutParams(layoutParams);
		tableLayout.addView(fLay,layoutParams);

		LinearLayout rLay = new LinearLayout(getDetailedAct());
		rLay.setOrientation(LinearLayout.HORIZONTAL);
		rLay.setLayoutParams(lp);
		fLay.addView(rLay);

		image = new ImageView(getDetailedAct());
		image.setLayoutParams(lp);
		image.setImageResource(MimeTypeImage.getImageResousceid("unknown"));
		rLay.addView(image);

		LinearLayout rLay2 = new LinearLayout(getDetailedAct());
		rLay2.setOrientation(LinearLayout.VERTICAL);
		rLay2.setLayoutParams(lp);
		rLay.addView(rLay2);

		// Example: details ["Title","X","Author","Y"] gives bold Title, then X with a 5-pixel
		// bottom margin, then bold Author, then Y.
		for (int i=0;i<details.size();i++) {
			if (i%2 == 0) {
				TextView txv = new TextView(getDetailedAct());
				txv.setLayoutParams(lp);
				txv.setText(details.get(i));
				txv.setTypeface(null, Typeface.BOLD);
				rLay2.addView(txv);
			}
			else {
				TextView txv = new TextView(getDetailedAct());
				txv.setLayoutParams(lp);
				txv.setText(details.get(i));
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				layoutParams2.setMargins(0,0,0,5);
				rLay2.addView(txv,layoutParams2);
			}
		}
	}

	// The following methods are used to store the state of the activity
	// If a new setting is initialized for example when orientation was changed
	// This operation makes possible to reload the application instead of kill it.

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		// The recreated activity is a new object, so the static reference is pointed at it before
		// refresh and changeImage use it.
		setDetailedAct(this);

		sid = savedInstanceState.getString("sid");   
		username = savedInstanceState.getString("username");   
		objectURI = savedInstanceState.getString("objectURI");
		mimeType = savedInstanceState.getString("mimeType");
		collectionsid = savedInstanceState.getStringArrayList("collectionsid");
		details = savedInstanceState.getStringArrayList("details");
		mimeTypeUrl=savedInstanceState.getString("mimeTypeUrl");
		filePath = savedInstanceState.getString("filePath");
		contentUrl = savedInstanceState.getString("contentUrl");

		// refresh must come before changeImage, which updates the ImageView that refresh creates.
		refresh(); 
		
		changeImage(mimeType);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);

		// Saves every static field that onRestoreInstanceState reads back, under the same keys;
		// preferences and image are rebuilt instead.
		savedInstanceState.putString("username",username);
		savedInstanceState.putString("sid",sid);
		savedInstanceState.putString("objectURI",objectURI);
		savedInstanceState.putStringArrayList("collectionsid", collectionsid);
		savedInstanceState.putStringArrayList("details",details);
		savedInstanceState.putString("mimeType",mimeType);
		savedInstanceState.putString("mimeTypeUrl",mimeTypeUrl);
		savedInstanceState.putString("filePath",filePath);
		savedInstanceState.putString("contentUrl",contentUrl);
	}

	/**
	 * @param vw
	 * This method creates a thread and run it to retrieve the link that containing the content.
	 */
	public void viewContent(View vw) {
		// A new task on every tap; on success its onPostExecute opens Save through nextScreen.
		GetContentUrl contentUrlThread = new GetContentUrl(this,username,objectURI,sid);
		contentUrlThread.execute();   
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		if (username != null && sid != null) {
			getMenuInflater().inflate(R.menu.activity_allscreens, menu);
		}
		else {
			getMenuInflater().inflate(R.menu.activity_main, menu);
		}

		return true;
	}

	/**
	 * Hands the selected menu item over to AndroidMenu.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		AndroidMenu.show(item,getDetailedAct(),getString(R.string.aboutText),sid);
		return true;
	}

	@Override 
	public void onBackPressed(){

		// cancel(true) keeps a pending type lookup from running onPostExecute and changing the
		// icon after this screen closes.
		if (mimetypeThread != null) {
			mimetypeThread.cancel(true);
		}

		// Resetting mimeType forces the next detail screen to fetch its type again.
		username = null;
		mimeType = null;

		finish();
	}

	public void backtoResults(View vw) {
		onBackPressed();
	}

	/**
	 * @param mime
	 * @param link
	 * @return A complete path - including the filenames and the extension - for the specific content link
	 */
	public static String getFilePath(String mime,String link) {

		// Defaults when no name is found; the extension stays empty in the link case, where the
		// name already carries one.
		String filename = "unknown";
		String extension = "";

		// Link case example: a link ending in files/report.pdf gives the name report.pdf.
		if (mime.compareTo(MIME_FROM_LINK) == 0) {
			String[] segments = link.split("/");
			if (segments.length != 0) {
				filename = lastNameComponent(segments[segments.length-1]);
			}
		}
		else {
			try {

				// The name comes from the content_name response header; on an I/O failure filename
				// keeps its default.
				final URL url = new URL(link);
				URLConnection conexion = url.openConnection();
				conexion.connect();

				// Get the Header info (not the body!) for the filename
				filename = lastNameComponent(conexion.getHeaderField(FILENAME_HEADER));
				// Closing the unread body releases the connection.
				conexion.getInputStream().close();

			}
			catch (IOException e) {}

			// Extension from Android's MIME table, e.g. application/pdf gives .pdf; types it
			// doesn't know get none.
			if (MimeTypeMap.getSingleton().getExtensionFromMimeType(mime) != null) {
				extension = "."+MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
			}

			// A missing header makes lastNameComponent return null, which is replaced here.
			if ( filename == null || filename.length() == 0) {
				filename = "unknown";
			}

			// A name that already ends with the extension, e.g. report.pdf, does not get it twice.
			if (filename.endsWith(extension)) {
				extension = "";
			}
		}

		// Example: header "a/b/doc" with type application/pdf gives the Downloads directory plus
		// /doc.pdf.
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/"+filename+extension;
	}

	/**
	 * @param name
	 * @return The part of the name after its last path separator, or "unknown" if that part is a directory reference
	 */
	private static String lastNameComponent(String name) {
		if (name == null) {
			return null;
		}
		// Cuts after the later of the last slash or backslash; with neither, lastIndexOf gives -1
		// and the whole name is kept. Example: "dir\sub/file.txt" gives file.txt, and "a/.." gives
		// unknown.
		String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		if (base.equals(".") || base.equals("..")) {
			return "unknown";
		}
		return base;
	}

	/**
	 * Start a new activity (Save.java) where the option to save or view the file are presented.
	 */
	public static void nextScreen() {

		// Hands Save the fields GetContentUrl has just filled; called from that task's
		// onPostExecute.
		Intent internal = new Intent(getDetailedAct(),Save.class);
		internal.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.filePath",filePath);
		internal.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.mime",mimeType);
		internal.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.sid",sid);
		internal.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.contentUrl",contentUrl);

		
		getDetailedAct().startActivity(internal);
	}
	
	public static void changeImage(final String mime) {

		// Reads the field at call time, and posting through runOnUiThread lets callers on any
		// thread update the view.
		final ImageView image = DetailedResult.image;
		
		getDetailedAct().runOnUiThread(new Runnable() { 
			@Override
			public void run() { 
				image.setImageResource(MimeTypeImage.getImageResousceid(mime));
				image.refreshDrawableState();
			}
		}); 

	}
}

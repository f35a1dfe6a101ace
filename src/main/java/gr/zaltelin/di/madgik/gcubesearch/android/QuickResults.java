/*
 * Shows the results of a quick search as a scrollable list of boxes, each with a file-type icon
 * and a short HTML summary, and opens a detail screen for the tapped box. Nearly all state is
 * static and reached through the last registered instance, so static methods such as refresh and
 * changeImage can reach the current views. onResume starts GetResultsQ when no results are held.
 * refresh builds one box per result and starts SetImagesQ, and changeImage swaps the icon at one
 * position. Saved instance state carries the results, MIME map, criteria and scroll position
 * across recreation.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.CriterionBean;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.FieldBean;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ResultBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The Activity responsible for showing the results of the Quicksearch 
 */
public class QuickResults extends Activity implements View.OnClickListener{
	/**
	 * The String list containing the field names and their values for the selected result
	 */
	public static ArrayList<String> selectedResultDetails=new ArrayList <String>();
	/**
	 * The search terms
	 */
	public static String searchterms=null;
	/**
	 * The result record references
	 */
	public static List<ResultBean> allResults=null;
	
	/**
	 * setImagesThread is reset to null on save and on back, so onResume can tell whether icon
	 * loading still has to be started.
	 */
	public static GetResultsQ getResultsThread=null;
	public static SetImagesQ setImagesThread=null;
	
	/**
	 * Most recently constructed or restored instance. Static code goes through it, so it must be
	 * set before refresh or changeImage runs.
	 */
	public static QuickResults quickResultsAct;

	/**
	 * Icon views indexed by result position and rebuilt by refresh. changeImage indexes into it,
	 * so a position must be below the list size at the last refresh.
	 */
	public ImageView[] images;

	/**
	 * Cleared before each new fetch and carried through saved instance state.
	 */
	public static HashMap<String,String> mimetypes=new HashMap<String, String>();
	/**
	 * The used shared preferences
	 */
	public static SharedPreferences preferences=null;
	public static  List<CriterionBean> criteria=null;

	
	public static QuickResults getResultsAct() {
		return quickResultsAct;
	}
	
	public static void setResultsAct(QuickResults resAct) {
		quickResultsAct = resAct;
	}
	
	
	/**
	 * Constructor
	 */
	
	public QuickResults(){
		
		
		// Registering in the constructor makes getResultsAct return the newest instance even
		// before onCreate runs.
		setResultsAct(this);	
	
	}
	
	/**
	 * Construct the activity using the search terms and criteria passed in the intent
	 */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_results);
		// Only reads the inputs here. Fetching starts in onResume, which runs after onCreate and
		// again on each return to this screen.
		Intent myIntent = getIntent(); 
		searchterms=myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.quick.searchterms");
		criteria=(List<CriterionBean>)myIntent.getSerializableExtra("gr.zaltelin.di.madgik.gcubesearch.android.quick.criteria");
		
	}

	
	/**
	 * Refresh results and shared preferences
	 */
	
	@Override
	protected void onResume() {
			super.onResume();	
			preferences= PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			PreferenceManager.setDefaultValues(getBaseContext(), R.xml.settings, false);
			// allResults is static, so a non-empty list left by an earlier instance skips the
			// fetch and goes straight to icon loading.
			if ((allResults==null)||(allResults.size()==0)){
				mimetypes.clear();
				if (!ConnectivityService.isOnline(this)) ConnectivityService.showError(ConnectivityService.NO_NETWORK,this, false);
				else { 
					getResultsThread =new GetResultsQ(this);
					getResultsThread.execute();
				}
			}
			else{
				// onRestoreInstanceState runs before onResume, and its call to refresh has already
				// started the icon task, so this null check stops a second one from starting.
				if (setImagesThread==null){
					if (!ConnectivityService.isOnline(this)) ConnectivityService.showError(ConnectivityService.NO_NETWORK,this, false);
					else {
						setImagesThread=new SetImagesQ(getResultsAct());
						setImagesThread.execute();
					}
				}
			}
	}
	
	/**
	 * On restore instance state
	 */

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		setResultsAct(this);
		searchterms=savedInstanceState.getString("searchterms");
		allResults=(List<ResultBean> )savedInstanceState.getSerializable("allResults");
		mimetypes=(HashMap<String,String>)savedInstanceState.getSerializable("mimetypes");
		criteria=(List<CriterionBean> )savedInstanceState.getSerializable("criteria");
		// Rebuilds the boxes from the restored list, which also starts loading icons.
		refresh();
		final ScrollView scrollView =(ScrollView)getResultsAct().findViewById(R.id.scroll);
		final int[] scrollPos=savedInstanceState.getIntArray("scroll");
		if (scrollPos!=null){
		// Posting delays the scroll until the rebuilt views are laid out. Scrolling at once would
		// have no content to move over.
		scrollView.post(new Runnable() {
			    public void run() {
			    	scrollView.scrollTo(scrollPos[0], scrollPos[1]);
			    }
		});
		}
	}
	
	/**
	 * Save instance state. Save the result records and their images
	 */
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("searchterms", searchterms);
		savedInstanceState.putSerializable("allResults", (ArrayList<ResultBean>)allResults);
		ScrollView scrollView =(ScrollView)getResultsAct().findViewById(R.id.scroll);
		int[] scrollPos=new int[2];
		scrollPos[0]=scrollView.getScrollX();
		scrollPos[1]=scrollView.getScrollY();
		savedInstanceState.putIntArray("scroll",scrollPos);
		savedInstanceState.putSerializable("mimetypes", mimetypes);
		savedInstanceState.putSerializable("criteria", (Serializable)criteria);
		// The icon task is cancelled and dropped so it stops updating views that may be destroyed.
		// A later refresh or onResume starts a fresh one.
		if (setImagesThread!=null) setImagesThread.cancel(true);
		setImagesThread=null;
	}
	
	/**
	 * Fill the layout with the result records
	 */
	
	public static void refresh(){
		LinearLayout tableLayout = (LinearLayout)getResultsAct().findViewById(R.id.ResultsView);
		// Nothing is built for an absent or empty list, and the layout keeps whatever it already
		// holds.
		if ((allResults==null)||(allResults.size()==0)) return;
		getResultsAct().images=new ImageView[allResults.size()];
		for (int i = 0; i< allResults.size(); i++) {
			ResultBean result= allResults.get(i);
			ViewPager.LayoutParams lp = new ViewPager.LayoutParams(); 
			lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			FrameLayout fLay=new FrameLayout(getResultsAct());
			fLay.setOnClickListener(getResultsAct());
			TableLayout.LayoutParams lp1= new  TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
			lp1.setMargins(0, 5, 0, 5);
			fLay.setBackgroundResource(R.drawable.result_box);
			fLay.setLayoutParams(lp1);			
			tableLayout.addView(fLay, lp1);
			TextView pos=new TextView(getResultsAct());
			// The hidden TextView tagged pos stores the index as text, e.g. "3" for the fourth
			// result, which onClick parses back to find the record.
			pos.setText(i+"");
			pos.setTag("pos");
			pos.setVisibility(android.view.View.GONE);
			fLay.addView(pos);
			LinearLayout rLay=new LinearLayout(getResultsAct());
			rLay.setOrientation(LinearLayout.HORIZONTAL);
			rLay.setLayoutParams(lp);
			fLay.addView(rLay);
			ImageView imv=new ImageView(getResultsAct());
			imv.setLayoutParams (lp);
			// "unknown" matches no type prefix, so each box starts with the unknown icon until
			// changeImage replaces it.
			imv.setImageResource(MimeTypeImage.getImageResousceid("unknown"));
			getResultsAct().images[i]=imv;
			rLay.addView(imv);
			LinearLayout rLay2=new LinearLayout(getResultsAct());
			rLay2.setOrientation(LinearLayout.VERTICAL);
			rLay2.setLayoutParams(lp);
			rLay.addView(rLay2);
			TextView txv=new TextView(getResultsAct());
			txv.setText(Html.fromHtml(result.getShortResultRecordInHtml()));
			rLay2.addView(txv);
		
		}
		if (!ConnectivityService.isOnline(getResultsAct())) ConnectivityService.showError(ConnectivityService.NO_NETWORK,getResultsAct(), false);
		else {
		setImagesThread=new SetImagesQ(getResultsAct());
		setImagesThread.execute();}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		AndroidMenu.show(item, getResultsAct(), getString(R.string.aboutText), null);
		return true;
	}
	
	/**
	 * Creates a String ArrayList with the fields and field values of the specified result record
	 * 
	 * @param i position of result record in list
	 * @return the String ArrayList with the fields and field values of the specified result record
	 */

	
	public ArrayList<String> createList(int i){
		// Fields are flattened into alternating name and id entries, so two fields A and B give [A
		// name, A id, B name, B id].
		ArrayList<String> ret=new ArrayList<String>();
		ResultBean result=allResults.get(i);
		List<FieldBean> fields= result.getResultRecord();
		Iterator<FieldBean> it = fields.iterator();
		while (it.hasNext()) {
			FieldBean field = it.next();
			ret.add(field.getName());
			ret.add(field.getId());
		}
		return ret;
		
	}
	
	/**
	 * If a result is selected it starts a new activity to show its details
	 */
	@Override
	public void onClick(View view) {
		TextView txv=(TextView)view.findViewWithTag("pos");
		// The clicked view is the result's FrameLayout, so its child tagged pos holds the index
		// that refresh wrote.
		int index=Integer.parseInt(txv.getText().toString());
		Intent detailed = new Intent(this, DetailedResult.class);
		selectedResultDetails=createList(index);
		detailed.putStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.selectedResultDetails", selectedResultDetails);
		detailed.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.objectURI", allResults.get(index).getObjectURI());
		if (setImagesThread!=null) setImagesThread.cancel(true);
		startActivity(detailed);	
	}
	
	/**
	 * If the back button is pressed the current activity terminates
	 * @param vw not used
	 */

	public void backtoSearch(View vw){
		onBackPressed();
	}
	
	/**
	 * If the back button of the device is pressed the current activity terminates
	 */
	@Override

	public void onBackPressed() {
       if (setImagesThread!=null) setImagesThread.cancel(true);
       if (getResultsThread!=null) getResultsThread.cancel(true);
       setImagesThread=null;
	   // Clearing the static list makes the next QuickResults instance fetch new results in
	   // onResume instead of reusing these.
	   allResults=null;
       this.finish();
       return;
	}

	public static void changeImage(int pos, final String mime){
		final ImageView image=getResultsAct().images[pos];
		// The ImageView is looked up on the calling thread but changed inside runOnUiThread,
		// because Android views may only be modified on the UI thread. This lets a background task
		// call changeImage.
		getResultsAct().runOnUiThread(new Runnable() {
		     public void run() {
		 		// A null or unrecognised mime shows the unknown icon.
		 		image.setImageResource(MimeTypeImage.getImageResousceid(mime));
		 		image.refreshDrawableState();
		     }
		});
	}
	
	
}

/*
 * Displays search results and hands a chosen result on to a detail screen. onCreate copies the
 * search parameters from the launching intent into static fields. onResume starts a GetResults
 * task when no results are cached, or a SetImages task when results exist but no image task is
 * recorded. refresh builds one clickable box per result with a placeholder icon, and changeImage
 * later swaps each icon by position. All state is static and is also written to the instance
 * bundle, so a recreated activity rebuilds the same list and scroll position.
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
import java.util.List;

public class Results extends Activity implements View.OnClickListener{
	/**
	 * Flat list of alternating field name and id for the last clicked result, built by createList
	 * and sent to DetailedResult.
	 */
	public static ArrayList<String> selectedResultDetails = new ArrayList<String>();
	/**
	 * Latest constructed or restored instance; the static methods refresh and changeImage reach
	 * views only through it, so they act on whichever instance registered last.
	 */
	public static Results resultsAct;
	public static String sid=null;
	public static String username=null;
	public static ArrayList<String> collectionsid=new ArrayList<String>();
	public static String searchterms=null;
	/**
	 * Null or empty means no search has finished yet; onResume then starts a new fetch, and
	 * onBackPressed sets it to null so the next visit searches again.
	 */
	public static List<ResultBean> allResults=null;
	public static GetResults getResultsThread=null;
	public static SetImages setImagesThread=null;
	/**
	 * Cleared before every new fetch and carried across recreation through the bundle.
	 */
	public static HashMap<String, String> mimetypes=new HashMap<String, String>();
	/**
	 * Indexed like allResults: slot i holds the icon view of result i, filled by refresh and read
	 * by changeImage.
	 */
	public ImageView [] images;
	/**
	 * Stays true unless a criteria extra arrives.
	 */
	public boolean simpleSearch=true;
	public static SharedPreferences preferences=null;
	public static List<CriterionBean> criteria=null; 

	public Results(){
		setResultsAct(this);
	}

	public static Results getResultsAct() {
		return resultsAct;
	}

	public static void setResultsAct(Results resAct) {
		resultsAct = resAct;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_results);
		
		Intent myIntent=getIntent();
		username=myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.username");
		sid=myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.sid");
		collectionsid=myIntent.getStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.collectionsid");
		searchterms=myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.searchterms");
		// A missing extra yields null here, which leaves simpleSearch true.
		criteria=(List<CriterionBean>) myIntent.getSerializableExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.criteria");
		
		
		if(criteria!=null){
			simpleSearch=false;
		}
	
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		PreferenceManager.setDefaultValues(getBaseContext(), R.xml.settings, false);
		
		// After rotation, onRestoreInstanceState has already called refresh, which started
		// SetImages, so the non-null check below keeps a second image task from starting.
		if(allResults==null || allResults.size()==0){
			mimetypes.clear();
			// When offline, nothing is fetched and the no-network error is shown instead.
			if (!ConnectivityService.isOnline(this)) {
				ConnectivityService.showError(ConnectivityService.NO_NETWORK,this,false);
			}
			else {
				getResultsThread=new GetResults(this);
				getResultsThread.execute();
			}
		}					
		else{ 
			if(setImagesThread==null){
				if (!ConnectivityService.isOnline(this)) {
					ConnectivityService.showError(ConnectivityService.NO_NETWORK,this,false);
				}
				else {
					setImagesThread=new SetImages(getResultsAct());
					setImagesThread.execute();
				}
			}
		}
	}
	
	@Override
	public void onRestoreInstanceState(final Bundle savedInstanceState ){
		super.onRestoreInstanceState(savedInstanceState);
		setResultsAct(this);
		sid=savedInstanceState.getString("sid");
		username=savedInstanceState.getString("username");
		searchterms=savedInstanceState.getString("searchterms");
		collectionsid=savedInstanceState.getStringArrayList("collectionsid");
		allResults=(List<ResultBean>)savedInstanceState.getSerializable("allResults");
		mimetypes=(HashMap<String, String>) savedInstanceState.getSerializable("mimetypes");
		simpleSearch=savedInstanceState.getBoolean("simpleSearch");
		
		criteria=(List<CriterionBean>) savedInstanceState.getSerializable("criteria");
		
		// The views have to exist before the saved scroll offset can apply.
		refresh();
		
		final ScrollView scrollView=(ScrollView) getResultsAct().findViewById(R.id.scroll);
		
		final int [] scrollPos = savedInstanceState.getIntArray("scroll");
		if(scrollPos!=null){
			// Posting defers the scroll until after layout; scrolling at once would meet a view
			// with no content height yet.
			scrollView.post(new Runnable() {
				public void run() {
					scrollView.scrollTo(scrollPos[0], scrollPos[1]);         
				}
			});
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState ){
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("username",username);
		savedInstanceState.putString("sid", sid);
		savedInstanceState.putString("searchterms", searchterms);
		savedInstanceState.putStringArrayList("collectionsid", collectionsid);
		// The cast holds only when allResults is null or an ArrayList.
		savedInstanceState.putSerializable("allResults", (ArrayList<ResultBean>)allResults);
		ScrollView scroll=(ScrollView) getResultsAct().findViewById(R.id.scroll);
		savedInstanceState.putIntArray("scroll", new int[]{ scroll.getScrollX(), scroll.getScrollY()});
		savedInstanceState.putSerializable("mimetypes", mimetypes);
		savedInstanceState.putBoolean("simpleSearch", simpleSearch);
		savedInstanceState.putSerializable("criteria", (Serializable)criteria);
		// The running image task is cancelled and the field is cleared, so the restored instance
		// starts its own task from refresh.
		if(setImagesThread!=null)
			setImagesThread.cancel(true);
		setImagesThread=null;
	}
	
	/**
	 * Appends rows to the ResultsView layout without removing existing children, and returns
	 * before touching anything when there are no results.
	 */
	public static void refresh(){
		LinearLayout tableLayout = (LinearLayout) getResultsAct().findViewById(R.id.ResultsView);
		if(allResults==null || allResults.size()==0)
			return;
		// A fresh array sized to the result count, so changeImage positions match list positions.
		getResultsAct().images=new ImageView[allResults.size()];
		for (int i = 0; i < allResults.size(); i++) {
			ResultBean result=allResults.get(i);
			ViewPager.LayoutParams lp= new ViewPager.LayoutParams();
			lp.width=ViewPager.LayoutParams.WRAP_CONTENT;
			lp.height=ViewPager.LayoutParams.WRAP_CONTENT;
			FrameLayout fLay=new FrameLayout(getResultsAct());
			fLay.setOnClickListener(getResultsAct());
			TableLayout.LayoutParams layoutParams=new TableLayout.LayoutParams(ViewPager.LayoutParams.WRAP_CONTENT, ViewPager.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 5, 0, 5);
			fLay.setBackgroundResource(R.drawable.result_box);
			fLay.setLayoutParams(layoutParams);
			tableLayout.addView(fLay,layoutParams);
			TextView pos=new TextView(getResultsAct());
			// The index is kept as hidden text so onClick can find it by the tag "pos"; the third
			// result, for example, stores "2".
			pos.setText(i+"");
			pos.setTag("pos");
			pos.setVisibility(View.GONE);
			fLay.addView(pos);
			LinearLayout rLay=new LinearLayout(getResultsAct());
			rLay.setOrientation(LinearLayout.HORIZONTAL);
			rLay.setLayoutParams(lp);
			fLay.addView(rLay);
		
			ImageView imv=new ImageView(getResultsAct());
			imv.setLayoutParams(lp);
			// Shows the "unknown" icon until the image task calls changeImage for this position.
			imv.setImageResource(MimeTypeImage.getImageResousceid("unknown"));
			getResultsAct().images[i]=imv; //store imageview
			rLay.addView(imv);
		
			LinearLayout rLay2=new LinearLayout(getResultsAct());
			rLay2.setOrientation(LinearLayout.VERTICAL);
			rLay2.setLayoutParams(lp);
			rLay.addView(rLay2);
			TextView txv=new TextView(getResultsAct());
			txv.setText(Html.fromHtml(result.getShortResultRecordInHtml()));
			rLay2.addView(txv);
		}
		// The image task starts only once every row and its icon slot exist.
		if (!ConnectivityService.isOnline(getResultsAct())) {
			ConnectivityService.showError(ConnectivityService.NO_NETWORK,getResultsAct(),false);
		}
		else {
			setImagesThread=new SetImages(getResultsAct());
			setImagesThread.execute();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_allscreens, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item ){
		AndroidMenu.show(item,getResultsAct(), getString(R.string.aboutText),sid);		
		return true;
	}


	/**
	 * Two entries per field in record order; fields (title, a) and (author, b) give [title, a,
	 * author, b].
	 */
	public ArrayList<String> createList(int position){
		ArrayList<String> ret=new ArrayList<String>();
		ResultBean result=allResults.get(position);
		for (FieldBean field : result.getResultRecord()) {
			ret.add(field.getName());
			ret.add(field.getId());
		}
		return ret;
	}

	@Override
	public void onClick(View view) {
		TextView txv=(TextView) view.findViewWithTag("pos");
		// Reads back the position stored in the clicked box's hidden TextView.
		int index=Integer.parseInt(txv.getText().toString());
		Intent detailed = new Intent(this, DetailedResult.class);
		selectedResultDetails=createList(index);
		detailed.putStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.selectedResultDetails", selectedResultDetails);
		detailed.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.sid",sid);
		detailed.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.username",username);
		detailed.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.objectURI", allResults.get(index).getObjectURI());
		detailed.putStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.collectionsid", collectionsid);
		if(setImagesThread!=null)
			setImagesThread.cancel(true);	
		startActivity(detailed);
	}
	
	public void backtoSearch (View vw){
		onBackPressed();
	}
	
	@Override
	public void onBackPressed(){
		if(setImagesThread!=null)
			setImagesThread.cancel(true);	
		if(getResultsThread!=null)
			getResultsThread.cancel(true);
		
		setImagesThread=null;
		allResults=null;
		finish();
	}
	
	/**
	 * Can be called from a background thread: the icon change is posted to the UI thread, and pos
	 * must be within the images array.
	 */
	public static void changeImage(int pos, final String mime){
		final ImageView image=getResultsAct().images[pos]; //get imageview corresponding to result in "pos" position
		getResultsAct().runOnUiThread(new Runnable() {		         
            public void run() {	  
        		image.setImageResource(MimeTypeImage.getImageResousceid(mime));
        		image.refreshDrawableState();
            }
        });
	}
}

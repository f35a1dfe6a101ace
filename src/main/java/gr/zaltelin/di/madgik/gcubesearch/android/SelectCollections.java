package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.CollectionBean;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.SearchStatusBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the collections, grouped by name, in an expandable list and lets the user toggle each one.
 * It then fetches the search status for the chosen ids and opens SimpleSearch or AdvancedSearch.
 */
public class SelectCollections extends Activity implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener{

	/**
	 * Static handle on the live instance, used by refresh() and by code that only has the class.
	 * The constructor sets it, and onRestoreInstanceState sets it again.
	 */
	public static SelectCollections collectionsAct=null;
	public static String sid=null, username=null;
	public static ArrayList<String> collectionsid=new ArrayList<String>();
	/**
	 * Null means not loaded yet: onResume fetches only while it is null, and onBackPressed clears
	 * it.
	 */
	public static HashMap<String, List<CollectionBean>> collections=null;		//Collections to choose from, keyed by group name
	public static SharedPreferences preferences=null;
	public ExpandableListAdapter listAdapter=null;
	public GetCollections getCollectionsThread=null;
	public GetSearchStatus getSearchStatusThread=null;
	public static SearchStatusBean searchStatus=null;

	public static SelectCollections getCollectionsAct() {
		return collectionsAct;
	}

	public static void setCollectionsAct(SelectCollections act) {
		collectionsAct = act;
	}
	
	/**
	 * Registering here means getCollectionsAct() is valid before onCreate runs.
	 */
	public SelectCollections() {
		super();
		setCollectionsAct(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_collections);
		Intent myIntent = getIntent(); // gets the previously created intent
		// These extra keys must match the ones the sending screen uses.
		sid=myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectVre.sid");
		username=myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectVre.username");
	}


	@Override
	protected void onResume() {
		super.onResume();
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// With false, the defaults from settings are written only for keys that were never set, so
		// user changes are kept.
		PreferenceManager.setDefaultValues(getBaseContext(), R.xml.settings, false);
		// Collections live in a static field, so a list that is already loaded is not fetched
		// again when the activity comes back.
		if (collections==null){
			if (!ConnectivityService.isOnline(this)){
				// Offline: the error is shown and nothing is fetched, so collections stays null
				// and the next resume tries again.
				ConnectivityService.showError(ConnectivityService.NO_NETWORK, this, false);
			}
			else{
				getCollectionsThread=new GetCollections(this, username, sid);
				getCollectionsThread.execute();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_allscreens, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		AndroidMenu.show(item, getCollectionsAct(), getString(R.string.aboutText), sid);
		return true;
	}

	/**
	 * refresh() must run before the casts below because it builds the adapter they use. The saved
	 * selection and expansion then replace that adapter's all-false state, and refreshExpand
	 * reopens the groups.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		setCollectionsAct(this);
		//Retrive the rest of variables from the state
		this.sid=savedInstanceState.getString("sid");
		this.username=savedInstanceState.getString("username");
		collections=(HashMap<String, List<CollectionBean>>)savedInstanceState.getSerializable("collections");
		refresh();
		// With no collections listed, refresh builds no adapter and nothing was saved for it.
		if (listAdapter!=null){
			((MyExpandableListAdapter) listAdapter).setSelectedChildren((HashMap<String, Boolean>) savedInstanceState.getSerializable("selectedchildren"));
			((MyExpandableListAdapter) listAdapter).setExpanded(savedInstanceState.getBooleanArray("Expanded"));
			((MyExpandableListAdapter) listAdapter).refreshExpand();
		}
	}

	//onSaveInstanceState saves the current values from the variables of the state
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("username", this.username);
		savedInstanceState.putString("sid", this.sid);
		savedInstanceState.putSerializable("collections", collections);
		// No adapter exists while collections are loading, offline, or when there are none.
		if (listAdapter!=null){
			savedInstanceState.putSerializable("selectedchildren", ((MyExpandableListAdapter) listAdapter).getSelectedChildren());
			savedInstanceState.putBooleanArray("Expanded", ((MyExpandableListAdapter) listAdapter).getExpanded());
		}
	}
	
	/**
	 * Does nothing when there are no collections. Otherwise it attaches a new adapter, which
	 * starts with every child unselected and every group collapsed, and wires this activity as the
	 * click, expand and collapse listener.
	 */
	public static void refresh(){
		if (collections==null || collections.size()==0)
			return;
		ExpandableListView listView = (ExpandableListView) getCollectionsAct().findViewById(R.id.list);
		getCollectionsAct().listAdapter=getCollectionsAct().new MyExpandableListAdapter();
		listView.setAdapter(getCollectionsAct().listAdapter);
		listView.setOnChildClickListener(getCollectionsAct());
		listView.setOnGroupCollapseListener(getCollectionsAct());
		listView.setOnGroupExpandListener(getCollectionsAct());
	}

	/**
	 * Clearing collections makes the next visit reload them. cancel(true) stops whichever
	 * background task is still running.
	 */
	public void onBackPressed(){
		collections=null;
		if (getCollectionsThread!=null){
			getCollectionsThread.cancel(true);
		}
		if (getSearchStatusThread!=null){
			getSearchStatusThread.cancel(true);
		}
		finish();
	}

	/**
	 * Button handler from the layout; behaves exactly like the back key.
	 */
	public void backtoVRE(View vw){
		onBackPressed();
	}
	
	/**
	 * Group order is fixed when the adapter is built, from the map's iteration order; groups[] and
	 * expanded[] share those positions. Selection is keyed by collection id, so an id that appears
	 * in two groups shares one flag.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {
		private String[] groups;
		private boolean[] expanded;
		private HashMap<String,Boolean> selectedChildren=new HashMap<String,Boolean>();

		/**
		 * Every child id gets a false entry and every group starts collapsed.
		 */
		public MyExpandableListAdapter() {
			int groupCount = collections.size();
			this.groups=new String[groupCount];
			this.expanded=new boolean[groupCount];
			int i=0;
			for(Map.Entry<String,List<CollectionBean>> entry : collections.entrySet()){
				groups[i]=entry.getKey();
				List<CollectionBean> collection=entry.getValue();
				expanded[i]=false;
				for(int j=0;j<collection.size();j++){
					selectedChildren.put(collection.get(j).getId(), false);
				}
				i++;
			}
		}
		
		/**
		 * Reapplies the stored expanded flags to the list view, used after state is restored.
		 */
		public void refreshExpand(){
			ExpandableListView listView = (ExpandableListView) getCollectionsAct().findViewById(R.id.list);
			for(int i=0;i<this.expanded.length;i++){
				if (this.expanded[i]==true)
					listView.expandGroup(i);
			}
		}

		//Each child returned is the name of the Collection
		public Object getChild(int groupPosition, int childPosition) {
			return (collections.get(groups[groupPosition])).get(childPosition).getName();
		}

		//Retrieves the corresponding child id, unique within its group
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		//Determines the number of children at the specified group
		public int getChildrenCount(int groupPosition) {
			return (collections.get(groups[groupPosition])).size();
		}

		//Returns a view that displays the given child's position within the given group.
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT
					);
			TextView textView = new TextView(SelectCollections.this);
			textView.setLayoutParams(lp);
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			textView.setTypeface(Typeface.DEFAULT_BOLD);
			textView.setText(getChild(groupPosition, childPosition).toString());
			Drawable drawable=null;
			if (this.isChildSelected(groupPosition, childPosition)){
				drawable = getCollectionsAct().getResources().getDrawable(R.drawable.collectselected);
			}
			else{
				drawable = getCollectionsAct().getResources().getDrawable(R.drawable.collect);
			}
			textView.setBackgroundDrawable(drawable);
			// Padding is set after the background because setting a background drawable can
			// replace the view's padding. The indent of 80 puts children further in than groups,
			// which use 70.
			textView.setPadding(80, 15, 10, 15);
			return textView;
		}

		//Gets the data associated with the given group
		public Object getGroup(int groupPosition) {
			return groups[groupPosition];
		}

		//Gets the number of groups
		public int getGroupCount() {
			return groups.length;
		}

		//Retrieves the ID of the group
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		//Returns a view that displays the name of the group
		public View getGroupView(int groupPosition,
				boolean isExpanded, View convertView, ViewGroup parent) {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT
					);
			TextView textView = new TextView(SelectCollections.this);
			textView.setLayoutParams(lp);
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			textView.setTypeface(Typeface.DEFAULT_BOLD);
			textView.setPadding(70, 15, 10, 15);
			textView.setText(getGroup(groupPosition).toString());
			return textView;
		}

		//Children are selectable
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		//Retruns a boolean value that declares if the child has been selected
		public boolean isChildSelected(int groupPosition, int childPosition) {
			// Every child id must have an entry in selectedChildren; a missing one unboxes null.
			return selectedChildren.get((collections.get(groups[groupPosition])).get(childPosition).getId());
		}

		public void setChildSelected(int groupPosition,int childPosition, boolean condition){
			selectedChildren.remove(collections.get(groups[groupPosition]).get(childPosition).getId());
			selectedChildren.put(collections.get(groups[groupPosition]).get(childPosition).getId(), condition);
		}
		
		//Returns if the stable IDs can be used
		public boolean hasStableIds() {
			return true;
		}
		
		/**
		 * Walks entrySet() with its own counter i. This only matches groups[] because the map is
		 * iterated in the same order as when the adapter was built. Returns an empty list when
		 * nothing is selected.
		 */
		public ArrayList<String> getSelectedCollectionId(){
			ArrayList<String> ret= new ArrayList<String>();
			int i=0;
			for(Map.Entry<String,List<CollectionBean>> entry : collections.entrySet()){
				List<CollectionBean> collection=entry.getValue();
				for(int j=0;j<collection.size();j++){
					if (isChildSelected(i, j)){
						ret.add(collection.get(j).getId());
					}
				}
				i++;
			}
			return ret;
		}

		//Returns the Selected Children
		public HashMap<String,Boolean> getSelectedChildren(){
			return this.selectedChildren;
		}
		
		//Sets the values of the Selected Children
		public void setSelectedChildren(HashMap<String,Boolean> selectedChildren){
			// The replacement map must contain an entry for every child id currently shown.
			this.selectedChildren=selectedChildren;
		}
		
		//Returns the status of the exanding of the group
		public boolean getExpanded(int groupposition){
			return expanded[groupposition];
		}
		
		//Sets the status of the expanding due to the group
		public void setExpanded(int groupposition, boolean expanded){
			this.expanded[groupposition]=expanded;
		}
		
		//Returns the expanded boolean array
		public boolean[] getExpanded(){
			return expanded;
		}
		
		//Sets the values of expanded array
		public void setExpanded(boolean expanded[]){
			// The replacement array must have one entry per group in the current groups[].
			this.expanded=expanded;
		}
	}
	
	//whenever a child of a group is clicked
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Toggles the flag and repaints only the clicked view; padding is set again after the
		// background. Returning true consumes the click.
		if (!((MyExpandableListAdapter)listAdapter).isChildSelected(groupPosition, childPosition)){
			((MyExpandableListAdapter)listAdapter).setChildSelected(groupPosition, childPosition, true);
			Drawable drawable = getCollectionsAct().getResources().getDrawable(R.drawable.collectselected);
			v.setBackgroundDrawable(drawable);
			v.setPadding(80, 15, 10, 15);
		}
		else{
			((MyExpandableListAdapter)listAdapter).setChildSelected(groupPosition, childPosition, false);
			Drawable drawable = getCollectionsAct().getResources().getDrawable(R.drawable.collect);
			v.setBackgroundDrawable(drawable);
			v.setPadding(80, 15, 10, 15);
		}
		return true;
	}
	
	//whenever a group is collapsed
	public void onGroupCollapse(int groupPosition){
		((MyExpandableListAdapter)listAdapter).setExpanded(groupPosition, false);
	}
	
	//whenever a group is expanded
	public void onGroupExpand(int groupPosition){
		((MyExpandableListAdapter)listAdapter).setExpanded(groupPosition, true);
	}
	
	//called when the Search button is clicked
	public void gotoSearch(View vw){
		// Stored in the static field so popupStatus can pass the same ids to the next screen;
		// with no collections listed there is no adapter and nothing is selected.
		collectionsid=listAdapter==null ? new ArrayList<String>() : ((MyExpandableListAdapter)listAdapter).getSelectedCollectionId();
		// With an empty selection only a dialog is shown and no request is made.
		if (collectionsid.size()==0){ //no collections selected
			new AlertDialog.Builder(this).setTitle("No collection selected").setMessage(getBaseContext().getResources().getString(R.string.no_collection_selected)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}
		else{
			//Check for the Search Status of the selected collections
			if (!ConnectivityService.isOnline(this)){
				ConnectivityService.showError(ConnectivityService.NO_NETWORK, this, false);
			}
			else{
				getSearchStatusThread=new GetSearchStatus(this, collectionsid, username, sid);
				getSearchStatusThread.execute();
			}
		}
	}
	
	//called when Search Status has been succesfully retrieved
	public void popupStatus(SearchStatusBean searchStatus){
		if (searchStatus==null){
			new AlertDialog.Builder(this).setTitle("Search not supported").setMessage(R.string.SearchNotAvailable).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}
		else if (!searchStatus.isFullTextSupported()){
			new AlertDialog.Builder(this).setTitle("Search not available").setMessage("Search is not available for the selected collections").setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
			if (!searchStatus.getSearchableFields().isEmpty()){
				Intent myIntent = new Intent(this, AdvancedSearch.class); // Instantiate a new intent passing also the current context
				myIntent.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.searchStatus", searchStatus);
				myIntent.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.sid", this.sid);
				myIntent.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.username", this.username);
				myIntent.putStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.collectionsid", collectionsid);
		        startActivity(myIntent);
			}
		}
		else{
			Intent myIntent = new Intent(this, SimpleSearch.class); // Instantiate a new intent passing also the current context
			myIntent.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.searchStatus", searchStatus);
			myIntent.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.sid", this.sid);
			myIntent.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.username", this.username);
			myIntent.putStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.collectionsid", collectionsid);
	        startActivity(myIntent);
		}
	}
}

/*
 * Lists one person's allergies and routes edits to the Allergy screen. onCreate reads the person
 * id, shows the person's name in the title through getData, and fills the list through
 * getAllergies. Tapping a row stores that row's id and opens a quick-action menu. Edit launches
 * Allergy with the person and row ids; Delete removes the row and reloads the list. The Add button
 * launches Allergy with only the person id. The static isLarge flag set in onCreate decides which
 * row layout AllergyAdapter inflates.
 */
package com.soldanex.femi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class MyAllergies extends Activity {

	//Constants
	private static final int ADD_ALLERGY = 201;
	
	//Data
	private String mRowId;
	/**
	 * Id of the row tapped last, read from its hidden id view. The Edit and Delete actions act on
	 * this value, so it must be set before the menu is shown.
	 */
	private String aRowId;

	//Database
	private FEMIDbAdapter dAdapter;
		
	//Views
	private ListView lstAllergies;
	private Button btnAddAllergy;
	

	
	//Settings
	SharedPreferences mSettings;
	/**
	 * Static because the static nested AllergyAdapter reads it in newView.
	 */
	static int isLarge = 0;
	
	private Context mCtx;
	@SuppressWarnings("unused")
	public static String PACKAGE_NAME;

	//Objects
	AllergyAdapter myAdapter;	

	
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vallergies);
		
		//Check intent for people record
		Bundle extras = getIntent().getExtras();
		// Requires extras on the launching intent; the person id filters both the title query and
		// the allergy list.
		mRowId = extras.getString("peopleID");
		
		//get settings
		mSettings = getSharedPreferences("FEMI", MODE_PRIVATE);
		isLarge = Integer.parseInt(mSettings.getString("ScreenSize", "0"));

		mCtx = this;
	
		//action items
		final ActionItem editAction = new ActionItem();
	        editAction.setTitle("Edit");
	        editAction.setIcon(getResources().getDrawable(R.drawable.edit));
	        
	        final ActionItem deleteAction = new ActionItem();
	        deleteAction.setTitle("Delete");
	        deleteAction.setIcon(getResources().getDrawable(R.drawable.del));
	        
	        final QuickAction mQuickAction     = new QuickAction(this);
		
	        mQuickAction.addActionItem(editAction);
	        mQuickAction.addActionItem(deleteAction);
	        
	        //set listener for action item clicked
	        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
				public void onItemClick(QuickAction source, int pos, int actionId) {
					//get edit allergies item
					if(pos == 0){
						//edit allergy
						Intent editAllergy = new Intent(mCtx, Allergy.class);
						editAllergy.putExtra("peopleID", mRowId);
						editAllergy.putExtra("_id", aRowId);
						// Passing _id makes Allergy load and update this row rather than insert a
						// new one.
						startActivityForResult(editAllergy,ADD_ALLERGY);
					}else if(pos == 1){
						// The list is rebuilt right away with a new cursor, so the deleted row
						// disappears without leaving the screen.
						deleteAllergy();
						getAllergies();
					}
					
				}
	        });
	
		//get views
		lstAllergies = (ListView)findViewById(R.id.lstallergies);
		lstAllergies.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
			//process row click
			//fill row data variables
			TextView tvID = (TextView)v.findViewById(R.id.tvallergyid);
			// bindView writes each row's _id into this view, so the text here is the database id
			// of the tapped row.
			aRowId = tvID.getText().toString();
			
			//show menu
			mQuickAction.show(v);
	       	
			}
		});
		
		
		btnAddAllergy = (Button)findViewById(R.id.btnAddAllergy);
		btnAddAllergy.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				//show add allergy
				Intent addAllergy = new Intent(mCtx, Allergy.class);
				addAllergy.putExtra("peopleID", mRowId);
				// No _id extra is sent, so Allergy treats this as a new entry.
				startActivityForResult(addAllergy,ADD_ALLERGY);
				
			}
		});
		
		
		
		
		Button btnBack = (Button)findViewById(R.id.btnback);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
				
			}
		});
		
		Button btHome = (Button)findViewById(R.id.btnhome);
		btHome.setOnClickListener(new View.OnClickListener() {
				
		public void onClick(View v) {
			// Opens Family and finishes this screen so it is not left on the back stack.
			Intent openRecord = new Intent (mCtx, Family.class);
			startActivity(openRecord);
			finish();
			}
		});		
		
		//Database adapter
		dAdapter = new FEMIDbAdapter(this);

		//get people info
		getData();

		//load other info
		getAllergies();
		
		
	}
	
	public void onDestroy(){
		super.onDestroy();
		// getAllergies leaves the adapter open while the list holds its cursor, so it is closed
		// here.
		dAdapter.close();
		System.gc();
	}
	
	public void onPause(){
		super.onPause();
		System.gc();
	}
	
	private void deleteAllergy(){
		dAdapter.open();
		dAdapter.deleteDataRow("allergies", aRowId);
		
	}
	
	private void getData(){
		dAdapter.open();
		// For a matching person, the title becomes "Allergies - " followed by their name, e.g.
		// "Allergies - Jo". If no row matches, the layout's title stays as it is.
		String SQL = "SELECT * FROM people WHERE _id="+DatabaseUtils.sqlEscapeString(mRowId)+" ORDER BY name;";
		Cursor mCursor = dAdapter.getData(SQL);
		startManagingCursor(mCursor);
		if(mCursor.getCount() > 0){
			mCursor.moveToFirst();
			String pName = mCursor.getString(mCursor.getColumnIndexOrThrow("name"));
	
			//setup views
			//set text to name
			TextView title = (TextView)findViewById(R.id.tvmenutitle);
			String pTitle = "Allergies - "+pName;
			title.setText(pTitle);
		}
		dAdapter.close();	
	}
	
	private void getAllergies(){
		dAdapter.open();
		String sqlAllergies = "SELECT * FROM allergies WHERE peopleid="+DatabaseUtils.sqlEscapeString(mRowId)+" ORDER BY allergy;";
		Cursor AllergyCursor = dAdapter.getData(sqlAllergies);
		// A managed cursor is deactivated when the activity stops and requeried when it restarts,
		// which refreshes the list after returning from Allergy.
		startManagingCursor(AllergyCursor);
		Log.i("getAllergies", Integer.toString(AllergyCursor.getCount()));
		myAdapter = new AllergyAdapter(mCtx, AllergyCursor);
		
		lstAllergies.setAdapter(myAdapter);
		
	}
	
	@Override
	public void onContentChanged() {
	    super.onContentChanged();

	    // setContentView triggers this callback, so the empty-state view is attached as soon as
	    // the layout is set.
	    View empty = findViewById(R.id.lstallergyempty);
	    ListView l = (ListView)findViewById(R.id.lstallergies);
	    l.setEmptyView(empty);
	}
	
	/**
	 * Turns each row of the allergies cursor into a list item; the cursor must include the _id,
	 * allergy, datestarted and reaction columns, or getColumnIndexOrThrow throws.
	 */
	public static final class AllergyAdapter extends CursorAdapter {

		LayoutInflater mInflater;
		
		AllergyAdapter(Context context, Cursor cursor){
			super(context, cursor);
			mInflater = LayoutInflater.from(context);
			
			
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView tvallergyid = (TextView)view.findViewById(R.id.tvallergyid);
			tvallergyid.setText(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
			
			TextView tv = (TextView)view.findViewById(R.id.atvallergy);
			tv.setText(cursor.getString(cursor.getColumnIndexOrThrow("allergy")));
			
			TextView tvallergydate = (TextView)view.findViewById(R.id.atvallergydate);
			tvallergydate.setText(cursor.getString(cursor.getColumnIndexOrThrow("datestarted")));
			
			TextView tvreaction = (TextView)view.findViewById(R.id.atvreaction);
			tvreaction.setText(cursor.getString(cursor.getColumnIndexOrThrow("reaction")));
			
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View v;
			
			// Picks the row layout by the shared screen-size flag; bindView relies on both layouts
			// having the same view ids.
			if(isLarge > 0){
				v = mInflater.inflate(R.layout.allergyrow_lrg, parent, false);
			}else{
				v = mInflater.inflate(R.layout.allergyrow, parent, false);
			}
			
			return v;
		}
		
		
	}

}

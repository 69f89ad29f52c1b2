/*
 * Lists one person's medical conditions and sends edits to MedicalCondition. onCreate sets the
 * layout, reads the person id, builds a two-item quick-action menu, and then fills the title and
 * the list through getData and getConditions. A row tap records the row's id and shows the menu.
 * Edit opens MedicalCondition with both ids, Delete removes the row and reloads the list, and Add
 * opens MedicalCondition with only the person id. ConditionsAdapter picks its row layout from the
 * static isLarge flag.
 */
package com.soldanex.femi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class MyConditions extends Activity {

	//Constants
	private static final int ADD_CONDITION = 301;
	
	//Data
	private String mRowId;
	/**
	 * Set on each row tap from the row's hidden id view; the menu actions use whatever value was
	 * stored last.
	 */
	private String cRowId;

	//Database
	private FEMIDbAdapter dAdapter;
		
	//Views
	private ListView lstConditions;
	private Button btnAddCondition;
	

	
	//Settings
	SharedPreferences mSettings;
	/**
	 * Static so that the static nested ConditionsAdapter can read it when inflating rows.
	 */
	static int isLarge = 0;
	
	private Context mCtx;
	@SuppressWarnings("unused")
	public static String PACKAGE_NAME;

	//Objects
	ConditionsAdapter cAdapter;	

	
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.vconditions);
		
		//Check intent for people record
		Bundle extras = getIntent().getExtras();
		// Requires extras on the intent; this person id filters the title query and the condition
		// list.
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
	        
	        final QuickAction cQuickAction     = new QuickAction(this);
		
	        cQuickAction.addActionItem(editAction);
	        cQuickAction.addActionItem(deleteAction);
	        
	        cQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
				public void onItemClick(QuickAction source, int pos, int actionId) {
					//get edit conditions item
					if(pos == 0){
						Intent editCondition = new Intent(mCtx, MedicalCondition.class);
						editCondition.putExtra("peopleID", mRowId);
						editCondition.putExtra("_id", cRowId);
						// Sending _id makes MedicalCondition load this row and update it on save.
						startActivityForResult(editCondition,ADD_CONDITION);
					}else if(pos == 1){
						// The list is reloaded immediately with a fresh cursor so the removed row
						// no longer shows.
						deleteCondition();
						getConditions();
					}
					
				}
	        });

	
		//get views
		lstConditions = (ListView)findViewById(R.id.lstconditions);
		lstConditions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
			//process row click
			//fill row data variables
			TextView tvcID = (TextView)v.findViewById(R.id.tvconditionid);
			// bindView writes the row's _id into this view, so this text is the row's database id.
			cRowId = tvcID.getText().toString();
			
			//show menu
			cQuickAction.show(v);
	       	
			}
		});
		
		
		btnAddCondition = (Button)findViewById(R.id.btnAddCondition);
		btnAddCondition.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				//show add condition
				Intent addCondition = new Intent(mCtx, MedicalCondition.class);
				addCondition.putExtra("peopleID", mRowId);
				// Without an _id extra, MedicalCondition inserts a new row for this person.
				startActivityForResult(addCondition,ADD_CONDITION);
				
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
				
			 	// Starts Family and finishes this screen instead of keeping it below on the back
			 	// stack.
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
		getConditions();
		
		
	}
	
	private void deleteCondition(){
		dAdapter.open();
		// The adapter stays open here; getConditions, called right after, opens it again to run
		// the new query.
		dAdapter.deleteDataRow("medicalconditions", cRowId );
	}

	private void getData(){
		dAdapter.open();
		// Matches on the person id; with a person named Jo the title reads "Conditions - Jo", and
		// with no match the title is left unchanged.
		String SQL = "SELECT * FROM people WHERE _id="+DatabaseUtils.sqlEscapeString(mRowId)+" ORDER BY name;";
		Cursor mCursor = dAdapter.getData(SQL);
		startManagingCursor(mCursor);
		if(mCursor.getCount() > 0){
			mCursor.moveToFirst();
			String pName = mCursor.getString(mCursor.getColumnIndexOrThrow("name"));
	
			//setup views
			//set text to name
			TextView title = (TextView)findViewById(R.id.tvmenutitle);
			String pTitle = "Conditions - "+pName;
			title.setText(pTitle);
		}
		dAdapter.close();	
	}
	
	public void onDestroy(){
		super.onDestroy();
		// The list's cursor comes from the adapter that getConditions leaves open, so the adapter
		// is closed only when the screen is destroyed.
		dAdapter.close();
		System.gc();
	}
	
	public void onPause(){
		super.onPause();
		System.gc();
	}
	
	private void getConditions(){
		dAdapter.open();
		String sqlConditions = "SELECT * FROM medicalconditions WHERE peopleid="+DatabaseUtils.sqlEscapeString(mRowId)+" ORDER BY medicalcondition;";
		Cursor cCursor = dAdapter.getData(sqlConditions);
		// Being managed, the cursor is requeried when the activity restarts, which shows changes
		// made in MedicalCondition after returning.
		startManagingCursor(cCursor);
		
		cAdapter = new ConditionsAdapter(mCtx, cCursor);
		
		lstConditions.setAdapter(cAdapter);
		
	}
	
	@Override
	public void onContentChanged() {
	    super.onContentChanged();

	    View empty = findViewById(R.id.lstconditionsempty);
	    ListView l = (ListView)findViewById(R.id.lstconditions);
	    // Called during setContentView, so the list shows the empty-state view whenever the query
	    // returns no rows.
	    l.setEmptyView(empty);
	}
	
	/**
	 * Binds each medicalconditions row to a list item; the cursor must provide _id,
	 * medicalcondition, datediagnosed and conditiondetails, or getColumnIndexOrThrow throws.
	 */
	public static final class ConditionsAdapter extends CursorAdapter {

		LayoutInflater mInflater;
		
		ConditionsAdapter(Context context, Cursor cursor){
			super(context, cursor);
			mInflater = LayoutInflater.from(context);
			
			
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			
			TextView tvcid = (TextView)view.findViewById(R.id.tvconditionid);
			tvcid.setText(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
			
			TextView tv = (TextView)view.findViewById(R.id.atvcondition);
			tv.setText(cursor.getString(cursor.getColumnIndexOrThrow("medicalcondition")));
			
			TextView tvcdate = (TextView)view.findViewById(R.id.atvconditiondate);
			tvcdate.setText(cursor.getString(cursor.getColumnIndexOrThrow("datediagnosed")));
			
			TextView tvcdetails = (TextView)view.findViewById(R.id.atvdetails);
			tvcdetails.setText(cursor.getString(cursor.getColumnIndexOrThrow("conditiondetails")));
			
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View v;
			
			// The large and normal row layouts must share the view ids that bindView looks up.
			if(isLarge > 0){
				v = mInflater.inflate(R.layout.conditionrow_lrg, parent, false);
			}else{
				v = mInflater.inflate(R.layout.conditionrow, parent, false);
			}
			
			return v;
		}
		
		
	}
}

/*
 * Edits one medical condition for a person. onCreate reads the person id and an optional row id
 * from the intent and picks the normal or large layout. When a row id is present, getData loads
 * that row's condition, diagnosis date and details into the three text fields. Save passes the
 * field text to saveData, which updates the row, or inserts a new one linked to the person when
 * there is no row id, then closes the screen. Cancel closes it without writing anything.
 */
package com.soldanex.femi;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class MedicalCondition extends Activity {
	
	//Data
	private String peopleid;
	/**
	 * Null when the screen was opened to add a condition; both getData and saveData branch on it.
	 */
	private String cRowId;
	
	//Database
	private FEMIDbAdapter dAdapter;
		
	//Views
	private EditText etCondition;
	private EditText etConditionDate;
	private EditText etConditionDetails;
	
	//Settings
	SharedPreferences mSettings;
	static int isLarge = 0;
	
	private Context mCtx;
	@SuppressWarnings("unused")
	public static String PACKAGE_NAME;

	
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// The normal layout is set first and only replaced below when the stored ScreenSize is
		// above zero; the views are looked up afterwards, so they belong to whichever layout
		// remains.
		setContentView(R.layout.condition);
			
		//Check intent for people record
		Bundle extras = getIntent().getExtras();
		
		// The launching intent must carry extras; _id is only present when an existing row is
		// being edited.
		peopleid = extras.getString("peopleID");
		cRowId = extras.getString("_id");	
		
		//get settings
		mSettings = getSharedPreferences("FEMI", MODE_PRIVATE);
		// The setting is stored as text; a missing key reads as "0" (normal layout), while text
		// that is not an integer throws NumberFormatException.
		isLarge = Integer.parseInt(mSettings.getString("ScreenSize", "0"));
	       
		//get layout
		if(isLarge > 0){
			setContentView(R.layout.condition_lrg);
		}
	
		mCtx = this;
	
		//get views
		etCondition = (EditText)findViewById(R.id.eteditcondition);
		etConditionDate = (EditText)findViewById(R.id.etconditiondate);
		etConditionDetails = (EditText)findViewById(R.id.etconditiondetails);
		
		//Save button
		Button btnSave = (Button) findViewById(R.id.btnconditionsave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				saveData();
				
			}
		});
		
		//Cancel button		
		Button btnCancel = (Button) findViewById(R.id.btnconditioncancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
				
			}
		});	
		
		//Database adapter
		dAdapter = new FEMIDbAdapter(this);
		
		if(cRowId != null){
			getData();
		}
	}
	
	/**
	 * Fills the three fields from the stored row. If no row matches, the fields stay empty. The
	 * adapter is closed here once they are filled; saveData opens it again.
	 */
	private void getData(){
		dAdapter.open();
		// sqlEscapeString quotes the id, so an id of 12 gives "SELECT * FROM medicalconditions
		// WHERE _id='12';".
		String SQL = "SELECT * FROM medicalconditions WHERE _id="+DatabaseUtils.sqlEscapeString(cRowId)+";";
		Cursor mCursor = dAdapter.getData(SQL);
		startManagingCursor(mCursor);
		if(mCursor.getCount() > 0){
			mCursor.moveToFirst();

			etCondition.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("medicalcondition")));
			etConditionDate.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("datediagnosed")));
			etConditionDetails.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("conditiondetails")));
			
		}
			
		dAdapter.close();
	}

	private void saveData(){
	
		// Both branches write the same four columns, peopleid included, so an edited row stays
		// linked to the person passed in the intent.
		if(cRowId != null){
			dAdapter.open();
			ContentValues dUpdates = new ContentValues();
			dUpdates.put("peopleid", peopleid);
			dUpdates.put("medicalcondition", etCondition.getText().toString());
			dUpdates.put("datediagnosed", etConditionDate.getText().toString());
			dUpdates.put("conditiondetails", etConditionDetails.getText().toString());
				
			dAdapter.updateDataRow("medicalconditions", cRowId, dUpdates);				
		}else{	
			dAdapter.open();
			ContentValues idvalues = new ContentValues();
			idvalues.put("peopleid", peopleid);
			idvalues.put("medicalcondition", etCondition.getText().toString());
			idvalues.put("datediagnosed", etConditionDate.getText().toString());
			idvalues.put("conditiondetails", etConditionDetails.getText().toString());
			
			dAdapter.insertData("medicalconditions", idvalues);
			
		}
		// Runs after either branch: the adapter is closed and finish returns to the screen that
		// started this one.
		dAdapter.close();
		finish();
	}

}

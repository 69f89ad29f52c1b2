/*
 * Edits one surgery record of a person in the surgeries table, with fields for the procedure, its
 * date, its location and who performed it. The intent's "peopleID" is written into every saved
 * row. Its optional "_id" decides the mode: when present, the row is loaded into the form and Save
 * updates it; when absent, the form starts blank and Save inserts a new row. The date is stored
 * only as typed, with no separate sort column. Save and Cancel both end the activity.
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

public class Surgery extends Activity {
    private FEMIDbAdapter dAdapter; //need to open this where you use it.
	private Context mCtx;
	private static final String APP_NAME = "FEMI";
	public static String PACKAGE_NAME;
	SharedPreferences mSettings;
	static int isLarge=0;
	
	private EditText etSurgery;
	private EditText etSurgeryDate;
	private EditText etSurgeryLocation;
	private EditText etSurgeryBy;

	private String surgeryRowId;
	private String peopleid;		

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.surgery);
        
    	Bundle extras = getIntent().getExtras();
    	peopleid = extras.getString("peopleID");
    	surgeryRowId = extras.getString("_id");
    	
    	mSettings = getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
    	// Parses the "0"/"1" flag left by the splash screen. When it is large, the second
    	// setContentView replaces the first layout before any field is looked up.
    	isLarge = Integer.parseInt(mSettings.getString("ScreenSize", "0"));
    	if (isLarge > 0){
    		setContentView(R.layout.surgery_lrg);
    	}

    	mCtx = this;
    	    	
    	etSurgery = (EditText)findViewById(R.id.eteditsurgery);
    	etSurgeryDate = (EditText)findViewById(R.id.etsurgerydate);
    	etSurgeryLocation = (EditText)findViewById(R.id.etsurgeryloc);
    	etSurgeryBy = (EditText)findViewById(R.id.etsurgeryby);

        Button btnSave = (Button)findViewById(R.id.btnsurgerysave);
    	btnSave.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
    			saveData();
    		}
    	});

        Button btnCancel = (Button)findViewById(R.id.btnsurgerycancel);
    	btnCancel.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
    			finish();
    		}
    	});

	    // The adapter is created before getData, which needs it. getData runs only when an
	    // existing row is being edited.
	    dAdapter = new FEMIDbAdapter(this);
	    if (surgeryRowId != null){    	
			getData();
		}
    }
    
	private void getData() {

	    dAdapter.open();
	    String SQL = "SELECT * FROM surgeries "
		    + "WHERE _id=" + DatabaseUtils.sqlEscapeString(surgeryRowId) + ";";
	    Cursor mCursor = dAdapter.getData(SQL);
	    startManagingCursor(mCursor);
	    // An id with no matching row leaves all four fields blank instead of failing.
	    if (mCursor.getCount() > 0){
		    mCursor.moveToFirst();
			etSurgery.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("surgery")));
		    etSurgeryDate.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("surgerydate")));
		    etSurgeryLocation.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("surgerylocation")));
		    etSurgeryBy.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("surgeryby")));
	    }
		dAdapter.close();
	}
	
	private void saveData() {
		if (surgeryRowId != null){
			//Update Record
			dAdapter.open();
			// The update also rewrites peopleid from the intent, so the row's owner follows the
			// caller's value.
			ContentValues dUpdates = new ContentValues();
				dUpdates.put("peopleid", peopleid);
				dUpdates.put("surgery", etSurgery.getText().toString());
				dUpdates.put("surgerydate", etSurgeryDate.getText().toString());
				dUpdates.put("surgerylocation", etSurgeryLocation.getText().toString());
				dUpdates.put("surgeryby", etSurgeryBy.getText().toString());
			dAdapter.updateDataRow("surgeries", surgeryRowId, dUpdates);
		} else {				
			//Insert new record
			dAdapter.open();
			// Insert and update store the same five columns, so a row looks the same whichever way
			// it was saved.
			ContentValues idvalues = new ContentValues();
				idvalues.put("peopleid", peopleid);
				idvalues.put("surgery", etSurgery.getText().toString());
				idvalues.put("surgerydate", etSurgeryDate.getText().toString());
				idvalues.put("surgerylocation", etSurgeryLocation.getText().toString());
				idvalues.put("surgeryby", etSurgeryBy.getText().toString());
			dAdapter.insertData("surgeries", idvalues);		
		}
		// Closes the adapter opened in whichever branch ran, then leaves the form.
		dAdapter.close();
		finish();			
	}	
}

/*
 * Shows a form for one immunization record of a person, fills it from an existing row of the
 * generic1 table or starts blank, and writes the form back on Save. The launching intent supplies
 * "peopleID" and, for an edit, "_id". A null "_id" chooses insert over update, both when loading
 * and when saving. The date is stored twice: once as typed and once with slashes removed as a sort
 * key. Each database step opens the shared adapter and closes it before returning.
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

public class Shot extends Activity {
    private FEMIDbAdapter dAdapter; //need to open this where you use it.
	private Context mCtx;
	private static final String APP_NAME = "FEMI";
	public static String PACKAGE_NAME;
	SharedPreferences mSettings;
	static int isLarge=0;
	
	private EditText etImmunization;
	private EditText etImmunizationDate;
	
	private String iRowId;
	private String peopleid;		

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.immunization);
        
    	Bundle extras = getIntent().getExtras();
    	peopleid = extras.getString("peopleID");
    	iRowId = extras.getString("_id");
    	
    	mSettings = getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
    	// "ScreenSize" is "0" or "1" as written by the splash screen, and defaults to "0" when
    	// unset. The second setContentView replaces the normal layout, so the view lookups below
    	// must come after it.
    	isLarge = Integer.parseInt(mSettings.getString("ScreenSize", "0"));
    	if (isLarge > 0){
    		setContentView(R.layout.immunization_lrg);
    	}    	
    	    	
    	mCtx = this;
    	    	
    	etImmunization = (EditText)findViewById(R.id.eteditimmunization);
    	etImmunizationDate = (EditText)findViewById(R.id.etimmunizationdate);
        
        Button btnSave = (Button)findViewById(R.id.btnimmunizationsave);
    	btnSave.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
    			saveData();
    		}
    	});

        Button btnCancel = (Button)findViewById(R.id.btnimmunizationcancel);
    	btnCancel.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
    			finish();
    		}
    	});

	    dAdapter = new FEMIDbAdapter(this);
	    // The adapter must exist before getData, which runs only for an existing row.
	    if (iRowId != null){    	
			getData();
		}
    }
    
	private void getData() {

	    dAdapter.open();
	    
		String SQL = "SELECT * FROM generic1 "
			    + "WHERE _id=" + DatabaseUtils.sqlEscapeString(iRowId) + ";";
	    
		Cursor mCursor = dAdapter.getData(SQL);
		startManagingCursor(mCursor);
	    
	    // If no row matches, both fields stay empty. The cursor stays managed by the activity
	    // after the adapter closes.
	    if (mCursor.getCount() > 0){
		    mCursor.moveToFirst();
		    etImmunization.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("g1col1")));
		    etImmunizationDate.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("g1col2")));
	    }
		dAdapter.close();
	}
	
	private void saveData() {
		if (iRowId != null){
			//Update Record
			dAdapter.open();
			// date without slashes, stored in g1col3 for sorting
			String d = etImmunizationDate.getText().toString().replace("/", "");
			ContentValues dUpdates = new ContentValues();
				dUpdates.put("peopleid", peopleid);
				dUpdates.put("g1col1", etImmunization.getText().toString());
				dUpdates.put("g1col2", etImmunizationDate.getText().toString());
				dUpdates.put("g1col3", d);
			dAdapter.updateDataRow("generic1", iRowId, dUpdates);
		} else {				
			//Insert new record
			dAdapter.open();
			String di = etImmunizationDate.getText().toString().replace("/", "");
			ContentValues idvalues = new ContentValues();
				idvalues.put("peopleid", peopleid);
				idvalues.put("g1col1", etImmunization.getText().toString());
				idvalues.put("g1col2", etImmunizationDate.getText().toString());
				idvalues.put("g1col3", di);
			// The same three columns are written as in the update branch, so a new row sorts like
			// an edited one.
			dAdapter.insertData("generic1", idvalues);		
		}
		// Both branches open the adapter, so this single close covers either one. Finish then
		// returns to the screen that launched the form.
		dAdapter.close();
		finish();			
	}	
	
}

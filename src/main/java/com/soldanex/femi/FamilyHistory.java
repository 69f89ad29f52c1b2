/*
 * Edits one family-history entry for the person given by the peopleID extra. When the _id extra is
 * present, the existing row is loaded into the three fields and saved back as an update; otherwise
 * Save inserts a new row. Both paths write the same four columns and then close the screen, while
 * Cancel closes it without saving.
 */
package com.soldanex.femi;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class FamilyHistory extends Activity {
	public static String PACKAGE_NAME;
	private EditText etfh,  etfhRelation, etfhDetails;
	private String fhRowId, peopleid;

	private FEMIDbAdapter dAdapter;
	private Context mCtx;
	SharedPreferences mSettings;
	static int isLarge = 0;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fh);

		// Get the rowId if it exists
		Bundle extras = getIntent().getExtras();
		// The intent must carry extras; without them getExtras returns null and this line throws.
		peopleid = extras.getString("peopleID");
		// A missing _id means a new entry, and fhRowId is the switch between the two modes in
		// getData and saveData.
		fhRowId = extras.getString("_id");

		mSettings = getSharedPreferences("FEMI",
				Context.MODE_PRIVATE);
		// The setting is stored as a string, so parseInt throws if it holds anything but an
		// integer.
		isLarge = Integer.parseInt(mSettings.getString("ScreenSize", "0"));

		if (isLarge > 0) {
			setContentView(R.layout.fh_lrg);
		}
		mCtx = this;
		
		etfh = (EditText) findViewById(R.id.eteditfh);
		etfhRelation = (EditText) findViewById(R.id.etfhrelation);
		etfhDetails = (EditText) findViewById(R.id.etfhdetails);

		Button btnSave = (Button) findViewById(R.id.btnfhsave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveData();
			}
		});

		Button btnCancel = (Button) findViewById(R.id.btnfhcancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Creates a new helper object
		dAdapter = new FEMIDbAdapter(this);

		// Loading runs after the fields are looked up because getData writes into them.
		if (fhRowId != null) {
			getData();
		}

	}

	private void getData() {

		dAdapter.open();

		// Query Database here for the row that has the record ID

		String SQL = "SELECT * FROM familyhistory WHERE _id=" + fhRowId + ";";
		Cursor mCursor = dAdapter.getData(SQL);
		startManagingCursor(mCursor);
		// With no matching row the fields stay empty, and a later save still updates by fhRowId.
		if (mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			etfh.setText(mCursor.getString(mCursor
					.getColumnIndexOrThrow("familyissue")));
			etfhRelation.setText(mCursor.getString(mCursor
					.getColumnIndexOrThrow("relationship")));
			// The details field is kept in the familymember column, and saveData writes it back to
			// the same column.
			etfhDetails.setText(mCursor.getString(mCursor
					.getColumnIndexOrThrow("familymember")));

		}
		dAdapter.close();
	}

	private void saveData() {
		if (fhRowId != null) {
			dAdapter.open();
			ContentValues dUpdates = new ContentValues();
			// peopleid is written on update as well, so an edited entry is set to the person
			// passed in by the caller.
			dUpdates.put("peopleid", peopleid);
			dUpdates.put("familyissue", etfh.getText().toString());
			dUpdates.put("relationship", etfhRelation.getText().toString());
			dUpdates.put("familymember", etfhDetails.getText().toString());
			dAdapter.updateDataRow("familyhistory", fhRowId, dUpdates);
		} else {

			dAdapter.open();
			ContentValues idvalues = new ContentValues();
			idvalues.put("peopleid", peopleid);
			idvalues.put("familyissue", etfh.getText().toString());
			idvalues.put("relationship", etfhRelation.getText().toString());
			idvalues.put("familymember", etfhDetails.getText().toString());
			dAdapter.insertData("familyhistory", idvalues);
		}
		dAdapter.close();
		finish();
	}

}

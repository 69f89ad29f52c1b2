/*
 * Edits one dental visit of a person, stored in the shared "generic2" table, either as an existing
 * row or a new one. g2col1 holds the visit text, g2col2 the date as typed, g2col3 the details and
 * g2col4 the date with its slashes removed. The intent extra "_id" chooses the mode. When it is
 * present, onCreate calls getData to fill the fields and saveData updates that row. When it is
 * absent, saveData inserts a new row tied to "peopleID". Each database step opens the adapter and
 * closes it around its own work.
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

public class DentalVisit extends Activity {
	static int isLarge = 0;
	SharedPreferences mSettings;
	public static String PACKAGE_NAME;
	private Context mCtx;
	private String peopleid;
	private String vRowId;
	private EditText etDentalVisit;
	private EditText etDentalVisitDate;
	private EditText etDentalVisitDetails;
	private FEMIDbAdapter dAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dentalvisit);
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras. A null _id means a new visit is being added.
		peopleid = extras.getString("peopleID");
		vRowId = extras.getString("_id");
		mSettings = getSharedPreferences("FEMI", MODE_PRIVATE);
		isLarge = Integer.parseInt(mSettings.getString("ScreenSize", "0"));
		if (isLarge > 0) {
			setContentView(R.layout.dentalvisit_lrg);
		}
		mCtx = this;
		etDentalVisit = (EditText) findViewById(R.id.eteditdentalvisit);
		etDentalVisitDate = (EditText) findViewById(R.id.etdentalvisitdate);
		etDentalVisitDetails = (EditText) findViewById(R.id.etdentalvisitdetails);
		Button btnSave = (Button) findViewById(R.id.btndentalvisitsave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveData();
			}
		});
		Button btnCancel = (Button) findViewById(R.id.btndentalvisitcancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		dAdapter = new FEMIDbAdapter(this);
		if (vRowId != null) {
			getData();
		}
	}

	private void getData() {
		dAdapter.open();
		// sqlEscapeString quotes the id as a string literal, so an id of 7 appears in the WHERE
		// clause as '7'.
		String SQL = "SELECT * FROM generic2 WHERE _id=" + DatabaseUtils.sqlEscapeString(vRowId) + ";";
		Cursor mCursor = dAdapter.getData(SQL);
		// The activity manages the cursor's lifecycle. Only the first row is read, and when no row
		// matches the fields stay empty.
		startManagingCursor(mCursor);
		if (mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			etDentalVisit.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("g2col1")));
			etDentalVisitDate.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("g2col2")));
			etDentalVisitDetails.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("g2col3")));
		}
		dAdapter.close();
	}

	private void saveData() {
		if (vRowId != null){
			dAdapter.open();
			ContentValues dUpdates = new ContentValues();
			// g2col4 gets the date text with every "/" removed, so "12/34/56" is stored as
			// "123456", while g2col2 keeps the text exactly as typed.
			String d = etDentalVisitDate.getText().toString().replace("/", "");
			dUpdates.put("peopleid", peopleid);
			dUpdates.put("g2col1", etDentalVisit.getText().toString());
			dUpdates.put("g2col2", etDentalVisitDate.getText().toString());
			dUpdates.put("g2col3", etDentalVisitDetails.getText().toString());
			dUpdates.put("g2col4", d);
			dAdapter.updateDataRow("generic2", vRowId, dUpdates);
		}else{
			dAdapter.open();
			ContentValues idvalues = new ContentValues();
			// The insert branch derives the same slash-free copy, so new and updated rows hold
			// g2col4 in the same form.
			String di = etDentalVisitDate.getText().toString().replace("/", "");
			idvalues.put("peopleid", peopleid);
			idvalues.put("g2col1", etDentalVisit.getText().toString());
			idvalues.put("g2col2", etDentalVisitDate.getText().toString());
			idvalues.put("g2col3", etDentalVisitDetails.getText().toString());
			idvalues.put("g2col4", di);
			dAdapter.insertData("generic2", idvalues);
		}
		dAdapter.close();
		finish();
	}
}

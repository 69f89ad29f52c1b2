/*
 * Edits one of a person's allergy records in the "allergies" table, either an existing row or a
 * new one. The intent extras "peopleID" and "_id" choose the mode. With an _id, onCreate calls
 * getData to fill the three fields from that row, and saveData later updates it. Without one, the
 * fields start blank and saveData inserts a new row. Each database step opens the adapter and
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

public class Allergy extends Activity {
	static int isLarge = 0;
	SharedPreferences mSettings;
	public static String PACKAGE_NAME;
	private Context mCtx;
	private String peopleid;
	private String aRowId;
	private EditText etAllergy;
	private EditText etAllergyDate;
	private EditText etAllergyReaction;
	private FEMIDbAdapter dAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allergy);
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras. A null _id means a new allergy is being added.
		peopleid = extras.getString("peopleID");
		aRowId = extras.getString("_id");
		mSettings = getSharedPreferences("FEMI", MODE_PRIVATE);
		isLarge = Integer.parseInt(mSettings.getString("ScreenSize", "0"));
		if (isLarge > 0) {
			setContentView(R.layout.allergy_lrg);
		}
		mCtx = this;
		etAllergy = (EditText) findViewById(R.id.eteditallergy);
		etAllergyDate = (EditText) findViewById(R.id.etallergydate);
		etAllergyReaction = (EditText) findViewById(R.id.etallergyreaction);
		Button btnSave = (Button) findViewById(R.id.btnallergysave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveData();
			}
		});
		Button btnCancel = (Button) findViewById(R.id.btnallergycancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		dAdapter = new FEMIDbAdapter(this);
		if (aRowId != null) {
			getData();
		}
	}

	private void getData() {
		dAdapter.open();
		// sqlEscapeString wraps the id in single quotes, so an id of 5 appears in the WHERE clause
		// as '5'.
		String SQL = "SELECT * FROM allergies WHERE _id=" + DatabaseUtils.sqlEscapeString(aRowId) + ";";
		Cursor mCursor = dAdapter.getData(SQL);
		// startManagingCursor hands the cursor's lifecycle to the activity. Only the first row is
		// read, and when no row matches the fields stay empty.
		startManagingCursor(mCursor);
		if (mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			etAllergy.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("allergy")));
			etAllergyDate.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("datestarted")));
			etAllergyReaction.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("reaction")));
		}
		dAdapter.close();
	}

	private void saveData() {
		// Both branches write the same four columns. peopleid comes from the intent, which keeps
		// the record tied to its person.
		if (aRowId != null){
			dAdapter.open();
			ContentValues dUpdates = new ContentValues();
			dUpdates.put("peopleid", peopleid);
			dUpdates.put("allergy", etAllergy.getText().toString());
			dUpdates.put("reaction", etAllergyReaction.getText().toString());
			dUpdates.put("datestarted", etAllergyDate.getText().toString());
			dAdapter.updateDataRow("allergies", aRowId, dUpdates);
		}else{
			dAdapter.open();
			ContentValues idvalues = new ContentValues();
			idvalues.put("peopleid", peopleid);
			idvalues.put("allergy", etAllergy.getText().toString());
			idvalues.put("reaction", etAllergyReaction.getText().toString());
			idvalues.put("datestarted", etAllergyDate.getText().toString());
			dAdapter.insertData("allergies", idvalues);
		}
		dAdapter.close();
		finish();

	}
}

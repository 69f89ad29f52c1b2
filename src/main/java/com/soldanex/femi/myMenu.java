/*
 * Shows a chart menu for one person, whose record id arrives as the "peopleID" extra, and titles
 * the screen with that person's name from the people table. Each section button starts another
 * activity with the same id and its own request code from 1 to 9, and Back finishes this one. When
 * any launched activity returns RESULT_OK, onActivityResult reloads the title. The database
 * adapter is opened and closed around each title query, then closed again in onDestroy.
 */
package com.soldanex.femi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class myMenu extends Activity {

	private String mRowId;
	private Context mCtx;
	private FEMIDbAdapter dAdapter;
	/**
	 * Static, so the last parsed ScreenSize value is shared by every instance of this class and
	 * stays set after this activity finishes.
	 */
	static int isLarge = 0;
	public static String PACKAGE_NAME;
	SharedPreferences mSettings;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
		// get the person record ID from the calling activity
		mRowId = this.getIntent().getExtras().getString("peopleID");
		// get the prefs
		mSettings = this.getSharedPreferences("FEMI", MODE_PRIVATE);
		// A missing ScreenSize key falls back to "0", which selects the standard layout; text that
		// is not a number makes parseInt throw NumberFormatException.
		isLarge = 	Integer.parseInt(mSettings.getString("ScreenSize", "0"));

		// Any value above zero, such as "1", replaces the standard layout before any findViewById
		// call, so both layouts need every id used below; a missing id would give a null button
		// and a NullPointerException when its listener is set.
		if (isLarge > 0){
			//user is using a larger screen
			setContentView(R.layout.menu_lrg);
			}
		
		// set the context
		mCtx = this;
		// set up the database adapter
		dAdapter = new FEMIDbAdapter(this);

		// prepare the display
		getData();

		// Ambulance Request / EMS
		Button btnDet = (Button) findViewById(R.id.btnmenuems);
		// Request code 1 marks EMS, but onActivityResult ignores the code, so any section that
		// returns RESULT_OK refreshes the title.
		btnDet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent openRecord = new Intent(mCtx, EMS.class);
				openRecord.putExtra("peopleID", mRowId);
				myMenu.this.startActivityForResult(openRecord, 1);
			}
		});

		// Immunizations
		Button btnImmu = (Button) findViewById(R.id.btnmenuimmunizations);
		btnImmu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent openRecord = new Intent(mCtx, myImmunizations.class);
				openRecord.putExtra("peopleID", mRowId);
				myMenu.this.startActivityForResult(openRecord, 8);
			}
		});

		// Dental Visits
		Button btndental = (Button) findViewById(R.id.btnmenudentalvisit);
		btndental.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent openRecord = new Intent(mCtx, myDentalVisits.class);
				openRecord.putExtra("peopleID", mRowId);
				myMenu.this.startActivityForResult(openRecord, 9);
			}
		});

		// Allergies
		Button btnAllergies = (Button) findViewById(R.id.btnmenuallergies);
		btnAllergies.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent openRecord = new Intent(mCtx, MyAllergies.class);
				openRecord.putExtra("peopleID", mRowId);
				myMenu.this.startActivityForResult(openRecord, 2);
			}
		});

		// Conditions
		Button btnConditions = (Button) findViewById(R.id.btnmenuconditions);
		btnConditions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent openRecord = new Intent(mCtx, MyConditions.class);
				openRecord.putExtra("peopleID", mRowId);
				myMenu.this.startActivityForResult(openRecord, 3);
			}
		});

		// Medications
		Button btnMeds = (Button) findViewById(R.id.btnmenumedications);
		btnMeds.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent openRecord = new Intent(mCtx, myMedications.class);
				openRecord.putExtra("peopleID", mRowId);
				myMenu.this.startActivityForResult(openRecord, 4);
			}
		});

		// Surgeries
		Button btnSurgery = (Button) findViewById(R.id.btnmenusurgeries);
		btnSurgery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent openRecord = new Intent(mCtx, MySurgeries.class);
				openRecord.putExtra("peopleID", mRowId);
				myMenu.this.startActivityForResult(openRecord, 5);
			}
		});

		// Doctors
		Button btnDocs = (Button) findViewById(R.id.btnmenudoctors);
		btnDocs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent openRecord = new Intent(mCtx, MyDoctors.class);
				openRecord.putExtra("peopleID", mRowId);
				myMenu.this.startActivityForResult(openRecord, 6);
			}
		});

		// Family History
		Button btnFH = (Button) findViewById(R.id.btnmenufamilyhistory);
		btnFH.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent openRecord = new Intent(mCtx, MyFamilyHistory.class);
				openRecord.putExtra("peopleID", mRowId);
				myMenu.this.startActivityForResult(openRecord, 7);
			}
		});

		// Back
		Button btnBack = (Button) findViewById(R.id.btnback);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// finish and return to the calling activity
				myMenu.this.finish();
			}
		});
	}

	// when one of the activities launched from this activity closes
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// refresh the display when the launched activity reports success
		if (resultCode == Activity.RESULT_OK) {
			// getData opens the adapter again here because each earlier query closed it.
			getData();
		}
	}

	// call for cleaning up any loose ends
	public void onDestroy() {
		super.onDestroy();
		// getData already closes the adapter after every query; this closes it once more as the
		// activity is torn down.
		dAdapter.close();
		System.gc();
	}

	// clean up any loose ends
	public void onPause() {
		super.onPause();
		System.gc();
	}

	/**
	 * Looks up the person whose _id matches peopleID and sets the title to "Chart - " plus the
	 * name; for example, the name Ann gives "Chart - Ann". sqlEscapeString quotes the id, so it is
	 * compared as a string literal.
	 */
	private void getData() {
		dAdapter.open();
		// get the person information from the database
		String SQL = "SELECT * FROM people WHERE _id=" + DatabaseUtils.sqlEscapeString(mRowId) + " ORDER BY name;";
		Cursor mCursor = dAdapter.getData(SQL);
		// The activity then handles this cursor's lifecycle, so it is not closed here.
		this.startManagingCursor(mCursor);
		// With no matching row, the title keeps the layout's own text and the cursor is never
		// read.
		if (mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			
			//Get the person's name to set the title
			String pName = mCursor.getString(mCursor.getColumnIndexOrThrow("name"));
			TextView title = (TextView) findViewById(R.id.tvtitle);
			String pTitle = "Chart - " + pName;
			title.setText(pTitle);
		}
		dAdapter.close();
	}

}

/*
 * Edits one doctor entry for a person in the "doctors" table: name, type and phone number. The
 * intent extras "peopleID" and "_id" choose the mode. With an _id, onCreate calls getData to fill
 * the fields from that row, and saveData updates it. Without one, the fields start blank and
 * saveData inserts a new row. Each database step opens the adapter and closes it around its own
 * work before the activity finishes.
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

public class Doctor extends Activity {
	static int isLarge = 0;
	SharedPreferences mSettings;
	public static String PACKAGE_NAME;
	private Context mCtx;
	private String peopleid;
	private String docRowId;
	private EditText etDoctor;
	private EditText etDoctorType;
	private EditText etDoctorPhone;
	private FEMIDbAdapter dAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor);
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras. A null _id means a new doctor is being added.
		peopleid = extras.getString("peopleID");
		docRowId = extras.getString("_id");
		mSettings = getSharedPreferences("FEMI", MODE_PRIVATE);
		isLarge = Integer.parseInt(mSettings.getString("ScreenSize", "0"));
		if (isLarge > 0) {
			setContentView(R.layout.doctor_lrg);
		}
		mCtx = this;
		etDoctor = (EditText) findViewById(R.id.eteditdoctor);
		etDoctorType = (EditText) findViewById(R.id.etdoctortype);
		etDoctorPhone = (EditText) findViewById(R.id.etdoctorphone);
		Button btnSave = (Button) findViewById(R.id.btndoctorsave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveData();
			}
		});
		Button btnCancel = (Button) findViewById(R.id.btndoctorcancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		dAdapter = new FEMIDbAdapter(this);
		if (docRowId != null) {
			getData();
		}
	}

	private void getData() {
		dAdapter.open();
		// sqlEscapeString quotes the id, so an id of 3 appears in the WHERE clause as '3'.
		String SQL = "SELECT * FROM doctors WHERE _id=" + DatabaseUtils.sqlEscapeString(docRowId) + ";";
		Cursor mCursor = dAdapter.getData(SQL);
		// The activity manages the cursor. Only the first matching row is read, and with no match
		// the fields stay blank.
		startManagingCursor(mCursor);
		if (mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			etDoctor.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("doctorname")));
			etDoctorType.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("doctortype")));
			etDoctorPhone.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("doctornumber")));
		}
		dAdapter.close();
	}

	private void saveData() {
		// Both branches write the same four columns, with peopleid taken from the intent so the
		// doctor stays tied to its person.
		if (docRowId != null){
			dAdapter.open();
			ContentValues dUpdates = new ContentValues();
			dUpdates.put("peopleid", peopleid);
			dUpdates.put("doctorname", etDoctor.getText().toString());
			dUpdates.put("doctortype", etDoctorType.getText().toString());
			dUpdates.put("doctornumber", etDoctorPhone.getText().toString());
			dAdapter.updateDataRow("doctors", docRowId, dUpdates);
		}else{
			dAdapter.open();
			ContentValues idvalues = new ContentValues();
			idvalues.put("peopleid", peopleid);
			idvalues.put("doctorname", etDoctor.getText().toString());
			idvalues.put("doctortype", etDoctorType.getText().toString());
			idvalues.put("doctornumber", etDoctorPhone.getText().toString());
			dAdapter.insertData("doctors", idvalues);
		}
		dAdapter.close();
		finish();

	}

}

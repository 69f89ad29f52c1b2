/*
 * Shows the doctors recorded for one person, whose id arrives as the "peopleID" intent extra, and
 * lets the user add, edit or delete them. onCreate wires the buttons and a two-item popup, then
 * getData puts the person's name in the title and getDoctors binds the doctors query to the list
 * through DoctorAdapter. Tapping a row copies that row's hidden id into docRowId before the popup
 * opens, so Edit and Delete act on the row tapped last. After a delete the list is rebuilt from a
 * new query.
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

public class MyDoctors extends Activity {
	/**
	 * A value above zero makes newView inflate doctorrow_lrg. onCreate reads it from ScreenSize.
	 */
	static int isLarge = 0;

	public static String PACKAGE_NAME;
	private Context mCtx;
	private static final int ADD_DOCTOR = 601;

	/**
	 * Person id from the "peopleID" extra; every query here filters on it, and the Doctor screen
	 * receives it again.
	 */
	private String mRowId;
	private Button btnAddDoctor;
	private ListView lstDoctors;
	DoctorAdapter docAdapter;
	private FEMIDbAdapter dAdapter;
	/**
	 * Id of the doctor row tapped last, read from its hidden tvdocid view; null until a row is
	 * tapped.
	 */
	private String docRowId;

	SharedPreferences mSettings;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.vdoctors);

		Bundle extras = getIntent().getExtras();
		mRowId = extras.getString("peopleID");

		mSettings = getSharedPreferences("FEMI", MODE_PRIVATE);
		// Stored as a string, so the default "0" selects the small row layout; a non-numeric
		// stored value makes parseInt throw NumberFormatException.
		isLarge = Integer.parseInt(mSettings.getString("ScreenSize", "0"));

		mCtx = this;

		ActionItem editAction = new ActionItem();
		editAction.setTitle("Edit");
		editAction.setIcon(getResources().getDrawable(R.drawable.edit));

		ActionItem deleteAction = new ActionItem();
		deleteAction.setTitle("Delete");
		deleteAction.setIcon(getResources().getDrawable(R.drawable.del));

		final QuickAction docQuickAction = new QuickAction(this);
		docQuickAction.addActionItem(editAction);
		docQuickAction.addActionItem(deleteAction);

		docQuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

					@Override
					public void onItemClick(QuickAction source, int pos, int actionId) {
						// pos follows the order of addActionItem above: 0 is Edit, 1 is Delete.
						if (pos == 0) {
							Intent editDoctor = new Intent(mCtx, Doctor.class);
							editDoctor.putExtra("peopleID", mRowId);
							editDoctor.putExtra("_id", docRowId);
							startActivityForResult(editDoctor, ADD_DOCTOR);
						} else if (pos == 1) {
							deleteDoctor();
							// Querying again and setting a fresh adapter removes the deleted row
							// from the list.
							getDoctors();
						}
					}
				});

		lstDoctors = (ListView) findViewById(R.id.lstdoctors);
		lstDoctors
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						TextView tvdocID = (TextView) v
								.findViewById(R.id.tvdocid);
						// The position and id arguments go unused; the row id comes from the text
						// that bindView wrote.
						docRowId = tvdocID.getText().toString();
						docQuickAction.show(v);

					}
				});

		btnAddDoctor = (Button) findViewById(R.id.btnAddDoctor);
		btnAddDoctor.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Intent addDoctor = new Intent(mCtx, Doctor.class);
				addDoctor.putExtra("peopleID", mRowId);
				startActivityForResult(addDoctor, ADD_DOCTOR);

			}
		});

		Button btnBack = (Button) findViewById(R.id.btnback);
		btnBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		Button btHome = (Button) findViewById(R.id.btnhome);
		btHome.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Opens the Family screen and finishes this one, so this screen leaves the back
				// stack.
				Intent openRecord = new Intent(mCtx, Family.class);
				startActivity(openRecord);
				finish();

			}
		});

		dAdapter = new FEMIDbAdapter(this);

		// getData closes dAdapter when it is done, so getDoctors has to reopen it.
		getData();

		getDoctors();

	}

	public void onDestroy() {
		super.onDestroy();
		dAdapter.close();
		System.gc();
	}

	public void onPause() {
		super.onPause();
		System.gc();
	}

	private void getData() {

		dAdapter.open();

		// sqlEscapeString wraps the id in single quotes and doubles any quote inside it, so 7
		// becomes '7' and a'b becomes 'a''b'.
		String SQL = "SELECT * FROM people WHERE _id=" + DatabaseUtils.sqlEscapeString(mRowId) + " ORDER BY name;";
		Cursor mCursor = dAdapter.getData(SQL);
		// A managed cursor is deactivated when the activity stops and requeried when it restarts.
		startManagingCursor(mCursor);

		// With no matching person, the title keeps its text from the layout.
		if (mCursor.getCount() > 0) {
			mCursor.moveToFirst();

			String pName = mCursor.getString(mCursor
					.getColumnIndexOrThrow("name"));

			TextView title = (TextView) findViewById(R.id.tvmenutitle);
			String pTitle = "Doctors - " + pName;
			title.setText(pTitle);

		}

		dAdapter.close();

	}

	private void deleteDoctor() {
		dAdapter.open();
		dAdapter.deleteDataRow("doctors", docRowId);
	}

	private void getDoctors() {
		dAdapter.open();
		String sqlDocs = "SELECT * FROM doctors WHERE peopleid=" + DatabaseUtils.sqlEscapeString(mRowId) + " ORDER BY doctorname;";
		Cursor docCursor = dAdapter.getData(sqlDocs);

		startManagingCursor(docCursor);

		// CursorAdapter needs an "_id" column in the cursor, which SELECT * brings along and
		// bindView also reads.
		docAdapter = new DoctorAdapter(mCtx, docCursor);
		lstDoctors.setAdapter(docAdapter);
	}

	public void onContentChanged() {
		super.onContentChanged();
		// Activity calls onContentChanged from setContentView, so the empty view is linked before
		// onCreate looks up the list; it shows while the cursor has no rows.
		View empty = findViewById(R.id.lstdoctorsempty);
		ListView l = (ListView) findViewById(R.id.lstdoctors);
		l.setEmptyView(empty);
	}

	/**
	 * Static nested, so it cannot reach activity fields; it reads the static isLarge instead.
	 */
	public static final class DoctorAdapter extends CursorAdapter {
		LayoutInflater mInflater;

		DoctorAdapter(Context context, Cursor cursor) {
			super(context, cursor);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			TextView tvsid = (TextView) view.findViewById(R.id.tvdocid);
			// This hidden id is what the list's click listener reads back into docRowId.
			tvsid.setText(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
			TextView tv = (TextView) view.findViewById(R.id.atvdoctor);
			tv.setText(cursor.getString(cursor.getColumnIndexOrThrow("doctorname")));

			TextView tvdoctype = (TextView) view.findViewById(R.id.atvdoctype);

			tvdoctype.setText(cursor
					.getString(cursor.getColumnIndexOrThrow("doctortype")));
			TextView tvdocnumber = (TextView) view
					.findViewById(R.id.atvdocnumber);
			tvdocnumber.setText(cursor.getString(cursor
					.getColumnIndexOrThrow("doctornumber")));

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View v;

			// newView only inflates a row; CursorAdapter then calls bindView to fill it, and
			// recycled rows skip newView.
			if (isLarge > 0) {
				v = mInflater.inflate(R.layout.doctorrow_lrg, parent, false);
			} else {
				v = mInflater.inflate(R.layout.doctorrow, parent, false);
			}

			return v;

		}
	}

}

/*
 * Lists the family-history entries for one person, whose id comes in the "peopleID" extra, and
 * offers add, edit and delete. onCreate sets up the buttons and an Edit/Delete popup, then getData
 * puts the person's name in the title and getFH fills the list through FamilyHistoryAdapter. A row
 * tap stores that row's hidden id in fhRowId and only then shows the popup, so both actions use
 * the id of the row tapped last. Deleting runs the list query again.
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

public class MyFamilyHistory extends Activity {

	/**
	 * A value above zero selects fhrow_lrg. onCreate reads it from ScreenSize.
	 */
	static int isLarge = 0;

	public static String PACKAGE_NAME;
	private Context mCtx;
	/**
	 * Request code shared by the add and edit launches of FamilyHistory.
	 */
	private static final int ADD_FH = 701;

	private String mRowId;
	private Button btnAddfh;
	private ListView lstFH;
	FamilyHistoryAdapter fhAdapter;
	private FEMIDbAdapter dAdapter;
	/**
	 * Set from the tapped row's tvfhid text; null before any tap.
	 */
	private String fhRowId;
	SharedPreferences mSettings;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.vfamilyhistory);

		Bundle extras = getIntent().getExtras();
		mRowId = extras.getString("peopleID");

		mSettings = getSharedPreferences("FEMI", MODE_PRIVATE);
		// The default "0" keeps the small layout; a stored value that is not a number makes
		// parseInt throw NumberFormatException.
		isLarge = Integer.parseInt(mSettings.getString("ScreenSize", "0"));

		mCtx = this;

		ActionItem editAction = new ActionItem();
		editAction.setTitle("Edit");
		editAction.setIcon(getResources().getDrawable(R.drawable.edit));

		ActionItem deleteAction = new ActionItem();
		deleteAction.setTitle("Delete");
		deleteAction.setIcon(getResources().getDrawable(R.drawable.del));

		final QuickAction fhQuickAction = new QuickAction(this);
		fhQuickAction.addActionItem(editAction);
		fhQuickAction.addActionItem(deleteAction);

		fhQuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

					@Override
					public void onItemClick(QuickAction source, int pos, int actionId) {
						// Index 0 is Edit and 1 is Delete because they were added in that order.
						if (pos == 0) {
							Intent editfh = new Intent(mCtx,
									FamilyHistory.class);
							editfh.putExtra("peopleID", mRowId);
							editfh.putExtra("_id", fhRowId);
							startActivityForResult(editfh, ADD_FH);
						} else if (pos == 1) {
							deleteFH();
							// Rebuilding the adapter from a new query drops the deleted entry from
							// view.
							getFH();
						}
					}
				});

		lstFH = (ListView) findViewById(R.id.lstfh);
		lstFH.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						TextView tvfhID = (TextView) v.findViewById(R.id.tvfhid);
						// The tapped row's hidden id, written by bindView, identifies the entry
						// for the popup.
						fhRowId = tvfhID.getText().toString();
						fhQuickAction.show(v);

					}
				});

		btnAddfh = (Button) findViewById(R.id.btnAddfh);
		btnAddfh.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Intent addfh = new Intent(mCtx, FamilyHistory.class);
				addfh.putExtra("peopleID", mRowId);
				startActivityForResult(addfh, ADD_FH);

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
				// Finishing after starting Family keeps this screen off the back stack.
				Intent openRecord = new Intent(mCtx, Family.class);
				startActivity(openRecord);
				finish();

			}
		});

		dAdapter = new FEMIDbAdapter(this);

		// getData closes dAdapter before returning, and getFH opens it again.
		getData();

		getFH();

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

	private void deleteFH() {
		dAdapter.open();
		dAdapter.deleteDataRow("familyhistory", fhRowId);
	}

	private void getFH() {
		dAdapter.open();
		// The escaped id is quoted, so 12 is sent as '12'; entries are sorted by familyissue.
		String sqlfh = "SELECT * FROM familyhistory WHERE peopleid=" + DatabaseUtils.sqlEscapeString(mRowId) + " ORDER BY familyissue;";
		Cursor fhCursor = dAdapter.getData(sqlfh);

		// The activity deactivates this cursor on stop and requeries it on restart.
		startManagingCursor(fhCursor);

		fhAdapter = new FamilyHistoryAdapter(mCtx, fhCursor);
		lstFH.setAdapter(fhAdapter);
	}

	private void getData() {

		dAdapter.open();

		String SQL = "SELECT * FROM people WHERE _id=" + DatabaseUtils.sqlEscapeString(mRowId) + " ORDER BY name;";
		Cursor mCursor = dAdapter.getData(SQL);
		startManagingCursor(mCursor);

		// A missing person leaves the layout's default title in place.
		if (mCursor.getCount() > 0) {
			mCursor.moveToFirst();

			String pName = mCursor.getString(mCursor
					.getColumnIndexOrThrow("name"));

			TextView title = (TextView) findViewById(R.id.tvmenutitle);
			String pTitle = "Family History - " + pName;
			title.setText(pTitle);

		}

		// The title text has already been copied out of the cursor, so closing here does not
		// affect it.
		dAdapter.close();

	}

	public void onContentChanged() {
		super.onContentChanged();
		View empty = findViewById(R.id.lstfhempty);
		// setContentView triggers this callback, so the empty view is attached before onCreate
		// runs findViewById on the list.
		ListView l = (ListView) findViewById(R.id.lstfh);
		l.setEmptyView(empty);
	}

	/**
	 * Being static, it sees the activity's static isLarge but none of its instance fields.
	 */
	public static final class FamilyHistoryAdapter extends CursorAdapter {
		LayoutInflater mInflater;

		FamilyHistoryAdapter(Context context, Cursor cursor) {
			super(context, cursor);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			TextView tvsid = (TextView) view.findViewById(R.id.tvfhid);
			tvsid.setText(cursor.getString(cursor.getColumnIndexOrThrow("_id")));

			TextView tv = (TextView) view.findViewById(R.id.atvfh);
			// The familyissue column is the main text; relationship and familymember fill the two
			// views below it.
			tv.setText(cursor.getString(cursor.getColumnIndexOrThrow("familyissue")));

			TextView tvfhrelation = (TextView) view.findViewById(R.id.atvfhrelation);
			tvfhrelation.setText(cursor.getString(cursor
					.getColumnIndexOrThrow("relationship")));
			TextView tvfhmember = (TextView) view
					.findViewById(R.id.atvfhdetails);
			tvfhmember.setText(cursor.getString(cursor
					.getColumnIndexOrThrow("familymember")));

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View v;

			// Called only when no recycled row exists; bindView then fills each row.
			if (isLarge > 0) {
				v = mInflater.inflate(R.layout.fhrow_lrg, parent, false);
			} else {
				v = mInflater.inflate(R.layout.fhrow, parent, false);
			}

			return v;

		}
	}

}

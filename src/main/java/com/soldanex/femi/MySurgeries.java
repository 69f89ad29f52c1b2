/*
 * Lists the surgeries recorded for one person, identified by the "peopleID" extra, with add, edit
 * and delete. onCreate builds the buttons and an Edit/Delete popup, then getData writes the
 * person's name into the title and getSurgeries binds the surgeries query to the list through
 * SurgeryAdapter. Tapping a row saves its hidden id in surgeryRowId before showing the popup, and
 * both popup actions use that saved id. A delete is followed by a new query that rebuilds the
 * list.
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

public class MySurgeries extends Activity {
	/**
	 * Shared by every instance and read by the static SurgeryAdapter; a value above zero selects
	 * surgeryrow_lrg, otherwise surgeryrow is used.
	 */
	static int isLarge = 0;

	public static String PACKAGE_NAME;
	private Context mCtx;
	/**
	 * Request code used for both the add and the edit launch of Surgery.
	 */
	private static final int ADD_SURGERY = 501;

	/**
	 * The person id from the launching intent; queries filter on it and it is passed on to
	 * Surgery.
	 */
	private String mRowId;
	private Button btnAddSurgery;
	private ListView lstSurgeries;
	SurgeryAdapter surgAdapter;
	private FEMIDbAdapter dAdapter;
	/**
	 * Filled from the tapped row's tvsurgeryid text; null until a row is tapped.
	 */
	private String surgeryRowId;
	SharedPreferences mSettings;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.vsurgeries);

		Bundle extras = getIntent().getExtras();
		mRowId = extras.getString("peopleID");

		mSettings = getSharedPreferences("FEMI", MODE_PRIVATE);

		// "0" is the fallback when ScreenSize is unset; text that is not a number makes parseInt
		// throw NumberFormatException.
		isLarge = Integer.parseInt(mSettings.getString("ScreenSize", "0"));

		mCtx = this;

		ActionItem editAction = new ActionItem();
		editAction.setTitle("Edit");
		editAction.setIcon(getResources().getDrawable(R.drawable.edit));

		ActionItem deleteAction = new ActionItem();
		deleteAction.setTitle("Delete");
		deleteAction.setIcon(getResources().getDrawable(R.drawable.del));

		final QuickAction surgeryQuickAction = new QuickAction(this);
		surgeryQuickAction.addActionItem(editAction);
		surgeryQuickAction.addActionItem(deleteAction);

		surgeryQuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

					@Override
					public void onItemClick(QuickAction source, int pos, int actionId) {
						// The two action items were added Edit then Delete, which fixes pos 0 and
						// pos 1.
						if (pos == 0) {
							Intent editSurgery = new Intent(mCtx,
									Surgery.class);
							editSurgery.putExtra("peopleID", mRowId);
							editSurgery.putExtra("_id", surgeryRowId);
							startActivityForResult(editSurgery, ADD_SURGERY);
						} else if (pos == 1) {
							deleteSurgery();
							// The new cursor and adapter no longer include the deleted surgery.
							getSurgeries();
						}
					}
				});

		lstSurgeries = (ListView) findViewById(R.id.lstsurgeries);
		lstSurgeries
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						TextView tvsID = (TextView) v
								.findViewById(R.id.tvsurgeryid);
						// Row id taken from the view that bindView filled, not from the listener's
						// id argument.
						surgeryRowId = tvsID.getText().toString();
						surgeryQuickAction.show(v);

					}
				});

		btnAddSurgery = (Button) findViewById(R.id.btnAddSurgery);
		btnAddSurgery.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Intent addSurgery = new Intent(mCtx, Surgery.class);
				addSurgery.putExtra("peopleID", mRowId);
				startActivityForResult(addSurgery, ADD_SURGERY);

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
				// Starting Family and finishing here means Back from Family skips this screen.
				Intent openRecord = new Intent(mCtx, Family.class);
				startActivity(openRecord);
				finish();

			}
		});

		dAdapter = new FEMIDbAdapter(this);

		// getData closes dAdapter at its end, and getSurgeries reopens it.
		getData();

		getSurgeries();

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

	private void deleteSurgery() {
		dAdapter.open();
		dAdapter.deleteDataRow("surgeries", surgeryRowId);
	}

	private void getSurgeries() {
		dAdapter.open();
		// The escaped id arrives quoted, so 5 is sent as '5'; rows are ordered by the surgery
		// column.
		String sqlSurgeries = "SELECT * FROM surgeries WHERE peopleid=" + DatabaseUtils.sqlEscapeString(mRowId) + " ORDER BY surgery;";
		Cursor surgeryCursor = dAdapter.getData(sqlSurgeries);

		// Managed cursors are deactivated on stop and requeried on restart.
		startManagingCursor(surgeryCursor);

		surgAdapter = new SurgeryAdapter(mCtx, surgeryCursor);
		lstSurgeries.setAdapter(surgAdapter);
	}

	private void getData() {

		dAdapter.open();

		String SQL = "SELECT * FROM people WHERE _id=" + DatabaseUtils.sqlEscapeString(mRowId) + " ORDER BY name;";
		Cursor mCursor = dAdapter.getData(SQL);
		startManagingCursor(mCursor);

		// When no person row matches, the title stays as the layout set it.
		if (mCursor.getCount() > 0) {
			mCursor.moveToFirst();

			String pName = mCursor.getString(mCursor
					.getColumnIndexOrThrow("name"));

			TextView title = (TextView) findViewById(R.id.tvmenutitle);
			String pTitle = "Surgeries - " + pName;
			title.setText(pTitle);

		}

		dAdapter.close();

	}

	public void onContentChanged() {
		super.onContentChanged();
		View empty = findViewById(R.id.lstsurgeriesempty);
		// Runs during setContentView, so the list already knows its empty view when onCreate finds
		// it; the view shows while there are no surgeries.
		ListView l = (ListView) findViewById(R.id.lstsurgeries);
		l.setEmptyView(empty);
	}

	/**
	 * Static nested class; it cannot see activity fields, so the layout choice rests on the static
	 * isLarge.
	 */
	public static final class SurgeryAdapter extends CursorAdapter {
		LayoutInflater mInflater;

		SurgeryAdapter(Context context, Cursor cursor) {
			super(context, cursor);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			TextView tvsid = (TextView) view.findViewById(R.id.tvsurgeryid);
			// The hidden id written here is read back by the list's click listener.
			tvsid.setText(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
			TextView tv = (TextView) view.findViewById(R.id.atvsurgery);
			tv.setText(cursor.getString(cursor.getColumnIndexOrThrow("surgery")));

			TextView tvsdate = (TextView) view
					.findViewById(R.id.atvsurgerydate);
			// The date is shown as the stored string, without any formatting.
			tvsdate.setText(cursor.getString(cursor
					.getColumnIndexOrThrow("surgerydate")));

			TextView tvsdr = (TextView) view.findViewById(R.id.atvsurgerydoctor);
			tvsdr.setText(cursor
					.getString(cursor.getColumnIndexOrThrow("surgeryby")));
			TextView tvslocation = (TextView) view
					.findViewById(R.id.atvsurgerylocation);
			tvslocation.setText(cursor.getString(cursor
					.getColumnIndexOrThrow("surgerylocation")));

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View v;

			// newView inflates only; CursorAdapter calls bindView afterwards, and recycled rows
			// skip this step.
			if (isLarge > 0) {
				v = mInflater.inflate(R.layout.surgeryrow_lrg, parent, false);
			} else {
				v = mInflater.inflate(R.layout.surgeryrow, parent, false);
			}

			return v;

		}
	}

}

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

/**
 * Lists the medications of the person whose id arrives in the "peopleID" extra. Tapping a row
 * opens an Edit/Delete pop up for that row.
 */
public class myMedications extends Activity {
	/**
	 * Both the add and the edit launches of Medication use this request code.
	 */
	private static final int ADD_MEDICATION = 0x191;

	private Button btnAddMedication;

	private Context mCtx;

	MedicationAdapter medsAdapter;
	private ListView lstMedications;
	/**
	 * Holds the _id read from the last tapped row. Edit and Delete both act on this value, so it
	 * must be set before the pop up is shown.
	 */
	private String medRowId;
	private String mRowId;
	/**
	 * Chooses the row layout in MedicationAdapter.newView. A value above zero selects the large
	 * row.
	 */
	static int isLarge = 0;
	private FEMIDbAdapter dAdapter;
	public static String PACKAGE_NAME;
	SharedPreferences mSettings;
	

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vmedications);
		
		//get the person record ID from the calling activity
		mRowId = this.getIntent().getExtras().getString("peopleID");
		
		//get the prefs
		mSettings = this.getSharedPreferences("FEMI", MODE_PRIVATE);
		isLarge = Integer.parseInt(mSettings.getString("ScreenSize", "0"));

		// set the context
		mCtx = this;

		// Create an action item for the edit pop up command
		ActionItem actEdit = new ActionItem();
		actEdit.setTitle("Edit");
		actEdit.setIcon(getResources().getDrawable(R.drawable.edit));

		// Create an action item for the delete pop up command
		ActionItem actDelete = new ActionItem();
		actDelete.setTitle("Delete");
		actDelete.setIcon(getResources().getDrawable(R.drawable.del));

		// Create the quick action
		final QuickAction medQuickAction = new QuickAction(this);
		medQuickAction.addActionItem(actEdit);
		medQuickAction.addActionItem(actDelete);
		medQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

			public void onItemClick(QuickAction source, int pos, int actionId) {
				// pos is the index of the action item in the order it was added: 0 is Edit and 1
				// is Delete. Reordering the addActionItem calls changes what each item does.
				if (pos == 0) {
					//Rows were clicked and the user clicked on the edit action item
					//open the record in edit mode
				   	Intent edMedicataion = new Intent(mCtx, Medication.class);
				   	edMedicataion.putExtra("peopleID", mRowId);
					edMedicataion.putExtra("_id", medRowId);
					startActivityForResult(edMedicataion, ADD_MEDICATION);
				} else if (pos == 1) {
					//Rows were clicked and the user clicked on the delete action item
					//remove the record
					deleteMedication();
					// The list is queried again so the deleted row disappears. This builds a new
					// cursor and adapter.
					getMedications();
				}
			}
		});

		//set up the medication list so the quickaction
		//shows when a row is clicked
		lstMedications = (ListView) findViewById(R.id.lstmedications);
		lstMedications.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The id comes from the row's own view rather than from position or id. This
				// relies on bindView writing _id into tvmedicationid.
				TextView tvmID = (TextView) v.findViewById(R.id.tvmedicationid);
				medRowId = tvmID.getText().toString();
				//show the pop up menu for the medication
				//edit and delete should be shown.
				medQuickAction.show(v);
			}
		});

		// button for adding a medication
		btnAddMedication = (Button) findViewById(R.id.btnAddMedicataion);
		btnAddMedication.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent addMedicataion = new Intent(mCtx, Medication.class);
				addMedicataion.putExtra("peopleID", mRowId);
				startActivityForResult(addMedicataion, ADD_MEDICATION);
			}
		});

		//button to return to the previous screen
		final Button btnBack = (Button) findViewById(R.id.btnback);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// button for switching to the home screen
		Button btHome = (Button) findViewById(R.id.btnhome);
		btHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent homeScreen = new Intent(mCtx, Family.class);
				myMedications.this.startActivity(homeScreen);
				myMedications.this.finish();
			}
		});
		
		//open the database access
		dAdapter = new FEMIDbAdapter(this);
		
		// prepare the display
		getData();
		// getData closes the database adapter when it finishes, so getMedications has to open it
		// again.
		getMedications();
	}
	
	// call for cleaning up any loose ends
		public void onDestroy() {
			super.onDestroy();
			dAdapter.close();
			System.gc();
		}
	
		//clean up any loose ends
		public void onPause() {
			super.onPause();
			System.gc();
		}
		
	/**
	 * Reopens the adapter because getData may have closed it.
	 */
	private void deleteMedication() {
		// remove the medication from the database
			dAdapter.open();
		dAdapter.deleteDataRow("medications", medRowId);
	}

	/**
	 * The person id is quoted as an SQL string literal by sqlEscapeString. Rows are sorted by
	 * medication name. The adapter stays open because the list keeps reading from the cursor.
	 */
	private void getMedications() {
		// get the medications from the database
		dAdapter.open();
		// prepare the query
		String sqlMedications = "SELECT * FROM medications WHERE peopleid="
				+ DatabaseUtils.sqlEscapeString(mRowId) + " ORDER BY medication;";
		// get the medications from the database with the cursor
		Cursor medCursor = dAdapter.getData(sqlMedications);
		// tell the activity to manage the medCursor cursor
		this.startManagingCursor(medCursor);
		// Each call replaces the list adapter with one backed by the new cursor.
		medsAdapter = new MedicationAdapter(mCtx, medCursor);

		// Assign adapter to ListView
		lstMedications.setAdapter(medsAdapter);
	}

	private void getData() {
		dAdapter.open();

		// get the person information from the database
		String SQL = "SELECT * FROM people WHERE _id="
				+ DatabaseUtils.sqlEscapeString(mRowId) + " ORDER BY name;";
		Cursor mCursor = dAdapter.getData(SQL);
		this.startManagingCursor(mCursor);

		// When no person matches, the title keeps its layout default.
		if (mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			
			//Get the person's name to set the title
			String pName = mCursor.getString(mCursor
					.getColumnIndexOrThrow("name"));
			TextView title = (TextView) findViewById(R.id.tvmenutitle);
			String pTitle = "Rx - " + pName;
			title.setText(pTitle);
		}
		dAdapter.close();
	}

	/**
	 * setContentView triggers this, so the empty view is attached before any adapter is set.
	 * lstmedicationsempty shows whenever the cursor has no rows.
	 */
	public void onContentChanged() {
		super.onContentChanged();
		View empty = findViewById(R.id.lstmedicationsempty);
		ListView list = (ListView) findViewById(R.id.lstmedications);
		list.setEmptyView(empty);

	}

	/**
	 * The cursor must supply the columns _id, medication, prescribedby and medinstruction.
	 * getColumnIndexOrThrow throws IllegalArgumentException if any of them is missing.
	 */
	public static final class MedicationAdapter extends CursorAdapter {
		LayoutInflater mInflater;

		// constructor
		MedicationAdapter(Context mContext, Cursor cursor) {
			super(mContext, cursor);
			mInflater = LayoutInflater.from(mContext);
		}

		public void bindView(View view, Context context, Cursor cursor) {
			//Assign values from cursor to the row fields

			TextView tvmid = (TextView) view.findViewById(R.id.tvmedicationid);
			// The tap handler reads the id back from this hidden field.
			tvmid.setText(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
			
			TextView tv = (TextView) view.findViewById(R.id.atvmedication);
			tv.setText(cursor.getString(cursor.getColumnIndexOrThrow("medication")));

			TextView tvmdr = (TextView) view.findViewById(R.id.atvmedicationdr);
			tvmdr.setText(cursor.getString(cursor.getColumnIndexOrThrow("prescribedby")));

			TextView tvmdetails = (TextView) view.findViewById(R.id.atvmedicationdesc);
			tvmdetails.setText(cursor.getString(cursor.getColumnIndexOrThrow("medinstruction")));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View v;

			if (isLarge > 0){
				//large layout selected
			v = mInflater.inflate(R.layout.medicationrow_lrg, parent, false);
			} else {
				//standard layout
			v = mInflater.inflate(R.layout.medicationrow, parent, false);
			}
			return v;
		}
	}
	
}

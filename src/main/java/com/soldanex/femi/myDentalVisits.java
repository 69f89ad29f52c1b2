/*
 * Lists one person's dental visits from the generic2 table, highest sort key first, and lets the
 * user add, edit or delete them. Tapping a row copies that row's id into vRowId and pops up a
 * quick-action menu: its first item opens DentalVisit for editing, and its second deletes the row
 * and reloads the list. The add button opens DentalVisit with only the person id, so that screen
 * starts blank. The row adapter is a static nested class that reads the static isLarge flag to
 * choose normal or large row layouts.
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

public class myDentalVisits extends Activity {
    /**
     * Request code used for both the add and the edit launches of DentalVisit.
     */
    private static final int ADD_VISIT = 305;
    private FEMIDbAdapter dAdapter; //need to open this where you use it.
	private Context mCtx;
	private static final String APP_NAME = "FEMI";
	public static String PACKAGE_NAME;
	SharedPreferences mSettings;
	
	/**
	 * Static so the static nested DentalVisitAdapter can read it. 0 selects normal rows, and any
	 * value above 0 selects large rows.
	 */
	static int isLarge=0;
	
	private Button btnAddVisit;
	private ListView lstDentalVisit;
	DentalVisitAdapter cAdapter;
	private String mRowId;
	/**
	 * Id of the last row tapped. The quick-action handler relies on the item click having set it
	 * before the menu appears.
	 */
	private String vRowId;
			
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vdental);

        Bundle extras = getIntent().getExtras();
        mRowId = extras.getString("peopleID");

        mSettings = getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
    	isLarge = Integer.parseInt(mSettings.getString("ScreenSize", "0"));
        
        mCtx = this;
                
        //  Action Item            
        ActionItem editAction = new ActionItem();       
        editAction.setTitle("Edit");              
        editAction.setIcon(getResources().getDrawable(R.drawable.edit));

        ActionItem deleteAction = new ActionItem();       
        deleteAction.setTitle("Delete");              
        deleteAction.setIcon(getResources().getDrawable(R.drawable.del));               
          
        //  create QuickAction
        final QuickAction cQuickAction = new QuickAction(this);
          
        cQuickAction.addActionItem(editAction);
        cQuickAction.addActionItem(deleteAction);
          
        //  set listener for action item clicked
        cQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {              
	        @Override
	        public void onItemClick(QuickAction source, int pos, int actionId) {      				
	        	// Positions follow the order in which items were added: 0 is Edit and 1 is Delete.
	        	if (pos == 0){
					Intent editVisit = new Intent(mCtx, DentalVisit.class);
					editVisit.putExtra("peopleID", mRowId);
					editVisit.putExtra("_id", vRowId);
					startActivityForResult(editVisit, ADD_VISIT);
	        	} else if (pos == 1){
	        		deleteVisit();
	        		// Reloading builds a new cursor and adapter, so the deleted row leaves the
	        		// list.
	        		getVisits();
	        	}
	        }
        });
        
        lstDentalVisit = (ListView) findViewById(R.id.lstdentalvisit);
        lstDentalVisit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
	      		TextView tvcID = (TextView)v.findViewById(R.id.tvdentalvisitid);
	      		// The id is read from the row's id view, filled by bindView, not from the position
	      		// argument.
	      		vRowId = tvcID.getText().toString();
	      		cQuickAction.show(v);
			}
        });

        btnAddVisit = (Button) findViewById(R.id.btnAddDentalVisit);
    	btnAddVisit.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
				Intent addVisit = new Intent(mCtx, DentalVisit.class);
				addVisit.putExtra("peopleID", mRowId);
				startActivityForResult(addVisit, ADD_VISIT);
    		}
    	});        
                
        Button btnBack = (Button)findViewById(R.id.btnback);
    	btnBack.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
    			finish();
    		}
    	});

        Button btHome = (Button)findViewById(R.id.btnhome);
    	btHome.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
    			Intent openRecord = new Intent(mCtx, Family.class);
    			startActivity(openRecord);
    			finish();
    		}
    	});                

        dAdapter = new FEMIDbAdapter(this);
        // These run after lstDentalVisit and dAdapter are assigned, because getVisits sets its
        // adapter on that list.
        getData();
        getVisits();
    }
	
	private void deleteVisit() {
		dAdapter.open();
		dAdapter.deleteDataRow("generic2", vRowId);
	}

	private void getData() {
	    dAdapter.open();
		// Selects the person by id only to show the name in the title. With no match, the title
		// keeps its layout text.
		String SQL = "SELECT * FROM people WHERE _id=" + DatabaseUtils.sqlEscapeString(mRowId) + " ORDER BY name;";
	    Cursor mCursor = dAdapter.getData(SQL);
	    startManagingCursor(mCursor);
	    if (mCursor.getCount() > 0){
		    mCursor.moveToFirst();
			String pName = mCursor.getString(mCursor.getColumnIndexOrThrow("name"));  
			TextView title = (TextView)findViewById(R.id.tvmenutitle);
			String pTitle = "Dental Visits - " + pName;
			title.setText(pTitle);
		}
	    dAdapter.close();
	}
		
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the adapter that getVisits leaves open.
		dAdapter.close();
		System.gc();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		System.gc();
	}

	
	private void getVisits() {
		// The adapter stays open after this query while its cursor feeds the list.
		dAdapter.open();
		
		String sqlVisits = "SELECT * FROM generic2 "
			+ "WHERE peopleid=" + DatabaseUtils.sqlEscapeString(mRowId) + " ORDER BY g2col4 DESC;";
		Cursor cCursor = dAdapter.getData(sqlVisits);
		startManagingCursor(cCursor);			    
	    cAdapter = new DentalVisitAdapter(mCtx, cCursor);
	    lstDentalVisit.setAdapter(cAdapter);
	}
	
	@Override
	public void onContentChanged() {
	    super.onContentChanged();
		View empty = findViewById(R.id.lstdentalvisitempty);
		ListView l = (ListView) findViewById(R.id.lstdentalvisit);
		l.setEmptyView(empty);
	}
	
	public static final class DentalVisitAdapter extends CursorAdapter {
		LayoutInflater mInflater;

		/**
		 * CursorAdapter calls newView only when it needs a fresh row view, and calls bindView for
		 * every row shown, so all per-row data is set in bindView.
		 */
		DentalVisitAdapter(Context context, Cursor cursor) {
			super(context, cursor);
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView tvcid = (TextView)view.findViewById(R.id.tvdentalvisitid);
			// The _id goes into a row view so the item click can read which record was tapped.
			tvcid.setText(cursor.getString(cursor.getColumnIndexOrThrow("_id")));					
		    TextView tv = (TextView) view.findViewById(R.id.atvdentalvisit);   
		    tv.setText(cursor.getString(cursor.getColumnIndexOrThrow("g2col1")));
		    TextView tvcdate = (TextView)view.findViewById(R.id.atvdentalvisitdate);
		    tvcdate.setText(cursor.getString(cursor.getColumnIndexOrThrow("g2col2")));
		    TextView tvcdetails = (TextView)view.findViewById(R.id.atvdentalvisitdetails);
		    tvcdetails.setText(cursor.getString(cursor.getColumnIndexOrThrow("g2col3")));  
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final View v;

			// isLarge is read when each row view is created, so it must be set from preferences
			// before the list fills.
			if (isLarge > 0){
				v = mInflater.inflate(R.layout.dentalvisitrow_lrg, parent, false);
			} else {
				v = mInflater.inflate(R.layout.dentalvisitrow, parent, false);
			}
				
			return v;
		}
	}	
    
}

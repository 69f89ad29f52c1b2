/*
 * Lists one person's immunizations from the generic1 table and lets the user add, edit or delete
 * them through the Shot form. Rows are ordered by g1col3, the slashless date that Shot stores,
 * descending as text, while each row shows the date as typed from g1col2. Tapping a row stores its
 * id in iRowId and shows a quick-action menu: its first item opens Shot with that id for editing,
 * and its second deletes the row and reloads the list. A static nested cursor adapter reads the
 * static isLarge flag to pick the row layout.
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

public class myImmunizations extends Activity {
    /**
     * Request code shared by the add and edit launches of Shot.
     */
    private static final int ADD_SHOT = 302;
    private FEMIDbAdapter dAdapter; //need to open this where you use it.
	private Context mCtx;
	private static final String APP_NAME = "FEMI";
	public static String PACKAGE_NAME;
	SharedPreferences mSettings;
	
	/**
	 * Static so the static nested ShotsAdapter can read it. Any value above 0 selects the large
	 * row layout.
	 */
	static int isLarge=0;
	
	private Button btnAddShot;
	private ListView lstImmunizations;
	ShotsAdapter cAdapter;
	private String mRowId;
	/**
	 * Set by the list item click. The quick-action handler reads it, so a tap must come before
	 * Edit or Delete.
	 */
	private String iRowId;
			
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vimmunizations);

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
	        		Intent editShot = new Intent(mCtx, Shot.class);
	        		editShot.putExtra("peopleID", mRowId);
	        		// Passing "_id" puts Shot into edit mode. The add button below omits it, so
	        		// Shot inserts instead.
	        		editShot.putExtra("_id", iRowId);
	        		startActivityForResult(editShot, ADD_SHOT);
	        	} else if (pos == 1){
	        		deleteShot();
	        		// Reloading replaces the cursor and adapter, so the deleted row leaves the
	        		// list.
	        		getShots();
	        	}
	        }
        });
        
        lstImmunizations = (ListView) findViewById(R.id.lstimmunizations);
        lstImmunizations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
	      		TextView tvcID = (TextView)v.findViewById(R.id.tvimmunizationid);
	      		// The id comes from the row's id view, filled by bindView from the _id column.
	      		iRowId = tvcID.getText().toString();
	      		cQuickAction.show(v);
			}
        });

        btnAddShot = (Button) findViewById(R.id.btnAddShot);
    	btnAddShot.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
    			Intent addShot = new Intent(mCtx, Shot.class);
    			addShot.putExtra("peopleID", mRowId);
    			startActivityForResult(addShot, ADD_SHOT);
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
        // The list view and adapter are assigned above, as getShots needs both.
        getData();
        getShots();
    }
	
	private void deleteShot() {
		dAdapter.open();
		dAdapter.deleteDataRow("generic1", iRowId);
	}

	private void getData() {
	    dAdapter.open();
		// Looks up the person only to put the name in the title. With no match, the title keeps
		// its layout text.
		String SQL = "SELECT * FROM people WHERE _id=" + DatabaseUtils.sqlEscapeString(mRowId) + " ORDER BY name;";
	    Cursor mCursor = dAdapter.getData(SQL);
	    startManagingCursor(mCursor);
	    if (mCursor.getCount() > 0){
		    mCursor.moveToFirst();
			String pName = mCursor.getString(mCursor.getColumnIndexOrThrow("name"));  
			TextView title = (TextView)findViewById(R.id.tvmenutitle);
			String pTitle = "Immunizations - " + pName;
			title.setText(pTitle);
		}
	    dAdapter.close();
	}
		
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the adapter that getShots leaves open.
		dAdapter.close();
		System.gc();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		System.gc();
	}

	
	private void getShots() {
		// The adapter stays open after this query while its cursor feeds the list.
		dAdapter.open();
		
		String sqlShots = "SELECT * FROM generic1 "
			+ "WHERE peopleid=" + DatabaseUtils.sqlEscapeString(mRowId) + " ORDER BY g1col3 DESC;";
		Cursor cCursor = dAdapter.getData(sqlShots);
		startManagingCursor(cCursor);			    
	    cAdapter = new ShotsAdapter(mCtx, cCursor);
	    lstImmunizations.setAdapter(cAdapter);
	}
	
	@Override
	public void onContentChanged() {
	    super.onContentChanged();
		View empty = findViewById(R.id.lstimmunizationsempty);
		ListView l = (ListView) findViewById(R.id.lstimmunizations);
		l.setEmptyView(empty);
	}
	
	public static final class ShotsAdapter extends CursorAdapter {
		LayoutInflater mInflater;

		/**
		 * CursorAdapter calls newView only when it needs a fresh row view, then bindView for every
		 * row shown.
		 */
		ShotsAdapter(Context context, Cursor cursor) {
			super(context, cursor);
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView tvcid = (TextView)view.findViewById(R.id.tvimmunizationid);
			// The _id is kept in a row view so a tap can tell which record to edit or delete.
			tvcid.setText(cursor.getString(cursor.getColumnIndexOrThrow("_id")));					
		    TextView tv = (TextView) view.findViewById(R.id.atvimmunization);   
		    tv.setText(cursor.getString(cursor.getColumnIndexOrThrow("g1col1")));
		    TextView tvcdate = (TextView)view.findViewById(R.id.atvimmunizationdate);
		    tvcdate.setText(cursor.getString(cursor.getColumnIndexOrThrow("g1col2")));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final View v;

			// Picks the large or normal row layout from the flag set in onCreate.
			if (isLarge > 0){
				v = mInflater.inflate(R.layout.immunizationrow_lrg, parent, false);
			} else {
				v = mInflater.inflate(R.layout.immunizationrow, parent, false);
			}
				
			return v;
		}
	}	
    
}

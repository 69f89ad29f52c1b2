/*
 * Keeps a local SQLite database of per-person medical records on Android. A nested
 * SQLiteOpenHelper creates fourteen tables on first use and adds columns to the details table when
 * upgrading from older schema versions. Callers build the adapter with a Context, call open()
 * before any query or write, and call close() when done. Every data method goes through the shared
 * mDb handle that open() sets. The data methods work on any table: callers pass table names, raw
 * SQL or column names, and get back Cursors, new row ids, or booleans telling whether any row
 * changed.
 */
package com.soldanex.femi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FEMIDbAdapter {
    
    /**
     * Name of the database file that the helper opens or creates in the app's private storage.
     */
    private static final String DATABASE_NAME = "femidata";

    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade with
     * the stored value as oldVersion when this one is higher.
     */
    private static final int DATABASE_VERSION = 4;
    
    // Database creation sql statements
    
    private static final String CREATE_PEOPLE_TABLE =
            "create table people (_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, dob DATE, track VARCHAR, photo VARCHAR, height VARCHAR, weight VARCHAR, eyecolor VARCHAR, haircolor VARCHAR, bloodtype VARCHAR, organdonar VARCHAR, pcol1 VARCHAR, pcol2 VARCHAR, pcol3 VARCHAR, pcol4 VARCHAR);";
    
    /**
     * Every child table links to a person through peopleid, which holds a people._id value. No
     * foreign key is declared, so only the code that writes rows keeps that link.
     */
    private static final String CREATE_CONDITIONS_TABLE = 
    		"create table medicalconditions(_id INTEGER PRIMARY KEY AUTOINCREMENT, peopleid INTEGER, medicalcondition VARCHAR, conditiondetails VARCHAR, datediagnosed DATE, concol1 VARCHAR, concol2 VARCHAR, concol3 VARCHAR, concol4 VARCHAR);";
    
    private static final String CREATE_MEDS_TABLE =
    		"create table medications(_id INTEGER PRIMARY KEY AUTOINCREMENT, peopleid INTEGER, medication VARCHAR, medinstruction VARCHAR, prescribedby VARCHAR, isprescription VARCHAR, medscol1 VARCHAR, medscol2 VARCHAR, medscol3 VARCHAR, medscol4 VARCHAR);";
    	
    private static final String CREATE_ALLERGY_TABLE =
    		"create table allergies(_id INTEGER PRIMARY KEY AUTOINCREMENT, peopleid INTEGER, allergy VARCHAR, reaction VARCHAR, datestarted DATE, allcol1 VARCHAR, allcol2 VARCHAR, allcol3 VARCHAR, allcol4 VARCHAR);";
    
    private static final String CREATE_SURGERIES_TABLE =
    		"create table surgeries(_id INTEGER PRIMARY KEY AUTOINCREMENT, peopleid INTEGER, surgery VARCHAR, surgerydate DATE, surgerylocation VARCHAR, surgeryby VARCHAR, surgerydetails VARCHAR, surgcol1 VARCHAR, surgcol2 VARCHAR, surgcol3 VARCHAR, surgcol4 VARCHAR);";
    
    /**
     * The five sec* columns at the end are the ones onUpgrade adds to older databases, so a fresh
     * install and an upgraded one end with the same details columns.
     */
    private static final String CREATE_DETAILS_TABLE =
    		"create table details(_id INTEGER PRIMARY KEY AUTOINCREMENT, peopleid INTEGER, specialinstructions VARCHAR, insurancecompany VARCHAR, insurancepolicynumber VARCHAR, pharmacyname VARCHAR, pharmacyaddress VARCHAR, pharmacynumber VARCHAR, primarycontact VARCHAR, primaryphone VARCHAR, primaryrelationship VARCHAR, secondarycontact VARCHAR, secondaryphone VARCHAR, secondaryrelationship VARCHAR, detcol1 VARCHAR, detcol2 VARCHAR, detcol3 VARCHAR, detcol4 VARCHAR, secinsurancecompany VARCHAR, secinsurancepolicynumber VARCHAR, secpharmacyname VARCHAR, secpharmacyaddress VARCHAR, secpharmacynumber VARCHAR);";
    
    private static final String CREATE_FAMILYHISTORY_TABLE = 
    		"create table familyhistory(_id INTEGER PRIMARY KEY AUTOINCREMENT, peopleid INTEGER, familyissue VARCHAR, familymember VARCHAR, relationship VARCHAR, fhcol1 VARCHAR, fhcol2 VARCHAR, fhcol3 VARCHAR, fhcol4 VARCHAR);";
    
    private static final String CREATE_DOCTORS_TABLE =
    		"create table doctors(_id INTEGER PRIMARY KEY AUTOINCREMENT, peopleid INTEGER, doctorname VARCHAR, doctortype VARCHAR, doctornumber VARCHAR, doccol1 VARCHAR, doccol2 VARCHAR, doccol3 VARCHAR, doccol4 VARCHAR);";
    
    private static final String CREATE_BP_TABLE =
    		"create table bloodpressure(_id INTEGER PRIMARY KEY AUTOINCREMENT, peopleid INTEGER, bp VARCHAR, bptake DATE, bpcol1 VARCHAR, bpcol2 VARCHAR, bpcol3 VARCHAR, bpcol4 VARCHAR);";
    
    private static final String CREATE_SUGAR_TABLE =
    		"create table sugar(_id INTEGER PRIMARY KEY AUTOINCREMENT, peopleid INTEGER, sugarlevel VARCHAR, sugartaken DATE, sugarcol1 VARCHAR, sugarcol2 VARCHAR, sugarcol3 VARCHAR, sugarcol4 VARCHAR);";
    
    private static final String CREATE_WEIGHT_TABLE =
    		"create table weights(_id INTEGER PRIMARY KEY AUTOINCREMENT, peopleid INTEGER, weight VARCHAR, weighttaken DATE, weightcol1 VARCHAR, weightcol2 VARCHAR, weightcol3 VARCHAR, weightcol4 VARCHAR);";
    
    private static final String CREATE_VISIT_TABLE =
    		"create table docvisits(_id INTEGER PRIMARY KEY AUTOINCREMENT, peopleid INTEGER, docvisitdate DATE, docvisited VARCHAR, docvisitreason VARCHAR, docvisitnotes VARCHAR, docvisitcol1 VARCHAR, docvisitcol2 VARCHAR, docvisitcol3 VARCHAR, docvisitcol4 VARCHAR);";
    
    private static final String CREATE_GTABLE1 = 
    		"create table generic1(_id INTEGER PRIMARY KEY AUTOINCREMENT, peopleid INTEGER, g1col1 VARCHAR, g1col2 VARCHAR, g1col3 VARHCAR, g1col4 VARCHAR, g1col5 VARCHAR, g1col6 VARCHAR);";
    
    private static final String CREATE_GTABLE2 = 
    		"create table generic2(_id INTEGER PRIMARY KEY AUTOINCREMENT, peopleid INTEGER, g2col1 VARCHAR, g2col2 VARCHAR, g2col3 VARCHAR, g2col4 VARCHAR, g2col5 VARCHAR, g2col6 VARCHAR);";
   
    
    private final Context mCtx;

    /**
     * SQLiteOpenHelper calls onCreate when no database file exists, and onUpgrade when the file's
     * stored version is lower than DATABASE_VERSION.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {

        	// The tables declare no constraints on each other, so their creation order does not
        	// matter.
        	db.execSQL(CREATE_PEOPLE_TABLE);
        	db.execSQL(CREATE_DETAILS_TABLE);
        	db.execSQL(CREATE_DOCTORS_TABLE);
        	db.execSQL(CREATE_MEDS_TABLE);
        	db.execSQL(CREATE_SURGERIES_TABLE);
        	db.execSQL(CREATE_ALLERGY_TABLE);
        	db.execSQL(CREATE_FAMILYHISTORY_TABLE);
        	db.execSQL(CREATE_CONDITIONS_TABLE);
        	db.execSQL(CREATE_BP_TABLE);
        	db.execSQL(CREATE_SUGAR_TABLE);
        	db.execSQL(CREATE_WEIGHT_TABLE);
        	db.execSQL(CREATE_VISIT_TABLE);
        	db.execSQL(CREATE_GTABLE1);
        	db.execSQL(CREATE_GTABLE2);
        	
        }

        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
          
        	// A version 1 or 2 database gets all five secondary columns. The version 3 branch adds
        	// only the three pharmacy columns, so it relies on a version 3 file already holding
        	// the two insurance ones. SQLite raises an error when ADD COLUMN names a column that
        	// already exists, so each branch must match exactly what its version holds.
        	if (oldVersion < 3) {
        	     db.execSQL("ALTER TABLE details ADD COLUMN secinsurancecompany VARCHAR;");
        	     db.execSQL("ALTER TABLE details ADD COLUMN secinsurancepolicynumber VARCHAR;");
        	     db.execSQL("ALTER TABLE details ADD COLUMN secpharmacyname VARCHAR;");
        	     db.execSQL("ALTER TABLE details ADD COLUMN secpharmacyaddress VARCHAR;");
        	     db.execSQL("ALTER TABLE details ADD COLUMN secpharmacynumber VARCHAR;");
        	     
        	     
        	   } else if (oldVersion == 3) {
        		   db.execSQL("ALTER TABLE details ADD COLUMN secpharmacyname VARCHAR;");
          	     db.execSQL("ALTER TABLE details ADD COLUMN secpharmacyaddress VARCHAR;");
          	     db.execSQL("ALTER TABLE details ADD COLUMN secpharmacynumber VARCHAR;");
          	     
        	   }
        }
      
        
    }
    

    private SQLiteDatabase  mDb;

    private DatabaseHelper mDbHelper;

    
    /**
     * Only the context is stored here, and no database is opened yet. mDb stays null until open()
     * runs, so data methods called before it fail.
     */
    public FEMIDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    
    /**
     * getWritableDatabase triggers onCreate or onUpgrade when needed and throws SQLException if
     * the file cannot be opened. Returning this lets callers write new FEMIDbAdapter(ctx).open().
     */
    public FEMIDbAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closing the helper closes the database that mDb refers to. Any later query or write needs
     * another open() first.
     */
    public void close() {
        mDbHelper.close();
    }
    
    //Gets general data from any table
    public Cursor getData(String sqlquery) { 
    	
    	
        // The SQL text runs exactly as given with no bound arguments, so any values must already
        // be written into the string by the caller.
        return mDb.rawQuery(sqlquery, null);
        
    }
    
    //Gets general data from any table for use with parameterized queries
    public Cursor getParaData(String selection, String selectionargs) {
    	
    	// Exactly one argument is bound, so the selection string must contain exactly one ?
    	// placeholder, for example "select * from doctors where peopleid=?" with "7".
    	return mDb.rawQuery(selection, new String[] { selectionargs });
    }
   

    public long insertData(String tablename, ContentValues cvalues) {
    	
        // Returns the new row's _id, or -1 if the insert fails. With a null nullColumnHack, an
        // empty ContentValues cannot be inserted.
        return mDb.insert(tablename, null, cvalues);
    	
    }
    
    public boolean deleteByColumnName(String tablename, String columnname, String columnvalue) {
    	
    	// The column name is joined into the where clause, while the value is bound. For example,
    	// ("allergies", "peopleid", "7") removes every allergy row of person 7 and returns true if
    	// at least one row went.
    	return mDb.delete(tablename, columnname + "=?", new String[] { columnvalue }) > 0;
    }
    
    public boolean deleteDataRow(String tablename, String rowId) {

        // Matches the row by its _id primary key, so at most one row is removed. The result is
        // false when no row has that id.
        return mDb.delete(tablename, "_id=?", new String[] { rowId }) > 0;
    }

    public boolean updateDataRow(String tablename, String rowId, 
    		ContentValues cvalues) {
    	
        // Only the columns present in cvalues are changed. The result is true when a row with that
        // _id existed and was updated.
        return mDb.update(tablename, cvalues, "_id=?", new String[] { rowId }) > 0;
    }
    
}

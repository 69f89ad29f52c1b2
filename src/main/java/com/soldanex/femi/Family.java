/*
 * Lists every person in the people table, sorted by name, and offers a pop-up of actions on a
 * tapped row: open that person's record, email a plain-text summary of their data, or delete them
 * with all their linked rows. Tapping a row stores its _id and name in familyID and selectedName,
 * which every action then reads, so the actions depend on a row having been tapped first. The list
 * is rebuilt by getFamily at start, after a delete and whenever a started activity returns.
 * FamilyAdapter binds each row from the cursor and loads a small photo through the static
 * getPreview, which relies on the context saved in onCreate.
 */
package com.soldanex.femi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class Family extends Activity {
	/**
	 * These static fields are shared with the static nested FamilyAdapter and the static
	 * getPreview, which have no activity instance; each onCreate overwrites them with the newest
	 * instance's values.
	 */
	static FamilyAdapter myAdapter;

	private ListView familylist;
	private static FEMIDbAdapter dAdapter;
	private static Context mCtx;
	static Resources res;
	SharedPreferences mSettings;
	/**
	 * A value above zero selects the large layouts, both here and in FamilyAdapter.newView; it is
	 * read from the ScreenSize preference and defaults to 0.
	 */
	static int isLarge = 0;
	/**
	 * Holds the _id text of the last tapped row, read from its tvfrid view; every quick action
	 * uses it as the person's key.
	 */
	private String familyID;
	// STRINGS FOR EMAIL
	private String mGeneral = "GENERAL INFO\n \n";
	private String mSurgeries = "\nSURGERIES\n \n";
	private String mAllergies = "\nALLERGIES\n \n";
	private String mImmunizations = "\nImmunizations\n \n";
	private String mConditions = "\nMEDICAL CONDITIONS\n \n";
	private String mMeds = "\nMEDICATIONS\n \n";
	private String mDocs = "\nDOCTORS\n \n";
	private String mFH = "\nFAMILY HISTORY\n \n";
	/**
	 * Name of the last tapped row, used in the email subject and in the delete prompt.
	 */
	private String selectedName;

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.familyselect);

		setTitle(R.string.familypagetitle);

		mSettings = getSharedPreferences("FEMI",
				Context.MODE_PRIVATE);
		// The setting is stored as a string, so parseInt throws NumberFormatException if it holds
		// anything but an integer.
		isLarge = Integer.parseInt(mSettings.getString("ScreenSize", "0"));

		// The small layout is set first and then replaced here, so onContentChanged runs after
		// each call and its lstfamily lookup must succeed for both layouts.
		if (isLarge > 0) {
			setContentView(R.layout.familyselect_lrg);
		}

		// getPreview and the click handlers read this static context, so it must be set before any
		// row is bound.
		mCtx = this;

		res = getResources();

		// ActionItems

		ActionItem openAction = new ActionItem();
		openAction.setTitle("Open");
		openAction.setIcon(getResources().getDrawable(R.drawable.folder_open));

		ActionItem previewAction = new ActionItem();
		previewAction.setTitle("Qucik View");
		previewAction.setIcon(getResources().getDrawable(
				R.drawable.quickview));

		ActionItem emailAction = new ActionItem();
		emailAction.setTitle("Email");
		emailAction.setIcon(getResources().getDrawable(R.drawable.email));

		ActionItem deleteAction = new ActionItem();
		deleteAction.setTitle("Delete");
		deleteAction.setIcon(getResources().getDrawable(R.drawable.delete));

		// Three items are added in the order open, email, delete, and the checks on pos 0, 1 and 2
		// below follow that order.
		final QuickAction mQuickAction = new QuickAction(this);
		mQuickAction.addActionItem(openAction);
		mQuickAction.addActionItem(emailAction);
		mQuickAction.addActionItem(deleteAction);

		mQuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					public void onItemClick(QuickAction source, int pos,
							int actionId) {

						if (pos == 0) { // Open peopleID
							Intent openRecord = new Intent(mCtx,
									myMenu.class);

							// Put the Row ID in the startActivity Intent
							openRecord.putExtra("peopleID", familyID);

							// Request code 2; onActivityResult reloads the list for any request
							// code and result.
							startActivityForResult(openRecord, 2);

						} else if (pos == 1) { // Email

							// Resets each section to its header, so a second email does not carry
							// text from the one before.
							ClearStrings();
							String SQL;
							dAdapter.open();
							// Columns are read by position from SELECT *, so each index below must
							// match the table's column order; a reordered schema would put values
							// under the wrong labels without any error.
							SQL = "SELECT * FROM people WHERE _id="+familyID+" ORDER BY name;";
							Cursor ePeople = dAdapter.getData(SQL);
							// Each cursor here is handed to the activity to manage, which is why
							// none of them is closed in this handler.
							startManagingCursor(ePeople);

							// With no matching row the section stays as its bare header.
							if (ePeople.moveToFirst()) {
								do {

									mGeneral = mGeneral
											+ "Name: "
											+ ePeople.getString(1)
											
											+ "\n" + "DOB: "
											+ ePeople.getString(2)
											+ "\n"
											+ "Height: "
											+ ePeople.getString(5)
											+ "\n"
											+ "Weight: "
											+ ePeople.getString(6)
											+ "\n"
											+ "Eyecolor: "
											+ ePeople.getString(7)
											+ "\n"
											+ "Haircolor: "
											+ ePeople.getString(8)
											+ "\n"
											+ "Bloodtype: "
											+ ePeople.getString(9) + "\n";

								} while (ePeople.moveToNext());
							}

							// The details fields are appended to the general section rather than a
							// section of their own, so they follow the person's fields under
							// GENERAL INFO.
							SQL = "SELECT * FROM details WHERE peopleid='" + familyID + "';";
							Cursor eDetails = dAdapter.getData(SQL);
							startManagingCursor(eDetails);

							if (eDetails.moveToFirst()) {
								do {

									mGeneral = mGeneral
											+ "Insurance Co: "
											+ eDetails.getString(3)
											+ "\n"
											
											+ "Insurance Policy #: "
											+ eDetails.getString(4)
											+ "\n"
											
											+ "Secondary Insurance Co: "
											+ eDetails.getString(18)
											+ "\n"
											
											+ "Secondary Insurance #: "
											+ eDetails.getString(19)
											+ "\n"
											
											+ "Other Insurance Co: "
											+ eDetails.getString(14)
											
											+ "\n"
											+ "Other Insurance #: "
											+ eDetails.getString(15)
											
											
											+ "\n"
											+ "Primary Contact: "
											+ eDetails.getString(8)
											+ "("
											+ eDetails.getString(10)
											+ ")" + "\n"
											+ "Primary Contact #: "
											+ eDetails.getString(9) + "\n"
											+ "Secondary Contact: "
											+ eDetails.getString(11)
											+ "("
											+ eDetails.getString(13)
											+ ")" + "\n"
											+ "Secondary Contact #: "
											+ eDetails.getString(12) + "\n"
											+ "Pharmacy: "
											+ eDetails.getString(5) + "\n"
											+ "Pharmacy #: "
											+ eDetails.getString(7) + "\n"
											+ "Pharmacy Address: "
											+ eDetails.getString(6) + "\n"
											+ "Secondary Pharmacy: "
											+ eDetails.getString(20) + "\n"
											+ "Secondary  Pharmacy #: "
											+ eDetails.getString(22) + "\n"
											+ "Secondary Pharmacy Address: "
											+ eDetails.getString(21) + "\n"
											+ "Special Instructions: "
											+ eDetails.getString(2) + "\n";
								} while (eDetails.moveToNext());
							}

							SQL = "SELECT * FROM allergies WHERE peopleid='" + familyID + "' ORDER BY allergy;";
							Cursor eAllergies = dAdapter.getData(SQL);
							startManagingCursor(eAllergies);

							if (eAllergies.moveToFirst()) {
								do {

									mAllergies = mAllergies
											+ "Allergy: "
											+ eAllergies.getString(2)
											+ " ("
											+ eAllergies.getString(4)
											+ ")"
											+ "\n"
											+ "Reaction: "
											+ eAllergies.getString(3)
											+ "\n \n";
								
								} while (eAllergies.moveToNext());
							}

							// Rows of generic1 fill the Immunizations section, ordered by g1col3
							// descending.
							SQL = "SELECT * FROM generic1 WHERE peopleid='" + familyID + "' ORDER BY g1col3 DESC;";
							Cursor eImmunizations = dAdapter.getData(SQL);
							startManagingCursor(eImmunizations);

							if (eImmunizations.moveToFirst()) {
								do {

									mImmunizations = mImmunizations
											+ eImmunizations.getString(2)
											+ " ("
											+ eImmunizations.getString(3)
											+ ")" + "\n";
									
								} while (eImmunizations.moveToNext());
							}

							SQL = "SELECT * FROM medicalconditions WHERE peopleid='" + familyID + "' ORDER BY medicalcondition;";
							Cursor eConditions = dAdapter.getData(SQL);
							startManagingCursor(eConditions);

							if (eConditions.moveToFirst()) {
								do {

									mConditions = mConditions
											+ eConditions.getString(2)
											+ " ("
											+ eConditions.getString(4)
											+ ")" + "\n";
									
								} while (eConditions.moveToNext());
							}

							SQL = "SELECT * FROM medications WHERE peopleid='" + familyID + "' ORDER BY medication;";
							Cursor eMedications = dAdapter.getData(SQL);
							startManagingCursor(eMedications);

							if (eMedications.moveToFirst()) {
								do {

									mMeds = mMeds
											+ eMedications.getString(2)
											+ " ("
											+ eMedications.getString(4)
											+ ")" + "\n";
									
								} while (eMedications.moveToNext());
							}

							SQL = "SELECT * FROM surgeries WHERE peopleid='" + familyID + "' ORDER BY surgery;";
							Cursor eSurgeries = dAdapter.getData(SQL);
							startManagingCursor(eSurgeries);

							if (eSurgeries.moveToFirst()) {
								do {

									mSurgeries = mSurgeries
											+ eSurgeries.getString(2)
											+ " ("
											+ eSurgeries.getString(3)
											+ ")" + "\n";
									
								} while (eSurgeries.moveToNext());
							}

							SQL = "SELECT * FROM doctors WHERE peopleid='" + familyID + "' ORDER BY doctorname;";
							Cursor eDoctors = dAdapter.getData(SQL);
							startManagingCursor(eDoctors);

							if (eDoctors.moveToFirst()) {
								do {

									mDocs = mDocs
											+ eDoctors.getString(2)
											+ " " + eDoctors.getString(4)
											+ "\n";
									
								} while (eDoctors.moveToNext());
							}

							SQL = "SELECT * FROM familyhistory WHERE peopleid='" + familyID + "' ORDER BY familyissue;";
							Cursor eFH = dAdapter.getData(SQL);
							startManagingCursor(eFH);

							if (eFH.moveToFirst()) {
								do {

									mFH = mFH + eFH.getString(2) + " ("
											+ eFH.getString(4) + ")" + "\n";
									
								} while (eFH.moveToNext());
							}

							// The rfc822 type asks for apps that handle email messages; the body
							// joins the sections in a fixed order, with surgeries after
							// medications.
							Intent shareIntent = new Intent(
									android.content.Intent.ACTION_SEND);
							shareIntent.setType("message/rfc822");
							shareIntent.putExtra(
									android.content.Intent.EXTRA_SUBJECT,
									"FEMI Medical Data" + " (" + selectedName + ")");
							shareIntent
									.putExtra(android.content.Intent.EXTRA_TEXT,
											mGeneral + mAllergies
													+ mImmunizations
													+ mConditions + mMeds
													+ mSurgeries + mDocs + mFH);
							startActivity(Intent.createChooser(shareIntent,
									"Send mail.."));

						} else if (pos == 2) { // Delete
							// Nothing is removed until the Yes button of the confirmation dialog
							// is pressed.
							deleteFamily();
						}
					}
				});

		familylist = (ListView) findViewById(R.id.lstfamily);

		registerForContextMenu(familylist);
		familylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				TextView tvID;
				TextView tvN;

				// The ID comes from the row's view rather than from the id argument, so each row
				// must show the _id text that FamilyAdapter binds into tvfrid.
				tvID = (TextView)v.findViewById(R.id.tvfrid);
				tvN = (TextView)v.findViewById(R.id.fmname);
				familyID = tvID.getText().toString();
				selectedName = tvN.getText().toString();

				// The pop-up is anchored to the tapped row view.
				mQuickAction.show(v);
			}
		});

		Button btnadd = (Button) findViewById(R.id.btnAddFamily);
		btnadd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent aFamily = new Intent(mCtx, AddFamily.class);
				// Request code 1; the list is reloaded when AddFamily returns, whatever its
				// result.
				startActivityForResult(aFamily, 1);
			}
		});

		// Creates a new helper object
		dAdapter = new FEMIDbAdapter(this);
		// Runs last because it needs both dAdapter and familylist, which are set above.
		getFamily();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Item id 2 is the one onMenuItemSelected handles; the about item shows only an icon and
		// no title.
		menu.add(Menu.NONE, 2, Menu.NONE, "").setIcon(R.drawable.about);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {

		case 2:
			final Dialog dg = new Dialog(this);
			dg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dg.setContentView(R.layout.about);
			dg.setCancelable(true);

			Button btnClose = (Button) dg.findViewById(R.id.btnaboutconfirm);

			dg.show();

			// The close listener is attached after show; the dialog can also be dismissed with
			// Back because it is cancellable.
			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dg.cancel();
				}
			});

			break;

		default:
			// Any other item goes to the default handling.
			return super.onMenuItemSelected(featureId, item);
		}

		return true;

	}

	// Resets the e-mail sections to their headers
	private void ClearStrings() {

		// These headers must match the field initialisers so that the first email and later ones
		// are laid out the same way.
		mGeneral = "GENERAL INFO\n \n";
		
		mSurgeries = "\nSURGERIES\n \n";
		mAllergies = "\nALLERGIES\n \n";
		mImmunizations = "\nImmunizations\n \n";

		mConditions = "\nMEDICAL CONDITIONS\n \n";
		mMeds = "\nMEDICATIONS\n \n";
		mDocs = "\nDOCTORS\n \n";
		mFH = "\nFAMILY HISTORY\n \n";

	}

	private void deleteFamily() {

		// Asks for confirmation before removing selectedName's record; the Yes handler does all of
		// the work.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Confirm Delete");
		builder.setMessage("Are you sure you want to delete the record for: "
				+ selectedName);

		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Child rows in every table keyed by peopleid are deleted first and the
						// people row last, so no linked rows remain for a removed person.
						dAdapter.open();
						dAdapter.deleteByColumnName("details", "peopleid",
								familyID);
						dAdapter.deleteByColumnName("doctors", "peopleid",
								familyID);
						dAdapter.deleteByColumnName("medications", "peopleid",
								familyID);
						dAdapter.deleteByColumnName("surgeries", "peopleid",
								familyID);

						dAdapter.deleteByColumnName("allergies", "peopleid",
								familyID);
						dAdapter.deleteByColumnName("familyhistory",
								"peopleid", familyID);
						dAdapter.deleteByColumnName("medicalconditions",
								"peopleid", familyID);
						dAdapter.deleteByColumnName("generic1", "peopleid",
								familyID);
						dAdapter.deleteByColumnName("generic2", "peopleid",
								familyID);
						dAdapter.deleteDataRow("people", familyID);
						// The database is closed here and reopened at once by getFamily, whose new
						// query drops the deleted person from the list.
						dAdapter.close();
						getFamily();
						dialog.dismiss();

					}
				});

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Opens the database and leaves it open while the list uses the cursor; it is closed in
	 * onDestroy. Each call builds a new FamilyAdapter over all people, sorted by name.
	 */
	private void getFamily() {

		dAdapter.open();

		String SQL = "SELECT * FROM people ORDER BY name;";

		Cursor FamilyCursor = dAdapter.getData(SQL);
		startManagingCursor(FamilyCursor);
		
		myAdapter = new FamilyAdapter(mCtx, FamilyCursor);
	
		familylist.setAdapter(myAdapter);

	}

	public void onDestroy() {
		super.onDestroy();
		// Closes the database helper that getFamily left open.
		dAdapter.close();
		System.gc();

	}

	public void onPause() {
		super.onPause();

		System.gc();

	}

	/**
	 * Runs after every setContentView, so the empty-list view is attached for whichever layout was
	 * set last.
	 */
	public void onContentChanged() {
		super.onContentChanged();
		View empty = findViewById(R.id.lstfamilyempty);

		ListView listView = (ListView) findViewById(R.id.lstfamily);
		listView.setEmptyView(empty);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	
		// Reloads for every request and result code, including a cancelled add or an unchanged
		// record.
		getFamily();


	}

	 /**
	  * Decodes a thumbnail in two passes over the same URI: the first pass reads only the size,
	  * and the second decodes with a power-of-two sample size. It returns null when the bounds
	  * cannot be read. It opens streams through the static mCtx, so a Family activity must have
	  * been created first.
	  */
	 public static Bitmap getPreview(Uri uri) throws FileNotFoundException, IOException {
		        Bitmap b = null;

		        InputStream in = mCtx.getContentResolver().openInputStream(uri);
		        
		        // First pass reads only the image bounds
		        BitmapFactory.Options o = new BitmapFactory.Options();
		        o.inJustDecodeBounds = true;
		        o.inDither = true;
		        o.inPreferredConfig = Bitmap.Config.ARGB_8888;
		        BitmapFactory.decodeStream(in, null, o);
		        in.close();
		       
		        if (o.outWidth != -1 && o.outHeight != -1) {
		            final int originalSize = (o.outHeight > o.outWidth) ? o.outHeight
		                    : o.outWidth;
		            // The integer division happens before the conversion to double: a 500px side
		            // gives 500/64 = 7, and a 100px side gives 1, so the result is only roughly
		            // 64px.
		            double ratio = (originalSize > 64) ? (originalSize / 64) : 1.0;
		        
		            // Second pass decodes a thumbnail scaled down to about 64px
		            BitmapFactory.Options o2 = new BitmapFactory.Options();
		            // For a 500px image, a ratio of 7.0 gives a sample size of 4, which decodes
		            // about 125px on the longer side.
		            o2.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
		            o2.inDither = true;
		            o2.inPreferredConfig = Bitmap.Config.ARGB_8888;
		            in = mCtx.getContentResolver().openInputStream(uri);
		            b = BitmapFactory.decodeStream(in, null, o2);
		            in.close();
		        }
		        
		        return b;
		    }
		   
		 private static int getPowerOfTwoForSampleRatio(double ratio) {
		        // Rounds the ratio down to a power of two for the decoder's sample size:
		        // highestOneBit(7) is 4, and a ratio below 1 gives 0, which is raised to 1.
		        int k = Integer.highestOneBit((int)Math.floor(ratio));
		        if (k == 0) return 1;
		        else return k;
		    }

		 
		 /**
		  * Reads the static res and isLarge from Family because, as a static nested class, it has
		  * no activity instance. The cursor must include _id, name, dob and photo, or
		  * getColumnIndexOrThrow throws.
		  */
		 public static final class FamilyAdapter extends CursorAdapter {
			 LayoutInflater mInflater;

		     FamilyAdapter(Context context, Cursor c) {
		            super(context, c);
		            mInflater = LayoutInflater.from(context);
		           
		        }

		        @Override
		        public void bindView(View view, Context context, Cursor cursor) {
		        	
		        	TextView tvid = (TextView) view.findViewById(R.id.tvfrid);
		        	   // This _id text is what the row click handler reads back as familyID.
		        	   tvid.setText(cursor.getString(cursor.getColumnIndexOrThrow("_id"))); 
		        	   
		        	TextView tv = (TextView) view.findViewById(R.id.fmname);
		             tv.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));   
		             
		             TextView tvdob = (TextView) view.findViewById(R.id.fmdob);
		             tvdob.setText(cursor.getString(cursor.getColumnIndexOrThrow("dob")));  
		             
		             // The string "none", or no value, marks a person without a photo, who gets
		             // the default person drawable.
		             String iPath = cursor.getString(cursor.getColumnIndexOrThrow("photo"));
		             
		             ImageView iv = (ImageView) view.findViewById(R.id.fmimage);
		             if(iPath != null && !iPath.equalsIgnoreCase("none")) {
		             Uri iUri = Uri.parse(iPath);
		             
					// A photo that fails to load is logged and the row, which may be a recycled
					// one, gets the person drawable, so one bad URI does not stop the list from
					// binding.
					try {
						// A null preview, returned when the bounds are unreadable, clears the
						// image instead of showing the person drawable.
						iv.setImageBitmap(Family.getPreview(iUri));
					} catch (FileNotFoundException e) {
						iv.setImageDrawable(res.getDrawable(R.drawable.person));
						Log.i("FamilyAdapter", e.getMessage());
					} catch (IOException e) {
						iv.setImageDrawable(res.getDrawable(R.drawable.person));
						Log.i("FamilyAdapter", e.getMessage());
			        }catch (Exception e) {
						iv.setImageDrawable(res.getDrawable(R.drawable.person));
						Log.i("FamilyAdapter", e.getMessage());
					}
		             } else {
		            	 iv.setImageDrawable(res.getDrawable(R.drawable.person));
		             }
		        }

				@Override
				public View newView(Context context, Cursor cursor,
						ViewGroup parent) {
					final View v;
					
					// Picks the row layout from the isLarge value read in the latest onCreate.
					if (isLarge > 0) {

					v = mInflater.inflate(R.layout.familyrow_lrg, parent, false);
					} else {
						
						v = mInflater.inflate(R.layout.familyrow, parent, false);

					}

			        return v;
				}

		    }

}

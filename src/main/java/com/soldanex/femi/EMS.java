package com.soldanex.femi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

/**
 * Shows and edits one person's general data from the people table and their emergency details from
 * the details table. Fields open read-only and become editable through the edit/save button.
 */
public class EMS extends Activity {
	SharedPreferences mSettings;
	private String mRowId;
	private String dRowId;
	static Resources res;
	private Uri fileUri;
	
	//codes for the various activities return codes
	private static final int CAPTURE_IMAGE_RC = 100; //picture taken from camera
	private static final int CAPTURE_IMAGE_GAL = 101; //picture taken from gallery

	//static variable to store context to use in a static function
	private static Context mCtx;
	private File _photoFile;//file where taken pictures can be saved
	
	private EditText gName, gDob, gHeight, gWeight, gHairColor, gEyeColor, gBT;
	private EditText dSI, dInsuranceCo, dInsurancePolicy, dSecInsuranceCo, dSecInsurancePolicy, dOtherInsuranceCo, dOtherInsurancePolicy;
	private EditText dPharmacy, dPharmacyAddress, dPharmacyNumber, secPharmacy, secPharmacyAddress, secPharmacyNumber;
	private EditText dPrimaryContact, dPrimaryContactPhone, dPrimaryContactRelation, dSecContact, dSecContactPhone, dSecContactRelation;
	
	private Button gBtnPhoto, gBtnEdit;
	
	public static String PACKAGE_NAME;
	
	//Database Adapter
	private static FEMIDbAdapter dAdapter;
	
	static int isLarge = 0;
	
	// onCreate - This is the function that gets called when the activity is created
	// Parameter 					Description
	// 	------------------------------------------------------------------------------
	// 	savedInstanceState			This is a bundle used to recall an Activity in case it was removed from memory
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ems);
		
		// Get peopleID passed in the intent
		// ---------------------------------------------------
		Bundle bun = getIntent().getExtras();
		// The launching intent must carry a "peopleID" extra. Every query and save in this screen
		// is keyed on it.
		mRowId = bun.getString("peopleID");
		PACKAGE_NAME = this.getApplicationContext().getPackageName();
		
		
		
		// Get Settings 
		// ------------------------------------------------
		mSettings = getSharedPreferences("FEMI", MODE_PRIVATE);
		
		//save context in static member variable
		mCtx = this;
		
		//setup the dialog box
		// ----------------------------------------------
		AlertDialog.Builder imageSourceBuilder;
		// The adapter is static and replaced on every onCreate. Each method below opens it before
		// use and closes it afterwards.
		dAdapter = new FEMIDbAdapter(this);
		CharSequence[] imageSources = {"Camera", "Select From Gallery"} ;
		imageSourceBuilder = new AlertDialog.Builder(this);
		imageSourceBuilder.setTitle("Get Image from?");
		imageSourceBuilder.setItems(imageSources, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			    // The which index follows the order of imageSources: 0 is the camera, 1 is the
			    // gallery.
			    switch (which) {
				case 0:
					String state = Environment.getExternalStorageState();
					// The camera needs a file on external storage to write into, so this branch
					// runs only while storage is mounted.
					if (Environment.MEDIA_MOUNTED.equals(state)) {
						//create a new calendar object so we can set the file name based on the system time
						Calendar c = Calendar.getInstance();
						
						//Unique name for the file based on the system time
						String folderName = Environment.getExternalStorageDirectory().getPath()
							+ File.separatorChar
							+ "Android/data/"
							+ PACKAGE_NAME
							+ "/files/"
							+ c.getTimeInMillis();
						
						//adjuist filename to include extension
						folderName += ".jpg";
						
						// The time in milliseconds makes each capture's file name different from
						// the previous one.
						_photoFile = new File(folderName);
						try {
							// Creates the parent folders and an empty file ahead of the camera
							// writing the image. If that fails, the camera is not launched.
							if (!_photoFile.exists()) {
								_photoFile.getParentFile().mkdirs();
								_photoFile.createNewFile();
							}
						} catch (IOException e) {
							new AlertDialog.Builder(EMS.this).setMessage("The photo file could not be created. \n\n" + e.getMessage()).setCancelable(true).create().show();
							break;
						}

						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(_photoFile));
						// With EXTRA_OUTPUT set, the camera writes the full-size image to _photoFile.
						startActivityForResult(intent, CAPTURE_IMAGE_RC);
					}
					else {
						new AlertDialog.Builder(EMS.this).setMessage("External Storage is required. \n\nCurrent state: " + state).setCancelable(true).create().show();
					}
				break;
				//Start Select from Gallery
				case 1:
					Intent intent = new Intent();
				    intent.setType("image/*");
				    intent.setAction(Intent.ACTION_GET_CONTENT);
				    // The chooser lets the user pick which app supplies the image.
				    startActivityForResult(Intent.createChooser(intent, "Select picture"), CAPTURE_IMAGE_GAL);
				break;    
			    }
			}
		});
		
		// Setup EditText Fields
		// -------------------------------------------------
		gName = (EditText) findViewById(R.id.geneditname);
		gDob = (EditText) findViewById(R.id.geneditdob);
		gHeight = (EditText) findViewById(R.id.geneditheight);
		gWeight = (EditText) findViewById(R.id.geneditweight);
		gEyeColor = (EditText) findViewById(R.id.genediteyecolor);
		gHairColor = (EditText) findViewById(R.id.genedithaircolor);
		gBtnPhoto = (Button) findViewById(R.id.genbtnimg);
		gBtnEdit = (Button) findViewById(R.id.genbtnedit);
		gBT = (EditText) findViewById(R.id.geneditbt);
		
		dSI = (EditText) findViewById(R.id.deteditspecialinstructions);
		dInsuranceCo = (EditText) findViewById(R.id.deteditinsurancecompany);
		dInsurancePolicy = (EditText) findViewById(R.id.deteditinsurancepolicy);
		dSecInsuranceCo = (EditText) findViewById(R.id.deteditsecinsurancecompany);
		dSecInsurancePolicy = (EditText) findViewById(R.id.deteditsecinsurancepolicy);
		dOtherInsuranceCo = (EditText) findViewById(R.id.deteditotherinsurancecompany);
		dOtherInsurancePolicy = (EditText) findViewById(R.id.deteditotherinsurancepolicy);
		
		dPharmacy = (EditText) findViewById(R.id.deteditpharmacyname);
		dPharmacyNumber = (EditText) findViewById(R.id.deteditpharmacyphone);
		dPharmacyAddress = (EditText) findViewById(R.id.deteditpharmacyaddress);
		
		secPharmacy = (EditText) findViewById(R.id.deteditsecpharmacyname);
		secPharmacyNumber = (EditText) findViewById(R.id.deteditsecpharmacyphone);
		secPharmacyAddress = (EditText) findViewById(R.id.deteditsecpharmacyaddress);
		
		dPrimaryContact = (EditText) findViewById(R.id.deteditpcname);
		dPrimaryContactPhone = (EditText) findViewById(R.id.deteditpcphone);
		dPrimaryContactRelation = (EditText) findViewById(R.id.deteditpcrelationship);
		
		dSecContact = (EditText) findViewById(R.id.deteditscname);
		dSecContactPhone = (EditText) findViewById(R.id.deteditscphone);
		dSecContactRelation = (EditText) findViewById(R.id.deteditscrelationship);
		res = getResources();
		
		//setup save button action
		// ------------------------------------------------
		gBtnEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String bTitle = gBtnEdit.getText().toString();
				String saveLabel =getString(R.string.genbtntext);
				// The button caption records the screen's mode. The read-only caption means this
				// click enters edit mode, and any other caption means it saves. setGeneralReadOnly
				// puts the read-only caption back after a save.
				if (bTitle.equalsIgnoreCase(saveLabel)) {
					setGeneralEditable();
					setDetailsEditable();
				} else {
					saveGeneralData();
					saveDetailsData();
				}
				
			}
		});
		
		// Select Picture Button
		// ------------------------------------------------------------
		gBtnPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is built anew from the builder on each click.
				AlertDialog choose = imageSourceBuilder.create();
				choose.show();
			}
		});
		
		//Button to close
		//----------------------------------------------
		Button btnBack = (Button) findViewById(R.id.btnback);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent resultIntent = new Intent();
				// RESULT_OK is set here, before finish, so the caller receives it.
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
				
			}
		});
		
		Button btHome = (Button) findViewById(R.id.btnhome);
		btHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//Return to the Family screen
				Intent openRecord = new Intent(mCtx, Family.class);
				startActivity(openRecord);
				// Finishing this screen after starting Family means Back does not come back here.
				finish();
				
			}
			
		});
		
		// This runs after all views are looked up and the listeners are attached, because it fills
		// those views and sets the read-only mode.
		getData();
		
	} //end - onCreate
	
	// Perform cleanup when activity is killed
	// ------------------------------------------------------------
	@Override
	protected void onDestroy() {
		setResult(9);
		super.onDestroy();
		System.gc();
		// The static adapter is closed when this activity is destroyed.
		dAdapter.close();
	}
	
	// Perform cleanup when activity is stopped
		// ------------------------------------------------------------
		@Override
		protected void onStop() {
			setResult(9);
			super.onStop();
			System.gc();
		}
	
	/**
	 * Fills the fields from the person's row and from their first details row. If either query
	 * returns no rows, those fields stay blank. Both groups are switched to read-only in every
	 * case.
	 */
	private void getData() {
		//Bring data from database
		dAdapter.open();
		
		// sqlEscapeString quotes the id, so it is compared as a string literal.
		String SQL = "SELECT * FROM people WHERE _id=" + DatabaseUtils.sqlEscapeString(mRowId) + " ORDER BY name;";
		Cursor mCursor = dAdapter.getData(SQL);
		// Handing the cursor to the activity ties its lifetime to this screen.
		startManagingCursor(mCursor);
		if (mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			//get person name
			String pName = mCursor.getString(mCursor.getColumnIndexOrThrow("name"));
			//associated picture
			String picloc = mCursor.getString(mCursor.getColumnIndexOrThrow("photo"));
			
			// Kept so that a save without a new picture writes the same photo URI back.
			fileUri = Uri.parse(picloc);
			
			setTitle("FEMI - " + pName);
			
			//set up the Person Pic
			//------------------------------
			ImageView pic = (ImageView) findViewById(R.id.genimg);
			try { 
			    // A failed preview is logged only, so the rest of the fields still load.
			    pic.setImageBitmap(getPreview(Uri.parse(picloc))); 
			} catch (FileNotFoundException e) { 
			    Log.i("EMS GET DATA", e.getMessage());
			} catch (IOException e) { 
				Log.i("EMS GETDATA", e.getMessage());
			} catch (Exception e) {
				Log.i("EMS GET DATA", e.getMessage());
			}
			
			
			//General Fields
			gName.setText(pName);
			gDob.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("dob")));
			gHeight.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("height")));
			gWeight.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("weight")));
			gEyeColor.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("eyecolor")));
			gHairColor.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("haircolor")));
			gBT.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("bloodtype")));
		}
		
		//read the general data back as text - default screen
		setGeneralReadOnly();
		
		// get details info
		String sqlDetails = "SELECT * FROM details WHERE peopleid=" + DatabaseUtils.sqlEscapeString(mRowId) + ";";
		Cursor dCursor = dAdapter.getData(sqlDetails);
		startManagingCursor(dCursor);
		if (dCursor.getCount() > 0) {
			dCursor.moveToFirst();
			
			//store row id - details table
			// ------------------------------------------
			dRowId = dCursor.getString(dCursor.getColumnIndexOrThrow("_id"));
			
			dSI.setText(dCursor.getString(dCursor.getColumnIndexOrThrow("specialinstructions")));
			dInsuranceCo.setText(dCursor.getString(dCursor.getColumnIndexOrThrow("insurancecompany")));
			dInsurancePolicy.setText(dCursor.getString(dCursor.getColumnIndexOrThrow("insurancepolicynumber")));
			dSecInsuranceCo.setText(dCursor.getString(dCursor.getColumnIndexOrThrow("secinsurancecompany")));
			dSecInsurancePolicy.setText(dCursor.getString(dCursor.getColumnIndexOrThrow("secinsurancepolicynumber")));
			dOtherInsuranceCo.setText(dCursor.getString(dCursor.getColumnIndexOrThrow("detcol1")));
			dOtherInsurancePolicy.setText(dCursor.getString(dCursor.getColumnIndexOrThrow("detcol2")));
			
			dPharmacy.setText(dCursor.getString(dCursor.getColumnIndexOrThrow("pharmacyname")));
			dPharmacyNumber.setText(dCursor.getString(dCursor.getColumnIndexOrThrow("pharmacynumber")));
			dPharmacyAddress.setText(dCursor.getString(dCursor.getColumnIndexOrThrow("pharmacyaddress")));
			
			secPharmacy.setText(dCursor.getString(dCursor.getColumnIndexOrThrow("secpharmacyname")));
			secPharmacyNumber.setText(dCursor.getString(dCursor.getColumnIndexOrThrow("secpharmacynumber")));
			secPharmacyAddress.setText(dCursor.getString(dCursor.getColumnIndexOrThrow("secpharmacyaddress")));
			
			dPrimaryContact.setText(dCursor.getString(dCursor.getColumnIndexOrThrow("primarycontact")));
			dPrimaryContactPhone.setText(dCursor.getString(dCursor.getColumnIndexOrThrow("primaryphone")));
			dPrimaryContactRelation.setText(dCursor.getString(dCursor.getColumnIndexOrThrow("primaryrelationship")));
			
			dSecContact.setText(dCursor.getString(dCursor.getColumnIndexOrThrow("secondarycontact")));
			dSecContactPhone.setText(dCursor.getString(dCursor.getColumnIndexOrThrow("secondaryphone")));
			dSecContactRelation.setText(dCursor.getString(dCursor.getColumnIndexOrThrow("secondaryrelationship")));
		}
		
		//read the details data back as text - default screen
		setDetailsReadOnly();
		
		
		
		
		//don't forget to close the adapter
		dAdapter.close();
			
		
		
		
	}
	
	//hide the soft keyboard
	// ------------------------------------------------------------
	private void hideKeyboard(EditText et) {
		// Flag 0 hides the keyboard however it was shown.
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}
	
	/**
	 * TYPE_NULL stops the soft keyboard from opening on these fields, and disabling blocks edits.
	 * The multi-line fields keep their layout input type and get only a line count.
	 */
	private void setDetailsReadOnly() {
		//Special Instructions
		dSI.setEnabled(false);
		// Keeps the same height as edit mode, so switching modes does not move the layout.
		dSI.setLines(4);

		hideKeyboard(dSI);
		
		//Insurance Company
		dInsuranceCo.setInputType(InputType.TYPE_NULL);
		dInsuranceCo.setEnabled(false);
		hideKeyboard(dInsuranceCo);
		
		//Insurance Policy
		dInsurancePolicy.setInputType(InputType.TYPE_NULL);
		dInsurancePolicy.setEnabled(false);
		hideKeyboard(dInsurancePolicy);
		
		//Sec Insurance Company
		dSecInsuranceCo.setInputType(InputType.TYPE_NULL);
		dSecInsuranceCo.setEnabled(false);
		hideKeyboard(dSecInsuranceCo);
		
		//Sec Insurance Policy
		dSecInsurancePolicy.setInputType(InputType.TYPE_NULL);
		dSecInsurancePolicy.setEnabled(false);
		hideKeyboard(dSecInsurancePolicy);
		
		//Other Insurance Company
		dOtherInsuranceCo.setInputType(InputType.TYPE_NULL);
		dOtherInsuranceCo.setEnabled(false);
		hideKeyboard(dOtherInsuranceCo);
		
		//Other Insurance Policy
		dOtherInsurancePolicy.setInputType(InputType.TYPE_NULL);
		dOtherInsurancePolicy.setEnabled(false);
		hideKeyboard(dOtherInsurancePolicy);

		
		//Primary Pharmacy
		dPharmacy.setInputType(InputType.TYPE_NULL);
		dPharmacy.setEnabled(false);
		hideKeyboard(dPharmacy);
		
		dPharmacyNumber.setInputType(InputType.TYPE_NULL);
		dPharmacyNumber.setEnabled(false);
		hideKeyboard(dPharmacyNumber);
		
		// Address fields never get an input type here or in edit mode, so they keep the one set in
		// the layout.
		dPharmacyAddress.setEnabled(false);
		dPharmacyAddress.setLines(2);
		hideKeyboard(dPharmacyAddress);
		
		//Sec Pharmacy
		secPharmacy.setInputType(InputType.TYPE_NULL);
		secPharmacy.setEnabled(false);
		hideKeyboard(secPharmacy);
	
		secPharmacyNumber.setInputType(InputType.TYPE_NULL);
		secPharmacyNumber.setEnabled(false);
		hideKeyboard(secPharmacyNumber);
		
		secPharmacyAddress.setEnabled(false);
		secPharmacyAddress.setLines(2);
		hideKeyboard(secPharmacyAddress);

		//Primary Contact
		dPrimaryContact.setInputType(InputType.TYPE_NULL);
		dPrimaryContact.setEnabled(false);
		hideKeyboard(dPrimaryContact);
		
		dPrimaryContactPhone.setInputType(InputType.TYPE_NULL);
		dPrimaryContactPhone.setEnabled(false);
		hideKeyboard(dPrimaryContactPhone);
		
		dPrimaryContactRelation.setInputType(InputType.TYPE_NULL);
		dPrimaryContactRelation.setEnabled(false);
		hideKeyboard(dPrimaryContactRelation);

		//Secondary Contact
		dSecContact.setInputType(InputType.TYPE_NULL);
		dSecContact.setEnabled(false);
		hideKeyboard(dSecContact);
		
		dSecContactPhone.setInputType(InputType.TYPE_NULL);
		dSecContactPhone.setEnabled(false);
		hideKeyboard(dSecContactPhone);
		
		dSecContactRelation.setInputType(InputType.TYPE_NULL);
		dSecContactRelation.setEnabled(false);
		hideKeyboard(dSecContactRelation);
	
		
		
		
	}
	
	/**
	 * Enabling comes before the input type is set. Phone fields get the phone keypad.
	 */
	private void setDetailsEditable() {
		//Special Instructions
		dSI.setEnabled(true);
		dSI.setLines(4);
		
		//Insurance Company
		dInsuranceCo.setEnabled(true);
		dInsuranceCo.setInputType(InputType.TYPE_CLASS_TEXT);
		
		//Insurance Policy
		dInsurancePolicy.setEnabled(true);
		dInsurancePolicy.setInputType(InputType.TYPE_CLASS_TEXT);
		
		//Sec Insurance Company
		dSecInsuranceCo.setEnabled(true);
		dSecInsuranceCo.setInputType(InputType.TYPE_CLASS_TEXT);
		
		//Sec Insurance Policy
		dSecInsurancePolicy.setEnabled(true);
		dSecInsurancePolicy.setInputType(InputType.TYPE_CLASS_TEXT);
		
		//Other Insurance Company
		dOtherInsuranceCo.setEnabled(true);
		dOtherInsuranceCo.setInputType(InputType.TYPE_CLASS_TEXT);
		
		//Other Insurance Policy
		dOtherInsurancePolicy.setEnabled(true);
		dOtherInsurancePolicy.setInputType(InputType.TYPE_CLASS_TEXT);


		//Primary Pharmacy
		dPharmacy.setEnabled(true);
		dPharmacy.setInputType(InputType.TYPE_CLASS_TEXT);
		
		dPharmacyNumber.setEnabled(true);
		dPharmacyNumber.setInputType(InputType.TYPE_CLASS_PHONE);
		
		// Two lines in both modes, matching setDetailsReadOnly.
		dPharmacyAddress.setEnabled(true);
		dPharmacyAddress.setLines(2);
		
		//Sec Pharmacy
		secPharmacy.setEnabled(true);
		secPharmacy.setInputType(InputType.TYPE_CLASS_TEXT);
	
		secPharmacyNumber.setEnabled(true);
		secPharmacyNumber.setInputType(InputType.TYPE_CLASS_PHONE);
		
		secPharmacyAddress.setEnabled(true);
		secPharmacyAddress.setLines(2);
		

		//Primary Contact
		dPrimaryContact.setEnabled(true);
		dPrimaryContact.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		
		dPrimaryContactPhone.setEnabled(true);
		dPrimaryContactPhone.setInputType(InputType.TYPE_CLASS_PHONE);
		
		dPrimaryContactRelation.setEnabled(true);
		dPrimaryContactRelation.setInputType(InputType.TYPE_CLASS_TEXT);

		
		//Secondary Contact
		dSecContact.setEnabled(true);
		dSecContact.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		
		dSecContactPhone.setEnabled(true);
		dSecContactPhone.setInputType(InputType.TYPE_CLASS_PHONE);
		
		dSecContactRelation.setEnabled(true);
		dSecContactRelation.setInputType(InputType.TYPE_CLASS_TEXT);

		
	}
	
	/**
	 * Also resets the edit button caption, which is how the click handler tells the two modes
	 * apart.
	 */
	private void setGeneralReadOnly() {
		//set the button caption
		String oBtnTitle = getString(R.string.genbtntext);
		gBtnEdit.setText(oBtnTitle);
		
		gName.setInputType(InputType.TYPE_NULL);
		gName.setEnabled(false);
		
		gBT.setInputType(InputType.TYPE_NULL);
		gBT.setEnabled(false);
		
		//disable the photo button
		gBtnPhoto.setEnabled(false);
		
		// Hides the keyboard for gName, now that it is disabled.
		hideKeyboard(gName);
		
		gDob.setEnabled(false);
		gDob.setInputType(InputType.TYPE_NULL);
		hideKeyboard(gDob);
		
		gHeight.setEnabled(false);
		gHeight.setInputType(InputType.TYPE_NULL);
		hideKeyboard(gHeight);
		
		gWeight.setEnabled(false);
		gWeight.setInputType(InputType.TYPE_NULL);
		hideKeyboard(gWeight);
		
		gHairColor.setEnabled(false);
		gHairColor.setInputType(InputType.TYPE_NULL);
		hideKeyboard(gHairColor);
		
		gEyeColor.setEnabled(false);
		gEyeColor.setInputType(InputType.TYPE_NULL);
		hideKeyboard(gEyeColor);
	}
	
	/**
	 * The caption change puts the button into save mode. The photo button can be used only while
	 * editing.
	 */
	private void setGeneralEditable() {
		//set the button caption
		String tBtnTitle = getString(R.string.genbtntextsave);
		gBtnEdit.setText(tBtnTitle);
		
		//enable the photo button
		gBtnPhoto.setEnabled(true);
		
		gName.setEnabled(true);
		gName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		
		gBT.setEnabled(true);
		gBT.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		
		gDob.setEnabled(true);
		gDob.setInputType(InputType.TYPE_CLASS_DATETIME);
		
		gHeight.setEnabled(true);
		gHeight.setInputType(InputType.TYPE_CLASS_TEXT);
		
		gWeight.setEnabled(true);
		gWeight.setInputType(InputType.TYPE_CLASS_TEXT);
		
		gHairColor.setEnabled(true);
		gHairColor.setInputType(InputType.TYPE_CLASS_TEXT);
		
		
		gEyeColor.setEnabled(true);
		gEyeColor.setInputType(InputType.TYPE_CLASS_TEXT);
	}
	
	/*
	   This is the function that will decode a bitmap from the file uri
	   and provided as a parameter as a preview of a specific size.
	   That way our app will not have huge amount of data in memory
	   when we have to display multiple pics
	*/
	public static Bitmap getPreview(Uri uri) throws FileNotFoundException, IOException{
		
		//create input stream to read the picture
	    InputStream input = mCtx.getContentResolver().openInputStream(uri);
	    
	    //create bitmap options object
	    BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
	    
	    //simply decode bounds not actual bitmap
	    onlyBoundsOptions.inJustDecodeBounds = true;
	    // These two options do not matter for a bounds-only decode.
	    onlyBoundsOptions.inDither = true;//optional
	    onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
	    
	    //decode the image bounds
	    BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
	    // This pass only fills outWidth and outHeight. No pixel memory is allocated for the full
	    // image.
	    input.close();
	    
	    //something is wrong with the picture
	    if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1)) {
	        // BitmapFactory leaves -1 in the bounds when it cannot read the stream as an image.
	        // Callers then hand null to setImageBitmap, which clears the view.
	        return null;
	    }//end if

	    int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight : onlyBoundsOptions.outWidth;
	    // Integer division runs before the value becomes a double, so the ratio is a whole number.
	    // For a 3000x2000 photo, 3000 / 64 = 46. For 100 px, 100 / 64 = 1. Images of 64 px or less
	    // use 1.0, so they are never upscaled.
	    double ratio = (originalSize > 64) ? (originalSize / 64) : 1.0;

	    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
	    // inSampleSize is the factor each dimension is divided by. 32 keeps roughly one pixel in
	    // 1024.
	    bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
	    bitmapOptions.inDither = true; //optional
	    bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    // The stream is opened a second time because the bounds pass above has already read and
	    // closed the first one.
	    input = mCtx.getContentResolver().openInputStream(uri);
	    Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
	    input.close();
	    return bitmap;
	}//end getPreviw
	
	// Round down to a power of 2 (at least 1)
	// ----------------------------------------------------------------
	private static int getPowerOfTwoForSampleRatio(double ratio){
	    // Rounds down to a power of two. A ratio of 46.0 gives 32, so a 3000 px side decodes to
	    // about 93 px. A ratio below 1 floors to 0, and highestOneBit(0) is 0, so that case
	    // returns 1.
	    int k = Integer.highestOneBit((int)Math.floor(ratio));
	    if(k==0) return 1;
	    else return k;
	}//end getPowerOfTwoForSampleRatio
	
	/**
	 * dRowId is set when getData finds a details row for this person, or by the first insert. When
	 * it is null, a new details row is inserted instead of updated.
	 */
	private void saveDetailsData() {
		//check to see where we are adding or updating
		if (dRowId != null) {
			dAdapter.open();
			
			ContentValues dUpdates = new ContentValues();
			//people table row id 
			dUpdates.put("peopleid", mRowId);
			
			dUpdates.put("specialinstructions", dSI.getText().toString());
			dUpdates.put("insurancecompany", dInsuranceCo.getText().toString());
			dUpdates.put("insurancepolicynumber", dInsurancePolicy.getText().toString());
			dUpdates.put("secinsurancecompany", dSecInsuranceCo.getText().toString());
			dUpdates.put("secinsurancepolicynumber", dSecInsurancePolicy.getText().toString());
			dUpdates.put("detcol1", dOtherInsuranceCo.getText().toString());
			dUpdates.put("detcol2", dOtherInsurancePolicy.getText().toString());
			
			dUpdates.put("pharmacyname", dPharmacy.getText().toString());
			dUpdates.put("pharmacyaddress", dPharmacyAddress.getText().toString());
			dUpdates.put("pharmacynumber", dPharmacyNumber.getText().toString());
			
			dUpdates.put("secpharmacyname", secPharmacy.getText().toString());
			dUpdates.put("secpharmacyaddress", secPharmacyAddress.getText().toString());
			dUpdates.put("secpharmacynumber", secPharmacyNumber.getText().toString());
			
			
			dUpdates.put("primarycontact", dPrimaryContact.getText().toString());
			dUpdates.put("primaryphone", dPrimaryContactPhone.getText().toString());
			dUpdates.put("primaryrelationship", dPrimaryContactRelation.getText().toString());
			
			dUpdates.put("secondarycontact", dSecContact.getText().toString());
			dUpdates.put("secondaryphone", dSecContactPhone.getText().toString());
			dUpdates.put("secondaryrelationship", dSecContactRelation.getText().toString());
			
			// Updates the details row by its own _id. peopleid is rewritten with the same person
			// id.
			dAdapter.updateDataRow("details", dRowId, dUpdates);
			dAdapter.close();
			
			
		} else {
			dAdapter.open();
			
			ContentValues idvalues = new ContentValues();
			//people table row id 
			idvalues.put("peopleid", mRowId);
			
			idvalues.put("specialinstructions", dSI.getText().toString());
			idvalues.put("insurancecompany", dInsuranceCo.getText().toString());
			idvalues.put("insurancepolicynumber", dInsurancePolicy.getText().toString());
			idvalues.put("secinsurancecompany", dSecInsuranceCo.getText().toString());
			idvalues.put("secinsurancepolicynumber", dSecInsurancePolicy.getText().toString());
			idvalues.put("detcol1", dOtherInsuranceCo.getText().toString());
			idvalues.put("detcol2", dOtherInsurancePolicy.getText().toString());
			
			
			
			idvalues.put("pharmacyname", dPharmacy.getText().toString());
			idvalues.put("pharmacyaddress", dPharmacyAddress.getText().toString());
			idvalues.put("pharmacynumber", dPharmacyNumber.getText().toString());
			
			idvalues.put("secpharmacyname", secPharmacy.getText().toString());
			idvalues.put("secpharmacyaddress", secPharmacyAddress.getText().toString());
			idvalues.put("secpharmacynumber", secPharmacyNumber.getText().toString());
			
			
			
			idvalues.put("primarycontact", dPrimaryContact.getText().toString());
			idvalues.put("primaryphone", dPrimaryContactPhone.getText().toString());
			idvalues.put("primaryrelationship", dPrimaryContactRelation.getText().toString());
			
			
			idvalues.put("secondarycontact", dSecContact.getText().toString());
			idvalues.put("secondaryphone", dSecContactPhone.getText().toString());
			idvalues.put("secondaryrelationship", dSecContactRelation.getText().toString());
		
			// The new row links to the person through peopleid; later saves update it by dRowId.
			dRowId = String.valueOf(dAdapter.insertData("details", idvalues));
			dAdapter.close();
			
		}
		setDetailsReadOnly();
	}
	
	private void saveGeneralData() {
		//save the updates to the people record
		dAdapter.open();
		ContentValues ivalues = new ContentValues();
		ivalues.put("name", gName.getText().toString());
		ivalues.put("dob", gDob.getText().toString());
		// The photo column stores whatever URI was last set: from the loaded row, from the camera
		// file, or from the gallery pick. fileUri must be set by one of these before saving.
		ivalues.put("photo", fileUri.toString());
		ivalues.put("height", gHeight.getText().toString());
		ivalues.put("weight", gWeight.getText().toString());
		ivalues.put("eyecolor", gEyeColor.getText().toString());
		ivalues.put("haircolor", gHairColor.getText().toString());
		ivalues.put("bloodtype", gBT.getText().toString());
		
		//when someone's medical info changes then we have to do the tracking
		ivalues.put("track", "Yes");
		
		// Updates the people row whose _id came in the launching intent.
		dAdapter.updateDataRow("people", mRowId, ivalues);
		
		//set general info fields back to being read only
		setGeneralReadOnly();
		
		//close the adapter
		dAdapter.close();
	}
	
	// onActivityResult - called when the camera or gallery activity returns
	// Parameter 					Description
	// 	------------------------------------------------------------------------------
	// 	requestCode					The request code passed to startActivityForResult()
	// 	resultCode					The result code the called activity put in setResult()
	// 	data						The returned data, if any
	// 	------------------------------------------------------------------------------

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For the camera, the image was written to the file passed as EXTRA_OUTPUT. Only a picture
		// taken makes it fileUri, and the preview is read from there, not from data.
		if (requestCode == CAPTURE_IMAGE_RC) {
			if (resultCode == Activity.RESULT_OK) {
				if (_photoFile != null) fileUri = Uri.fromFile(_photoFile);
				//Get the Image
				ImageView iv = (ImageView) findViewById(R.id.genimg);
		
				//clear off old bitmap
				Drawable toRecycle = iv.getDrawable();
				// Recycles the pixels of the old preview before it is replaced. The cast assumes
				// the view currently holds a BitmapDrawable.
				if (toRecycle != null) ((BitmapDrawable)iv.getDrawable()).getBitmap().recycle();
				try {
				    iv.setImageBitmap(getPreview(fileUri));
				} catch (FileNotFoundException e) {
					// If the captured file cannot be opened, the view falls back to the default
					// person image.
					iv.setImageDrawable( res.getDrawable(R.drawable.person));
					Log.i("EMS RC", e.getMessage());
				} catch (IOException e) {
				    iv.setImageDrawable( res.getDrawable(R.drawable.person));
				    Log.i("EMS RC", e.getMessage());
				} catch (Exception e) {
				    Log.i("EMS RC", e.getMessage());
				}
				
			}//end if
		}//end RC rc
		else if (requestCode == CAPTURE_IMAGE_GAL) {
			// The gallery returns a content URI in data. Storing it in fileUri lets
			// saveGeneralData write it to the photo column.
			if (resultCode == Activity.RESULT_OK) {
				//Store the selected image
				fileUri = data.getData();
				
				//Get the Image
				ImageView iv = (ImageView) findViewById(R.id.genimg);
		
				//clear off old bitmap
				Drawable toRecycle = iv.getDrawable();
				// Same recycling as in the camera branch, with the same BitmapDrawable assumption.
				// The recycled bitmap leaves the view, so a picture that fails to load shows nothing.
				if (toRecycle != null) ((BitmapDrawable)iv.getDrawable()).getBitmap().recycle();
				iv.setImageDrawable(null);
				try {
				    iv.setImageBitmap(getPreview( fileUri ));
				} catch (FileNotFoundException e) {
					Log.i("EMS GAL", e.getMessage());
				} catch (IOException e) {
				    Log.i("EMS GAL", e.getMessage());
				} catch (Exception e) {
					Log.i("EMS GAL", e.getMessage());
				}
			}	
		}//end else if
	}//OnActivity Result

}

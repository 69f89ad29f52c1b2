/*
 * Collects a new person's details and an optional picture, then inserts one row into the "people"
 * table. onCreate picks the layout from the stored screen-size preference and wires the cancel,
 * save and picture buttons. The picture button opens a two-item dialog that starts either the
 * camera or a gallery chooser. Both return through onActivityResult, which sets fileUri and shows
 * the picture in the image view. SaveData reads fileUri together with the text fields, so the last
 * picture chosen is the one stored.
 */
package com.soldanex.femi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class AddFamily extends Activity {

	/**
	 * Request codes that let onActivityResult tell a camera result from a gallery result.
	 */
	private static final int CAPTURE_IMAGE_RC = 100;
	private static final int CAPTURE_IMAGE_GAL = 101;
	/**
	 * Uri of the picture to store with the person. It stays null until a camera or gallery result
	 * succeeds, and SaveData then writes "none" instead.
	 */
	private Uri fileUri;
	SharedPreferences mSettings;
	static int isLarge = 0;
	/**
	 * mCtx and dAdapter are static so the static getPreview can reach the content resolver. They
	 * are set only in onCreate, so getPreview depends on onCreate having run first.
	 */
	private static Context mCtx;
	private static FEMIDbAdapter dAdapter;
	public static String PACKAGE_NAME;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.familyadd);
		setTitle(R.string.familyaddtitle);
		mSettings = getSharedPreferences("FEMI", MODE_PRIVATE);
		// The preference holds the size as a string. The default "0" keeps the normal layout, and
		// a value that is not a whole number throws NumberFormatException here.
		isLarge = Integer.parseInt(mSettings.getString("ScreenSize", "0"));
		PACKAGE_NAME = this.getApplicationContext().getPackageName();
		if (isLarge > 0) {
			// This replaces the normal layout before any findViewById call, so every view lookup
			// below uses the large layout when isLarge is above zero.
			setContentView(R.layout.familyadd_lrg);
		}
		mCtx = this;
		dAdapter = new FEMIDbAdapter(this);
		Button btncancel = (Button) findViewById(R.id.btnfmaddcancel);
		btncancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button btnsave = (Button) findViewById(R.id.btnfmaddsave);
		btnsave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SaveData();
			}
		});
		CharSequence[] imageSources = { "Camera", "Select From Gallery" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Get Image from?");
		builder.setItems(imageSources,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which is the index into imageSources: 0 starts the camera and 1 starts
						// the gallery chooser.
						switch (which) {
						case 0: {
							String state = Environment.getExternalStorageState();
							if (state.equals(Environment.MEDIA_MOUNTED)) {
								Calendar c = Calendar.getInstance();
								// The file name comes from the current time in milliseconds, under
								// the app's folder on external storage, so each capture gets its
								// own file.
								String path = Environment
										.getExternalStorageDirectory()
										.getPath()
										+ File.separatorChar
										+ "Android/data/"
										+ PACKAGE_NAME
										+ "/files/"
										+ c.getTimeInMillis() + ".jpg";
								_photoFile = new File(path);
								try {
									// The folders and an empty file are created before the camera
									// starts. If creation fails, the break skips starting the
									// camera and only the error dialog shows.
									if (!_photoFile.exists()) {
										_photoFile.getParentFile().mkdirs();
										_photoFile.createNewFile();
									}
								} catch (IOException e) {
									new AlertDialog.Builder(AddFamily.this).setMessage(
											"The photo file could not be created. " + "\n\n" + e.getMessage()).setCancelable(true).create().show();
									break;
								}
								// The camera writes the picture to this file, and the result intent
								// is not read. onActivityResult makes it fileUri only when a
								// picture is taken.
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(_photoFile));
								AddFamily.this.startActivityForResult(intent,
										CAPTURE_IMAGE_RC);
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										AddFamily.this);
								builder.setMessage(
										"External Storage is required. " + "\n\nCurrent state: " + state).setCancelable(true).create().show();
							}
							break;
						}
						case 1: {
							Intent i = new Intent();
							i.setType("image/*");
							i.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(Intent.createChooser(i,
									"Select picture"), CAPTURE_IMAGE_GAL);
							break;
						}
						}
					}
				});
		Button btnchangepic = (Button) findViewById(R.id.fmaddbtnimg);
		btnchangepic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each click builds a new dialog from the same builder set up above.
				AlertDialog choose = builder.create();
				choose.show();
			}
		});
	}

	private File _photoFile;

	/**
	 * Decodes the image in two passes. The first pass uses inJustDecodeBounds to read only the
	 * size. The stream is then reopened, because the first decode has consumed it, and decoded
	 * with a sample size. Returns null when the size cannot be read, which shows as -1.
	 */
	public static Bitmap getPreview(Uri uri) throws FileNotFoundException,
			IOException {

		InputStream in = mCtx.getContentResolver().openInputStream(uri);
		// The image size
		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		onlyBoundsOptions.inJustDecodeBounds = true;
		onlyBoundsOptions.inDither = true;// optional
		onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
		BitmapFactory.decodeStream(in, null, onlyBoundsOptions);
		in.close();
		int originalWidth = onlyBoundsOptions.outWidth;
		int originalHeight = onlyBoundsOptions.outHeight;
		if ((originalWidth == -1) || (originalHeight == -1)) {
			return null;
		}

		// the desired size
		int WANTED_WIDTH = 64;

		// the biggest dimension
		int k = originalWidth > originalHeight ? originalWidth : originalHeight;

		double ratio = 1;
		if (k > WANTED_WIDTH) {
			ratio = k / WANTED_WIDTH;
		}

		// This is the bit important to down scaling
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
		bitmapOptions.inDither = true;// optional
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
		in = mCtx.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, bitmapOptions);
		in.close();
		return bitmap;
	}

	/**
	 * Turns the ratio into a power of two for inSampleSize by flooring it and keeping the highest
	 * set bit, so 15.0 gives 8 and 1.0 gives 1. A ratio below 1 floors to 0, and the method
	 * returns 1 instead.
	 */
	private static int getPowerOfTwoForSampleRatio(double ratio) {
		int k = Integer.highestOneBit((int) Math.floor(ratio));
		if (k == 0) {
			return 1;
		} else {
			return k;
		}
	}

	/**
	 * Results other than RESULT_OK leave fileUri and the image view unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CAPTURE_IMAGE_RC) {
			if (resultCode == RESULT_OK) {
				// _photoFile was set before the camera was launched, so its Uri becomes the
				// picture to save.
				if (_photoFile != null) fileUri = Uri.fromFile(_photoFile);
				ImageView iv = (ImageView) findViewById(R.id.fmaddimg);
				// The previous bitmap is recycled before the new picture replaces it in the view.
				Drawable toRecycle = iv.getDrawable();
				if (toRecycle != null) {
					((BitmapDrawable) iv.getDrawable()).getBitmap().recycle();
				}
				try {
					iv.setImageURI(fileUri);
				} catch (Exception e) {
					Log.i("AddFamily RC", e.getMessage());
				}
			}
		} else if (requestCode == CAPTURE_IMAGE_GAL) {
			if (resultCode == RESULT_OK) {
				ImageView iv = (ImageView) findViewById(R.id.fmaddimg);
				Drawable toRecycle = iv.getDrawable();
				if (toRecycle != null) {
					((BitmapDrawable) iv.getDrawable()).getBitmap().recycle();
				}
				// The recycled bitmap leaves the view, so a picture that fails to load shows nothing.
				iv.setImageDrawable(null);
				fileUri = data.getData();
				String[] cols = { MediaStore.Images.ImageColumns.DATA, // index 0
						MediaStore.Images.ImageColumns.DISPLAY_NAME // index 1
				};
				Cursor c = mCtx.getContentResolver().query(fileUri, cols, null,
						null, null);
				c.moveToFirst();
				c.close();
				try {
					// getPreview scales the picture down before it is shown. Any exception is only
					// logged, which leaves the view empty while fileUri still holds the picked
					// Uri.
					iv.setImageBitmap(getPreview(fileUri));
				} catch (FileNotFoundException e) {
					Log.i("AddFamily GAL", e.getMessage());
				} catch (IOException e) {
					Log.i("AddFamily GAL", e.getMessage());
				}catch (Exception e) {
					Log.i("AddFamily GAL", e.getMessage());
				}
			}
		}
	}

	/**
	 * Builds one row from the seven text fields plus photo and a fixed track value of "Yes",
	 * inserts it into "people", closes the adapter and finishes. Text is stored as typed with no
	 * checks, so empty fields are saved as empty strings.
	 */
	protected void SaveData() {
		dAdapter.open();
		EditText name = (EditText) findViewById(R.id.fmaddeditname);
		EditText dob = (EditText) findViewById(R.id.fmaddeditdob);
		EditText height = (EditText) findViewById(R.id.fmaddeditheight);
		EditText weight = (EditText) findViewById(R.id.fmaddeditweight);
		EditText eyecolor = (EditText) findViewById(R.id.fmaddediteyecolor);
		EditText haircolor = (EditText) findViewById(R.id.fmaddedithaircolor);
		EditText bt = (EditText) findViewById(R.id.fmaddeditbt);
		String p = "none";
		if (fileUri != null) {
			p = fileUri.toString();
		}
		ContentValues ivalues = new ContentValues();
		ivalues.put("name", name.getText().toString());
		ivalues.put("dob", dob.getText().toString());
		ivalues.put("photo", p);
		ivalues.put("height", height.getText().toString());
		ivalues.put("weight", weight.getText().toString());
		ivalues.put("eyecolor", eyecolor.getText().toString());
		ivalues.put("haircolor", haircolor.getText().toString());
		ivalues.put("bloodtype", bt.getText().toString());
		ivalues.put("track", "Yes");
		dAdapter.insertData("people", ivalues);
		dAdapter.close();
		finish();
	}

}

package com.soldanex.femi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Plays the host's part for the tests: starts screens, types, clicks, hands results back. */
final class Screens {

	static ActivityController<? extends Activity> open(Class<? extends Activity> cls, String peopleId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
		if (peopleId != null) {
			i.putExtra("peopleID", peopleId);
		}
		return Robolectric.buildActivity(cls, i).setup();
	}

	/** The intent the activity started last, checked to be for cls. */
	static Intent started(Activity from, Class<? extends Activity> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Starts the screen that from started last, as the host does, with that very intent. */
	static ActivityController<? extends Activity> follow(Activity from, Class<? extends Activity> cls) {
		return Robolectric.buildActivity(cls, started(from, cls)).setup();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The size of the picture an ImageView shows, as "wxh". */
	static String picture(View parent, int id) {
		Bitmap b = ((BitmapDrawable) ((ImageView) parent.findViewById(id)).getDrawable()).getBitmap();
		return b.getWidth() + "x" + b.getHeight();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks item pos of the quick-action popup shown last. */
	static void quickAction(int pos) {
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(pos, 0);
		idle();
	}

	/** The rows the list shows now. */
	static List<View> rows(ListView list) {
		idle();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(list.getChildAt(i));
		}
		assertEquals(list.getAdapter().getCount(), rows.size());
		return rows;
	}

	/** Taps the row at position. */
	static void tap(ListView list, int position) {
		list.performItemClick(rows(list).get(position), position, list.getItemIdAtPosition(position));
		idle();
	}

	static String addPerson(String name, String dob) {
		ContentValues v = new ContentValues();
		v.put("name", name);
		v.put("dob", dob);
		v.put("photo", "none");
		v.put("track", "Yes");
		return String.valueOf(insert("people", v));
	}

	static long insert(String table, ContentValues v) {
		FEMIDbAdapter db = new FEMIDbAdapter(RuntimeEnvironment.getApplication()).open();
		try {
			return db.insertData(table, v);
		} finally {
			db.close();
		}
	}

	/** Every row of the query, each as its columns' strings. */
	static List<List<String>> query(String sql) {
		FEMIDbAdapter db = new FEMIDbAdapter(RuntimeEnvironment.getApplication()).open();
		List<List<String>> rows = new ArrayList<List<String>>();
		try (Cursor c = db.getData(sql)) {
			while (c.moveToNext()) {
				List<String> row = new ArrayList<String>();
				for (int i = 0; i < c.getColumnCount(); i++) {
					row.add(c.getString(i));
				}
				rows.add(row);
			}
		} finally {
			db.close();
		}
		return rows;
	}

	/** Writes a w x h PNG where the camera or the gallery would. */
	static void writePng(File f, int w, int h) throws IOException {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** A content provider of the host's, answering only what the app asks of it. */
	public abstract static class HostProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * Plays the device's media store, which the framework asks to scan a camera's file:// output
	 * before the camera starts; the camera then gets the media URI of that file.
	 */
	public static class MediaStoreScan extends HostProvider {
		static File scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = new File(arg);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}
	}

	/** Plays the gallery: one picture, with the columns the app asks for. */
	public static class Gallery extends HostProvider {
		static File picture;

		@Override
		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(cols);
			c.addRow(new Object[] { picture.getPath(), picture.getName() });
			return c;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
		}
	}

	/** Picks a w x h picture in the gallery from the photo dialog of a (button); returns its URI. */
	static Uri gallery(Activity a, int button, int w, int h) throws IOException {
		Gallery.picture = new File(a.getCacheDir(), "pick.png");
		writePng(Gallery.picture, w, h);
		Robolectric.setupContentProvider(Gallery.class, "gallery.test");
		choosePhoto(a, button, 1);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		Uri picked = Uri.parse("content://gallery.test/images/1");
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		return picked;
	}

	/**
	 * Takes a w x h picture with the camera from the photo dialog of a (button): checks that the
	 * camera is handed a new file under the app's external files folder, writes the picture there
	 * and returns RESULT_OK. Returns that file.
	 */
	static File camera(Activity a, int button, int w, int h) throws IOException {
		Intent capture = openCamera(a, button);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		File photo = MediaStoreScan.scanned;
		String folder = new File(Environment.getExternalStorageDirectory(), "Android/data/com.soldanex.femi/files").getPath();
		assertEquals(folder, photo.getParent());
		assertTrue(photo.exists());
		writePng(photo, w, h);
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
		return photo;
	}

	/** Opens the camera from the photo dialog of a (button); the user cancels it. */
	static void cameraCancelled(Activity a, int button) {
		shadowOf(a).receiveResult(openCamera(a, button), Activity.RESULT_CANCELED, null);
	}

	/** With storage mounted, picks the camera in the photo dialog of a (button); returns its intent. */
	private static Intent openCamera(Activity a, int button) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreScan.class, MediaStore.AUTHORITY);
		choosePhoto(a, button, 0);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Picks, from the photo dialog of a (button), a gallery picture that can't be opened. */
	static void galleryMissing(Activity a, int button) {
		Gallery.picture = new File(a.getCacheDir(), "gone.png");
		Robolectric.setupContentProvider(Gallery.class, "gallery.test");
		choosePhoto(a, button, 1);
		Uri picked = Uri.parse("content://gallery.test/images/2");
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
	}

	/** Whether the ImageView shows a bitmap already recycled, which a draw would fail on. */
	static boolean showsRecycled(View parent, int id) {
		Drawable d = ((ImageView) parent.findViewById(id)).getDrawable();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().isRecycled();
	}

	/** Taps the photo button and picks choice (0 camera, 1 gallery). */
	static void choosePhoto(Activity a, int button, int choice) {
		click(a, button);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		idle();
	}

	/**
	 * ShadowActivity only records managed cursors. This one also hands them to Activity, so that
	 * stop deactivates them and restart requeries them, as on a device.
	 */
	@Implements(Activity.class)
	public static class ManagedCursors extends ShadowActivity {
		@Implementation
		protected void startManagingCursor(Cursor c) {
			super.startManagingCursor(c);
			reflector(ActivityReflector.class, realActivity).startManagingCursor(c);
		}

		@Implementation
		protected void stopManagingCursor(Cursor c) {
			super.stopManagingCursor(c);
			reflector(ActivityReflector.class, realActivity).stopManagingCursor(c);
		}
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		void startManagingCursor(Cursor c);

		@Direct
		void stopManagingCursor(Cursor c);
	}

	private Screens() {
	}
}

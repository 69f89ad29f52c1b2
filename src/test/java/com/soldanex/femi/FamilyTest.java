/*
 * Robolectric tests for the Family list screen and the AddFamily editor. They cover listing people
 * sorted by name, the about dialog, adding a person with or without a photo from the camera or the
 * gallery, and the quick-action popup that opens the chart, emails a record or deletes a person.
 * Data is seeded with Screens.insert or addPerson. Screens are started with Screens.open, or from
 * the very intent Family started, and results are handed back with receiveResult. Photo checks
 * compare bitmap sizes: 32x32 is the built-in person picture, and any other size is a stored
 * photo.
 */
package com.soldanex.femi;

import static com.soldanex.femi.Screens.addPerson;
import static com.soldanex.femi.Screens.click;
import static com.soldanex.femi.Screens.query;
import static com.soldanex.femi.Screens.rows;
import static com.soldanex.femi.Screens.tap;
import static com.soldanex.femi.Screens.text;
import static com.soldanex.femi.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FamilyTest {

	/**
	 * Family is opened without a "peopleID" extra.
	 */
	private static Activity family() {
		return Screens.open(Family.class, null).get();
	}

	private static ListView list(Activity family) {
		return (ListView) family.findViewById(R.id.lstfamily);
	}

	/** The size of the picture a row shows: 32x32 is the person picture. */
	private static String picture(View row) {
		return Screens.picture(row, R.id.fmimage);
	}

	@Test
	public void listsEveryPersonByNameOrTheEmptyText() {
		Activity empty = family();
		assertEquals(0, list(empty).getAdapter().getCount());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.lstfamilyempty).getVisibility());

		addPerson("Zoe", "02/02/2002");
		addPerson("Ann", "01/01/2001");
		// Bob has no photo column at all, while addPerson stores photo "none"; each falls back to
		// the 32x32 person picture.
		ContentValues noPhoto = new ContentValues();
		noPhoto.put("name", "Bob");
		Screens.insert("people", noPhoto);
		Activity family = family();
		assertEquals("Family", family.getTitle().toString());
		// The rows come out sorted by name, Ann, Bob, Zoe, so row 2 is Zoe although she was added
		// first.
		List<View> rows = rows(list(family));
		assertEquals("Ann", text(rows.get(0), R.id.fmname));
		assertEquals("01/01/2001", text(rows.get(0), R.id.fmdob));
		assertEquals("Zoe", text(rows.get(2), R.id.fmname));
		assertEquals("32x32", picture(rows.get(0)));
		assertEquals("32x32", picture(rows.get(1)));
		assertEquals(View.GONE, family.findViewById(R.id.lstfamilyempty).getVisibility());
	}

	@Test
	public void aboutItemOpensTheAboutDialogAndItsButtonClosesIt() {
		Activity family = family();
		// Clicks the options menu item whose id is 2.
		assertTrue(shadowOf(family).clickMenuItem(2));
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		about.findViewById(R.id.btnaboutconfirm).performClick();
		assertFalse(about.isShowing());
	}

	@Test
	public void addPersonSavesTheRowAndFamilyListsIt() {
		Activity family = family();
		click(family, R.id.btnAddFamily);
		// AddFamily is built from the exact intent Family started, so it sees what Family passed.
		Intent request = Screens.started(family, AddFamily.class);
		Activity add = Robolectric.buildActivity(AddFamily.class, request).setup().get();
		type(add, R.id.fmaddeditname, "Ann");
		type(add, R.id.fmaddeditdob, "01/01/2001");
		type(add, R.id.fmaddeditheight, "160cm");
		type(add, R.id.fmaddeditweight, "55kg");
		type(add, R.id.fmaddediteyecolor, "Blue");
		type(add, R.id.fmaddedithaircolor, "Brown");
		type(add, R.id.fmaddeditbt, "O+");
		click(add, R.id.btnfmaddsave);
		assertTrue(add.isFinishing());
		// Saving without a picture stores photo "none" and track "Yes" next to the typed fields.
		assertEquals(Arrays.asList(Arrays.asList("Ann", "01/01/2001", "Yes", "none", "160cm", "55kg", "Blue", "Brown", "O+")),
				query("SELECT name, dob, track, photo, height, weight, eyecolor, haircolor, bloodtype FROM people;"));

		// The new person is listed even though the result handed back is RESULT_CANCELED.
		shadowOf(family).receiveResult(request, Activity.RESULT_CANCELED, null);
		View row = rows(list(family)).get(0);
		assertEquals("Ann", text(row, R.id.fmname));
		assertEquals("01/01/2001", text(row, R.id.fmdob));
		assertEquals("32x32", picture(row));
	}

	@Test
	public void cancelStoresNothing() {
		Activity add = Screens.open(AddFamily.class, null).get();
		type(add, R.id.fmaddeditname, "Ann");
		click(add, R.id.btnfmaddcancel);
		assertTrue(add.isFinishing());
		assertEquals(0, query("SELECT * FROM people;").size());
	}

	@Test
	public void cameraPhotoShowsIsSavedAndPreviewedInFamily() throws Exception {
		Activity family = family();
		click(family, R.id.btnAddFamily);
		Intent request = Screens.started(family, AddFamily.class);
		Activity add = Robolectric.buildActivity(AddFamily.class, request).setup().get();
		type(add, R.id.fmaddeditname, "Ann");
		// The camera writes a 40x20 PNG, which AddFamily shows at once.
		File photo = Screens.camera(add, R.id.fmaddbtnimg, 40, 20);
		assertNotNull(((ImageView) add.findViewById(R.id.fmaddimg)).getDrawable());

		click(add, R.id.btnfmaddsave);
		assertEquals(Uri.fromFile(photo).toString(), query("SELECT photo FROM people;").get(0).get(0));
		// After the result the Family row shows the 40x20 photo instead of the person picture.
		shadowOf(family).receiveResult(request, Activity.RESULT_OK, null);
		assertEquals("40x20", picture(rows(list(family)).get(0)));
	}

	/** A row view the list recycles for a person whose photo can't be read shows the person picture. */
	@Test
	public void recycledRowOfAPhotoThatFailsShowsThePersonPicture() throws Exception {
		// Ann's photo is a readable 40x20 file, while Bob's URI names a file that does not exist.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ann.png");
		Screens.writePng(photo, 40, 20);
		for (String[] p : new String[][] { { "Ann", Uri.fromFile(photo).toString() }, { "Bob", "file:///gone.png" } }) {
			ContentValues v = new ContentValues();
			v.put("name", p[0]);
			v.put("photo", p[1]);
			Screens.insert("people", v);
		}
		ListView list = list(family());
		View annRow = rows(list).get(0);
		assertEquals("40x20", picture(annRow));
		// Asking for row 1 with Ann's row view as convertView reuses a view that shows 40x20. The
		// failed load must reset it to the 32x32 person picture, not leave Ann's photo.
		assertEquals("32x32", picture(list.getAdapter().getView(1, annRow, list)));
	}

	@Test
	public void galleryThenCancelledCameraSavesTheGalleryPhoto() throws Exception {
		Activity add = Screens.open(AddFamily.class, null).get();
		// A cancelled camera after a gallery pick must not clear or replace the picked URI.
		Uri picked = Screens.gallery(add, R.id.fmaddbtnimg, 30, 30);
		Screens.cameraCancelled(add, R.id.fmaddbtnimg);
		click(add, R.id.btnfmaddsave);
		assertEquals(picked.toString(), query("SELECT photo FROM people;").get(0).get(0));
	}

	@Test
	public void galleryPictureThatCannotBeOpenedLeavesNoRecycledPicture() throws Exception {
		Activity add = Screens.open(AddFamily.class, null).get();
		// A good gallery pick first puts a bitmap in the view, so the failing pick that follows
		// has a picture to replace.
		Screens.gallery(add, R.id.fmaddbtnimg, 30, 30);
		Screens.galleryMissing(add, R.id.fmaddbtnimg);
		assertFalse(Screens.showsRecycled(add.getWindow().getDecorView(), R.id.fmaddimg));
	}

	@Test
	public void cameraWithoutExternalStorageSaysItIsRequired() {
		// With storage unmounted, choosing the camera (item 0) must show the alert and start
		// nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Activity add = Screens.open(AddFamily.class, null).get();
		Screens.choosePhoto(add, R.id.fmaddbtnimg, 0);
		AlertDialog said = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(said.isShowing());
		assertTrue(shadowOf(said).getMessage().toString().startsWith("External Storage is required"));
		assertNull(shadowOf(add).getNextStartedActivity());
	}

	@Test
	public void galleryPhotoShowsAndIsSaved() throws Exception {
		Activity add = Screens.open(AddFamily.class, null).get();
		Uri picked = Screens.gallery(add, R.id.fmaddbtnimg, 30, 30);
		assertNotNull(((ImageView) add.findViewById(R.id.fmaddimg)).getDrawable());

		click(add, R.id.btnfmaddsave);
		assertEquals(picked.toString(), query("SELECT photo FROM people;").get(0).get(0));
	}

	@Test
	public void openStartsTheChartMenuForThatPerson() {
		addPerson("Ann", "01/01/2001");
		String zoe = addPerson("Zoe", "02/02/2002");
		Activity family = family();
		// Row 1 is Zoe, since Ann sorts first. Quick action 0 opens the chart.
		tap(list(family), 1);
		Screens.quickAction(0);
		assertEquals(zoe, Screens.started(family, myMenu.class).getStringExtra("peopleID"));
	}

	/**
	 * Taps Ann's row and picks quick action 1. Family starts a chooser wrapping an ACTION_SEND
	 * mail intent, and this returns the mail body.
	 */
	private static String email(Activity family) {
		tap(list(family), 0);
		Screens.quickAction(1);
		Intent chooser = shadowOf(family).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertEquals("FEMI Medical Data (Ann)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		return mail.getStringExtra(Intent.EXTRA_TEXT);
	}

	/**
	 * colsAndValues alternates column and value, so it must have an even length. With none, the
	 * row holds only peopleid.
	 */
	private static void row(String table, String peopleId, String... colsAndValues) {
		ContentValues v = new ContentValues();
		v.put("peopleid", peopleId);
		for (int i = 0; i < colsAndValues.length; i += 2) {
			v.put(colsAndValues[i], colsAndValues[i + 1]);
		}
		Screens.insert(table, v);
	}

	@Test
	public void emailHandsAMailAppEverySectionOfTheRecord() {
		String ann = addPerson("Ann", "01/01/2001");
		row("details", ann, "insurancecompany", "Acme", "secpharmacyname", "Corner Rx", "specialinstructions", "None");
		row("allergies", ann, "allergy", "Peanuts", "datestarted", "2005", "reaction", "Hives");
		row("generic1", ann, "g1col1", "Tetanus", "g1col2", "03/04/2010");
		row("medicalconditions", ann, "medicalcondition", "Asthma", "datediagnosed", "2008");
		row("medications", ann, "medication", "Inhaler", "prescribedby", "Dr Lee");
		row("surgeries", ann, "surgery", "Appendix", "surgerydate", "2012");
		row("doctors", ann, "doctorname", "Dr Lee", "doctornumber", "555-0100");
		row("familyhistory", ann, "familyissue", "Diabetes", "relationship", "Father");
		Activity family = family();

		String body = email(family);
		// Each part must appear after the one before. generic1 rows are listed under
		// "Immunizations".
		String[] expected = { "GENERAL INFO", "Name: Ann\nDOB: 01/01/2001", "Insurance Co: Acme",
				"Secondary Pharmacy: Corner Rx", "Special Instructions: None", "\nALLERGIES",
				"Allergy: Peanuts (2005)\nReaction: Hives", "\nImmunizations", "Tetanus (03/04/2010)",
				"\nMEDICAL CONDITIONS", "Asthma (2008)", "\nMEDICATIONS", "Inhaler (Dr Lee)", "\nSURGERIES",
				"Appendix (2012)", "\nDOCTORS", "Dr Lee 555-0100", "\nFAMILY HISTORY", "Diabetes (Father)" };
		// Each search starts where the previous match ended. If "GENERAL INFO" is found at 0, the
		// next search starts at 12, so parts out of order fail.
		int at = 0;
		for (String part : expected) {
			int found = body.indexOf(part, at);
			assertTrue(part + " in order in:\n" + body, found >= 0);
			at = found + part.length();
		}
		// A second email gives the same body, so building it twice does not repeat or lose
		// sections.
		assertEquals(body, email(family));
	}

	private static final String[] TABLES = { "details", "doctors", "medications", "surgeries", "allergies",
			"familyhistory", "medicalconditions", "generic1", "generic2" };

	/**
	 * Counts the person's own row plus the rows in every table in TABLES that carry that peopleid.
	 */
	private static int rowsOf(String peopleId) {
		int n = query("SELECT * FROM people WHERE _id=" + peopleId + ";").size();
		for (String t : TABLES) {
			n += query("SELECT * FROM " + t + " WHERE peopleid=" + peopleId + ";").size();
		}
		return n;
	}

	@Test
	public void deleteAsksThenYesRemovesThePersonAndTheirRowsAndNoKeepsThem() {
		String ann = addPerson("Ann", "01/01/2001");
		for (String t : TABLES) {
			// One row per table, so before any delete rowsOf gives 1 + 9 = 10.
			row(t, ann);
		}
		Activity family = family();

		tap(list(family), 0);
		Screens.quickAction(2);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().endsWith("Ann"));
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Lets the dialog's click handler and any queued work finish before counting.
		Screens.idle();
		assertEquals(1 + TABLES.length, rowsOf(ann));

		tap(list(family), 0);
		Screens.quickAction(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertEquals(0, rowsOf(ann));
		assertEquals(0, rows(list(family)).size());
		assertEquals(View.VISIBLE, family.findViewById(R.id.lstfamilyempty).getVisibility());
	}
}

/*
 * Robolectric tests that drive the chart menu and the EMS screen through the Screens helpers. Each
 * test adds a person to the database, opens a screen with that person's id in the "peopleID"
 * extra, and clicks and types into its views. It then checks what the screen shows, what it
 * started, or which rows the database now holds. The EMS tests use the edit button as a toggle:
 * the first click makes the fields editable and the second saves and locks them again. The photo
 * tests start from a person whose stored photo is 30x30, so any other size shown proves a new
 * picture replaced it.
 */
package com.soldanex.femi;

import static com.soldanex.femi.Screens.addPerson;
import static com.soldanex.femi.Screens.click;
import static com.soldanex.femi.Screens.query;
import static com.soldanex.femi.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The chart menu (myMenu) and EMS. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartTest {

	/**
	 * Parallel to SCREENS: clicking BUTTONS[i] must start SCREENS[i], so the two arrays must be
	 * reordered together.
	 */
	private static final int[] BUTTONS = { R.id.btnmenuems, R.id.btnmenuimmunizations, R.id.btnmenudentalvisit,
			R.id.btnmenuallergies, R.id.btnmenuconditions, R.id.btnmenumedications, R.id.btnmenusurgeries,
			R.id.btnmenudoctors, R.id.btnmenufamilyhistory };

	private static final Class<?>[] SCREENS = { EMS.class, myImmunizations.class, myDentalVisits.class,
			MyAllergies.class, MyConditions.class, myMedications.class, MySurgeries.class, MyDoctors.class,
			MyFamilyHistory.class };

	private static String title(Activity menu) {
		return ((TextView) menu.findViewById(R.id.tvtitle)).getText().toString();
	}

	@Test
	public void chartMenuOpensEachScreenForThePersonAndRereadsTheTitleOnOk() {
		String ann = addPerson("Ann", "01/01/2001");
		Activity menu = Screens.open(myMenu.class, ann).get();
		assertEquals("Chart - Ann", title(menu));

		// Ends up holding the intent of the last screen started, which is handed back a result
		// below.
		Intent last = null;
		for (int i = 0; i < BUTTONS.length; i++) {
			click(menu, BUTTONS[i]);
			// started() takes the next started intent and checks its class. asSubclass is needed
			// because SCREENS is typed Class<?>.
			last = Screens.started(menu, SCREENS[i].asSubclass(Activity.class));
			assertEquals(ann, last.getStringExtra("peopleID"));
		}

		// The rename goes straight to the database and skips the UI, so the title can change only
		// if the menu reads the person's row again.
		ContentValues renamed = new ContentValues();
		renamed.put("name", "Anna");
		FEMIDbAdapter db = new FEMIDbAdapter(menu).open();
		db.updateDataRow("people", ann, renamed);
		db.close();
		// A cancelled result must leave the old title; only RESULT_OK makes the menu show the new
		// name.
		shadowOf(menu).receiveResult(last, Activity.RESULT_CANCELED, null);
		assertEquals("Chart - Ann", title(menu));
		shadowOf(menu).receiveResult(last, Activity.RESULT_OK, null);
		assertEquals("Chart - Anna", title(menu));

		click(menu, R.id.btnback);
		assertTrue(menu.isFinishing());
	}

	private static EditText field(Activity ems, int id) {
		return (EditText) ems.findViewById(id);
	}

	private static String caption(Activity ems) {
		return ((Button) ems.findViewById(R.id.genbtnedit)).getText().toString();
	}

	/**
	 * Samples fields from the general and details sections plus the photo button. The edit
	 * button's caption reads "Save" while editing and "Edit" otherwise.
	 */
	private static void assertEditable(Activity ems, boolean editable) {
		for (int id : new int[] { R.id.geneditname, R.id.geneditbt, R.id.deteditspecialinstructions,
				R.id.deteditsecpharmacyphone, R.id.deteditscrelationship }) {
			assertEquals(editable, field(ems, id).isEnabled());
		}
		assertEquals(editable, ems.findViewById(R.id.genbtnimg).isEnabled());
		assertEquals(editable ? "Save" : "Edit", caption(ems));
	}

	@Test
	public void emsShowsReadOnlyEditsAndSavesThePersonAndOneDetailsRow() {
		String ann = addPerson("Ann", "01/01/2001");
		Activity ems = Screens.open(EMS.class, ann).get();
		assertEquals("Ann", field(ems, R.id.geneditname).getText().toString());
		assertEquals("01/01/2001", field(ems, R.id.geneditdob).getText().toString());
		assertEquals("", field(ems, R.id.deteditinsurancecompany).getText().toString());
		assertEditable(ems, false);

		// This first click enters edit mode; the click after the typing saves and returns to
		// read-only.
		click(ems, R.id.genbtnedit);
		assertEditable(ems, true);
		for (int id : new int[] { R.id.geneditname, R.id.geneditbt, R.id.deteditpcname, R.id.deteditscname }) {
			// Masking with TYPE_MASK_CLASS drops the flag bits, so a text field with extra flags,
			// such as capitalisation, still passes.
			assertEquals(InputType.TYPE_CLASS_TEXT, field(ems, id).getInputType() & InputType.TYPE_MASK_CLASS);
		}
		type(ems, R.id.geneditname, "Anna");
		type(ems, R.id.geneditbt, "A-");
		type(ems, R.id.deteditinsurancecompany, "Acme");
		type(ems, R.id.deteditsecinsurancepolicy, "P-2");
		type(ems, R.id.deteditotherinsurancecompany, "Other Co");
		type(ems, R.id.deteditsecpharmacyname, "Corner Rx");
		type(ems, R.id.deteditscphone, "555-0199");
		click(ems, R.id.genbtnedit);
		assertEditable(ems, false);
		// Name and blood type take the typed values, while photo "none" and track "Yes" from
		// addPerson are kept by the save.
		assertEquals(Arrays.asList(Arrays.asList("Anna", "A-", "none", "Yes")),
				query("SELECT name, bloodtype, photo, track FROM people;"));
		String details = "SELECT peopleid, insurancecompany, secinsurancepolicynumber, detcol1, secpharmacyname, "
				+ "secondaryphone FROM details;";
		// The "other insurance company" field is stored in detcol1. The list holds exactly one
		// details row for the person.
		assertEquals(Arrays.asList(Arrays.asList(ann, "Acme", "P-2", "Other Co", "Corner Rx", "555-0199")),
				query(details));

		// A second edit must update the same details row: the query still expects one row, now
		// with "Best".
		click(ems, R.id.genbtnedit);
		type(ems, R.id.deteditinsurancecompany, "Best");
		click(ems, R.id.genbtnedit);
		assertEquals(Arrays.asList(Arrays.asList(ann, "Best", "P-2", "Other Co", "Corner Rx", "555-0199")),
				query(details));

		// A fresh EMS for the same id shows the saved values, so they are read from the database
		// and not held by the first screen.
		Activity again = Screens.open(EMS.class, ann).get();
		assertEquals("Best", field(again, R.id.deteditinsurancecompany).getText().toString());
		assertEquals("Corner Rx", field(again, R.id.deteditsecpharmacyname).getText().toString());
		click(again, R.id.btnback);
		assertTrue(again.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());

		// Home starts Family and finishes EMS.
		click(ems, R.id.btnhome);
		Screens.started(ems, Family.class);
		assertTrue(ems.isFinishing());
	}

	private static String picture(Activity ems) {
		return Screens.picture(ems.getWindow().getDecorView(), R.id.genimg);
	}

	/** EMS for a person with a 30x30 photo, which it shows. */
	private static Activity emsWithPhoto() throws Exception {
		File old = new File(RuntimeEnvironment.getApplication().getCacheDir(), "old.png");
		Screens.writePng(old, 30, 30);
		ContentValues v = new ContentValues();
		v.put("name", "Ann");
		v.put("photo", Uri.fromFile(old).toString());
		// insert returns the new row's id as a long, and open takes it as the "peopleID" string.
		Activity ems = Screens.open(EMS.class, String.valueOf(Screens.insert("people", v))).get();
		assertEquals("30x30", picture(ems));
		return ems;
	}

	/** A person with a photo takes a new one with the camera. */
	@Test
	public void emsCameraPhotoShowsAndIsSaved() throws Exception {
		Activity ems = emsWithPhoto();
		assertFalse(ems.findViewById(R.id.genbtnimg).isEnabled());
		click(ems, R.id.genbtnedit);
		// The camera writes a 40x20 PNG into the file EMS handed it, and the view shows that
		// picture before any save.
		File photo = Screens.camera(ems, R.id.genbtnimg, 40, 20);
		assertEquals("40x20", picture(ems));

		// Only this save click stores the camera file's URI in the people row.
		click(ems, R.id.genbtnedit);
		assertEquals(Uri.fromFile(photo).toString(), query("SELECT photo FROM people;").get(0).get(0));
	}

	@Test
	public void emsCameraCancelledKeepsThePhoto() throws Exception {
		Activity ems = emsWithPhoto();
		// The stored URI is captured before the cancelled camera, so it can be compared after the
		// next save.
		String photo = query("SELECT photo FROM people;").get(0).get(0);
		click(ems, R.id.genbtnedit);
		Screens.cameraCancelled(ems, R.id.genbtnimg);
		assertEquals("30x30", picture(ems));

		click(ems, R.id.genbtnedit);
		assertEquals(photo, query("SELECT photo FROM people;").get(0).get(0));
	}

	@Test
	public void emsGalleryPictureThatCannotBeOpenedLeavesNoRecycledPicture() throws Exception {
		Activity ems = emsWithPhoto();
		click(ems, R.id.genbtnedit);
		// galleryMissing points the gallery at a file that is never written, so opening the picked
		// picture fails.
		Screens.galleryMissing(ems, R.id.genbtnimg);
		assertFalse(Screens.showsRecycled(ems.getWindow().getDecorView(), R.id.genimg));
	}

	@Test
	public void emsGalleryPhotoShowsAndIsSaved() throws Exception {
		Activity ems = emsWithPhoto();
		click(ems, R.id.genbtnedit);
		Uri picked = Screens.gallery(ems, R.id.genbtnimg, 20, 10);
		assertEquals("20x10", picture(ems));

		click(ems, R.id.genbtnedit);
		assertEquals(picked.toString(), query("SELECT photo FROM people;").get(0).get(0));
	}
}

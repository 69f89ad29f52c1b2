/*
 * Runs one test once per record section, and each run drives that section's list screen and editor
 * through cancelled add, saved add, edit, delete, then the home and back buttons. The constructor
 * picks the Section for the run by its parameter name. listScreen keeps the list's controller for
 * the whole test. editor() and backToList() move it through pause/stop and restart/resume around
 * each editor, in the order a real switch of screens would. Typed values follow the pattern
 * "v<index><suffix>", so each list row view can be checked against the field at the same position.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Each of the eight record sections: its list screen and its editor. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = Screens.ManagedCursors.class)
public class SectionsTest {

	/**
	 * Section under test for this run, fixed once by the constructor.
	 */
	final Section s;

	public SectionsTest(String name) {
		// The name must be a key of SECTIONS; any other name leaves s null and the test fails on
		// its first use.
		this.s = SECTIONS.get(name);
	}

	/** One section: its screens, table, title and the views its list and editor use. */
	static final class Section {
		Class<? extends Activity> list, editor;
		String table, title;
		/**
		 * Resource ids for the list, its empty-state view, the add button and the editor's save
		 * and cancel buttons.
		 */
		int listView, empty, add, save, cancel;
		/**
		 * assertRowShows pairs rowViews[i] with the value typed into fields[i], so both arrays
		 * must list matching views in the same order, two entries each for immunizations and four
		 * for surgeries.
		 */
		int[] fields, rowViews;

		Section(Class<? extends Activity> list, Class<? extends Activity> editor, String table, String title,
				int listView, int empty, int add, int save, int cancel, int[] fields, int[] rowViews) {
			this.list = list;
			this.editor = editor;
			this.table = table;
			this.title = title;
			this.listView = listView;
			this.empty = empty;
			this.add = add;
			this.save = save;
			this.cancel = cancel;
			this.fields = fields;
			this.rowViews = rowViews;
		}
	}

	static final Section ALLERGIES = new Section(MyAllergies.class, Allergy.class, "allergies", "Allergies",
			R.id.lstallergies, R.id.lstallergyempty, R.id.btnAddAllergy, R.id.btnallergysave, R.id.btnallergycancel,
			new int[] { R.id.eteditallergy, R.id.etallergydate, R.id.etallergyreaction },
			new int[] { R.id.atvallergy, R.id.atvallergydate, R.id.atvreaction });
	static final Section CONDITIONS = new Section(MyConditions.class, MedicalCondition.class, "medicalconditions",
			"Conditions", R.id.lstconditions, R.id.lstconditionsempty, R.id.btnAddCondition, R.id.btnconditionsave,
			R.id.btnconditioncancel, new int[] { R.id.eteditcondition, R.id.etconditiondate, R.id.etconditiondetails },
			new int[] { R.id.atvcondition, R.id.atvconditiondate, R.id.atvdetails });
	static final Section MEDICATIONS = new Section(myMedications.class, Medication.class, "medications", "Rx",
			R.id.lstmedications, R.id.lstmedicationsempty, R.id.btnAddMedicataion, R.id.btnmedicationsave,
			R.id.btnmedicationcancel,
			new int[] { R.id.eteditmedication, R.id.etmedicationdr, R.id.etmedicationdetails },
			new int[] { R.id.atvmedication, R.id.atvmedicationdr, R.id.atvmedicationdesc });
	static final Section SURGERIES = new Section(MySurgeries.class, Surgery.class, "surgeries", "Surgeries",
			R.id.lstsurgeries, R.id.lstsurgeriesempty, R.id.btnAddSurgery, R.id.btnsurgerysave, R.id.btnsurgerycancel,
			new int[] { R.id.eteditsurgery, R.id.etsurgerydate, R.id.etsurgeryloc, R.id.etsurgeryby },
			new int[] { R.id.atvsurgery, R.id.atvsurgerydate, R.id.atvsurgerylocation, R.id.atvsurgerydoctor });
	static final Section DOCTORS = new Section(MyDoctors.class, Doctor.class, "doctors", "Doctors",
			R.id.lstdoctors, R.id.lstdoctorsempty, R.id.btnAddDoctor, R.id.btndoctorsave, R.id.btndoctorcancel,
			new int[] { R.id.eteditdoctor, R.id.etdoctortype, R.id.etdoctorphone },
			new int[] { R.id.atvdoctor, R.id.atvdoctype, R.id.atvdocnumber });
	static final Section FAMILY_HISTORY = new Section(MyFamilyHistory.class, FamilyHistory.class, "familyhistory",
			"Family History", R.id.lstfh, R.id.lstfhempty, R.id.btnAddfh, R.id.btnfhsave, R.id.btnfhcancel,
			new int[] { R.id.eteditfh, R.id.etfhrelation, R.id.etfhdetails },
			new int[] { R.id.atvfh, R.id.atvfhrelation, R.id.atvfhdetails });
	static final Section IMMUNIZATIONS = new Section(myImmunizations.class, Shot.class, "generic1", "Immunizations",
			R.id.lstimmunizations, R.id.lstimmunizationsempty, R.id.btnAddShot, R.id.btnimmunizationsave,
			R.id.btnimmunizationcancel, new int[] { R.id.eteditimmunization, R.id.etimmunizationdate },
			new int[] { R.id.atvimmunization, R.id.atvimmunizationdate });
	static final Section DENTAL = new Section(myDentalVisits.class, DentalVisit.class, "generic2", "Dental Visits",
			R.id.lstdentalvisit, R.id.lstdentalvisitempty, R.id.btnAddDentalVisit, R.id.btndentalvisitsave,
			R.id.btndentalvisitcancel,
			new int[] { R.id.eteditdentalvisit, R.id.etdentalvisitdate, R.id.etdentalvisitdetails },
			new int[] { R.id.atvdentalvisit, R.id.atvdentalvisitdate, R.id.atvdentalvisitdetails });

	/**
	 * Insertion order is kept, so the runs follow the order of the puts below.
	 */
	static final Map<String, Section> SECTIONS = new LinkedHashMap<String, Section>();
	static {
		SECTIONS.put("allergies", ALLERGIES);
		SECTIONS.put("conditions", CONDITIONS);
		SECTIONS.put("medications", MEDICATIONS);
		SECTIONS.put("surgeries", SURGERIES);
		SECTIONS.put("doctors", DOCTORS);
		SECTIONS.put("family history", FAMILY_HISTORY);
		SECTIONS.put("immunizations", IMMUNIZATIONS);
		SECTIONS.put("dental visits", DENTAL);
	}

	/**
	 * Each run is labelled with its key, such as "[family history]".
	 */
	@Parameters(name = "{0}")
	public static Collection<Object[]> sections() {
		List<Object[]> names = new ArrayList<Object[]>();
		for (String name : SECTIONS.keySet()) {
			names.add(new Object[] { name });
		}
		return names;
	}

	/**
	 * Set by Screens.open at the start of the test; list(), editor() and backToList() all need it
	 * set.
	 */
	private ActivityController<? extends Activity> listScreen;

	private Activity list() {
		return listScreen.get();
	}

	private ListView listView() {
		return (ListView) list().findViewById(s.listView);
	}

	/** Opens the editor the list started, as the host does: the list pauses and stops. */
	private Activity editor(String rowId) {
		// The "_id" extra is expected null when adding and the stored row's id when editing.
		Intent i = Screens.started(list(), s.editor);
		assertEquals(rowId, i.getStringExtra("_id"));
		// The list is paused and stopped before the editor is built, so its callbacks run in the
		// same order as a real hand-off between screens.
		listScreen.pause().stop();
		return Robolectric.buildActivity(s.editor, i).setup().get();
	}

	/** The editor finished: the list restarts and resumes. */
	private void backToList(Activity editor) {
		// The editor's save or cancel button must have finished it before the list comes back.
		assertTrue(editor.isFinishing());
		// Restarting and resuming makes the checks that follow see the list as shown after
		// returning.
		listScreen.restart().resume();
	}

	/**
	 * With suffix "a", a three-field section gets "v0a", "v1a" and "v2a".
	 */
	private void typeAll(Activity editor, String suffix) {
		for (int i = 0; i < s.fields.length; i++) {
			type(editor, s.fields[i], "v" + i + suffix);
		}
	}

	/**
	 * Only the first row is checked, so callers use it only while one record exists.
	 */
	private void assertRowShows(String suffix) {
		View row = rows(listView()).get(0);
		for (int i = 0; i < s.rowViews.length; i++) {
			assertEquals("v" + i + suffix, text(row, s.rowViews[i]));
		}
	}

	/**
	 * Counts this section's rows for one person; the id is placed unquoted into the SQL.
	 */
	private int stored(String person) {
		return query("SELECT * FROM " + s.table + " WHERE peopleid=" + person + ";").size();
	}

	@Test
	public void listAddEditDeleteCancelAndHome() {
		String ann = addPerson("Ann", "01/01/2001");
		listScreen = Screens.open(s.list, ann);
		// Expected title is the section title, " - ", then the person's name, such as "Rx - "
		// followed by the name.
		assertEquals(s.title + " - Ann", ((TextView) list().findViewById(R.id.tvmenutitle)).getText().toString());
		assertEquals(0, rows(listView()).size());
		assertEquals(View.VISIBLE, list().findViewById(s.empty).getVisibility());

		click(list(), s.add);
		Activity editor = editor(null);
		typeAll(editor, "a");
		click(editor, s.cancel);
		backToList(editor);
		// A cancelled editor must store nothing, even after every field was filled.
		assertEquals(0, stored(ann));

		click(list(), s.add);
		editor = editor(null);
		typeAll(editor, "a");
		click(editor, s.save);
		backToList(editor);
		assertEquals(1, stored(ann));
		assertRowShows("a");
		assertEquals(View.GONE, list().findViewById(s.empty).getVisibility());

		// The whole table is read without a filter, so this holds only while the saved record is
		// its sole row.
		String rowId = query("SELECT _id FROM " + s.table + ";").get(0).get(0);
		tap(listView(), 0);
		// Item 0 of the row's popup is expected to open the editor for that row.
		Screens.quickAction(0);
		editor = editor(rowId);
		// The editor must open already filled with the values saved earlier.
		for (int i = 0; i < s.fields.length; i++) {
			assertEquals("v" + i + "a", ((EditText) editor.findViewById(s.fields[i])).getText().toString());
		}
		typeAll(editor, "b");
		click(editor, s.save);
		backToList(editor);
		assertEquals(1, stored(ann));
		assertRowShows("b");

		tap(listView(), 0);
		// Item 1 is expected to delete the record at once and open no editor.
		Screens.quickAction(1);
		assertEquals(0, stored(ann));
		assertEquals(0, rows(listView()).size());
		assertEquals(View.VISIBLE, list().findViewById(s.empty).getVisibility());

		// Home must start the family screen and finish the list; a new list then checks that back
		// finishes it and starts nothing.
		click(list(), R.id.btnhome);
		Screens.started(list(), Family.class);
		assertTrue(list().isFinishing());
		Activity again = Screens.open(s.list, ann).get();
		click(again, R.id.btnback);
		assertTrue(again.isFinishing());
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}

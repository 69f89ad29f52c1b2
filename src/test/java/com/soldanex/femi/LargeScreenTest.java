/*
 * Checks that, with the "ScreenSize" preference set to "1", each screen that can pick a large
 * layout opens with its static isLarge field at 1. It also checks that the large layouts still
 * carry the views the other tests use. A second test checks the order in which the immunization
 * and dental visit lists show dates. Rows are saved through each section's own editor, using the
 * ids in SectionsTest.Section.
 */
package com.soldanex.femi;

import static com.soldanex.femi.Screens.addPerson;
import static com.soldanex.femi.Screens.click;
import static com.soldanex.femi.Screens.rows;
import static com.soldanex.femi.Screens.text;
import static com.soldanex.femi.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LargeScreenTest {

	/**
	 * Reads a static int by reflection, so getInt gets null for its instance. A screen without an
	 * isLarge field makes the test throw.
	 */
	private static int isLarge(Class<?> screen) throws Exception {
		return screen.getDeclaredField("isLarge").getInt(null);
	}

	/** Saves a row through the section's own editor, the fields typed as given. */
	private static void save(SectionsTest.Section s, String person, String... values) {
		Activity editor = Screens.open(s.editor, person).get();
		// Values fill s.fields in order; fields past the last value stay as the editor opened
		// them.
		for (int f = 0; f < values.length; f++) {
			type(editor, s.fields[f], values[f]);
		}
		click(editor, s.save);
	}

	@Test
	public void everyScreenThatPicksALargeLayoutOpensItWithScreenSizeOne() throws Exception {
		// Committed before any screen opens, so each screen finds the setting when it starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("FEMI", Context.MODE_PRIVATE).edit()
				.putString("ScreenSize", "1").commit();
		String ann = addPerson("Ann", "01/01/2001");

		Activity family = Screens.open(Family.class, null).get();
		assertEquals("Ann", text(rows((ListView) family.findViewById(R.id.lstfamily)).get(0), R.id.fmname));
		assertEquals(1, isLarge(Family.class));
		// The large AddFamily layout must still contain the blood type field.
		assertNotNull(Screens.open(AddFamily.class, null).get().findViewById(R.id.fmaddeditbt));
		assertEquals(1, isLarge(AddFamily.class));
		Activity menu = Screens.open(myMenu.class, ann).get();
		assertEquals("Chart - Ann", ((TextView) menu.findViewById(R.id.tvtitle)).getText().toString());
		assertEquals(1, isLarge(myMenu.class));

		// For each section: save "Large" into the first field, see it in the first row of the
		// list, then open that row with quick action 0. The editor is built from the intent the
		// list started, and it must show "Large" again.
		for (SectionsTest.Section s : SectionsTest.SECTIONS.values()) {
			save(s, ann, "Large");
			assertEquals(s.editor.getName(), 1, isLarge(s.editor));
			Activity list = Screens.open(s.list, ann).get();
			assertEquals(s.list.getName(), 1, isLarge(s.list));
			ListView lv = (ListView) list.findViewById(s.listView);
			assertEquals("Large", text(rows(lv).get(0), s.rowViews[0]));

			Screens.tap(lv, 0);
			Screens.quickAction(0);
			Activity editor = Screens.follow(list, s.editor).get();
			assertEquals("Large", ((EditText) editor.findViewById(s.fields[0])).getText().toString());
		}
	}

	/**
	 * Collects the second row view, the date, from each row in list order.
	 */
	private static List<String> dates(SectionsTest.Section s, String person) {
		ListView lv = (ListView) Screens.open(s.list, person).get().findViewById(s.listView);
		List<String> dates = new ArrayList<String>();
		for (View row : rows(lv)) {
			dates.add(text(row, s.rowViews[1]));
		}
		return dates;
	}

	/** Immunizations and dental visits sort on the date's digits as text, newest text first. */
	@Test
	public void immunizationsAndDentalVisitsListByTheDatesDigitsDescending() {
		String ann = addPerson("Ann", "01/01/2001");
		for (SectionsTest.Section s : new SectionsTest.Section[] { SectionsTest.IMMUNIZATIONS, SectionsTest.DENTAL }) {
			save(s, ann, "first", "01/05/2010");
			save(s, ann, "second", "12/01/2009");
			save(s, ann, "third", "03/15/2011");
			// Compared as text, the digits give "12012009" > "03152011" > "01052010", so
			// 12/01/2009 is listed first even though 2011 is later.
			assertEquals(Arrays.asList("12/01/2009", "03/15/2011", "01/05/2010"), dates(s, ann));
		}
	}
}

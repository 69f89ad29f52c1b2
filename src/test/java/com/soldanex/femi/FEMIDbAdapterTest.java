/*
 * Tests the schema FEMIDbAdapter builds on a fresh install and how it upgrades an older details
 * table. Each check reads through Screens.query, which opens the adapter and so runs any creation
 * or upgrade first. The upgrade tests build the femidata database by hand at an older version,
 * with a details row that must survive the upgrade.
 */
package com.soldanex.femi;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FEMIDbAdapterTest {

	/**
	 * The closing parenthesis is left off so that upgradeFrom can append the extra columns of a
	 * version before adding ");".
	 */
	private static final String V2_DETAILS = "create table details(_id INTEGER PRIMARY KEY AUTOINCREMENT, peopleid INTEGER, specialinstructions VARCHAR, insurancecompany VARCHAR, insurancepolicynumber VARCHAR, pharmacyname VARCHAR, pharmacyaddress VARCHAR, pharmacynumber VARCHAR, primarycontact VARCHAR, primaryphone VARCHAR, primaryrelationship VARCHAR, secondarycontact VARCHAR, secondaryphone VARCHAR, secondaryrelationship VARCHAR, detcol1 VARCHAR, detcol2 VARCHAR, detcol3 VARCHAR, detcol4 VARCHAR";

	private static final List<String> DETAILS_COLUMNS = Arrays.asList("_id", "peopleid", "specialinstructions",
			"insurancecompany", "insurancepolicynumber", "pharmacyname", "pharmacyaddress", "pharmacynumber",
			"primarycontact", "primaryphone", "primaryrelationship", "secondarycontact", "secondaryphone",
			"secondaryrelationship", "detcol1", "detcol2", "detcol3", "detcol4", "secinsurancecompany",
			"secinsurancepolicynumber", "secpharmacyname", "secpharmacyaddress", "secpharmacynumber");

	private static List<String> column(String sql, int index) {
		List<String> out = new ArrayList<String>();
		for (List<String> row : Screens.query(sql)) {
			out.add(row.get(index));
		}
		return out;
	}

	@Test
	public void newInstallCreatesEveryTable() {
		// The filter drops SQLite's own tables, such as sqlite_sequence made for AUTOINCREMENT,
		// and android_metadata.
		assertEquals(Arrays.asList("allergies", "bloodpressure", "details", "doctors", "docvisits", "familyhistory",
				"generic1", "generic2", "medicalconditions", "medications", "people", "sugar", "surgeries", "weights"),
				column("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite%' "
						+ "AND name != 'android_metadata' ORDER BY name;", 0));
		assertEquals(DETAILS_COLUMNS, column("PRAGMA table_info(details);", 1));
	}

	private static void upgradeFrom(int version, String detailsColumns) {
		Context ctx = RuntimeEnvironment.getApplication();
		// The databases folder may not exist before the first open, and openOrCreateDatabase needs
		// it.
		ctx.getDatabasePath("femidata").getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("femidata"), null);
		old.execSQL(V2_DETAILS + detailsColumns + ");");
		old.execSQL("INSERT INTO details (peopleid, specialinstructions) VALUES (7, 'keep me');");
		// The stored version is what the adapter finds when Screens.query first opens it below.
		old.setVersion(version);
		old.close();

		assertEquals(DETAILS_COLUMNS, column("PRAGMA table_info(details);", 1));
		List<List<String>> rows = Screens.query("SELECT peopleid, specialinstructions FROM details;");
		assertEquals(Arrays.asList(Arrays.asList("7", "keep me")), rows);
	}

	@Test
	public void upgradesVersion2AddingAllFiveSecondaryColumns() {
		upgradeFrom(2, "");
	}

	@Test
	public void upgradesVersion3AddingTheThreePharmacyColumns() {
		// Version 3 already has the two secondary insurance columns, so only the three pharmacy
		// columns are missing.
		upgradeFrom(3, ", secinsurancecompany VARCHAR, secinsurancepolicynumber VARCHAR");
	}
}

package com.fenvidor.focus.server.school;

import com.fenvidor.focus.server.FocusTest;
import com.fenvidor.focus.server.account.entity.Account;

import java.sql.Timestamp;
import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.UUID;

/**
 * Districts, schools and the people of schools as rows of their own, their free trials and licences,
 * and the records of the Clever stand-in's roster (stubs/clever-roster.json) that the tests sync.
 */
public abstract class SchoolFixtures extends FocusTest {

	// Districts of the roster: Riverbend and Lakeside have tokens, Hillcrest has none.
	protected static final String RIVERBEND = "1b26ca42b0e55ee7b74019a8";
	protected static final String LAKESIDE = "053b4dae9317965621051f56";
	protected static final String HILLCREST = "5ab245218de19a5d3e4498d7";
	// Riverbend's schools and people
	protected static final String RIVERBEND_ELEMENTARY = "5c12295839d8a9610ec7d682";
	protected static final String RIVERBEND_MIDDLE = "81587e4edfe50efb80e23762";
	protected static final String MARIA = "c87f1972991982570fe123b2";
	protected static final String DAVID = "e6edaff8e5633e706275d4b2";
	protected static final String GRACE = "d34e7ff3f4e15a28b57efd9b";
	protected static final String PAUL = "235f9e1b8d90c0487cd090d4";
	protected static final String LIAM = "d6eacc488def29c546e821c5";
	protected static final String SOFIA = "2ca75658c62435d28cda1a1a";
	protected static final String EMMA = "9bd8bf684af6ae126020be2d";
	protected static final String KINDERGARTEN_HOMEROOM = "0f492bfbd8ba1b11a3736e89";
	protected static final String SCIENCE = "c1591b845468fbfec8b18bd3";
	// Lakeside's
	protected static final String LAKESIDE_HIGH = "3c28f4936bcce536217b869d";
	protected static final String CEDAR_GROVE = "66c08c4c359447c03da3bc17";
	protected static final String MIA = "7ff7225af7abb337d10e0611";
	protected static final String LUCAS = "9996eac476f40263d59fca18";
	protected static final String OLIVER = "7b47c20b98474cc0856e0a2a";
	protected static final String ALGEBRA = "32e3d72ea79888fe017486c3";

	protected static String unique(String prefix) {
		// Eight characters of a random UUID keep names, codes and logins from colliding with rows
		// left by earlier runs, e.g. "School 3f2a9c1b".
		return prefix + UUID.randomUUID().toString().substring(0, 8);
	}

	protected static Timestamp inDays(int days) {
		// Dates count from now, so trial and licence ends never go stale. Negative days give a
		// past date.
		return Timestamp.from(Instant.now().plus(Duration.ofDays(days)));
	}

	/**
	 * Takes the roster's Clever ids and e-mail addresses back from rows that earlier tests or runs
	 * linked to them, so that a test's own rows are the only holders.
	 */
	protected void release(String... idsAndEmails) {
		for (String value : idsAndEmails) {
			for (String table : new String[] {"school", "instructor", "student", "parent", "class"}) {
				// A roster id may sit on any of these five tables, so each one is cleared before a
				// test links its own rows.
				jdbc.update("UPDATE " + table + " SET clever_id = NULL WHERE clever_id = ?", value);
			}
			// Renaming keeps the account row and everything that points to it. The account id in
			// the prefix keeps renamed logins apart when one address is released in several runs,
			// e.g. "old-42-maria@…".
			jdbc.update("UPDATE account SET username = CONCAT('old-', account_id, '-', username) WHERE username = ?", value);
		}
	}

	protected long newDistrict(String cleverId, long numberOfYouth) {
		// Each district gets an account of its own.
		return insert("INSERT INTO district (district_name, clever_id, account_id, number_of_youth) VALUES (?, ?, ?, ?)",
				unique("District "), cleverId, newAccount("district").getAccount_id(), numberOfYouth);
	}

	protected long newSchool(Account account, long districtId, String cleverId) {
		return insert("INSERT INTO school (school_name, account_id, district_id, clever_id, registration_code) VALUES (?, ?, ?, ?, ?)",
				unique("School "), account == null ? 0 : account.getAccount_id(), districtId, cleverId, unique("S"));
	}

	/**
	 * A free trial of the organization (ORGANIZATION: a school, LARGE_ORGANIZATION: a district,
	 * CORPORATE) that ends in the given number of days (past when negative).
	 */
	protected void trial(String type, long organizationId, int days) {
		jdbc.update("INSERT INTO free_trial (organization_id, organization_type, trial_end_date) VALUES (?, ?, ?)",
				organizationId, type, inDays(days));
	}

	/**
	 * A licence key that ended yesterday on the school, district or corporate.
	 */
	protected Timestamp expiredLicence(String table, long id) {
		Timestamp expiry = inDays(-1);
		// The table name also prefixes the id column: "school" gives school_id. Only "school",
		// "district" and "corporate" are passed here.
		jdbc.update("UPDATE " + table + " SET license_key = ?, licence_key_expiry_date = ? WHERE " + table + "_id = ?",
				unique("KEY-"), expiry, id);
		return expiry;
	}

	/**
	 * An instructor of the school whose login is the account (an e-mail address of the roster or a
	 * made-up one), linked to Clever when the id is not null.
	 */
	protected long instructor(String username, long schoolId, String cleverId) {
		Account account = newAccount("instructor");
		// A null username leaves the login that newAccount made.
		if (username != null) {
			account.setUsername(username);
			accountRepository.save(account);
		}
		return insert("INSERT INTO instructor (account_id, school_id, first_name, last_name, clever_id) VALUES (?, ?, 'Old', 'Name', ?)",
				account.getAccount_id(), schoolId, cleverId);
	}

	protected long student(long instructorId, long schoolId, String cleverId) {
		long id = newStudent(newAccount("student"), instructorId, schoolId, "Old");
		// The Clever id is written once the student row exists.
		jdbc.update("UPDATE student SET clever_id = ? WHERE student_id = ?", cleverId, id);
		return id;
	}

	protected long parent(long schoolId, long corporateId) {
		return insert("INSERT INTO parent (account_id, school_id, corporate_id, first_name) VALUES (?, ?, ?, 'Pat')",
				newAccount("parent").getAccount_id(), schoolId, corporateId);
	}

	protected long corporate(long numberOfYouth) {
		return insert("INSERT INTO corporate (account_id, number_of_youth) VALUES (?, ?)",
				newAccount("corporate").getAccount_id(), numberOfYouth);
	}

	protected Map<String, Object> row(String table, long id) {
		// Relies on the same rule that a table's id column is the table name plus "_id".
		return jdbc.queryForMap("SELECT * FROM " + table + " WHERE " + table + "_id = ?", id);
	}

}

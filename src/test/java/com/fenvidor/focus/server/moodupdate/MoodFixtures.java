package com.fenvidor.focus.server.moodupdate;

import com.fenvidor.focus.server.FocusTest;
import com.fenvidor.focus.server.config.AuthorizationHolder;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

/**
 * Rows for the mood-update and skill-update tests: students with their instructor and parent,
 * mood updates on past days, and the token a service call made outside a request forwards.
 */
public abstract class MoodFixtures extends FocusTest {

	@Autowired
	protected JdbcTemplate jdbc;

	/**
	 * Services called straight from a test reach the program through Feign with this token, as they
	 * would inside a request.
	 */
	protected String actAsAdmin() {
		String token = tokenOf(newAccount("admin"));
		AuthorizationHolder.set(token);
		return token;
	}

	@AfterEach
	void forgetToken() {
		// Cleared after every test, so a token set in one test never reaches the next.
		AuthorizationHolder.clear();
	}

	protected long insert(String sql, Object... args) {
		KeyHolder keys = new GeneratedKeyHolder();
		jdbc.update(connection -> {
			PreparedStatement ps = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			// JDBC parameters count from 1, so args[0] fills the first "?".
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			return ps;
		}, keys);
		return keys.getKey().longValue();
	}

	protected long newStudent(long standard_id) {
		// 0 stands for no instructor and no parent.
		return newStudent(standard_id, 0, 0);
	}

	protected long newStudent(long standard_id, long instructor_id, long parent_id) {
		// NULLIF turns 0 into NULL, so no instructor or parent row is referenced.
		return insert("INSERT INTO student (standard_id, instructor_id, parent_id, first_name, last_name) VALUES (?,NULLIF(?,0),NULLIF(?,0),?,?)",
				standard_id, instructor_id, parent_id, "Ana", "Ruiz");
	}

	protected long newInstructor() {
		return insert("INSERT INTO instructor (account_id, first_name, last_name, language) VALUES (?,?,?,?)",
				newAccount("instructor").getAccount_id(), "Eva", "Sol", "en");
	}

	/**
	 * A parent of a new corporate; the parent's id.
	 */
	protected long newParentOfCorporate() {
		// The corporate row comes first because the parent row holds its id.
		long corporate_id = insert("INSERT INTO corporate (account_id, language) VALUES (?,?)", newAccount("corporate").getAccount_id(), "en");
		return insert("INSERT INTO parent (account_id, corporate_id, first_name, last_name, language) VALUES (?,?,?,?,?)",
				newAccount("parent").getAccount_id(), corporate_id, "Luis", "Ruiz", "en");
	}

	/**
	 * A mood update of the student at its standard, made the given number of days ago.
	 */
	protected long moodUpdate(long student_id, long standard_id, long mood_id, String text, long sub_mood_id, String sub_mood_text, int daysAgo) {
		// Every mood update made here has pv_state LOW.
		return insert("INSERT INTO mood_update (student_id, standard_id, mood_id, text, sub_mood_id, sub_mood_text, pv_state, created_at) VALUES (?,?,?,?,?,?,?,?)",
				student_id, standard_id, mood_id, text, sub_mood_id, sub_mood_text, "LOW", daysAgo(daysAgo));
	}

	/**
	 * Moves a row of the table (whose id column is table_id) to the given number of days ago.
	 */
	protected void setCreatedAt(String table, long id, int daysAgo) {
		// The id column must be the table name plus "_id", as in mood_update and mood_update_id.
		jdbc.update("UPDATE " + table + " SET created_at = ? WHERE " + table + "_id = ?", daysAgo(daysAgo), id);
	}

	protected static Timestamp daysAgo(int days) {
		// The time of day is now's, so daysAgo(0) is the current moment.
		return Timestamp.valueOf(LocalDateTime.now().minusDays(days));
	}

	protected static Date now() {
		return new Date();
	}

}

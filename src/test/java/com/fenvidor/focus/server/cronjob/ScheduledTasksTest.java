/*
 * Runs each scheduled task on the program's ScheduledTasks bean and checks the rows, mails and
 * pushes it leaves behind. Every test builds its own schools, instructors, students, parents and
 * corporates with the CronFixtures helpers, then calls one task directly, with no caller's token.
 * The results are read back with count and small query helpers, from the mail GreenMail received
 * through mailsTo and subjectsTo, and from the list of pushes at fcm.url. Tests that own whole
 * tables empty them first or afterwards. The survey test swaps one service field of the bean and
 * always puts it back in a finally block.
 */
package com.fenvidor.focus.server.cronjob;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvidor.focus.server.youthsurveychoice.service.YouthSurveyChoiceService;

import jakarta.mail.internet.MimeMessage;

import java.net.URL;
import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Each task called on the program's own ScheduledTasks bean, over rows of the test's own.
 */
class ScheduledTasksTest extends CronFixtures {

	/**
	 * Base URL of the push receiver. Its /messages path returns every push received so far, read
	 * as one JSON array.
	 */
	@Value("${fcm.url}")
	private String fcmUrl;

	/**
	 * Used for COUNT queries and for sums of flags. queryForObject needs exactly one row back.
	 */
	private long count(String sql, Object... args) {
		return jdbc.queryForObject(sql, Long.class, args);
	}

	/**
	 * This test owns the quote and top_picks tables: only this task uses them.
	 */
	@Test
	void dailyQuoteAndTopPickFlagExactlyOneEachAndNoneWhenThereAreNone() {
		// Both tables are emptied first, so the first run has nothing to pick and must leave both
		// at zero rows.
		jdbc.update("DELETE FROM quote");
		jdbc.update("DELETE FROM top_picks");
		tasks.pickDailyQuoteAndTopPicks();
		assertThat(count("SELECT COUNT(*) FROM quote") + count("SELECT COUNT(*) FROM top_picks")).isZero();

		for (int i = 0; i < 3; i++) {
			// Two of the three quotes start flagged and all three picks do, so the run must also
			// clear the flags it does not keep.
			jdbc.update("INSERT INTO quote (quote, is_daily_quote) VALUES (?, ?)", "Quote " + i, i > 0);
			jdbc.update("INSERT INTO top_picks (title, is_daily_top_picks) VALUES (?, TRUE)", "Pick " + i);
		}
		tasks.pickDailyQuoteAndTopPicks();
		assertThat(count("SELECT COUNT(*) FROM quote WHERE is_daily_quote")).isEqualTo(1);
		assertThat(count("SELECT COUNT(*) FROM top_picks WHERE is_daily_top_picks")).isEqualTo(1);
		// Every top pick, kept or cleared, must have update_at set by the run.
		assertThat(count("SELECT COUNT(*) FROM top_picks WHERE update_at IS NULL")).isZero();
	}

	@Test
	void parentsWhoHaveNotAcceptedAChildsProfileAreMailed() throws Exception {
		Person waiting = parent();
		Person accepted = parent();
		childOf(waiting, "PENDING");
		childOf(accepted, "ACCEPTED");

		tasks.cronJobSch();

		// Only the parent whose child's access code is still PENDING is mailed, and only once. The
		// ACCEPTED one gets nothing.
		assertThat(subjectsTo(waiting.email())).containsExactly("Your child's profile is waiting for you on Clymb");
		assertThat(mailsTo(accepted.email())).isEmpty();
	}

	private Person parent() {
		var account = newAccount("parent");
		return new Person(insert("INSERT INTO parent (account_id, first_name, language) VALUES (?, 'Pat', 'en')", account.getAccount_id()),
				account.getAccount_id(), account.getUsername());
	}

	private void childOf(Person parent, String status) {
		// The child has no account and uses instructor and school 0. Only the access code row ties
		// it to the parent.
		long student = newStudent(null, 0, 0, "Kid");
		jdbc.update("INSERT INTO access_code (access_code, status, created_date, student_id, parent_id) VALUES ('123456', ?, NOW(6), ?, ?)",
				status, student, parent.id());
	}

	@Test
	void instructorRemindersCountPostsWaitingAWeekAndMissLoginsButNotTheUnsubscribedNorAnEndedTrial() throws Exception {
		long running = school(true);
		Person posts = instructor(running, "en");
		Person spanish = instructor(running, "es");
		Person away = instructor(running, "en");
		Person unsubscribed = instructor(running, "en");
		// This instructor is the only one at a school whose free trial ended yesterday.
		Person ended = instructor(school(false), "en");

		// Posts 8, 20 and 9 days old are all over a week old and the 3-day one is not. Yet the
		// expected count is 2, so the 9-day post, which differs only by its text, must be left
		// out.
		wowPost(posts, 8, "We planted a tree");
		wowPost(posts, 20, "Our class play");
		wowPost(posts, 3, "Too new to count");
		wowPost(posts, 9, "this is shit");
		// A login today keeps this instructor from also getting the missing-you mail.
		login("instructor_id", posts.id(), daysAgo(0));
		// This instructor has no login rows at all. The checks below expect the WoW mail alone, so
		// having no login is not treated as missing.
		wowPost(spanish, 10, "Mi dibujo");
		login("instructor_id", away.id(), daysAgo(7));
		// Both get a counted post and a week-old login. Either reminder would go out but for the
		// unsubscribe rows or the ended trial.
		for (Person person : List.of(unsubscribed, ended)) {
			wowPost(person, 10, "A post");
			login("instructor_id", person.id(), daysAgo(7));
		}
		// The same address is unsubscribed with types 1 and 2, and no mail of any kind may reach
		// it.
		jdbc.update("INSERT INTO unsubscribe (email_address, unsubscribe_type) VALUES (?, 1), (?, 2)", unsubscribed.email(), unsubscribed.email());
		// An instructor whose account is gone is passed over, not the end of the run.
		long gone = newAccount("instructor").getAccount_id();
		jdbc.update("DELETE FROM account WHERE account_id = ?", gone);
		// The instructor row is inserted after its account was deleted, so it points at an account
		// id that no longer exists.
		insert("INSERT INTO instructor (account_id, school_id, first_name) VALUES (?, ?, 'Gone')", gone, running);

		tasks.sendRemindersToInstructorsAboutWOWAfterNotBeingApprovedAfterOneWeekAndInstructorsWhoDoNotLoginAfterTwoDays();

		List<MimeMessage> toPosts = mailsTo(posts.email());
		// The two counted posts come in one mail, and its body repeats the count in bold.
		assertThat(toPosts).hasSize(1);
		assertThat(toPosts.get(0).getSubject()).isEqualTo("2 WoW Posts Pending Approval!");
		assertThat(body(toPosts.get(0))).contains("<b>2</b> WoW posts");
		// The es instructor gets the Spanish subject with a count of 1.
		assertThat(subjectsTo(spanish.email())).containsExactly("1 WoW Publicación Pendiente de aprobación.");
		assertThat(subjectsTo(away.email())).containsExactly("Missing you on Clymb!");
		assertThat(mailsTo(unsubscribed.email())).isEmpty();
		assertThat(mailsTo(ended.email())).isEmpty();
	}

	/**
	 * A post counts as waiting only with its wall_post_request row. created_at is set back daysOld
	 * days to age it.
	 */
	private void wowPost(Person instructor, int daysOld, String text) {
		long post = insert("INSERT INTO wall_post (student_id, instructor_id, text, type, created_at) VALUES (0, ?, ?, 'student', ?)",
				instructor.id(), text, daysAgo(daysOld));
		jdbc.update("INSERT INTO wall_post_request (wall_post_id, instructor_id) VALUES (?, ?)", post, instructor.id());
	}

	@Test
	void studentsOfAValidSchoolGetDayWeekAndMonthStreaksAndThoseOfAnEndedTrialNone() {
		Person valid = student(instructor(school(true), "en").id());
		Person ended = student(instructor(school(false), "en").id());
		// Days today, -1 and -2 (then a gap); weeks this one, -1 and -2 (week -3 empty); months
		// this one, -1 and -2 (month -3 empty), whatever the day of the run.
		LocalDate today = LocalDate.now();
		for (LocalDate day : List.of(today, today.minusDays(1), today.minusDays(2), today.minusDays(7), today.minusDays(14),
				today.minusMonths(1), today.minusMonths(2))) {
			Timestamp at = Timestamp.valueOf(day.atTime(0, 30));
			login("student_id", valid.id(), at);
			login("student_id", ended.id(), at);
		}

		tasks.cronJobSchStreakDuration();

		// Three entries, each 3, for days, weeks and months. The gaps in the logins above end each
		// streak at 3.
		assertThat(streaks(valid.id())).containsOnly(Map.entry("DAYS_IN_A_ROW", 3L), Map.entry("WEEKS_IN_A_ROW", 3L),
				Map.entry("MONTHS_IN_A_ROW", 3L));
		// The student of the ended trial gets no streak rows at all, though it has the same
		// logins.
		assertThat(streaks(ended.id())).isEmpty();
	}

	private Map<String, Long> streaks(long student) {
		Map<String, Long> streaks = new HashMap<>();
		// One map entry per streak type. A second row of the same type would replace the first.
		jdbc.query("SELECT streak_type, count FROM student_streak WHERE student_id = ?",
				rs -> { streaks.put(rs.getString(1), rs.getLong(2)); }, student);
		return streaks;
	}

	@Test
	void aCorporateWhereHalfTheYouthsReachedHappinessGetsTheNotificationInBothLanguages() throws Exception {
		// Two youths with one happy is exactly half and must notify. Three with one happy is a
		// third and must not.
		List<Long> half = corporateWithYouths(2, 1);
		List<Long> fewer = corporateWithYouths(3, 1);
		// Pushes left by earlier tests stay in the receiver, so only those after this index are
		// read.
		int pushedBefore = pushes().size();

		tasks.cronJobCorporateNotification();

		// The notification row goes to the corporate's parent and holds the same message in
		// English and Spanish.
		assertThat(jdbc.queryForList("SELECT text, text_es FROM notification WHERE notification_type = 'CORPORATE_NOTIFICATION' AND parent_id = ?",
				half.get(1))).containsExactly(Map.of("text", "Half of your youths have reached the happiness altitude today.",
						"text_es", "La mitad de tus jóvenes alcanzaron hoy la altitud de la felicidad."));
		// Both the corporate and its parent must be flagged with new notifications.
		assertThat(count("SELECT COUNT(*) FROM corporate c JOIN parent p ON p.corporate_id = c.corporate_id "
				+ "WHERE c.corporate_id = ? AND c.new_notificaitons AND p.new_notificaitons", half.get(0))).isEqualTo(1);
		// The push goes to the corporate's account topic and carries the Spanish text, matching
		// the corporate's language es rather than the parent's en.
		assertThat(pushBodiesTo(half.get(2), pushedBefore)).containsExactly("La mitad de tus jóvenes alcanzaron hoy la altitud de la felicidad.");
		assertThat(count("SELECT COUNT(*) FROM notification WHERE parent_id = ?", fewer.get(1))).isZero();
		assertThat(count("SELECT COUNT(*) FROM corporate WHERE corporate_id = ? AND new_notificaitons", fewer.get(0))).isZero();
		assertThat(pushBodiesTo(fewer.get(2), pushedBefore)).isEmpty();
	}

	private JsonNode pushes() throws Exception {
		// Each call fetches the whole list again, so the size read in one call may grow in the
		// next.
		return new ObjectMapper().readTree(new URL(fcmUrl + "/messages"));
	}

	/**
	 * The bodies of the pushes the FCM stand-in received on the account's topic after the first ones.
	 */
	private List<String> pushBodiesTo(long accountId, int first) throws Exception {
		List<String> bodies = new ArrayList<>();
		JsonNode pushes = pushes();
		// Starting at first skips earlier pushes. With account 42 the wanted topic is
		// CLYMB_42_NOTIFICATION, and a push without that path gives an empty text, which never
		// matches.
		for (int i = first; i < pushes.size(); i++) {
			if (pushes.get(i).at("/message/topic").asText().equals("CLYMB_" + accountId + "_NOTIFICATION")) {
				bodies.add(pushes.get(i).at("/message/notification/body").asText());
			}
		}
		return bodies;
	}

	/**
	 * A Spanish corporate with one parent of the youths, of whom the first happy ones made a Happy
	 * (happiness altitude) mood update today and the others a Sad one; [corporate_id, parent_id,
	 * the corporate's account_id].
	 */
	private List<Long> corporateWithYouths(int youths, int happy) {
		long account = newAccount("corporate").getAccount_id();
		// The corporate is Spanish while its parent is English, so the languages of the pushes and
		// rows can be told apart.
		long corporate = insert("INSERT INTO corporate (account_id, language) VALUES (?, 'es')", account);
		long parent = insert("INSERT INTO parent (account_id, corporate_id, first_name, language) VALUES (?, ?, 'Pat', 'en')",
				newAccount("parent").getAccount_id(), corporate);
		for (int i = 0; i < youths; i++) {
			long student = insert("INSERT INTO student (parent_id, first_name, last_name) VALUES (?, 'Yo', 'Uth')", parent);
			// With youths 3 and happy 1, index 0 gets Happy and indexes 1 and 2 get Sad. Each
			// entry is dated now, so it counts as today's.
			jdbc.update("INSERT INTO mood_update (student_id, mood_id, text, pv_state, created_at) VALUES (?, ?, ?, 'LOW', NOW(6))",
					student, i < happy ? 1 : 5, i < happy ? "Happy" : "Sad");
		}
		return List.of(corporate, parent, account);
	}

	@Test
	void eachKindOfSurveyIsAssignedOnceToThoseDueAndAFailingKindDoesNotStopTheOthers() {
		long district = insert("INSERT INTO district (district_name) VALUES ('Survey district')");
		long school = insert("INSERT INTO school (school_name, district_id) VALUES ('Survey school', ?)", district);
		Person instructor = instructor(school, "en");
		long youth = student(instructor.id()).id();
		// Each survey kind is paired with the id that should receive it: the youth, the
		// instructor, the school or the district.
		Map<String, Long> assignees = Map.of("YOUTH", youth, "INSTRUCTOR", instructor.id(), "ORGANIZATION", school,
				"LARGE_ORGANIZATION", district);
		Map<String, Long> surveys = new HashMap<>();
		// Starting yesterday makes these surveys due. The YOUTH survey starting tomorrow must
		// never be assigned.
		Date yesterday = Date.valueOf(LocalDate.now().minusDays(1));
		assignees.keySet().forEach(kind -> surveys.put(kind, survey(kind, yesterday)));
		long notYetDue = survey("YOUTH", Date.valueOf(LocalDate.now().plusDays(1)));

		// The real service is saved before a throwing one replaces it.
		YouthSurveyChoiceService youthService = (YouthSurveyChoiceService) ReflectionTestUtils.getField(tasks, "youthSurveyChoiceService");
		// Every youth survey lookup now throws while the other kinds use their real services.
		ReflectionTestUtils.setField(tasks, "youthSurveyChoiceService", (YouthSurveyChoiceService) date -> {
			throw new IllegalStateException("youth surveys failed");
		});
		try {
			tasks.assignSurvey();
		} finally {
			ReflectionTestUtils.setField(tasks, "youthSurveyChoiceService", youthService);
		}
		// The failed kind assigns nothing while the district survey is still assigned, so one
		// kind's failure does not stop the rest.
		assertThat(choices(surveys.get("YOUTH"), youth)).isZero();
		assertThat(choices(surveys.get("LARGE_ORGANIZATION"), district)).isEqualTo(1);

		// Two more runs with the real service give the youth its survey, and must still leave one
		// choice per assignee.
		tasks.assignSurvey();
		tasks.assignSurvey();
		assignees.forEach((kind, assignee) -> assertThat(choices(surveys.get(kind), assignee)).as(kind).isEqualTo(1));
		assertThat(count("SELECT COUNT(*) FROM survey_choice WHERE survey_id = ?", notYetDue)).isZero();
		// The survey tables hold only this test's rows: each run assigns every due survey to everyone.
		jdbc.update("DELETE FROM survey_choice");
		jdbc.update("DELETE FROM survey");
	}

	private long survey(String kind, Date start) {
		return insert("INSERT INTO survey (survey_for, title, start_date) VALUES (?, ?, ?)", kind, "Survey for " + kind, start);
	}

	private long choices(long survey, long assignee) {
		return count("SELECT COUNT(*) FROM survey_choice WHERE survey_id = ? AND assignee_id = ?", survey, assignee);
	}

	@Test
	void cleverSyncReachesSyncAllAsAnAdministratorAndSyncsTheStandInsSchools() {
		// An admin account exists so the sync can act as an administrator.
		newAccount("admin");
		String mariaOrtiz = "c87f1972991982570fe123b2";
		// A Clever id belongs to one instructor: the one a former run of this test left gives it up.
		jdbc.update("UPDATE instructor SET clever_id = NULL WHERE clever_id = ?", mariaOrtiz);
		// The district, school and instructor carry Clever ids, which the sync matches to the data
		// it receives.
		long district = insert("INSERT INTO district (district_name, clever_id) VALUES ('Riverbend', '1b26ca42b0e55ee7b74019a8')");
		long school = insert("INSERT INTO school (school_name, clever_id, district_id) VALUES ('Riverbend Elementary', '5c12295839d8a9610ec7d682', ?)",
				district);
		long maria = insert("INSERT INTO instructor (account_id, school_id, first_name, last_name, clever_id) VALUES (?, ?, 'Old', 'Name', ?)",
				newAccount("instructor").getAccount_id(), school, mariaOrtiz);

		tasks.cleverSync();

		// The old name must be replaced by the synced one, and last_sync set within the last five
		// minutes.
		assertThat(count("SELECT COUNT(*) FROM instructor WHERE instructor_id = ? AND first_name = 'Maria' AND last_name = 'Ortiz' "
				+ "AND last_sync > NOW() - INTERVAL 5 MINUTE", maria)).isEqualTo(1);
	}

	@Test
	void aLastSocioEmotionalTestThirtyDaysOldSetsBothFlagsAndTwentyNineDoesNot() {
		long instructor = instructor(school(true), "en").id();
		long thirty = student(instructor).id();
		long twentyNine = student(instructor).id();
		long newerTest = student(instructor).id();
		// Only each student's latest result counts: newerTest has a 40-day-old result but also a
		// 5-day-old one.
		testResult(thirty, 30);
		testResult(twentyNine, 29);
		testResult(newerTest, 40);
		testResult(newerTest, 5);

		tasks.is30DaysPassedToLastSocioEmotionalTest();

		// 2 means both flags were set, and 0 means neither.
		assertThat(flags(thirty)).isEqualTo(2);
		assertThat(flags(twentyNine)).isZero();
		assertThat(flags(newerTest)).isZero();
	}

	private void testResult(long student, int daysAgo) {
		jdbc.update("INSERT INTO socio_emotional_test_result (student_id, score, created_at) VALUES (?, 3, ?)", student, daysAgo(daysAgo));
	}

	private long flags(long student) {
		// Each of the two flags adds 0 or 1, so the sum is 0, 1 or 2.
		return count("SELECT should_auto_show_assessment + should_force_socio_emotional_assessment FROM student WHERE student_id = ?", student);
	}

}

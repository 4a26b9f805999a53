package com.fenvidor.focus.server.cronjob;

import com.fenvidor.focus.server.FocusTest;
import com.fenvidor.focus.server.config.AuthorizationHolder;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeMessage;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Rows for the scheduled tasks: schools whose free trial is running or has ended (set up here, the
 * licence checks stay in force), their instructors and students, logins as activities, and the mail
 * GreenMail received on the test mail port.
 */
public abstract class CronFixtures extends FocusTest {

	/**
	 * GreenMail listens on MAIL_PORT, or 18025 if it is unset. The program's mail sender must use
	 * the same port, or no mail is received.
	 */
	@RegisterExtension
	static final GreenMailExtension MAIL = new GreenMailExtension(
			new ServerSetup(Integer.parseInt(System.getenv().getOrDefault("MAIL_PORT", "18025")), null, "smtp"));

	@Autowired
	protected ScheduledTasks tasks;

	protected record Person(long id, long accountId, String email) {
	}

	/**
	 * The tasks run outside any request: no caller's token.
	 */
	@BeforeEach
	void noCaller() {
		AuthorizationHolder.clear();
	}

	/**
	 * A negative count gives a time in the future: daysAgo(-30) is 30 days ahead.
	 */
	protected static Timestamp daysAgo(long days) {
		return Timestamp.valueOf(LocalDateTime.now().minusDays(days));
	}

	/**
	 * A school without a licence key, on a free trial that ends in a month (running) or ended
	 * yesterday.
	 */
	protected long school(boolean trialRunning) {
		long school = newSchool(null);
		// A trial end of yesterday means the trial has ended. An end 30 days ahead means it is
		// running.
		jdbc.update("INSERT INTO free_trial (organization_id, organization_type, trial_end_date) VALUES (?, 'ORGANIZATION', ?)",
				school, trialRunning ? daysAgo(-30) : daysAgo(1));
		return school;
	}

	protected Person instructor(long schoolId, String language) {
		var account = newAccount("instructor");
		long id = insert("INSERT INTO instructor (account_id, school_id, first_name, last_name, language) VALUES (?, ?, 'Ina', 'Teach', ?)",
				account.getAccount_id(), schoolId, language);
		return new Person(id, account.getAccount_id(), account.getUsername());
	}

	/**
	 * A student of the instructor with a login account and an ACCEPTED access code.
	 */
	protected Person student(long instructorId) {
		var account = newAccount("student");
		// The student is created with school id 0.
		long id = newStudent(account, instructorId, 0, "Stu");
		newAccessCode(id, "ACCEPTED");
		return new Person(id, account.getAccount_id(), account.getUsername());
	}

	/**
	 * A login (activity of type 1) of the student or instructor at that time.
	 */
	protected void login(String column, long id, Timestamp at) {
		// The column name is joined into the SQL text. It must be student_id or instructor_id, as
		// the callers pass.
		jdbc.update("INSERT INTO activity (activity_type_id, " + column + ", start_date_time, created_at) VALUES (1, ?, ?, ?)", id, at, at);
	}

	protected static List<MimeMessage> mailsTo(String address) throws MessagingException {
		List<MimeMessage> found = new ArrayList<>();
		for (MimeMessage message : MAIL.getReceivedMessages()) {
			// Only the first TO recipient is compared, ignoring case. A message with no TO header
			// makes getRecipients return null and this line throw.
			if (address.equalsIgnoreCase(message.getRecipients(Message.RecipientType.TO)[0].toString())) {
				found.add(message);
			}
		}
		return found;
	}

	protected static List<String> subjectsTo(String address) throws MessagingException {
		List<String> subjects = new ArrayList<>();
		for (MimeMessage message : mailsTo(address)) {
			subjects.add(message.getSubject());
		}
		return subjects;
	}

	protected static String body(MimeMessage message) throws Exception {
		// For a text body, getContent returns the String itself. A multipart body would give only
		// the object's toString.
		return message.getContent().toString();
	}

}

/*
 * Checks that unsubscribing an instructor's address from one reminder type leaves the other
 * reminder sent by the same scheduled task in place. A pending wall post ten days old and a last
 * login seven days ago would qualify the instructor for both reminders. After the unsubscribe,
 * running the task sends only the pending-post email.
 */
package com.fenvidor.focus.server.unsubscribe;

import static org.assertj.core.api.Assertions.assertThat;

import com.fenvidor.focus.server.cronjob.CronFixtures;
import com.fenvidor.focus.server.unsubscribe.model.UnsubscribeType;
import com.fenvidor.focus.server.unsubscribe.request.UnsubscribeRequest;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

class UnsubscribeTest extends CronFixtures {

	@Test
	void anAddressUnsubscribedFromTheMissingYouReminderStillGetsThePendingPostsOne() throws Exception {
		Person instructor = instructor(school(true), "en");
		long post = insert("INSERT INTO wall_post (student_id, instructor_id, text, type, created_at) VALUES (0, ?, 'Our garden', 'student', ?)",
				instructor.id(), daysAgo(10));
		jdbc.update("INSERT INTO wall_post_request (wall_post_id, instructor_id) VALUES (?, ?)", post, instructor.id());
		login("instructor_id", instructor.id(), daysAgo(7));

		assertThat(post("/api/unsubscribe/from", null, new UnsubscribeRequest(instructor.email(),
				UnsubscribeType.DID_NOT_LOGIN_AFTER_TWO_DAYS), String.class).getStatusCode()).isEqualTo(HttpStatus.OK);
		// A blank address is refused with 400.
		assertThat(post("/api/unsubscribe/from", null, new UnsubscribeRequest(" ", UnsubscribeType.DID_NOT_LOGIN_AFTER_TWO_DAYS),
				String.class).getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
		tasks.sendRemindersToInstructorsAboutWOWAfterNotBeingApprovedAfterOneWeekAndInstructorsWhoDoNotLoginAfterTwoDays();

		assertThat(subjectsTo(instructor.email())).containsExactly("1 WoW Post Pending Approval!");
	}

}

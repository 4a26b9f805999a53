/*
 * Calls each Feign client used by the notification code under the token that caller() stores in
 * AuthorizationHolder, and checks the rows, flags and pushes those calls leave. One test covers
 * the reads and flag writes for instructor, parent, corporate and standard, along with a WoW-post
 * notification and a Firebase push. The other shows that unknown ids come back as null and that a
 * call made after the holder is cleared fails.
 */
package com.fenvidor.focus.server.notification;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.fenvidor.focus.server.client.CorporateClient;
import com.fenvidor.focus.server.client.InstructorClient;
import com.fenvidor.focus.server.client.NotificationClient;
import com.fenvidor.focus.server.client.ParentClient;
import com.fenvidor.focus.server.client.PushNotificationClient;
import com.fenvidor.focus.server.client.StandardClient;
import com.fenvidor.focus.server.config.AuthorizationHolder;
import com.fenvidor.focus.server.corporate.request.SetNewNotificationsForCorporateRequest;
import com.fenvidor.focus.server.fcm.dto.PushNotificationDTO;
import com.fenvidor.focus.server.fcm.request.SendFirebasePushNotificationRequest;
import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.instructor.request.GetInstructorByIdRequest;
import com.fenvidor.focus.server.instructor.request.SetNewNotificationsForInstructorRequest;
import com.fenvidor.focus.server.notification.request.ReviewWOWPostNotification;
import com.fenvidor.focus.server.parent.entity.Parent;
import com.fenvidor.focus.server.parent.request.SetNewNotificationsForParentRequest;
import com.fenvidor.focus.server.standard.request.GetByStandardIdRequest;
import com.fenvidor.focus.server.toppicks.request.GetByIdRequest;

import feign.FeignException;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The Feign clients of the notification jobs call this program with the caller's token.
 */
class NotificationClientsTest extends NotificationFixtures {

	@Autowired
	private InstructorClient instructorClient;

	@Autowired
	private ParentClient parentClient;

	@Autowired
	private CorporateClient corporateClient;

	@Autowired
	private StandardClient standardClient;

	@Autowired
	private NotificationClient notificationClient;

	@Autowired
	private PushNotificationClient pushNotificationClient;

	@Test
	void eachClientReachesItsEndpoint() {
		// Must run first, so that every client call below carries a token.
		caller();
		Person instructor = instructor("es");
		Person corporate = corporate("es");
		Person parent = parent(corporate.id(), "es");
		// Standard id 7, which the standard lookup below names Grade 6.
		Person student = student(instructor.id(), parent.id(), 7, "en");

		Instructor foundInstructor = instructorClient.getInstructorById(new GetInstructorByIdRequest(instructor.id()));
		assertThat(foundInstructor.getFirst_name()).isEqualTo(instructor.name());
		assertThat(foundInstructor.getAccount_id()).isEqualTo(instructor.accountId());
		assertThat(foundInstructor.getLanguage()).isEqualTo("es");
		// Each flag is written through the client and then read straight from its column.
		instructorClient.setNewNotificationsForInstructor(new SetNewNotificationsForInstructorRequest(instructor.id(), true));
		assertThat(flag("instructor", instructor.id())).isTrue();

		Parent foundParent = parentClient.getParentById(new GetByIdRequest(parent.id()));
		assertThat(foundParent.getCorporate_id()).isEqualTo(corporate.id());
		assertThat(foundParent.getAccount_id()).isEqualTo(parent.accountId());
		// The parent flag call takes a list of parent ids.
		parentClient.setNewNotifications(new SetNewNotificationsForParentRequest(List.of(parent.id()), true));
		assertThat(flag("parent", parent.id())).isTrue();

		assertThat(corporateClient.getById(new GetByIdRequest(corporate.id())).getAccount_id()).isEqualTo(corporate.accountId());
		corporateClient.setNewNotifications(new SetNewNotificationsForCorporateRequest(corporate.id(), true));
		assertThat(flag("corporate", corporate.id())).isTrue();

		assertThat(standardClient.getById(new GetByStandardIdRequest(7)).getStandard_name()).isEqualTo("Grade 6");

		// With null text the stored text is " posted on WoW", keeping its leading space and with
		// no ": text" part.
		assertThat(notificationClient.reviewWOWPost(new ReviewWOWPostNotification(student.id(), null)).getMessage())
				.isEqualTo("The notification has been sent.");
		assertThat(rows("SELECT text FROM notification WHERE student_id = ?", student.id()))
				.extracting(row -> row.get("text")).containsExactly(" posted on WoW");

		long account = newAccount("student").getAccount_id();
		// The push is addressed by account id; onlyPushTo then requires exactly one message on
		// that account's topic.
		pushNotificationClient.sendFirebasePushNotification(new SendFirebasePushNotificationRequest(List.of(
				PushNotificationDTO.builder().account_id(account).title("Hi").build())));
		assertThat(onlyPushTo(account).path("notification").path("title").asText()).isEqualTo("Hi");
	}

	@Test
	void unknownIdsComeBackAsNullAndACallWithoutTokenIsRefused() {
		caller();
		assertThat(instructorClient.getInstructorById(new GetInstructorByIdRequest(-1))).isNull();
		assertThat(parentClient.getParentById(new GetByIdRequest(-1))).isNull();
		assertThat(corporateClient.getById(new GetByIdRequest(-1))).isNull();
		assertThat(standardClient.getById(new GetByStandardIdRequest(-1))).isNull();

		// After clearing, the next call goes out without a token; either 401 or 403 is accepted.
		AuthorizationHolder.clear();
		assertThatThrownBy(() -> standardClient.getById(new GetByStandardIdRequest(7))).isInstanceOf(FeignException.class)
				.satisfies(e -> assertThat(((FeignException) e).status()).isIn(401, 403));
	}

}

/*
 * Checks the dashboard's lookup endpoints and its handling of an unknown graph type. The timezone
 * details restate the asked dates in the zone of a given time. The drop-down lists hold reference
 * rows plus the classes the caller may see. An unknown graph type is answered with 400. The class
 * checks use instructor, school and admin accounts, and each of them sees a different set of
 * classes.
 */
package com.fenvidor.focus.server.dashboard;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvidor.focus.server.account.entity.Account;

import java.time.LocalDateTime;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The timezone details and the lists the analytics dashboard offers, and a graph type the
 * dashboard does not know.
 */
class DashboardListsTest extends DashboardFixtures {

	private static final String DROP_DOWNS = "/api/dashboard/get/dropDownsForAnalyticsData";

	@Test
	void timezoneDetailsWriteTheDatesInTheZoneOfTheCallersTime() {
		// An activity with neither a student nor an instructor, starting at 10:00 inside the asked
		// dates; the details report its start as activity_date.
		activity(1, 0, 0, LocalDateTime.of(2001, 1, 1, 10, 0), 5, 0);
		JsonNode details = answer("/api/dashboard/get/current/timezone/details", admin(), "en",
				Map.of("zonedDateTime", "2026-01-01T10:00:00+05:00[Asia/Karachi]",
						"fromDate", ts(LocalDateTime.of(2001, 1, 1, 0, 0)).getTime(),
						"toDate", ts(LocalDateTime.of(2001, 1, 7, 23, 0)).getTime()));

		assertThat(details.get("timeZone").asText()).isEqualTo("Asia/Karachi");
		// fromDate_org keeps the asked time at +0000, while the other dates add the zone's five
		// hours: 00:00 becomes 05:00, 23:00 on the 7th becomes 04:00 on the 8th, and the
		// activity's 10:00 becomes 15:00.
		assertThat(details.get("fromDate_org").asText()).isEqualTo("2001-01-01T00:00:00:000+0000");
		assertThat(details.get("fromDate").asText()).isEqualTo("2001-01-01T05:00:00:000+0500");
		assertThat(details.get("toDate").asText()).isEqualTo("2001-01-08T04:00:00:000+0500");
		assertThat(details.get("activity_date").asText()).isEqualTo("2001-01-01T15:00:00:000+0500");
	}

	@Test
	void listsHoldTheReferenceRowsAndTheInstructorsClasses() {
		Account account = newAccount("instructor");
		long school = newSchool(null);
		long instructor = newInstructor(account, school);
		// Class names get a random suffix, so the checks below compare only the first word.
		newClass("Zebras " + unique(), instructor, school);
		newClass("Ants " + unique(), instructor, school);
		// A class of another instructor in the same school, which must not appear in the caller's
		// list.
		newClass("Other " + unique(), newInstructor(newAccount("instructor"), school), school);

		JsonNode lists = answer(DROP_DOWNS, tokenOf(account), "en", Map.of());

		assertThat(lists.get("genders").toString()).isEqualTo("[{\"en\":\"Male\",\"es\":\"Masculino\"},"
				+ "{\"en\":\"Female\",\"es\":\"Femenino\"},{\"en\":\"Other\",\"es\":\"Otro\"}]");
		assertThat(lists.get("ethnicity")).hasSize(8);
		assertThat(lists.get("ethnicity").get(0).get("en").asText()).isEqualTo("White European");
		assertThat(lists.get("grades").get(0).get("grade_name").asText()).isEqualTo("Kindergarten to Grade 2");
		assertThat(lists.get("question_types")).extracting(t -> t.get("name").asText())
				.containsExactly("Self-awareness", "Self-management", "Social awareness", "Relationship skills", "Responsible decision-making");
		// Ants comes before Zebras although it was made after it, so the classes are listed by
		// name.
		assertThat(lists.get("classes")).extracting(c -> c.get("class_name").asText().split(" ")[0]).containsExactly("Ants", "Zebras");
		assertThat(lists.get("relationship_skills").fieldNames()).toIterable()
				.containsExactly("COMMUNICATION", "WORKING_TOGETHER", "ASK_FOR_HELP", "PEER_PRESSURE");
	}

	@Test
	void aSchoolGetsTheClassesOfItsOwnSchoolOnly() {
		Account owner = newAccount("school");
		long school = newSchool(owner);
		long other = newSchool(newAccount("school"));
		long instructor = newInstructor(newAccount("instructor"), school);
		newClass("Own " + unique(), instructor, school);
		newClass("Foreign " + unique(), newInstructor(newAccount("instructor"), other), other);
		String token = tokenOf(owner);

		assertThat(answer(DROP_DOWNS, token, "en", Map.of("school_id", school)).get("classes"))
				.extracting(c -> c.get("class_name").asText().split(" ")[0]).containsExactly("Own");
		// A school account that asks for another school's id gets classes as JSON null, not as an
		// empty list.
		assertThat(answer(DROP_DOWNS, token, "en", Map.of("school_id", other)).get("classes").isNull()).isTrue();
		// The same id asked for by an admin returns the other school's class.
		assertThat(answer(DROP_DOWNS, admin(), "en", Map.of("school_id", other)).get("classes"))
				.extracting(c -> c.get("class_name").asText().split(" ")[0]).containsExactly("Foreign");
	}

	@Test
	void aGraphTypeTheDashboardDoesNotKnowIsABadRequest() {
		// The body holds nothing but the graph type.
		assertThat(send(GRAPH, admin(), "en", body("NO_SUCH_GRAPH")).getStatusCode().value()).isEqualTo(400);
	}

}

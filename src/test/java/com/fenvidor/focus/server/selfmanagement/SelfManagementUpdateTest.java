package com.fenvidor.focus.server.selfmanagement;

import static org.assertj.core.api.Assertions.assertThat;

import com.fenvidor.focus.server.client.SelfManagementUpdateClient;
import com.fenvidor.focus.server.moodupdate.MoodFixtures;
import com.fenvidor.focus.server.responsibledecisionmaking.model.AssessmentOccurrenceByStandards;
import com.fenvidor.focus.server.responsibledecisionmaking.request.GetByStudentIdsAndFromDateAndToDateRequest;
import com.fenvidor.focus.server.selfmanagement.entity.SelfManagementUpdate;
import com.fenvidor.focus.server.selfmanagement.service.SelfManagementUpdateService;
import com.fenvidor.focus.server.selfmanagement.wrapper.SelfManagementUpdateWrapper;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Student a is in grades 3 to 5, b in grades 6 to 12; b's last update is older than the dates asked
 * for.
 */
class SelfManagementUpdateTest extends MoodFixtures {

	@Autowired
	private SelfManagementUpdateService service;

	@Autowired
	private SelfManagementUpdateClient client;

	private long a;
	private long b;
	private SelfManagementUpdate a1;
	private SelfManagementUpdate a2;
	private SelfManagementUpdate b1;

	private SelfManagementUpdate create(long student_id, long standard_id, long data_set_id, int daysAgo) {
		Map<String, Object> dataSet = jdbc.queryForMap("SELECT * FROM data_set WHERE data_set_id = ?", data_set_id);
		SelfManagementUpdate update = new SelfManagementUpdate();
		update.setStudent_id(student_id);
		update.setStandard_id(standard_id);
		update.setData_set_id(data_set_id);
		update.setText((String) dataSet.get("text_to_display"));
		update.setText_es((String) dataSet.get("text_to_display_es"));
		update.setScore(0.5);
		update = service.createSelfManagementUpdate(update);
		setCreatedAt("self_management_update", update.getSelf_management_update_id(), daysAgo);
		return update;
	}

	@BeforeEach
	void updatesOverSeveralDays() {
		a = newStudent(4);
		b = newStudent(9);
		a1 = create(a, 4, 1, 3);
		a2 = create(a, 4, 3, 1);
		b1 = create(b, 9, 1, 2);
		create(b, 9, 5, 20);
		actAsAdmin();
	}

	@Test
	void createAndReadTheUpdates() {
		assertThat(a1.getScore()).isEqualTo(4.0);
		assertThat(a2.getScore()).isEqualTo(3.0);

		List<SelfManagementUpdateWrapper> log = service.getSelfManagementUpdateLogByStudentId(a, 0, 10, "createdAt", "desc").getContent();
		assertThat(log).extracting(SelfManagementUpdateWrapper::getSelf_management_update_id)
				.containsExactly(a2.getSelf_management_update_id(), a1.getSelf_management_update_id());
		assertThat(log.get(0).getColor()).isEqualTo("#F9A825");
		assertThat(log.get(0).getText()).isEqualTo("I took a short break");
		var page = service.getByStudentId(a, 0, 1, "createdAt", "asc");
		assertThat(page.getTotalElements()).isEqualTo(2);
		assertThat(page.getContent()).singleElement().satisfies(w -> {
			assertThat(w.getSelf_management_update_id()).isEqualTo(a1.getSelf_management_update_id());
			assertThat(w.getColor()).isEqualTo("#2E7D32");
		});

		assertThat(service.getSelfManagementUpdateById(a1.getSelf_management_update_id()).getData_set_id()).isEqualTo(1);
		assertThat(service.getById(a1.getSelf_management_update_id()).getStandard_id()).isEqualTo(4);
		var categoryAndScore = service.getCategoryAndScoreBySelfManagementUpdateIdAndScore(a1.getSelf_management_update_id(), 2.5);
		assertThat(categoryAndScore.getCategory().getCategory_name()).isEqualTo("Strong");
		assertThat(categoryAndScore.getScore()).isEqualTo(2.5);
		assertThat(service.getTextList()).contains(new String[] { "I took slow deep breaths", "Respiré hondo y despacio" });

		assertThat(service.findByStudentIdAndBetweenFromDateAndEndDate(a, daysAgo(2).toString().substring(0, 10), daysAgo(0).toString().substring(0, 10)))
				.extracting(SelfManagementUpdate::getSelf_management_update_id).containsExactly(a2.getSelf_management_update_id());
		assertThat(service.getSelfManagementUpdateByStudentIds(List.of(a, b), daysAgo(10), now()))
				.extracting(SelfManagementUpdate::getSelf_management_update_id)
				.containsExactly(a1.getSelf_management_update_id(), b1.getSelf_management_update_id(), a2.getSelf_management_update_id());
	}

	@Test
	void occurrencesByStandardsAndTheirAverages() {
		AssessmentOccurrenceByStandards byStandards = service.getByStudentIdsAndFromDateAndToDate(Set.of(a, b), daysAgo(10), now());
		assertThat(byStandards.get_3_5()).filteredOn(o -> o.getText_to_display().equals("I took slow deep breaths")).singleElement()
				.satisfies(o -> {
					assertThat(o.getOccurrence()).isEqualTo(1);
					assertThat(o.getCount()).isEqualTo(0.5);
					assertThat(o.getOccurrence_average()).isEqualTo(50.0);
				});
		assertThat(byStandards.get_6_12()).filteredOn(o -> o.getText_to_display().equals("I took slow deep breaths")).singleElement()
				.satisfies(o -> assertThat(o.getOccurrence_average()).isEqualTo(100.0));
		assertThat(byStandards.get_6_12()).filteredOn(o -> o.getText_to_display().equals("I gave up")).singleElement()
				.satisfies(o -> assertThat(o.getOccurrence()).isZero());

		var occurrences = client.getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(
				GetByStudentIdsAndFromDateAndToDateRequest.builder().student_ids(Set.of(a, b)).from_date(daysAgo(10)).to_date(now()).build());
		assertThat(occurrences).filteredOn(o -> o.getText_to_display().equals("I took slow deep breaths")).singleElement().satisfies(o -> {
			assertThat(o.getOccurrence()).isEqualTo(2);
			assertThat(o.getCount()).isEqualTo(1.0);
			assertThat(o.getOccurrence_average()).isEqualTo(66.67);
		});
		assertThat(occurrences).filteredOn(o -> o.getText_to_display().equals("I took a short break")).singleElement()
				.satisfies(o -> assertThat(o.getOccurrence_average()).isEqualTo(33.33));
		assertThat(occurrences).filteredOn(o -> o.getText_to_display().equals("I gave up")).singleElement()
				.satisfies(o -> assertThat(o.getOccurrence()).isZero());
	}

}

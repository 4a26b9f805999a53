package com.fenvidor.focus.server.relationshipskills;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvidor.focus.server.client.RelationshipSkillsUpdateClient;
import com.fenvidor.focus.server.data.model.OccurrenceAndOccurrenceAverage;
import com.fenvidor.focus.server.dataset.model.AssessmentChildCategory;
import com.fenvidor.focus.server.moodupdate.MoodFixtures;
import com.fenvidor.focus.server.relationshipskills.entity.RelationshipSkillsUpdate;
import com.fenvidor.focus.server.relationshipskills.request.GetByStudentIdsAndFromDateAndToDateAndAssessmentChildCategoryRequest;
import com.fenvidor.focus.server.relationshipskills.service.RelationshipSkillsUpdateService;
import com.fenvidor.focus.server.relationshipskills.wrapper.RelationshipSkillsUpdateWrapper;
import com.fenvidor.focus.server.responsibledecisionmaking.model.AssessmentOccurrenceByStandards;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.server.ResponseStatusException;

/**
 * Student a is in grades 3 to 5, b in grades 6 to 12; b's last update is older than the dates asked
 * for. An update's data sets are its communication, working together, ask for help and peer
 * pressure answers.
 */
class RelationshipSkillsUpdateTest extends MoodFixtures {

	@Autowired
	private RelationshipSkillsUpdateService service;

	@Autowired
	private RelationshipSkillsUpdateClient client;

	@Autowired
	private ObjectMapper objectMapper;

	private long a;
	private long b;
	private RelationshipSkillsUpdate a1;
	private RelationshipSkillsUpdate a2;
	private RelationshipSkillsUpdate b1;

	private RelationshipSkillsUpdate newUpdate(long student_id, long standard_id, String data_set_ids) {
		RelationshipSkillsUpdate update = new RelationshipSkillsUpdate();
		update.setStudent_id(student_id);
		update.setStandard_id(standard_id);
		update.setData_set_ids(data_set_ids);
		return update;
	}

	private RelationshipSkillsUpdate create(long student_id, long standard_id, String data_set_ids, int daysAgo) {
		RelationshipSkillsUpdate update = service.createRelationshipSkillsUpdate(newUpdate(student_id, standard_id, data_set_ids));
		setCreatedAt("relationship_skills_update", update.getRelationship_skills_update_id(), daysAgo);
		return update;
	}

	@BeforeEach
	void updatesOverSeveralDays() {
		a = newStudent(4);
		b = newStudent(9);
		a1 = create(a, 4, "24, 15,18 ,21", 3);
		a2 = create(a, 4, "16,19,22,25", 1);
		b1 = create(b, 9, "15,20,23,26", 2);
		create(b, 9, "17,19,23,26", 20);
		actAsAdmin();
	}

	private Object occurrences(AssessmentChildCategory category, boolean byStandards) {
		return client.getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(GetByStudentIdsAndFromDateAndToDateAndAssessmentChildCategoryRequest.builder()
				.student_ids(Set.of(a, b)).from_date(daysAgo(10)).to_date(now()).assessmentChildCategory(category).shouldFilterWithStandard(byStandards).build());
	}

	private List<OccurrenceAndOccurrenceAverage> list(Object answer) {
		return objectMapper.convertValue(answer, new TypeReference<List<OccurrenceAndOccurrenceAverage>>() {
		});
	}

	private static OccurrenceAndOccurrenceAverage of(List<OccurrenceAndOccurrenceAverage> list, String text) {
		return list.stream().filter(o -> o.getText_to_display().equals(text)).findFirst().orElseThrow();
	}

	@Test
	void createAndReadTheUpdates() {
		assertThat(a1.getData_set_ids()).isEqualTo("15,18,21,24");
		assertThat(a1.getOriginal_scores()).isEqualTo("4.0,4.0,4.0,4.0");
		assertThat(a2.getScore()).isEqualTo(2.75);
		assertThat(a1.getText()).isEqualTo("I shared my ideas clearly,I did my part in the group,I asked for help when I needed it,I said no to something unkind");

		List<RelationshipSkillsUpdateWrapper> log = service.getRelationshipSkillsUpdateLogByStudentId(a, 0, 10, "createdAt", "desc").getContent();
		assertThat(log).extracting(RelationshipSkillsUpdateWrapper::getRelationship_skills_update_id)
				.containsExactly(a2.getRelationship_skills_update_id(), a1.getRelationship_skills_update_id());
		assertThat(log.get(0).getCommunication().getData_set_id()).isEqualTo(16);
		assertThat(log.get(0).getCommunication().getText()).isEqualTo("I spoke up a little");
		assertThat(log.get(0).getCommunication().getColor()).isEqualTo("#F9A825");
		assertThat(log.get(0).getPeer_pressure().getText_es()).isEqualTo("No estaba seguro de qué hacer");
		var page = service.getByStudentId(a, 0, 1, "createdAt", "asc");
		assertThat(page.getTotalElements()).isEqualTo(2);
		assertThat(page.getContent()).singleElement().satisfies(w -> {
			assertThat(w.getRelationship_skills_update_id()).isEqualTo(a1.getRelationship_skills_update_id());
			assertThat(w.getWorking_together().getData_set_id()).isEqualTo(18);
			assertThat(w.getAsking_for_help().getText()).isEqualTo("I asked for help when I needed it");
		});

		assertThat(service.getRelationshipSkillsUpdateById(a1.getRelationship_skills_update_id()).getData_set_ids()).isEqualTo("15,18,21,24");
		assertThat(service.getById(a1.getRelationship_skills_update_id()).getStandard_id()).isEqualTo(4);
		var categoryAndScore = service.getCategoryAndScoreByRelationshipSkillsUpdateIdAndScore(a1.getRelationship_skills_update_id(), 3.5);
		assertThat(categoryAndScore.getCategory().getCategory_name()).isEqualTo("Strong");
		assertThat(categoryAndScore.getScore()).isEqualTo(3.5);
		assertThat(service.getTextList()).contains(new String[] { "I spoke up a little", "Hablé un poco" });
		assertThat(service.getTextList(AssessmentChildCategory.PEER_PRESSURE)).containsSubsequence(
				new String[] { "I said no to something unkind", "Dije que no a algo poco amable" },
				new String[] { "I was not sure what to do", "No estaba seguro de qué hacer" },
				new String[] { "I went along with the group", "Me dejé llevar por el grupo" });

		assertThat(service.findByStudentIdAndBetweenFromDateAndEndDate(a, daysAgo(2).toString().substring(0, 10), daysAgo(0).toString().substring(0, 10)))
				.extracting(RelationshipSkillsUpdate::getRelationship_skills_update_id).containsExactly(a2.getRelationship_skills_update_id());
		assertThat(service.getRelationshipSkillsUpdateByStudentIds(List.of(a, b), daysAgo(10), now()))
				.extracting(u -> u.getRelationship_skills_update_id())
				.containsExactly(a1.getRelationship_skills_update_id(), b1.getRelationship_skills_update_id(), a2.getRelationship_skills_update_id());
		assertThat(service.getAllOrderByRelationshipSkillsUpdateId()).extracting(RelationshipSkillsUpdate::getRelationship_skills_update_id)
				.containsSubsequence(a1.getRelationship_skills_update_id(), a2.getRelationship_skills_update_id());
	}

	@Test
	void createWantsOneKnownAnswerForEachPart() {
		assertThatThrownBy(() -> service.createRelationshipSkillsUpdate(newUpdate(a, 4, null)))
				.isInstanceOf(ResponseStatusException.class).hasMessageContaining("No data set ids were given.");
		assertThatThrownBy(() -> service.createRelationshipSkillsUpdate(newUpdate(a, 4, "15,18,21")))
				.hasMessageContaining("Four data set ids are needed, one for each part.");
		assertThatThrownBy(() -> service.createRelationshipSkillsUpdate(newUpdate(a, 4, "15,18,21,999")))
				.hasMessageContaining("The data set was not found.");
		assertThatThrownBy(() -> service.createRelationshipSkillsUpdate(newUpdate(a, 4, "15,18,21,16")))
				.hasMessageContaining("No peer pressure answer was given.");
	}

	@Test
	void occurrencesOfAPartByStandardsOrOfAllParts() {
		AssessmentOccurrenceByStandards byStandards = objectMapper.convertValue(occurrences(AssessmentChildCategory.COMMUNICATION, true),
				AssessmentOccurrenceByStandards.class);
		assertThat(byStandards.get_3_5()).filteredOn(o -> o.getText_to_display().equals("I shared my ideas clearly")).singleElement()
				.satisfies(o -> {
					assertThat(o.getOccurrence()).isEqualTo(1);
					assertThat(o.getCount()).isEqualTo(0.5);
					assertThat(o.getOccurrence_average()).isEqualTo(50.0);
				});
		assertThat(byStandards.get_6_12()).filteredOn(o -> o.getText_to_display().equals("I shared my ideas clearly")).singleElement()
				.satisfies(o -> assertThat(o.getOccurrence_average()).isEqualTo(100.0));
		assertThat(byStandards.get_6_12()).filteredOn(o -> o.getText_to_display().equals("I kept my thoughts to myself")).singleElement()
				.satisfies(o -> assertThat(o.getOccurrence()).isZero());

		List<OccurrenceAndOccurrenceAverage> communication = list(occurrences(AssessmentChildCategory.COMMUNICATION, false));
		assertThat(of(communication, "I shared my ideas clearly")).satisfies(o -> {
			assertThat(o.getOccurrence()).isEqualTo(2);
			assertThat(o.getCount()).isEqualTo(1.0);
			assertThat(o.getOccurrence_average()).isEqualTo(66.67);
		});
		assertThat(of(communication, "I spoke up a little").getOccurrence_average()).isEqualTo(33.33);
		assertThat(communication).noneMatch(o -> o.getText_to_display().equals("I did my part in the group"));

		List<OccurrenceAndOccurrenceAverage> allParts = list(occurrences(null, false));
		assertThat(of(allParts, "I shared my ideas clearly").getOccurrence_average()).isEqualTo(16.67);
		assertThat(of(allParts, "I did not ask for help").getOccurrence()).isEqualTo(1);
		assertThat(of(allParts, "I did not ask for help").getOccurrence_average()).isEqualTo(8.33);
	}

}

package com.fenvidor.focus.server.relationshipskills.repository;

import com.fenvidor.focus.server.assessment.model.AssessmentOccurrence;
import com.fenvidor.focus.server.data.model.OccurrenceAndOccurrenceAverage;
import com.fenvidor.focus.server.dataset.model.AssessmentChildCategory;
import com.fenvidor.focus.server.relationshipskills.dto.RelationshipSkillsUpdateDTO;
import com.fenvidor.focus.server.utils.AppUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Plain JDBC reads of relationship_skills_update. An update holds its four parts as comma lists
 * (data_set_ids, text, text_es) in the order communication, working together, ask for help, peer
 * pressure; a part is read at its getPosition place.
 */
@Repository
public class RelationshipSkillsUpdateCriteriaRepositoryImpl implements RelationshipSkillsUpdateCriteriaRepository {

	@Autowired
	private JdbcTemplate jdbcTemplate;

	/**
	 * Reads only the DTO's columns; data_set_ids, original_scores and the dates are not carried
	 * over.
	 */
	private static RelationshipSkillsUpdateDTO mapRow(ResultSet rs, int i) throws SQLException {
		return RelationshipSkillsUpdateDTO.builder()
				.relationship_skills_update_id(rs.getLong("relationship_skills_update_id"))
				.student_id(rs.getLong("student_id"))
				.standard_id(rs.getLong("standard_id"))
				.score(rs.getDouble("score"))
				.text(rs.getString("text"))
				.text_es(rs.getString("text_es"))
				.build();
	}

	@Override
	public List<RelationshipSkillsUpdateDTO> findByStudentIdsAndBetweenFromDateAndToDate2(Set<Long> student_ids, Date fromDate, Date toDate) {
		// This check also keeps the query from building "IN()", which is not valid SQL.
		if (AppUtils.isNullOrEmpty(student_ids)) {
			return new ArrayList<>();
		}
		// One placeholder per id; the ids come first in args, then the two ends of the range.
		String inSql = String.join(",", Collections.nCopies(student_ids.size(), "?"));
		List<Object> args = new ArrayList<>(student_ids);
		// Both ends become Timestamps, and BETWEEN includes them. A toDate at midnight therefore
		// leaves out the rest of that day.
		args.add(new Timestamp(fromDate.getTime()));
		args.add(new Timestamp(toDate.getTime()));
		String SQL = "SELECT * FROM relationship_skills_update re_up WHERE re_up.student_id IN(%s) " +
				"AND re_up.created_at BETWEEN ? AND ? ORDER BY re_up.created_at DESC ";
		// Only the "?" placeholders are formatted into the SQL; the values are bound as
		// parameters.
		return jdbcTemplate.query(String.format(SQL, inSql), RelationshipSkillsUpdateCriteriaRepositoryImpl::mapRow, args.toArray());
	}

	/**
	 * Every distinct answer given for the part, with zero counts, in data set order. No part (null)
	 * gives an empty list.
	 */
	@Override
	public List<AssessmentOccurrence> getTextToDisplay2(AssessmentChildCategory assessmentChildCategory) {
		// text[0], the data set id, only sets the order and is not copied into the result.
		return getTexts(assessmentChildCategory).stream()
				.map(text -> AssessmentOccurrence.builder()
						.text_to_display(text[1])
						.text_to_display_es(text[2])
						.mood_id(0L)
						.count(0.0)
						.occurrence(0L)
						.occurrence_average(0.0)
						.build())
				.collect(Collectors.toList());
	}

	/**
	 * Same texts as getTextToDisplay2.
	 */
	@Override
	public List<OccurrenceAndOccurrenceAverage> getTextToDisplay3(AssessmentChildCategory assessmentChildCategory) {
		return getTexts(assessmentChildCategory).stream()
				.map(text -> OccurrenceAndOccurrenceAverage.builder()
						.text_to_display(text[1])
						.text_to_display_es(text[2])
						.count(0.0)
						.occurrence(0L)
						.occurrence_average(0.0)
						.build())
				.collect(Collectors.toList());
	}

	/**
	 * The order createRelationshipSkillsUpdate writes; 0 for null.
	 */
	@Override
	public int getPosition(AssessmentChildCategory assessmentChildCategory) {
		if (assessmentChildCategory == null) {
			return 0;
		}
		switch (assessmentChildCategory) {
			case COMMUNICATION:
				return 1;
			case WORKING_TOGETHER:
				return 2;
			case ASK_FOR_HELP:
				return 3;
			case PEER_PRESSURE:
				return 4;
			default:
				return 0;
		}
	}

	/**
	 * Null for an unknown id.
	 */
	@Override
	public RelationshipSkillsUpdateDTO findById(long relationship_skills_update_id) {
		String SQL = "SELECT * FROM relationship_skills_update WHERE relationship_skills_update_id = ? ";
		List<RelationshipSkillsUpdateDTO> list = jdbcTemplate.query(SQL, RelationshipSkillsUpdateCriteriaRepositoryImpl::mapRow, relationship_skills_update_id);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * [data_set_id, text, text_es] of the part, once each, ordered by data set id. Lists are split
	 * on plain commas, as the service splits them when it counts, so the texts compare equal.
	 */
	private List<String[]> getTexts(AssessmentChildCategory assessmentChildCategory) {
		// A null part has position 0, which becomes -1 here, and the check below turns it into an
		// empty list.
		int index = getPosition(assessmentChildCategory) - 1;
		if (index < 0) {
			return new ArrayList<>();
		}
		// GROUP BY merges only identical whole lists. The same answer inside different lists is
		// merged by the map below.
		String SQL = "SELECT data_set_ids, text, text_es FROM relationship_skills_update " +
				"GROUP BY data_set_ids, text, text_es ORDER BY MIN(relationship_skills_update_id) ASC ";
		Map<String, String[]> texts = new LinkedHashMap<>();
		jdbcTemplate.query(SQL, rs -> {
			String data_set_ids = rs.getString("data_set_ids");
			String text = rs.getString("text");
			String text_es = rs.getString("text_es");
			// A row with any NULL list is skipped rather than giving a partial item.
			if (data_set_ids == null || text == null || text_es == null) {
				return;
			}
			// split drops trailing empty strings, so a list ending in commas can have fewer than
			// four entries, and the bounds check below skips it.
			String[] ids = data_set_ids.split(",");
			String[] textParts = text.split(",");
			String[] textEsParts = text_es.split(",");
			if (index >= ids.length || index >= textParts.length || index >= textEsParts.length) {
				return;
			}
			// Only the id is trimmed, for parsing. The texts keep their spaces so they stay equal
			// to the service's pieces.
			String[] item = { ids[index].trim(), textParts[index], textEsParts[index] };
			// The key joins all three fields with a newline, so one id with two different texts
			// gives two items. The first one seen wins.
			texts.putIfAbsent(String.join("\n", item), item);
		});
		// sorted is stable here, so items with the same id keep the oldest-first order of the
		// query.
		return texts.values().stream()
				.sorted(Comparator.comparingLong(RelationshipSkillsUpdateCriteriaRepositoryImpl::idOf))
				.collect(Collectors.toList());
	}

	private static long idOf(String[] item) {
		try {
			return Long.parseLong(item[0]);
		} catch (NumberFormatException e) {
			// An id that does not parse sorts last.
			return Long.MAX_VALUE;
		}
	}

}

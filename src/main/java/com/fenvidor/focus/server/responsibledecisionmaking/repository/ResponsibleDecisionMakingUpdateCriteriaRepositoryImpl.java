/*
 * Reads responsible decision making update records for reports, using JPA Criteria queries for
 * grouped counts and JdbcTemplate SQL for row and text lookups. The choices analysis groups one
 * set of students' updates in a date range by data set and text pair. mapToAssessmentOccurance
 * then merges those counts into the full pair list from getTextToDisplay, so pairs nobody chose
 * still appear with zero, and sets each pair's percentage of all occurrences. Row queries turn
 * each table row into a DTO through mapRow.
 */
package com.fenvidor.focus.server.responsibledecisionmaking.repository;

import com.fenvidor.focus.server.assessment.model.AssessmentOccurrence;
import com.fenvidor.focus.server.data.model.OccurrenceAndOccurrenceAverage;
import com.fenvidor.focus.server.responsibledecisionmaking.dto.ResponsibleDecisionMakingUpdateDTO;
import com.fenvidor.focus.server.responsibledecisionmaking.entity.ResponsibleDecisionMakingUpdate;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.utils.DigitUtils;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Tuple;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Expression;
import jakarta.persistence.criteria.Order;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;
import jakarta.persistence.criteria.Selection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class ResponsibleDecisionMakingUpdateCriteriaRepositoryImpl implements ResponsibleDecisionMakingUpdateCriteriaRepository {

	private final EntityManager em;
	private final JdbcTemplate jdbcTemplate;

	public ResponsibleDecisionMakingUpdateCriteriaRepositoryImpl(EntityManager em, JdbcTemplate jdbcTemplate) {
		this.em = em;
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * Per data set and text pair, counts the students' updates in the range as occurrence, and as
	 * count divides that by the number of students, rounded to two places. For example, 7 updates
	 * across 3 students give occurrence 7 and count 2.33.
	 */
	@Override
	public List<AssessmentOccurrence> getChoicesAnalysisByStudentIdsAndBetweenFromDateAndToDate(List<Long> studentIds, Date fromDate, Date toDate) {
		// Null or empty ids skip the query but still go through the merge, so every known pair
		// comes back with zero counts.
		if (AppUtils.isNullOrEmpty(studentIds)) {
			return mapToAssessmentOccurance(new ArrayList<>());
		}

		CriteriaBuilder qb = em.getCriteriaBuilder();
		CriteriaQuery<Tuple> c = qb.createQuery(Tuple.class);
		List<Predicate> predicates = new ArrayList<>();
		Root<ResponsibleDecisionMakingUpdate> rootResponsibleDecisionMakingUpdate = c.from(ResponsibleDecisionMakingUpdate.class);
		predicates.add(qb.in(rootResponsibleDecisionMakingUpdate.get("student_id")).value(studentIds));
		// between is inclusive, so updates stamped exactly at fromDate or toDate are counted.
		predicates.add(qb.between(rootResponsibleDecisionMakingUpdate.<Date>get("createdAt"), fromDate, toDate));
		Expression<Number> occurrence = qb.coalesce(qb.count(rootResponsibleDecisionMakingUpdate), 0);
		// Casting the student count to double makes the division floating point, so 7 over 3
		// yields 2.333 and not 2 before the database round trims it.
		Expression<Number> quot = qb.coalesce(qb.quot(qb.count(rootResponsibleDecisionMakingUpdate.get("responsible_decision_making_update_id")), (double) studentIds.size()), 0.0);
		Expression<Double> roundExpression = qb.function("round", Double.class, quot, qb.literal(2));
		c.multiselect(
						rootResponsibleDecisionMakingUpdate.get("text").alias("text_to_display"),
						rootResponsibleDecisionMakingUpdate.get("text_es").alias("text_to_display_es"),
						roundExpression.alias("count"),
						occurrence.alias("occurrence"))
				.where(predicates.toArray(new Predicate[0]));

		// data_set_id is in the grouping, so one text pair under two data sets gives two rows.
		// Ordering by data set keeps rows in the same order as getTextToDisplay, which the merge
		// relies on.
		c.groupBy(rootResponsibleDecisionMakingUpdate.get("data_set_id"), rootResponsibleDecisionMakingUpdate.get("text"), rootResponsibleDecisionMakingUpdate.get("text_es"));
		c.orderBy(qb.asc(rootResponsibleDecisionMakingUpdate.get("data_set_id")));

		TypedQuery<Tuple> typedQuery = em.createQuery(c);
		// The casts expect the provider to return count as a Double and occurrence as a Long. mood
		// id is fixed at 0 because it has no meaning for these records.
		List<AssessmentOccurrence> list = typedQuery.getResultList()
				.stream()
				.map(tuple -> new AssessmentOccurrence(0L, (String) tuple.get("text_to_display"), (String) tuple.get("text_to_display_es"), (double) tuple.get("count"), (long) tuple.get("occurrence"), 0.0, null))
				.collect(Collectors.toList());
		return mapToAssessmentOccurance(list);
	}

	/**
	 * Returns raw rows for the given students in the date range, newest first, and an empty list
	 * when no ids are given.
	 */
	@Override
	public List<ResponsibleDecisionMakingUpdateDTO> findByStudentIdsAndBetweenFromDateAndToDate2(Set<Long> student_ids, Date fromDate, Date toDate) {
		if (AppUtils.isNullOrEmpty(student_ids))
			return new ArrayList<>();
		// One placeholder per id. Three ids give "?,?,?", which is spliced into the IN clause.
		String inSql = String.join(",", Collections.nCopies(student_ids.size(), "?"));
		List<Object> args = new ArrayList<>(student_ids);
		// The timestamps are appended after the ids because the two BETWEEN placeholders follow
		// the IN list in the SQL.
		args.add(new Timestamp(fromDate.getTime()));
		args.add(new Timestamp(toDate.getTime()));

		// %S upper-cases its argument, which leaves the string of question marks and commas
		// unchanged.
		String SQL = "SELECT * FROM responsible_decision_making_update re_up WHERE re_up.student_id IN(%S) AND re_up.created_at BETWEEN ? AND ? ORDER BY re_up.created_at DESC ";
		return jdbcTemplate.query(String.format(SQL, inSql), args.toArray(), ResponsibleDecisionMakingUpdateCriteriaRepositoryImpl::mapRow);
	}

	/**
	 * Merges counts into the full list of known texts so every text appears, with zero counts
	 * where nothing matched; the result follows getTextToDisplay's order, not the input list's.
	 * Each count is copied once, so a pair under two data sets takes each data set's counts in
	 * turn (both lists are in data set order).
	 */
	public List<AssessmentOccurrence> mapToAssessmentOccurance(List<AssessmentOccurrence> list) {
		List<AssessmentOccurrence> textToDisplayList = getTextToDisplay();
		if (!AppUtils.isNullOrEmpty(list)) {
			for (AssessmentOccurrence a : textToDisplayList) {
				list.stream()
						.filter(o -> o.getText_to_display().equals(a.getText_to_display()) && o.getText_to_display_es().equals(a.getText_to_display_es()))
						.findFirst()
						.ifPresent(o -> {
							a.setCount(o.getCount());
							a.setOccurrence(o.getOccurrence());
							list.remove(o);
						});
			}
		}

		// Total of occurrences over all pairs, used as the base for each pair's percentage.
		long totalOccurrence = textToDisplayList.stream().map(AssessmentOccurrence::getOccurrence).reduce(0L, Long::sum);
		// peek sets the percentage on the same objects the list holds. For example, 5 occurrences
		// out of 20 give 25.0.
		return textToDisplayList.stream().peek(t -> t.setOccurrence_average(DigitUtils.doubleHalfUpWithScaleOf2(((double) t.getOccurrence() / totalOccurrence) * 100))).collect(Collectors.toList());
	}

	/**
	 * Gives the same pairs in the same data set order as getTextToDisplay, but through plain SQL,
	 * with every numeric field zero.
	 */
	@Override
	public List<AssessmentOccurrence> getTextToDisplay2() {
		String SQL = "SELECT data_set_id, text, text_es FROM responsible_decision_making_update GROUP BY data_set_id, text, text_es ORDER BY data_set_id ASC ";

		return jdbcTemplate.query(SQL, (rs, i) ->
				AssessmentOccurrence.builder()
						.text_to_display(rs.getString("text"))
						.text_to_display_es(rs.getString("text_es"))
						.mood_id(0L)
						.count(0.0)
						.occurrence(0L)
						.occurrence_average(0.0)
						.build());
	}

	/**
	 * Lists every distinct data set and text pair in the whole table, with no filter since the
	 * predicate list stays empty. Each call builds new zeroed objects, which
	 * mapToAssessmentOccurance then fills and changes.
	 */
	@Override
	public List<AssessmentOccurrence> getTextToDisplay() {
		CriteriaBuilder qb = em.getCriteriaBuilder();
		CriteriaQuery<Tuple> c = qb.createQuery(Tuple.class);
		List<Predicate> predicates = new ArrayList<>();
		Root<ResponsibleDecisionMakingUpdate> rootResponsibleDecisionMakingUpdate = c.from(ResponsibleDecisionMakingUpdate.class);
		c.multiselect(
						rootResponsibleDecisionMakingUpdate.get("text").alias("text_to_display"),
						rootResponsibleDecisionMakingUpdate.get("text_es").alias("text_to_display_es"))
				.where(predicates.toArray(new Predicate[0]));

		c.groupBy(rootResponsibleDecisionMakingUpdate.get("data_set_id"), rootResponsibleDecisionMakingUpdate.get("text"), rootResponsibleDecisionMakingUpdate.get("text_es"));
		c.orderBy(qb.asc(rootResponsibleDecisionMakingUpdate.get("data_set_id")));

		TypedQuery<Tuple> typedQuery = em.createQuery(c);
		return typedQuery.getResultList()
				.stream()
				.map(tuple -> new AssessmentOccurrence(0L, (String) tuple.get("text_to_display"), (String) tuple.get("text_to_display_es"), 0.0, 0L, 0.0, null))
				.collect(Collectors.toList());
	}

	@Override
	public ResponsibleDecisionMakingUpdateDTO findById(long responsible_decision_making_update_id) {
		String SQL = "SELECT * FROM responsible_decision_making_update WHERE responsible_decision_making_update_id = ? ";
		// queryForObject throws when no row matches, which ends in null here; any other failure is
		// thrown.
		try {
			return jdbcTemplate.queryForObject(SQL, ResponsibleDecisionMakingUpdateCriteriaRepositoryImpl::mapRow, responsible_decision_making_update_id);
		} catch (EmptyResultDataAccessException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Runs the same distinct pair query as getTextToDisplay2 but builds
	 * OccurrenceAndOccurrenceAverage objects, with count, occurrence and average all zero.
	 */
	@Override
	public List<OccurrenceAndOccurrenceAverage> getTextToDisplay3() {
		String SQL = "SELECT data_set_id, text, text_es FROM responsible_decision_making_update GROUP BY data_set_id, text, text_es ORDER BY data_set_id ASC ";
		return jdbcTemplate.query(SQL, (rs, i) ->
				OccurrenceAndOccurrenceAverage.builder()
						.text_to_display(rs.getString("text"))
						.text_to_display_es(rs.getString("text_es"))
						.count(0.0)
						.occurrence(0L)
						.occurrence_average(0.0)
						.build());
	}

	/**
	 * Maps one table row to a DTO by column name. Both findById and the student date range query
	 * use it, and the row index is ignored.
	 */
	private static ResponsibleDecisionMakingUpdateDTO mapRow(ResultSet rs, int i) throws SQLException {
		return ResponsibleDecisionMakingUpdateDTO.builder()
				.responsible_decision_making_update_id(rs.getLong("responsible_decision_making_update_id"))
				.student_id(rs.getLong("student_id"))
				.standard_id(rs.getLong("standard_id"))
				.data_set_id(rs.getLong("data_set_id"))
				.score(rs.getDouble("score"))
				.text(rs.getString("text"))
				.text_es(rs.getString("text_es"))
				.createdAt(rs.getTimestamp("created_at"))
				.build();
	}
}

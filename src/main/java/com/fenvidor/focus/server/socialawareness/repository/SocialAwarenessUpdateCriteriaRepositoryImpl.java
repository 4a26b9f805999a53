/*
 * Reads social awareness update rows for reports, using JPA criteria queries and plain JDBC side
 * by side. For a set of students and a date range, the friendship analysis groups rows by data set
 * and text, counts them, divides by the number of students, then copies those results onto the
 * full list of distinct texts. Each text then gets its share of all occurrences as a percentage.
 * The other methods return raw rows as DTOs, one row by id, or the distinct text list in two
 * result shapes.
 */
package com.fenvidor.focus.server.socialawareness.repository;

import com.fenvidor.focus.server.assessment.model.AssessmentOccurrence;
import com.fenvidor.focus.server.data.model.OccurrenceAndOccurrenceAverage;
import com.fenvidor.focus.server.socialawareness.dto.SocialAwarenessUpdateDTO;
import com.fenvidor.focus.server.socialawareness.entity.SocialAwarenessUpdate;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.utils.DigitUtils;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Tuple;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Expression;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class SocialAwarenessUpdateCriteriaRepositoryImpl implements SocialAwarenessUpdateCriteriaRepository {

	@Autowired
	EntityManager entityManager;
	@Autowired
	private JdbcTemplate jdbcTemplate;
	
	/**
	 * Maps the current result set row to a DTO by column name; the list query and findById both
	 * use it, so their SELECT must return all these columns.
	 */
	private static SocialAwarenessUpdateDTO mapRow(ResultSet rs, int i) throws SQLException {
		return SocialAwarenessUpdateDTO.builder()
				.social_awareness_update_id(rs.getLong("social_awareness_update_id"))
				.student_id(rs.getLong("student_id"))
				.standard_id(rs.getLong("standard_id"))
				.data_set_id(rs.getLong("data_set_id"))
				.score(rs.getDouble("score"))
				.text(rs.getString("text"))
				.text_es(rs.getString("text_es"))
				.createdAt(rs.getTimestamp("created_at"))
				.build();
	}

	@Override
	public List<AssessmentOccurrence> getFriendshipAnalysisByStudentIdsAndBetweenFromDateAndToDate(
			List<Long> studentIds, Date fromDate, Date toDate) {
		// With no students the merge still runs on an empty list, so the caller gets every text
		// with zero count and occurrence.
		if(AppUtils.isNullOrEmpty(studentIds)) {
			return mapToAssessmentOccurance(new ArrayList<>());
		}
		
		CriteriaBuilder qb = entityManager.getCriteriaBuilder();
		CriteriaQuery<Tuple> c = qb.createQuery(Tuple.class);
		List<Predicate> predicates = new ArrayList<>();

		Root<SocialAwarenessUpdate> rootSocialAwarenessUpdate = c.from(SocialAwarenessUpdate.class);
		

		// Add mandatory conditions
		predicates.add(qb.in(rootSocialAwarenessUpdate.get("student_id")).value(studentIds));
		predicates.add(qb.between(rootSocialAwarenessUpdate.<Date>get("createdAt"), fromDate, toDate));
		
		// Number of rows in each data set and text group.
		Expression<Number> occurrence = qb.coalesce(qb.count(rootSocialAwarenessUpdate), 0);
		// Average rows per student; the size is cast to double so the division is not integer
		// division, e.g. 5 rows for 2 students gives 2.5.
		Expression<Number> quot = qb.coalesce(qb.quot(qb.count(rootSocialAwarenessUpdate.get("social_awareness_update_id")), (double)studentIds.size()), 0.0);
		// Rounds in the database to two decimals, e.g. 7 rows for 3 students gives 2.33.
		Expression<Double> roundExpression = qb.function("round", Double.class, quot, qb.literal(2));
		
		c.multiselect(
				rootSocialAwarenessUpdate.get("text").alias("text_to_display"),
				rootSocialAwarenessUpdate.get("text_es").alias("text_to_display_es"),
				roundExpression.alias("count"),
				occurrence.alias("occurrence")
				)
		.where(predicates.toArray(new Predicate[] {}));
		
		// Grouping by data set as well as text means a text pair used by two data sets gives two
		// rows; ordering by data set matches getTextToDisplay, which the merge relies on.
		c.groupBy(rootSocialAwarenessUpdate.get("data_set_id"), rootSocialAwarenessUpdate.get("text"), rootSocialAwarenessUpdate.get("text_es"));
		c.orderBy(qb.asc(rootSocialAwarenessUpdate.get("data_set_id")));
		TypedQuery<Tuple> typedQuery = entityManager.createQuery(c);
		
		// The casts require the provider to return the rounded value as a Double and the count as
		// a Long; mood id is 0 and average is filled in later by the merge.
		List<AssessmentOccurrence> list = typedQuery.getResultList().stream()
		.map(tuple -> new AssessmentOccurrence(
				0L,
				(String)tuple.get("text_to_display"),
				(String)tuple.get("text_to_display_es"),
				(double)tuple.get("count"),
				(long)tuple.get("occurrence"),
				0.0,
				null))
				.collect(Collectors.toList());
		
		return mapToAssessmentOccurance(list);
	}

	@Override
	public List<SocialAwarenessUpdateDTO> findByStudentIdsAndBetweenFromDateAndToDate2(Set<Long> student_ids,
			Date fromDate,
			Date toDate) {
					
		if(AppUtils.isNullOrEmpty(student_ids)) {
			return new ArrayList<>();
		}
		// One placeholder per id, e.g. 3 ids give "?,?,?"; %S upper-cases its argument, which
		// leaves the question marks unchanged.
		String inSql = String.join(",", Collections.nCopies(student_ids.size(), "?"));
		
		// Argument order must match the placeholders: ids first, then the two range bounds, passed
		// as Timestamps so the time of day is kept.
		List<Object> args = new ArrayList<>(student_ids);
		args.add(new Timestamp(fromDate.getTime()));
		args.add(new Timestamp(toDate.getTime()));
		
		// Newest rows first.
		String SQL = "SELECT * FROM social_awareness_update so_up WHERE so_up.student_id IN(%S) AND so_up.created_at BETWEEN ? AND ? ORDER BY so_up.created_at DESC ";
		
		return jdbcTemplate.query(String.format(SQL, inSql), args.toArray(), SocialAwarenessUpdateCriteriaRepositoryImpl::mapRow);
	}
	
	/**
	 * Starts from every distinct text pair in the table, so texts with no matching rows still
	 * appear with zero values. Query results are matched on both the English and Spanish text.
	 * Each result is copied once: both lists are in data set order, so a pair under two data sets
	 * takes each data set's counts in turn.
	 */
	public List<AssessmentOccurrence> mapToAssessmentOccurance(List<AssessmentOccurrence> list){
		// Fresh zeroed objects from each call, so setting counts on them changes nothing else.
		List<AssessmentOccurrence> textToDisplayList = getTextToDisplay();
		if(!AppUtils.isNullOrEmpty(list)) {
			for(AssessmentOccurrence a : textToDisplayList) {
				list.stream()
				.filter(o -> o.getText_to_display().equals(a.getText_to_display()) && o.getText_to_display_es().equals(a.getText_to_display_es()))
				.findFirst()
				.ifPresent(o -> {
					a.setCount(o.getCount());
					a.setOccurrence(o.getOccurrence());
					// Removing the matched result lets a later entry with the same text pair find
					// the next data set's row instead.
					list.remove(o);
				});
			}
		}
		
		// Sum over all texts, e.g. occurrences 3 and 1 give 4.
		final long totalOccurrence = textToDisplayList
		.stream()
		.map(AssessmentOccurrence::getOccurrence)
		.reduce(0L, Long::sum);
		
		return textToDisplayList
		.stream()
		.peek(t -> t.setOccurrence_average(DigitUtils.doubleHalfUpWithScaleOf2((double)t.getOccurrence() / totalOccurrence * 100.0)))
		.collect(Collectors.toList());
	}
	
	
	@Override
	public List<AssessmentOccurrence> getTextToDisplay2() {
		// Same grouping and order as getTextToDisplay, with every value zeroed; data_set_id is
		// selected only for grouping and ordering and is not read.
		String SQL = "SELECT data_set_id, text, text_es FROM social_awareness_update GROUP BY data_set_id, text, text_es ORDER BY data_set_id ASC ";
		
		return jdbcTemplate
		.query(SQL, (rs, i) -> {
					return 
					AssessmentOccurrence
					.builder()
					.text_to_display(rs.getString("text"))
					.text_to_display_es(rs.getString("text_es"))
					.mood_id(0L)
					.count(0.0)
					.occurrence(0L)
					.occurrence_average(0.0)
					.build();
				});				
	}

	@Override
	public List<AssessmentOccurrence> getTextToDisplay() {
		// No predicates are added, so the where clause is empty and every row of the table is
		// grouped.
		CriteriaBuilder qb = entityManager.getCriteriaBuilder();
		CriteriaQuery<Tuple> c = qb.createQuery(Tuple.class);
		List<Predicate> predicates = new ArrayList<>();

		Root<SocialAwarenessUpdate> rootSocialAwarenessUpdate = c.from(SocialAwarenessUpdate.class);

		c.multiselect(
				rootSocialAwarenessUpdate.get("text").alias("text_to_display"),
				rootSocialAwarenessUpdate.get("text_es").alias("text_to_display_es")
				)
		.where(predicates.toArray(new Predicate[] {}));
		
		// One entry per distinct data set, text and Spanish text, in data set order, which is the
		// order mapToAssessmentOccurance expects.
		c.groupBy(rootSocialAwarenessUpdate.get("data_set_id"), rootSocialAwarenessUpdate.get("text"), rootSocialAwarenessUpdate.get("text_es"));
		c.orderBy(qb.asc(rootSocialAwarenessUpdate.get("data_set_id")));
		
		TypedQuery<Tuple> typedQuery = entityManager.createQuery(c);
		
		return typedQuery.getResultList()
				.stream()
		.map(tuple -> new AssessmentOccurrence(
				0L,
				(String)tuple.get("text_to_display"),
				(String)tuple.get("text_to_display_es"),
				0.0,
				0L,
				0.0,
				null))
				.collect(Collectors.toList());
	}

	@Override
	public SocialAwarenessUpdateDTO findById(long social_awareness_update_id) {
		String SQL = "SELECT * FROM social_awareness_update WHERE social_awareness_update_id = ? ";
		
		// A missing row is printed and turned into null, so callers must check for null; any other
		// failure is thrown.
		try {
			return jdbcTemplate.queryForObject(SQL, SocialAwarenessUpdateCriteriaRepositoryImpl::mapRow, social_awareness_update_id);
		} catch (EmptyResultDataAccessException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public List<OccurrenceAndOccurrenceAverage> getTextToDisplay3() {
		// Same query as getTextToDisplay2, but builds OccurrenceAndOccurrenceAverage objects,
		// which carry no mood id.
		String SQL = "SELECT data_set_id, text, text_es FROM social_awareness_update GROUP BY data_set_id, text, text_es ORDER BY data_set_id ASC ";
		
		return jdbcTemplate.query(SQL, (rs, i) -> {
					return 
					OccurrenceAndOccurrenceAverage
					.builder()
					.text_to_display(rs.getString("text"))
					.text_to_display_es(rs.getString("text_es"))
					.count(0.0)
					.occurrence(0L)
					.occurrence_average(0.0)
					.build();
				});				
	}

}

/*
 * Runs the reporting queries over the self_management_update table, mixing JPA Criteria queries
 * through the EntityManager with plain SQL through JdbcTemplate. The motivation analysis groups
 * one student set's updates in a date range by data set and text, then merges those counts into
 * the full list of distinct text pairs from getTextToDisplay. As a result, texts with no updates
 * still appear with zeros, and each row's share of all occurrences is filled in as a percentage.
 * The other methods fetch raw updates by students and dates or by id, mapped with mapRow, or list
 * the distinct text pairs with zero counts.
 */
package com.fenvidor.focus.server.selfmanagement.repository;

import com.fenvidor.focus.server.assessment.model.AssessmentOccurrence;
import com.fenvidor.focus.server.data.model.OccurrenceAndOccurrenceAverage;
import com.fenvidor.focus.server.selfmanagement.dto.SelfManagementUpdateDTO;
import com.fenvidor.focus.server.selfmanagement.entity.SelfManagementUpdate;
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
public class SelfManagementUpdateCriteriaRepositoryImpl implements SelfManagementUpdateCriteriaRepository {
    
    @Autowired
    EntityManager entityManager;


    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Maps one self_management_update row to its DTO by column name, so any query using it must
     * select at least these eight columns, as the SELECT * queries here do.
     */
    private static SelfManagementUpdateDTO mapRow(ResultSet rs, int i) throws SQLException {

        return SelfManagementUpdateDTO.builder()
                .self_management_update_id(rs.getLong("self_management_update_id"))
                .student_id(rs.getLong("student_id"))
                .standard_id(rs.getLong("standard_id"))
                .data_set_id(rs.getLong("data_set_id"))
                .score(rs.getDouble("score"))
                .text(rs.getString("text"))
                .text_es(rs.getString("text_es"))
                .createdAt(rs.getTimestamp("created_at"))
                .build();
    }

    /**
     * The result always holds every distinct text pair, not only the ones with updates in the
     * range. For example, with three students and seven updates under one text, count is round(7 /
     * 3.0, 2) = 2.33 and occurrence is 7.
     */
    @Override
    public List<AssessmentOccurrence> getMotivationAnalysisByStudentIdsAndBetweenFromDateAndToDate(List<Long> studentIds, Date fromDate, Date toDate) {
        // An empty or null id list still goes through the merge, so the caller gets every text
        // pair with zero counts instead of an empty list.
        if (AppUtils.isNullOrEmpty(studentIds)) {
            return mapToAssessmentOccurance(new ArrayList<>());
        }
        CriteriaBuilder qb = entityManager.getCriteriaBuilder();
        CriteriaQuery<Tuple> c = qb.createQuery(Tuple.class);
        List<Predicate> predicates = new ArrayList<>();
        Root<SelfManagementUpdate> rootSelfManagementUpdate = c.from(SelfManagementUpdate.class);

        predicates.add(qb.in(rootSelfManagementUpdate.get("student_id")).value(studentIds));
        // BETWEEN includes both ends, so updates created exactly at fromDate or toDate are
        // counted.
        predicates.add(qb.between(rootSelfManagementUpdate.get("createdAt"), fromDate, toDate));


        // count never yields null, so the coalesce does not change the value; the expression gives
        // the raw number of updates in each group.
        Expression<Number> occurrence = qb.coalesce(qb.count(rootSelfManagementUpdate), 0);

        // average number of updates per student
        Expression<Number> quot = qb.coalesce(qb.quot(qb.count(rootSelfManagementUpdate.get("self_management_update_id")), (double) studentIds.size()), 0.0);

        // round is the database function, called with 2 decimal places, so rounding happens in SQL
        // before the value reaches Java.
        Expression<Double> roundExpression = qb.function("round", Double.class, quot, qb.literal(2));

        c.multiselect(rootSelfManagementUpdate.get("text").alias("text_to_display"),
                        rootSelfManagementUpdate.get("text_es").alias("text_to_display_es"),
                        roundExpression.alias("count"),
                        occurrence.alias("occurrence"))
                .where(predicates.toArray(new Predicate[]{}));
        // Grouping includes data_set_id, so the same text pair under two data sets gives two rows;
        // the ordering matches getTextToDisplay, which the merge relies on.
        c.groupBy(rootSelfManagementUpdate.get("data_set_id"),
                rootSelfManagementUpdate.get("text"),
                rootSelfManagementUpdate.get("text_es"));
        c.orderBy(qb.asc(rootSelfManagementUpdate.get("data_set_id")));

        TypedQuery<Tuple> typedQuery = entityManager.createQuery(c);
        // The numeric casts depend on what the provider returns for the rounded quotient and for
        // count; mood id and occurrence_average start at 0 and are filled in later only for the
        // average.
        List<AssessmentOccurrence> list = typedQuery.getResultList().stream().map(tuple -> {
            return new AssessmentOccurrence(
                    0L,
                    (String) tuple.get("text_to_display"),
                    (String) tuple.get("text_to_display_es"),
                    (Double) tuple.get("count"),
                    (Long) tuple.get("occurrence"),
                    0.0,
                    null
            );
        }).collect(Collectors.toList());

        return mapToAssessmentOccurance(list);
    }

    @Override
    public List<SelfManagementUpdateDTO> findByStudentIdsAndBetweenFromDateAndToDate2(Set<Long> student_ids, Date fromDate, Date toDate) {
        if (AppUtils.isNullOrEmpty(student_ids)) {
            return new ArrayList<>();
        }
        // Builds one "?" per id, for example "?,?,?" for three students, so every id is bound as a
        // parameter rather than written into the SQL text.
        String inSql = String.join(",", Collections.nCopies(student_ids.size(), "?"));
        // The bind values must follow the placeholder order: all student ids first, then the two
        // range ends as Timestamps. A null fromDate or toDate throws a NullPointerException here.
        List<Object> args = new ArrayList<>(student_ids);
        args.add(new Timestamp(fromDate.getTime()));
        args.add(new Timestamp(toDate.getTime()));
        // %S upper-cases the inserted text, which has no effect on a string made only of question
        // marks and commas.
        String SQL = "SELECT * FROM self_management_update se_up WHERE se_up.student_id IN(%S) " +
                "AND se_up.created_at BETWEEN ? AND ? ORDER BY se_up.created_at DESC ";
        return jdbcTemplate.query(String.format(SQL, inSql),
                args.toArray(), SelfManagementUpdateCriteriaRepositoryImpl::mapRow);
    }

    /**
     * Returns the full text list from getTextToDisplay, with counts copied from the matching query
     * rows and occurrence_average set on each entry.
     */
    public List<AssessmentOccurrence> mapToAssessmentOccurance(List<AssessmentOccurrence> list) {
        List<AssessmentOccurrence> textToDisplayList = getTextToDisplay();
        if (!AppUtils.isNullOrEmpty(list)) {
            // Matching is on both English and Spanish text; equals is called on the query result,
            // so a null text there would throw. Each result is copied once, so a pair under two
            // data sets takes each data set's counts in turn (both lists are in data set order).
            textToDisplayList.forEach(a -> {
                list.stream()
                        .filter(o -> o.getText_to_display().equals(a.getText_to_display())
                                && o.getText_to_display_es().equals(a.getText_to_display_es()))
                        .findFirst()
                        .ifPresent(o -> {
                            a.setCount(o.getCount());
                            a.setOccurrence(o.getOccurrence());
                            list.remove(o);
                        });
            });
        }
        

        // The total is the sum of occurrences over the whole merged list, so each share below is a
        // part of all updates in the range.
        long totalOccurrence = textToDisplayList.stream()
                .map(AssessmentOccurrence::getOccurrence)
                .reduce(0l, Long::sum);
       // The share is occurrence / total * 100, rounded half-up to two places; for occurrences 7,
       // 3 and 0, the total is 10 and the shares are 70.0, 30.0 and 0.0. If the total is 0, the
       // double division gives NaN, and that value is what goes to DigitUtils.
       return textToDisplayList.stream()
               .peek(t -> {
                    t.setOccurrence_average(DigitUtils.doubleHalfUpWithScaleOf2(((double)t.getOccurrence()/totalOccurrence)*100));
               })
               .collect(Collectors.toList());

    }

    /**
     * A plain SQL form of the same distinct text-pair listing as getTextToDisplay, with counts,
     * mood id and averages set to zero through the builder.
     */
    @Override
    public List<AssessmentOccurrence> getTextToDisplay2() {
        String SQL = "SELECT data_set_id, text, text_es FROM self_management_update " +
                "GROUP BY data_set_id, text, text_es ORDER BY data_set_id ASC ";
        return jdbcTemplate.query(SQL, (rs, i) -> {
            return AssessmentOccurrence.builder()
                    .text_to_display(rs.getString("text"))
                    .text_to_display_es(rs.getString("text_es"))
                    .mood_id(0L)
                    .count(0.0)
                    .occurrence(0L)
                    .occurrence_average(0.0)
                    .build();
        });
    }

    /**
     * With no predicates, the where clause places no condition on rows, so every update row in the
     * table contributes. Each distinct data_set_id, text and text_es triple comes back once, in
     * ascending data_set_id order, with data_set_id itself not selected.
     */
    @Override
    public List<AssessmentOccurrence> getTextToDisplay() {
        CriteriaBuilder qb = entityManager.getCriteriaBuilder();
        CriteriaQuery<Tuple> c = qb.createQuery(Tuple.class);
        List<Predicate> predicates = new ArrayList<>();
        Root<SelfManagementUpdate> rootSelfManagementUpdate = c.from(SelfManagementUpdate.class);

        c.multiselect(rootSelfManagementUpdate.get("text").alias("text_to_display"),
                        rootSelfManagementUpdate.get("text_es").alias("text_to_display_es")
                        )
                .where(predicates.toArray(new Predicate[]{}));
        c.groupBy(rootSelfManagementUpdate.get("data_set_id"),
                rootSelfManagementUpdate.get("text"),
                rootSelfManagementUpdate.get("text_es"));
        c.orderBy(qb.asc(rootSelfManagementUpdate.get("data_set_id")));

        TypedQuery<Tuple> typedQuery = entityManager.createQuery(c);
        // Each pair is returned with zero count and occurrence so that mapToAssessmentOccurance
        // can overwrite only the matched entries.
        return typedQuery.getResultList().stream().map(tuple -> {
            return new AssessmentOccurrence(
                    0L,
                    (String) tuple.get("text_to_display"),
                    (String) tuple.get("text_to_display_es"),
                    0.0,
                    0l,
                    0.0,
                    null
            );
        }).collect(Collectors.toList());
    }

    @Override
    public SelfManagementUpdateDTO findById(long self_management_update_id) {
        // queryForObject requires exactly one row; when the id matches nothing it throws
        // EmptyResultDataAccessException, which is turned into a null result below.
        String SQL = "SELECT * FROM self_management_update WHERE self_management_update_id = ? ";
        try{
            return jdbcTemplate.queryForObject(SQL, SelfManagementUpdateCriteriaRepositoryImpl::mapRow, self_management_update_id);

        }catch (EmptyResultDataAccessException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The same grouped text-pair SQL as getTextToDisplay2, mapped into
     * OccurrenceAndOccurrenceAverage with its counts and average set to zero.
     */
    @Override
    public List<OccurrenceAndOccurrenceAverage> getTextToDisplay3() {
        String SQL = "SELECT data_set_id, text, text_es FROM self_management_update " +
                "GROUP BY data_set_id, text, text_es ORDER BY data_set_id ASC ";
        return jdbcTemplate.query(SQL, (rs, i) -> {
            return OccurrenceAndOccurrenceAverage.builder()
                    .text_to_display(rs.getString("text"))
                    .text_to_display_es(rs.getString("text_es"))
                    .count(0.0)
                    .occurrence(0L)
                    .occurrence_average(0.0)
                    .build();
        });
    }
}

/*
 * Reads and updates instructors in two ways. A JPA Criteria query finds instructor ids by grade
 * and account creation range. JdbcTemplate SQL against the instructor table handles single-row
 * reads and the new-notifications flag. mapRow turns a full instructor row into an InstructorDTO
 * for findById.
 */
package com.fenvidor.focus.server.instructor.repository;

import com.fenvidor.focus.server.instructor.dto.InstructorDTO;
import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.standard.entity.Standard;
import com.fenvidor.focus.server.utils.DateUtils;

import jakarta.persistence.EntityManager;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Join;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;
import jakarta.persistence.criteria.Subquery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class InstructorCriteriaRepositoryImpl implements InstructorCriteriaRepository {

    private final EntityManager entityManager;
    private final JdbcTemplate jdbcTemplate;

    public InstructorCriteriaRepositoryImpl(EntityManager entityManager, JdbcTemplate jdbcTemplate) {
        this.entityManager = entityManager;
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * Columns are read by their names in the table, including the new_notificaitons spelling. A
     * NULL numeric or boolean column becomes 0 or false through the JDBC getters.
     */
    private static InstructorDTO mapRow(ResultSet rs, int rowNum) throws SQLException {
        return InstructorDTO.builder()
                .instructor_id(rs.getLong("instructor_id"))
                .school_id(rs.getLong("school_id"))
                .account_id(rs.getLong("account_id"))
                .first_name(rs.getString("first_name"))
                .last_name(rs.getString("last_name"))
                .registration_code(rs.getString("registration_code"))
                .operating_system(rs.getString("operating_system"))
                .browser(rs.getString("browser"))
                .city(rs.getString("city"))
                .state(rs.getString("state"))
                .new_notificaitons(rs.getBoolean("new_notificaitons"))
                .clever_id(rs.getString("clever_id"))
                .archived(rs.getBoolean("archived"))
                .auto_approve_wall_posts(rs.getBoolean("auto_approve_wall_posts"))
                .language(rs.getString("language"))
                .last_sync(rs.getDate("last_sync"))
                .createdAt(rs.getDate("created_at"))
                .build();
    }

    /**
     * Returns ids of instructors who have at least one standard in the given grade and whose
     * account has a non-empty username. The result can be limited to accounts created within
     * fromDate to toDate, both ends inclusive. The grade test is an EXISTS subquery, so an
     * instructor with several matching standards still appears once.
     */
    @Override
    public List<Long> getInstructorIdsByGradeIdAndCreatedAtBetweenFromDateAndToDate(long grade_id, Date fromDate, Date toDate) {

        final CriteriaBuilder qb = entityManager.getCriteriaBuilder();
        CriteriaQuery<Long> query = qb.createQuery(Long.class);
        Root<Instructor> instructorRoot = query.from(Instructor.class);

        List<Predicate> predicates = new ArrayList<>();

        // Create a subquery to check for existence of standards with the specified grade_id
        Subquery<Long> sq = query.subquery(Long.class).select(qb.literal(1L));
        // correlate ties the subquery's instructor to the outer row, so the subquery is checked
        // for each instructor rather than over the whole table.
        Root<Instructor> sqRoot = sq.correlate(instructorRoot);
        Join<Instructor, Standard> sqJoin = sqRoot.join("standards");
        // An IN over a one-element list, so it matches grade_id exactly.
        sq.where(sqJoin.get("grade").get("grade_id").in(Collections.singletonList(grade_id)));

        // Add the subquery as a predicate to the main query
        predicates.add(qb.and(qb.exists(sq)));

        // Navigating to instructor.account with get creates an inner join, so instructors without
        // an account are also excluded.
        predicates.add(qb.isNotNull(instructorRoot.get("account").get("username")));
        predicates.add(qb.notEqual(instructorRoot.get("account").get("username"), ""));

        // The date range applies only when both bounds are given. If either bound is missing, no
        // date filter is added at all.
        if (fromDate != null && toDate != null) {
            System.out.println("getInstructorsByGradeIdAndCreatedAtBetweenFromDateAndToDate FromDate " + DateUtils.getDateInString(fromDate) + " - ToDate " + DateUtils.getDateInString(toDate));

            predicates.add(qb.between(instructorRoot.get("account").<Date>get("createdAt"), fromDate, toDate));
        }

        query
                .select(instructorRoot.<Long>get("instructor_id"))
                .where(predicates.toArray(new Predicate[0]));

        TypedQuery<Long> typedQuery = entityManager.createQuery(query);

        return typedQuery.getResultList();
    }

    /**
     * queryForObject expects exactly one row, so an unknown id throws instead of returning null.
     */
    @Override
    public InstructorDTO findById(long id) {
        final String SQL = "SELECT * FROM instructor WHERE instructor_id = ?";

        return jdbcTemplate.queryForObject(SQL, InstructorCriteriaRepositoryImpl::mapRow, id);
    }

    /**
     * An unknown id updates zero rows and raises no error.
     */
    @Override
    public void updateNewNotificationsById(long id, boolean new_notifications) {
        final String SQL = "UPDATE instructor SET new_notificaitons = ? WHERE instructor_id = ? ";

        jdbcTemplate.update(SQL, new_notifications, id);
    }
}

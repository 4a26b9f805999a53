/*
 * Looks up students and student ids for dashboard and analytics filters, in two ways. JPA Criteria
 * queries on the Student entity, or on Class joined to its students, share one predicate builder
 * for gender, age, ethnicity, grade, account creation date and access code status. Criteria
 * queries that return students select a fixed column list and map it back by position. The other
 * methods send SQL through JdbcTemplate to the student and active_student tables and map rows with
 * lambdas or mapRow.
 */
package com.fenvidor.focus.server.student.repository;

import com.fenvidor.focus.server.auth.model.Status;
import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;
import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.student.dto.StudentDTO;
import com.fenvidor.focus.server.student.entity.Student;
import com.fenvidor.focus.server.utils.AppUtils;

import jakarta.persistence.EntityManager;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Expression;
import jakarta.persistence.criteria.Join;
import jakarta.persistence.criteria.Path;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;
import jakarta.persistence.criteria.Selection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class StudentCriteriaRepositoryImpl implements StudentCriteriaRepository {

    /**
     * Used for every Criteria query: it supplies the CriteriaBuilder and runs the built queries.
     */
    @Autowired
    EntityManager entityManager;

    /**
     * Used for every plain SQL query against the student and active_student tables.
     */
    @Autowired
    JdbcTemplate jdbcTemplate;

    /**
     * Maps a full student row. JDBC getLong and getBoolean return 0 and false for SQL NULL, so a
     * missing avatar, parent or instructor comes back as 0, not null. grade_id is never set here,
     * unlike in the Criteria mapper.
     */
    private static StudentDTO mapRow(ResultSet rs, int i) throws SQLException {
        return StudentDTO.builder()
                .student_id(rs.getLong("student_id"))
                .account_id(rs.getLong("account_id"))
                .avatar_id(rs.getLong("avatar_id"))
                .first_name(rs.getString("first_name"))
                .last_name(rs.getString("last_name"))
                .gender(rs.getString("gender"))
                .date_of_birth(rs.getDate("date_of_birth"))
                .ethnicity(rs.getString("ethnicity"))
                .standard_id(rs.getLong("standard_id"))
                .demo(rs.getBoolean("demo"))
                .school_id(rs.getLong("school_id"))
                .instructor_id(rs.getLong("instructor_id"))
                .parent_id(rs.getLong("parent_id"))
                .build();
    }
    /**
     * Same as the three-argument overload with isFromSELAnalytics false, so students with grade_id
     * 1 are kept.
     */
    @Override
    public List<StudentDTO> getStudentsByDemographics(GetDataDashBoardRequest request,boolean useFromDateToDate) {
        CriteriaBuilder qb = entityManager.getCriteriaBuilder();
        // Rows are Object[] because several paths are selected; their order is fixed by
        // getStudentDTOSelection.
        CriteriaQuery<Object[]> c = qb.createQuery(Object[].class);
        Root<Student> root = c.from(Student.class);

        List<Predicate> predicates = getPredicatesForStudentDemographics(
                qb, root,
                request.getGenders(),
                request.getAges(),
                request.getEthnicity(),
                request.getGradeIds(),
                request.getClassIds(),
                request.getFromDate(),
                request.getToDate(),
                useFromDateToDate,
                false
        );
        // where(Predicate...) joins the list with AND; an empty list leaves the query unfiltered
        // apart from nothing, but the helper always adds at least three predicates.
        c.multiselect(getStudentDTOSelection(root)).where(predicates.toArray(new Predicate[0]));

        TypedQuery<Object[]> typedQuery = entityManager.createQuery(c);
        return mapStudentObjectsToStudentDTOs(typedQuery);
    }

    /**
     * Rooted at Student, so it yields one id per matching student; no ordering is requested, so
     * the order is whatever the database returns.
     */
    @Override
    public List<Long> getStudentIdsByDemographics(GetDataDashBoardRequest request, boolean useFromDateToDate, boolean isFromSELAnalytics) {
        CriteriaBuilder qb = entityManager.getCriteriaBuilder();
        CriteriaQuery<Long> c = qb.createQuery(Long.class);
        Root<Student> root = c.from(Student.class);

        List<Predicate> predicates = getPredicatesForStudentDemographics(
                qb, root,
                request.getGenders(),
                request.getAges(),
                request.getEthnicity(),
                request.getGradeIds(),
                request.getClassIds(),
                request.getFromDate(),
                request.getToDate(),
                useFromDateToDate,
                isFromSELAnalytics
        );
        c.select(root.<Long>get("student_id")).where(predicates.toArray(new Predicate[0]));

        TypedQuery<Long> typedQuery = entityManager.createQuery(c);
        return typedQuery.getResultList();
    }



    @Override
    public List<StudentDTO> getStudentsByDemographics(GetDataDashBoardRequest request,boolean useFromDateToDate, boolean isFromSELAnalytics) {
        CriteriaBuilder qb = entityManager.getCriteriaBuilder();
        CriteriaQuery<Object[]> c = qb.createQuery(Object[].class);
        Root<Student> root = c.from(Student.class);

        List<Predicate> predicates = getPredicatesForStudentDemographics(
                qb, root,
                request.getGenders(),
                request.getAges(),
                request.getEthnicity(),
                request.getGradeIds(),
                request.getClassIds(),
                request.getFromDate(),
                request.getToDate(),
                useFromDateToDate,
                isFromSELAnalytics
        );
        c.multiselect(getStudentDTOSelection(root)).where(predicates.toArray(new Predicate[0]));

        TypedQuery<Object[]> typedQuery = entityManager.createQuery(c);
        return mapStudentObjectsToStudentDTOs(typedQuery);
    }


    /**
     * Starts from Class and joins its instructor and its students, so a student in several
     * matching classes gives several rows until distinct(true) folds them. Results are ascending
     * by student id.
     */
    @Override
    public List<Long> getActiveStudentIdsBySchool(Long school_id, List<String> genders, List<Integer> ages, List<String> ethnicity, List<Long> gradeIds,
                                               List<Long> classIds,Date fromDate, Date toDate, boolean isFromSELAnalytics) {
        CriteriaBuilder qb = entityManager.getCriteriaBuilder();
        CriteriaQuery<Long> c = qb.createQuery(Long.class);
        Root<com.fenvidor.focus.server.group.entity.Class> rootClass = c.from(com.fenvidor.focus.server.group.entity.Class.class);

        Join<com.fenvidor.focus.server.group.entity.Class, Instructor> rootInstructor = rootClass.join("instructor");
        Join<com.fenvidor.focus.server.group.entity.Class, Student> rootStudent = rootClass.join("students");
        List<Predicate> predicates = getPredicatesForStudentDemographics(
                qb, rootStudent,
                genders,
                ages,
                ethnicity,
                gradeIds,
                classIds,
                fromDate,
                toDate,
                false, isFromSELAnalytics
        );

        // The school is matched through the class's instructor, not through any school column on
        // the student.
        predicates.add(qb.equal(rootInstructor.get("school_id"), school_id));

        // The class filter is applied on the Class side here, because the shared predicate helper
        // receives classIds but builds no condition from them.
        if (AppUtils.isNotNullOrEmpty(classIds)) {
            predicates.add(qb.in(rootClass.get("class_id")).
                    value(classIds)
            );
        }

        // distinct is needed because each row is a class and student pair.
        c.select(rootStudent.<Long>get("student_id")).distinct(true).where(predicates.toArray(new Predicate[0]));
        c.orderBy(qb.asc(rootStudent.get("student_id")));

        TypedQuery<Long> typedQueryStudentIds = entityManager.createQuery(c);
        return typedQueryStudentIds.getResultList();
    }

    /**
     * Same shape as the school variant without the instructor join; the single class_id equality
     * is the only condition placed on the class.
     */
    @Override
    public List<Long> getActiveStudentIdsByClass(Long class_id, List<String> genders, List<Integer> ages, List<String> ethnicity, List<Long> gradeIds,
                                              List<Long> classIds,Date fromDate, Date toDate, boolean isFromSELAnalytics) {
        CriteriaBuilder qb = entityManager.getCriteriaBuilder();
        CriteriaQuery<Long> c = qb.createQuery(Long.class);
        Root<com.fenvidor.focus.server.group.entity.Class> rootClass = c.from(com.fenvidor.focus.server.group.entity.Class.class);

        Join<com.fenvidor.focus.server.group.entity.Class, Student> rootStudent = rootClass.join("students");
        List<Predicate> predicates = getPredicatesForStudentDemographics(
                qb, rootStudent,
                genders,
                ages,
                ethnicity,
                gradeIds,
                classIds,
                fromDate,
                toDate,
                false, isFromSELAnalytics
        );

        predicates.add(qb.equal(rootClass.get("class_id"), class_id));

        c.select(rootStudent.<Long>get("student_id")).distinct(true).where(predicates.toArray(new Predicate[0]));
        c.orderBy(qb.asc(rootStudent.get("student_id")));

        TypedQuery<Long> typedQueryStudentIds = entityManager.createQuery(c);
        return typedQueryStudentIds.getResultList();
    }

    /**
     * queryForObject needs exactly one row: Spring throws EmptyResultDataAccessException when no
     * student matches and IncorrectResultSizeDataAccessException if several do. Only some columns
     * are mapped; the rest keep the builder's defaults.
     */
    @Override
    public StudentDTO getStudentById(long student_id) {
        String SQL = "SELECT * FROM student WHERE student_id = ?";
        return jdbcTemplate.queryForObject(SQL, (rs, i) -> StudentDTO.builder()
                .student_id(rs.getLong("student_id"))
                .account_id(rs.getLong("account_id"))
                .gender(rs.getString("gender"))
                .date_of_birth(rs.getDate("date_of_birth"))
                .ethnicity(rs.getString("ethnicity"))
                .standard_id(rs.getLong("standard_id"))
                .demo(rs.getBoolean("demo"))
                .build(), new Object[]{student_id});
    }

    @Override
    public List<Long> getStudentIdsByInstructorIds(List<Long> instructor_ids) {
        // Returns early because an empty list would produce "IN()", which is not valid SQL.
        if(AppUtils.isNullOrEmpty(instructor_ids)) return new ArrayList<>();

        // One placeholder per id, for example three ids give "?,?,?", bound in list order by
        // toArray().
        String inSql = String.join(",", Collections.nCopies(instructor_ids.size(), "?"));
        String SQL = "SELECT DISTINCT(student_id) FROM active_student WHERE instructor_id IN(%s) ORDER BY student_id ASC";
        return jdbcTemplate.query(String.format(SQL, inSql), instructor_ids.toArray(),
                (rs, i) -> rs.getLong("student_id")
        );
    }

    /**
     * Takes a Path so that a Root<Student> and a Join to Student can both be filtered. Each null
     * or empty list adds no condition; a non-empty one adds an IN. Returns a mutable ArrayList so
     * callers can add their own predicates.
     */
    private List<Predicate> getPredicatesForStudentDemographics(CriteriaBuilder qb, Path root, List<String> genders, List<Integer> ages, List<String> ethnicity, List<Long> gradeIds,
                                                                List<Long> classIds,
                                                                Date fromDate, Date toDate, boolean useFromDateToDate,boolean isFromSELAnalytics) {
        List<Predicate> predicates = new ArrayList<>();
        if (AppUtils.isNotNullOrEmpty(genders)) {
            predicates.add(qb.in(root.get("gender")).
                    value(genders)
            );
        }
        if (AppUtils.isNotNullOrEmpty(ages)) {
            // Age is the number of completed years, as in the other age filters (TIMESTAMPDIFF):
            // born on 2010-12-20 gives 13 on 2024-01-10.
            // The current time is bound as a literal when the query is built, so a cached or
            // reused query keeps the time it was built at.
            Expression<Integer> ageDifference = qb.function("TIMESTAMPDIFF", Integer.class, qb.literal("YEAR"), root.get("date_of_birth"), qb.literal(Timestamp.valueOf(LocalDateTime.now())));

            // One IN value per requested age; ages [13, 14] keep students whose completed years
            // are 13 or 14.
            CriteriaBuilder.In<Integer> inClause = qb.in(ageDifference);
            for (Integer age : ages) {
                inClause.value(age);
            }
            predicates.add(inClause);
        }
        if (AppUtils.isNotNullOrEmpty(ethnicity)) {
            predicates.add(qb.in(root.get("ethnicity")).
                    value(ethnicity)
            );
        }

        if(AppUtils.isNotNullOrEmpty(gradeIds)) {
           // Walks from the student's standard to its grade and keeps students whose grade_id is
           // in the list.
           predicates.add(root.get("standard").get("grade").get("grade_id").in(gradeIds));
        }


        // Both dates are needed; BETWEEN includes both ends and is tested on the account's
        // createdAt, not on any student date.
        if (useFromDateToDate && fromDate != null && toDate != null) {
            predicates.add(qb.between(root.get("account").get("createdAt"), fromDate, toDate));
        }
        // For SEL analytics, students whose grade_id is 1 are left out.
        if(isFromSELAnalytics) {
            predicates.add(qb.notEqual(root.get("standard").get("grade").get("grade_id"), 1));
        }


        // The last three conditions are always added: the account needs a username that is not
        // null and not empty, and the access code status must be ACCEPTED. They hold even when
        // every demographic list is empty.
        predicates.add(qb.isNotNull(root.get("account").get("username")));
        predicates.add(qb.notEqual(root.get("account").get("username"), ""));
        predicates.add(qb.in(root.get("accessCode").get("status")).
                value(Collections.singletonList(Status.ACCEPTED))
        );
        return predicates;
    }

    /**
     * The index noted on each line is the contract with mapStudentObjectsToStudentDTOs; adding or
     * moving a column means changing both methods together.
     */
    private List<Selection<?>> getStudentDTOSelection(Root<Student> root) {
        List<Selection<?>> selectionList = new ArrayList<>();
        selectionList.add(root.get("student_id")); //0
        selectionList.add(root.get("account").get("account_id")); //1
        selectionList.add(root.get("gender")); //2
        selectionList.add(root.get("date_of_birth")); //3
        selectionList.add(root.get("ethnicity")); //4
        selectionList.add(root.get("standard").get("grade").get("grade_id")); //5
        selectionList.add(root.get("demo")); //6
        return selectionList;
    }

    /**
     * Casts each column by its position; the grade_id at index 5 is stored in grade_id, whereas
     * mapRow fills standard_id instead.
     */
    private List<StudentDTO> mapStudentObjectsToStudentDTOs(TypedQuery<Object[]> typedQuery) {
        return typedQuery.getResultList().stream().map(
                item -> StudentDTO.builder()
                        .student_id((Long) item[0])
                        .account_id((Long) item[1])
                        .gender((String) item[2])
                        .date_of_birth((java.sql.Date) item[3])
                        .ethnicity((String) item[4])
                        .grade_id((Long) item[5])
                        .demo((Boolean) item[6])
                        .build()
        ).collect(Collectors.toList());
    }

    @Override
    public List<Long> getStudentIdsByInstructorId(long instructor_id) {
        // DISTINCT returns each student once even if several active_student rows match; there is
        // no ORDER BY, so the order is not fixed.
        String SQL = "SELECT DISTINCT(student_id) FROM active_student WHERE instructor_id = ? ";
        // Any failure is printed and thrown on, so callers can tell an error from no students.
        try
        {
            return jdbcTemplate.query(SQL, (rs, i) -> rs.getLong("student_id"),
                    new Object[]{instructor_id}
            );
        }
        catch (Exception e) {e.printStackTrace(); throw e;}
    }

    @Override
    public List<Long> getStudentIdsBySchoolId(long school_id) {
        // Same query shape as the instructor lookup, filtered by school_id; failures are printed
        // and rethrown in the same way.
        String SQL = "SELECT DISTINCT(student_id) FROM active_student WHERE school_id = ? ";
        try
        {
            return jdbcTemplate.query(SQL, (rs, i) -> rs.getLong("student_id"),
                    new Object[]{school_id}
            );
        }
        catch (Exception e) {e.printStackTrace(); throw e;}
    }

    @Override
    public List<Long> findBySchoolIdAndShareJournalWithInstructor(long school_id, boolean share_journal_with_instructor) {
        // The school comes from active_student, while the journal-sharing flag is read from the
        // student table through the join on student_id.
        String SQL = "SELECT DISTINCT(a.student_id) FROM active_student a JOIN student s ON s.student_id = a.student_id " +
                "WHERE a.school_id = ? AND s.share_journal_with_instructor = ? ";
        try
        {
            return jdbcTemplate.query(SQL, (rs, i) -> rs.getLong("student_id"),
                    new Object[]{school_id, share_journal_with_instructor}
            );
        }
        catch (Exception e) {e.printStackTrace(); throw e;}
    }

    @Override
    public List<StudentDTO> findByIds(List<Long> ids) {
        // Same empty-list guard and placeholder building as getStudentIdsByInstructorIds; results
        // are ascending by student_id and mapped with mapRow.
        if(AppUtils.isNullOrEmpty(ids)) return new ArrayList<>();

        String inSql = String.join(",", Collections.nCopies(ids.size(), "?"));
        String SQL = "SELECT * FROM student WHERE student_id IN(%s) ORDER BY student_id ASC";
        return jdbcTemplate.query(String.format(SQL, inSql), ids.toArray(),
                StudentCriteriaRepositoryImpl::mapRow
        );
    }

    /**
     * Builds a single SQL string in which each filter is IF(count > 0, condition, TRUE), so an
     * empty or null filter adds nothing. school_id of 0 or less skips the school filter. When a
     * filter is empty, its condition text is FALSE, but IF never chooses it, because the count is
     * 0.
     */
    @Override
    public List<Long> findStudentIdsByDemographics( long school_id, String name, List<String> genders, List<Integer> ages,List<String> ethnicity,List<Long> gradeIds, Set<Long> student_ids_by_class_ids) {

        // the name is bound as a parameter: twice for the IF check, once for the LIKE pattern
        List<Object> params = new ArrayList<>();
        // With no name, the placeholder is the word null, so the name test reads IF(null IS NOT
        // NULL AND null != '', FALSE, TRUE) and evaluates to TRUE with no parameters bound.
        String name_placeholder = AppUtils.isNullOrEmpty(name) ? null : "?";
        String NAME_CONDITION = AppUtils.isNullOrEmpty(name) ? "FALSE" : " CONCAT(first_name,' ', last_name) LIKE ? ";
        if (!AppUtils.isNullOrEmpty(name)) {
            params.add(name);
            params.add(name);
            params.add("%" + name + "%");
        }
        // Parameters must be added in the order their '?' marks appear in the SQL: name three
        // times, then genders, then ethnicity. For example, name "Al" and genders [M, F] give [Al,
        // Al, %Al%, M, F].
        String GENDER_CONDITION = AppUtils.isNullOrEmpty(genders) ? "FALSE" : " gender IN(" + String.join(",", Collections.nCopies(genders.size(), "?")) + ") ";
        if (!AppUtils.isNullOrEmpty(genders)) {
            params.addAll(genders);
        }
        // Ages, grade ids and class student ids are written into the SQL text by AppUtils helpers,
        // so they add no parameters.
        String AGE_CONDITION = AppUtils.isNullOrEmpty(ages) ? "FALSE" : " age IN(" + AppUtils.integerListToCommaSeparatedString(ages) + ") ";
        String ETHNICITY_CONDITION = AppUtils.isNullOrEmpty(ethnicity) ? "FALSE" : " ethnicity IN(" + String.join(",", Collections.nCopies(ethnicity.size(), "?")) + ") ";
        if (!AppUtils.isNullOrEmpty(ethnicity)) {
            params.addAll(ethnicity);
        }
        String GRADE_CONDITION = AppUtils.isNullOrEmpty(gradeIds) ? "FALSE" : " grade_id IN(" + AppUtils.longListToCommaSeparatedString(gradeIds) + ") ";
        // The class filter is a set of student ids worked out beforehand, not class ids, so it
        // matches active_student rows by student_id.
        String CLASS_CONDITION = AppUtils.isNullOrEmpty(student_ids_by_class_ids) ? "FALSE" : " student_id IN(" + AppUtils.longSetToCommaSeparatedString(student_ids_by_class_ids) + ") ";

        // school_id and each list size are inserted as numbers; the IF for a list size of 0
        // reduces to TRUE.
        String SQL = "SELECT DISTINCT(student_id) FROM active_student WHERE " +
                " IF(" + school_id + " > 0, school_id = " + school_id + ", TRUE) " +
                "AND IF(" + name_placeholder + " IS NOT NULL AND " +  name_placeholder + " != '', "  + NAME_CONDITION + " , TRUE) " +
                "AND IF(" + (genders == null ? 0 : genders.size()) + " > 0, " + GENDER_CONDITION + " , TRUE) " +
                "AND IF(" + (ages == null ? 0 : ages.size()) + " > 0, " + AGE_CONDITION + " , TRUE) " +
                "AND IF(" + (ethnicity == null ? 0 : ethnicity.size()) + " > 0, " + ETHNICITY_CONDITION + " , TRUE) " +
                "AND IF(" + (gradeIds == null ? 0 : gradeIds.size()) + " > 0, " + GRADE_CONDITION + " , TRUE) " +
                "AND IF(" + (student_ids_by_class_ids == null ? 0 : student_ids_by_class_ids.size()) + " > 0, " + CLASS_CONDITION + " , TRUE) " ;
        return jdbcTemplate.query(SQL, (rs, i) -> rs.getLong("student_id"), params.toArray());
    }

    /**
     * Substring match on "first last" joined with one space, so "ann sm" can match a student named
     * Ann Smith when the column collation ignores case; results are ascending by student_id.
     */
    @Override
    public List<StudentDTO> findByInstructorIdAndStudentName(Long instructor_id, String student_name) {
        String SQL = "SELECT * FROM student " +
                "WHERE instructor_id = ? AND CONCAT(first_name,' ', last_name) LIKE ? " +
                "ORDER BY student_id ASC ";
        return jdbcTemplate.query(SQL, StudentCriteriaRepositoryImpl::mapRow, new Object[]{instructor_id, "%" + student_name + "%"});
    }
}

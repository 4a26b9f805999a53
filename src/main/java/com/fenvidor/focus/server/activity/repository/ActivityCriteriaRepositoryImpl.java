/*
 * Builds JPA Criteria queries over Activity for dashboard and report data and turns each result
 * row into an ActivityDTO. Each public method builds a list of Predicate objects from its
 * arguments or from a GetDataDashBoardRequest. It passes that list to where() as an array, and JPA
 * combines the entries with AND. It then selects a fixed column list from one of two selection
 * helpers and hands the TypedQuery to the matching mapper. Student queries read 17 positional
 * columns as Object[] rows, while the instructor query reads six aliased columns as Tuple rows, so
 * each helper and its mapper must change together. The injected EntityManager is the only state
 * the methods share.
 */
package com.fenvidor.focus.server.activity.repository;

import com.fenvidor.focus.server.activity.dto.ActivityDTO;
import com.fenvidor.focus.server.activity.entity.Activity;
import com.fenvidor.focus.server.dashboard.model.TimeLine;
import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;
import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.standard.entity.Standard;
import com.fenvidor.focus.server.student.entity.Student;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.utils.DateUtils;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Tuple;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Expression;
import jakarta.persistence.criteria.Join;
import jakarta.persistence.criteria.JoinType;
import jakarta.persistence.criteria.Order;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;
import jakarta.persistence.criteria.Selection;
import jakarta.persistence.criteria.Subquery;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Spring repository bean that implements ActivityCriteriaRepository with hand-built Criteria
 * queries instead of derived or JPQL queries.
 */
@Repository
public class ActivityCriteriaRepositoryImpl implements ActivityCriteriaRepository {

    /**
     * Field-injected EntityManager that every method uses both to get a CriteriaBuilder and to
     * create the TypedQuery it runs.
     */
    @Autowired
    EntityManager entityManager;

    /**
     * Returns student activities of one activity type, with optional demographic, grade and date
     * filters from the request. Filters that are null or empty in the request are skipped, so an
     * empty request narrows the result only by the fixed account, id and type conditions added
     * below.
     */
    @Override
    public List<ActivityDTO> getAllStudentActivitiesByActivityType(GetDataDashBoardRequest request, Long activity_type_id) {
        // Read once here and used further down to choose between the timeline window and the
        // explicit from/to range.
        TimeLine timeLine = request.getTimeLine();
        CriteriaBuilder qb = entityManager.getCriteriaBuilder();
        // Rows come back as Object[], so mapActivityObjectsToActivityDTOsForStudent must read
        // columns in the same order that getActivityDTOSelectionForStudent adds them.
        CriteriaQuery<Object[]> query = qb.createQuery(Object[].class);
        Root<Activity> root  = query.from( Activity.class );

        // Create a list for storing predicates
        List<Predicate> predicates = new ArrayList<>();

        // Each demographic list becomes an SQL IN on a student attribute reached by path
        // navigation from the activity. Values within one list are ORed, and the separate filters
        // are ANDed.
        if(AppUtils.isNotNullOrEmpty(request.getGenders())) {
            predicates.add(qb.in(root.get("student").get("gender")).value(request.getGenders()));
        }

        if(AppUtils.isNotNullOrEmpty(request.getAges())) {
            // Age is the number of completed years, as in the other age filters (TIMESTAMPDIFF).
            // Someone born on 2010-12-20 is 13 on 2024-01-10.
            // The current time is bound as a literal when the query is built, so the age is fixed
            // at that moment rather than evaluated by the database clock.
            Expression<Integer> ageDifference = qb.function("TIMESTAMPDIFF", Integer.class, qb.literal("YEAR"), root.get("student").get("date_of_birth"), qb.literal(java.sql.Timestamp.valueOf(LocalDateTime.now())));
            // The IN clause compares the computed age expression, not a stored column. For ages
            // [13, 14], only rows whose completed-year count is 13 or 14 pass, so a student aged
            // 12 is dropped.
            CriteriaBuilder.In<Integer> inClause = qb.in(ageDifference);
            // Values are added one at a time because the In builder accepts single values here.
            // Duplicate ages only repeat an IN entry and do not change the result.
            for (Integer age : request.getAges()) {
                inClause.value(age);
            }
            predicates.add(inClause);
        }

        if(AppUtils.isNotNullOrEmpty(request.getEthnicity())) {
            predicates.add(qb.in(root.get("student").get("ethnicity")).value(request.getEthnicity()));
        }

        if(AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
            // Grade is reached through student → standard → grade, so the filter matches on the
            // grade of the student's current standard.
            Predicate gradePredicate = root.get("student").get("standard").get("grade").get("grade_id").in(request.getGradeIds());
            predicates.add(gradePredicate);
        }

        // These two predicates and the student_id check always apply. Together they keep only
        // activities whose student has an account username that is neither null nor empty, and
        // whose student id is not 0.
        predicates.add(qb.isNotNull(root.get("student").get("account").get("username")));
        predicates.add(qb.notEqual(root.get("student").get("account").get("username"), ""));
        predicates.add(qb.notEqual(root.get("student").get("student_id"), 0l));
        predicates.add(qb.equal(root.get("activity_type_id"), activity_type_id));

        // A timeline takes precedence: when it is set, fromDate and toDate are ignored. When
        // neither a timeline nor both range dates are present, no date filter is added.
        if(timeLine != null){
            Date toDate = DateUtils.getToDateByTimeLine(timeLine);
            // The comparison is strict, so an activity starting exactly at the date returned by
            // DateUtils.getToDateByTimeLine is excluded.
            predicates.add(qb.greaterThan(root.get("start_date_time"), toDate));
        }else if(request.getFromDate() != null && request.getToDate() != null) {
            // SQL BETWEEN includes both ends, so activities starting exactly at fromDate or
            // exactly at toDate are both kept.
            predicates.add(qb.between(root.get("start_date_time"), request.getFromDate(), request.getToDate()));
        }

        // The where() call replaces any earlier restriction, so every predicate must be in the
        // list before this point.
        query.multiselect(getActivityDTOSelectionForStudent(root))
                .where(predicates.toArray(new Predicate[0]));

        TypedQuery<Object[]> typedQuery = entityManager.createQuery(query);
        return mapActivityObjectsToActivityDTOsForStudent(typedQuery);
    }

    /**
     * Returns activities of one type that are attached to an instructor, optionally limited to
     * grades that the instructor teaches and to a date window. Demographic filters do not apply
     * here because no student columns are selected.
     */
    @Override
    public List<ActivityDTO> getAllInstructorActivitiesByActivityType(GetDataDashBoardRequest request, Long activity_type_id) {
        TimeLine timeLine = request.getTimeLine();
        CriteriaBuilder qb = entityManager.getCriteriaBuilder();
        // This query uses Tuple so the mapper can read columns by alias; the aliases set in
        // getActivityDTOSelectionForInstructor are the keys it looks up.
        CriteriaQuery<Tuple> query = qb.createQuery(Tuple.class);
        Root<Activity> root  = query.from( Activity.class );

        // Create a list for storing predicates
        List<Predicate> predicates = new ArrayList<>();

        // The grade filter runs as a correlated EXISTS subquery. Joining the standards collection
        // directly in the outer query would repeat an activity once per matching standard, whereas
        // EXISTS keeps at most one row per activity.
        if(AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
            // The selected literal only gives the subquery a result type; EXISTS checks only
            // whether any row exists, never its value.
            Subquery<Long> sq = query.subquery(Long.class)
                    .select(qb.literal(1l));
            // correlate ties the subquery to the outer activity row, so standards are checked only
            // for that activity's own instructor.
            Root<Activity> activityRoot = sq.correlate(root);
            Join<Activity, Instructor> sqRoot = activityRoot.join("instructor");
            Join<Instructor, Standard> sqJoin = sqRoot.join("standards");
            // An activity passes when at least one of its instructor's standards has a grade in
            // the requested list.
            sq.where(sqJoin.get("grade").get("grade_id").in(request.getGradeIds()));

            // qb.and around a single predicate yields the EXISTS predicate unchanged in meaning.
            predicates.add(qb.and(qb.exists(sq)));
        }

        // Excludes activities whose instructor id is 0; navigating to instructor also limits
        // results to activities that reach an instructor through that path.
        predicates.add(qb.notEqual(root.get("instructor").get("instructor_id"), 0l));
        predicates.add(qb.equal(root.get("activity_type_id"), activity_type_id));

        // Same precedence as the student variant: a timeline wins over the from/to range, and with
        // neither no date limit applies.
        if(timeLine != null) {
            Date toDate = DateUtils.getToDateByTimeLine(timeLine);
            // Logs the timeline and the computed bound to standard output before the predicate is
            // added.
            System.out.println(timeLine.toString() + " - ToDate " + DateUtils.dailyDateFormat.format(toDate) + " - FromDate " + DateUtils.dailyDateFormat.format((new Date())));
            predicates.add(qb.greaterThan(root.get("start_date_time"), toDate));
        }else if(request.getFromDate() != null && request.getToDate() != null) {
            System.out.println("getAllInstructorActivitiesByActivityType FromDate " + DateUtils.dailyDateFormat.format(request.getFromDate()) + " - ToDate " + DateUtils.dailyDateFormat.format(request.getToDate()));
            predicates.add(qb.between(root.get("start_date_time"), request.getFromDate(), request.getToDate()));
        }

        // Only six instructor and activity columns are selected, which matches the keys read back
        // in mapActivityObjectsToActivityDTOsForInstructor.
        query.multiselect(getActivityDTOSelectionForInstructor(root))
                .where(predicates.toArray(new Predicate[0]));

        TypedQuery<Tuple> typedQuery = entityManager.createQuery(query);
        return mapActivityObjectsToActivityDTOsForInstructor(typedQuery);
    }

    /**
     * Returns activities of fixed type id 1 for the given students, starting after the bound
     * derived from the timeline. A null or empty id list adds no student filter, so every
     * qualifying student's activities are returned.
     */
    @Override
    public List<ActivityDTO> getTimeSpentByStudentIds(List<Long> student_ids, TimeLine timeLine) {
        CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
        CriteriaQuery<Object[]> query = criteriaBuilder.createQuery(Object[].class);
        Root<Activity> root = query.from(Activity.class);
        List<Predicate> predicates = new ArrayList<>();
        // The type id is fixed here rather than passed in, unlike the dashboard methods.
        predicates.add(criteriaBuilder.equal(root.get("activity_type_id"), 1));
        if(AppUtils.isNotNullOrEmpty(student_ids)){
            predicates.add(criteriaBuilder.in(root.get("student").get("student_id")).value(student_ids));
        }

        // timeLine must be non-null because its toString is called for the log line that follows.
        Date toDate = DateUtils.getToDateByTimeLine(timeLine);
        System.out.println(timeLine.toString() + " - ToDate " + DateUtils.dailyDateFormat.format(toDate) + " - FromDate " + DateUtils.dailyDateFormat.format((new Date())));
        predicates.add(criteriaBuilder.greaterThan(root.get("start_date_time"), toDate));

        // Applies the same username exclusions as the dashboard queries, but without the
        // student_id 0 check.
        predicates.add(criteriaBuilder.isNotNull(root.get("student").get("account").get("username")));
        predicates.add(criteriaBuilder.notEqual(root.get("student").get("account").get("username"), ""));

        query.multiselect(getActivityDTOSelectionForStudent(root))
                .where(predicates.toArray(new Predicate[0]));
        TypedQuery<Object[]> typedQuery = entityManager.createQuery(query);
        List<ActivityDTO> activityList = mapActivityObjectsToActivityDTOsForStudent(typedQuery);

        // Logs the number of mapped rows before returning them.
        System.out.println("Activity Count = " + activityList.size());
        return activityList;
    }

    /**
     * Returns type 1 activities of the listed students that start within [fromDate, toDate],
     * inclusive at both ends. Unlike getTimeSpentByStudentIds, the student id list is always
     * applied as a filter and is not checked for emptiness first.
     */
    @Override
    public List<ActivityDTO> getActivitiesByStudentIdsAndBetweenFromDateAndToDate(List<Long> student_ids, Date fromDate, Date toDate) {
        CriteriaBuilder qb = entityManager.getCriteriaBuilder();
        CriteriaQuery<Object[]> query = qb.createQuery(Object[].class);
        Root<Activity> root  = query.from( Activity.class );

        // Create a list for storing predicates
        List<Predicate> predicates = new ArrayList<>();
        predicates.add(qb.equal(root.get("activity_type_id"), 1));
        predicates.add(qb.in(root.get("student").get("student_id")).value(student_ids));
        // Both dates are formatted for this log line before they are used in the query.
        System.out.println("getActivitiesByStudentIdsAndBetweenFromDateAndToDate FromDate " + DateUtils.dailyDateFormat.format(fromDate) + " - ToDate " + DateUtils.dailyDateFormat.format(toDate));
        predicates.add(qb.between(root.get("start_date_time"), fromDate, toDate));
        predicates.add(qb.isNotNull(root.get("student").get("account").get("username")));
        predicates.add(qb.notEqual(root.get("student").get("account").get("username"), ""));

        query.multiselect(getActivityDTOSelectionForStudent(root))
                .where(predicates.toArray(new Predicate[0]));

        TypedQuery<Object[]> typedQuery = entityManager.createQuery(query);
        return mapActivityObjectsToActivityDTOsForStudent(typedQuery);
    }

    /**
     * Returns student activities of one type whose entity_id is in post_ids and whose start falls
     * inclusively between fromDate and toDate. Every argument is used directly in a predicate, and
     * none is treated as optional.
     */
    @Override
    public List<ActivityDTO> getStudentActivitiesByActivityTypeIdAndEntityIdsAndStartDateTimeBetweenFormDateTimeAndToDateTime(Long activity_type_id, List<Long> post_ids, Date fromDate, Date toDate) {
        CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
        CriteriaQuery<Object[]> query = criteriaBuilder.createQuery(Object[].class);
        Root<Activity> root = query.from(Activity.class);
        List<Predicate> predicates = new ArrayList<>();
        predicates.add(criteriaBuilder.equal(root.get("activity_type_id"), activity_type_id));
        // Matches activities against many entities at once, whereas
        // getAllStudentActivitiesByActivityTypeIdAndEntityId compares against a single entity_id.
        predicates.add(criteriaBuilder.in(root.get("entity_id")).value(post_ids));
        predicates.add(criteriaBuilder.notEqual(root.get("student").get("student_id"), 0L));
        predicates.add(criteriaBuilder.isNotNull(root.get("student").get("account").get("username")));
        predicates.add(criteriaBuilder.notEqual(root.get("student").get("account").get("username"), ""));
        predicates.add(criteriaBuilder.between(root.get("start_date_time"), fromDate, toDate));
        query.multiselect(getActivityDTOSelectionForStudent(root))
                .where(predicates.toArray(new Predicate[0]));

        TypedQuery<Object[]> typedQuery = entityManager.createQuery(query);
        return mapActivityObjectsToActivityDTOsForStudent(typedQuery);
    }

    /**
     * Dashboard query for one activity type and one entity. It uses the same optional demographic
     * and grade filters as getAllStudentActivitiesByActivityType, but supports only an explicit
     * from/to range and has no timeline.
     */
    @Override
    public List<ActivityDTO> getAllStudentActivitiesByActivityTypeIdAndEntityId(GetDataDashBoardRequest request, Long activity_type_id, Long entity_id) {
        CriteriaBuilder qb = entityManager.getCriteriaBuilder();
        CriteriaQuery<Object[]> query = qb.createQuery(Object[].class);
        Root<Activity> root  = query.from( Activity.class );

        // Create a list for storing predicates
        List<Predicate> predicates = new ArrayList<>();

        if(AppUtils.isNotNullOrEmpty(request.getGenders())) {
            predicates.add(qb.in(root.get("student").get("gender")).value(request.getGenders()));
        }

        // Computes age the same way as the first method, using TIMESTAMPDIFF in years against the
        // current time bound when the query is built.
        if(AppUtils.isNotNullOrEmpty(request.getAges())) {
            Expression<String> year = qb.literal("YEAR");
            Expression<Integer> timeInYears = qb.function("TIMESTAMPDIFF", Integer.class
                    , year
                    , root.get("student").get("date_of_birth")
                    , qb.literal(java.sql.Timestamp.valueOf(LocalDateTime.now())));
            CriteriaBuilder.In<Integer> inClause = qb.in(timeInYears);
            for (Integer age : request.getAges()) {
                inClause.value(age);
            }
            predicates.add(inClause);
        }

        if(AppUtils.isNotNullOrEmpty(request.getEthnicity())) {
            predicates.add(qb.in(root.get("student").get("ethnicity")).value(request.getEthnicity()));
        }

        if(AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
            Predicate gradePredicate = root.get("student").get("standard").get("grade").get("grade_id").in(request.getGradeIds());
            predicates.add(gradePredicate);
        }

        // A date range applies only when both ends are present; if just one is given, the query
        // has no date filter at all.
        if(request.getFromDate() != null && request.getToDate() != null) {
            predicates.add(qb.between(root.get("start_date_time"), request.getFromDate(), request.getToDate()));
        }

        predicates.add(qb.isNotNull(root.get("student").get("account").get("username")));
        predicates.add(qb.notEqual(root.get("student").get("account").get("username"), ""));
        predicates.add(qb.notEqual(root.get("student").get("student_id"), 0l));
        predicates.add(qb.equal(root.get("activity_type_id"), activity_type_id));
        // Equality on a single entity id narrows the result to activities about that one entity.
        predicates.add(qb.equal(root.get("entity_id"), entity_id));

        query.multiselect(getActivityDTOSelectionForStudent(root))
                .where(predicates.toArray(new Predicate[0]));

        TypedQuery<Object[]> typedQuery = entityManager.createQuery(query);
        return mapActivityObjectsToActivityDTOsForStudent(typedQuery);
    }

    /**
     * Returns type 4 activities for the dashboard filters, including the mood-before and
     * mood-after value lists, sorted by end_date_time ascending. The student is joined explicitly
     * as s, and the request-driven predicates use that join.
     */
    @Override
    public List<ActivityDTO> getMoodInsightPost(GetDataDashBoardRequest request) {
        CriteriaBuilder qb = entityManager.getCriteriaBuilder();
        CriteriaQuery<Object[]> query = qb.createQuery(Object[].class);
        Root<Activity> root  = query.from( Activity.class );
        // The LEFT join is declared once and reused by every student predicate in this method.
        Join<Activity, Student> s = root.join("student", JoinType.LEFT);
        // Create a list for storing predicates
        List<Predicate> predicates = new ArrayList<>();

        if(AppUtils.isNotNullOrEmpty(request.getGenders())) {
            predicates.add(qb.in(s.get("gender")).value(request.getGenders()));
        }

        if(AppUtils.isNotNullOrEmpty(request.getAges())) {
            Expression<String> year = qb.literal("YEAR");
            Expression<Integer> timeInYears = qb.function("TIMESTAMPDIFF", Integer.class
                    , year
                    , s.get("date_of_birth")
                    , qb.literal(java.sql.Timestamp.valueOf(LocalDateTime.now())));
            CriteriaBuilder.In<Integer> inClause = qb.in(timeInYears);
            for (Integer age : request.getAges()) {
                inClause.value(age);
            }
            predicates.add(inClause);
        }

        if(AppUtils.isNotNullOrEmpty(request.getEthnicity())) {
            predicates.add(qb.in(s.get("ethnicity")).value(request.getEthnicity()));
        }

        if(AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
            Predicate gradePredicate = s.get("standard").get("grade").get("grade_id").in(request.getGradeIds());
            predicates.add(gradePredicate);
        }

        // Mood filters compare the activity's stored mood strings with IN, so each list matches
        // any of its values. Giving both lists requires a match on both.
        if(AppUtils.isNotNullOrEmpty(request.getMood_update_before())){
            predicates.add(qb.in(root.get("mood_update_before")).value(request.getMood_update_before()));
        }

        if(AppUtils.isNotNullOrEmpty(request.getMood_update_after())){
            predicates.add(qb.in(root.get("mood_update_after")).value(request.getMood_update_after()));
        }

        // Without both range dates, type 4 activities from all dates are returned.
        if(request.getFromDate() != null && request.getToDate() != null) {
            System.out.println("getMoodInsightPost FromDate " + DateUtils.dailyDateFormat.format(request.getFromDate()) + " - ToDate " + DateUtils.dailyDateFormat.format(request.getToDate()));
            predicates.add(qb.between(root.get("start_date_time"), request.getFromDate(), request.getToDate()));
        }

        predicates.add(qb.isNotNull(s.get("account").get("username")));
        predicates.add(qb.notEqual(s.get("account").get("username"), ""));
        predicates.add(qb.notEqual(s.get("student_id"), 0l));
        // The activity type is fixed at 4 rather than taken from the request.
        predicates.add(qb.equal(root.get("activity_type_id"), 4));

        query.multiselect(getActivityDTOSelectionForStudent(root))
                .where(predicates.toArray(new Predicate[0]))
                .orderBy(qb.asc(root.get("end_date_time")));

        TypedQuery<Object[]> typedQuery = entityManager.createQuery(query);
        return mapActivityObjectsToActivityDTOsForStudent(typedQuery);
    }

    /**
     * Returns type 4 activities for the listed students within the inclusive date range, ordered
     * by end_date_time ascending. Only the id list, the range and the type limit the rows; the
     * username and student_id checks used by getMoodInsightPost are not added.
     */
    @Override
    public List<ActivityDTO> getMoodInsightPostByStudentIds(List<Long> student_ids, Date fromDate, Date toDate) {
        CriteriaBuilder qb = entityManager.getCriteriaBuilder();
        CriteriaQuery<Object[]> query = qb.createQuery(Object[].class);
        Root<Activity> root  = query.from( Activity.class );
        Join<Activity, Student> s = root.join("student", JoinType.LEFT);
        // Create a list for storing predicates
        List<Predicate> predicates = new ArrayList<>();

       // Logs the range with a second-resolution format, while other methods log with
       // dailyDateFormat.
       System.out.println("getMoodInsightPostByStudentIds FromDate " + DateUtils.yearMonthDateHoursMinutesSeconds.format(fromDate) + " - ToDate " + DateUtils.yearMonthDateHoursMinutesSeconds.format(toDate));
        predicates.add(qb.between(root.get("start_date_time"), fromDate, toDate));
        // The id list is applied through the LEFT-joined student s and is always present as a
        // filter.
        predicates.add(qb.in(s.get("student_id")).value(student_ids));
        predicates.add(qb.equal(root.get("activity_type_id"), 4));

        query.multiselect(getActivityDTOSelectionForStudent(root))
                .where(predicates.toArray(new Predicate[0]))
                .orderBy(qb.asc(root.get("end_date_time")));

        TypedQuery<Object[]> typedQuery = entityManager.createQuery(query);
        return mapActivityObjectsToActivityDTOsForStudent(typedQuery);
    }

    /**
     * Builds the 17-column projection shared by every student query. Position is the contract:
     * index 0 is activity_id and index 16 is mood_update_id_after, and the mapper reads exactly
     * these indexes.
     */
    private List<Selection<?>> getActivityDTOSelectionForStudent(Root<Activity> root) {
        List<Selection<?>> selectionList = new ArrayList<>();
        selectionList.add(root.get("activity_id"));
        selectionList.add(root.get("student").get("gender"));
        selectionList.add(root.get("student").get("date_of_birth"));
        selectionList.add(root.get("student").get("ethnicity"));
        // Grade id is read through the student's standard, the same path used by the grade
        // filters.
        selectionList.add(root.get("student").get("standard").get("grade").get("grade_id"));

        selectionList.add(root.get("student").get("student_id"));
        // The instructor id is part of the student projection as well, so student rows also carry
        // it.
        selectionList.add(root.get("instructor").get("instructor_id"));
        selectionList.add(root.get("start_date_time"));
        selectionList.add(root.get("end_date_time"));

        selectionList.add(root.get("entity_id"));
        // Activity fields begin again at index 9, entity_id, and continue through the mood and
        // focus values to index 16.
        selectionList.add(root.get("watch_duration"));
        selectionList.add(root.get("mood_update_before"));
        selectionList.add(root.get("level_of_focus_before"));

        selectionList.add(root.get("mood_update_after"));
        selectionList.add(root.get("level_of_focus_after"));
        selectionList.add(root.get("mood_update_id_before"));
        selectionList.add(root.get("mood_update_id_after"));

        return selectionList;
    }

    /**
     * Maps each Object[] row to an ActivityDTO by fixed index. Each cast must match the Java type
     * JPA returns for that attribute, such as Long for ids and Float for focus levels, or the
     * lambda throws ClassCastException. Inserting a column in the selection helper without
     * shifting these indexes would put values in the wrong fields.
     */
    private List<ActivityDTO> mapActivityObjectsToActivityDTOsForStudent(TypedQuery<Object[]> typedQuery) {
        return typedQuery.getResultList().stream().map(item -> {
            return  ActivityDTO.builder()
                    .activity_id((Long)item[0])
                    .gender((String)item[1])
                    .date_of_birth((java.sql.Date)item[2])
                    .ethnicity((String)item[3])
                    .grade_id((Long)item[4])

                    .student_id((Long)item[5])
                    .instructor_id((Long)item[6])
                    .start_date_time((Date)item[7])
                    .end_date_time((Date)item[8])

                    .entity_id((Long)item[9])
                    .watch_duration((Long)item[10])
                    .mood_update_before((String) item[11])
                    .level_of_focus_before((Float) item[12])

                    .mood_update_after((String) item[13])
                    .level_of_focus_after((Float)item[14])
                    .mood_update_id_before((Long)item[15])
                    .mood_update_id_after((Long)item[16])
                    .build();
        }).collect(Collectors.toList());
    }

    /**
     * Builds the six-column instructor projection and gives each column an alias equal to the
     * attribute name. Those aliases are the only way the Tuple mapper finds the values, so
     * renaming one here requires the same change there.
     */
    private List<Selection<?>> getActivityDTOSelectionForInstructor(Root<Activity> root) {
        List<Selection<?>> selectionList = new ArrayList<>();
        selectionList.add(root.get("activity_id").alias("activity_id"));

        selectionList.add(root.get("instructor").get("instructor_id").alias("instructor_id"));
        selectionList.add(root.get("start_date_time").alias("start_date_time"));
        selectionList.add(root.get("end_date_time").alias("end_date_time"));

        selectionList.add(root.get("entity_id").alias("entity_id"));
        selectionList.add(root.get("watch_duration").alias("watch_duration"));
        return selectionList;
    }

    /**
     * Maps each Tuple row by alias into an ActivityDTO. Student fields such as gender are not set,
     * while both focus levels and both mood update ids are filled with zero instead of being read
     * from the database.
     */
    private List<ActivityDTO> mapActivityObjectsToActivityDTOsForInstructor(TypedQuery<Tuple> typedQuery) {
        return typedQuery.getResultList().stream().map(item -> {
            return  ActivityDTO.builder()
                    .activity_id((Long)item.get("activity_id"))

                    .instructor_id((Long)item.get("instructor_id"))
                    .start_date_time((Date)item.get("start_date_time"))
                    .end_date_time((Date)item.get("end_date_time"))

                    .entity_id((Long)item.get("entity_id"))
                    .watch_duration((Long)item.get("watch_duration"))

                    .level_of_focus_before(0f)
                    .level_of_focus_after(0f)
                    .mood_update_id_before(0l)
                    .mood_update_id_after(0l)
                    .build();
        }).collect(Collectors.toList());
    }
}

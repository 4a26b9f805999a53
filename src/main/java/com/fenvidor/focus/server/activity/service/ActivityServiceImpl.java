/*
 * Turns stored activity records into dashboard data. It buckets activity DTOs under time-line
 * labels and builds JPA Criteria queries over Activity left-joined to Student, with optional
 * demographic, grade, class, mood and date filters. It also assembles before/after emotion
 * tallies. The four query methods share one filter-building pattern and differ only in scope
 * (none, instructor, or parent), in the fixed activity_type_id (2 or 4) and in whether a class
 * filter is applied. The emotion methods start from the emotion catalogue supplied by MoodClient
 * and fill it with counts from ActivityCoreRepository, while the remaining methods pass straight
 * through to ActivityRepository or compute totals in memory.
 */
package com.fenvidor.focus.server.activity.service;

import com.fenvidor.focus.server.activity.dto.ActivityDTO;
import com.fenvidor.focus.server.activity.entity.Activity;
import com.fenvidor.focus.server.activity.repository.ActivityCoreRepository;
import com.fenvidor.focus.server.activity.repository.ActivityRepository;
import com.fenvidor.focus.server.client.MoodClient;
import com.fenvidor.focus.server.dashboard.model.TimeLine;
import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;
import com.fenvidor.focus.server.data.model.EmotionCountAndAverage;
import com.fenvidor.focus.server.data.model.EmotionsByStandards;
import com.fenvidor.focus.server.language.Language;
import com.fenvidor.focus.server.moodupdate.dto.MoodUpdateDTO;
import com.fenvidor.focus.server.moodupdate.helper.MoodUpdateHelper;
import com.fenvidor.focus.server.student.entity.Student;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.utils.DateUtils;

import jakarta.persistence.EntityManager;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Expression;
import jakarta.persistence.criteria.Join;
import jakarta.persistence.criteria.JoinType;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;
import jakarta.persistence.criteria.Subquery;

import java.math.BigInteger;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring bean that mixes field injection (entity manager and both repositories) with constructor
 * injection. MoodClient arrives through the only constructor, so it is set before any method can
 * run.
 */
@Service
public class ActivityServiceImpl implements ActivityService {

	@Autowired
	EntityManager entityManager;
	@Autowired
	ActivityRepository activityRepository;
	@Autowired
	private ActivityCoreRepository activityCoreRepository;
	private final MoodClient moodClient;

	public ActivityServiceImpl(MoodClient moodClient) {
		this.moodClient = moodClient;
	}

	String forwardSlash = "/";

	/**
	 * Returns an insertion-ordered map from label key arrays to activity buckets. The map is first
	 * pre-filled with every label DateUtils produces for the chosen time line, so periods with no
	 * activity still appear in label order. Each activity's start time is then formatted into an
	 * English key and, only when the language is Spanish, a Spanish key. The activity is filed
	 * under that key pair by AppUtils.addValueTotMap.
	 */
	@Override
	public LinkedHashMap<String[], List<ActivityDTO>> getActivityMapByTimeLine(TimeLine timeLine,
			List<ActivityDTO> activityList, String language) {
		// Stays null, and is returned as null, when timeLine matches none of the four cases.
		LinkedHashMap<String[], List<ActivityDTO>> activityMap = null;
		// Switching on a null enum throws NullPointerException before any bucket is built.
		switch (timeLine) {
		case DAILY:
			activityMap = fillActivityMap(DateUtils.getDailyLabels(language));
			for (ActivityDTO activity : activityList) {
				String key = DateUtils.dailyDateFormat.format(activity.getStart_date_time());
				// Slot 0 always holds the English label. Slot 1 is filled only for Spanish
				// requests and is otherwise left null.
				String[] keys = new String[2];
				keys[0] = key;
				if (Language.isSpanish(language)) {
					keys[1] = DateUtils.dailyDateFormat_es.format(activity.getStart_date_time());
				}
				// Matching the new key pair to one of the pre-filled label arrays is left entirely
				// to AppUtils.addValueTotMap.
				AppUtils.addValueTotMap(activityMap, keys, activity);
			}
			break;
		case WEEKLY:
			activityMap = fillActivityMap(DateUtils.getWeeklyLabels(language));
			for (ActivityDTO activity : activityList) {
				// Weekly keys come from DateUtils.getWeekendByDate with an explicit language code
				// rather than from a shared formatter, unlike the other three time lines.
				String key = DateUtils.getWeekendByDate(activity.getStart_date_time(), "en");
				String[] keys = new String[2];
				keys[0] = key;
				if (Language.isSpanish(language)) {
					keys[1] = DateUtils.getWeekendByDate(activity.getStart_date_time(), "es");
				}
				AppUtils.addValueTotMap(activityMap, keys, activity);
			}
			break;
		case MONTHLY:
			activityMap = fillActivityMap(DateUtils.getMonthlyLabels(language));
			for (ActivityDTO activity : activityList) {
				String key = DateUtils.monthlyDateFormat.format(activity.getStart_date_time());
				String[] keys = new String[2];
				keys[0] = key;
				if (Language.isSpanish(language)) {
					keys[1] = DateUtils.monthlyDateFormat_es.format(activity.getStart_date_time());
				}
				AppUtils.addValueTotMap(activityMap, keys, activity);
			}
			break;
		case YEARLY:
			activityMap = fillActivityMap(DateUtils.getYearlyLabels(language));
			for (ActivityDTO activity : activityList) {
				String key = DateUtils.yearlyDateFormat.format(activity.getStart_date_time());
				String[] keys = new String[2];
				keys[0] = key;
				if (Language.isSpanish(language)) {
					keys[1] = DateUtils.yearlyDateFormat_es.format(activity.getStart_date_time());
				}
				AppUtils.addValueTotMap(activityMap, keys, activity);
			}
			break;
		}
		return activityMap;
	}

	/**
	 * Creates one fresh empty list per label so that appending to one bucket never affects
	 * another. LinkedHashMap keeps the labels in the order the list supplied them.
	 */
	private LinkedHashMap<String[], List<ActivityDTO>> fillActivityMap(List<String[]> keys) {
		LinkedHashMap<String[], List<ActivityDTO>> map = new LinkedHashMap<String[], List<ActivityDTO>>();
		for (String[] key : keys) {
			map.put(key, new ArrayList<>());
		}
		return map;
	}

	/**
	 * Builds a dynamic query for activities of type 2, ordered by end time ascending. Each
	 * optional filter is added only when its request list is non-empty or both dates are present.
	 * All predicates are ANDed together, so an empty request still applies the fixed student
	 * checks.
	 */
	@Override
	public List<Activity> getMoodInsight(GetDataDashBoardRequest request) {
		CriteriaBuilder qb = entityManager.getCriteriaBuilder();
		CriteriaQuery<Activity> query = qb.createQuery(Activity.class);

		Root<Activity> root = query.from(Activity.class);
		// The join is LEFT, but the fixed username and student_id predicates compare columns of
		// the joined student. Because SQL comparisons against NULL are not true, activities with
		// no student are dropped anyway.
		Join<Activity, Student> s = root.join("student", JoinType.LEFT);

		List<Predicate> predicates = new ArrayList<>();

		if (AppUtils.isNotNullOrEmpty(request.getGenders())) {
			predicates.add(qb.in(s.get("gender")).value(request.getGenders()));
		}

		if (AppUtils.isNotNullOrEmpty(request.getAges())) {
			// Age is computed in the database as TIMESTAMPDIFF(YEAR, date_of_birth, now) through
			// qb.function. The database must therefore support that function with this argument
			// order. The "now" value is taken from the JVM clock when the query is built.
			Expression<String> year = qb.literal("YEAR");
			Expression<Integer> timeInYears = qb.function("TIMESTAMPDIFF", Integer.class, year,
					s.get("date_of_birth"), qb.literal(java.sql.Timestamp.valueOf(LocalDateTime.now())));

			// Each requested age becomes one IN value, so ages [7, 8] match students whose
			// whole-year difference is 7 or 8. A student whose 8th birthday is tomorrow still
			// counts as 7.
			CriteriaBuilder.In<Integer> inClause = qb.in(timeInYears);
			for (Integer age : request.getAges()) {
				inClause.value(age);
			}
			predicates.add(inClause);
		}
		if (AppUtils.isNotNullOrEmpty(request.getEthnicity())) {
			predicates.add(qb.in(s.get("ethnicity")).value(request.getEthnicity()));
		}
		if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
			// Walks student, then standard, then grade, then grade_id. The student must have a
			// standard with a grade for this filter to match.
			Predicate gradePredicate = s.get("standard").get("grade").get("grade_id").in(request.getGradeIds());
			predicates.add(gradePredicate);
		}

		if (AppUtils.isNotNullOrEmpty(request.getMood_update_before())) {
			predicates.add(qb.in(root.get("mood_update_before")).value(request.getMood_update_before()));
		}
		if (AppUtils.isNotNullOrEmpty(request.getMood_update_after())) {
			predicates.add(qb.in(root.get("mood_update_after")).value(request.getMood_update_after()));
		}

		// The date filter applies only when both bounds are set; one bound alone is ignored. The
		// range is inclusive at both ends because between maps to SQL BETWEEN.
		if (request.getFromDate() != null && request.getToDate() != null) {
			System.out.println(
					"getMoodInsightByInstructerId " + "FromDate " + DateUtils.dailyDateFormat.format(request.getFromDate()) + " - " + "ToDate " + DateUtils.dailyDateFormat.format(request.getToDate()));
			predicates.add(qb.between(root.get("start_date_time"), request.getFromDate(), request.getToDate()));
		}

		// Both the null check and the empty-string check are needed, because an empty username
		// passes IS NOT NULL.
		predicates.add(qb.isNotNull(s.get("account").get("username")));

		predicates.add(qb.notEqual(s.get("account").get("username"), ""));
		predicates.add(qb.notEqual(s.get("student_id"), 0L));
		predicates.add(qb.equal(root.get("activity_type_id"), 2));

		// The predicate list is converted to an array and passed to where, which joins every entry
		// with AND.
		query.where(predicates.toArray(new Predicate[] {})).orderBy(qb.asc(root.get("end_date_time")));
		TypedQuery<Activity> typedQuery = entityManager.createQuery(query);

		return typedQuery.getResultList();
	}

	/**
	 * Same filters and fixed conditions as getMoodInsight, with one addition: the student's
	 * instructor must equal the request's instructor_id.
	 */
	@Override
	public List<Activity> getMoodInsightByInstructerId(GetDataDashBoardRequest request) {
		CriteriaBuilder qb = entityManager.getCriteriaBuilder();
		CriteriaQuery<Activity> query = qb.createQuery(Activity.class);

		Root<Activity> root = query.from(Activity.class);
		Join<Activity, Student> s = root.join("student", JoinType.LEFT);

		List<Predicate> predicates = new ArrayList<>();

		if (AppUtils.isNotNullOrEmpty(request.getGenders())) {
			predicates.add(qb.in(s.get("gender")).value(request.getGenders()));
		}

		if (AppUtils.isNotNullOrEmpty(request.getAges())) {
			Expression<String> year = qb.literal("YEAR");
			Expression<Integer> timeInYears = qb.function("TIMESTAMPDIFF", Integer.class, year,
					s.get("date_of_birth"), qb.literal(java.sql.Timestamp.valueOf(LocalDateTime.now())));

			CriteriaBuilder.In<Integer> inClause = qb.in(timeInYears);
			for (Integer age : request.getAges()) {
				inClause.value(age);
			}
			predicates.add(inClause);
		}
		if (AppUtils.isNotNullOrEmpty(request.getEthnicity())) {
			predicates.add(qb.in(s.get("ethnicity")).value(request.getEthnicity()));
		}
		if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
			Predicate gradePredicate = s.get("standard").get("grade").get("grade_id").in(request.getGradeIds());
			predicates.add(gradePredicate);
		}

		if (AppUtils.isNotNullOrEmpty(request.getMood_update_before())) {
			predicates.add(qb.in(root.get("mood_update_before")).value(request.getMood_update_before()));
		}
		if (AppUtils.isNotNullOrEmpty(request.getMood_update_after())) {
			predicates.add(qb.in(root.get("mood_update_after")).value(request.getMood_update_after()));
		}

		if (request.getFromDate() != null && request.getToDate() != null) {
			System.out.println(
					"getMoodInsightByInstructerId " + "FromDate " + DateUtils.dailyDateFormat.format(request.getFromDate()) + " - " + "ToDate " + DateUtils.dailyDateFormat.format(request.getToDate()));
			predicates.add(qb.between(root.get("start_date_time"), request.getFromDate(), request.getToDate()));
		}

		predicates.add(qb.isNotNull(s.get("account").get("username")));

		predicates.add(qb.notEqual(s.get("account").get("username"), ""));
		predicates.add(qb.notEqual(s.get("student_id"), 0L));
		// Scopes the result to one instructor's students. Comparing against a null instructor_id
		// in SQL matches no rows.
		predicates.add(qb.equal(s.get("instructor").get("instructor_id"), request.getInstructor_id()));
		predicates.add(qb.equal(root.get("activity_type_id"), 2));

		query.where(predicates.toArray(new Predicate[] {})).orderBy(qb.asc(root.get("end_date_time")));
		TypedQuery<Activity> typedQuery = entityManager.createQuery(query);

		return typedQuery.getResultList();
	}

	/**
	 * Same construction as getMoodInsightByInstructerId, but fixed to activity_type_id 4. It also
	 * accepts an optional class filter that keeps only activities whose student belongs to at
	 * least one of the requested classes.
	 */
	@Override
	public List<Activity> getMoodInsightPostByInstructerId(GetDataDashBoardRequest request) {
		CriteriaBuilder qb = entityManager.getCriteriaBuilder();
		CriteriaQuery<Activity> query = qb.createQuery(Activity.class);

		Root<Activity> root = query.from(Activity.class);
		Join<Activity, Student> s = root.join("student", JoinType.LEFT);

		List<Predicate> predicates = new ArrayList<>();

		if (AppUtils.isNotNullOrEmpty(request.getGenders())) {
			predicates.add(qb.in(s.get("gender")).value(request.getGenders()));
		}

		if (AppUtils.isNotNullOrEmpty(request.getAges())) {
			Expression<String> year = qb.literal("YEAR");
			Expression<Integer> timeInYears = qb.function("TIMESTAMPDIFF", Integer.class, year,
					s.get("date_of_birth"), qb.literal(java.sql.Timestamp.valueOf(LocalDateTime.now())));

			CriteriaBuilder.In<Integer> inClause = qb.in(timeInYears);
			for (Integer age : request.getAges()) {
				inClause.value(age);
			}
			predicates.add(inClause);
		}
		if (AppUtils.isNotNullOrEmpty(request.getEthnicity())) {
			predicates.add(qb.in(s.get("ethnicity")).value(request.getEthnicity()));
		}
		if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
			Predicate gradePredicate = s.get("standard").get("grade").get("grade_id").in(request.getGradeIds());
			predicates.add(gradePredicate);
		}
		
		// An EXISTS subquery is used instead of joining classes in the outer query. A direct join
		// would return the same activity once per matching class, whereas EXISTS tests membership
		// once per activity.
		if (AppUtils.isNotNullOrEmpty(request.getClassIds())) {
			// Create a subquery
			Subquery<Long> sq = query.subquery(Long.class).select(qb.literal(1L));  // Select a dummy constant
			// Correlating with the outer student join makes the subquery check the classes of the
			// current row's student rather than the classes of all students.
			Join<Activity, Student> sqRoot = sq.correlate(s);  // Correlate with the outer query
			Join<Student, com.fenvidor.focus.server.group.entity.Class> sqJoin = sqRoot.join("classes");  // Join to the classes of the student

			// Add a where condition to filter by class IDs
			sq.where(sqJoin.get("class_id").in(request.getClassIds()));

			// Use exists to check if the subquery returns any rows
			predicates.add(qb.and(qb.exists(sq)));
		}

		if (AppUtils.isNotNullOrEmpty(request.getMood_update_before())) {
			predicates.add(qb.in(root.get("mood_update_before")).value(request.getMood_update_before()));
		}
		if (AppUtils.isNotNullOrEmpty(request.getMood_update_after())) {
			predicates.add(qb.in(root.get("mood_update_after")).value(request.getMood_update_after()));
		}

		if (request.getFromDate() != null && request.getToDate() != null) {
			System.out.println(
					"getMoodInsightPost " + "FromDate " + DateUtils.dailyDateFormat.format(request.getFromDate()) + " - " + "ToDate " + DateUtils.dailyDateFormat.format(request.getToDate()));
			predicates.add(qb.between(root.get("start_date_time"), request.getFromDate(), request.getToDate()));
		}

		predicates.add(qb.isNotNull(s.get("account").get("username")));

		predicates.add(qb.notEqual(s.get("account").get("username"), ""));
		predicates.add(qb.notEqual(s.get("student_id"), 0L));
		predicates.add(qb.equal(s.get("instructor").get("instructor_id"), request.getInstructor_id()));
		predicates.add(qb.equal(root.get("activity_type_id"), 4));

		query.where(predicates.toArray(new Predicate[] {})).orderBy(qb.asc(root.get("end_date_time")));
		TypedQuery<Activity> typedQuery = entityManager.createQuery(query);

		return typedQuery.getResultList();
	}

	/**
	 * Parent-scoped counterpart of the post query. It uses activity_type_id 4 and requires the
	 * student's parent to equal the request's parent_id. It has no class filter.
	 */
	@Override
	public List<Activity> getMoodInsightPostByParentId(GetDataDashBoardRequest request) {
		CriteriaBuilder qb = entityManager.getCriteriaBuilder();
		CriteriaQuery<Activity> query = qb.createQuery(Activity.class);

		Root<Activity> root = query.from(Activity.class);
		Join<Activity, Student> s = root.join("student", JoinType.LEFT);

		List<Predicate> predicates = new ArrayList<>();

		if (AppUtils.isNotNullOrEmpty(request.getGenders())) {
			predicates.add(qb.in(s.get("gender")).value(request.getGenders()));
		}

		if (AppUtils.isNotNullOrEmpty(request.getAges())) {
			Expression<String> year = qb.literal("YEAR");
			Expression<Integer> timeInYears = qb.function("TIMESTAMPDIFF", Integer.class, year,
					s.get("date_of_birth"), qb.literal(java.sql.Timestamp.valueOf(LocalDateTime.now())));

			CriteriaBuilder.In<Integer> inClause = qb.in(timeInYears);
			for (Integer age : request.getAges()) {
				inClause.value(age);
			}
			predicates.add(inClause);
		}
		if (AppUtils.isNotNullOrEmpty(request.getEthnicity())) {
			predicates.add(qb.in(s.get("ethnicity")).value(request.getEthnicity()));
		}
		if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
			Predicate gradePredicate = s.get("standard").get("grade").get("grade_id").in(request.getGradeIds());
			predicates.add(gradePredicate);
		}
		if (AppUtils.isNotNullOrEmpty(request.getMood_update_before())) {
			predicates.add(qb.in(root.get("mood_update_before")).value(request.getMood_update_before()));
		}
		if (AppUtils.isNotNullOrEmpty(request.getMood_update_after())) {
			predicates.add(qb.in(root.get("mood_update_after")).value(request.getMood_update_after()));
		}

		if (request.getFromDate() != null && request.getToDate() != null) {
			System.out.println(
					"getMoodInsightPost " + "FromDate " + DateUtils.dailyDateFormat.format(request.getFromDate()) + " - " + "ToDate " + DateUtils.dailyDateFormat.format(request.getToDate()));
			predicates.add(qb.between(root.get("start_date_time"), request.getFromDate(), request.getToDate()));
		}

		predicates.add(qb.isNotNull(s.get("account").get("username")));

		predicates.add(qb.notEqual(s.get("account").get("username"), ""));
		predicates.add(qb.notEqual(s.get("student_id"), 0L));
		predicates.add(qb.equal(s.get("parent").get("parent_id"), request.getParent_id()));
		predicates.add(qb.equal(root.get("activity_type_id"), 4));

		query.where(predicates.toArray(new Predicate[] {})).orderBy(qb.asc(root.get("end_date_time")));
		TypedQuery<Activity> typedQuery = entityManager.createQuery(query);

		return typedQuery.getResultList();
	}

	/**
	 * Computes two UTC offset strings at the current instant: one for the JVM default zone and one
	 * for the caller's zone. It passes them, together with the unchanged date strings, to the
	 * repository query. Because both offsets reflect today's daylight-saving state, they may
	 * differ from the offsets that applied on the queried dates. A null timeZone throws
	 * NullPointerException.
	 */
	@Override
	public List<BigInteger> getLoggedInStudentsByStudentIdsBetweenFromDateAndToDateAndBetweenFromTimeAndToTime(
			List<Long> student_ids, String fromDate, String toDate, TimeZone timeZone) {

		String fromTimeZone = DateUtils.getSystemTimeOffset(new Date().toInstant()
				.atZone(ZoneId.systemDefault()));
		String toTimeZone = DateUtils.getSystemTimeOffset(new Date().toInstant()
				.atZone(ZoneId.of(timeZone.getID())));
		System.out.println("FromDate "+fromDate+" ToDate "+toDate+" FromTimeZone "+fromTimeZone+" ToTimeZone "+toTimeZone);
		return activityRepository
				.getLoggedInStudentsByStudentIdsBetweenFromDateAndToDateAndBetweenFromTimeAndToTime(student_ids,
						fromDate, toDate, fromTimeZone, toTimeZone);
	}

	/**
	 * Sums end minus start in milliseconds over all activities. For example, sessions of
	 * 10:00–10:30 and 11:00–11:15 give 1,800,000 + 900,000 = 2,700,000. An empty list returns 0. A
	 * null start or end time throws NullPointerException, and an end before its start subtracts
	 * from the total.
	 */
	@Override
	public Long getTotalTimeSpent(List<ActivityDTO> activities) {
		Long totalTimeSpent = 0L;
		for (int i = 0; i < activities.size(); i++) {
			ActivityDTO activity = activities.get(i);

			long appUsedTime = activity.getEnd_date_time().getTime() - activity.getStart_date_time().getTime();

			totalTimeSpent += appUsedTime;
		}
		return totalTimeSpent;
	}

	/**
	 * Delegates to ActivityRepository.getLstCreatedActivity unchanged.
	 */
	@Override
	public Activity getLstCreatedActivity() {
		return activityRepository.getLstCreatedActivity();
	}

	/**
	 * Returns {"en" or "es": {"before": map, "after": map}}. Each inner map lists every emotion
	 * from the MoodClient catalogue in catalogue order, with a [count, average] pair as its value.
	 * Emotions that the repository did not return get [0, 0], so the output always has the
	 * catalogue's full shape. Both English- and Spanish-keyed maps are built, but only the one
	 * matching the language is returned.
	 */
	@Override
	public LinkedHashMap<String, Object> getMoodInsightsPostByStudentIdsAndBetweenFromDateAndToDate(
			List<Long> student_ids, Date fromDate, Date toDate, String language) {
		List<EmotionCountAndAverage> emotionCountAndAveragesBefore = activityCoreRepository
				.findMoodInsightsPostBeforeByStudentIdsAndBetweenFromDateAndToDate(student_ids, fromDate, toDate,
						language);
		List<EmotionCountAndAverage> emotionCountAndAveragesAfter = activityCoreRepository
				.findMoodInsightsPostAfterByStudentIdsAndBetweenFromDateAndToDate(student_ids, fromDate, toDate,
						language);

		LinkedHashMap<String, Object> beforeEnglish = new LinkedHashMap<>();
		LinkedHashMap<String, Object> beforeSpanish = new LinkedHashMap<>();

		LinkedHashMap<String, Object> afterEnglish = new LinkedHashMap<>();
		LinkedHashMap<String, Object> afterSpanish = new LinkedHashMap<>();

		// The catalogue drives iteration, so repository rows for emotions missing from the
		// catalogue are silently left out of the result.
		for (EmotionCountAndAverage o : moodClient.getAllEmotionsAndSubEmotions()) {

			// Results are matched to the catalogue by English emotion name. If several rows share
			// a name, findAny may return any of them. A row whose emotion is null throws
			// NullPointerException inside equals.
			EmotionCountAndAverage emotionCountAndAverageBefore = emotionCountAndAveragesBefore.stream()
					.filter(e -> e.getEmotion().equals(o.getEmotion()))
					.findAny()
					.orElse(null);

			// The pair is always count then average. The zero defaults are Integer values, while
			// found pairs hold whatever types the repository model returns.
			LinkedList<Object> listBefore = new LinkedList<>();

			if (emotionCountAndAverageBefore != null) {
				listBefore.add(emotionCountAndAverageBefore.getCount());
				listBefore.add(emotionCountAndAverageBefore.getAverage());
			} else {
				listBefore.add(0);
				listBefore.add(0);
			}

			// The same list instance is stored under the English and Spanish keys. If two
			// catalogue entries share a key, the later one replaces the value but keeps the first
			// entry's position.
			beforeEnglish.put(o.getEmotion(), listBefore);
			beforeSpanish.put(o.getEmotion_es(), listBefore);

			EmotionCountAndAverage emotionCountAndAverageAfter = emotionCountAndAveragesAfter.stream()
					.filter(e -> e.getEmotion().equals(o.getEmotion()))
					.findAny()
					.orElse(null);

			LinkedList<Object> listAfter = new LinkedList<>();
			if (emotionCountAndAverageAfter != null) {
				listAfter.add(emotionCountAndAverageAfter.getCount());
				listAfter.add(emotionCountAndAverageAfter.getAverage());
			} else {
				listAfter.add(0);
				listAfter.add(0);
			}

			afterEnglish.put(o.getEmotion(), listAfter);
			afterSpanish.put(o.getEmotion_es(), listAfter);
		}

		LinkedHashMap<String, Object> beforeAfter = new LinkedHashMap<>();
		// When the language is not Spanish, the English maps and the "en" wrapper key are chosen.
		beforeAfter.put("before", Language.isSpanish(language) ? beforeSpanish : beforeEnglish);
		beforeAfter.put("after", Language.isSpanish(language) ? afterSpanish : afterEnglish);

		LinkedHashMap<String, Object> moodInSightsPosts = new LinkedHashMap<>();

		moodInSightsPosts.put(Language.isSpanish(language) ? "es" : "en", beforeAfter);
		return moodInSightsPosts;
	}

	/**
	 * Fetches an EmotionsByStandards structure from MoodClient separately for the before and after
	 * sides. For each side it loads the matching mood updates once and passes that same list to
	 * MoodUpdateHelper.setEmotions2 for each of the three standard groups (k_2, 3_5, 6_12). The
	 * filled structures are returned under the keys "before" and "after", in that order.
	 */
	@Override
	public LinkedHashMap<String, EmotionsByStandards> getMoodInsightsPostByStudentIdsAndBetweenFromDateAndToDate2(
			List<Long> student_ids, Date fromDate, Date toDate, String language) {
		LinkedHashMap<String, EmotionsByStandards> beforeAfter = new LinkedHashMap<>();
		EmotionsByStandards emotionCountAndAveragesBefore = moodClient.getAllEmotions();
		List<MoodUpdateDTO> moodUpdateDTOSBefore = activityCoreRepository.findMoodUpdateBeforeByStudentIdsAndBetweenFromDateAndEndDate(student_ids,fromDate,toDate);

		MoodUpdateHelper.setEmotions2(emotionCountAndAveragesBefore.get_k_2(), moodUpdateDTOSBefore);
		MoodUpdateHelper.setEmotions2(emotionCountAndAveragesBefore.get_3_5(), moodUpdateDTOSBefore);
		MoodUpdateHelper.setEmotions2(emotionCountAndAveragesBefore.get_6_12(), moodUpdateDTOSBefore);

		beforeAfter.put("before", emotionCountAndAveragesBefore);

		EmotionsByStandards  emotionCountAndAveragesAfter = moodClient.getAllEmotions();
		List<MoodUpdateDTO> moodUpdateDTOSAfter = activityCoreRepository.findMoodUpdateAfterByStudentIdsAndBetweenFromDateAndEndDate(student_ids,fromDate,toDate);

		MoodUpdateHelper.setEmotions2(emotionCountAndAveragesAfter.get_k_2(), moodUpdateDTOSAfter);
		MoodUpdateHelper.setEmotions2(emotionCountAndAveragesAfter.get_3_5(), moodUpdateDTOSAfter);
		MoodUpdateHelper.setEmotions2(emotionCountAndAveragesAfter.get_6_12(), moodUpdateDTOSAfter);

		beforeAfter.put("after", emotionCountAndAveragesAfter);

		return beforeAfter;
	}

}

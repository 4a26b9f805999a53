package com.fenvidor.focus.server.dashboard.service.stats;

import com.fenvidor.focus.server.activity.dto.ActivityDTO;
import com.fenvidor.focus.server.activity.repository.ActivityCriteriaRepository;
import com.fenvidor.focus.server.activity.service.ActivityService;
import com.fenvidor.focus.server.dashboard.helper.LabelAndDataHelper;
import com.fenvidor.focus.server.dashboard.model.DemographicType;
import com.fenvidor.focus.server.dashboard.model.LabelAndValue;
import com.fenvidor.focus.server.dashboard.model.LabelPerLanguage;
import com.fenvidor.focus.server.dashboard.model.TimeLine;
import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;
import com.fenvidor.focus.server.ethnicity.service.EthnicityService;
import com.fenvidor.focus.server.gender.service.GenderService;
import com.fenvidor.focus.server.grade.repository.GradeRepository;
import com.fenvidor.focus.server.grade.view.GradeView;
import com.fenvidor.focus.server.instructor.repository.InstructorRepository;
import com.fenvidor.focus.server.language.Language;
import com.fenvidor.focus.server.lesson.entity.Lesson;
import com.fenvidor.focus.server.lesson.repository.LessonRepository;
import com.fenvidor.focus.server.post.dto.PostDTO;
import com.fenvidor.focus.server.post.model.PostType;
import com.fenvidor.focus.server.post.repository.PostRepository;
import com.fenvidor.focus.server.student.repository.StudentCriteriaRepository;
import com.fenvidor.focus.server.student.repository.StudentRepository;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.utils.DateUtils;
import com.fenvidor.focus.server.utils.DigitUtils;
import com.fenvidor.focus.server.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Reads activity rows as UserStatsServiceImpl does (ActivityCriteriaRepository, by activity type,
 * in the request's time line or else its dates) and returns the same shapes. Time spent is the sum
 * of end minus start of the type 1 rows, in minutes; a view is one row of type 2 (a lesson video,
 * entity_id the lesson) or type 4 (a post, entity_id the post). When the request names an
 * instructor, only that instructor's students (or, for teachers, that instructor) count.
 */
@Service
public class StatsServiceImpl implements StatsService {

	private static final long TIME_IN_APP = 1L;
	private static final long LESSON_VIDEO = 2L;
	private static final long POST_VIEWED = 4L;
	/**
	 * This order, not the request's, fixes the order of the demographics in every per-demographic
	 * payload.
	 */
	private static final List<DemographicType> DEMOGRAPHICS = List.of(DemographicType.GENDER, DemographicType.AGE,
			DemographicType.ETHNICITY, DemographicType.GRADE);

	@Autowired
	ActivityCriteriaRepository activityCriteriaRepository;
	@Autowired
	ActivityService activityService;
	@Autowired
	StudentCriteriaRepository studentCriteriaRepository;
	@Autowired
	StudentRepository studentRepository;
	@Autowired
	InstructorRepository instructorRepository;
	@Autowired
	GradeRepository gradeRepository;
	@Autowired
	GenderService genderService;
	@Autowired
	EthnicityService ethnicityService;
	@Autowired
	LessonRepository lessonRepository;
	@Autowired
	PostRepository postRepository;

	/** One bar or series: its English and Spanish (the English when none) labels and the rows that belong to it. */
	private record Group(String en, String es, Predicate<ActivityDTO> test) {
		Group {
			// Falling back to English keeps every Spanish map key non-null.
			es = es == null ? en : es;
		}
	}

	/** A demographic: its titles, the request that reads its rows (only its own filter set) and its groups. */
	private record Dimension(String en, String es, GetDataDashBoardRequest filter, List<Group> groups) {
	}

	/**
	 * One labelled amount for rowsAndTotal, either minutes or a count of views.
	 */
	private record Figure(String en, String es, double value) {
		Figure {
			es = es == null ? en : es;
		}
	}

	@Override
	public Object getTimeSpentByStudents(GetDataDashBoardRequest request) {
		Date[] range = range(request, studentRepository.getFirstStudentCreatedDate());
		LinkedHashMap<String, Object> graphData_en = new LinkedHashMap<>();
		LinkedHashMap<String, Object> graphData_es = new LinkedHashMap<>();
		for (Dimension dimension : dimensions(request)) {
			List<ActivityDTO> rows = studentRows(request, dimension.filter(), TIME_IN_APP);
			LinkedHashMap<String, LinkedList<Object>> values_en = new LinkedHashMap<>();
			LinkedHashMap<String, LinkedList<Object>> values_es = new LinkedHashMap<>();
			for (Group group : dimension.groups()) {
				values_en.put(group.en(), averages(minutes(only(rows, group)), range, request.getTimeZone()));
				// The Spanish map holds the same averages list as the English one, not a copy.
				values_es.put(group.es(), values_en.get(group.en()));
			}
			graphData_en.put(dimension.en(), values_en);
			graphData_es.put(dimension.es(), values_es);
		}
		return byLanguage(graphData_en, graphData_es);
	}

	@Override
	public Object getTimeSpentByTeachers(GetDataDashBoardRequest request) {
		Date[] range = range(request, instructorRepository.getFirstInstructorCreatedDate());
		LinkedHashMap<String, Object> graphData_en = new LinkedHashMap<>();
		LinkedHashMap<String, Object> graphData_es = new LinkedHashMap<>();
		if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
			LinkedHashMap<String, LinkedList<Object>> grades_en = new LinkedHashMap<>();
			LinkedHashMap<String, LinkedList<Object>> grades_es = new LinkedHashMap<>();
			// The LinkedHashSet drops repeated grade ids and keeps the order of their first
			// appearance.
			for (Long grade_id : new LinkedHashSet<>(request.getGradeIds())) {
				GradeView grade = gradeRepository.findByGradeId(grade_id);
				grades_en.put(grade.getGrade_name(), averages(minutes(teacherRows(request, grade_id)), range, request.getTimeZone()));
				grades_es.put(grade.getGrade_name_es(), grades_en.get(grade.getGrade_name()));
			}
			// With no grades selected, "en" is an empty map.
			graphData_en.put("Grade", grades_en);
			graphData_es.put("Grado", grades_es);
		}
		return byLanguage(graphData_en, graphData_es);
	}

	@Override
	public Object getTimeSpentByDemographicsData(GetDataDashBoardRequest request) {
		LinkedHashMap<String, Object> graphData_en = new LinkedHashMap<>();
		LinkedHashMap<String, Object> graphData_es = new LinkedHashMap<>();
		for (Dimension dimension : dimensions(request)) {
			List<ActivityDTO> rows = studentRows(request, dimension.filter(), TIME_IN_APP);
			LinkedHashMap<String, List<LabelAndValue>> series_en = new LinkedHashMap<>();
			LinkedHashMap<String, List<LabelAndValue>> series_es = new LinkedHashMap<>();
			for (Group group : dimension.groups()) {
				List<List<LabelAndValue>> series = minutesByTimeLine(request.getTimeLine(), only(rows, group));
				series_en.put(group.en(), series.get(0));
				series_es.put(group.es(), series.get(1));
			}
			graphData_en.put(dimension.en(), LabelAndDataHelper.getLabelsAndDatasets(series_en));
			// The Spanish datasets are built only for Spanish, because byLanguage leaves out "es"
			// otherwise, so this null is never returned.
			graphData_es.put(dimension.es(), Language.isSpanish() ? LabelAndDataHelper.getLabelsAndDatasets(series_es) : null);
		}
		return byLanguage(graphData_en, graphData_es);
	}

	@Override
	public Object getTimeSpentByDemographicData(GetDataDashBoardRequest request) {
		// With no demographic type, or no values selected for it, the result is an empty map with
		// no "en" key.
		Dimension dimension = request.getDemographicType() == null ? null : dimension(request, request.getDemographicType());
		if (dimension == null) {
			return new LinkedHashMap<>();
		}
		List<ActivityDTO> rows = studentRows(request, dimension.filter(), TIME_IN_APP);
		return share(dimension.groups().stream().map(g -> new Figure(g.en(), g.es(), minutes(only(rows, g)))).toList(), true);
	}

	@Override
	public Object getTimeSpentByGradesData(GetDataDashBoardRequest request) {
		LinkedHashMap<String, List<LabelAndValue>> series_en = new LinkedHashMap<>();
		LinkedHashMap<String, List<LabelAndValue>> series_es = new LinkedHashMap<>();
		if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
			for (Long grade_id : new LinkedHashSet<>(request.getGradeIds())) {
				GradeView grade = gradeRepository.findByGradeId(grade_id);
				List<List<LabelAndValue>> series = minutesByTimeLine(request.getTimeLine(), teacherRows(request, grade_id));
				series_en.put(grade.getGrade_name(), series.get(0));
				series_es.put(grade.getGrade_name_es(), series.get(1));
			}
		}
		return byLanguage(LabelAndDataHelper.getLabelsAndDatasets(series_en),
				Language.isSpanish() ? LabelAndDataHelper.getLabelsAndDatasets(series_es) : null);
	}

	@Override
	public Object getTimeSpentByGradeData(GetDataDashBoardRequest request) {
		List<Figure> figures = new ArrayList<>();
		if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
			for (Long grade_id : new LinkedHashSet<>(request.getGradeIds())) {
				GradeView grade = gradeRepository.findByGradeId(grade_id);
				figures.add(new Figure(grade.getGrade_name(), grade.getGrade_name_es(), minutes(teacherRows(request, grade_id))));
			}
		}
		return share(figures, true);
	}

	@Override
	public Object getVideoViewList(GetDataDashBoardRequest request) {
		// Passing the request as its own filter applies all of its demographic filters at once,
		// not one at a time.
		return share(views(studentRows(request, request, LESSON_VIDEO), lessons(request)), false);
	}

	@Override
	public Object getVideosDemographicData(GetDataDashBoardRequest request) {
		return viewsByDemographics(request, LESSON_VIDEO, lessons(request));
	}

	@Override
	public Object getPostArticleOrVideoViewList(GetDataDashBoardRequest request) {
		return share(views(studentRows(request, request, POST_VIEWED), posts(request)), false);
	}

	@Override
	public Object getPostArticlesOrVideosDemographicData(GetDataDashBoardRequest request) {
		return viewsByDemographics(request, POST_VIEWED, posts(request));
	}

	/** Per demographic: the views of the labelled entities by each of its groups, as [views, percentage] plus "Total". */
	private Object viewsByDemographics(GetDataDashBoardRequest request, long activity_type_id, Function<Long, String[]> labels) {
		LinkedHashMap<String, Object> graphData_en = new LinkedHashMap<>();
		LinkedHashMap<String, Object> graphData_es = new LinkedHashMap<>();
		for (Dimension dimension : dimensions(request)) {
			// Caches per entity id whether it has a label, so each id is looked up once per
			// demographic.
			Map<Long, Boolean> known = new HashMap<>();
			// Rows of unlabelled entities are dropped before counting, so totals and percentages
			// cover only entities that can be shown.
			List<ActivityDTO> rows = studentRows(request, dimension.filter(), activity_type_id).stream()
					.filter(a -> known.computeIfAbsent(a.getEntity_id(), id -> labels.apply(id) != null)).toList();
			List<LinkedHashMap<String, LinkedList<Object>>> values = rowsAndTotal(
					dimension.groups().stream().map(g -> new Figure(g.en(), g.es(), only(rows, g).size())).toList(), false);
			graphData_en.put(dimension.en(), values.get(0));
			graphData_es.put(dimension.es(), values.get(1));
		}
		return byLanguage(graphData_en, graphData_es);
	}

	/** The views of each labelled entity, most viewed first (then by id); entities without a label are left out. */
	private List<Figure> views(List<ActivityDTO> rows, Function<Long, String[]> labels) {
		// The TreeMap puts ids in ascending order, and the stable sort by count keeps that order
		// on ties. For example, ids 5→3, 2→3 and 9→7 come out as 9, 2, 5.
		Map<Long, Long> views = rows.stream().collect(Collectors.groupingBy(ActivityDTO::getEntity_id, TreeMap::new, Collectors.counting()));
		List<Figure> figures = new ArrayList<>();
		views.entrySet().stream().sorted(Map.Entry.<Long, Long>comparingByValue().reversed()).forEach(e -> {
			String[] label = labels.apply(e.getKey());
			if (label != null) {
				figures.add(new Figure(label[0], label[1], e.getValue()));
			}
		});
		return figures;
	}

	/**
	 * Lesson id to [title, title] (the lesson's guide post text, which MoodInsight shows as the video watched; "Lesson id" when
	 * it has none), or null for no lesson; only request.entity_id when set.
	 */
	private Function<Long, String[]> lessons(GetDataDashBoardRequest request) {
		return id -> {
			// With an entity id set, every other lesson gets no label and so drops out of the
			// counts.
			if (request.getEntity_id() != null && !request.getEntity_id().equals(id)) {
				return null;
			}
			Lesson lesson = lessonRepository.findByLessonId(id);
			if (lesson == null) {
				return null;
			}
			return lesson.getGuide_post_text() == null ? new String[] { "Lesson " + id, "Lecci\u00f3n " + id }
					: new String[] { lesson.getGuide_post_text(), lesson.getGuide_post_text() };
		};
	}

	/** Post id to [title, title_es] for the undeleted posts of request.postType (every type when null), only request.entity_id when set. */
	private Function<Long, String[]> posts(GetDataDashBoardRequest request) {
		Map<Long, String[]> posts = new HashMap<>();
		for (PostType postType : request.getPostType() == null ? PostType.values() : new PostType[] { request.getPostType() }) {
			for (PostDTO post : postRepository.getAllPostByPostTypeOrderByPostId(postType, "ASC")) {
				if (request.getEntity_id() == null || request.getEntity_id() == post.getPost_id()) {
					posts.put(post.getPost_id(), new String[] { post.getPost_title(), post.getPost_title_es() });
				}
			}
		}
		// Ids that are not in the map give null, which callers treat as "no label".
		return posts::get;
	}

	/** {"en": [value, percentage] rows plus "Total", "es": the same rows under Spanish labels}. */
	private Object share(List<Figure> figures, boolean minutes) {
		List<LinkedHashMap<String, LinkedList<Object>>> values = rowsAndTotal(figures, minutes);
		return byLanguage(values.get(0), values.get(1));
	}

	/**
	 * [English map, Spanish map] of label to [value, percentage of the total] (figures with the same
	 * label are added up), then "Total" as DigitUtils.addTotalInMapBigDecimal writes it. Both maps hold
	 * the same row lists. Minutes keep two decimals; counts are whole numbers.
	 */
	private List<LinkedHashMap<String, LinkedList<Object>>> rowsAndTotal(List<Figure> figures, boolean minutes) {
		LinkedHashMap<String, LinkedList<Object>> values_en = new LinkedHashMap<>();
		LinkedHashMap<String, LinkedList<Object>> values_es = new LinkedHashMap<>();
		double total = 0;
		for (Figure figure : figures) {
			// Rows are keyed by English label, so figures with the same English label are added
			// into one row.
			LinkedList<Object> row = values_en.get(figure.en());
			if (row == null) {
				// The first slot holds a Double sum until it is formatted below; the cast on the
				// next update depends on that.
				row = new LinkedList<>(Arrays.asList(0d, 0));
				values_en.put(figure.en(), row);
				// Both maps point at the same list, so every later change to the row shows in both
				// languages.
				values_es.put(figure.es(), row);
			}
			row.set(0, (Double) row.get(0) + figure.value());
			total += figure.value();
		}
		for (LinkedList<Object> row : values_en.values()) {
			double value = (Double) row.get(0);
			// Counts are rounded to whole numbers. For example, a sum of 3.0 views becomes 3.
			row.set(0, minutes ? DigitUtils.formatDoubleInTwoDigit(value) : (Object) Math.round(value));
		}
		DigitUtils.addTotalInMapBigDecimal(values_en, total);
		DigitUtils.addTotalInMapBigDecimal(values_es, total);
		if (minutes) {
			// For minutes, the total is rewritten here with two decimals. For counts, it stays as
			// addTotalInMapBigDecimal wrote it.
			values_en.get("Total").set(0, DigitUtils.formatDoubleInTwoDigit(total));
			values_es.get("Total").set(0, DigitUtils.formatDoubleInTwoDigit(total));
		}
		return List.of(values_en, values_es);
	}

	/** [English, Spanish] series of the minutes in each period of the time line. */
	private List<List<LabelAndValue>> minutesByTimeLine(TimeLine timeLine, List<ActivityDTO> rows) {
		List<LabelAndValue> series_en = new LinkedList<>();
		List<LabelAndValue> series_es = new LinkedList<>();
		// Each key holds [English label, Spanish label] for the period. The map is only iterated,
		// so array identity as a key does not matter.
		LinkedHashMap<String[], List<ActivityDTO>> periods = activityService.getActivityMapByTimeLine(timeLine, rows, Language.getLanguage());
		for (Map.Entry<String[], List<ActivityDTO>> period : periods.entrySet()) {
			double minutes = minutes(period.getValue());
			series_en.add(new LabelAndValue(period.getKey()[0], minutes));
			series_es.add(new LabelAndValue(period.getKey()[1], minutes));
		}
		return List.of(series_en, series_es);
	}

	/** [daily, weekly, monthly, yearly] averages of the minutes over the range, as UserStatsServiceImpl.getStudent. */
	private LinkedList<Object> averages(double minutes, Date[] range, TimeZone timeZone) {
		LinkedList<Object> averages = new LinkedList<>();
		// These averages divide the same minutes by the number of days, weeks, months and years in
		// the range, computed in the request's time zone.
		averages.add(DigitUtils.getAverageBigDecimal(minutes, DateUtils.getDayCountByFromDateAndToDate(range[0], range[1], timeZone)));
		averages.add(DigitUtils.getAverageBigDecimal(minutes, DateUtils.getWeekCountByFromDateAndToDate(range[0], range[1], timeZone)));
		averages.add(DigitUtils.getAverageBigDecimal(minutes, DateUtils.getMonthCountByFromDateAndToDate(range[0], range[1], timeZone)));
		averages.add(DigitUtils.getAverageBigDecimal(minutes, DateUtils.getYearCountByFromDateAndToDate(range[0], range[1], timeZone)));
		return averages;
	}

	/**
	 * The period the rows come from, with the activity queries' precedence: the time line's window up
	 * to now, else the request's dates, else the start of the first account's day up to the end of today.
	 */
	private static Date[] range(GetDataDashBoardRequest request, Date first) {
		Date now = new Date();
		if (request.getTimeLine() != null) {
			// The time line's start comes from getToDateByTimeLine, and the end is always the
			// current moment.
			return new Date[] { DateUtils.getToDateByTimeLine(request.getTimeLine()), now };
		}
		// Both dates are required; if only one is given, the range falls back to the default
		// below.
		if (request.getFromDate() != null && request.getToDate() != null) {
			return new Date[] { request.getFromDate(), request.getToDate() };
		}
		// When there is no first account, the range shrinks to today alone.
		return new Date[] { DateUtils.setTimeToFromDate(first == null ? now : first), DateUtils.setTimeToToDate(now) };
	}

	/** Minutes between start and end, summed over the rows that have both and end after they start. */
	private double minutes(List<ActivityDTO> rows) {
		// Rows missing either time, or ending at or before their start, add nothing, so negative
		// durations never reduce the sum.
		List<ActivityDTO> timed = rows.stream().filter(a -> a.getStart_date_time() != null && a.getEnd_date_time() != null
				&& a.getEnd_date_time().after(a.getStart_date_time())).toList();
		// The division turns milliseconds into minutes. For example, 90000 ms gives 1.5.
		return DigitUtils.formatDoubleInTwoDigit(activityService.getTotalTimeSpent(timed) / 60000.0);
	}

	private static List<ActivityDTO> only(List<ActivityDTO> rows, Group group) {
		return rows.stream().filter(group.test()).toList();
	}

	/** Student rows of the type under the filter's demographics and period, kept to request.instructor_id's students when set. */
	private List<ActivityDTO> studentRows(GetDataDashBoardRequest request, GetDataDashBoardRequest filter, long activity_type_id) {
		// The instructor filter is applied in memory after the query, because the filter request
		// carries no instructor id.
		List<ActivityDTO> rows = activityCriteriaRepository.getAllStudentActivitiesByActivityType(filter, activity_type_id);
		if (request.getInstructor_id() == null) {
			return rows;
		}
		// The student ids go into a HashSet, so each row is checked in constant time.
		Set<Long> student_ids = new HashSet<>(studentCriteriaRepository.getStudentIdsByInstructorId(request.getInstructor_id()));
		return rows.stream().filter(a -> student_ids.contains(a.getStudent_id())).toList();
	}

	/** Time-in-app rows of the instructors who teach the grade, kept to request.instructor_id when set. */
	private List<ActivityDTO> teacherRows(GetDataDashBoardRequest request, Long grade_id) {
		// The copy leaves out the request's other demographic filters, so only the grade and the
		// period narrow the instructors.
		GetDataDashBoardRequest filter = copy(request);
		// The list is a mutable ArrayList, in case the filter's grade list is changed later.
		filter.setGradeIds(new ArrayList<>(List.of(grade_id)));
		List<ActivityDTO> rows = activityCriteriaRepository.getAllInstructorActivitiesByActivityType(filter, TIME_IN_APP);
		// Objects.equals lets rows with no instructor id drop out without a null check.
		return request.getInstructor_id() == null ? rows
				: rows.stream().filter(a -> Objects.equals(a.getInstructor_id(), request.getInstructor_id())).toList();
	}

	/** The demographics the request selects values of, in the order gender, age, ethnicity, grade. */
	private List<Dimension> dimensions(GetDataDashBoardRequest request) {
		List<Dimension> dimensions = new ArrayList<>();
		for (DemographicType type : DEMOGRAPHICS) {
			Dimension dimension = dimension(request, type);
			if (dimension != null) {
				dimensions.add(dimension);
			}
		}
		return dimensions;
	}

	/** The demographic with one group per selected value, labelled as in UserStatsServiceImpl; null when none is selected. */
	private Dimension dimension(GetDataDashBoardRequest request, DemographicType type) {
		// Each dimension gets its own copy, so values selected for the other demographics do not
		// narrow this dimension's query.
		GetDataDashBoardRequest filter = copy(request);
		List<Group> groups = new ArrayList<>();
		switch (type) {
		case GENDER:
			if (AppUtils.isNullOrEmpty(request.getGenders())) {
				return null;
			}
			filter.setGenders(request.getGenders());
			Map<String, String> genders_es = spanish(genderService.getGenderOrderBySortIndexId());
			for (String gender : request.getGenders()) {
				// The Spanish label is looked up by lower-case English; a value with no Spanish
				// label shows in English through Group.
				groups.add(new Group(gender, genders_es.get(gender.toLowerCase()), a -> gender.equalsIgnoreCase(a.getGender())));
			}
			return new Dimension("Gender", "G\u00e9nero", filter, groups);
		case AGE:
			if (AppUtils.isNullOrEmpty(request.getAges())) {
				return null;
			}
			filter.setAges(request.getAges());
			for (Integer age : request.getAges()) {
				groups.add(new Group(String.valueOf(age), String.valueOf(age), a -> TimeUtils.getAge(a.getDate_of_birth()) == age));
			}
			return new Dimension("Age", "Edad", filter, groups);
		case ETHNICITY:
			if (AppUtils.isNullOrEmpty(request.getEthnicity())) {
				return null;
			}
			filter.setEthnicity(request.getEthnicity());
			Map<String, String> ethnicity_es = spanish(ethnicityService.getEthnicityOrderBySortIndexId());
			for (String ethnicity : request.getEthnicity()) {
				groups.add(new Group(ethnicity, ethnicity_es.get(ethnicity.toLowerCase()), a -> ethnicity.equalsIgnoreCase(a.getEthnicity())));
			}
			return new Dimension("Ethnicity", "Etnia", filter, groups);
		case GRADE:
			if (AppUtils.isNullOrEmpty(request.getGradeIds())) {
				return null;
			}
			// Repeated grade ids are dropped here, so each grade gets one group and one query
			// value.
			filter.setGradeIds(new ArrayList<>(new LinkedHashSet<>(request.getGradeIds())));
			for (Long grade_id : filter.getGradeIds()) {
				GradeView grade = gradeRepository.findByGradeId(grade_id);
				groups.add(new Group(grade.getGrade_name(), grade.getGrade_name_es(), a -> Objects.equals(a.getGrade_id(), grade_id)));
			}
			return new Dimension("Grade", "Grado", filter, groups);
		default:
			return null;
		}
	}

	/** Lower-case English label to Spanish label. */
	private static Map<String, String> spanish(List<LabelPerLanguage> labels) {
		Map<String, String> spanish = new HashMap<>();
		for (LabelPerLanguage label : labels) {
			// Labels with no English text are skipped. If two labels lower-case to the same key,
			// the later one wins.
			if (label.getEn() != null) {
				spanish.put(label.getEn().toLowerCase(), label.getEs());
			}
		}
		return spanish;
	}

	/** The request's period settings only, with no demographic filter. */
	private static GetDataDashBoardRequest copy(GetDataDashBoardRequest request) {
		// Instructor id, entity id and post type are not copied; callers apply those from the
		// original request.
		GetDataDashBoardRequest copy = new GetDataDashBoardRequest();
		copy.setTimeLine(request.getTimeLine());
		copy.setFromDate(request.getFromDate());
		copy.setToDate(request.getToDate());
		copy.setTimeZone(request.getTimeZone());
		return copy;
	}

	private static LinkedHashMap<String, Object> byLanguage(Object graphData_en, Object graphData_es) {
		LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
		graphData.put("en", graphData_en);
		// "es" is present only when the current language is Spanish; otherwise the map holds only
		// "en".
		if (Language.isSpanish()) {
			graphData.put("es", graphData_es);
		}
		return graphData;
	}

}

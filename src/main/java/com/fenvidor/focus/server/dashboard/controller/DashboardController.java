/*
 * Serves dashboard analytics over HTTP. The main endpoint copies a DatadashboardRequest into a
 * GetDataDashBoardRequest and, by graph type, passes it to one of the stats, assessment,
 * per-strand or features services, returning their result as the body. For many graph types the
 * gender, ethnicity, age and grade filters are first replaced with every available value. A second
 * endpoint resolves instructor and school from the Authorization token and returns the drop-down
 * option lists, built by the same helper that supplies those defaults. A third echoes the time
 * zone, locale and request dates rendered in two zones.
 */
package com.fenvidor.focus.server.dashboard.controller;

import com.fenvidor.focus.server.activity.service.ActivityService;
import com.fenvidor.focus.server.auth.service.AuthService;
import com.fenvidor.focus.server.dashboard.model.LabelAndData;
import com.fenvidor.focus.server.dashboard.model.LabelAndValue;
import com.fenvidor.focus.server.dashboard.model.LabelPerLanguage;
import com.fenvidor.focus.server.dashboard.model.LabelsAndDatasets;
import com.fenvidor.focus.server.dashboard.request.DatadashboardRequest;
import com.fenvidor.focus.server.dashboard.request.DropDownsForAnalyticsDataRequest;
import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;
import com.fenvidor.focus.server.dashboard.selanalytics.relationshipskills.RelationshipSkillsDataService;
import com.fenvidor.focus.server.dashboard.selanalytics.responsibledecisionmakingskills.ResponsibleDecisionMakingSkillsDataService;
import com.fenvidor.focus.server.dashboard.selanalytics.selfawareness.SelfAwarenessDataService;
import com.fenvidor.focus.server.dashboard.selanalytics.selfmanagement.SelfManagementDataService;
import com.fenvidor.focus.server.dashboard.selanalytics.socialawareness.SocialAwarenessDataService;
import com.fenvidor.focus.server.dashboard.service.features.FeaturesService;
import com.fenvidor.focus.server.dashboard.service.socioemotionalassessment.SocioEmotionalAssessmentService;
import com.fenvidor.focus.server.dashboard.service.stats.StatsService;
import com.fenvidor.focus.server.dashboard.service.userstats.UserStatsService;
import com.fenvidor.focus.server.dashboard.wrapper.DropDownsForAnalyticsDataWrapper;
import com.fenvidor.focus.server.dataset.model.AssessmentCategory;
import com.fenvidor.focus.server.dataset.service.DataSetService;
import com.fenvidor.focus.server.ethnicity.service.EthnicityService;
import com.fenvidor.focus.server.gender.service.GenderService;
import com.fenvidor.focus.server.grade.service.GradeService;
import com.fenvidor.focus.server.grade.view.GradeView;
import com.fenvidor.focus.server.group.repository.ClassRepository;
import com.fenvidor.focus.server.group.service.ClassService;
import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.instructor.repository.InstructorRepository;
import com.fenvidor.focus.server.school.entity.School;
import com.fenvidor.focus.server.school.repository.SchoolRepository;
import com.fenvidor.focus.server.socioemotionaltestquestiontype.service.SocioEmotionalTestQuestionTypeService;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.utils.DigitUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every endpoint is a POST under api/dashboard, and browsers may call them cross-origin only from
 * the single origin named here.
 */
@CrossOrigin(origins = "http://localhost:8383")
@RestController
@RequestMapping("api/dashboard")
public class DashboardController {

    /**
     * Maps the Authorization header to the calling instructor and to the schools tied to that
     * token; only the drop-down endpoint uses it.
     */
    @Autowired
    AuthService authService;


    /**
     * Used to load the requested school by id when the token yields no school list.
     */
    @Autowired
    SchoolRepository schoolRepository;

    /**
     * Supplies the class lists for the drop-downs, looked up either by instructor id or by school
     * id.
     */
    @Autowired
    ClassService classService;


    /**
     * Handles the overall, teacher, student, login-attempt, grade-percentage and OS or browser
     * percentage graph types.
     */
    @Autowired
    UserStatsService userStatsService;



    /**
     * Handles the time-spent, video and post article or video graph types.
     */
    @Autowired
    StatsService statsService;

    /**
     * Handles the SEL strands, demographic comparison and time-spent-with-strands graph types.
     */
    @Autowired
    SocioEmotionalAssessmentService socioEmotionalAssessmentService;

    /**
     * Typed as SelfAwarenessDataService; serves the self-reporting, mood-analysis,
     * most-and-least-reported, mood-insight and mood before-and-after graph types.
     */
    @Autowired
    SelfAwarenessDataService moodDataService;

    @Autowired
    ResponsibleDecisionMakingSkillsDataService responsibleDecisionMakingSkillsDataService;

    @Autowired
    SelfManagementDataService selfManagementDataService;

    @Autowired
    SocialAwarenessDataService socialAwarenessDataService;

    @Autowired
    RelationshipSkillsDataService relationshipSkillsDataService;

    /**
     * Handles the student-demographics, teacher-grades and page-performance graph types.
     */
    @Autowired
    FeaturesService featuresService;

    /**
     * Source of the relationship-skills child categories and names placed in every drop-down
     * wrapper.
     */
    @Autowired
    DataSetService dataSetService;

    /**
     * Used only by the time-zone endpoint, to get an activity start time to format.
     */
    @Autowired
    ActivityService activityService;

    /**
     * Supplies grades ordered by grade id, both for the drop-downs and for the default grade
     * filter.
     */
    @Autowired
    GradeService gradeService;

    /**
     * Supplies question types ordered by their id for the drop-downs.
     */
    @Autowired
    SocioEmotionalTestQuestionTypeService socioEmotionalTestQuestionTypeService;

    /**
     * Supplies genders ordered by sort index; their English labels become the default gender
     * filter.
     */
    @Autowired
    GenderService genderService;

    /**
     * Supplies ethnicities ordered by sort index; their English labels become the default
     * ethnicity filter.
     */
    @Autowired
    EthnicityService ethnicityService;


    /**
     * Diagnostic echo: returns the zone derived from the request's ZonedDateTime, the JVM default
     * locale, and the request's from and to dates plus an activity start time, each formatted
     * twice, first in the JVM default zone (keys ending in _org), then in the request's zone. The
     * LinkedHashMap keeps keys in insertion order. A null zonedDateTime, fromDate or toDate ends
     * in a NullPointerException.
     */
    @PostMapping("/get/current/timezone/details")
    public ResponseEntity<LinkedHashMap<String, Object>> getCurrentDetailsTimezoneDetails(@RequestBody GetDataDashBoardRequest request) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        // TimeZone.getTimeZone(ZoneId) converts the java.time zone into the legacy type that
        // SimpleDateFormat needs.
        TimeZone timeZone = TimeZone.getTimeZone(request.getZonedDateTime().getZone());
        map.put("timeZone", timeZone);
        map.put("Locale", Locale.getDefault());
        List<Long> ids = new ArrayList<>();
        ids.add(6L);
        // Requires getLstCreatedActivity to return an activity whose start time is set, since it
        // is formatted below like the request dates.
        Date activity_date = activityService.getLstCreatedActivity().getStart_date_time();
        // The pattern puts a colon, not a dot, between seconds and milliseconds, and Z prints an
        // RFC 822 offset such as +0530; until setTimeZone runs the formatter uses the JVM default
        // zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss:SSSZ", Locale.getDefault());

        // These three calls must come before setTimeZone: they render the instants in the JVM
        // default zone, giving the _org values to compare against.
        map.put("fromDate_org", simpleDateFormat.format(request.getFromDate()));
        map.put("toDate_org", simpleDateFormat.format(request.getToDate()));
        map.put("activity_date_org:", simpleDateFormat.format(activity_date));
        // From here the same formatter renders the same instants in the request's zone; only the
        // wall-clock time and offset change, so 10:00 printed with +0000 above is printed as 13:00
        // with +0300 below.
        simpleDateFormat.setTimeZone(timeZone);
        map.put("fromDate", simpleDateFormat.format(request.getFromDate()));
        map.put("toDate", simpleDateFormat.format(request.getToDate()));
        map.put("activity_date", simpleDateFormat.format(activity_date));
        return new ResponseEntity<LinkedHashMap<String, Object>>(map, HttpStatus.OK);
    }

    /**
     * Returns the option lists for the analytics filters. The body is optional, and a school is
     * looked up only when it carries a school_id. The instructor is always resolved from the token
     * and, when non-null, decides the class list ahead of any school.
     */
    @PostMapping("/get/dropDownsForAnalyticsData")
    public ResponseEntity<DropDownsForAnalyticsDataWrapper> getDropDownsForAnalyticsData(@RequestHeader("Authorization") String token, @RequestBody(required = false) DropDownsForAnalyticsDataRequest request) {
        Instructor instructor = authService.getInstructorByToken(token);
        School school = null;
        // Without a body or school_id, school stays null and classes come from the instructor
        // alone, or are left unset when there is no instructor either.
        if (request != null && request.getSchool_id() != null) {
            List<School> schools = authService.getSchoolByToken(token);
            // When the token maps to schools, the requested id must be one of them; no match
            // leaves school null rather than falling back. Only when AppUtils.isNullOrEmpty
            // reports the list as such is the school loaded straight from the repository.
            if (!AppUtils.isNullOrEmpty(schools)) {
                // longValue() makes this a numeric comparison of ids rather than a reference
                // comparison of boxed Long objects.
                school = schools.stream().filter(item -> item.getSchool_id() == request.getSchool_id().longValue()).findFirst().orElse(null);
            } else {
                school = schoolRepository.findBySchoolId(request.getSchool_id());
            }
        }
        return new ResponseEntity<DropDownsForAnalyticsDataWrapper>(getDropDownsForAnalyticsDataWrapper(school, instructor), HttpStatus.OK);
    }

    /**
     * Ages 4 through 19 inclusive, sixteen values, written into the request as the default age
     * filter.
     */
    private List<Integer> ages = Arrays.asList(4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19);
    private static final String LABELS = "labels";
    private static final String DATASET = "dataset";
    private static final String LABEL = "label";
    private static final String DATA = "data";

    /**
     * Main analytics endpoint. The body type depends on the graph type, so it is declared as
     * Object; an unlisted type still gets status 200. Cases wrapped in
     * getDefaultGetDataDashBoardRequest ignore the client's gender, age, ethnicity and grade
     * filters and use every value instead, while class ids, dates and the remaining fields pass
     * through unchanged in all cases.
     */
    @PostMapping("/get/socioEmotionalDataAnalytics")
    public ResponseEntity<Object> getSocioEmotionalDataAnalytics(@RequestHeader("Authorization") String token, @RequestBody DatadashboardRequest datadashboardRequest) {
        System.out.println("FromDate: " + datadashboardRequest.getFromDate() + " ToDate: " + datadashboardRequest.getToDate());
        // Works on a fresh copy, so the defaults written in later by
        // getDefaultGetDataDashBoardRequest never touch the deserialised body.
        GetDataDashBoardRequest request = getGetDataDashBoardRequest(datadashboardRequest);
        // Switching on a null graph type throws NullPointerException, so the client must send one.
        switch (request.getGraphType()) {

            case OVERALL:
                return new ResponseEntity<Object>(userStatsService.getOverall(request), HttpStatus.OK);
            case TEACHERS:
                return new ResponseEntity<Object>(userStatsService.getTeachers(request), HttpStatus.OK);
            case STUDENTS:
                // A STUDENTS request sent with one gender selected reaches getStudents with every
                // gender label, all sixteen ages, every ethnicity and every grade id.
                return new ResponseEntity<Object>(userStatsService.getStudents(getDefaultGetDataDashBoardRequest(request)), HttpStatus.OK);
            case STUDENTS_AND_DEMOGRAPHIC_STRANDS:
                return new ResponseEntity<Object>(userStatsService.getStudentsAndDemographicStrands(getDefaultGetDataDashBoardRequest(request)), HttpStatus.OK);

            case LOGIN_ATTEMPTS_STUDENTS:
                return new ResponseEntity<Object>(userStatsService.getLoginAttemptsStudentsData(request), HttpStatus.OK);

            case LOGIN_ATTEMPTS_STUDENTS_HOURLY_SLOT_WISE:
                return new ResponseEntity<Object>(userStatsService.getLoginAttemptsStudentsHourlySlotWiseData(request), HttpStatus.OK);

            case LOGIN_ATTEMPTS_TEACHERS:
                return new ResponseEntity<Object>(userStatsService.getLoginAttemptsTeachersData(getDefaultGetDataDashBoardRequest(request)), HttpStatus.OK);

            case LOGIN_ATTEMPTS_TEACHERS_HOURLY_SLOT_WISE:
                return new ResponseEntity<Object>(userStatsService.getLoginAttemptsTeachersHourlySlotWiseData(getDefaultGetDataDashBoardRequest(request)), HttpStatus.OK);

            case AVERAGE_LOGIN_ATTEMPTS_TEACHERS:
                return new ResponseEntity<Object>(userStatsService.getAverageLoginAttemptTeachers(getDefaultGetDataDashBoardRequest(request)), HttpStatus.OK);

            case PERCENTAGE_BY_GRADES:
                return new ResponseEntity<Object>(userStatsService.getPercentageByGrades(getDefaultGetDataDashBoardRequest(request)), HttpStatus.OK);

            case TIME_SPENT_BY_STUDENTS:
                return new ResponseEntity<Object>(statsService.getTimeSpentByStudents(getDefaultGetDataDashBoardRequest(request)), HttpStatus.OK);

            case TIME_SPENT_BY_TEACHERS:
                return new ResponseEntity<Object>(statsService.getTimeSpentByTeachers(getDefaultGetDataDashBoardRequest(request)), HttpStatus.OK);

            case TIME_SPENT_BY_DEMOGRAPHICS:
                // Unlike TIME_SPENT_BY_DEMOGRAPHIC below, this plural variant keeps the client's
                // own filters.
                return new ResponseEntity<Object>(statsService.getTimeSpentByDemographicsData(request), HttpStatus.OK);

            case TIME_SPENT_BY_DEMOGRAPHIC:
                return new ResponseEntity<Object>(statsService.getTimeSpentByDemographicData(getDefaultGetDataDashBoardRequest(request)), HttpStatus.OK);

            case TIME_SPENT_BY_GRADES:
                return new ResponseEntity<Object>(statsService.getTimeSpentByGradesData(getDefaultGetDataDashBoardRequest(request)), HttpStatus.OK);

            case TIME_SPENT_BY_GRADE:
                return new ResponseEntity<Object>(statsService.getTimeSpentByGradeData(getDefaultGetDataDashBoardRequest(request)), HttpStatus.OK);

            case VIDEOS:
                return new ResponseEntity<Object>(statsService.getVideoViewList(request), HttpStatus.OK);

            case VIDEOS_DEMOGRAPHIC:
                return new ResponseEntity<Object>(statsService.getVideosDemographicData(request), HttpStatus.OK);

            // POST_VIDEOS and POST_ARTICLES make the identical call, as do their demographic
            // variants; the controller treats them alike, and the request's own fields, such as
            // post type, reach the service unchanged.
            case POST_VIDEOS:
                return new ResponseEntity<Object>(statsService.getPostArticleOrVideoViewList(request), HttpStatus.OK);

            case POST_VIDEOS_DEMOGRAPHIC:
                return new ResponseEntity<Object>(statsService.getPostArticlesOrVideosDemographicData(request), HttpStatus.OK);

            case POST_ARTICLES:
                return new ResponseEntity<Object>(statsService.getPostArticleOrVideoViewList(request), HttpStatus.OK);

            case POST_ARTICLES_DEMOGRAPHIC:
                return new ResponseEntity<Object>(statsService.getPostArticlesOrVideosDemographicData(request), HttpStatus.OK);

            case SEL_STRANDS:
                return new ResponseEntity<Object>(socioEmotionalAssessmentService.getSELStrandsGraphData(request), HttpStatus.OK);

            case SINGLE_DEMOGRAPHIC_COMPARISON:
                return new ResponseEntity<Object>(socioEmotionalAssessmentService.getSingleDemographicComparisonGraphData(request), HttpStatus.OK);
            case DEMOGRAPHIC_COMPARISON:
                return new ResponseEntity<Object>(socioEmotionalAssessmentService.getDemographicComparisonGraphData(request), HttpStatus.OK);

            case TIME_SPENT_AND_SEL_STRANDS:
                return new ResponseEntity<Object>(socioEmotionalAssessmentService.getTimeSpentAndSELStrandsGraphData(request), HttpStatus.OK);

            case SELF_REPORTING:
                return new ResponseEntity<Object>(moodDataService.getSelfReportingData(getDefaultGetDataDashBoardRequest(request)), HttpStatus.OK);

            case MOOD_DEMOGRAPHIC_COMPARISON:
                return new ResponseEntity<Object>(moodDataService.getMoodUpdateDemographicComparisonGraphData(request), HttpStatus.OK);

            case MOOD_ANALYSIS:
                return new ResponseEntity<Object>(moodDataService.getMoodAnalysisGraphData(request), HttpStatus.OK);

            case MOST_AND_LEAST_REPORTED:
                return new ResponseEntity<Object>(moodDataService.getMostAndLeastReportedData(getDefaultGetDataDashBoardRequest(request)), HttpStatus.OK);

            case MOOD_ANALYSIS_AND_COMPETENCY_SCORE:
                return new ResponseEntity<Object>(moodDataService.getMoodAnalysisAndCompetencyScoreGraphData(request), HttpStatus.OK);

            // Each _MODIFIED graph type reaches the same service method as its unmodified
            // counterpart, here and in the choices, motivation and friendship cases below.
            case MOOD_ANALYSIS_AND_COMPETENCY_SCORE_MODIFIED:
                return new ResponseEntity<Object>(moodDataService.getMoodAnalysisAndCompetencyScoreGraphData(request), HttpStatus.OK);

            case RESPONSIBLE_DECISION_MAKING_SKILL_SELF_REPORTING:
                return new ResponseEntity<Object>(responsibleDecisionMakingSkillsDataService.getSelfReportingData(getDefaultGetDataDashBoardRequest(request)), HttpStatus.OK);

            case RESPONSIBLE_DECISION_MAKING_SKILL_DEMOGRAPHIC_COMPARISON:
                return new ResponseEntity<Object>(responsibleDecisionMakingSkillsDataService.getResponsibleDecisionMakingSkillsDemographicComparisonGraphData(request), HttpStatus.OK);

            case CHOICES_ANALYSIS:
                return new ResponseEntity<Object>(responsibleDecisionMakingSkillsDataService.getChoicesAnalysisGraphData(request), HttpStatus.OK);

            case RESPONSIBLE_DECISION_MAKING_SKILL_MOST_AND_LEAST_REPORTED:
                return new ResponseEntity<Object>(responsibleDecisionMakingSkillsDataService.getMostAndLeastReportedData(getDefaultGetDataDashBoardRequest(request)), HttpStatus.OK);

            case CHOICES_ANALYSIS_AND_COMPETENCY_SCORE:
                return new ResponseEntity<Object>(responsibleDecisionMakingSkillsDataService.getChoicesAnalysisAndCompetencyScoreGraphData(request), HttpStatus.OK);

            case CHOICES_ANALYSIS_AND_COMPETENCY_SCORE_MODIFIED:
                return new ResponseEntity<Object>(responsibleDecisionMakingSkillsDataService.getChoicesAnalysisAndCompetencyScoreGraphData(request), HttpStatus.OK);

            case SELF_MANAGEMENT_SELF_REPORTING:
                return new ResponseEntity<Object>(selfManagementDataService.getSelfReportingData(getDefaultGetDataDashBoardRequest(request)), HttpStatus.OK);

            case SELF_MANAGEMENT_DEMOGRAPHIC_COMPARISON:
                return new ResponseEntity<Object>(selfManagementDataService.getSelfManagementDemographicComparisonGraphData(request), HttpStatus.OK);

            case MOTIVATION_ANALYSIS:
                return new ResponseEntity<Object>(selfManagementDataService.getMotivationAnalysisGraphData(request), HttpStatus.OK);

            case SELF_MANAGEMENT_MOST_AND_LEAST_REPORTED:
                return new ResponseEntity<Object>(selfManagementDataService.getMostAndLeastReportedData(getDefaultGetDataDashBoardRequest(request)), HttpStatus.OK);

            case MOTIVATION_ANALYSIS_AND_COMPETENCY_SCORE:
                return new ResponseEntity<Object>(selfManagementDataService.getMotivationAnalysisAndCompetencyScoreGraphData(request), HttpStatus.OK);

            case MOTIVATION_ANALYSIS_AND_COMPETENCY_SCORE_MODIFIED:
                return new ResponseEntity<Object>(selfManagementDataService.getMotivationAnalysisAndCompetencyScoreGraphData(request), HttpStatus.OK);

            case SOCIAL_AWARENESS_SELF_REPORTING:
                return new ResponseEntity<Object>(socialAwarenessDataService.getSelfReportingData(getDefaultGetDataDashBoardRequest(request)), HttpStatus.OK);

            case SOCIAL_AWARENESS_DEMOGRAPHIC_COMPARISON:
                return new ResponseEntity<Object>(socialAwarenessDataService.getSocialAwarenessDemographicComparisonGraphData(request), HttpStatus.OK);

            case FRIENDSHIP_ANALYSIS:
                return new ResponseEntity<Object>(socialAwarenessDataService.getFriendshipAnalysisGraphData(request), HttpStatus.OK);

            case SOCIAL_AWARENESS_MOST_AND_LEAST_REPORTED:
                return new ResponseEntity<Object>(socialAwarenessDataService.getMostAndLeastReportedData(getDefaultGetDataDashBoardRequest(request)), HttpStatus.OK);

            case FRIENDSHIP_ANALYSIS_AND_COMPETENCY_SCORE:
                return new ResponseEntity<Object>(socialAwarenessDataService.getFriendshipAnalysisAndCompetencyScoreGraphData(request), HttpStatus.OK);

            case FRIENDSHIP_ANALYSIS_AND_COMPETENCY_SCORE_MODIFIED:
                return new ResponseEntity<Object>(socialAwarenessDataService.getFriendshipAnalysisAndCompetencyScoreGraphData(request), HttpStatus.OK);

            case RELATIONSHIP_SKILLS_SELF_REPORTING:
                return new ResponseEntity<Object>(relationshipSkillsDataService.getSelfReportingData(getDefaultGetDataDashBoardRequest(request)), HttpStatus.OK);

            case RELATIONSHIP_SKILLS_DEMOGRAPHIC_COMPARISON:
                return new ResponseEntity<Object>(relationshipSkillsDataService.getRelationshipSkillsDemographicComparisonGraphData(request), HttpStatus.OK);

            case RELATIONSHIP_SKILLS_FRIENDSHIP_ANALYSIS:
                return new ResponseEntity<Object>(relationshipSkillsDataService.getFriendshipAnalysisGraphData(request), HttpStatus.OK);

            case RELATIONSHIP_SKILLS_MOST_AND_LEAST_REPORTED:
                return new ResponseEntity<Object>(relationshipSkillsDataService.getMostAndLeastReportedData(getDefaultGetDataDashBoardRequest(request)), HttpStatus.OK);

            case RELATIONSHIP_SKILLS_FRIENDSHIP_ANALYSIS_AND_COMPETENCY_SCORE:
                return new ResponseEntity<Object>(relationshipSkillsDataService.getFriendshipAnalysisAndCompetencyScoreGraphData(request), HttpStatus.OK);

            case RELATIONSHIP_SKILLS_FRIENDSHIP_ANALYSIS_AND_COMPETENCY_SCORE_MODIFIED:
                return new ResponseEntity<Object>(relationshipSkillsDataService.getFriendshipAnalysisAndCompetencyScoreGraphData(request), HttpStatus.OK);

            case BY_STUDENTS_DEMOGRAPHICS:
                return new ResponseEntity<Object>(featuresService.getByStudentsDemographicsData(getDefaultGetDataDashBoardRequest(request)), HttpStatus.OK);

            case BY_TEACHER_S_GRADES:
                return new ResponseEntity<Object>(featuresService.getByTeachersGradesData(getDefaultGetDataDashBoardRequest(request)), HttpStatus.OK);

            // The mood insight cases pass the request as given, so instructor_id and parent_id
            // copied from the body reach the service unchanged.
            case MOOD_INSIGHTS:
                return new ResponseEntity<Object>(moodDataService.getMoodInsight(request), HttpStatus.OK);

            case MOOD_INSIGHTS_BY_INSTRUCTOR:
                return new ResponseEntity<Object>(moodDataService.getMoodInsightByInstructerId(request), HttpStatus.OK);

            case MOOD_INSIGHTS_POST:
                return new ResponseEntity<Object>(moodDataService.getMoodInsightPost(request), HttpStatus.OK);

            case MOOD_BEFORE_AND_MOOD_AFTER:
                return new ResponseEntity<Object>(moodDataService.getMoodBeforeAndMoodAfter(request), HttpStatus.OK);

            case MOOD_INSIGHTS_POST_BY_INSTRUCTOR:
                return new ResponseEntity<Object>(moodDataService.getMoodInsightPostInstructor(request), HttpStatus.OK);

            case MOOD_INSIGHTS_POST_BY_PARENT:
                return new ResponseEntity<Object>(moodDataService.getMoodInsightPostParent(request), HttpStatus.OK);

            case STUDENT_PERCENTAGE_BY_OS:
                return new ResponseEntity<Object>(userStatsService.getPercentageByOSForStudent(request), HttpStatus.OK);

            case STUDENT_PERCENTAGE_BY_BROWSER:
                return new ResponseEntity<Object>(userStatsService.getPercentageByBrowserForStudent(request), HttpStatus.OK);

            case INSTRUCTOR_PERCENTAGE_BY_OS:
                return new ResponseEntity<Object>(userStatsService.getPercentageByOSForInstructor(request), HttpStatus.OK);

            case INSTRUCTOR_PERCENTAGE_BY_BROWSER:
                return new ResponseEntity<Object>(userStatsService.getPercentageByBrowserForInstructor(request), HttpStatus.OK);

            case PAGE_PERFORMANCE_ANALITICS:
                return new ResponseEntity<Object>(featuresService.getPagePerformanceAnalyticsOrderByScreenId(request), HttpStatus.OK);

            // Unlisted graph types fall through to a bare Object with status 200 rather than an
            // error status.
            default:
                return new ResponseEntity<Object>(new Object(), HttpStatus.OK);
        }
    }

    /**
     * Only graphData reaches the helper; the request parameter plays no part in the result.
     */
    private LabelsAndDatasets getLabelsAndDatasets(GetDataDashBoardRequest request, LinkedHashMap<String, List<LabelAndValue>> graphData) {
        return com.fenvidor.focus.server.dashboard.helper.LabelAndDataHelper.getLabelsAndDatasets(graphData);
    }

    /**
     * Passes nested graph data, outer key to inner key to a list of doubles, to the helper and
     * returns its result untyped; both LinkedHashMap levels keep their insertion order.
     */
    private Object getLabelsAndMultiDatasets(LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> graphData) {
        return com.fenvidor.focus.server.dashboard.helper.LabelAndDataHelper.getLabelsAndMultiDatasets(graphData);
    }

    /**
     * Mutates and returns the same request: genders and ethnicity become the English label of
     * every option, ages the fixed 4 to 19 list, and gradeIds every grade id. Each call rebuilds a
     * whole drop-down wrapper with null school and instructor, so it queries every option service,
     * including question types and relationship skills, and leaves class ids as they were.
     */
    private GetDataDashBoardRequest getDefaultGetDataDashBoardRequest(GetDataDashBoardRequest request) {
        DropDownsForAnalyticsDataWrapper dropDownsForAnalyticsDataWrapper = getDropDownsForAnalyticsDataWrapper(null, null);
        // Filters use the English labels, so two gender options yield a two-element list of their
        // English labels.
        request.setGenders(dropDownsForAnalyticsDataWrapper.getGenders().stream().map(LabelPerLanguage::getEn).collect(Collectors.toList()));
        request.setAges(ages);
        request.setEthnicity(dropDownsForAnalyticsDataWrapper.getEthnicity().stream().map(LabelPerLanguage::getEn).collect(Collectors.toList()));
        // A new list replaces, rather than extends, whatever grade ids the client sent, and gives
        // the loop below a non-null list to add to.
        request.setGradeIds(new ArrayList<>());
        for (GradeView grade : dropDownsForAnalyticsDataWrapper.getGrades()) {
            // Grade ids go in grade-id order, so grades with ids 1, 2 and 3 give the Long list [1,
            // 2, 3].
            request.getGradeIds().add(Long.valueOf(grade.getGrade_id()));
        }
        return request;
    }

    /**
     * Builds the option lists: genders and ethnicity go through the constructor, the rest through
     * setters. Classes are set only for a non-null instructor, by instructor id, or failing that a
     * non-null school; with both null the wrapper's classes stay as the wrapper initialises them.
     */
    private DropDownsForAnalyticsDataWrapper getDropDownsForAnalyticsDataWrapper(School school, Instructor instructor) {

        DropDownsForAnalyticsDataWrapper dropDownsForAnalyticsDataWrapper = new DropDownsForAnalyticsDataWrapper(genderService.getGenderOrderBySortIndexId()
                , ethnicityService.getEthnicityOrderBySortIndexId());
        dropDownsForAnalyticsDataWrapper.setQuestion_types(socioEmotionalTestQuestionTypeService.getSocioEmotionalTestQuestionTypesOrderBySocioEmotionalTestQuestionTypeId());
        dropDownsForAnalyticsDataWrapper.setGrades(gradeService.getGradesOrderByGradeId());
        if (instructor != null) {
            dropDownsForAnalyticsDataWrapper.setClasses(classService.getClassViewsByInstructorId(instructor.getInstructor_id()));
        } else if (school != null) {
            dropDownsForAnalyticsDataWrapper.setClasses(classService.getClassViewsBySchoolId(school.getSchool_id()));
        }
        // Every wrapper carries the relationship-skills child categories and names, whichever
        // caller built it.
        dropDownsForAnalyticsDataWrapper.setRelationship_skills(dataSetService.getAssessmentChildCategoriesAndNamesByAssessmentCategory(AssessmentCategory.RELATIONSHIP_SKILLS));
        return dropDownsForAnalyticsDataWrapper;
    }

    /**
     * Copies the client request field by field into the type the services consume. A field present
     * on both request classes but not copied here arrives unset in every service; leaving out
     * setClassIds, for instance, would drop the client's class ids even when sent.
     */
    public GetDataDashBoardRequest getGetDataDashBoardRequest(DatadashboardRequest datadashboardRequest) {
        GetDataDashBoardRequest request = new GetDataDashBoardRequest();
        request.setGraphType(datadashboardRequest.getGraphType());

        request.setDemographicType(datadashboardRequest.getDemographicType());
        request.setAssessmentChildCategory(datadashboardRequest.getAssessmentChildCategory());
        request.setPostType(datadashboardRequest.getPostType());
        request.setTimeLine(datadashboardRequest.getTimeLine());
        request.setEntity_id(datadashboardRequest.getEntity_id());
        request.setInstructor_id(datadashboardRequest.getInstructor_id());
        request.setParent_id(datadashboardRequest.getParent_id());
        request.setSocio_emotional_test_question_type_id(datadashboardRequest.getSocio_emotional_test_question_type_id());

        request.setGenders(datadashboardRequest.getGenders());
        request.setAges(datadashboardRequest.getAges());
        request.setEthnicity(datadashboardRequest.getEthnicity());

        request.setGradeIds(datadashboardRequest.getGradeIds());
        request.setClassIds(datadashboardRequest.getClassIds());

        request.setMood_update_before(datadashboardRequest.getMood_update_before());
        request.setMood_update_after(datadashboardRequest.getMood_update_after());

        request.setFromDate(datadashboardRequest.getFromDate());
        request.setToDate(datadashboardRequest.getToDate());
        request.setAscOrDesc(datadashboardRequest.getAscOrDesc());

        request.setZonedDateTime(datadashboardRequest.getZonedDateTime());
        request.setTimeZone(datadashboardRequest.getTimeZone());
        request.setFrom_mobile(datadashboardRequest.isFrom_mobile());
        return request;
    }

    /**
     * Builds a display name from the trimmed class name and the trimmed instructor first name in
     * parentheses, so class name " 5A " with first name "Teacher " gives "5A (Teacher)". The class
     * must have an instructor and non-null names, or a NullPointerException follows. Being static,
     * it takes its repositories from the caller.
     */
    public static String getClassNameWithInstructorFullName(Long class_id, ClassRepository classRepository, InstructorRepository instructorRepository) {
        com.fenvidor.focus.server.group.entity.Class class_ = classRepository.getOne(class_id);
        return class_.getClass_name().trim() + " (" + class_.getInstructor().getFirst_name().trim() + ")";
    }

}

/*
 * Builds the data behind self-awareness dashboard charts from students' mood updates, mood-update
 * client results, activity records and socio-emotional test results. Most chart methods work in
 * three steps. They resolve student ids by demographics, load those students' mood updates through
 * getMoodUpdateByStudentIds, then tally moods with the getMoodAnalysis methods. Results go into an
 * English map under "en" and, only when Language.isSpanish() is true, a Spanish map under "es".
 * Group breakdowns handle one dimension at a time: getGetDataDashBoardRequestWithReqeuest copies
 * the request without its demographic lists, and only the list being charted is refilled. The
 * mood-insight methods instead walk activity records and pair each one with its before and after
 * mood updates.
 */
package com.fenvidor.focus.server.dashboard.selanalytics.selfawareness;

import com.fenvidor.focus.server.activity.dto.ActivityDTO;
import com.fenvidor.focus.server.activity.entity.Activity;
import com.fenvidor.focus.server.activity.repository.ActivityCriteriaRepository;
import com.fenvidor.focus.server.activity.service.ActivityService;
import com.fenvidor.focus.server.client.MoodClient;
import com.fenvidor.focus.server.client.MoodUpdateClient;
import com.fenvidor.focus.server.dashboard.helper.LabelAndDataHelper;
import com.fenvidor.focus.server.dashboard.model.MoodInsight;
import com.fenvidor.focus.server.dashboard.model.MoodInsightPost;
import com.fenvidor.focus.server.dashboard.model.MoodOccuranceAndCompetencyScore;
import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;
import com.fenvidor.focus.server.data.model.EmotionsByStandards;
import com.fenvidor.focus.server.data.model.MoodOccurance;
import com.fenvidor.focus.server.data.model.SubMoodByStandardOccurrence;
import com.fenvidor.focus.server.data.service.DataServiceImpl;
import com.fenvidor.focus.server.ethnicity.entity.Ethnicity;
import com.fenvidor.focus.server.ethnicity.repository.EthnicityRepository;
import com.fenvidor.focus.server.gender.entity.Gender;
import com.fenvidor.focus.server.gender.repository.GenderRepository;
import com.fenvidor.focus.server.grade.repository.GradeRepository;
import com.fenvidor.focus.server.grade.view.GradeView;
import com.fenvidor.focus.server.language.Language;
import com.fenvidor.focus.server.lesson.entity.Lesson;
import com.fenvidor.focus.server.lesson.repository.LessonRepository;
import com.fenvidor.focus.server.mood.dto.MoodDTO;
import com.fenvidor.focus.server.mood.repository.MoodRepository;
import com.fenvidor.focus.server.moodupdate.dto.MoodUpdateDTO;
import com.fenvidor.focus.server.moodupdate.entity.MoodUpdate;
import com.fenvidor.focus.server.moodupdate.helper.MoodUpdateHelper;
import com.fenvidor.focus.server.moodupdate.request.GetSelfAwarenessByIdRequest;
import com.fenvidor.focus.server.moodupdate.request.GetSelfAwarenessByIdsRequest;
import com.fenvidor.focus.server.moodupdate.request.GetSelfAwarenessByStudentIdsRequest;
import com.fenvidor.focus.server.post.dto.PostDTO;
import com.fenvidor.focus.server.post.repository.PostRepository;
import com.fenvidor.focus.server.socioemotionaltestanswer.entity.SocioEmotionalTestAnswer;
import com.fenvidor.focus.server.socioemotionaltestanswer.repository.SocioEmotionalTestAnswerRepository;
import com.fenvidor.focus.server.socioemotionaltestquestion.entity.SocioEmotionalTestQuestion;
import com.fenvidor.focus.server.socioemotionaltestquestion.repository.SocioEmotionalTestQuestionRepository;
import com.fenvidor.focus.server.socioemotionaltestquestionoption.entity.SocioEmotionalTestQuestionOption;
import com.fenvidor.focus.server.socioemotionaltestquestionoption.repository.SocioEmotionalTestQuestionOptionRepository;
import com.fenvidor.focus.server.socioemotionaltestresult.entity.SocioEmotionalTestResult;
import com.fenvidor.focus.server.socioemotionaltestresult.service.SocioEmotionalTestResultService;
import com.fenvidor.focus.server.student.dto.StudentDTO;
import com.fenvidor.focus.server.student.repository.StudentCriteriaRepository;
import com.fenvidor.focus.server.student.repository.StudentRepository;
import com.fenvidor.focus.server.test.wrapper.SocioEmotionalTestDataWrapper;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.utils.DateUtils;
import com.fenvidor.focus.server.utils.DigitUtils;
import com.fenvidor.focus.server.utils.MoodUpdateUtils;
import com.fenvidor.focus.server.utils.TimeUtils;

import jakarta.persistence.EntityManager;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Expression;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * Every collaborator arrives through the single constructor and is held in a final field. The only
 * other field is forwardSlash, so calls do not pass state between each other through this object.
 */
@Service
public class SelfAwarenessDataServiceImpl implements SelfAwarenessDataService {
    /**
     * Used only by getMoodUpdateByStudentIds, which builds a JPA criteria query on MoodUpdate.
     */
    private final EntityManager entityManager;
    private final SocioEmotionalTestQuestionOptionRepository socioEmotionalTestQuestionOptionRepository;
    private final SocioEmotionalTestQuestionRepository socioEmotionalTestQuestionRepository;
    private final SocioEmotionalTestAnswerRepository socioEmotionalTestAnswerRepository;
    private final SocioEmotionalTestResultService socioEmotionalTestResultService;
    private final GradeRepository gradeRepository;
    private final StudentRepository studentRepository;
    private final StudentCriteriaRepository studentCriteriaRepository;
    private final MoodRepository moodRepository;
    private final LessonRepository lessonRepository;
    private final PostRepository postRepository;
    private final ActivityService activityService;
    private final ActivityCriteriaRepository activityCriteriaRepository;
    private final GenderRepository genderRepository;
    private final EthnicityRepository ethnicityRepository;
    /**
     * moodClient supplies the emotion structure that before/after counts are written into.
     * moodUpdateClient fetches mood updates by id, by a list of ids, or by a set of student ids.
     */
    private final MoodClient moodClient;
    private final MoodUpdateClient moodUpdateClient;


    String forwardSlash = "/";

    /**
     * Spring injects each dependency here; the constructor only stores them.
     */
    public SelfAwarenessDataServiceImpl(EntityManager entityManager,
                                        SocioEmotionalTestQuestionOptionRepository socioEmotionalTestQuestionOptionRepository,
                                        SocioEmotionalTestQuestionRepository socioEmotionalTestQuestionRepository,
                                        SocioEmotionalTestAnswerRepository socioEmotionalTestAnswerRepository, SocioEmotionalTestResultService socioEmotionalTestResultService,
                                        GradeRepository gradeRepository, StudentRepository studentRepository, StudentCriteriaRepository studentCriteriaRepository, MoodRepository moodRepository,
                                        LessonRepository lessonRepository, PostRepository postRepository, ActivityService activityService, ActivityCriteriaRepository activityCriteriaRepository,
                                        GenderRepository genderRepository, EthnicityRepository ethnicityRepository, MoodClient moodClient, MoodUpdateClient moodUpdateClient
                                        ) {
        this.entityManager = entityManager;
        this.socioEmotionalTestQuestionOptionRepository = socioEmotionalTestQuestionOptionRepository;
        this.socioEmotionalTestQuestionRepository = socioEmotionalTestQuestionRepository;
        this.socioEmotionalTestAnswerRepository = socioEmotionalTestAnswerRepository;
        this.socioEmotionalTestResultService = socioEmotionalTestResultService;
        this.gradeRepository = gradeRepository;
        this.studentRepository = studentRepository;
        this.studentCriteriaRepository = studentCriteriaRepository;
        this.moodRepository = moodRepository;
        this.lessonRepository = lessonRepository;
        this.postRepository = postRepository;
        this.activityService = activityService;
        this.activityCriteriaRepository = activityCriteriaRepository;
        this.genderRepository = genderRepository;
        this.ethnicityRepository = ethnicityRepository;
        this.moodClient = moodClient;
        this.moodUpdateClient = moodUpdateClient;
    }

    /**
     * The result has the shape "en" → dimension label → value label → four averages of mood
     * updates per student group, in the order daily, weekly, monthly, yearly. A dimension appears
     * only when the request lists values for it. Dimensions are added in the order Gender, Age,
     * Ethnicity, Grade, and LinkedHashMap keeps that order for the chart.
     */
    @Override
    public Object getSelfReportingData(GetDataDashBoardRequest request) {

        Date fromDate = null;
        Date toDate = null;

        // Both dates must be present to be used. If either is missing, the range starts at the
        // first registered student's date and ends now, each normalised by
        // DateUtils.setTimeToFromDate and setTimeToToDate. With no registered student, the range
        // starts from today.
        if (request.getFromDate() != null && request.getToDate() != null) {
            fromDate = request.getFromDate();
            toDate = request.getToDate();
        } else {
            Date firstStudentRegistredDate = studentRepository.getDateOfFirstRegistredStudent();
            System.out.println("firstStudentRegistredDate - " + firstStudentRegistredDate);
            fromDate = (firstStudentRegistredDate == null) ? DateUtils.setTimeToFromDate(new Date()) : DateUtils.setTimeToFromDate(firstStudentRegistredDate);
            toDate = DateUtils.setTimeToToDate(new Date());
        }


        LinkedHashMap<String, LinkedHashMap<String, LinkedList<BigDecimal>>> graphData_en = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<BigDecimal>>> graphData_es = new LinkedHashMap<>();
        //  Gender-wise  -- gender
        System.out.println("----------------------------- Gender------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getGenders())) {
            LinkedHashMap<String, LinkedList<BigDecimal>> genders_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<BigDecimal>> genders_es = new LinkedHashMap<>();

            // The copy carries no demographic lists, so filling only its gender list makes the
            // repository filter by gender alone. addAll on the copy's list requires a new
            // GetDataDashBoardRequest to start with non-null lists.
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getGenders().addAll(request.getGenders());

            List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, false, false);

            // Students are split per gender in memory with a case-insensitive match, so a student
            // with a null gender would throw here. findByGender must return a row for each
            // requested gender, because its Spanish name is read with no null check. The same
            // values list is stored under both the English and the Spanish key.
            for (String gender: request.getGenders()) {
                Gender genderItem = genderRepository.findByGender(gender);
                System.out.println("----------------------------- " + gender + "------------------------------");
                LinkedList<BigDecimal> values = getSelfReporting(students.stream().filter(studentDTO -> studentDTO.getGender().equalsIgnoreCase(gender)).map(StudentDTO::getStudent_id).collect(Collectors.toList()),  fromDate, toDate, getDataDashBoardRequest.getTimeZone());
                genders_en.put(gender, values);
                genders_es.put(genderItem.getGender_es(), values);
            }

            graphData_en.put("Gender", genders_en);
            graphData_es.put("G\u00e9nero", genders_es);
        }

        //  Age-wise  -- ages
        System.out.println("----------------------------- Age ------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getAges())) {
            LinkedHashMap<String, LinkedList<BigDecimal>> ages_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<BigDecimal>> ages_es = new LinkedHashMap<>();

            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getAges().addAll(request.getAges());

            List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, false, false);
            // Age is derived from each student's date of birth through TimeUtils.getAge and
            // compared with the requested age. Both the English and Spanish maps are keyed by the
            // age as a string, for example "12".
            for (Integer age: request.getAges()) {
                System.out.println("----------------------------- " + age + "------------------------------");
                LinkedList<BigDecimal> values = getSelfReporting(students.stream().filter(studentDTO -> TimeUtils.getAge(studentDTO.getDate_of_birth()) == age).map(StudentDTO::getStudent_id).collect(Collectors.toList()), fromDate, toDate, getDataDashBoardRequest.getTimeZone());
                ages_en.put(String.valueOf(age), values);
                ages_es.put(String.valueOf(age), values);
            }

            graphData_en.put("Age", ages_en);
            graphData_es.put("Edad", ages_es);
        }

        //  Ethnicity-wise  -- ethnicity
        System.out.println("----------------------------- Ethnicity------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getEthnicity())) {
            LinkedHashMap<String, LinkedList<BigDecimal>> ethnicityMap_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<BigDecimal>> ethnicityMap_es = new LinkedHashMap<>();

            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getEthnicity().addAll(request.getEthnicity());

            List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, false, false);
            // Students are matched against the repository row's ethnicity name, not the request
            // string. A requested ethnicity with no row therefore fails when getEthnicity is
            // called.
            for (String ethnicity: request.getEthnicity()) {
                Ethnicity ethnicityItem = ethnicityRepository.findByEthnicity(ethnicity);
                System.out.println("----------------------------- " + ethnicity + "------------------------------");
                LinkedList<BigDecimal> values = getSelfReporting(students.stream().filter(studentDTO -> studentDTO.getEthnicity().equalsIgnoreCase(ethnicityItem.getEthnicity())).map(StudentDTO::getStudent_id).collect(Collectors.toList()),  fromDate, toDate, getDataDashBoardRequest.getTimeZone());
                ethnicityMap_en.put(ethnicity, values);
                ethnicityMap_es.put(ethnicityItem.getEthnicity_es(), values);
            }

            graphData_en.put("Ethnicity", ethnicityMap_en);
            graphData_es.put("Etnia", ethnicityMap_es);
        }


        //  Grade-wise  -- grades
        System.out.println("----------------------------- Grade------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
            LinkedHashMap<String, LinkedList<BigDecimal>> grades_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<BigDecimal>> grades_es = new LinkedHashMap<>();

            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getGradeIds().addAll(request.getGradeIds());

            List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, false, false);
            // The English grade name comes from getOne and the Spanish name from the GradeView
            // returned by findByGradeId. Both lookups must succeed for every requested grade id.
            for (Long grade_id: request.getGradeIds()) {
                GradeView gradeView = gradeRepository.findByGradeId(grade_id);
                String grade_name = gradeRepository.getOne(grade_id).getGrade_name();
                System.out.println("-----------------------------" + grade_id + " -> " + grade_name + "------------------------------");
                LinkedList<BigDecimal> values = getSelfReporting(students.stream().filter(studentDTO -> Objects.equals(studentDTO.getGrade_id(), grade_id)).map(StudentDTO::getStudent_id).collect(Collectors.toList()),  fromDate, toDate, getDataDashBoardRequest.getTimeZone());
                grades_en.put(grade_name, values);
                grades_es.put(gradeView.getGrade_name_es(), values);
            }

            graphData_en.put("Grade", grades_en);
            graphData_es.put("Grado", grades_es);
        }

        // The Spanish maps are always built, but they are returned only when Language.isSpanish()
        // is true.
        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        graphData.put("en", graphData_en);
        if (Language.isSpanish()) {
            graphData.put("es", graphData_es);
        }
        return graphData;
    }

    /**
     * All demographic filters in the request are applied at once. The ids are sent as a set, with
     * the request dates, to the mood-update client. Each of the bands _k_2, _3_5 and _6_12 is then
     * turned into occurrence data by DataServiceImpl.setSubMoodOccurrence. The divisor is the size
     * of the id list, not of the set, so a repeated id counts twice in the divisor and once in the
     * query.
     */
    @Override
    public Object getMoodUpdateDemographicComparisonGraphData(GetDataDashBoardRequest request) {
        List<Long> student_ids = studentCriteriaRepository.getStudentIdsByDemographics(request, false, false);

        SubMoodByStandardOccurrence subMoodByStandardOccurrence = new SubMoodByStandardOccurrence();

        EmotionsByStandards emotionCountAndAverages = moodUpdateClient.getSelfAwarenessByStudentIds2(GetSelfAwarenessByStudentIdsRequest.builder()
                .student_ids(new HashSet<>(student_ids))
                .fromDate(request.getFromDate())
                .toDate(request.getToDate())
                .build());
        subMoodByStandardOccurrence.set_k_2(DataServiceImpl.setSubMoodOccurrence(student_ids.size(), emotionCountAndAverages.get_k_2()));
        subMoodByStandardOccurrence.set_3_5(DataServiceImpl.setSubMoodOccurrence(student_ids.size(), emotionCountAndAverages.get_3_5()));
        subMoodByStandardOccurrence.set_6_12(DataServiceImpl.setSubMoodOccurrence(student_ids.size(), emotionCountAndAverages.get_6_12()));

        return subMoodByStandardOccurrence;
    }

    /**
     * Runs the same steps as getMoodUpdateDemographicComparisonGraphData and returns the same kind
     * of result.
     */
    @Override
    public Object getMoodAnalysisGraphData(GetDataDashBoardRequest request) {
        System.out.println("----------------------------MOOD_ANALYSIS--------------------------------------");
        List<Long> student_ids = studentCriteriaRepository.getStudentIdsByDemographics(request, false, false);

        SubMoodByStandardOccurrence subMoodByStandardOccurrence = new SubMoodByStandardOccurrence();

        EmotionsByStandards emotionCountAndAverages = moodUpdateClient.getSelfAwarenessByStudentIds2(GetSelfAwarenessByStudentIdsRequest.builder()
                .student_ids(new HashSet<>(student_ids))
                .fromDate(request.getFromDate())
                .toDate(request.getToDate())
                .build());
        subMoodByStandardOccurrence.set_k_2(DataServiceImpl.setSubMoodOccurrence(student_ids.size(), emotionCountAndAverages.get_k_2()));
        subMoodByStandardOccurrence.set_3_5(DataServiceImpl.setSubMoodOccurrence(student_ids.size(), emotionCountAndAverages.get_3_5()));
        subMoodByStandardOccurrence.set_6_12(DataServiceImpl.setSubMoodOccurrence(student_ids.size(), emotionCountAndAverages.get_6_12()));

        return subMoodByStandardOccurrence;
    }

    /**
     * Gives the most and least reported mood per group, as "Mood ( count ) " strings, under the
     * same dimension labels as getSelfReportingData. An "Overall" row is always added last. The
     * request dates are passed as given, so if either is null, getMoodUpdateByStudentIds applies
     * no date filter at all.
     */
    @Override
    public Object getMostAndLeastReportedData(GetDataDashBoardRequest request) {
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<String>>> graphData_en = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<String>>> graphData_es = new LinkedHashMap<>();
        // The students are fetched once, from a copy with no demographic lists filled in. Each
        // group below then filters this single list in memory, instead of querying again per
        // dimension.
        GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
        List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, false, false);

        //  Gender-wise  -- gender
        System.out.println("----------------------------- Gender ------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getGenders())) {
            LinkedHashMap<String, LinkedList<String>> genderMap_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<String>> genderMap_es = new LinkedHashMap<>();
            for (String gender: request.getGenders()) {
                Gender genderItem = genderRepository.findByGender(gender);
                System.out.println("-----------------------------" + gender + "------------------------------");
                // Gender here must match exactly, with case counted. Students with a null or empty
                // gender are skipped, whereas getSelfReportingData compares case-insensitively.
                LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream().filter(studentDTO -> !AppUtils.isNullOrEmpty(studentDTO.getGender()) && studentDTO.getGender().equals(gender)).map(StudentDTO::getStudent_id).collect(Collectors.toList()),  request.getFromDate(), request.getToDate());
                // values.get("es") is null when Spanish is off. That does no harm, because
                // graphData_es is then never returned.
                genderMap_en.put(gender, values.get("en"));
                genderMap_es.put(genderItem.getGender_es(), values.get("es"));
            }

            graphData_en.put("Gender", genderMap_en);
            graphData_es.put("G\u00e9nero", genderMap_es);
        }

        //  Age-wise  -- ages
        System.out.println("----------------------------- Age ------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getAges())) {
            LinkedHashMap<String, LinkedList<String>> ageMap_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<String>> ageMap_es = new LinkedHashMap<>();

            for (Integer age: request.getAges()) {
                System.out.println("-----------------------------" + age + "------------------------------");
                LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream().filter(studentDTO -> TimeUtils.getAge(studentDTO.getDate_of_birth()) == age).map(StudentDTO::getStudent_id).collect(Collectors.toList()),  request.getFromDate(), request.getToDate());
                ageMap_en.put(String.valueOf(age), values.get("en"));
                ageMap_es.put(String.valueOf(age), values.get("es"));
            }

            graphData_en.put("Age", ageMap_en);
            graphData_es.put("Edad", ageMap_es);
        }

        //  Ethnicity-wise  -- ethnicity
        System.out.println("---------------------------- Ethnicity ------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getEthnicity())) {
            LinkedHashMap<String, LinkedList<String>> ethnicityMap_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<String>> ethnicityMap_es = new LinkedHashMap<>();

            for (String ethnicity: request.getEthnicity()) {
                Ethnicity ethnicityItem = ethnicityRepository.findByEthnicity(ethnicity);
                System.out.println("-----------------------------" + ethnicity + "------------------------------");
                // The comparison is called on the repository row's name, so a student with a null
                // ethnicity simply does not match.
                LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream().filter(studentDTO -> ethnicityItem.getEthnicity().equals(studentDTO.getEthnicity())).map(StudentDTO::getStudent_id).collect(Collectors.toList()),  request.getFromDate(), request.getToDate());
                ethnicityMap_en.put(ethnicity, values.get("en"));
                ethnicityMap_es.put(ethnicityItem.getEthnicity_es(), values.get("es"));
            }

            graphData_en.put("Ethnicity", ethnicityMap_en);
            graphData_es.put("Etnia", ethnicityMap_es);
        }


        //  Grade-wise  -- grades
        System.out.println("----------------------------- Grade ------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
            LinkedHashMap<String, LinkedList<String>> gradeMap_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<String>> gradeMap_es = new LinkedHashMap<>();

            for (Long grade_id: request.getGradeIds()) {
                GradeView gradeView = gradeRepository.findByGradeId(grade_id);
                System.out.println("-----------------------------" + grade_id + "------------------------------");
                // The grade is matched with Objects.equals, so a student with a null grade id is
                // skipped. Both labels come from the same GradeView.
                LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream().filter(studentDTO -> Objects.equals(studentDTO.getGrade_id(), grade_id)).map(StudentDTO::getStudent_id).collect(Collectors.toList()), request.getFromDate(), request.getToDate());
                gradeMap_en.put(gradeView.getGrade_name(), values.get("en"));
                gradeMap_es.put(gradeView.getGrade_name_es(), values.get("es"));
            }

            graphData_en.put("Grade", gradeMap_en);
            graphData_es.put("Grado", gradeMap_es);
        }


        System.out.println("----------------------------- Overall ------------------------------");
        // Overall covers every fetched student. In Spanish its row and dimension are both labelled
        // "En total".
        LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream().map(StudentDTO::getStudent_id).collect(Collectors.toList()),  request.getFromDate(), request.getToDate());
        LinkedHashMap<String, LinkedList<String>> overall_en = new LinkedHashMap<>();
        overall_en.put("Overall", values.get("en"));
        LinkedHashMap<String, LinkedList<String>> overall_es = new LinkedHashMap<>();
        overall_es.put("En total", values.get("es"));

        graphData_en.put("Overall", overall_en);
        graphData_es.put("En total", overall_es);


        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        graphData.put("en", graphData_en);
        if (Language.isSpanish()) {
            graphData.put("es", graphData_es);
        }
        return graphData;
    }


    /**
     * Mood updates are tallied per mood and sorted by count, highest first, and moods with zero
     * reports are dropped. The first and last entries then give the most and least reported moods.
     * For example, counts Happy 5, Sad 2 and Calm 0 become [Happy 5.0, Sad 2.0], so "en" holds
     * "Happy ( 5.0 ) " and "Sad ( 2.0 ) ". The counts are doubles, hence the ".0".
     */
    public  LinkedHashMap<String,LinkedList<String>> getMostAndLeast(List<Long> student_ids, Date fromDate, Date toDate) {
        List<MoodUpdate> moodUpdateList = getMoodUpdateByStudentIds(student_ids, fromDate, toDate);
        LinkedList<MoodOccurance> moodOccurances = removeMoodOccuranceWithZeroCountFromMoodOccuranceList(getMoodAnalysisByMoodUpdate(moodUpdateList, true, false));
        LinkedList<String> mostAndLeast_en = new LinkedList<>();
        LinkedList<String> mostAndLeast_es = new LinkedList<>();
        if (AppUtils.isNotNullOrEmpty(moodOccurances)) {
                // When only one mood was reported, most and least are the same entry, and both
                // strings name it.
                MoodOccurance most = moodOccurances.get(0);
                MoodOccurance least = moodOccurances.get(moodOccurances.size()-1);

            // set most
                if (most.getCount() > 0.0) {
                    mostAndLeast_en.add(most.getMood() + " ( " + most.getCount() + " ) ");
                    mostAndLeast_es.add(most.getMood_es() + " ( " + most.getCount() + " ) ");
                } else {
                    mostAndLeast_en.add(" ( " + least.getCount() + " ) ");
                    mostAndLeast_es.add(" ( " + least.getCount() + " ) ");
                }

            // set least
                if (least.getCount() > 0.0) {
                    mostAndLeast_en.add(least.getMood() + " ( " + least.getCount() + " ) ");
                    mostAndLeast_es.add(least.getMood_es() + " ( " + least.getCount() + " ) ");
                } else {
                    mostAndLeast_en.add(" ( " + least.getCount() + " ) ");
                    mostAndLeast_es.add(" ( " + least.getCount() + " ) ");
                }

        } else {
            // With no reported moods, each list still gets two empty strings, so callers can rely
            // on exactly two slots.
            mostAndLeast_en.add("");
            mostAndLeast_en.add("");
            mostAndLeast_es.add("");
            mostAndLeast_es.add("");
        }
        LinkedHashMap<String,LinkedList<String>> graphData = new LinkedHashMap<>();
        graphData.put("en", mostAndLeast_en);
        if (Language.isSpanish()) {
            graphData.put("es", mostAndLeast_es);
        }
        return graphData;
    }

    /**
     * Removes entries in place through the iterator, which avoids the
     * ConcurrentModificationException that removing inside a for-each loop would raise. The same
     * list object is returned.
     */
    private LinkedList<MoodOccurance> removeMoodOccuranceWithZeroCountFromMoodOccuranceList(LinkedList<MoodOccurance> list) {
        Iterator<MoodOccurance> itr = list.iterator();
        while(itr.hasNext()) {
            MoodOccurance x = itr.next();
            if(x.getCount() == 0.0)
                itr.remove();
        }
        return list;
    }


    /**
     * For each dimension, all its requested values go into one request. The mood counts and scores
     * therefore cover the union of those groups, not each value separately.
     * LabelAndDataHelper.getLabelsAndMultiDatasets reshapes the dimension → mood → [count, score]
     * maps into chart labels and datasets.
     */
    @Override
    public Object getMoodAnalysisAndCompetencyScoreGraphData(GetDataDashBoardRequest request) {
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> graphData_en = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> graphData_es = new LinkedHashMap<>();
        //  Gender-wise  -- gender
        if (AppUtils.isNotNullOrEmpty(request.getGenders())) {
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getGenders().addAll(request.getGenders());

            LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> values = getMoodAnalysisAndCompetencyScore(getDataDashBoardRequest);
            graphData_en.put("Gender", values.get("en"));
            graphData_es.put("G\u00e9nero", values.get("es"));
        }

        //  Age-wise  -- ages
        if (AppUtils.isNotNullOrEmpty(request.getAges())) {
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getAges().addAll(request.getAges());

            LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> values = getMoodAnalysisAndCompetencyScore(getDataDashBoardRequest);
            graphData_en.put("Age", values.get("en"));
            graphData_es.put("Edad", values.get("es"));
        }

        //  Ethnicity-wise  -- ethnicity
        if (AppUtils.isNotNullOrEmpty(request.getEthnicity())) {
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getEthnicity().addAll(request.getEthnicity());

            LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> values = getMoodAnalysisAndCompetencyScore(getDataDashBoardRequest);
            graphData_en.put("Ethnicity", values.get("en"));
            graphData_es.put("Etnia", values.get("es"));
        }

        //  Grade-wise  -- grades
        if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
            GetDataDashBoardRequest getSocioEmotionalDataAnalyticsRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getSocioEmotionalDataAnalyticsRequest.getGradeIds().addAll(request.getGradeIds());

            LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> values = getMoodAnalysisAndCompetencyScore(getSocioEmotionalDataAnalyticsRequest);
            graphData_en.put("Grade", values.get("en"));
            graphData_es.put("Grado", values.get("es"));
        }


        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        graphData.put("en", LabelAndDataHelper.getLabelsAndMultiDatasets(graphData_en));
        if (Language.isSpanish()) {
            graphData.put("es", LabelAndDataHelper.getLabelsAndMultiDatasets(graphData_es));
        }
        return graphData;
    }

    /**
     * For every mood, gives [how often it was reported, average test score of the students who
     * reported it], over students matching all filters in the request. The same date range limits
     * both the mood updates and the test results.
     */
    public LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> getMoodAnalysisAndCompetencyScore(GetDataDashBoardRequest request) {
        System.out.println("----------------------------MODD_ANALYSIS_AND_COMPETENCY_SCORE--------------------------------------");
        List<Long> student_ids = studentCriteriaRepository.getStudentIdsByDemographics(request, false, false);
        List<MoodUpdate> moodUpdateList = getMoodUpdateByStudentIds(student_ids, request.getFromDate(), request.getToDate());
        // Left unsorted, so moods stay in the repository's sort-index order and the chart series
        // keep a fixed order.
        LinkedList<MoodOccuranceAndCompetencyScore> moodOccurances = getMoodAnalysisCompetencyScore(moodUpdateList, false);

        LinkedHashMap<String, LinkedList<Double>> graphData_en = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedList<Double>> graphData_es = new LinkedHashMap<>();

        Long socio_emotional_test_question_type_id = request.getSocio_emotional_test_question_type_id();
        for (int i = 0; i < moodOccurances.size(); i++) {
            // Only moods reported at least once, with recorded student ids, get a score computed.
            // The others keep whatever score their MoodOccuranceAndCompetencyScore started with.
            if (moodOccurances.get(i).getCount() > 0 && AppUtils.isNotNullOrEmpty(moodOccurances.get(i).getStudentIds())) {
                List<SocioEmotionalTestResult> values = socioEmotionalTestResultService.getSocioEmotionalTestResultByStudentIds(moodOccurances.get(i).getStudentIds(), request.getFromDate(), request.getToDate());
                // With no question type chosen, the stored score of each test result is averaged
                // and rounded to two digits. For example, 3.0, 4.0 and 5.0 give 4.0.
                if (socio_emotional_test_question_type_id == null) {
                        if (!values.isEmpty()) {
                            Double score = 0.0;
                            for (SocioEmotionalTestResult test : values) {
                                score = score + test.getScore();
                            }

                            moodOccurances.get(i).setScore(DigitUtils.formatDoubleInTwoDigit(DigitUtils.getAverage(score, values.size())));
                        }
                } else {
                    // With a question type chosen, every option and the questions of that type are
                    // loaded again for each mood that gets scored.
                    SocioEmotionalTestDataWrapper dataWrapper = new SocioEmotionalTestDataWrapper();
                    dataWrapper.setOptions(socioEmotionalTestQuestionOptionRepository.findAll());
                    dataWrapper.setQuestions(socioEmotionalTestQuestionRepository.findBySocioEmotionalTestQuestionTypeId(socio_emotional_test_question_type_id));
                    if (!values.isEmpty()) {
                        Double score = 0.0;
                        for (SocioEmotionalTestResult test : values) {
                            Double total_score = 0.0;

                            List<SocioEmotionalTestAnswer> socioEmotionalTestAnswers = socioEmotionalTestAnswerRepository.findBySocioEmotionalTestResultId(test.getSocio_emotional_test_result_id());

                            // A result's total is rebuilt from its answers. For each question of
                            // the chosen type, each answer to it adds the weight of the first
                            // option whose id matches, or the option's reverse_weight when the
                            // question is reversed. Answers to questions of other types add
                            // nothing. For example, weight 3 on a normal question plus
                            // reverse_weight 4 on a reversed one gives a total of 7.
                            for (int q = 0; q < dataWrapper.getQuestions().size(); q++) {
                                SocioEmotionalTestQuestion socioEmotionalTestQuestion = dataWrapper.getQuestions().get(q);
                                for (int a = 0; a < socioEmotionalTestAnswers.size(); a++) {
                                    if (socioEmotionalTestQuestion.getSocio_emotional_test_question_id() == socioEmotionalTestAnswers.get(a).getSocio_emotional_test_question_id()) {
                                        SocioEmotionalTestAnswer socioEmotionalTestAnswer = socioEmotionalTestAnswers.get(a);
                                        for (int o = 0; o < dataWrapper.getOptions().size(); o++) {
                                            if (socioEmotionalTestAnswer.getSocio_emotional_test_question_option_id() == dataWrapper.getOptions().get(o).getSocio_emotional_test_question_option_id()) {
                                                SocioEmotionalTestQuestionOption socioEmotionalTestQuestionOption = dataWrapper.getOptions().get(o);
                                                if (socioEmotionalTestQuestion.isReversed()) {
                                                    total_score = total_score + socioEmotionalTestQuestionOption.getReverse_weight();
                                                } else {
                                                    total_score = total_score + socioEmotionalTestQuestionOption.getWeight();
                                                }
                                                System.out.println("total_score = " + total_score);
                                                // Stops at the first matching option, so each answer
                                                // adds at most one weight.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            score = score + total_score;
                            System.out.println("test id " + test.getSocio_emotional_test_result_id() + "  score = " + score);
                        }

                        // The totals are averaged over the number of results. For example, results
                        // totalling 7 and 9 give 8.0.
                        moodOccurances.get(i).setScore(DigitUtils.formatDoubleInTwoDigit(DigitUtils.getAverage(score, values.size())));
                    }
                }
            }
            // The same [count, score] list is stored under the English and the Spanish mood name.
            // Keys are mood names, so two moods with the same name would leave only the later one.
            LinkedList<Double> list = new LinkedList<>();
            list.add(DigitUtils.formatDoubleInTwoDigit(Double.valueOf(moodOccurances.get(i).getCount())));
            list.add(DigitUtils.formatDoubleInTwoDigit(moodOccurances.get(i).getScore()));
            graphData_en.put(moodOccurances.get(i).getMood(), list);
            graphData_es.put(moodOccurances.get(i).getMood_es(), list);
        }

        LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> graphData = new LinkedHashMap<>();
        graphData.put("en", graphData_en);
        if (Language.isSpanish()) {
            graphData.put("es", graphData_es);
        }
        return graphData;
    }


    /**
     * Seeds one entry per mood, in sort-index order, with count 0, then scans every update's text
     * for each mood name using MoodUpdateUtils.containsMood. A match increments that mood's count
     * and records the update's student id. One update whose text contains several mood names
     * counts toward each of them.
     */
    public LinkedList<MoodOccuranceAndCompetencyScore> getMoodAnalysisCompetencyScore(List<MoodUpdate> moodUpdateList, boolean isSortData) {

        LinkedList<MoodOccuranceAndCompetencyScore> list = new LinkedList<>();
        for (MoodDTO m : moodRepository.getAllMoodsOrderBySortIndex()) {
            list.add(new MoodOccuranceAndCompetencyScore(m.getMood(), m.getMood_es(), 0));
        }

        for (MoodUpdate m : moodUpdateList) {
            for (MoodOccuranceAndCompetencyScore moodOccuranceAndCompetencyScore : list) {
                if (MoodUpdateUtils.containsMood(moodOccuranceAndCompetencyScore.getMood(), m.getText())) {
                    for (MoodOccuranceAndCompetencyScore o : list) {
                        if (o.getMood().equals(moodOccuranceAndCompetencyScore.getMood())) {
                            o.setCount(o.getCount()+1);
                            // A student id is added once per matching update, so a student who
                            // reported the same mood three times is added three times.
                            o.getStudentIds().add(m.getStudent_id());
                        }
                    }
                }
            }
        }

        // Collections.sort is stable, so moods with equal counts keep their sort-index order. The
        // comparator puts higher counts first.
        if (isSortData) {
            Collections.sort(list, new Comparator<MoodOccuranceAndCompetencyScore>() {
                @Override
                public int compare(MoodOccuranceAndCompetencyScore u1, MoodOccuranceAndCompetencyScore u2) {
                    Integer count1 = u1.getCount();
                    Integer count2 = u2.getCount();
                    //descending order
                    return count2.compareTo(count1);
                }
            });
        }

        return list;
    }

    /**
     * Counts mood names in mood-update text, as getMoodAnalysisCompetencyScore does, but with
     * double counts and no student ids. isHappinessAltitude chooses between the happiness-altitude
     * mood set and the full mood set, both in sort-index order.
     */
    @Override
    public LinkedList<MoodOccurance> getMoodAnalysisByMoodUpdate(List<MoodUpdate> moodUpdateList, boolean isSortData, boolean isHappinessAltitude) {

        LinkedList<MoodOccurance> list = new LinkedList<>();
        for (MoodDTO m : isHappinessAltitude ? moodRepository.getAllHappinessAltitudeMoodsOrderBySortIndex() : moodRepository.getAllMoodsOrderBySortIndex()) {
            list.add(new MoodOccurance(m.getMood(), m.getMood_es(), 0.0));
        }

        for (MoodUpdate m : moodUpdateList) {
            for (MoodOccurance moodOccurance : list) {
                if (MoodUpdateUtils.containsMood(moodOccurance.getMood(), m.getText())) {
                    for (MoodOccurance o : list) {
                        if (o.getMood().equals(moodOccurance.getMood())) {
                            o.setCount(o.getCount()+1);
                        }
                    }
                }
            }
        }

        if (isSortData) {
            Collections.sort(list, new Comparator<MoodOccurance>() {
                @Override
                public int compare(MoodOccurance u1, MoodOccurance u2) {
                    Double count1 = u1.getCount();
                    Double count2 = u2.getCount();
                    //descending order
                    return count2.compareTo(count1);
                }
            });
        }

        return list;
    }

    /**
     * Same tally, but the text is each activity's mood_update_after instead of a MoodUpdate's
     * text.
     */
    @Override
    public LinkedList<MoodOccurance> getMoodAnalysisByMoodUpdateAfter(List<ActivityDTO> activities, boolean isSortData, boolean isHappinessAltitude) {

        LinkedList<MoodOccurance> list = new LinkedList<>();
        for (MoodDTO m : isHappinessAltitude ? moodRepository.getAllHappinessAltitudeMoodsOrderBySortIndex() : moodRepository.getAllMoodsOrderBySortIndex()) {
            list.add(new MoodOccurance(m.getMood(), m.getMood_es(), 0.0));
        }

        for (ActivityDTO m : activities) {
            for (MoodOccurance moodOccurance : list) {
                if (MoodUpdateUtils.containsMood(moodOccurance.getMood(), m.getMood_update_after())) {
                    for (MoodOccurance o : list) {
                        if (o.getMood().equals(moodOccurance.getMood())) {
                            o.setCount(o.getCount()+1);
                        }
                    }
                }
            }
        }

        if (isSortData) {
            Collections.sort(list, new Comparator<MoodOccurance>() {
                @Override
                public int compare(MoodOccurance u1, MoodOccurance u2) {
                    Double count1 = u1.getCount();
                    Double count2 = u2.getCount();
                    //descending order
                    return count2.compareTo(count1);
                }
            });
        }

        return list;
    }

    /**
     * Returns the number of mood updates in the range divided, through
     * DigitUtils.getAverageBigDecimal, by the range's day, week, month and year counts, always in
     * that order. For example, 30 updates over a range DateUtils counts as 10 days gives a daily
     * figure of 30 / 10 = 3. The period counts depend on the time zone passed in.
     */
    public LinkedList<BigDecimal> getSelfReporting(List<Long> student_ids, Date fromDate, Date toDate, TimeZone timeZone) {
        List<MoodUpdate> moodUpdateList = getMoodUpdateByStudentIds(student_ids, fromDate, toDate);
        LinkedList<BigDecimal> reportings = new LinkedList<>();

        if (AppUtils.isNotNullOrEmpty(moodUpdateList)) {

            Double size = (double) moodUpdateList.size();
            System.out.println("MoodUpdate List Size - " + size + " FromDate - " + DateUtils.dayWitTimeFormat.format(fromDate) + " ToDate - " + DateUtils.dayWitTimeFormat.format(toDate));

            System.out.println("----------------------------Daily---------------------------------");
            Double days = (double) DateUtils.getDayCountByFromDateAndToDate(fromDate, toDate, timeZone);
            BigDecimal dailyReporting = DigitUtils.getAverageBigDecimal(size, days);
            System.out.println("dailyReporting - " + dailyReporting + " = Size: " + size + " / Days: " + days);
            reportings.add(dailyReporting);

            System.out.println("----------------------------Weekly---------------------------------");
            Double weeks = (double) DateUtils.getWeekCountByFromDateAndToDate(fromDate, toDate,timeZone);
            BigDecimal weeklyReporting = DigitUtils.getAverageBigDecimal(size, weeks);
            System.out.println("weeklyReporting - " + weeklyReporting + " = Size: " + size + " / Weeks: " + weeks);
            reportings.add(weeklyReporting);

            System.out.println("----------------------------Monthly---------------------------------");
            Double months = (double) DateUtils.getMonthCountByFromDateAndToDate(fromDate, toDate,timeZone);
            BigDecimal monthlyReporting = DigitUtils.getAverageBigDecimal(size, months);
            System.out.println("monthlyReporting - " + monthlyReporting + " = Size: " + size + " / Months: " + months);
            reportings.add(monthlyReporting);

            System.out.println("----------------------------Yearly---------------------------------");
            Double years = (double) DateUtils.getYearCountByFromDateAndToDate(fromDate, toDate, timeZone);
            BigDecimal yearlyReporting = DigitUtils.getAverageBigDecimal(size, years);
            System.out.println("yearlyReporting - " + yearlyReporting + " = Size: " + size + " / Years: " + years);
            reportings.add(yearlyReporting);
        } else {
            // With no mood updates, four zero values from DigitUtils.formateZeroToBigDecimal keep
            // the list at its fixed four slots.
            reportings.add(DigitUtils.formateZeroToBigDecimal());
            reportings.add(DigitUtils.formateZeroToBigDecimal());
            reportings.add(DigitUtils.formateZeroToBigDecimal());
            reportings.add(DigitUtils.formateZeroToBigDecimal());
        }

        return reportings;
    }

    /**
     * A null or empty id list returns a new empty list without running any query. Otherwise
     * updates are filtered by student id and, only when both dates are given, by createdAt between
     * them, with both ends included. Results are ordered by createdAt, oldest first.
     */
    @Override
    public List<MoodUpdate> getMoodUpdateByStudentIds(List<Long> student_ids, Date fromDate, Date toDate) {
        CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
        CriteriaQuery<MoodUpdate> query = criteriaBuilder.createQuery(MoodUpdate.class);
        Root<MoodUpdate> root = query.from(MoodUpdate.class);

        List<Predicate> predicates = new ArrayList<>();

        if (AppUtils.isNotNullOrEmpty(student_ids)) {
            predicates.add(criteriaBuilder.in(root.get("student_id")).value(student_ids));

            if (fromDate != null && toDate != null) {
                System.out.println("getMoodUpdateByStudentIds FromDate " + DateUtils.dailyDateFormat.format(fromDate) + " - ToDate " + DateUtils.dailyDateFormat.format(toDate));
                // The raw Expression cast lets between take Date bounds on an untyped path.
                predicates.add(criteriaBuilder.between((Expression) root.get("createdAt"), fromDate, toDate));
            }

            query.where(predicates.toArray(new Predicate[0])).orderBy(criteriaBuilder.asc(root.get("createdAt")));

            TypedQuery<MoodUpdate> typedQuery = entityManager.createQuery(query);

            List<MoodUpdate> moodUpdateList = typedQuery.getResultList();
            System.out.println("MoodUpdate Count = " + moodUpdateList.size());

            return moodUpdateList;
        }

        return new ArrayList<>();
    }

    /**
     * Copies only the time line, question type id, graph type, dates and time zone. The
     * demographic lists stay as a new request creates them, so callers add exactly the one
     * dimension they chart.
     */
    private GetDataDashBoardRequest getGetDataDashBoardRequestWithReqeuest(GetDataDashBoardRequest request) {
        GetDataDashBoardRequest getDataDashBoardRequest = new GetDataDashBoardRequest();

        getDataDashBoardRequest.setTimeLine(request.getTimeLine());
        getDataDashBoardRequest.setSocio_emotional_test_question_type_id(request.getSocio_emotional_test_question_type_id());
        getDataDashBoardRequest.setGraphType(request.getGraphType());
        getDataDashBoardRequest.setFromDate(request.getFromDate());
        getDataDashBoardRequest.setToDate(request.getToDate());
        getDataDashBoardRequest.setTimeZone(request.getTimeZone());
        return getDataDashBoardRequest;
    }

    /**
     * Builds one row per activity returned by activityService.getMoodInsight. Each row makes two
     * mood-update client calls and one lesson lookup. The mood text comes from the fetched update,
     * but the focus level comes from the activity. A missing update with focus 3 reads "N/A (3)",
     * and a null focus level prints as "(null)".
     */
    @Override
    public LinkedList<MoodInsight> getMoodInsight(GetDataDashBoardRequest request) {
        LinkedList<MoodInsight> moodInsightList = new LinkedList<>();

        List<Activity> activities = activityService.getMoodInsight(request);
        for (Activity activity: activities) {
            MoodInsight moodInsight = new MoodInsight();
            if (activity.getStudent() != null) {
                moodInsight.setStudent_name(activity.getStudent().getFirst_name() + " " + activity.getStudent().getLast_name());
            }

            MoodUpdateDTO before = moodUpdateClient.getById(GetSelfAwarenessByIdRequest.builder().self_awareness_id(activity.getMood_update_id_before()).build());
            // A mood update that is missing or whose text is null is shown as "N/A".
            moodInsight.setMood_before(getNAIfNull(before == null ? null : before.getText()) + " (" + activity.getLevel_of_focus_before() + ")");

            // The activity's entity id is read as a lesson id. With no lesson found, video_watched
            // stays unset.
            Lesson lesson = lessonRepository.findByLessonId(activity.getEntity_id());
            if (lesson != null) {
                moodInsight.setVideo_watched(lesson.getGuide_post_text());
            }

            MoodUpdateDTO after = moodUpdateClient.getById(GetSelfAwarenessByIdRequest.builder().self_awareness_id(activity.getMood_update_id_after()).build());
            moodInsight.setMood_after(getNAIfNull(after == null ? null : after.getText()) + " (" + activity.getLevel_of_focus_after() + ")");

            moodInsightList.add(moodInsight);
        }
        return moodInsightList;
    }

    /**
     * Same row building as getMoodInsight, over the activities activityService selects by
     * instructor.
     */
    @Override
    public LinkedList<MoodInsight> getMoodInsightByInstructerId(GetDataDashBoardRequest request) {
        LinkedList<MoodInsight> moodInsightList = new LinkedList<>();

        List<Activity> activities = activityService.getMoodInsightByInstructerId(request);
        for (Activity activity: activities) {
            MoodInsight moodInsight = new MoodInsight();
            if (activity.getStudent() != null) {
                moodInsight.setStudent_name(activity.getStudent().getFirst_name() + " " + activity.getStudent().getLast_name());
            }

            MoodUpdateDTO before = moodUpdateClient.getById(GetSelfAwarenessByIdRequest.builder().self_awareness_id(activity.getMood_update_id_before()).build());
            moodInsight.setMood_before(getNAIfNull(before == null ? null : before.getText())+ " (" + activity.getLevel_of_focus_before() + ")");

            Lesson lesson = lessonRepository.findByLessonId(activity.getEntity_id());
            if (lesson != null) {
                moodInsight.setVideo_watched(lesson.getGuide_post_text());
            }

            MoodUpdateDTO after = moodUpdateClient.getById(GetSelfAwarenessByIdRequest.builder().self_awareness_id(activity.getMood_update_id_after()).build());
            moodInsight.setMood_after(getNAIfNull(after == null ? null : after.getText())+ " (" + activity.getLevel_of_focus_after() + ")");

            moodInsightList.add(moodInsight);
        }
        return moodInsightList;
    }

    /**
     * Uses the mood text already carried on each ActivityDTO, so no mood-update client calls are
     * made, and no student name is set. Posts are looked up one per activity. An activity whose
     * post is not found produces no row.
     */
    @Override
    public LinkedList<MoodInsightPost> getMoodInsightPost(GetDataDashBoardRequest request) {
        LinkedList<MoodInsightPost> moodInsightPostList = new LinkedList<>();

        List<ActivityDTO> activities = activityCriteriaRepository.getMoodInsightPost(request);
        for (ActivityDTO activity: activities) {

            PostDTO post = postRepository.findById(activity.getEntity_id());
            if(post != null) {
                MoodInsightPost moodInsightPost = new MoodInsightPost();
                moodInsightPost.setMood_before(getNAIfNull(activity.getMood_update_before()) + " (" + activity.getLevel_of_focus_before() + ")");
                moodInsightPost.setPost_type(post.getPost_type());
                moodInsightPost.setPost_viewed(post.getPost_title());
                moodInsightPost.setMood_after(getNAIfNull(activity.getMood_update_after()) + " (" + activity.getLevel_of_focus_after() + ")");

                moodInsightPostList.add(moodInsightPost);
            }
        }
        return moodInsightPostList;
    }

    /**
     * Feeds the same activity selection as getMoodInsightPost into the before/after emotion
     * counts.
     */
    @Override
    public LinkedHashMap<String, SubMoodByStandardOccurrence> getMoodBeforeAndMoodAfter(GetDataDashBoardRequest request) {
        return getMoodInsightsPostByActivities(activityCriteriaRepository.getMoodInsightPost(request));
    }

    /**
     * Rows for the activities activityService selects by instructor.
     */
    @Override
    public LinkedList<MoodInsightPost> getMoodInsightPostInstructor(GetDataDashBoardRequest request) {

        List<Activity> activities = activityService.getMoodInsightPostByInstructerId(request);
        return getMoodInsightPostByActivities(activities);
    }

    /**
     * Rows for the activities activityService selects by parent.
     */
    @Override
    public LinkedList<MoodInsightPost> getMoodInsightPostParent(GetDataDashBoardRequest request) {
        List<Activity> activities = activityService.getMoodInsightPostByParentId(request);
        return getMoodInsightPostByActivities(activities);
    }


    /**
     * Loads all posts in one query and indexes them by id; Collectors.toMap throws
     * IllegalStateException if two posts share an id. Activities whose post is missing produce no
     * row. Each kept row still costs two mood-update client calls.
     */
    public LinkedList<MoodInsightPost> getMoodInsightPostByActivities(List<Activity> activities) {
        LinkedList<MoodInsightPost> moodInsightPostList = new LinkedList<>();
        Set<Long> entityIds = activities.stream().map(Activity::getEntity_id).collect(Collectors.toSet());
        List<PostDTO> posts = postRepository.findByIds(entityIds);
        Map<Long, PostDTO> postMap = posts.stream().collect(Collectors.toMap(PostDTO::getPost_id, post -> post));
        for (Activity activity: activities) {
            PostDTO post = postMap.get(activity.getEntity_id());
            if (post != null) {
                MoodInsightPost moodInsightPost = new MoodInsightPost();
                if (activity.getStudent() != null) {
                    moodInsightPost.setStudent_name(activity.getStudent().getFirst_name() + " " + activity.getStudent().getLast_name());
                }
                MoodUpdateDTO before = moodUpdateClient.getById(GetSelfAwarenessByIdRequest.builder().self_awareness_id(activity.getMood_update_id_before()).build());
                // When the before update is missing, mood_before and sub_mood_before stay unset
                // instead of reading "N/A". The focus level here comes from the mood update, not
                // from the activity. Language.isSpanish() chooses between the English and Spanish
                // text.
                if (before != null) {
                    boolean isSpanish = Language.isSpanish();
                    String moodBefore = isSpanish ? before.getText_es() : before.getText();
                    String subMoodBefore = isSpanish ? before.getSub_mood_text_es() : before.getSub_mood_text();
                    moodInsightPost.setMood_before(getNAIfNull(moodBefore) + " (" + before.getLevel_of_focus() + ")");
                    moodInsightPost.setSub_mood_before(getNAIfNull(subMoodBefore) + " (" + before.getLevel_of_focus() + ")");
                }
                moodInsightPost.setPost_type(post.getPost_type());
                moodInsightPost.setPost_viewed(post.getPost_title());
                moodInsightPost.setPost_viewed_es(post.getPost_title_es());

                MoodUpdateDTO after = moodUpdateClient.getById(GetSelfAwarenessByIdRequest.builder().self_awareness_id(activity.getMood_update_id_after()).build());
                if (after != null) {
                    boolean isSpanish = Language.isSpanish();
                    String moodAfter = isSpanish ? after.getText_es() : after.getText();
                    String subMoodAfter = isSpanish ? after.getSub_mood_text_es() : after.getSub_mood_text();
                    moodInsightPost.setMood_after(getNAIfNull(moodAfter) + " (" + after.getLevel_of_focus() + ")");
                    moodInsightPost.setSub_mood_after(getNAIfNull(subMoodAfter) + " (" + after.getLevel_of_focus() + ")");
                }

                moodInsightPostList.add(moodInsightPost);
            }
        }
        return moodInsightPostList;
    }

    /**
     * Only null becomes "N/A"; an empty string is returned unchanged.
     */
    private String getNAIfNull(String strValue) {
        if (strValue == null) {
            return "N/A";
        } else {
            return strValue;
        }
    }

    /**
     * Returns the mood's Spanish name, or "N/A" for a null mood.
     */
    private String getESNAIfMoodNull(MoodDTO mood) {
        if (mood == null) {
            return "N/A";
        } else {
            return mood.getMood_es();
        }
    }

    /**
     * Counts the moods of the before and after updates across the given activities, per band _k_2,
     * _3_5 and _6_12. The result is keyed "before" then "after". Before and after each get their
     * own moodClient.getAllEmotions() result, which MoodUpdateHelper.setEmotions2 fills from the
     * fetched updates.
     */
    public LinkedHashMap<String, SubMoodByStandardOccurrence> getMoodInsightsPostByActivities(List<ActivityDTO> activities) {

        // Lists keep one id per activity in activity order, including repeats.
        List<Long> mood_update_ids_before = activities.stream().map(ActivityDTO::getMood_update_id_before).collect(Collectors.toList());
        List<Long> mood_update_ids_after = activities.stream().map(ActivityDTO::getMood_update_id_after).collect(Collectors.toList());

        LinkedHashMap<String, EmotionsByStandards> beforeAfter = new LinkedHashMap<>();
        //----------------------------------------------------------------- Before Activity ------------------------------------------------------------------------------

        EmotionsByStandards emotionCountAndAveragesBefore = moodClient.getAllEmotions();
        List<MoodUpdateDTO> moodUpdateDTOSBefore = moodUpdateClient.getByIds(GetSelfAwarenessByIdsRequest.builder().self_awareness_ids(mood_update_ids_before).build());
        MoodUpdateHelper.setEmotions2(emotionCountAndAveragesBefore.get_k_2(), moodUpdateDTOSBefore);
        MoodUpdateHelper.setEmotions2(emotionCountAndAveragesBefore.get_3_5(), moodUpdateDTOSBefore);
        MoodUpdateHelper.setEmotions2(emotionCountAndAveragesBefore.get_6_12(), moodUpdateDTOSBefore);
        beforeAfter.put("before", emotionCountAndAveragesBefore);

        //----------------------------------------------------------------- After Activity ------------------------------------------------------------------------------
        EmotionsByStandards emotionCountAndAveragesAfter = moodClient.getAllEmotions();
        List<MoodUpdateDTO> moodUpdateDTOSAfter = moodUpdateClient.getByIds(GetSelfAwarenessByIdsRequest.builder().self_awareness_ids(mood_update_ids_after).build());
        MoodUpdateHelper.setEmotions2(emotionCountAndAveragesAfter.get_k_2(), moodUpdateDTOSAfter);
        MoodUpdateHelper.setEmotions2(emotionCountAndAveragesAfter.get_3_5(), moodUpdateDTOSAfter);
        MoodUpdateHelper.setEmotions2(emotionCountAndAveragesAfter.get_6_12(), moodUpdateDTOSAfter);
        beforeAfter.put("after", emotionCountAndAveragesAfter);


        LinkedHashMap<String, SubMoodByStandardOccurrence> response = new LinkedHashMap<>();

        for (Map.Entry<String, EmotionsByStandards> entry : beforeAfter.entrySet()) {
            SubMoodByStandardOccurrence subMoodByStandardOccurrence = new SubMoodByStandardOccurrence();

            // Both phases use the number of activities as the divisor, even when fewer mood
            // updates come back from the client.
            subMoodByStandardOccurrence.set_k_2(DataServiceImpl.setSubMoodOccurrence(activities.size(), entry.getValue().get_k_2()));
            subMoodByStandardOccurrence.set_3_5(DataServiceImpl.setSubMoodOccurrence(activities.size(), entry.getValue().get_3_5()));
            subMoodByStandardOccurrence.set_6_12(DataServiceImpl.setSubMoodOccurrence(activities.size(), entry.getValue().get_6_12()));

            response.put(entry.getKey(), subMoodByStandardOccurrence);
        }

        return response;
    }



}

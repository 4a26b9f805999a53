/*
 * Builds social-awareness dashboard graph data from student demographics, social awareness updates
 * and socio-emotional test results. Each public graph method selects students through
 * StudentCriteriaRepository, usually one demographic category (gender, age, ethnicity or grade) at
 * a time, and then counts or averages those students' updates over the request's date range.
 * Per-text occurrence counts come from getFriendshipAnalysis or
 * getFriendshipAnalysisCompetencyScore. Both start from the text list of
 * SocialAwarenessUpdateService and match updates on display text. Results are nested
 * insertion-ordered maps under an "en" key, with a parallel "es" key added only when
 * Language.isSpanish() is true. Two graph methods instead hand student IDs and dates to
 * SocialAwarenessUpdateClient.
 */
package com.fenvidor.focus.server.dashboard.selanalytics.socialawareness;

import com.fenvidor.focus.server.assessment.model.AssessmentOccuranceAndCompetencyScore;
import com.fenvidor.focus.server.assessment.model.AssessmentOccurrence;
import com.fenvidor.focus.server.client.SocialAwarenessUpdateClient;
import com.fenvidor.focus.server.dashboard.helper.LabelAndDataHelper;
import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;
import com.fenvidor.focus.server.ethnicity.entity.Ethnicity;
import com.fenvidor.focus.server.ethnicity.repository.EthnicityRepository;
import com.fenvidor.focus.server.gender.entity.Gender;
import com.fenvidor.focus.server.gender.repository.GenderRepository;
import com.fenvidor.focus.server.grade.repository.GradeRepository;
import com.fenvidor.focus.server.grade.view.GradeView;
import com.fenvidor.focus.server.language.Language;
import com.fenvidor.focus.server.responsibledecisionmaking.request.GetByStudentIdsAndFromDateAndToDateRequest;
import com.fenvidor.focus.server.socialawareness.entity.SocialAwarenessUpdate;
import com.fenvidor.focus.server.socialawareness.service.SocialAwarenessUpdateService;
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
import com.fenvidor.focus.server.utils.TimeUtils;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring service; the repositories and services below are field-injected, while
 * the update client comes in through the constructor.
 */
@Service
public class SocialAwarenessDataServiceImpl implements SocialAwarenessDataService {

    /**
     * Resolves students from demographic filters: getStudentsByDemographics returns full student
     * records that are split in memory, and getStudentIdsByDemographics returns only IDs.
     */
    @Autowired
    StudentCriteriaRepository studentCriteriaRepository;

    @Autowired
    StudentRepository studentRepository;

    @Autowired
    GradeRepository gradeRepository;

    /**
     * Supplies the stored test results for a set of students, which the competency score either
     * averages directly or rescores from the individual answers.
     */
    @Autowired
    SocioEmotionalTestResultService socioEmotionalTestResultService;

    /**
     * This repository and the two below are read only when a question type is set, so that test
     * results can be rescored from option weights.
     */
    @Autowired
    SocioEmotionalTestQuestionOptionRepository socioEmotionalTestQuestionOptionRepository;

    @Autowired
    SocioEmotionalTestQuestionRepository socioEmotionalTestQuestionRepository;

    @Autowired
    SocioEmotionalTestAnswerRepository socioEmotionalTestAnswerRepository;

    /**
     * Source of the social awareness updates within a date range, and of the text list that seeds
     * every occurrence count.
     */
    @Autowired
    SocialAwarenessUpdateService socialAwarenessUpdateService;

    /**
     * Looked up once per requested gender, only to get its Spanish label.
     */
    @Autowired
    GenderRepository genderRepository;

    /**
     * Looked up once per requested ethnicity, for the stored name used in matching and for the
     * Spanish label.
     */
    @Autowired
    EthnicityRepository ethnicityRepository;


    /**
     * Used only by the demographic comparison and friendship analysis graphs, which pass student
     * IDs and dates to this client and return its answer unchanged.
     */
    private final SocialAwarenessUpdateClient socialAwarenessUpdateClient;

    public SocialAwarenessDataServiceImpl(SocialAwarenessUpdateClient socialAwarenessUpdateClient) {
        this.socialAwarenessUpdateClient = socialAwarenessUpdateClient;
    }


    /*==================================( Reporting Data START )============================================================*/

    @Override
    public Object getSelfReportingData(GetDataDashBoardRequest request) {
        // The request dates are used only when both are present. Otherwise the range starts at the
        // first registered student's date, or now when that is null, and ends now, with each end
        // passed through the matching DateUtils setter.
        Date fromDate = null, toDate = null;
        if (request.getFromDate() != null && request.getToDate() != null) {
            fromDate = request.getFromDate();
            toDate = request.getToDate();
        } else {
            Date firstStudentRegistredDate = studentRepository.getDateOfFirstRegistredStudent();
            System.out.println("firstStudentRegistredDate - " + firstStudentRegistredDate);
            fromDate = (firstStudentRegistredDate == null) ? DateUtils.setTimeToFromDate(new Date()) : DateUtils.setTimeToFromDate(firstStudentRegistredDate);
            toDate = DateUtils.setTimeToToDate(new Date());
        }
        // The outer key is the category label and the inner key is the category value. Each value
        // is the four-element list from getSelfReporting, and LinkedHashMap keeps categories and
        // values in the order the request gives them.
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<BigDecimal>>> graphData_en = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<BigDecimal>>> graphData_es = new LinkedHashMap<>();

        // Gender
        System.out.println("----------------------------- Gender------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getGenders())) {
            LinkedHashMap<String, LinkedList<BigDecimal>> genders_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<BigDecimal>> genders_es = new LinkedHashMap<>();
            // The copy carries only the non-demographic filters, so adding the genders makes this
            // query filter on the requested genders and not on the request's age, ethnicity or
            // grade lists.
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getGenders().addAll(request.getGenders());
            // One query covers all requested genders, and each gender's subset is split out in
            // memory below.
            List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, false, true);
            for (String gender : request.getGenders()) {
                Gender genderItem = genderRepository.findByGender(gender);
                System.out.println("----------------------------- " + gender + "------------------------------");
                // Gender matching ignores case, and the averages use the copied request's time
                // zone.
                LinkedList<BigDecimal> values = getSelfReporting(students.stream()
                    .filter(studentDTO -> studentDTO.getGender().equalsIgnoreCase(gender))
                    .map(StudentDTO::getStudent_id).collect(Collectors.toList()), fromDate, toDate, getDataDashBoardRequest.getTimeZone());

                // The same list instance goes into both language maps; the Spanish key is the
                // repository's translated gender name.
                genders_en.put(gender, values);
                if(Language.isSpanish()) {
                    genders_es.put(genderItem.getGender_es(), values);
                }
            }
            graphData_en.put("Gender", genders_en);
            if (Language.isSpanish()) {
                graphData_es.put("Género", genders_es);
            }
        }
        // Age
        System.out.println("----------------------------- Age ------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getAges())) {
            LinkedHashMap<String, LinkedList<BigDecimal>> ages_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<BigDecimal>> ages_es = new LinkedHashMap<>();
            // Same pattern as the gender block: a fresh copy with only the requested ages is
            // added, and then one query is made for all of them.
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getAges().addAll(request.getAges());
            List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, false, true);
            for (Integer age : request.getAges()) {
                System.out.println("----------------------------- " + age + "------------------------------");
                // Students are bucketed by TimeUtils.getAge of their date of birth, not by any age
                // stored with the updates.
                LinkedList<BigDecimal> values = getSelfReporting(students.stream().filter(studentDTO -> TimeUtils.getAge(studentDTO.getDate_of_birth()) == age)
                    .map(StudentDTO::getStudent_id).collect(Collectors.toList()), fromDate, toDate, getDataDashBoardRequest.getTimeZone());
                // Age labels are the same number in both languages.
                ages_en.put(String.valueOf(age), values);
                if(Language.isSpanish()) {
                    ages_es.put(String.valueOf(age), values);
                }
            }
            graphData_en.put("Age", ages_en);
            if (Language.isSpanish()) {
                graphData_es.put("Edad", ages_es);
            }
        }
        // Ethnicity
        System.out.println("----------------------------- Ethnicity------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getEthnicity())) {
            LinkedHashMap<String, LinkedList<BigDecimal>> ethnicityMap_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<BigDecimal>> ethnicityMap_es = new LinkedHashMap<>();
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getEthnicity().addAll(request.getEthnicity());
            List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, false, true);
            for (String ethnicity : request.getEthnicity()) {
                Ethnicity ethnicityItem = ethnicityRepository.findByEthnicity(ethnicity);
                System.out.println("----------------------------- " + ethnicity + "------------------------------");
                // Students are matched, ignoring case, against the ethnicity name stored in the
                // repository record rather than against the requested string.
                LinkedList<BigDecimal> values = getSelfReporting(students.stream().filter(studentDTO -> studentDTO.getEthnicity().equalsIgnoreCase(ethnicityItem.getEthnicity()))
                    .map(StudentDTO::getStudent_id).collect(Collectors.toList()), fromDate, toDate, getDataDashBoardRequest.getTimeZone());
                // The English map is keyed by the requested string, while the Spanish map uses the
                // record's translated name.
                ethnicityMap_en.put(ethnicity, values);
                if(Language.isSpanish()) {
                    ethnicityMap_es.put(ethnicityItem.getEthnicity_es(), values);
                }
            }
            graphData_en.put("Ethnicity", ethnicityMap_en);
            if (Language.isSpanish()) {
                graphData_es.put("Etnia", ethnicityMap_es);
            }
        }
        // Grade
        System.out.println("----------------------------- Grade------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
            LinkedHashMap<String, LinkedList<BigDecimal>> grades_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<BigDecimal>> grades_es = new LinkedHashMap<>();
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getGradeIds().addAll(request.getGradeIds());
            List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, false, true);

            for (Long grade_id : request.getGradeIds()) {
                // Grade IDs are turned into names for the map keys; two IDs sharing a name would
                // write to one key, and the later one would replace the earlier.
                GradeView gradeView = gradeRepository.findByGradeId(grade_id);
                System.out.println("-----------------------------" + grade_id + " -> " + gradeView.getGrade_name() + "------------------------------");
                // Objects.equals lets students with a null grade ID simply not match any requested
                // grade.
                LinkedList<BigDecimal> values = getSelfReporting(students
                    .stream().filter(studentDTO -> Objects.equals(studentDTO.getGrade_id(), grade_id))
                    .map(StudentDTO::getStudent_id).collect(Collectors.toList()), fromDate, toDate, getDataDashBoardRequest.getTimeZone());
                grades_en.put(gradeView.getGrade_name(), values);
                if(Language.isSpanish()) {
                    grades_es.put(gradeView.getGrade_name_es(), values);
                }
            }
            graphData_en.put("Grade", grades_en);
            if (Language.isSpanish()) {
                graphData_es.put("Grado", grades_es);
            }
        }

        // "en" is always present and "es" only in Spanish mode; a request with no demographic
        // lists yields an "en" entry holding an empty map.
        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        graphData.put("en", graphData_en);
        if(Language.isSpanish()) {
            graphData.put("es", graphData_es);
        }
        return graphData;
    }

    /**
     * Returns four averages in fixed order: updates per day, per week, per month and per year over
     * the range. Each is the update count divided by the period count that DateUtils gives for the
     * time zone. For example, 42 updates over a range counted as 14 days and 2 weeks give 42 / 14
     * = 3 per day and 42 / 2 = 21 per week, as formatted by DigitUtils.getAverageBigDecimal.
     */
    public LinkedList<BigDecimal> getSelfReporting(List<Long> student_ids, Date fromDate, Date toDate, TimeZone timeZone) {
        List<SocialAwarenessUpdate> socialAwarenessUpdateList = socialAwarenessUpdateService.getSocialAwarenessUpdateByStudentIds(student_ids, fromDate, toDate);
        LinkedList<BigDecimal> reportings = new LinkedList<>();
        if (AppUtils.isNotNullOrEmpty(socialAwarenessUpdateList)) {
            // The size is held as a Double so that the same value can be divided by each period
            // count.
            Double size = (double) socialAwarenessUpdateList.size();
            System.out.println("ResponsibleDecisionMakingUpdate List Size - " + size + " FromDate - " + DateUtils.dayWitTimeFormat.format(fromDate) + " ToDate - " + DateUtils.dayWitTimeFormat.format(toDate));
            System.out.println("----------------------------Daily---------------------------------");
            Double days = (double) DateUtils.getDayCountByFromDateAndToDate(fromDate, toDate, timeZone);
            BigDecimal dailyReporting = DigitUtils.getAverageBigDecimal(size, days);
            System.out.println("dailyReporting - " + dailyReporting + " = Size: " + size + " / Days: " + days);
            reportings.add(dailyReporting);

            System.out.println("----------------------------Weekly---------------------------------");
            Double weeks = (double) DateUtils.getWeekCountByFromDateAndToDate(fromDate, toDate, timeZone);
            BigDecimal weeklyReporting = DigitUtils.getAverageBigDecimal(size, weeks);
            System.out.println("weeklyReporting - " + weeklyReporting + " = Size: " + size + " / Weeks: " + weeks);
            reportings.add(weeklyReporting);

            System.out.println("----------------------------Monthly---------------------------------");
            Double months = (double) DateUtils.getMonthCountByFromDateAndToDate(fromDate, toDate, timeZone);
            BigDecimal monthlyReporting = DigitUtils.getAverageBigDecimal(size, months);
            System.out.println("monthlyReporting - " + monthlyReporting + " = Size: " + size + " / Months: " + months);
            reportings.add(monthlyReporting);

            System.out.println("----------------------------Yearly---------------------------------");
            Double years = (double) DateUtils.getYearCountByFromDateAndToDate(fromDate, toDate, timeZone);
            BigDecimal yearlyReporting = DigitUtils.getAverageBigDecimal(size, years);
            System.out.println("yearlyReporting - " + yearlyReporting + " = Size: " + size + " / Years: " + years);
            reportings.add(yearlyReporting);
        } else {
            // With no updates, four zeros keep the slots aligned with day, week, month and year,
            // so callers always get a four-element list.
            reportings.add(DigitUtils.formateZeroToBigDecimal());
            reportings.add(DigitUtils.formateZeroToBigDecimal());
            reportings.add(DigitUtils.formateZeroToBigDecimal());
            reportings.add(DigitUtils.formateZeroToBigDecimal());
        }

        return reportings;
    }

/*==================================( Reporting Data END )============================================================*/


  /*==================================( Demographics START)============================================================*/

    @Override
    public Object getSocialAwarenessDemographicComparisonGraphData(GetDataDashBoardRequest request) {
        // Unlike getSelfReportingData, the request dates are passed on as given, with no default
        // range; the HashSet drops duplicate student IDs.
        List<Long> student_ids = studentCriteriaRepository.getStudentIdsByDemographics(request, false, true);
        return socialAwarenessUpdateClient.getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(GetByStudentIdsAndFromDateAndToDateRequest.builder()
            .student_ids(new HashSet<>(student_ids))
            .from_date(request.getFromDate())
            .to_date(request.getToDate())
            .build());
    }

    /*==================================( Demographics END)============================================================*/

    /*==================================( FriendShip Analysis START)============================================================*/
    @Override
    public Object getFriendshipAnalysisGraphData(GetDataDashBoardRequest request) {
        // Makes the same client call, with the same arguments, as the demographic comparison graph
        // above.
        List<Long> student_ids = studentCriteriaRepository.getStudentIdsByDemographics(request, false, true);
        return socialAwarenessUpdateClient.getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(GetByStudentIdsAndFromDateAndToDateRequest.builder()
            .student_ids(new HashSet<>(student_ids))
            .from_date(request.getFromDate())
            .to_date(request.getToDate())
            .build());
    }
    /*==================================( FriendShip Analysis END)============================================================*/

    /*==================================( Most & Least Reported START)============================================================*/


    @Override
    public Object getMostAndLeastReportedData(GetDataDashBoardRequest request) {
        // The inner list per category value holds two strings, the most reported and the least
        // reported text.
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<String>>> graphData_en = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<String>>> graphData_es = new LinkedHashMap<>();

        // Only the non-demographic filters are copied, so this single query is not narrowed by the
        // requested demographic lists. Each category is split out of it in memory, and the whole
        // set also feeds the Overall row.
        GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
        List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, false, true);

        // Gender
        System.out.println("----------------------------- Gender ------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getGenders())) {
            LinkedHashMap<String, LinkedList<String>> genderMap_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<String>> genderMap_es = new LinkedHashMap<>();
            for (String gender : request.getGenders()) {
                Gender genderItem = genderRepository.findByGender(gender);
                System.out.println("-----------------------------" + gender + "------------------------------");
                // Students with a null or empty gender are skipped, and unlike
                // getSelfReportingData this comparison is case-sensitive.
                LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream()
                    .filter(studentDTO -> !AppUtils.isNullOrEmpty(studentDTO.getGender()) && studentDTO.getGender().equals(gender))
                    .map(StudentDTO::getStudent_id).collect(Collectors.toList()), request.getFromDate(), request.getToDate());
                // getMostAndLeast returns its own "en" and "es" lists; "es" is absent, so null
                // here, unless Spanish mode is on.
                genderMap_en.put(gender, values.get("en"));
                if(Language.isSpanish()) {
                    genderMap_es.put(genderItem.getGender_es(), values.get("es"));
                }
            }
            graphData_en.put("Gender", genderMap_en);
            if(Language.isSpanish()) {
                graphData_es.put("Género", genderMap_es);
            }
        }
        // Age
        System.out.println("----------------------------- Age ------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getAges())) {
            LinkedHashMap<String, LinkedList<String>> ageMap_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<String>> ageMap_es = new LinkedHashMap<>();
            for (Integer age : request.getAges()) {
                System.out.println("-----------------------------" + age + "------------------------------");
                // Students are bucketed by the age TimeUtils derives from their date of birth.
                LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream().filter(studentDTO -> TimeUtils.getAge(studentDTO.getDate_of_birth()) == age)
                    .map(StudentDTO::getStudent_id).collect(Collectors.toList()), request.getFromDate(), request.getToDate());
                ageMap_en.put(String.valueOf(age), values.get("en"));
                if (Language.isSpanish()) {
                    ageMap_es.put(String.valueOf(age), values.get("es"));
                }
            }
            graphData_en.put("Age", ageMap_en);
            if (Language.isSpanish()) {
                graphData_es.put("Edad", ageMap_es);
            }
        }
        // Ethnicity
        System.out.println("---------------------------- Ethnicity ------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getEthnicity())) {
            LinkedHashMap<String, LinkedList<String>> ethnicityMap_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<String>> ethnicityMap_es = new LinkedHashMap<>();
            for (String ethnicity : request.getEthnicity()) {
                Ethnicity ethnicityItem = ethnicityRepository.findByEthnicity(ethnicity);
                System.out.println("-----------------------------" + ethnicity + "------------------------------");
                // Calling equals on the repository's ethnicity name lets students with a null
                // ethnicity fail to match; the comparison is case-sensitive.
                LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream().filter(studentDTO -> ethnicityItem.getEthnicity().equals(studentDTO.getEthnicity()))
                    .map(StudentDTO::getStudent_id).collect(Collectors.toList()), request.getFromDate(), request.getToDate());
                ethnicityMap_en.put(ethnicity, values.get("en"));
                if (Language.isSpanish()) {
                    ethnicityMap_es.put(ethnicityItem.getEthnicity_es(), values.get("es"));
                }
            }
            graphData_en.put("Ethnicity", ethnicityMap_en);
            if (Language.isSpanish()) {
                graphData_es.put("Etnia", ethnicityMap_es);
            }
        }
        // Grade
        System.out.println("----------------------------- Grade ------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
            LinkedHashMap<String, LinkedList<String>> gradeMap_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<String>> gradeMap_es = new LinkedHashMap<>();
            for (Long grade_id : request.getGradeIds()) {
                GradeView gradeView = gradeRepository.findByGradeId(grade_id);
                System.out.println("-----------------------------" + grade_id + "------------------------------");
                LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream()
                    .filter(studentDTO -> Objects.equals(studentDTO.getGrade_id(), grade_id)).map(StudentDTO::getStudent_id).collect(Collectors.toList()), request.getFromDate(), request.getToDate());
                // Grade rows are keyed by grade name in English and by the Spanish grade name in
                // the Spanish map.
                gradeMap_en.put(gradeView.getGrade_name(), values.get("en"));
                if (Language.isSpanish()) {
                    gradeMap_es.put(gradeView.getGrade_name_es(), values.get("es"));
                }
            }
            graphData_en.put("Grade", gradeMap_en);
            if (Language.isSpanish()) {
                graphData_es.put("Grado", gradeMap_es);
            }
        }

        System.out.println("----------------------------- Overall ------------------------------");
        // The Overall row covers every student returned by the query above, not only those in the
        // requested categories.
        LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream().map(StudentDTO::getStudent_id).collect(Collectors.toList()), request.getFromDate(), request.getToDate());
        LinkedHashMap<String, LinkedList<String>> overall_en = new LinkedHashMap<>();
        overall_en.put("Overall", values.get("en"));
        LinkedHashMap<String, LinkedList<String>> overall_es = new LinkedHashMap<>();
        overall_es.put("En total", values.get("es"));
        graphData_en.put("Overall", overall_en);
        // The Spanish overall row is always added here, but graphData_es reaches the result only
        // in Spanish mode.
        graphData_es.put("En total", overall_es);

        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        graphData.put("en", graphData_en);
        if(Language.isSpanish()) {
            graphData.put("es", graphData_es);
        }
        return graphData;
    }

    /**
     * Returns two strings per language, the most and the least reported text, each with its count.
     * Counts come from getFriendshipAnalysis sorted in descending order, and zero counts are
     * removed, so the first entry is the most and the last is the least among texts that occurred.
     * For counts A=5, B=2 and C=0 the list becomes [A, B], giving "A ( 5.0 ) " and "B ( 2.0 ) ",
     * since the count prints as a Double. A single reported text appears as both most and least.
     */
    public LinkedHashMap<String, LinkedList<String>> getMostAndLeast(List<Long> student_ids, Date fromDate, Date toDate) {
        List<SocialAwarenessUpdate> socialAwarenessUpdateList = socialAwarenessUpdateService.getSocialAwarenessUpdateByStudentIds(student_ids, fromDate, toDate);
        LinkedList<AssessmentOccurrence> assessmentOccurances = removeAssessmentOccuranceWithZeroCountFromAssessmentOccuranceList(getFriendshipAnalysis(socialAwarenessUpdateList, true));

        LinkedList<String> mostAndLeast_en = new LinkedList<>();
        LinkedList<String> mostAndLeast_es = new LinkedList<>();
        // When no text was reported, two empty strings fill the most and least slots.
        if (AppUtils.isNotNullOrEmpty(assessmentOccurances)) {
            AssessmentOccurrence most = assessmentOccurances.get(0);
            AssessmentOccurrence least = assessmentOccurances.get(assessmentOccurances.size() - 1);

            if (most.getCount() > 0) {
                mostAndLeast_en.add(most.getText_to_display() + " ( " + most.getCount() + " ) ");
                if (Language.isSpanish()) {
                    mostAndLeast_es.add(most.getText_to_display_es() + " ( " + most.getCount() + " ) ");
                }
            } else {
                mostAndLeast_en.add(" ( " + least.getCount() + " ) ");
                if (Language.isSpanish()) {
                    mostAndLeast_es.add(" ( " + least.getCount() + " ) ");
                }
            }
            if (least.getCount() > 0) {
                mostAndLeast_en.add(least.getText_to_display() + " ( " + least.getCount() + " ) ");
                if (Language.isSpanish()) {
                    mostAndLeast_es.add(least.getText_to_display_es() + " ( " + least.getCount() + " ) ");
                }
            } else {
                mostAndLeast_en.add(" ( " + least.getCount() + " ) ");
                if (Language.isSpanish()) {
                    mostAndLeast_es.add(" ( " + least.getCount() + " ) ");
                }
            }
        } else {
            mostAndLeast_en.add("");
            mostAndLeast_en.add("");
            if(Language.isSpanish()) {
                mostAndLeast_es.add("");
                mostAndLeast_es.add("");
            }
        }

        LinkedHashMap<String, LinkedList<String>> graphData = new LinkedHashMap<>();
        graphData.put("en", mostAndLeast_en);
        if(Language.isSpanish()) {
            graphData.put("es", mostAndLeast_es);
        }

        return graphData;
    }

    /**
     * Removes zero-count entries from the passed list in place through its iterator and returns
     * that same list object.
     */
    private LinkedList<AssessmentOccurrence> removeAssessmentOccuranceWithZeroCountFromAssessmentOccuranceList(LinkedList<AssessmentOccurrence> list) {
        Iterator<AssessmentOccurrence> itr = list.iterator();
        while (itr.hasNext()) {
            AssessmentOccurrence x = itr.next();
            if (x.getCount() == 0)
                itr.remove();
        }
        return list;
    }
    /*==================================( Most & Least Reported END)============================================================*/

    /*==================================( Friendship Analysis & Social Emotional Competency Score START)============================================================*/

    @Override
    public Object getFriendshipAnalysisAndCompetencyScoreGraphData(GetDataDashBoardRequest request) {
        // Each category maps a text label to a [count, score] pair, which LabelAndDataHelper later
        // reshapes into labels and datasets.
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> graphData_en = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> graphData_es = new LinkedHashMap<>();

        // Gender
        if (AppUtils.isNotNullOrEmpty(request.getGenders())) {
            // The whole category, meaning all requested genders together, is evaluated as one
            // student set, not one set per gender.
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getGenders().addAll(request.getGenders());
            LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> values = getFriendshipAnalysisAndCompetencyScore(getDataDashBoardRequest);
            graphData_en.put("Gender", values.get("en"));
            if (Language.isSpanish()) {
                graphData_es.put("Género", values.get("es"));
            }
        }
        // Age
        if (AppUtils.isNotNullOrEmpty(request.getAges())) {
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getAges().addAll(request.getAges());
            LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> values = getFriendshipAnalysisAndCompetencyScore(getDataDashBoardRequest);
            graphData_en.put("Age", values.get("en"));
            if (Language.isSpanish()) {
                graphData_es.put("Edad", values.get("es"));
            }

        }
        // Ethnicity
        if (AppUtils.isNotNullOrEmpty(request.getEthnicity())) {
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getEthnicity().addAll(request.getEthnicity());
            LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> values = getFriendshipAnalysisAndCompetencyScore(getDataDashBoardRequest);
            graphData_en.put("Ethnicity", values.get("en"));
            if (Language.isSpanish()) {
                graphData_es.put("Etnia", values.get("es"));
            }
        }
        // Grade
        if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
            GetDataDashBoardRequest getSocioEmotionalDataAnalyticsRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getSocioEmotionalDataAnalyticsRequest.getGradeIds().addAll(request.getGradeIds());
            LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> values = getFriendshipAnalysisAndCompetencyScore(getSocioEmotionalDataAnalyticsRequest);
            graphData_en.put("Grade", values.get("en"));
            if (Language.isSpanish()) {
                graphData_es.put("Grado", values.get("es"));
            }
        }

        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        // Reshaping is done per language, and the Spanish call runs only in Spanish mode.
        graphData.put("en", LabelAndDataHelper.getLabelsAndMultiDatasets(graphData_en));
        if (Language.isSpanish()) {
            graphData.put("es", LabelAndDataHelper.getLabelsAndMultiDatasets(graphData_es));
        }
        return graphData;
    }

    /**
     * Returns per-language maps from text label to a two-element list: the text's occurrence count
     * and the average competency score of the students who reported it. The list comes back
     * unsorted, so entries follow the text-list order.
     */
    public LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> getFriendshipAnalysisAndCompetencyScore(GetDataDashBoardRequest request) {
        System.out.println("----------------------------FRIENDSHIP_ANALYSIS_AND_COMPETENCY_SCORE--------------------------------------");
        List<Long> student_ids = studentCriteriaRepository.getStudentIdsByDemographics(request, false, true);
        List<SocialAwarenessUpdate> socialAwarenessUpdateList = socialAwarenessUpdateService.getSocialAwarenessUpdateByStudentIds(student_ids, request.getFromDate(), request.getToDate());
        // Passing false skips sorting, so the map keys keep the order of
        // SocialAwarenessUpdateService.getTextList.
        LinkedList<AssessmentOccuranceAndCompetencyScore> assessmentOccuranceAndCompetencyScores = getFriendshipAnalysisCompetencyScore(socialAwarenessUpdateList, false);


        LinkedHashMap<String, LinkedList<Double>> graphData_en = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedList<Double>> graphData_es = new LinkedHashMap<>();

        Long socio_emotional_test_question_type_id = request.getSocio_emotional_test_question_type_id();
        for (int i = 0; i < assessmentOccuranceAndCompetencyScores.size(); i++) {
            // Scores are computed only for texts that occurred and have recorded student IDs;
            // other entries keep the score they were created with.
            if (assessmentOccuranceAndCompetencyScores.get(i).getCount() > 0 && AppUtils.isNotNullOrEmpty(assessmentOccuranceAndCompetencyScores.get(i).getStudentIds())) {
                // Test results are fetched for the students who reported this text, within the
                // same date range as the updates.
                List<SocioEmotionalTestResult> values = socioEmotionalTestResultService.getSocioEmotionalTestResultByStudentIds(assessmentOccuranceAndCompetencyScores.get(i).getStudentIds(), request.getFromDate(), request.getToDate());
                if (socio_emotional_test_question_type_id == null) {
                    // Without a question type the stored overall test score is averaged
                    if (!values.isEmpty()) {
                        // Averages the stored overall scores: results scoring 60 and 80 give 70.0,
                        // formatted to two decimal places.
                        Double score = 0.0;
                        for (SocioEmotionalTestResult test : values) {
                            score = score + test.getScore();
                        }
                        assessmentOccuranceAndCompetencyScores.get(i).setScore(DigitUtils.formatDoubleInTwoDigit(DigitUtils.getAverage(score, values.size())));
                    }
                } else {
                    // Otherwise the score is rebuilt from the option weights of the answers to that question type
                    SocioEmotionalTestDataWrapper dataWrapper = new SocioEmotionalTestDataWrapper();
                    // All options and the questions of the chosen type are reloaded for each text
                    // that needs a score.
                    dataWrapper.setOptions(socioEmotionalTestQuestionOptionRepository.findAll());
                    dataWrapper.setQuestions(socioEmotionalTestQuestionRepository.findBySocioEmotionalTestQuestionTypeId(socio_emotional_test_question_type_id));
                    if (!values.isEmpty()) {
                        Double score = 0.0;
                        for (SocioEmotionalTestResult test : values) {
                            // A result's total is the sum, over questions of the chosen type, of
                            // the weight of the option picked in each matching answer, using
                            // reverse_weight for reversed questions. For example, two answers with
                            // weights 3 and 4, the second question reversed with reverse weight 2,
                            // total 3 + 2 = 5.
                            Double total_score = 0.0;
                            List<SocioEmotionalTestAnswer> socioEmotionalTestAnswers = socioEmotionalTestAnswerRepository.findBySocioEmotionalTestResultId(test.getSocio_emotional_test_result_id());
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
                                                // Only the first option with this ID is counted.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            score = score + total_score;
                            System.out.println("test id " + test.getSocio_emotional_test_result_id() + "  score = " + score);
                        }
                        // Averages the per-result totals: totals 5 and 7 give 6.0. A result with
                        // no answers for this question type still counts in the divisor, with a
                        // total of 0.
                        assessmentOccuranceAndCompetencyScores.get(i).setScore(DigitUtils.formatDoubleInTwoDigit(DigitUtils.getAverage(score, values.size())));
                    }
                }
            }
            LinkedList<Double> list = new LinkedList<>();
            // The count is converted to Double so it can share one list type with the score.
            list.add(DigitUtils.formatDoubleInTwoDigit(Double.valueOf(assessmentOccuranceAndCompetencyScores.get(i).getCount())));
            list.add(DigitUtils.formatDoubleInTwoDigit(assessmentOccuranceAndCompetencyScores.get(i).getScore()));
            // The same list goes into both language maps, and entries with equal display text
            // overwrite one another.
            graphData_en.put(assessmentOccuranceAndCompetencyScores.get(i).getText_to_display(), list);
            if(Language.isSpanish()) {
                graphData_es.put(assessmentOccuranceAndCompetencyScores.get(i).getText_to_display_es(), list);
            }
        }

        LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> graphData = new LinkedHashMap<>();
        graphData.put("en", graphData_en);
        if(Language.isSpanish()) {
            graphData.put("es", graphData_es);
        }
        return graphData;
    }

    // Copies the non-demographic filters into a new request with empty demographic lists
    private GetDataDashBoardRequest getGetDataDashBoardRequestWithReqeuest(GetDataDashBoardRequest request) {
        // Callers add exactly one demographic category to this copy before using it for a student
        // query.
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
     * Creates one zero-count entry per text pair from getTextList, with index 0 as the display
     * text and index 1 as the Spanish text. It then counts each update whose text matches a
     * display text, ignoring case and surrounding spaces, and calls getStudentIds().add with that
     * update's student ID. A student with three matching updates adds three to the count and
     * triggers three add calls.
     */
    public LinkedList<AssessmentOccuranceAndCompetencyScore> getFriendshipAnalysisCompetencyScore(List<SocialAwarenessUpdate> socialAwarenessUpdateList, boolean isSortData) {
        LinkedList<AssessmentOccuranceAndCompetencyScore> list = new LinkedList<>();
        for (String[] text : socialAwarenessUpdateService.getTextList()) {
            list.add(new AssessmentOccuranceAndCompetencyScore(text[0], text[1], 0L));
        }

        for (SocialAwarenessUpdate socialAwarenessUpdate : socialAwarenessUpdateList) {
            for (AssessmentOccuranceAndCompetencyScore assessmentOccuranceAndCompetencyScore : list) {
                // For each matching entry, the inner loop increments every entry with exactly the
                // same display text, so a display text listed twice would have each copy
                // incremented twice per update.
                if (assessmentOccuranceAndCompetencyScore.getText_to_display().toLowerCase().trim().equalsIgnoreCase(socialAwarenessUpdate.getText().toLowerCase().trim())) {
                    for (AssessmentOccuranceAndCompetencyScore o : list) {
                        if (o.getText_to_display().equals(assessmentOccuranceAndCompetencyScore.getText_to_display())) {
                            o.setCount(o.getCount() + 1);
                            o.getStudentIds().add(socialAwarenessUpdate.getStudent_id());
                        }
                    }
                }

            }
        }
        // The sort is by count in descending order, and because Collections.sort is stable, equal
        // counts keep their text-list order.
        if (isSortData) {
            Collections.sort(list, new Comparator<AssessmentOccuranceAndCompetencyScore>() {
                public int compare(AssessmentOccuranceAndCompetencyScore u1, AssessmentOccuranceAndCompetencyScore u2) {
                    Long count1 = u1.getCount();
                    Long count2 = u2.getCount();
                    return count2.compareTo(count1);
                }
            });
        }
        return list;
    }

    /**
     * Uses the same matching and counting as getFriendshipAnalysisCompetencyScore, but on
     * AssessmentOccurrence entries and without collecting student IDs; getMostAndLeast depends on
     * the descending sort when isSortData is true.
     */
    public LinkedList<AssessmentOccurrence> getFriendshipAnalysis(List<SocialAwarenessUpdate> socialAwarenessUpdateList, boolean isSortData) {
        LinkedList<AssessmentOccurrence> list = new LinkedList<>();
        for (String[] text : socialAwarenessUpdateService.getTextList()) {
            list.add(new AssessmentOccurrence(0L, text[0], text[1], 0.0, 0L, 0.0, null));
        }

        for (SocialAwarenessUpdate socialAwarenessUpdate : socialAwarenessUpdateList) {
            for (AssessmentOccurrence assessmentOccurance : list) {
                if (assessmentOccurance.getText_to_display().toLowerCase().trim().equalsIgnoreCase(socialAwarenessUpdate.getText().toLowerCase().trim())) {
                    for (AssessmentOccurrence o : list) {
                        if (o.getText_to_display().equals(assessmentOccurance.getText_to_display())) {
                            o.setCount(o.getCount() + 1);
                        }
                    }
                }

            }
        }
        if (isSortData) {
            Collections.sort(list, new Comparator<AssessmentOccurrence>() {
                public int compare(AssessmentOccurrence u1, AssessmentOccurrence u2) {
                    // The descending comparison puts the most reported text first; ties keep
                    // text-list order because the sort is stable.
                    Double count1 = u1.getCount();
                    Double count2 = u2.getCount();
                    return count2.compareTo(count1);
                }
            });
        }
        return list;
    }

/*==================================( Friendship Analysis & Social Emotional Competency Score END)============================================================*/

}

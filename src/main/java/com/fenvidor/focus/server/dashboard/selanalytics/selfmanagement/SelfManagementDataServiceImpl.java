/*
 * Builds self-management dashboard data from SelfManagementUpdate rows: how often students report
 * (daily, weekly, monthly and yearly rates), which reported texts are most and least frequent, and
 * each text's report count next to the average socio-emotional test score of the students who
 * reported it. Results are split by the gender, age, ethnicity and grade values in a
 * GetDataDashBoardRequest. The public graph methods choose students through
 * StudentCriteriaRepository, load their updates for the date range, and pass them to
 * getSelfReporting, getMostAndLeast or getMotivationAnalysisAndCompetencyScore, which count
 * against the text list from SelfManagementUpdateService. Two methods instead forward the student
 * ids to SelfManagementUpdateClient and return its answer as is. Locally built results are
 * LinkedHashMaps keyed by language, with "en" always present and "es" only while
 * Language.isSpanish() is true, so charts keep insertion order.
 */
package com.fenvidor.focus.server.dashboard.selanalytics.selfmanagement;

import com.fenvidor.focus.server.assessment.model.AssessmentOccuranceAndCompetencyScore;
import com.fenvidor.focus.server.assessment.model.AssessmentOccurrence;
import com.fenvidor.focus.server.client.SelfManagementUpdateClient;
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
import com.fenvidor.focus.server.selfmanagement.entity.SelfManagementUpdate;
import com.fenvidor.focus.server.selfmanagement.service.SelfManagementUpdateService;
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
 * Spring service bean. The repositories and services are set by field injection, while the client
 * arrives through the single constructor, which Spring uses for autowiring.
 */
@Service
public class SelfManagementDataServiceImpl implements SelfManagementDataService {

    /**
     * Selects students or student ids from a request's demographic lists and other settings; every
     * public graph method depends on it, directly or through a helper, to decide whose data is
     * counted.
     */
    @Autowired
    StudentCriteriaRepository studentCriteriaRepository;


    /**
     * Read only for the date of the first registered student, which starts the default range in
     * getSelfReportingData.
     */
    @Autowired
    StudentRepository studentRepository;
    /**
     * Resolves a grade id to its English and Spanish grade names, which become the group keys of
     * the grade charts.
     */
    @Autowired
    GradeRepository gradeRepository;


    /**
     * Loads the socio-emotional test results of given students within a date range; these feed the
     * competency scores.
     */
    @Autowired
    SocioEmotionalTestResultService socioEmotionalTestResultService;


    /**
     * Option, question and answer repositories are only used when a question type is requested, to
     * rescore each test from its individual answers.
     */
    @Autowired
    SocioEmotionalTestQuestionOptionRepository socioEmotionalTestQuestionOptionRepository;


    @Autowired
    SocioEmotionalTestQuestionRepository socioEmotionalTestQuestionRepository;

    @Autowired
    SocioEmotionalTestAnswerRepository socioEmotionalTestAnswerRepository;


    /**
     * Supplies SelfManagementUpdate rows by student ids and dates, and the fixed list of text
     * pairs that defines which reported texts are counted.
     */
    @Autowired
    SelfManagementUpdateService selfManagementUpdateService;


    /**
     * Looks up a gender record only to read its Spanish label.
     */
    @Autowired
    GenderRepository genderRepository;


    /**
     * Looks up an ethnicity record for its stored spelling and its Spanish label.
     */
    @Autowired
    EthnicityRepository ethnicityRepository;

    /**
     * Remote client whose answers the comparison and motivation graph methods return unchanged;
     * final, so it is set once here.
     */
    private final SelfManagementUpdateClient selfManagementUpdateClient;

    /**
     * Field-injected dependencies are not yet set while this constructor runs, so only the client
     * may be used here.
     */
    public SelfManagementDataServiceImpl(SelfManagementUpdateClient selfManagementUpdateClient) {
        this.selfManagementUpdateClient = selfManagementUpdateClient;

    }

    /**
     * Returns, per demographic dimension and per selected value, four self-reporting rates. Each
     * dimension is queried with its own request copy holding only that dimension's values, so
     * filters never combine across dimensions: genders [F] with grades [5] give one Gender group
     * and one Grade group, not students who are both. Dimensions whose list is null or empty are
     * left out of the result entirely.
     */
    @Override
    public Object getSelfReportingData(GetDataDashBoardRequest request) {
        // The range is taken from the request only when both ends are present; otherwise it runs
        // from the first student registration to the current day, each end normalised through
        // DateUtils.setTimeToFromDate and setTimeToToDate.
        Date fromDate = null;
        Date toDate = null;

        if (request.getFromDate() != null && request.getToDate() != null) {
            fromDate = request.getFromDate();
            toDate = request.getToDate();
        } else {
            Date firstStudentRegistredDate = studentRepository.getDateOfFirstRegistredStudent();
            System.out.println("firstStudentRegistredDate - " + firstStudentRegistredDate);
            // With no registered student the range collapses to the current day alone.
            fromDate = (firstStudentRegistredDate == null) ? DateUtils.setTimeToFromDate(new Date()) : DateUtils.setTimeToFromDate(firstStudentRegistredDate);
            toDate = DateUtils.setTimeToToDate(new Date());
        }

        // Outer key is the dimension label, inner key the group label, value the four rates; the
        // Spanish map uses translated labels but holds the very same value lists.
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<BigDecimal>>> graphData_en = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<BigDecimal>>> graphData_es = new LinkedHashMap<>();

        System.out.println("----------------------------- Gender------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getGenders())) {

            LinkedHashMap<String, LinkedList<BigDecimal>> genders_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<BigDecimal>> genders_es = new LinkedHashMap<>();

            // The copy has dates, time zone and settings but no demographic filter; adding only
            // the genders makes the query return students of any selected gender, who are then
            // split per gender below. The copy's gender list must be modifiable for addAll to
            // work.
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithRequest(request);
            getDataDashBoardRequest.getGenders().addAll(request.getGenders());

            // One student query per dimension, then in-memory partitioning per value, instead of
            // one query per value.
            List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, false, true);
            for (String gender : request.getGenders()) {
                // Only used for the Spanish label inside the isSpanish branch.
                Gender genderItem = genderRepository.findByGender(gender);
                System.out.println("----------------------------- " + gender + "------------------------------");
                // Gender matching ignores case. The resolved range, not the request's possibly
                // null dates, is passed, so rates always cover a defined period.
                LinkedList<BigDecimal> values = getSelfReporting(students.stream().filter(studentDTO -> studentDTO.getGender().equalsIgnoreCase(gender)).map(StudentDTO::getStudent_id).collect(Collectors.toList()), fromDate, toDate, getDataDashBoardRequest.getTimeZone());
                genders_en.put(gender, values);
                if (Language.isSpanish()) {
                    genders_es.put(genderItem.getGender_es(), values);
                }
            }
            graphData_en.put("Gender", genders_en);
            if (Language.isSpanish()) {
                graphData_es.put("G\u00e9nero", genders_es);
            }
        }

        System.out.println("----------------------------- Age ------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getAges())) {

            LinkedHashMap<String, LinkedList<BigDecimal>> ages_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<BigDecimal>> ages_es = new LinkedHashMap<>();

            // Same per-dimension pattern as genders: a fresh copy carrying only the selected ages.
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithRequest(request);
            getDataDashBoardRequest.getAges().addAll(request.getAges());

            List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, false, true);
            for (Integer age : request.getAges()) {
                System.out.println("----------------------------- " + age + "------------------------------");
                // Age is recomputed from date of birth by TimeUtils.getAge and compared to the
                // selected whole number; a student whose age equals no selected value joins no
                // group.
                LinkedList<BigDecimal> values = getSelfReporting(students.stream().filter(studentDTO -> TimeUtils.getAge(studentDTO.getDate_of_birth()) == age.intValue()).map(StudentDTO::getStudent_id).collect(Collectors.toList()), fromDate, toDate, getDataDashBoardRequest.getTimeZone());
                ages_en.put(String.valueOf(age), values);
                if (Language.isSpanish()) {
                    ages_es.put(String.valueOf(age), values);
                }
            }

            graphData_en.put("Age", ages_en);
            if (Language.isSpanish()) {
                graphData_es.put("Edad", ages_es);
            }
        }


        System.out.println("----------------------------- Ethnicity------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getEthnicity())) {

            LinkedHashMap<String, LinkedList<BigDecimal>> ethnicityMap_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<BigDecimal>> ethnicityMap_es = new LinkedHashMap<>();


            // Fresh copy holding only the ethnicity filter, so gender or grade selections do not
            // narrow these groups.
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithRequest(request);
            getDataDashBoardRequest.getEthnicity().addAll(request.getEthnicity());


            List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, false, true);
            for (String ethnicity : request.getEthnicity()) {
                Ethnicity ethnicityItem = ethnicityRepository.findByEthnicity(ethnicity);

                System.out.println("----------------------------- " + ethnicity + "------------------------------");

                // The stored record's spelling, not the request string, is compared with each
                // student's ethnicity, ignoring case.
                LinkedList<BigDecimal> values = getSelfReporting(students.stream().filter(studentDTO -> studentDTO.getEthnicity().equalsIgnoreCase(ethnicityItem.getEthnicity())).map(StudentDTO::getStudent_id).collect(Collectors.toList()), fromDate, toDate, getDataDashBoardRequest.getTimeZone());
                ethnicityMap_en.put(ethnicity, values);
                if (Language.isSpanish()) {
                    ethnicityMap_es.put(ethnicityItem.getEthnicity_es(), values);
                }
            }
            graphData_en.put("Ethnicity", ethnicityMap_en);
            if (Language.isSpanish()) {
                graphData_es.put("Etnia", ethnicityMap_es);
            }
        }

        System.out.println("----------------------------- Grade------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
            LinkedHashMap<String, LinkedList<BigDecimal>> grades_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<BigDecimal>> grades_es = new LinkedHashMap<>();

            // Fresh copy holding only the grade filter.
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithRequest(request);
            getDataDashBoardRequest.getGradeIds().addAll(request.getGradeIds());

            List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, false, true);
            for (Long grade_id : request.getGradeIds()) {
                // The grade name becomes the map key, so two grade ids with the same name would
                // share one key and the later one would replace the earlier.
                GradeView gradeView = gradeRepository.findByGradeId(grade_id);
                System.out.println("-----------------------------" + grade_id + " -> " + gradeView.getGrade_name() + "------------------------------");
                // Objects.equals lets a student with a null grade id pass through harmlessly; such
                // a student matches no selected grade.
                LinkedList<BigDecimal> values = getSelfReporting(students.stream().filter(studentDTO -> Objects.equals(studentDTO.getGrade_id(), grade_id)).map(StudentDTO::getStudent_id).collect(Collectors.toList()), fromDate, toDate, getDataDashBoardRequest.getTimeZone());
                grades_en.put(gradeView.getGrade_name(), values);
                if (Language.isSpanish()) {
                    grades_es.put(gradeView.getGrade_name_es(), values);
                }
            }
            graphData_en.put("Grade", grades_en);
            if (Language.isSpanish()) {
                graphData_es.put("Grado", grades_es);
            }
        }

        // Top level keyed by language; "es" appears only when Spanish is active and then mirrors
        // "en" group for group.
        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        graphData.put("en", graphData_en);
        if (Language.isSpanish()) {
            graphData.put("es", graphData_es);
        }
        return graphData;
    }

    /**
     * Returns exactly four values in the order daily, weekly, monthly, yearly: the number of
     * updates the given students sent in the range divided by the number of days, weeks, months
     * and years DateUtils counts for that range in the given time zone. For example, 30 updates
     * over a range counted as 10 days, 2 weeks, 1 month and 1 year give 3, 15, 30 and 30. With no
     * updates all four slots are zero, so callers can always rely on four values.
     */
    public LinkedList<BigDecimal> getSelfReporting(List<Long> student_ids, Date fromDate, Date toDate, TimeZone timeZone) {
        List<SelfManagementUpdate> selfManagementUpdateList = selfManagementUpdateService.getSelfManagementUpdateByStudentIds(student_ids, fromDate, toDate);
        LinkedList<BigDecimal> reportings = new LinkedList<>();
        if (AppUtils.isNotNullOrEmpty(selfManagementUpdateList)) {
            // Every period uses this same update count as numerator; only the divisor changes.
            Double size = Double.valueOf(selfManagementUpdateList.size());
            System.out.println("SelfManagementUpdate List Size - " + size + " FromDate - " + DateUtils.dayWitTimeFormat.format(fromDate) + " ToDate - " + DateUtils.dayWitTimeFormat.format(toDate));

            System.out.println("----------------------------Daily---------------------------------");
            // Each divisor is counted by DateUtils over the same range in the caller's time zone.
            Double days = Double.valueOf(DateUtils.getDayCountByFromDateAndToDate(fromDate, toDate, timeZone));
            BigDecimal dailyReporting = DigitUtils.getAverageBigDecimal(size, days);
            System.out.println("dailyReporting - " + dailyReporting + " = Size: " + size + " / Days: " + days);
            reportings.add(dailyReporting);

            System.out.println("----------------------------Weekly---------------------------------");
            Double weeks = Double.valueOf(DateUtils.getWeekCountByFromDateAndToDate(fromDate, toDate, timeZone));
            BigDecimal weeklyReporting = DigitUtils.getAverageBigDecimal(size, weeks);
            System.out.println("weeklyReporting - " + weeklyReporting + " = Size: " + size + " / Weeks: " + weeks);
            reportings.add(weeklyReporting);

            System.out.println("----------------------------Monthly---------------------------------");
            Double months = Double.valueOf(DateUtils.getMonthCountByFromDateAndToDate(fromDate, toDate, timeZone));
            BigDecimal monthlyReporting = DigitUtils.getAverageBigDecimal(size, months);
            System.out.println("monthlyReporting - " + monthlyReporting + " = Size: " + size + " / Months: " + months);
            reportings.add(monthlyReporting);

            System.out.println("----------------------------Yearly---------------------------------");
            Double years = Double.valueOf(DateUtils.getYearCountByFromDateAndToDate(fromDate, toDate, timeZone));
            BigDecimal yearlyReporting = DigitUtils.getAverageBigDecimal(size, years);
            System.out.println("yearlyReporting - " + yearlyReporting + " = Size: " + size + " / Years: " + years);
            reportings.add(yearlyReporting);
        } else {
            // Zero placeholders keep the four-slot shape when the group has no updates in the
            // range.
            reportings.add(DigitUtils.formateZeroToBigDecimal());
            reportings.add(DigitUtils.formateZeroToBigDecimal());
            reportings.add(DigitUtils.formateZeroToBigDecimal());
            reportings.add(DigitUtils.formateZeroToBigDecimal());
        }
        return reportings;
    }

    /**
     * Takes the students chosen by all of the request's filters at once, drops duplicate ids
     * through the HashSet, and passes the request's own from and to dates, which are not defaulted
     * here, to the client.
     */
    @Override
    public Object getSelfManagementDemographicComparisonGraphData(GetDataDashBoardRequest request) {
        List<Long> student_ids = studentCriteriaRepository.getStudentIdsByDemographics(request, false, true);
        return selfManagementUpdateClient.getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(GetByStudentIdsAndFromDateAndToDateRequest
                .builder()
                .student_ids(new HashSet<>(student_ids))
                .from_date(request.getFromDate())
                .to_date(request.getToDate())
                .build());
    }

    /**
     * Sends exactly the same request as getSelfManagementDemographicComparisonGraphData and
     * returns the client's answer unchanged.
     */
    @Override
    public Object getMotivationAnalysisGraphData(GetDataDashBoardRequest request) {
        List<Long> student_ids = studentCriteriaRepository.getStudentIdsByDemographics(request, false, true);

        return selfManagementUpdateClient.getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(GetByStudentIdsAndFromDateAndToDateRequest.builder()
                .student_ids(new HashSet<>(student_ids))
                .from_date(request.getFromDate())
                .to_date(request.getToDate())
                .build());
    }

    /**
     * For each selected demographic value, and for all fetched students together under "Overall",
     * returns the most and the least reported text with its count. Unlike getSelfReportingData,
     * students are fetched once without any demographic filter and partitioned in memory, and the
     * request's dates are used as given, with no default range.
     */
    @Override
    public Object getMostAndLeastReportedData(GetDataDashBoardRequest request) {

        LinkedHashMap<String, LinkedHashMap<String, LinkedList<String>>> graphData_en = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<String>>> graphData_es = new LinkedHashMap<>();


        // Copy without demographic lists, so the single query spans students of every gender, age,
        // ethnicity and grade.
        GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithRequest(request);

        List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, false, true);


        System.out.println("----------------------------- Gender ------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getGenders())) {

            LinkedHashMap<String, LinkedList<String>> genderMap_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<String>> genderMap_es = new LinkedHashMap<>();
            for (String gender : request.getGenders()) {
                Gender genderItem = genderRepository.findByGender(gender);
                System.out.println("-----------------------------" + gender + "------------------------------");
                // Gender matching here is case-sensitive and skips students with a null or empty
                // gender, unlike the case-insensitive match in getSelfReportingData.
                LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream().filter(studentDTO -> !AppUtils.isNullOrEmpty(studentDTO.getGender()) && studentDTO.getGender().equals(gender)).map(StudentDTO::getStudent_id).collect(Collectors.toList()), request.getFromDate(), request.getToDate());
                // The "es" entry of values only exists when Spanish is active, which is why it is
                // read only under that check.
                genderMap_en.put(gender, values.get("en"));
                if (Language.isSpanish()) {
                    genderMap_es.put(genderItem.getGender_es(), values.get("es"));
                }
            }
            graphData_en.put("Gender", genderMap_en);
            if (Language.isSpanish()) {
                graphData_es.put("G\u00e9nero", genderMap_es);
            }
        }
        System.out.println("----------------------------- Age ------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getAges())) {
            LinkedHashMap<String, LinkedList<String>> ageMap_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<String>> ageMap_es = new LinkedHashMap<>();
            for (Integer age : request.getAges()) {
                System.out.println("-----------------------------" + age + "------------------------------");
                // Same age rule as in getSelfReportingData: age from date of birth must equal the
                // selected value.
                LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream().filter(studentDTO -> TimeUtils.getAge(studentDTO.getDate_of_birth()) == age.intValue()).map(StudentDTO::getStudent_id).collect(Collectors.toList()), request.getFromDate(), request.getToDate());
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
        System.out.println("---------------------------- Ethnicity ------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getEthnicity())) {
            LinkedHashMap<String, LinkedList<String>> ethnicityMap_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<String>> ethnicityMap_es = new LinkedHashMap<>();
            for (String ethnicity : request.getEthnicity()) {
                Ethnicity ethnicityItem = ethnicityRepository.findByEthnicity(ethnicity);
                System.out.println("-----------------------------" + ethnicity + "------------------------------");
                // The record's value is compared first, so a student without an ethnicity simply
                // fails the match; this comparison is case-sensitive.
                LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream().filter(studentDTO -> ethnicityItem.getEthnicity().equals(studentDTO.getEthnicity())).map(StudentDTO::getStudent_id).collect(Collectors.toList()), request.getFromDate(), request.getToDate());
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

        System.out.println("----------------------------- Grade ------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
            LinkedHashMap<String, LinkedList<String>> gradeMap_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<String>> gradeMap_es = new LinkedHashMap<>();
            for (Long grade_id : request.getGradeIds()) {
                GradeView gradeView = gradeRepository.findByGradeId(grade_id);
                System.out.println("-----------------------------" + grade_id + "------------------------------");
                LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream().filter(studentDTO -> Objects.equals(studentDTO.getGrade_id(), grade_id)).map(StudentDTO::getStudent_id).collect(Collectors.toList()), request.getFromDate(), request.getToDate());
                // As in getSelfReportingData, grades sharing a name share one key.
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
        // The Overall row is always added, even when no demographic list was given, and covers
        // every student the unfiltered query returned.
        LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream().map(StudentDTO::getStudent_id).collect(Collectors.toList()), request.getFromDate(), request.getToDate());
        LinkedHashMap<String, LinkedList<String>> overall_en = new LinkedHashMap<>();
        overall_en.put("Overall", values.get("en"));
        LinkedHashMap<String, LinkedList<String>> overall_es = new LinkedHashMap<>();
        overall_es.put("En total", values.get("es"));
        graphData_en.put("Overall", overall_en);
        // graphData_es receives the Overall row in any language but is only returned when Spanish
        // is active.
        graphData_es.put("En total", overall_es);

        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        graphData.put("en", graphData_en);
        if (Language.isSpanish()) {
            graphData.put("es", graphData_es);
        }
        return graphData;
    }


    /**
     * Returns "en", and "es" when Spanish is active, each holding two strings: most reported text
     * first, least reported second, each as the text plus its count in brackets. Counts come from
     * getMotivationAnalysis sorted highest first, with zero counts removed, so the first and last
     * entries are the extremes among texts actually reported. Counts A 5, B 2, C 0 leave [A, B]
     * and give "A ( 5.0 ) " and "B ( 2.0 ) "; the count prints as a decimal because getCount
     * yields a Double.
     */
    public LinkedHashMap<String, LinkedList<String>> getMostAndLeast(List<Long> student_ids, Date fromDate, Date toDate) {
        List<SelfManagementUpdate> selfManagementUpdateList = selfManagementUpdateService.getSelfManagementUpdateByStudentIds(student_ids, fromDate, toDate);
        LinkedList<AssessmentOccurrence> assessmentOccurances = removeAssessmentOccuranceWithZeroCountFromAssessmentOccuranceList(getMotivationAnalysis(selfManagementUpdateList, true));


        LinkedList<String> mostAndLeast_en = new LinkedList<String>();
        LinkedList<String> mostAndLeast_es = new LinkedList<String>();

        if (AppUtils.isNotNullOrEmpty(assessmentOccurances)) {

            // When only one text was reported, most and least are the same entry and both strings
            // show it. Ties keep getTextList order through the stable sort, so the earliest listed
            // tied text counts as most and the latest as least.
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
            // Two empty strings keep the most/least pair shape when nobody in the group reported
            // any listed text.
            mostAndLeast_en.add("");
            mostAndLeast_en.add("");
            if (Language.isSpanish()) {
                mostAndLeast_es.add("");
                mostAndLeast_es.add("");
            }
        }

        LinkedHashMap<String, LinkedList<String>> graphData = new LinkedHashMap<String, LinkedList<String>>();
        graphData.put("en", mostAndLeast_en);
        if (Language.isSpanish()) {
            graphData.put("es", mostAndLeast_es);
        }
        return graphData;
    }

    /**
     * Removes zero-count entries in place through the iterator, which avoids
     * ConcurrentModificationException; the same list instance is returned, already changed.
     */
    private LinkedList<AssessmentOccurrence> removeAssessmentOccuranceWithZeroCountFromAssessmentOccuranceList(LinkedList<AssessmentOccurrence> list) {
        for (Iterator<AssessmentOccurrence> itr = list.iterator(); itr.hasNext(); ) {
            AssessmentOccurrence x = itr.next();
            if (x.getCount() == 0) {
                itr.remove();
            }
        }
        return list;
    }


    /**
     * For each dimension with values, all selected values of that dimension are queried together
     * as one student group, not one group per value; getMotivationAnalysisAndCompetencyScore then
     * gives each text's count and average score for that group. The per-dimension maps are
     * reshaped by LabelAndDataHelper.getLabelsAndMultiDatasets into chart labels and datasets,
     * once per language.
     */
    @Override
    public Object getMotivationAnalysisAndCompetencyScoreGraphData(GetDataDashBoardRequest request) {

        LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> graphData_en = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> graphData_es = new LinkedHashMap<>();

        if (AppUtils.isNotNullOrEmpty(request.getGenders())) {

            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithRequest(request);
            getDataDashBoardRequest.getGenders().addAll(request.getGenders());

            // Keyed by language; each inner map goes from display text to [count, score].
            LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> values = getMotivationAnalysisAndCompetencyScore(getDataDashBoardRequest);

            graphData_en.put("Gender", values.get("en"));
            if (Language.isSpanish()) {
                graphData_es.put("G\u00e9nero", values.get("es"));
            }
        }
        // Ages are added to a fresh copy so no gender filter from the previous block carries over.
        if (AppUtils.isNotNullOrEmpty(request.getAges())) {

            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithRequest(request);
            getDataDashBoardRequest.getAges().addAll(request.getAges());

            LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> values = getMotivationAnalysisAndCompetencyScore(getDataDashBoardRequest);

            graphData_en.put("Age", values.get("en"));
            if (Language.isSpanish()) {
                graphData_es.put("Edad", values.get("es"));
            }
        }
        if (AppUtils.isNotNullOrEmpty(request.getEthnicity())) {

            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithRequest(request);
            getDataDashBoardRequest.getEthnicity().addAll(request.getEthnicity());

            LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> values = getMotivationAnalysisAndCompetencyScore(getDataDashBoardRequest);

            graphData_en.put("Ethnicity", values.get("en"));
            if (Language.isSpanish()) {
                graphData_es.put("Etnia", values.get("es"));
            }
        }
        if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {

            // Fresh copy limited to the selected grades.
            GetDataDashBoardRequest getSocioEmotionalDataAnalyticsRequest = getGetDataDashBoardRequestWithRequest(request);
            getSocioEmotionalDataAnalyticsRequest.getGradeIds().addAll(request.getGradeIds());

            LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> values = getMotivationAnalysisAndCompetencyScore(getSocioEmotionalDataAnalyticsRequest);

            graphData_en.put("Grade", values.get("en"));
            if (Language.isSpanish()) {
                graphData_es.put("Grado", values.get("es"));
            }
        }

        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        // Dimensions without values are absent, so the helper only builds datasets for dimensions
        // actually requested.
        graphData.put("en", LabelAndDataHelper.getLabelsAndMultiDatasets(graphData_en));

        if (Language.isSpanish()) {
            graphData.put("es", LabelAndDataHelper.getLabelsAndMultiDatasets(graphData_es));
        }
        return graphData;
    }


    /**
     * Returns, per language, a map from each self-management text, in getTextList order and
     * unsorted, to a two-element list: how many updates used that text, and the average score of
     * the tests taken in the range by the students who sent those updates. Texts with no updates
     * still appear, with a zero count and whatever score the entry was created with.
     */
    public LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> getMotivationAnalysisAndCompetencyScore(GetDataDashBoardRequest request) {

        System.out.println("----------------------------MOTIVATION_ANALYSIS_AND_COMPETENCY_SCORE--------------------------------------");

        List<Long> student_ids = studentCriteriaRepository.getStudentIdsByDemographics(request, false, true);

        List<SelfManagementUpdate> selfManagementUpdateList = selfManagementUpdateService.getSelfManagementUpdateByStudentIds(student_ids, request.getFromDate(), request.getToDate());

        LinkedList<AssessmentOccuranceAndCompetencyScore> assessmentOccuranceAndCompetencyScores = getMotivationAnalysisCompetencyScore(selfManagementUpdateList, false);

        LinkedHashMap<String, LinkedList<Double>> graphData_en = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedList<Double>> graphData_es = new LinkedHashMap<>();


        // When null, scores are the stored test scores; otherwise each test is rescored over the
        // questions of this type only.
        Long socio_emotional_test_question_type_id = request.getSocio_emotional_test_question_type_id();
        for (int i = 0; i < assessmentOccuranceAndCompetencyScores.size(); i++) {
            // Texts nobody reported skip the score lookup and keep their initial score.
            if (assessmentOccuranceAndCompetencyScores.get(i).getCount() > 0 && AppUtils.isNotNullOrEmpty(assessmentOccuranceAndCompetencyScores.get(i).getStudentIds())) {
                List<SocioEmotionalTestResult> values = socioEmotionalTestResultService.getSocioEmotionalTestResultByStudentIds(assessmentOccuranceAndCompetencyScores.get(i).getStudentIds(), request.getFromDate(), request.getToDate());
                if (socio_emotional_test_question_type_id == null) {
                    if (!values.isEmpty()) {
                        // Plain average of stored scores, formatted to two digits: results scored
                        // 60 and 80 give 70.
                        Double score = 0.0;
                        for (SocioEmotionalTestResult test : values) {
                            score = score + test.getScore();
                        }
                        assessmentOccuranceAndCompetencyScores.get(i).setScore(DigitUtils.formatDoubleInTwoDigit(DigitUtils.getAverage(score, Double.valueOf(values.size()))));
                    }
                } else {

                    // Rebuilt for each reported text; holds every option and the questions of the
                    // requested type for the nested lookups below.
                    SocioEmotionalTestDataWrapper dataWrapper = new SocioEmotionalTestDataWrapper();
                    dataWrapper.setOptions(socioEmotionalTestQuestionOptionRepository.findAll());
                    dataWrapper.setQuestions(socioEmotionalTestQuestionRepository.findBySocioEmotionalTestQuestionTypeId(socio_emotional_test_question_type_id));

                    if (!values.isEmpty()) {
                        Double score = 0.0;
                        // Score each result only over the questions of the requested type, using the chosen option's (reverse) weight
                        for (SocioEmotionalTestResult test : values) {
                            // Per-test sum of option weights over the requested question type; a
                            // question with no answer adds nothing.
                            Double total_score = 0.0;
                            List<SocioEmotionalTestAnswer> socioEmotionalTestAnswers = socioEmotionalTestAnswerRepository.findBySocioEmotionalTestResultId(test.getSocio_emotional_test_result_id());
                            for (int q = 0; q < dataWrapper.getQuestions().size(); q++) {
                                SocioEmotionalTestQuestion socioEmotionalTestQuestion = dataWrapper.getQuestions().get(q);
                                // The answer loop does not stop at a match, so every answer
                                // recorded for the question adds its weight.
                                for (int a = 0; a < socioEmotionalTestAnswers.size(); a++) {
                                    if (socioEmotionalTestQuestion.getSocio_emotional_test_question_id() == socioEmotionalTestAnswers.get(a).getSocio_emotional_test_question_id()) {
                                        SocioEmotionalTestAnswer socioEmotionalTestAnswer = socioEmotionalTestAnswers.get(a);
                                        for (int o = 0; o < dataWrapper.getOptions().size(); o++) {
                                            if (socioEmotionalTestAnswer.getSocio_emotional_test_question_option_id() == dataWrapper.getOptions().get(o).getSocio_emotional_test_question_option_id()) {
                                                SocioEmotionalTestQuestionOption socioEmotionalTestQuestionOption = dataWrapper.getOptions().get(o);
                                                // Reversed questions take the option's
                                                // reverse_weight instead of its weight.
                                                if (socioEmotionalTestQuestion.isReversed()) {
                                                    total_score = total_score + socioEmotionalTestQuestionOption.getReverse_weight();
                                                } else {
                                                    total_score = total_score + socioEmotionalTestQuestionOption.getWeight();
                                                }
                                                System.out.println("total_score = " + total_score);
                                                // Only the first option with the matching id is
                                                // used, so each answer adds one weight.
                                                break;
                                            }
                                        }
                                    }
                                }

                            }
                            score = score + total_score;
                            System.out.println("test id " + test.getSocio_emotional_test_result_id() + "  score = " + score);
                        }
                        // Average of the per-test totals over all results: two tests totalling 12
                        // and 8 give 10.
                        assessmentOccuranceAndCompetencyScores.get(i).setScore(DigitUtils.formatDoubleInTwoDigit(DigitUtils.getAverage(score, Double.valueOf(values.size()))));
                    }
                }
            }

            LinkedList<Double> list = new LinkedList<>();
            // Count and score both pass through DigitUtils.formatDoubleInTwoDigit; the same list
            // object goes into both language maps.
            list.add(DigitUtils.formatDoubleInTwoDigit(Double.valueOf(assessmentOccuranceAndCompetencyScores.get(i).getCount())));
            list.add(DigitUtils.formatDoubleInTwoDigit(assessmentOccuranceAndCompetencyScores.get(i).getScore()));
            // Display texts are the keys, so the output keeps one row per distinct text.
            graphData_en.put(assessmentOccuranceAndCompetencyScores.get(i).getText_to_display(), list);
            if (Language.isSpanish()) {
                graphData_es.put(assessmentOccuranceAndCompetencyScores.get(i).getText_to_display_es(), list);
            }
        }

        LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> graphData = new LinkedHashMap<>();
        graphData.put("en", graphData_en);
        if (Language.isSpanish()) {
            graphData.put("es", graphData_es);
        }
        return graphData;
    }


    /**
     * Copies only timeline, question type, graph type, dates and time zone; demographic lists stay
     * as a new instance has them, so callers add exactly the one dimension they want to filter on.
     */
    private GetDataDashBoardRequest getGetDataDashBoardRequestWithRequest(GetDataDashBoardRequest request) {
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
     * Builds one entry per pair returned by getTextList, counts how many updates carry each
     * entry's display text, and records each such update's student id on the entry. Updates whose
     * text matches no listed entry are not counted. When isSortData is true the list is ordered by
     * count, highest first; Collections.sort is stable, so ties keep getTextList order.
     */
    public LinkedList<AssessmentOccuranceAndCompetencyScore> getMotivationAnalysisCompetencyScore(List<SelfManagementUpdate> selfManagementUpdateList, boolean isSortData) {

        LinkedList<AssessmentOccuranceAndCompetencyScore> list = new LinkedList<>();

        for (String[] text : selfManagementUpdateService.getTextList()) {
            list.add(new AssessmentOccuranceAndCompetencyScore(text[0], text[1], 0L));
        }

        for (SelfManagementUpdate selfManagementUpdate : selfManagementUpdateList) {
            for (AssessmentOccuranceAndCompetencyScore assessmentOccuranceAndCompetencyScore : list) {
                // Both sides are trimmed and compared ignoring case, so an update text " focus "
                // matches an entry "Focus".
                if (assessmentOccuranceAndCompetencyScore.getText_to_display().toLowerCase().trim().equalsIgnoreCase(selfManagementUpdate.getText().toLowerCase().trim())) {
                    for (AssessmentOccuranceAndCompetencyScore o : list) {
                        // Adds the update to every entry with exactly the matched display text;
                        // with distinct texts in getTextList that is the matched entry alone,
                        // counted once.
                        if (o.getText_to_display().equals(assessmentOccuranceAndCompetencyScore.getText_to_display())) {
                            o.setCount(o.getCount() + 1);
                            o.getStudentIds().add(selfManagementUpdate.getStudent_id());
                        }
                    }
                }
            }
        }

        // getMotivationAnalysisAndCompetencyScore calls this with sorting off, so its rows follow
        // getTextList order.
        if (isSortData) {
            Collections.sort(list, new Comparator<AssessmentOccuranceAndCompetencyScore>() {
                @Override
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
     * Same counting as getMotivationAnalysisCompetencyScore, but into AssessmentOccurrence entries
     * without student ids; getMostAndLeast relies on the highest-first order produced when
     * isSortData is true.
     */
    public LinkedList<AssessmentOccurrence> getMotivationAnalysis(List<SelfManagementUpdate> selfManagementUpdateList, boolean isSortData) {
        LinkedList<AssessmentOccurrence> list = new LinkedList<>();
        for (String[] text : selfManagementUpdateService.getTextList()) {
            list.add(new AssessmentOccurrence(0L, text[0], text[1], 0D, 0L, 0D, null));
        }

        for (SelfManagementUpdate selfManagementUpdate : selfManagementUpdateList) {
            for (AssessmentOccurrence assessmentOccurance : list) {
                if (assessmentOccurance.getText_to_display().toLowerCase().trim().equalsIgnoreCase(selfManagementUpdate.getText().toLowerCase().trim())) {
                    for (AssessmentOccurrence o : list) {
                        if (o.getText_to_display().equals(assessmentOccurance.getText_to_display())) {
                            o.setCount(o.getCount() + 1);
                        }
                    }
                }
            }
        }
        // Descending by count, compared as Double values; equal counts keep their listed order.
        if (isSortData) {
            Collections.sort(list, new Comparator<AssessmentOccurrence>() {
                @Override
                public int compare(AssessmentOccurrence u1, AssessmentOccurrence u2) {
                    Double count1 = u1.getCount();
                    Double count2 = u2.getCount();
                    return count2.compareTo(count1);
                }
            });
        }
        return list;
    }
}

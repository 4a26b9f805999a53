/*
 * Builds dashboard chart data from the responsible-decision-making updates recorded for students,
 * split by the gender, age, ethnicity and grade values listed in a request. Each public graph
 * method first picks a student set through StudentCriteriaRepository. It then loads those
 * students' updates in the date range and reduces them to per-period averages, to the most and
 * least reported choice texts, or to per-choice counts paired with averaged test scores; two
 * methods instead pass the student ids to ResponsibleDecisionMakingUpdateClient. The breakdown
 * methods rely on getGetDataDashBoardRequestWithReqeuest, which copies a request without its
 * demographic lists so that each category can be queried with only its own filter. Results are
 * nested LinkedHashMaps under an "en" key, plus an "es" key with translated labels only when
 * Language.isSpanish() is true, and insertion order sets the order of categories and values in the
 * output.
 */
package com.fenvidor.focus.server.dashboard.selanalytics.responsibledecisionmakingskills;

import com.fenvidor.focus.server.assessment.model.AssessmentOccuranceAndCompetencyScore;
import com.fenvidor.focus.server.assessment.model.AssessmentOccurrence;
import com.fenvidor.focus.server.client.ResponsibleDecisionMakingUpdateClient;
import com.fenvidor.focus.server.dashboard.helper.LabelAndDataHelper;
import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;
import com.fenvidor.focus.server.ethnicity.entity.Ethnicity;
import com.fenvidor.focus.server.ethnicity.repository.EthnicityRepository;
import com.fenvidor.focus.server.gender.entity.Gender;
import com.fenvidor.focus.server.gender.repository.GenderRepository;
import com.fenvidor.focus.server.grade.repository.GradeRepository;
import com.fenvidor.focus.server.grade.view.GradeView;
import com.fenvidor.focus.server.language.Language;
import com.fenvidor.focus.server.responsibledecisionmaking.entity.ResponsibleDecisionMakingUpdate;
import com.fenvidor.focus.server.responsibledecisionmaking.request.GetByStudentIdsAndFromDateAndToDateRequest;
import com.fenvidor.focus.server.responsibledecisionmaking.service.ResponsibleDecisionMakingUpdateService;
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

import org.springframework.stereotype.Service;

/**
 * Spring service whose fields are all final injected collaborators; every method works on local
 * variables, so nothing is kept between calls.
 */
@Service
public class ResponsibleDecisionMakingSkillsDataServiceImpl implements ResponsibleDecisionMakingSkillsDataService {
    private final StudentCriteriaRepository studentCriteriaRepository;
    private final StudentRepository studentRepository;
    private final GradeRepository gradeRepository;
    private final SocioEmotionalTestQuestionOptionRepository socioEmotionalTestQuestionOptionRepository;
    private final SocioEmotionalTestResultService socioEmotionalTestResultService;
    private final SocioEmotionalTestQuestionRepository socioEmotionalTestQuestionRepository;
    private final SocioEmotionalTestAnswerRepository socioEmotionalTestAnswerRepository;
    /**
     * Supplies the updates for a set of students in a date range and the getTextList entries that
     * define which choice texts are counted; every counting method in this class depends on both.
     */
    private final ResponsibleDecisionMakingUpdateService responsibleDecisionMakingUpdateService;
    private final GenderRepository genderRepository;
    private final EthnicityRepository ethnicityRepository;
    /**
     * Used only by the two graph methods that leave the whole computation to the client instead of
     * computing it here.
     */
    private final ResponsibleDecisionMakingUpdateClient responsibleDecisionMakingUpdateClient;

    /**
     * This is the only constructor, so Spring injects all eleven collaborators through it.
     */
    public ResponsibleDecisionMakingSkillsDataServiceImpl(
            StudentCriteriaRepository studentCriteriaRepository, StudentRepository studentRepository, GradeRepository gradeRepository, SocioEmotionalTestQuestionOptionRepository socioEmotionalTestQuestionOptionRepository, SocioEmotionalTestResultService socioEmotionalTestResultService, SocioEmotionalTestQuestionRepository socioEmotionalTestQuestionRepository, SocioEmotionalTestAnswerRepository socioEmotionalTestAnswerRepository, ResponsibleDecisionMakingUpdateService responsibleDecisionMakingUpdateService, GenderRepository genderRepository, EthnicityRepository ethnicityRepository, ResponsibleDecisionMakingUpdateClient responsibleDecisionMakingUpdateClient) {
        this.studentCriteriaRepository = studentCriteriaRepository;
        this.studentRepository = studentRepository;
        this.gradeRepository = gradeRepository;
        this.socioEmotionalTestQuestionOptionRepository = socioEmotionalTestQuestionOptionRepository;
        this.socioEmotionalTestResultService = socioEmotionalTestResultService;
        this.socioEmotionalTestQuestionRepository = socioEmotionalTestQuestionRepository;
        this.socioEmotionalTestAnswerRepository = socioEmotionalTestAnswerRepository;
        this.responsibleDecisionMakingUpdateService = responsibleDecisionMakingUpdateService;
        this.genderRepository = genderRepository;
        this.ethnicityRepository = ethnicityRepository;
        this.responsibleDecisionMakingUpdateClient = responsibleDecisionMakingUpdateClient;
    }

    /**
     * For each category the request lists (genders, ages, ethnicities, grades), yields four
     * per-period averages of update counts for each listed value, laid out as "en" -> category
     * ("Gender", "Age", "Ethnicity", "Grade") -> value label -> [daily, weekly, monthly, yearly].
     * A category with no requested values is left out entirely.
     */
    @Override
    public Object getSelfReportingData(GetDataDashBoardRequest request) {
        Date fromDate = null;
        Date toDate = null;

        // The request's range is used only when both dates are present; if just one is given, it
        // is ignored and the default range below applies.
        if (request.getFromDate() != null && request.getToDate() != null) {
            fromDate = request.getFromDate();
            toDate = request.getToDate();
        } else {
            // With no explicit range, the range runs from the first registered student's date, or
            // from today when that lookup returns null, to today, and both ends are normalized
            // through the DateUtils setters.
            Date firstStudentRegistredDate = this.studentRepository.getDateOfFirstRegistredStudent();
            System.out.println("firstStudentRegistredDate - " + firstStudentRegistredDate);
            fromDate = (firstStudentRegistredDate == null) ? DateUtils.setTimeToFromDate(new Date()) : DateUtils.setTimeToFromDate(firstStudentRegistredDate); // From FirstRegistredStudent date to Current Date
            toDate = DateUtils.setTimeToToDate(new Date());// Current Date
        }

        // Two parallel result trees; the Spanish tree is filled only when Language.isSpanish()
        // holds, and both trees hold the very same value lists.
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<BigDecimal>>> graphData_en = new LinkedHashMap<String, LinkedHashMap<String, LinkedList<BigDecimal>>>();
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<BigDecimal>>> graphData_es = new LinkedHashMap<String, LinkedHashMap<String, LinkedList<BigDecimal>>>();
        System.out.println("----------------------------- Gender------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getGenders())) {
            LinkedHashMap<String, LinkedList<BigDecimal>> genders_en = new LinkedHashMap<String, LinkedList<BigDecimal>>();
            LinkedHashMap<String, LinkedList<BigDecimal>> genders_es = new LinkedHashMap<String, LinkedList<BigDecimal>>();

            // Fresh request that carries only the gender filter, so students are picked by gender
            // alone even when the original request also lists ages, ethnicities or grades.
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getGenders().addAll(request.getGenders());
            // One query returns the students for all requested genders; each gender's subset is
            // then cut from this list in memory instead of being queried again.
            List<StudentDTO> students = this.studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, false, true);

            for (String gender : request.getGenders()) {
                // The lookup is needed only for the Spanish label; the English key is the gender
                // string exactly as the request gave it.
                Gender genderItem = this.genderRepository.findByGender(gender);
                System.out.println("----------------------------- " + gender + "------------------------------");
                // Matching ignores case, so a requested "female" also picks students stored as
                // "Female". The resolved local fromDate/toDate, possibly defaulted above, are
                // passed here rather than the request's own dates.
                LinkedList<BigDecimal> values = getSelfReporting(students.stream().filter(studentDTO -> studentDTO.getGender().equalsIgnoreCase(gender)).map(StudentDTO::getStudent_id).collect(Collectors.toList()), fromDate, toDate, getDataDashBoardRequest.getTimeZone());

                // If the request repeats a value, the later put replaces the list but the key
                // keeps its first position in the LinkedHashMap.
                genders_en.put(gender, values);

                if (Language.isSpanish()) {
                    genders_es.put(genderItem.getGender_es(), values);
                }
            }
            graphData_en.put("Gender", genders_en);
            if (Language.isSpanish()) {
                graphData_es.put("Género", genders_es);
            }
        }

        System.out.println("----------------------------- Age ------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getAges())) {
            LinkedHashMap<String, LinkedList<BigDecimal>> ages_en = new LinkedHashMap<String, LinkedList<BigDecimal>>();
            LinkedHashMap<String, LinkedList<BigDecimal>> ages_es = new LinkedHashMap<String, LinkedList<BigDecimal>>();

            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getAges().addAll(request.getAges());
            // As with gender, this single query covers every requested age, and the per-age split
            // happens in memory.
            List<StudentDTO> students = this.studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, false, true);

            for (Integer age : request.getAges()) {
                System.out.println("----------------------------- " + age + "------------------------------");
                // Each student's age is recomputed from the date of birth by TimeUtils.getAge, so
                // a student falls under whichever requested age equals that result. Age keys are
                // the same numeric text in both languages.
                LinkedList<BigDecimal> values = getSelfReporting(students.stream().filter(studentDTO -> TimeUtils.getAge(studentDTO.getDate_of_birth()) == age).map(StudentDTO::getStudent_id).collect(Collectors.toList()), fromDate, toDate, getDataDashBoardRequest.getTimeZone());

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
            LinkedHashMap<String, LinkedList<BigDecimal>> ethnicityMap_en = new LinkedHashMap<String, LinkedList<BigDecimal>>();
            LinkedHashMap<String, LinkedList<BigDecimal>> ethnicityMap_es = new LinkedHashMap<String, LinkedList<BigDecimal>>();

            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getEthnicity().addAll(request.getEthnicity());
            List<StudentDTO> students = this.studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, false, true);

            for (String ethnicity : request.getEthnicity()) {
                Ethnicity ethnicityItem = this.ethnicityRepository.findByEthnicity(ethnicity);
                System.out.println("----------------------------- " + ethnicity + "------------------------------");
                // Students are compared with the ethnicity value stored in the repository rather
                // than the raw request string, ignoring case; the English key stays the request
                // string.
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
            LinkedHashMap<String, LinkedList<BigDecimal>> grades_en = new LinkedHashMap<String, LinkedList<BigDecimal>>();
            LinkedHashMap<String, LinkedList<BigDecimal>> grades_es = new LinkedHashMap<String, LinkedList<BigDecimal>>();

            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getGradeIds().addAll(request.getGradeIds());
            List<StudentDTO> students = this.studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, false, true);

            for (Long grade_id : request.getGradeIds()) {
                GradeView gradeView = gradeRepository.findByGradeId(grade_id);
                System.out.println("-----------------------------" + grade_id + " -> " + gradeView.getGrade_name() + "------------------------------");
                // Objects.equals keeps the comparison null-safe for students without a grade id.
                LinkedList<BigDecimal> values = getSelfReporting(students.stream().filter(studentDTO -> Objects.equals(studentDTO.getGrade_id(), grade_id)).map(StudentDTO::getStudent_id).collect(Collectors.toList()), fromDate, toDate, getDataDashBoardRequest.getTimeZone());
                // Entries are keyed by grade name, so two requested grade ids that share a name
                // collapse into one entry holding the later grade's values.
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

        // The final shape is {"en": tree} or {"en": tree, "es": tree}; "es" is absent, not empty,
        // when Spanish is off.
        LinkedHashMap<String, Object> graphData = new LinkedHashMap<String, Object>();

        graphData.put("en", graphData_en);
        if (Language.isSpanish()) {

            graphData.put("es", graphData_es);
        }

        return graphData;
    }

    /**
     * Counts every update in the range, not distinct students, and returns exactly four values in
     * the order daily, weekly, monthly, yearly. Each value is the update count spread over the
     * number of such periods that DateUtils counts in the given time zone, logged as size /
     * periods. For example, 60 updates over a range counted as 30 days gives a logged daily figure
     * of 60 / 30. When no updates are found, four zeros come back, so callers can always rely on a
     * list of length four.
     */
    public LinkedList<BigDecimal> getSelfReporting(List<Long> student_ids, Date fromDate, Date toDate, TimeZone timeZone) {
        List<ResponsibleDecisionMakingUpdate> responsibleDecisionMakingUpdateList = this.responsibleDecisionMakingUpdateService.getResponsibleDecisionMakingUpdateByStudentIds(student_ids, fromDate, toDate);

        LinkedList<BigDecimal> reportings = new LinkedList<BigDecimal>();

        if (AppUtils.isNotNullOrEmpty(responsibleDecisionMakingUpdateList)) {
            // The count is widened to double because the DigitUtils averaging calls take double
            // arguments.
            Double size = (double) responsibleDecisionMakingUpdateList.size();
            System.out.println("ResponsibleDecisionMakingUpdate List Size - " + size + " FromDate - " + DateUtils.dayWitTimeFormat.format(fromDate) + " ToDate - " + DateUtils.dayWitTimeFormat.format(toDate));

            System.out.println("----------------------------Daily---------------------------------");
            // The time zone is passed because the period counts depend on where day, week, month
            // and year boundaries fall.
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
            // The same zero value is added four times so that the list keeps the four-slot layout
            // of the branch above.
            reportings.add(DigitUtils.formateZeroToBigDecimal());
            reportings.add(DigitUtils.formateZeroToBigDecimal());
            reportings.add(DigitUtils.formateZeroToBigDecimal());
            reportings.add(DigitUtils.formateZeroToBigDecimal());
        }

        return reportings;
    }

    /**
     * Selects students with all of the request's demographic filters applied together. It passes
     * them, de-duplicated through a HashSet, to the client with the request's dates unchanged (no
     * defaulting, unlike getSelfReportingData) and returns the client's result as is.
     * getChoicesAnalysisGraphData builds the identical call, so both return the same data for the
     * same request.
     */
    @Override
    public Object getResponsibleDecisionMakingSkillsDemographicComparisonGraphData(GetDataDashBoardRequest request) {
        List<Long> student_ids = this.studentCriteriaRepository.getStudentIdsByDemographics(request, false, true);
        return this.responsibleDecisionMakingUpdateClient.getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(GetByStudentIdsAndFromDateAndToDateRequest.builder().student_ids(new HashSet<Long>(student_ids)).from_date(request.getFromDate()).to_date(request.getToDate()).build());
    }

    /**
     * Same student selection and client call as the demographic comparison method above.
     */
    @Override
    public Object getChoicesAnalysisGraphData(GetDataDashBoardRequest request) {
        List<Long> student_ids = this.studentCriteriaRepository.getStudentIdsByDemographics(request, false, true);
        return this.responsibleDecisionMakingUpdateClient.getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(GetByStudentIdsAndFromDateAndToDateRequest.builder().student_ids(new HashSet<Long>(student_ids)).from_date(request.getFromDate()).to_date(request.getToDate()).build());
    }

    /**
     * For each requested category value, yields a two-string list [most reported choice, least
     * reported choice], plus an "Overall" entry that covers every selected student. The request's
     * dates are used directly, with no default range.
     */
    @Override
    public Object getMostAndLeastReportedData(GetDataDashBoardRequest request) {

        LinkedHashMap<String, LinkedHashMap<String, LinkedList<String>>> graphData_en = new LinkedHashMap<String, LinkedHashMap<String, LinkedList<String>>>();
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<String>>> graphData_es = new LinkedHashMap<String, LinkedHashMap<String, LinkedList<String>>>();

        // The copy has no demographic lists, so this single student list is not narrowed by any
        // category; each breakdown below filters it in memory, and Overall uses it whole.
        GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
        List<StudentDTO> students = this.studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, false, true);

        System.out.println("----------------------------- Gender ------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getGenders())) {

            LinkedHashMap<String, LinkedList<String>> genderMap_en = new LinkedHashMap<String, LinkedList<String>>();
            LinkedHashMap<String, LinkedList<String>> genderMap_es = new LinkedHashMap<String, LinkedList<String>>();

            for (String gender : request.getGenders()) {
                Gender genderItem = this.genderRepository.findByGender(gender);
                System.out.println("-----------------------------" + gender + "------------------------------");
                // Students with no gender are skipped first, and matching here is case-sensitive,
                // unlike the case-insensitive gender match in getSelfReportingData.
                LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream().filter(studentDTO -> !AppUtils.isNullOrEmpty(studentDTO.getGender())).filter(studentDTO -> studentDTO.getGender().equals(gender)).map(StudentDTO::getStudent_id).collect(Collectors.toList()), request.getFromDate(), request.getToDate());
                genderMap_en.put(gender, values.get("en"));
                if (Language.isSpanish()) {
                    genderMap_es.put(genderItem.getGender_es(), values.get("es"));
                }
            }
            graphData_en.put("Gender", genderMap_en);
            if (Language.isSpanish()) {
                graphData_es.put("Género", genderMap_es);
            }
        }

        System.out.println("----------------------------- Age ------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getAges())) {

            LinkedHashMap<String, LinkedList<String>> ageMap_en = new LinkedHashMap<String, LinkedList<String>>();
            LinkedHashMap<String, LinkedList<String>> ageMap_es = new LinkedHashMap<String, LinkedList<String>>();

            for (Integer age : request.getAges()) {
                System.out.println("-----------------------------" + age + "------------------------------");
                // Ages are matched in memory against TimeUtils.getAge, as in getSelfReportingData.
                LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream().filter(studentDTO -> TimeUtils.getAge(studentDTO.getDate_of_birth()) == age).map(StudentDTO::getStudent_id).collect(Collectors.toList()), request.getFromDate(), request.getToDate());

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

            LinkedHashMap<String, LinkedList<String>> ethnicityMap_en = new LinkedHashMap<String, LinkedList<String>>();
            LinkedHashMap<String, LinkedList<String>> ethnicityMap_es = new LinkedHashMap<String, LinkedList<String>>();

            for (String ethnicity : request.getEthnicity()) {
                Ethnicity ethnicityItem = this.ethnicityRepository.findByEthnicity(ethnicity);
                System.out.println("-----------------------------" + ethnicity + "------------------------------");
                // Calling equals on the stored ethnicity means a student with a null ethnicity
                // simply does not match.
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

            LinkedHashMap<String, LinkedList<String>> gradeMap_en = new LinkedHashMap<String, LinkedList<String>>();
            LinkedHashMap<String, LinkedList<String>> gradeMap_es = new LinkedHashMap<String, LinkedList<String>>();
            for (Long grade_id : request.getGradeIds()) {
                GradeView gradeView = gradeRepository.findByGradeId(grade_id);
                System.out.println("-----------------------------" + grade_id + "------------------------------");
                // Null-safe grade match; as in getSelfReportingData, keys are grade names, so two
                // grades with the same name share one entry.
                LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream().filter(studentDTO -> Objects.equals(studentDTO.getGrade_id(), grade_id)).map(StudentDTO::getStudent_id).collect(Collectors.toList()), request.getFromDate(), request.getToDate());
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
        // Overall spans the whole student list, whichever categories were requested.
        LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream()
                .map(StudentDTO::getStudent_id).collect(Collectors.toList()), request.getFromDate(), request.getToDate());

        LinkedHashMap<String, LinkedList<String>> overall_en = new LinkedHashMap<String, LinkedList<String>>();
        overall_en.put("Overall", values.get("en"));

        LinkedHashMap<String, LinkedList<String>> overall_es = new LinkedHashMap<String, LinkedList<String>>();
        overall_es.put("En total", values.get("es"));

        graphData_en.put("Overall", overall_en);
        // The Spanish overall entry is added even when Spanish is off, but graphData_es is
        // published under "es" only when Language.isSpanish() holds, so in that case it never
        // reaches the result.
        graphData_es.put("En total", overall_es);

        LinkedHashMap<String, Object> graphData = new LinkedHashMap<String, Object>();

        graphData.put("en", graphData_en);
        if (Language.isSpanish()) {

            graphData.put("es", graphData_es);
        }

        return graphData;

    }

    /**
     * Unlike the other breakdowns, each category yields one aggregate over all of its requested
     * values combined. For example, genders A and B together give one set of per-choice [count,
     * score] pairs under "Gender". Each language tree is then reshaped by
     * LabelAndDataHelper.getLabelsAndMultiDatasets into chart labels and datasets.
     */
    @Override
    public Object getChoicesAnalysisAndCompetencyScoreGraphData(GetDataDashBoardRequest request) {
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> graphData_en = new LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>>();
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> graphData_es = new LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>>();

        if (AppUtils.isNotNullOrEmpty(request.getGenders())) {

            // The copy carries over the question type id, so the scoring mode chosen in
            // getChoicesAnalysisAndCompetencyScore follows the original request.
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getGenders().addAll(request.getGenders());
            LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> values = getChoicesAnalysisAndCompetencyScore(getDataDashBoardRequest);
            graphData_en.put("Gender", values.get("en"));
            if (Language.isSpanish()) {
                graphData_es.put("Género", values.get("es"));
            }
        }

        if (AppUtils.isNotNullOrEmpty(request.getAges())) {


            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getAges().addAll(request.getAges());
            LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> values = getChoicesAnalysisAndCompetencyScore(getDataDashBoardRequest);
            graphData_en.put("Age", values.get("en"));
            if (Language.isSpanish()) {
                graphData_es.put("Edad", values.get("es"));
            }
        }

        if (AppUtils.isNotNullOrEmpty(request.getEthnicity())) {


            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getEthnicity().addAll(request.getEthnicity());
            LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> values = getChoicesAnalysisAndCompetencyScore(getDataDashBoardRequest);
            graphData_en.put("Ethnicity", values.get("en"));
            if (Language.isSpanish()) {
                graphData_es.put("Etnia", values.get("es"));
            }
        }

        if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
            GetDataDashBoardRequest getSocioEmotionalDataAnalyticsRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getSocioEmotionalDataAnalyticsRequest.getGradeIds().addAll(request.getGradeIds());
            LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> values = getChoicesAnalysisAndCompetencyScore(getSocioEmotionalDataAnalyticsRequest);
            graphData_en.put("Grade", values.get("en"));
            if (Language.isSpanish()) {
                graphData_es.put("Grado", values.get("es"));
            }
        }
        LinkedHashMap<String, Object> graphData = new LinkedHashMap<String, Object>();
        // The reshaping happens only here, after all categories have been collected into the tree.
        graphData.put("en", LabelAndDataHelper.getLabelsAndMultiDatasets(graphData_en));
        if (Language.isSpanish()) {
            graphData.put("es", LabelAndDataHelper.getLabelsAndMultiDatasets(graphData_es));
        }

        return graphData;
    }

    /**
     * Returns "en" -> choice text -> [count, score], with both numbers formatted by
     * DigitUtils.formatDoubleInTwoDigit. Choices follow getTextList order, and every listed choice
     * appears even with a zero count.
     */
    public LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> getChoicesAnalysisAndCompetencyScore(GetDataDashBoardRequest request) {
        System.out.println("----------------------------CHOICES_ANALYSIS_AND_COMPETENCY_SCORE--------------------------------------");
        List<Long> student_ids = studentCriteriaRepository.getStudentIdsByDemographics(request, false, true);

        // Get Assessment Occurance Count Data
        List<ResponsibleDecisionMakingUpdate> responsibleDecisionMakingUpdateList = this.responsibleDecisionMakingUpdateService.getResponsibleDecisionMakingUpdateByStudentIds(student_ids, request.getFromDate(), request.getToDate());
        // Passing false keeps getTextList order, so the chart labels line up the same way across
        // categories.
        LinkedList<AssessmentOccuranceAndCompetencyScore> assessmentOccuranceAndCompetencyScores = this.getChoicesAnalysisCompetencyScore(responsibleDecisionMakingUpdateList, false);

        LinkedHashMap<String, LinkedList<Double>> graphData_en = new LinkedHashMap<String, LinkedList<Double>>();
        LinkedHashMap<String, LinkedList<Double>> graphData_es = new LinkedHashMap<String, LinkedList<Double>>();

        Long socio_emotional_test_question_type_id = request.getSocio_emotional_test_question_type_id();

        // Get Assessment Occurance Data
        for (int i = 0; i < assessmentOccuranceAndCompetencyScores.size(); i++) {

            // A score is computed only for choices that were reported; otherwise the score keeps
            // whatever value AssessmentOccuranceAndCompetencyScore holds after construction.
            if (assessmentOccuranceAndCompetencyScores.get(i).getCount() > 0 && AppUtils.isNotNullOrEmpty(assessmentOccuranceAndCompetencyScores.get(i).getStudentIds())) {

                // Loads every test result in the same date range for the students who reported
                // this choice, not only results tied to the choice itself.
                List<SocioEmotionalTestResult> values = this.socioEmotionalTestResultService.getSocioEmotionalTestResultByStudentIds(assessmentOccuranceAndCompetencyScores.get(i).getStudentIds(), request.getFromDate(), request.getToDate());

                // Without a question type, the stored result scores are summed and passed to
                // DigitUtils.getAverage with the result count; for example, scores 3.0, 4.0 and
                // 5.0 pass a sum of 12.0 and a count of 3.
                if (socio_emotional_test_question_type_id == null) {
                    if (!values.isEmpty()) {
                        Double score = 0.0;
                        for (SocioEmotionalTestResult test : values) {
                            score = score + test.getScore();
                        }

                        assessmentOccuranceAndCompetencyScores.get(i).setScore(DigitUtils.formatDoubleInTwoDigit(DigitUtils.getAverage(score, values.size())));

                    }
                } else {
                    // With a question type, each result is rescored from its answers to questions
                    // of that type. All options are loaded, and both lists are reloaded for every
                    // reported choice.
                    SocioEmotionalTestDataWrapper dataWrapper = new SocioEmotionalTestDataWrapper();
                    dataWrapper.setOptions(this.socioEmotionalTestQuestionOptionRepository.findAll());
                    dataWrapper.setQuestions(this.socioEmotionalTestQuestionRepository.findBySocioEmotionalTestQuestionTypeId(socio_emotional_test_question_type_id));

                    if (!values.isEmpty()) {
                        Double score = 0.0;
                        for (SocioEmotionalTestResult test : values) {
                            Double total_score = 0.0;
                            // One answer query is made per test result.
                            List<SocioEmotionalTestAnswer> socioEmotionalTestAnswers = this.socioEmotionalTestAnswerRepository.findBySocioEmotionalTestResultId(test.getSocio_emotional_test_result_id());

                            // For each question of the type, every answer to it adds the weight of
                            // its chosen option, and answers to other questions add nothing. For
                            // example, two questions answered with options of weight 3 and, on a
                            // reversed second question, reverse_weight 1 give a total_score of 4.
                            for (int q = 0; q < dataWrapper.getQuestions().size(); q++) {
                                SocioEmotionalTestQuestion socioEmotionalTestQuestion = dataWrapper.getQuestions().get(q);
                                for (int a = 0; a < socioEmotionalTestAnswers.size(); a++) {
                                    if (socioEmotionalTestQuestion.getSocio_emotional_test_question_id() == socioEmotionalTestAnswers.get(a).getSocio_emotional_test_question_id()) {
                                        SocioEmotionalTestAnswer socioEmotionalTestAnswer = socioEmotionalTestAnswers.get(a);
                                        for (int o = 0; o < dataWrapper.getOptions().size(); o++) {
                                            if (socioEmotionalTestAnswer.getSocio_emotional_test_question_option_id() == dataWrapper.getOptions().get(o).getSocio_emotional_test_question_option_id()) {
                                                SocioEmotionalTestQuestionOption socioEmotionalTestQuestionOption = dataWrapper.getOptions().get(o);
                                                // A reversed question takes the option's
                                                // reverse_weight instead of its weight.
                                                if (socioEmotionalTestQuestion.isReversed()) {
                                                    total_score = total_score + socioEmotionalTestQuestionOption.getReverse_weight();
                                                } else {
                                                    total_score = total_score + socioEmotionalTestQuestionOption.getWeight();
                                                }
                                                System.out.println("total_score = " + total_score);
                                                // The search stops at the first option with a
                                                // matching id, so one answer adds at most one
                                                // weight.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            // Sums accumulate across results. A result with no answers for this
                            // question type still counts in the divisor below while adding 0.
                            score = score + total_score;
                            System.out.println("test id " + test.getSocio_emotional_test_result_id() + "  score = " + score);
                        }

                        assessmentOccuranceAndCompetencyScores.get(i).setScore(DigitUtils.formatDoubleInTwoDigit(DigitUtils.getAverage(score, values.size())));

                    }
                }

            }
            // The pair is [count, score]. The same list object goes into both language maps, and a
            // repeated display text would overwrite the earlier entry.
            LinkedList<Double> list = new LinkedList<Double>();
            list.add(DigitUtils.formatDoubleInTwoDigit(Double.valueOf(assessmentOccuranceAndCompetencyScores.get(i).getCount())));
            list.add(DigitUtils.formatDoubleInTwoDigit(assessmentOccuranceAndCompetencyScores.get(i).getScore()));
            graphData_en.put(assessmentOccuranceAndCompetencyScores.get(i).getText_to_display(), list);

            if (Language.isSpanish()) {
                graphData_es.put(assessmentOccuranceAndCompetencyScores.get(i).getText_to_display_es(), list);
            }

        }
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> graphData = new LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>>();

        graphData.put("en", graphData_en);
        if (Language.isSpanish()) {
            graphData.put("es", graphData_es);
        }

        return graphData;
    }

    /**
     * Copies timeline, question type id, graph type, dates and time zone, but no demographic
     * lists. Callers then add exactly the one list they need, which requires the new request's
     * lists to start out non-null because addAll is called on them.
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
     * Returns "en", and "es" when Spanish is on, each holding exactly two strings: the most
     * reported choice, then the least, formatted "text ( count ) ". Because the count is a Double,
     * 5 reports render as "text ( 5.0 ) ". Collections.sort is stable, so tied counts keep
     * getTextList order; a single reported choice is both most and least. With no reported choice,
     * both strings are empty.
     */
    public LinkedHashMap<String, LinkedList<String>> getMostAndLeast(List<Long> student_ids, Date fromDate, Date toDate) {
        List<ResponsibleDecisionMakingUpdate> responsibleDecisionMakingUpdateList = this.responsibleDecisionMakingUpdateService.getResponsibleDecisionMakingUpdateByStudentIds(student_ids, fromDate, toDate);

        // After the descending sort and the removal of zero counts, every remaining entry has a
        // count of at least 1; the first entry is the highest and the last is the lowest reported.
        LinkedList<AssessmentOccurrence> assessmentOccurances = removeAssessmentOccuranceWithZeroCountFromAssessmentOccuranceList(getChoicesAnalysis(responsibleDecisionMakingUpdateList, true));

        LinkedList<String> mostAndLeast_en = new LinkedList<String>();
        LinkedList<String> mostAndLeast_es = new LinkedList<String>();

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
     * Removes entries in place through the iterator, which a for-each removal would not allow
     * without a ConcurrentModificationException, and returns the same list instance.
     */
    private LinkedList<AssessmentOccurrence> removeAssessmentOccuranceWithZeroCountFromAssessmentOccuranceList(LinkedList<AssessmentOccurrence> list) {
        Iterator<AssessmentOccurrence> itr = list.iterator();
        while (itr.hasNext()) {
            AssessmentOccurrence x = itr.next();
            if (x.getCount() == 0) {
                itr.remove();
            }
        }
        return list;
    }

    /**
     * Seeds one zero-count entry per getTextList element, built from the element's first two
     * strings. Each update whose text matches an entry after trimming, ignoring case, adds 1 and
     * the update's student id, and updates matching no entry are ignored. The inner loop raises
     * every entry with exactly the same display text, so duplicated texts are counted once per
     * duplicate: two identical entries each reach 2 after a single matching update.
     */
    public LinkedList<AssessmentOccuranceAndCompetencyScore> getChoicesAnalysisCompetencyScore(List<ResponsibleDecisionMakingUpdate> responsibleDecisionMakingUpdateList, boolean isSortData) {
        LinkedList<AssessmentOccuranceAndCompetencyScore> list = new LinkedList<AssessmentOccuranceAndCompetencyScore>();
        for (String[] text : this.responsibleDecisionMakingUpdateService.getTextList()) {
            list.add(new AssessmentOccuranceAndCompetencyScore(text[0], text[1], 0L));
        }

        for (ResponsibleDecisionMakingUpdate responsibleDecisionMakingUpdate : responsibleDecisionMakingUpdateList) {
            for (AssessmentOccuranceAndCompetencyScore assessmentOccuranceAndCompetencyScore : list) {
                if (assessmentOccuranceAndCompetencyScore.getText_to_display().toLowerCase().trim().equalsIgnoreCase(responsibleDecisionMakingUpdate.getText().toLowerCase().trim())) {
                    for (AssessmentOccuranceAndCompetencyScore o : list) {
                        if (o.getText_to_display().equals(assessmentOccuranceAndCompetencyScore.getText_to_display())) {
                            o.setCount(o.getCount() + 1);
                            o.getStudentIds().add(responsibleDecisionMakingUpdate.getStudent_id());
                        }
                    }
                }
            }
        }

        // Sorts by descending count; Collections.sort is stable, so ties keep their getTextList
        // order.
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
     * Same counting as getChoicesAnalysisCompetencyScore, but on AssessmentOccurrence entries
     * where only the Double count changes; the other constructor values stay as seeded and no
     * student ids are collected.
     */
    public LinkedList<AssessmentOccurrence> getChoicesAnalysis(List<ResponsibleDecisionMakingUpdate> responsibleDecisionMakingUpdateList, boolean isSortData) {
        LinkedList<AssessmentOccurrence> list = new LinkedList<AssessmentOccurrence>();
        for (String[] text : this.responsibleDecisionMakingUpdateService.getTextList()) {
            list.add(new AssessmentOccurrence(0L, text[0], text[1], 0.0, 0L, 0.0, null));
        }

        for (ResponsibleDecisionMakingUpdate responsibleDecisionMakingUpdate : responsibleDecisionMakingUpdateList) {
            for (AssessmentOccurrence assessmentOccurance : list) {
                if (assessmentOccurance.getText_to_display().toLowerCase().trim().equalsIgnoreCase(responsibleDecisionMakingUpdate.getText().toLowerCase().trim())) {
                    for (AssessmentOccurrence o : list) {
                        if (o.getText_to_display().equals(assessmentOccurance.getText_to_display())) {
                            o.setCount(o.getCount() + 1);
                        }
                    }
                }
            }
        }

        // Descending order by count, with ties left in getTextList order; getMostAndLeast reads
        // the first and last entries after this sort.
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

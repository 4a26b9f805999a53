/*
 * Builds dashboard graph payloads about relationship-skills updates, grouped by the gender, age,
 * ethnicity and grade filters of a GetDataDashBoardRequest. The grouped methods start from a copy
 * of the request that leaves out its four demographic lists, load matching students through
 * StudentCriteriaRepository, and then aggregate their updates. Aggregation runs through
 * getSelfReporting (update counts averaged per day, week, month and year), getMostAndLeast (labels
 * counted by getFriendshipAnalysis, sorted, zero counts dropped) or
 * getFriendshipAnalysisAndCompetencyScore (per-label counts paired with averaged test scores).
 * Results are nested LinkedHashMaps keyed "en" and, only when Language.isSpanish() is true, also
 * "es", so insertion order becomes display order. Two comparison methods skip local aggregation
 * and forward student ids and dates to RelationshipSkillsUpdateClient.
 */
package com.fenvidor.focus.server.dashboard.selanalytics.relationshipskills;

import com.fenvidor.focus.server.assessment.model.AssessmentOccuranceAndCompetencyScore;
import com.fenvidor.focus.server.assessment.model.AssessmentOccurrence;
import com.fenvidor.focus.server.client.RelationshipSkillsUpdateClient;
import com.fenvidor.focus.server.dashboard.helper.LabelAndDataHelper;
import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;
import com.fenvidor.focus.server.dataset.model.AssessmentChildCategory;
import com.fenvidor.focus.server.ethnicity.entity.Ethnicity;
import com.fenvidor.focus.server.ethnicity.repository.EthnicityRepository;
import com.fenvidor.focus.server.gender.entity.Gender;
import com.fenvidor.focus.server.gender.repository.GenderRepository;
import com.fenvidor.focus.server.grade.repository.GradeRepository;
import com.fenvidor.focus.server.grade.view.GradeView;
import com.fenvidor.focus.server.language.Language;
import com.fenvidor.focus.server.relationshipskills.dto.RelationshipSkillsUpdateDTO;
import com.fenvidor.focus.server.relationshipskills.request.GetByStudentIdsAndFromDateAndToDateAndAssessmentChildCategoryRequest;
import com.fenvidor.focus.server.relationshipskills.service.RelationshipSkillsUpdateService;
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
import java.util.Arrays;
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
 * Spring service whose client arrives through the constructor while every other collaborator is
 * field-injected.
 */
@Service
public class RelationshipSkillsDataServiceImpl implements RelationshipSkillsDataService{

    /**
     * Resolves students, or only their ids, that match a request's demographic filters; each of
     * the five overridden methods reaches it, directly or through a helper.
     */
    @Autowired
    StudentCriteriaRepository studentCriteriaRepository;

    /**
     * Used only for the earliest registration date that opens the default self-reporting window.
     */
    @Autowired
    StudentRepository studentRepository;

    /**
     * Turns grade ids into the English and Spanish grade names used as group keys.
     */
    @Autowired
    GradeRepository gradeRepository;
    /**
     * Loaded in full for each scored label when a question type is requested, to find option
     * weights.
     */
    @Autowired
    SocioEmotionalTestQuestionOptionRepository socioEmotionalTestQuestionOptionRepository;

    /**
     * Narrows questions to the requested question type when scores are recomputed from answers.
     */
    @Autowired
    SocioEmotionalTestQuestionRepository socioEmotionalTestQuestionRepository;

    /**
     * Supplies the answers of one test result when scores are recomputed per question type.
     */
    @Autowired
    SocioEmotionalTestAnswerRepository socioEmotionalTestAnswerRepository;

    /**
     * Source of the dated updates whose comma-separated text is tallied, and of the label pairs
     * every tally starts from.
     */
    @Autowired
    RelationshipSkillsUpdateService relationshipSkillsUpdateService;

    /**
     * Supplies the stored test results whose scores are averaged per label.
     */
    @Autowired
    SocioEmotionalTestResultService socioEmotionalTestResultService;

    /**
     * Looked up per selected gender to get the Spanish key for that group.
     */
    @Autowired
    GenderRepository genderRepository;

    /**
     * Looked up per selected ethnicity for the stored value used in matching and for the Spanish
     * key.
     */
    @Autowired
    EthnicityRepository ethnicityRepository;

    /**
     * Set once by the constructor; the two comparison methods return its answer directly.
     */
    private final RelationshipSkillsUpdateClient relationshipSkillsUpdateClient;

    public RelationshipSkillsDataServiceImpl(RelationshipSkillsUpdateClient relationshipSkillsUpdateClient){
        this.relationshipSkillsUpdateClient = relationshipSkillsUpdateClient;
    }

    /**
     * Builds, for each selected gender, age, ethnicity and grade value, a four-value list from
     * getSelfReporting, grouped under a dimension label. Sections with no selected values are left
     * out, so a request with none of the four lists yields an empty "en" map.
     */
    @Override
    public Object getSelfReportingData(GetDataDashBoardRequest request) {
        Date fromDate = null;
        Date toDate = null;

        // Both bounds must be present to be used; a request carrying only one of them falls back
        // to the whole default window.
        if(request.getFromDate() != null  && request.getToDate() != null){
            fromDate = request.getFromDate();
            toDate = request.getToDate();
        }else {
            // Default window runs from the first student's registration date, or today when the
            // repository returns null, through today, with DateUtils applying its from-date and
            // to-date times.
            Date firstStudentRegistredDate = studentRepository.getDateOfFirstRegistredStudent();
            System.out.println("firstStudentRegistredDate - "+firstStudentRegistredDate);
            fromDate = (firstStudentRegistredDate == null) ? DateUtils.setTimeToFromDate(new Date()) : DateUtils.setTimeToFromDate(firstStudentRegistredDate);
            toDate = DateUtils.setTimeToToDate(new Date());
        }

        // Parallel trees of dimension label to group label to four averages; the Spanish tree is
        // filled only when Language.isSpanish() is true.
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<BigDecimal>>> graphData_en = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<BigDecimal>>> graphData_es = new LinkedHashMap<>();


        System.out.println("----------------------------- Gender------------------------------");

        // Sections run only for non-empty filter lists and in the fixed order gender, age,
        // ethnicity, grade, which becomes the key order of the result.
        if(AppUtils.isNotNullOrEmpty(request.getGenders())){

            LinkedHashMap<String, LinkedList<BigDecimal>> genders_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<BigDecimal>> genders_es = new LinkedHashMap<>();


            // The copy is given only the genders among the demographic lists. It carries the
            // request's own dates, which may be null, while the averages below use the resolved
            // fromDate and toDate.
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getGenders().addAll(request.getGenders());
            List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, false, true);

            for (String gender : request.getGenders()) {

                // Looked up even in English mode; its Spanish label becomes the "es" key.
                Gender genderItem = genderRepository.findByGender(gender);

                System.out.println("----------------------------- "+gender+"------------------------------");

                // Gender match is case-insensitive. The same list instance is stored under both
                // language keys, so changing one changes the other.
                LinkedList<BigDecimal> values = getSelfReporting(students.stream().filter(studentDTO -> studentDTO.getGender().equalsIgnoreCase(gender)).map(StudentDTO::getStudent_id).collect(Collectors.toList()), fromDate, toDate, getDataDashBoardRequest.getTimeZone());

                genders_en.put(gender, values);

                if (Language.isSpanish()) {
                    genders_es.put(genderItem.getGender_es(), values);
                }

            }
            // Dimension labels are fixed strings: English here, Spanish in the "es" tree.
            graphData_en.put("Gender", genders_en);

            if (Language.isSpanish()) {
                graphData_es.put("Género", genders_es);
            }


        }

        System.out.println("----------------------------- Age ------------------------------");

        if(AppUtils.isNotNullOrEmpty(request.getAges())){

            LinkedHashMap<String, LinkedList<BigDecimal>> ages_en = new LinkedHashMap<>();
            LinkedHashMap<String,LinkedList<BigDecimal>> ages_es = new LinkedHashMap<>();

            // Only the ages are added back, so the student query is not narrowed by other selected
            // dimensions.
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getAges().addAll(request.getAges());
            List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, false, true);

            for (Integer age : request.getAges()) {
                System.out.println("----------------------------- "+age+"------------------------------");

                // Age is recomputed from the date of birth through TimeUtils.getAge, so grouping
                // follows that computed value; age keys are the same digits in both languages.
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

        if(AppUtils.isNotNullOrEmpty(request.getEthnicity())){

            LinkedHashMap<String, LinkedList<BigDecimal>> ethnicityMap_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<BigDecimal>> ethnicityMap_es = new LinkedHashMap<>();

            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getEthnicity().addAll(request.getEthnicity());
            List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, false, true);

            for (String ethnicity : request.getEthnicity()) {

                Ethnicity ethnicityItem = ethnicityRepository.findByEthnicity(ethnicity);

                System.out.println("----------------------------- "+ethnicity+"------------------------------");

                // Matches on the ethnicity value returned by the repository, compared
                // case-insensitively, rather than on the request string itself.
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

        if(AppUtils.isNotNullOrEmpty(request.getGradeIds())){

            LinkedHashMap<String, LinkedList<BigDecimal>> grades_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<BigDecimal>> grades_es = new LinkedHashMap<>();

            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getGradeIds().addAll(request.getGradeIds());
            List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, false, true);

            for (Long grade_id : request.getGradeIds()) {
                // Grade groups are keyed by grade name, so two ids sharing a name end up under one
                // key, with the later id's list replacing the earlier.
                GradeView gradeView = gradeRepository.findByGradeId(grade_id);

                System.out.println("-----------------------------" + grade_id + " -> "+gradeView.getGrade_name()+"------------------------------");

                // Objects.equals tolerates a null grade id on either side; such students match no
                // selected id.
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


        // Top level holds "en" always and "es" only in Spanish mode.
        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        graphData.put("en", graphData_en);

        if (Language.isSpanish()) {
            graphData.put("es", graphData_es);
        }

        return graphData;
    }

    /**
     * Returns exactly four values in the order daily, weekly, monthly, yearly: the number of
     * updates found for the students in the window, averaged by DigitUtils.getAverageBigDecimal
     * over the day, week, month and year counts DateUtils derives for that window in the given
     * time zone. An empty student list is still passed to the service; when no updates come back
     * all four slots hold DigitUtils.formateZeroToBigDecimal().
     */
    public LinkedList<BigDecimal> getSelfReporting(final List<Long> student_ids, final Date fromDate, final Date toDate, TimeZone timeZone){
        List<RelationshipSkillsUpdateDTO> relationshipSkillsUpdateList = relationshipSkillsUpdateService.getRelationshipSkillsUpdateByStudentIds(student_ids, fromDate,toDate);

        LinkedList<BigDecimal> reportings = new LinkedList<>();

        if(AppUtils.isNotNullOrEmpty(relationshipSkillsUpdateList)) {

            // This is the update count, not a distinct-student count. For example, 30 updates over
            // a window DateUtils counts as 15 days, 3 weeks, 1 month and 1 year are logged as
            // 30/15, 30/3, 30/1 and 30/1.
            Double size = Double.valueOf(relationshipSkillsUpdateList.size());

            System.out.println("RelationshipSkillsUpdate List Size - "+size+" FromDate - "+DateUtils.dayWitTimeFormat.format(fromDate)+" ToDate - "+DateUtils.dayWitTimeFormat.format(toDate));

            System.out.println("----------------------------Daily---------------------------------");

            // The day, week, month and year counts all depend on timeZone as well as the two
            // dates.
            Double days = Double.valueOf(DateUtils.getDayCountByFromDateAndToDate(fromDate, toDate, timeZone));
            BigDecimal dailyReporting = DigitUtils.getAverageBigDecimal(size, days);
            System.out.println("dailyReporting - "+dailyReporting+" = Size: "+size+" / Days: "+days);
            reportings.add(dailyReporting);

            System.out.println("----------------------------Weekly---------------------------------");

            Double weeks = Double.valueOf(DateUtils.getWeekCountByFromDateAndToDate(fromDate, toDate, timeZone));
            BigDecimal weeklyReporting = DigitUtils.getAverageBigDecimal(size, weeks);
            System.out.println("weeklyReporting - "+weeklyReporting+" = Size: "+size+" / Weeks: "+weeks);

            reportings.add(weeklyReporting);

            System.out.println("----------------------------Monthly---------------------------------");

            Double months = Double.valueOf(DateUtils.getMonthCountByFromDateAndToDate(fromDate, toDate, timeZone));
            BigDecimal monthlyReporting =  DigitUtils.getAverageBigDecimal(size, months);
            System.out.println("monthlyReporting - "+monthlyReporting+" = Size: "+size+" / Months: "+months);

            reportings.add(monthlyReporting);

            System.out.println("----------------------------Yearly---------------------------------");

            Double years = Double.valueOf(DateUtils.getYearCountByFromDateAndToDate(fromDate, toDate, timeZone));
            BigDecimal yearlyReporting = DigitUtils.getAverageBigDecimal(size, years);
            System.out.println("yearlyReporting - "+yearlyReporting+" = Size: "+size+" / Years: "+years);

            reportings.add(yearlyReporting);
        }else {

            // Four placeholders keep the list shape fixed, so callers can read each period by
            // position in either branch.
            reportings.add(DigitUtils.formateZeroToBigDecimal());
            reportings.add(DigitUtils.formateZeroToBigDecimal());
            reportings.add(DigitUtils.formateZeroToBigDecimal());
            reportings.add(DigitUtils.formateZeroToBigDecimal());
        }

        return reportings;
    }

    /**
     * Resolves matching student ids across all four dimensions at once and lets the client compute
     * occurrences and averages. The request dates are passed as given, with no default window, the
     * HashSet drops repeated ids, and shouldFilterWithStandard is fixed to false.
     */
    @Override
    public Object getRelationshipSkillsDemographicComparisonGraphData(GetDataDashBoardRequest request) {
        List<Long> student_ids = studentCriteriaRepository.getStudentIdsByDemographics(request, false, true);
        return relationshipSkillsUpdateClient.getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(
                GetByStudentIdsAndFromDateAndToDateAndAssessmentChildCategoryRequest.builder()
                        .student_ids(new HashSet<>(student_ids))
                        .from_date(request.getFromDate())
                        .to_date(request.getToDate())
                        .assessmentChildCategory(request.getAssessmentChildCategory())
                        .shouldFilterWithStandard(false).build());
    }

    /**
     * Sends the same query and payload as getRelationshipSkillsDemographicComparisonGraphData;
     * only the log banner differs.
     */
    @Override
    public Object getFriendshipAnalysisGraphData(GetDataDashBoardRequest request) {
        System.out.println("----------------------------FRIENDSHIP_ANALYSIS--------------------------------------");
        List<Long> student_ids = studentCriteriaRepository.getStudentIdsByDemographics(request, false, true);
        return relationshipSkillsUpdateClient.getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(
                GetByStudentIdsAndFromDateAndToDateAndAssessmentChildCategoryRequest.builder()
                        .student_ids(new HashSet<>(student_ids))
                        .from_date(request.getFromDate())
                        .to_date(request.getToDate())
                        .assessmentChildCategory(request.getAssessmentChildCategory())
                        .shouldFilterWithStandard(false).build());
    }

    /**
     * For each selected demographic value, plus an Overall group, lists the most and least
     * reported label with its count. Students are loaded once from a copy carrying none of the
     * four demographic lists and are filtered in memory per value. The label list is fetched once
     * and shared by every getMostAndLeast call, and dates come straight from the request.
     */
    @Override
    public Object getMostAndLeastReportedData(GetDataDashBoardRequest request) {

        LinkedHashMap<String, LinkedHashMap<String, LinkedList<String>>> graphData_en = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<String>>> graphData_es = new LinkedHashMap<>();

        GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
        List<StudentDTO> students = studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest,false,true);

        List<String[]> texts = relationshipSkillsUpdateService.getTextList();

        System.out.println("----------------------------- Gender ------------------------------");

        if(AppUtils.isNotNullOrEmpty(request.getGenders())){
            LinkedHashMap<String, LinkedList<String>> genderMap_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<String>> genderMap_es = new LinkedHashMap<>();


            for (String gender : request.getGenders()) {
                Gender genderItem = genderRepository.findByGender(gender);
                System.out.println("-----------------------------" + gender + "------------------------------");

                // Gender match here is exact and case-sensitive, with students lacking a gender
                // skipped, unlike the case-insensitive match in getSelfReportingData.
                LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream().filter(studentDTO ->  (!AppUtils.isNullOrEmpty(studentDTO.getGender()) && studentDTO.getGender().equals(gender))).map(StudentDTO::getStudent_id).collect(Collectors.toList()), request.getFromDate(), request.getToDate(), texts);
                genderMap_en.put(gender, values.get("en"));

                if(Language.isSpanish()){
                    genderMap_es.put(genderItem.getGender_es(), values.get("es"));
                }

            }
            graphData_en.put("Gender", genderMap_en);

            if (Language.isSpanish()) {
                graphData_es.put("Género", genderMap_es);
            }

        }

        System.out.println("----------------------------- Age ------------------------------");
        if(AppUtils.isNotNullOrEmpty(request.getAges())){

            LinkedHashMap<String, LinkedList<String>> ageMap_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<String>> ageMap_es = new LinkedHashMap<>();


            for (Integer age : request.getAges()) {
                System.out.println("-----------------------------" + age + "------------------------------");

                // Same in-memory age grouping as the self-reporting section, applied to the single
                // student list loaded above.
                LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream().filter(studentDTO -> TimeUtils.getAge(studentDTO.getDate_of_birth()) == age).map(StudentDTO::getStudent_id).collect(Collectors.toList()),request.getFromDate(),request.getToDate(), texts);
                ageMap_en.put(String.valueOf(age), values.get("en"));

                if(Language.isSpanish()){
                    ageMap_es.put(String.valueOf(age), values.get("es"));
                }

            }
            graphData_en.put("Age", ageMap_en);

            if (Language.isSpanish()) {
                graphData_es.put("Edad", ageMap_es);
            }

        }

        System.out.println("---------------------------- Ethnicity ------------------------------");

        if(AppUtils.isNotNullOrEmpty(request.getEthnicity())){
            LinkedHashMap<String, LinkedList<String>> ethnicityMap_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<String>> ethnicityMap_es = new LinkedHashMap<>();


            for (String ethnicity : request.getEthnicity()) {

                Ethnicity ethnicityItem = ethnicityRepository.findByEthnicity(ethnicity);

                System.out.println("-----------------------------" + ethnicity + "------------------------------");

                // Compares the stored ethnicity value exactly; a student with no ethnicity does
                // not match.
                LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream().filter(studentDTO -> ethnicityItem.getEthnicity().equals(studentDTO.getEthnicity())).map(StudentDTO::getStudent_id).collect(Collectors.toList()), request.getFromDate(), request.getToDate(), texts);
                ethnicityMap_en.put(ethnicity, values.get("en"));

                if(Language.isSpanish()){
                    ethnicityMap_es.put(ethnicityItem.getEthnicity_es(), values.get("es"));
                }

            }
            graphData_en.put("Ethnicity", ethnicityMap_en);
            if (Language.isSpanish()) {
                graphData_es.put("Etnia", ethnicityMap_es);
            }

        }

        System.out.println("----------------------------- Grade ------------------------------");

        if(AppUtils.isNotNullOrEmpty(request.getGradeIds())){
            LinkedHashMap<String, LinkedList<String>> gradeMap_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<String>> gradeMap_es = new LinkedHashMap<>();


            for (Long grade_id : request.getGradeIds()) {
                GradeView gradeView = gradeRepository.findByGradeId(grade_id);
                System.out.println("-----------------------------" + grade_id + "------------------------------");

                // Grade names are looked up per id; a repeated name replaces the earlier group's
                // entry.
                LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream().filter(studentDTO -> Objects.equals(studentDTO.getGrade_id(), grade_id)).map(StudentDTO::getStudent_id).collect(Collectors.toList()), request.getFromDate(), request.getToDate(), texts);
                gradeMap_en.put(gradeView.getGrade_name(), values.get("en"));

                if(Language.isSpanish()){
                    gradeMap_es.put(gradeView.getGrade_name_es(), values.get("es"));
                }

            }
            graphData_en.put("Grade", gradeMap_en);

            if (Language.isSpanish()) {
                graphData_es.put("Grado", gradeMap_es);
            }

        }


        System.out.println("----------------------------- Overall ------------------------------");


        // The Overall group covers every loaded student and is added whether or not any dimension
        // was selected.
        LinkedHashMap<String, LinkedList<String>> values = getMostAndLeast(students.stream().map(StudentDTO::getStudent_id).collect(Collectors.toList()), request.getFromDate(), request.getToDate(), texts);

        LinkedHashMap<String, LinkedList<String>> overall_en = new LinkedHashMap<>();
        overall_en.put("Overall", values.get("en"));

        LinkedHashMap<String, LinkedList<String>> overall_es = new LinkedHashMap<>();
        overall_es.put("En total", values.get("es"));

        graphData_en.put("Overall", overall_en);
        // The "es" tree always receives this entry but reaches the output only in Spanish mode.
        // Otherwise values.get("es") is null here and is dropped along with the tree.
        graphData_es.put("En total", overall_es);

        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        graphData.put("en" , graphData_en);

        if(Language.isSpanish()){
            graphData.put("es", graphData_es);
        }

        return graphData;
    }

    /**
     * Counts how often each label in texts appears in the students' updates, orders the labels by
     * count descending and drops those with zero count, so the first survivor is the most reported
     * and the last the least. Each side is rendered as "label ( count ) "; counts are
     * floating-point, so a count of 5 prints as "A ( 5.0 ) ". With a single surviving label both
     * entries name it. With no matches each language gets two empty strings, so callers always see
     * two slots.
     */
    public LinkedHashMap<String, LinkedList<String>> getMostAndLeast(final List<Long> student_ids, final Date fromDate, final Date toDate, final List<String[]> texts){

        List<RelationshipSkillsUpdateDTO> relationshipSkillsUpdateList = relationshipSkillsUpdateService.getRelationshipSkillsUpdateByStudentIds(student_ids , fromDate , toDate);

        // Passing null as the category texts makes getFriendshipAnalysis fall back to texts.
        // Sorting is stable, so ties keep label-list order, and removing zero counts afterwards
        // keeps the descending order.
        LinkedList<AssessmentOccurrence> assessmentOccurances = removeAssessmentOccuranceWithZeroCountFromAssessmentOccuranceList(getFriendshipAnalysis(relationshipSkillsUpdateList , true, null , texts));

        LinkedList<String> mostAndLeast_en = new LinkedList<>();
        LinkedList<String> mostAndLeast_es = new LinkedList<>();

        if(AppUtils.isNotNullOrEmpty(assessmentOccurances)){
            // Index 0 holds the highest count and the last index the lowest remaining count; equal
            // counts resolve by label-list order.
            AssessmentOccurrence most = assessmentOccurances.get(0);
            AssessmentOccurrence least = assessmentOccurances.get(assessmentOccurances.size() - 1);


            if(most.getCount() > 0) {
                mostAndLeast_en.add(most.getText_to_display() + " ( " + most.getCount() + " ) ");
                
                if(Language.isSpanish()){
                    mostAndLeast_es.add(most.getText_to_display_es()+" ( "+most.getCount()+" ) ");
                }
            }else {
                mostAndLeast_en.add(" ( "+least.getCount()+" ) ");

                if(Language.isSpanish()){
                    mostAndLeast_es.add(" ( "+least.getCount()+" ) ");
                }
            }

            if(least.getCount() > 0){
                mostAndLeast_en.add(least.getText_to_display() + " ( " + least.getCount() + " ) ");

                if(Language.isSpanish()){
                    mostAndLeast_es.add(least.getText_to_display_es()+" ( "+least.getCount()+" ) ");
                }
            }else {
                mostAndLeast_en.add(" ( "+least.getCount()+" ) ");

                if(Language.isSpanish()){
                    mostAndLeast_es.add(" ( "+least.getCount()+" ) ");
                }
            }
        }else {

            mostAndLeast_en.add("");
            mostAndLeast_en.add("");


            if(Language.isSpanish()){
                mostAndLeast_es.add("");
                mostAndLeast_es.add("");
            }
        }

        LinkedHashMap<String, LinkedList<String>> graphData = new LinkedHashMap<>();
        graphData.put("en" , mostAndLeast_en);

        if(Language.isSpanish()){
            graphData.put("es", mostAndLeast_es);
        }

        return graphData;
    }

    /**
     * Removes entries in place through the iterator, which avoids ConcurrentModificationException,
     * and returns the same list instance it received.
     */
    private LinkedList<AssessmentOccurrence> removeAssessmentOccuranceWithZeroCountFromAssessmentOccuranceList(LinkedList<AssessmentOccurrence> list) {
        Iterator<AssessmentOccurrence> itr = list.iterator();
        while(itr.hasNext()){
            AssessmentOccurrence x = itr.next();
            if (x.getCount() == 0)
                itr.remove();
        }
        return list;
    }

    /**
     * Produces one series per selected dimension rather than per value. All selected genders (or
     * ages, ethnicities, grades) go into one request copy, so each series holds per-label [count,
     * score] pairs for the whole selected group. Each language's tree is then passed through
     * LabelAndDataHelper.getLabelsAndMultiDatasets before it is returned.
     */
    @Override
    public Object getFriendshipAnalysisAndCompetencyScoreGraphData(GetDataDashBoardRequest request) {


        LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> graphData_en = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double> >> graphData_es = new LinkedHashMap<>();

        if (AppUtils.isNotNullOrEmpty(request.getGenders())) {

            // The copy carries only genders among the demographic lists, so other selected
            // dimensions do not narrow this series.
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getGenders().addAll(request.getGenders());

            LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> values = getFriendshipAnalysisAndCompetencyScore(getDataDashBoardRequest);
            graphData_en.put("Gender", values.get("en"));

            if(Language.isSpanish()){
                graphData_es.put("Género", values.get("es"));
            }
        }

        if (AppUtils.isNotNullOrEmpty(request.getAges())) {
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getAges().addAll(request.getAges());
            // Values for a dimension are read from the "en" and "es" keys of the helper's result;
            // "es" is only present, and only read, in Spanish mode.
            LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> values = getFriendshipAnalysisAndCompetencyScore(getDataDashBoardRequest);
            graphData_en.put("Age", values.get("en"));

            if(Language.isSpanish()){
                graphData_es.put("Edad", values.get("es"));
            }
        }

        if (AppUtils.isNotNullOrEmpty(request.getEthnicity())) {
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getEthnicity().addAll(request.getEthnicity());
            LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> values = getFriendshipAnalysisAndCompetencyScore(getDataDashBoardRequest);
            graphData_en.put("Ethnicity", values.get("en"));

            if(Language.isSpanish()){
                graphData_es.put("Etnia", values.get("es"));
            }
        }

        if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
            GetDataDashBoardRequest getSocioEmotionalDataAnalyticsRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getSocioEmotionalDataAnalyticsRequest.getGradeIds().addAll(request.getGradeIds());
            LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> values = getFriendshipAnalysisAndCompetencyScore(getSocioEmotionalDataAnalyticsRequest);
            graphData_en.put("Grade", values.get("en"));

            if(Language.isSpanish()){
                graphData_es.put("Grado", values.get("es"));
            }

        }

        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        graphData.put("en" , LabelAndDataHelper.getLabelsAndMultiDatasets(graphData_en));

        if(Language.isSpanish()){
            graphData.put("es", LabelAndDataHelper.getLabelsAndMultiDatasets(graphData_es));
        }

        return graphData;
    }

    /**
     * For the request's matching students, counts each label in their updates, restricted to the
     * request's child category when one is set. For labels with at least one hit, it averages the
     * test results, over the same dates, of the students behind those hits. The output maps each
     * display text to [count, score], both passed through formatDoubleInTwoDigit, under "en" and,
     * in Spanish mode, "es".
     */
    public LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> getFriendshipAnalysisAndCompetencyScore(GetDataDashBoardRequest request) {

        System.out.println("----------------------------FRIENDSHIP_ANALYSIS_AND_COMPETENCY_SCORE--------------------------------------");

        List<Long> student_ids = studentCriteriaRepository.getStudentIdsByDemographics(request , false, true);

        List<RelationshipSkillsUpdateDTO> relationshipSkillsUpdateList = relationshipSkillsUpdateService.getRelationshipSkillsUpdateByStudentIds(student_ids , request.getFromDate() , request.getToDate());

        // Unsorted, so map order follows the label list from the update service.
        LinkedList<AssessmentOccuranceAndCompetencyScore> assessmentOccuranceAndCompetencyScores = getFriendshipAnalysisCompetencyScore(relationshipSkillsUpdateList , false, request.getAssessmentChildCategory());

        LinkedHashMap<String, LinkedList<Double>> graphData_en = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedList<Double>> graphData_es = new LinkedHashMap<>();

        Long socio_emotional_test_question_type_id = request.getSocio_emotional_test_question_type_id();

        for (int i = 0; i < assessmentOccuranceAndCompetencyScores.size(); i++) {

            // Labels with no hits skip the result lookup and keep the score set when the entry was
            // created.
            if(assessmentOccuranceAndCompetencyScores.get(i).getCount() > 0 && AppUtils.isNotNullOrEmpty(assessmentOccuranceAndCompetencyScores.get(i).getStudentIds() )){
                List<SocioEmotionalTestResult> values = socioEmotionalTestResultService.getSocioEmotionalTestResultByStudentIds(assessmentOccuranceAndCompetencyScores.get(i).getStudentIds(), request.getFromDate(), request.getToDate());

                // Without a question type the score is the plain average of stored result scores;
                // for example, results of 3.0 and 4.5 give 7.5 averaged over 2 results. An empty
                // result list leaves the score untouched.
                if(socio_emotional_test_question_type_id == null){
                    if(!values.isEmpty()) {
                        Double score = 0.0;
                        for (SocioEmotionalTestResult test : values) {
                            score += test.getScore();
                        }
                        assessmentOccuranceAndCompetencyScores.get(i).setScore(DigitUtils.formatDoubleInTwoDigit(DigitUtils.getAverage(score, values.size())));
                    }
                }else {

                    // Recompute each result's score from the answer weights of the requested question type
                    SocioEmotionalTestDataWrapper dataWrapper = new SocioEmotionalTestDataWrapper();
                    // Options are loaded in full and questions narrowed to the requested type;
                    // both are reloaded for every scored label rather than once for the loop.
                    dataWrapper.setOptions(socioEmotionalTestQuestionOptionRepository.findAll());
                    dataWrapper.setQuestions(socioEmotionalTestQuestionRepository.findBySocioEmotionalTestQuestionTypeId(socio_emotional_test_question_type_id));

                    if(!values.isEmpty()) {

                        Double score = 0.0;

                        for (SocioEmotionalTestResult test : values) {
                            Double total_score = 0.0;

                            // One answer query per result. Answers to questions outside the type
                            // never match below and add nothing.
                            List<SocioEmotionalTestAnswer> socioEmotionalTestAnswers = socioEmotionalTestAnswerRepository.findBySocioEmotionalTestResultId(test.getSocio_emotional_test_result_id());

                            for (int q = 0; q < dataWrapper.getQuestions().size(); q++){
                                SocioEmotionalTestQuestion socioEmotionalTestQuestion = dataWrapper.getQuestions().get(q);

                                for (int a = 0; a < socioEmotionalTestAnswers.size(); a++) {


                                    // Every answer to the question counts, so a result holding two
                                    // answers to one question adds both weights.
                                    if(socioEmotionalTestQuestion.getSocio_emotional_test_question_id() == socioEmotionalTestAnswers.get(a).getSocio_emotional_test_question_id()){

                                        SocioEmotionalTestAnswer socioEmotionalTestAnswer = socioEmotionalTestAnswers.get(a);
                                        for(int o = 0; o < dataWrapper.getOptions().size(); o++){


                                            // The first option whose id matches supplies the
                                            // weight, and the break ends the option search there.
                                            if(socioEmotionalTestAnswer.getSocio_emotional_test_question_option_id() ==  dataWrapper.getOptions().get(o).getSocio_emotional_test_question_option_id()){

                                                SocioEmotionalTestQuestionOption socioEmotionalTestQuestionOption = dataWrapper.getOptions().get(o);

                                                // Reversed questions use the option's reverse
                                                // weight. For example, an option with weight 1 and
                                                // reverse weight 4 adds 4 on a reversed question and
                                                // 1 otherwise.
                                                if (socioEmotionalTestQuestion.isReversed()) {
                                                    total_score +=  socioEmotionalTestQuestionOption.getReverse_weight();
                                                } else {
                                                    total_score +=  socioEmotionalTestQuestionOption.getWeight();
                                                }

                                                System.out.println("total_score = "+total_score);
                                                break;
                                            }
                                        }


                                    }
                                }
                            }

                            // score sums the per-result totals; dividing by values.size() below
                            // makes the label's score the mean total per result, e.g. totals 12
                            // and 18 give 30 averaged over 2 results.
                            score += total_score;

                            System.out.println("test id "+test.getSocio_emotional_test_result_id()+"  score = "+score);

                        }

                        assessmentOccuranceAndCompetencyScores.get(i).setScore(DigitUtils.formatDoubleInTwoDigit(DigitUtils.getAverage(score, values.size())));
                    }
                }
            }

            // The same list object goes to both language maps. A repeated display text replaces
            // the earlier pair but keeps its first position.
            LinkedList<Double> list = new LinkedList<>();
            list.add(DigitUtils.formatDoubleInTwoDigit(Double.valueOf(assessmentOccuranceAndCompetencyScores.get(i).getCount())));
            list.add(DigitUtils.formatDoubleInTwoDigit(assessmentOccuranceAndCompetencyScores.get(i).getScore()));
            graphData_en.put(assessmentOccuranceAndCompetencyScores.get(i).getText_to_display(), list);

            if(Language.isSpanish()){
                System.out.println("text_to_display_es "+assessmentOccuranceAndCompetencyScores.get(i).getText_to_display_es());
                graphData_es.put(assessmentOccuranceAndCompetencyScores.get(i).getText_to_display_es(), list);
            }

        }

        LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> graphData = new LinkedHashMap<>();
        graphData.put("en" , graphData_en);

        if(Language.isSpanish()){
            graphData.put("es", graphData_es);
        }

        return graphData;
    }

    /**
     * Copies timeline, question type, graph type, child category, dates and time zone into a fresh
     * request and leaves the gender, age, ethnicity and grade lists uncopied, so callers add back
     * only the dimension they group by.
     */
    private GetDataDashBoardRequest getGetDataDashBoardRequestWithReqeuest(GetDataDashBoardRequest request) {
        GetDataDashBoardRequest getDataDashBoardRequest = new GetDataDashBoardRequest();
        getDataDashBoardRequest.setTimeLine(request.getTimeLine());
        getDataDashBoardRequest.setSocio_emotional_test_question_type_id(request.getSocio_emotional_test_question_type_id());
        getDataDashBoardRequest.setGraphType(request.getGraphType());
        getDataDashBoardRequest.setAssessmentChildCategory(request.getAssessmentChildCategory());
        getDataDashBoardRequest.setFromDate(request.getFromDate());
        getDataDashBoardRequest.setToDate(request.getToDate());
        getDataDashBoardRequest.setTimeZone(request.getTimeZone());
        return getDataDashBoardRequest;
    }

    /**
     * Starts one zero-count entry per label pair: all labels when assessmentChildCategory is null,
     * otherwise only that category's. It then tallies matches from each update and records the
     * update's student id on each matched entry. Sorting by count descending is optional and,
     * through Collections.sort, stable.
     */
    public LinkedList<AssessmentOccuranceAndCompetencyScore> getFriendshipAnalysisCompetencyScore(final List<RelationshipSkillsUpdateDTO> relationshipSkillsUpdateList , final boolean isSortData, final AssessmentChildCategory assessmentChildCategory){


        LinkedList<AssessmentOccuranceAndCompetencyScore> list = new LinkedList<>();

        if(assessmentChildCategory == null) {
            for (String[] text : relationshipSkillsUpdateService.getTextList()) {
                list.add(new AssessmentOccuranceAndCompetencyScore(text[0], text[1], 0L));
            }
        }else {
            for (String[] text : relationshipSkillsUpdateService.getTextList(assessmentChildCategory)) {
                list.add(new AssessmentOccuranceAndCompetencyScore(text[0], text[1], 0L));
            }
        }

        for (RelationshipSkillsUpdateDTO relationshipSkillsUpdate : relationshipSkillsUpdateList) {
            for (AssessmentOccuranceAndCompetencyScore assessmentOccuranceAndCompetencyScore : list ){
                // Update text is split on commas with surrounding spaces, so "A , B" yields A and
                // B. Each piece that matches the entry's display text case-insensitively adds one,
                // so "A, A" counts twice for A.
                for (String text : Arrays.asList(relationshipSkillsUpdate.getText().split("\\s*,\\s*"))) {
                    if(assessmentOccuranceAndCompetencyScore.getText_to_display().toLowerCase().trim().equalsIgnoreCase(text.toLowerCase().trim())){
                        // Every entry whose display text equals the matched one exactly is
                        // incremented. For example, if the label list held one text twice, each
                        // matching piece would be seen once per copy in the outer loop and raise
                        // both copies by two.
                        for (AssessmentOccuranceAndCompetencyScore o : list) {
                            if(o.getText_to_display().equals(assessmentOccuranceAndCompetencyScore.getText_to_display())) {
                                o.setCount(o.getCount() + 1);
                                // Adds the update's student id once per matching piece; these ids
                                // drive the later test-result lookup.
                                o.getStudentIds().add(relationshipSkillsUpdate.getStudent_id());
                            }
                        }
                    }
                }
            }
        }

        if(isSortData) {
            // Compares boxed Long counts in reverse to get descending order; equal counts keep
            // label-list order.
            Collections.sort(list, new Comparator<AssessmentOccuranceAndCompetencyScore>() {
                @Override
                public int compare(AssessmentOccuranceAndCompetencyScore u1, AssessmentOccuranceAndCompetencyScore u2) {
                    final Long count1 = u1.getCount();
                    final Long count2 = u2.getCount();
                    return count2.compareTo(count1);
                }
            });
        }

        return list;
    }

    /**
     * Same tally as getFriendshipAnalysisCompetencyScore, but on AssessmentOccurrence entries with
     * a floating-point count and no student ids. Labels come from assessmentChildCategoryTexts
     * when it is non-empty, otherwise from texts.
     */
    public LinkedList<AssessmentOccurrence> getFriendshipAnalysis(final List<RelationshipSkillsUpdateDTO> relationshipSkillsUpdateList , final boolean isSortData, final List<String[]> assessmentChildCategoryTexts, final List<String[]> texts){

        LinkedList<AssessmentOccurrence> list = new LinkedList<>();

        if(AppUtils.isNullOrEmpty(assessmentChildCategoryTexts)) {
            for (String[] text : texts) {
                list.add(new AssessmentOccurrence(0L, text[0], text[1], 0D, 0L, 0D, null));
            }
        }else {
            for (String[] text : assessmentChildCategoryTexts) {
                list.add(new AssessmentOccurrence(0L, text[0], text[1], 0D, 0L, 0D, null));
            }
        }

        for (RelationshipSkillsUpdateDTO relationshipSkillsUpdate : relationshipSkillsUpdateList) {
            for (AssessmentOccurrence assessmentOccurance : list ){
                // Same comma split and case-insensitive, trimmed comparison as the competency
                // tally, so repeated pieces in one update each add one.
                for (String text : Arrays.asList(relationshipSkillsUpdate.getText().split("\\s*,\\s*"))) {
                    if(assessmentOccurance.getText_to_display().toLowerCase().trim().equalsIgnoreCase(text.toLowerCase().trim())){
                        for (AssessmentOccurrence o : list) {
                            // All entries sharing the display text exactly are raised together, as
                            // in the competency tally.
                            if(o.getText_to_display().equals(assessmentOccurance.getText_to_display()))
                                o.setCount(o.getCount() + 1);
                        }
                    }
                }
            }
        }

        if(isSortData) {
            // Descending by the boxed Double count; the sort is stable, so ties keep label order,
            // which getMostAndLeast relies on for its first and last picks.
            Collections.sort(list, new Comparator<AssessmentOccurrence>() {
                @Override
                public int compare(AssessmentOccurrence u1, AssessmentOccurrence u2) {
                    final Double count1 = u1.getCount();
                    final Double count2 = u2.getCount();
                    return count2.compareTo(count1);
                }
            });
        }

        return list;
    }
}

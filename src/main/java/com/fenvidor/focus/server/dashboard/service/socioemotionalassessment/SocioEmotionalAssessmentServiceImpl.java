/*
 * Builds dashboard chart data for socio-emotional test scores, split by timeline bucket. Each
 * result holds an "en" list, plus an "es" list only when the current language is Spanish.
 * getSELStrandsGraphData is the core: it filters students by the request's demographics, groups
 * their test results by timeline, and averages the scores in each bucket. The two comparison
 * methods make narrowed copies of the request through the private copy helper, run the core once
 * per demographic value or dimension, and pass the per-series lists to LabelAndDataHelper. The
 * time-spent method averages app-usage minutes per student per bucket, then attaches the matching
 * score from the core method by label.
 */
package com.fenvidor.focus.server.dashboard.service.socioemotionalassessment;

import com.fenvidor.focus.server.activity.dto.ActivityDTO;
import com.fenvidor.focus.server.activity.repository.ActivityCriteriaRepository;
import com.fenvidor.focus.server.activity.service.ActivityService;
import com.fenvidor.focus.server.dashboard.helper.LabelAndDataHelper;
import com.fenvidor.focus.server.dashboard.model.LabelAndValue;
import com.fenvidor.focus.server.dashboard.model.LabelAndValueScore;
import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;
import com.fenvidor.focus.server.ethnicity.entity.Ethnicity;
import com.fenvidor.focus.server.ethnicity.repository.EthnicityRepository;
import com.fenvidor.focus.server.gender.entity.Gender;
import com.fenvidor.focus.server.gender.repository.GenderRepository;
import com.fenvidor.focus.server.grade.repository.GradeRepository;
import com.fenvidor.focus.server.grade.view.GradeView;
import com.fenvidor.focus.server.language.Language;
import com.fenvidor.focus.server.socioemotionaltestanswer.entity.SocioEmotionalTestAnswer;
import com.fenvidor.focus.server.socioemotionaltestanswer.repository.SocioEmotionalTestAnswerRepository;
import com.fenvidor.focus.server.socioemotionaltestquestion.entity.SocioEmotionalTestQuestion;
import com.fenvidor.focus.server.socioemotionaltestquestion.repository.SocioEmotionalTestQuestionRepository;
import com.fenvidor.focus.server.socioemotionaltestquestionoption.entity.SocioEmotionalTestQuestionOption;
import com.fenvidor.focus.server.socioemotionaltestquestionoption.repository.SocioEmotionalTestQuestionOptionRepository;
import com.fenvidor.focus.server.socioemotionaltestresult.entity.SocioEmotionalTestResult;
import com.fenvidor.focus.server.socioemotionaltestresult.service.SocioEmotionalTestResultService;
import com.fenvidor.focus.server.student.repository.StudentCriteriaRepository;
import com.fenvidor.focus.server.student.service.StudentService;
import com.fenvidor.focus.server.test.wrapper.SocioEmotionalTestDataWrapper;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.utils.DigitUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SocioEmotionalAssessmentServiceImpl implements SocioEmotionalAssessmentService {
    /**
     * Collaborators are field-injected by Spring. Every path uses the student criteria repository
     * and the result service. The question, option and answer repositories are read only when a
     * question type is requested.
     */
    @Autowired
    SocioEmotionalTestResultService socioEmotionalTestResultService;
    @Autowired
    ActivityService activityService;
    @Autowired
    ActivityCriteriaRepository activityCriteriaRepository;
    @Autowired
    SocioEmotionalTestQuestionOptionRepository socioEmotionalTestQuestionOptionRepository;
    @Autowired
    SocioEmotionalTestQuestionRepository socioEmotionalTestQuestionRepository;
    @Autowired
    SocioEmotionalTestAnswerRepository socioEmotionalTestAnswerRepository;
    @Autowired
    GradeRepository gradeRepository;
    @Autowired
    StudentService studentService;
    @Autowired
    StudentCriteriaRepository studentCriteriaRepository;
    @Autowired
    GenderRepository genderRepository;
    @Autowired
    EthnicityRepository ethnicityRepository;
    String forwardSlash = "/";
    /**
     * Each bucket key is a String array: index 0 holds the English label and index 1 the Spanish
     * label. Both output lists are filled in the map's iteration order, so "en" and "es" entries
     * line up by position. Empty buckets still produce a 0.0 point, so every timeline slot appears
     * on the chart.
     */
    @Override
    public LinkedHashMap<String, List<LabelAndValue>> getSELStrandsGraphData(GetDataDashBoardRequest request) {
        // The two false flags are passed to the criteria repository as given. The returned ids
        // limit which results are loaded for the requested timeline.
        List<Long> student_ids = this.studentCriteriaRepository.getStudentIdsByDemographics(request,false,false);
        List<SocioEmotionalTestResult> socioEmotionalTestResultList = this.socioEmotionalTestResultService.getSocioEmotionalTestResultByStudentIds(student_ids, request.getTimeLine());
        LinkedHashMap<String[], List<SocioEmotionalTestResult>> testResultMap = this.socioEmotionalTestResultService.getSocioEmotionalTestResultMapByTimeLine(request.getTimeLine(), socioEmotionalTestResultList, Language.getLanguage());
        Long socio_emotional_test_question_type_id = request.getSocio_emotional_test_question_type_id();
        List<LabelAndValue> labelAndValues_en = new ArrayList<>();
        List<LabelAndValue> labelAndValues_es = new ArrayList<>();
        // With no question type, the stored overall score of each result is averaged. Otherwise
        // each result's score is rebuilt from its answers, counting only the questions of that
        // type.
        if (socio_emotional_test_question_type_id == null) {
            for (String[] keys : testResultMap.keySet()) {
                List<SocioEmotionalTestResult> values = testResultMap.get(keys);
                if (!values.isEmpty()) {
                    double score = 0.0;
                    for (SocioEmotionalTestResult test : values) {
                        score = score + test.getScore();
                        System.out.println("test id " + test.getSocio_emotional_test_result_id() + " test score " + test.getScore() + " score = " + score);
                    }
                    // Plain mean over the results in the bucket; for example, scores 12, 15 and 18
                    // sum to 45, and 45 / 3 gives 15.0. The list is non-empty here, so the divisor
                    // is never zero.
                    double avgScore = score / values.size();
                    System.out.println("Key" + keys[0] + "avgScore  " + avgScore + "  score = " + score + " size (count) = " + values.size());
                    double value = DigitUtils.formatDoubleInTwoDigit(avgScore);
                    labelAndValues_en.add(new LabelAndValue(keys[0], value));
                    // The Spanish list is built only when the current language is Spanish,
                    // matching the final map, which carries "es" only in that case.
                    if (Language.isSpanish()) {
                        labelAndValues_es.add(new LabelAndValue(keys[1], value));
                    }
                } else {
                    labelAndValues_en.add(new LabelAndValue(keys[0], 0.0));
                    if (Language.isSpanish()) {
                        labelAndValues_es.add(new LabelAndValue(keys[1], 0.0));
                    }
                }
            }
        } else {
            // Options and questions are each loaded once per call and reused for every result, but
            // answers are still fetched per result inside the loop.
            SocioEmotionalTestDataWrapper dataWrapper = new SocioEmotionalTestDataWrapper();
            dataWrapper.setOptions(this.socioEmotionalTestQuestionOptionRepository.findAll());
            dataWrapper.setQuestions(this.socioEmotionalTestQuestionRepository.findBySocioEmotionalTestQuestionTypeId(socio_emotional_test_question_type_id));
            for (String[] keys : testResultMap.keySet()) {
                List<SocioEmotionalTestResult> values = testResultMap.get(keys);
                if (!values.isEmpty()) {
                    double score = 0.0;
                    for (SocioEmotionalTestResult test : values) {
                        // total_score restarts at zero for each result, so one student's answers
                        // never carry into the next.
                        int total_score = 0;
                        List<SocioEmotionalTestAnswer> socioEmotionalTestAnswers = this.socioEmotionalTestAnswerRepository.findBySocioEmotionalTestResultId(test.getSocio_emotional_test_result_id());

                        // Questions drive the outer loop, so answers to questions of other types
                        // are ignored. An answer whose question matches but whose option is not in
                        // the option list adds nothing.
                        for (int questionIndex = 0; questionIndex < dataWrapper.getQuestions().size(); questionIndex++) {
                            SocioEmotionalTestQuestion socioEmotionalTestQuestion = dataWrapper.getQuestions().get(questionIndex);
                            for (int answerIndex = 0; answerIndex < socioEmotionalTestAnswers.size(); answerIndex++) {
                                // Picks the answers that belong to the current question; if
                                // several answers match, each one adds its weight.
                                if (socioEmotionalTestQuestion.getSocio_emotional_test_question_id() == socioEmotionalTestAnswers.get(answerIndex).getSocio_emotional_test_question_id()) {
                                    SocioEmotionalTestAnswer socioEmotionalTestAnswer = socioEmotionalTestAnswers.get(answerIndex);
                                    for (int optionIndex = 0; optionIndex < dataWrapper.getOptions().size(); optionIndex++) {
                                        // The first option with the answer's option id supplies
                                        // the weight, and the break ends the option scan there.
                                        if (socioEmotionalTestAnswer.getSocio_emotional_test_question_option_id() == dataWrapper.getOptions().get(optionIndex).getSocio_emotional_test_question_option_id()) {
                                            SocioEmotionalTestQuestionOption socioEmotionalTestQuestionOption = dataWrapper.getOptions().get(optionIndex);
                                            // reversed questions are scored with the option's reverse weight
                                            if (socioEmotionalTestQuestion.isReversed()) {
                                                // Example: an option with weight 4 and reverse
                                                // weight 1 adds 1 on a reversed question and 4 on a
                                                // normal one.
                                                total_score = total_score + socioEmotionalTestQuestionOption.getReverse_weight();
                                                System.out.println("score = " + socioEmotionalTestQuestionOption.getReverse_weight() + " total_score = " + total_score);
                                            } else {
                                                total_score = total_score + socioEmotionalTestQuestionOption.getWeight();
                                                System.out.println("score = " + socioEmotionalTestQuestionOption.getWeight() + " total_score = " + total_score);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // The bucket score is the sum of per-result totals, so the average below
                        // is the mean total per result; for example, totals 20 and 26 give 46 / 2
                        // = 23.0.
                        score = score + total_score;
                        System.out.println("test id " + test.getSocio_emotional_test_result_id() + "  score = " + score);
                    }
                    double avgScore = score / values.size();
                    System.out.println("Key" + keys[0] + "avgScore  " + avgScore + "  score = " + score + " size (count) = " + values.size());
                    double value = DigitUtils.formatDoubleInTwoDigit(avgScore);
                    labelAndValues_en.add(new LabelAndValue(keys[0], value));
                    if (Language.isSpanish()) {
                        labelAndValues_es.add(new LabelAndValue(keys[1], value));
                    }
                } else {
                    // A rounded zero is stored for an empty bucket so that it keeps its slot in
                    // both label lists.
                    double value = DigitUtils.formatDoubleInTwoDigit(0.0);
                    labelAndValues_en.add(new LabelAndValue(keys[0], value));
                    if (Language.isSpanish()) {
                        labelAndValues_es.add(new LabelAndValue(keys[1], value));
                    }
                }
            }
        }
        // A LinkedHashMap keeps "en" ahead of "es" in the returned map's order.
        LinkedHashMap<String, List<LabelAndValue>> graphData = new LinkedHashMap<>();
        graphData.put("en", labelAndValues_en);
        if (Language.isSpanish()) {
            graphData.put("es", labelAndValues_es);
        }
        return graphData;
    }

    /**
     * Only the first non-empty demographic list is used, checked in this order: genders, ages,
     * ethnicity, grade ids. Each of its values becomes one series named by that value. If none is
     * set, both series maps stay empty.
     */
    @Override
    public Object getSingleDemographicComparisonGraphData(GetDataDashBoardRequest request) {
        LinkedHashMap<String, List<LabelAndValue>> graphData_en = new LinkedHashMap<>();
        LinkedHashMap<String, List<LabelAndValue>> graphData_es = new LinkedHashMap<>();
        if (AppUtils.isNotNullOrEmpty(request.getGenders())) {
            // For each gender, the copied request carries just that one gender, so each series
            // shows results for that gender alone. The Spanish series key comes from the Gender
            // entity found by the English name.
            for (String gender : request.getGenders()) {
                Gender genderItem = this.genderRepository.findByGender(gender);
                GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
                getDataDashBoardRequest.getGenders().add(gender);
                // getSELStrandsGraphData runs twice per value, once for each language list. The
                // "es" lookup yields null when the language is not Spanish, but the Spanish map is
                // never returned in that case.
                graphData_en.put(gender, getSELStrandsGraphData(getDataDashBoardRequest).get("en"));
                graphData_es.put(genderItem.getGender_es(), getSELStrandsGraphData(getDataDashBoardRequest).get("es"));
            }
        } else if (AppUtils.isNotNullOrEmpty(request.getAges())) {
            for (Integer age : request.getAges()) {
                GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
                getDataDashBoardRequest.getAges().add(age);
                // Ages have no lookup table, so the same numeric text names the series in both
                // languages.
                graphData_en.put(String.valueOf(age), getSELStrandsGraphData(getDataDashBoardRequest).get("en"));
                graphData_es.put(String.valueOf(age), getSELStrandsGraphData(getDataDashBoardRequest).get("es"));
            }
        } else if (AppUtils.isNotNullOrEmpty(request.getEthnicity())) {

            for (String ethnicity : request.getEthnicity()) {
                // The ethnicity row supplies the Spanish series name; the English name is the
                // request value itself.
                Ethnicity ethnicityItem = this.ethnicityRepository.findByEthnicity(ethnicity);
                GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
                getDataDashBoardRequest.getEthnicity().add(ethnicity);
                graphData_en.put(ethnicity, getSELStrandsGraphData(getDataDashBoardRequest).get("en"));
                graphData_es.put(ethnicityItem.getEthnicity_es(), getSELStrandsGraphData(getDataDashBoardRequest).get("es"));
            }
        } else if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {

            for (Long grade_id : request.getGradeIds()) {
                // Grades are requested by id, so both series names come from the grade view rather
                // than from the request.
                GradeView gradeView = this.gradeRepository.findByGradeId(grade_id);
                GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
                getDataDashBoardRequest.getGradeIds().add(grade_id);
                graphData_en.put(gradeView.getGrade_name(), getSELStrandsGraphData(getDataDashBoardRequest).get("en"));
                graphData_es.put(gradeView.getGrade_name_es(), getSELStrandsGraphData(getDataDashBoardRequest).get("es"));
            }
        }
        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        // The English series map is always converted; the Spanish one is converted only when the
        // language is Spanish.
        graphData.put("en", LabelAndDataHelper.getLabelsAndDatasets(graphData_en));
        if (Language.isSpanish()) {
            graphData.put("es", LabelAndDataHelper.getLabelsAndDatasets(graphData_es));
        }
        return graphData;
    }

    /**
     * Unlike the single-demographic variant, every non-empty dimension is processed, each as one
     * series holding all of its values together. A request with genders and ages therefore yields
     * two series, labelled "Gender" and "Age".
     */
    @Override
    public Object getDemographicComparisonGraphData(GetDataDashBoardRequest request) {
        LinkedHashMap<String, List<LabelAndValue>> graphData_en = new LinkedHashMap<>();
        LinkedHashMap<String, List<LabelAndValue>> graphData_es = new LinkedHashMap<>();
        if (AppUtils.isNotNullOrEmpty(request.getGenders())) {

            // A fresh copy per dimension keeps the filters independent: the gender series is not
            // narrowed by the request's ages or grades.
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getGenders().addAll(request.getGenders());
            LinkedHashMap<String, List<LabelAndValue>> linkedHashMap = getSELStrandsGraphData(getDataDashBoardRequest);
            graphData_en.put("Gender", linkedHashMap.get("en"));
            graphData_es.put("Género", linkedHashMap.get("es"));
        }
        if (AppUtils.isNotNullOrEmpty(request.getAges())) {

            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getAges().addAll(request.getAges());
            LinkedHashMap<String, List<LabelAndValue>> linkedHashMap = getSELStrandsGraphData(getDataDashBoardRequest);
            graphData_en.put("Age", linkedHashMap.get("en"));
            graphData_es.put("Edad", linkedHashMap.get("es"));
        }
        if (AppUtils.isNotNullOrEmpty(request.getEthnicity())) {

            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getEthnicity().addAll(request.getEthnicity());
            LinkedHashMap<String, List<LabelAndValue>> linkedHashMap = getSELStrandsGraphData(getDataDashBoardRequest);
            graphData_en.put("Ethnicity", linkedHashMap.get("en"));
            graphData_es.put("Etnia", linkedHashMap.get("es"));
        }
        if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {

            // Same pattern for grade ids. The series names are the fixed English and Spanish words
            // for grade, not individual grade names.
            GetDataDashBoardRequest getSocioEmotionalDataAnalyticsRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getSocioEmotionalDataAnalyticsRequest.getGradeIds().addAll(request.getGradeIds());
            LinkedHashMap<String, List<LabelAndValue>> linkedHashMap = getSELStrandsGraphData(getSocioEmotionalDataAnalyticsRequest);
            graphData_en.put("Grade", linkedHashMap.get("en"));
            graphData_es.put("Grado", linkedHashMap.get("es"));
        }
        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        graphData.put("en", LabelAndDataHelper.getLabelsAndDatasets(graphData_en));
        if (Language.isSpanish()) {
            graphData.put("es", LabelAndDataHelper.getLabelsAndDatasets(graphData_es));
        }
        return graphData;
    }

    /**
     * Produces one point per activity timeline bucket, holding the average minutes of app use per
     * selected student. It then fills in that bucket's socio-emotional score from
     * getSELStrandsGraphData for the same request, matched by label.
     */
    @Override
    public Object getTimeSpentAndSELStrandsGraphData(GetDataDashBoardRequest request) {
        List<Long> student_ids = this.studentCriteriaRepository.getStudentIdsByDemographics(request, false, false);
        // Activities are loaded for the same student ids and timeline as the scores, so both sets
        // of buckets come from one filter.
        List<ActivityDTO> activityList = this.activityCriteriaRepository.getTimeSpentByStudentIds(student_ids, request.getTimeLine());
        LinkedHashMap<String[], List<ActivityDTO>> activityMap = this.activityService.getActivityMapByTimeLine(request.getTimeLine(), activityList, Language.getLanguage());
        LinkedHashMap<String, List<LabelAndValue>> linkedHashMap = getSELStrandsGraphData(request);
        List<LabelAndValue> labelAndValueList_en = linkedHashMap.get("en");
        List<LabelAndValue> labelAndValueList_es = linkedHashMap.get("es");
        List<LabelAndValueScore> labelAndValueScoreList_en = new ArrayList<>();
        List<LabelAndValueScore> labelAndValueScoreList_es = new ArrayList<>();
        int tempInt = 100;
        for (String[] keys : activityMap.keySet()) {
            List<ActivityDTO> values = activityMap.get(keys);
            if (!values.isEmpty()) {
                double appUsedTime = 0.0;
                for (ActivityDTO activity : values) {
                    // duration in whole seconds
                    double differnce = (activity.getEnd_date_time().getTime() - activity.getStart_date_time().getTime()) / 1000L;
                    // The millisecond difference is divided as a long, so the fraction is dropped
                    // before conversion. Spans under one second, including zero or negative ones,
                    // are skipped.
                    if (differnce >= 1) {
                        appUsedTime = appUsedTime + differnce;
                    }
                }
                // Requires a positive total and at least one student id, which also keeps the
                // student-count divisor from being zero.
                if (appUsedTime >= 1 && AppUtils.isNotNullOrEmpty(student_ids)) {
                    System.out.println("key " + keys[0] + " App Used Time in seconds " + appUsedTime + " in minutes " + (appUsedTime / 60) + " Student Size " + student_ids.size() + " AVG Time " + (appUsedTime / 60) / student_ids.size());
                    // The nested getAverage calls follow the ratio printed above: seconds over 60,
                    // then over the number of selected students, including those with no activity.
                    // For example, 3000 seconds is 50 minutes, and 50 minutes over 4 students
                    // gives 12.5.
                    double value = DigitUtils.formatDoubleInTwoDigit(DigitUtils.getAverage(DigitUtils.getAverage(appUsedTime, 60.0), student_ids.size()));
                    // The score field starts at 0.0 and is replaced only in the matching pass
                    // below.
                    labelAndValueScoreList_en.add(new LabelAndValueScore(keys[0], value, 0.0));
                    if (Language.isSpanish()) {
                        labelAndValueScoreList_es.add(new LabelAndValueScore(keys[1], value, 0.0));
                    }
                } else {
                    double value = DigitUtils.formatDoubleInTwoDigit(0.0);
                    labelAndValueScoreList_en.add(new LabelAndValueScore(keys[0], value, 0.0));
                    if (Language.isSpanish()) {
                        labelAndValueScoreList_es.add(new LabelAndValueScore(keys[1], value, 0.0));
                    }
                }
            } else {
                double value = DigitUtils.formatDoubleInTwoDigit(0.0);
                labelAndValueScoreList_en.add(new LabelAndValueScore(keys[0], value, 0.0));
                if (Language.isSpanish()) {
                    labelAndValueScoreList_es.add(new LabelAndValueScore(keys[1], value, 0.0));
                }
            }
            tempInt = tempInt + 100;
        }
        // Matching pass: for each time bucket, every score point is scanned, and a score is copied
        // only when the English labels are equal. Buckets with no matching score point keep 0.0.
        for (int i = 0; i < labelAndValueScoreList_en.size(); i++) {
            LabelAndValueScore labelAndValueScore_en = labelAndValueScoreList_en.get(i);
            LabelAndValueScore labelAndValueScore_es = null;
            if (Language.isSpanish()) {
                labelAndValueScore_es = labelAndValueScoreList_es.get(i);
            }
            for (int j = 0; j < labelAndValueList_en.size(); j++) {
                LabelAndValue labelAndValue_en = labelAndValueList_en.get(j);
                if (labelAndValueScore_en.getxLabel().equals(labelAndValue_en.getxLabel())) {
                    labelAndValueScore_en.setScore(DigitUtils.formatDoubleInTwoDigit(labelAndValue_en.getValue()));
                }
                if (Language.isSpanish()) {
                    // The Spanish score list is read at the same index j as the English one. This
                    // relies on getSELStrandsGraphData filling both lists in the same order.
                    LabelAndValue labelAndValue_es = labelAndValueList_es.get(j);
                    if (labelAndValueScore_es.getxLabel().equals(labelAndValue_es.getxLabel())) {
                        labelAndValueScore_es.setScore(DigitUtils.formatDoubleInTwoDigit(labelAndValue_es.getValue()));
                    }
                }
            }
        }
        // As in the other methods, the result carries "es" only in Spanish mode; otherwise the
        // Spanish list built above is dropped.
        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        graphData.put("en", labelAndValueScoreList_en);
        if (Language.isSpanish()) {
            graphData.put("es", labelAndValueScoreList_es);
        }
        return graphData;
    }

    /**
     * Copies only the timeline, question type, graph type and date range. All demographic filters
     * are left unset, so each caller adds exactly the one dimension it wants to compare.
     */
    private GetDataDashBoardRequest getGetDataDashBoardRequestWithReqeuest(GetDataDashBoardRequest request) {
        GetDataDashBoardRequest getDataDashBoardRequest = new GetDataDashBoardRequest();
        getDataDashBoardRequest.setTimeLine(request.getTimeLine());
        getDataDashBoardRequest.setSocio_emotional_test_question_type_id(request.getSocio_emotional_test_question_type_id());
        getDataDashBoardRequest.setGraphType(request.getGraphType());
        getDataDashBoardRequest.setFromDate(request.getFromDate());
        getDataDashBoardRequest.setToDate(request.getToDate());
        return getDataDashBoardRequest;
    }

}

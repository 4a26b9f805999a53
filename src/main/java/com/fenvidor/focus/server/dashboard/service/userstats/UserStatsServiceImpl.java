/*
 * Builds the data behind dashboard charts about students and instructors: overall counts and
 * shares, instructors per grade, student counts and per-period averages by gender, age, ethnicity
 * and grade, login activity per timeline bucket and per hour of day, and operating-system and
 * browser splits. Most public methods return a LinkedHashMap with an "en" entry and, when
 * Language.isSpanish() is true, an "es" entry whose values are often the very same list objects
 * under translated keys. Demographic methods run one query for all requested values of a
 * dimension, then count each value in memory. Per-grade instructor methods copy the request with
 * getGetDataDashBoardRequestWithReqeuest, add one grade id and query once per grade. Results are
 * built in LinkedHashMap and LinkedList, so the order in which request values, grades, buckets and
 * slots are inserted is kept in the output.
 */
package com.fenvidor.focus.server.dashboard.service.userstats;

import com.fenvidor.focus.server.account.repository.AccountRepository;
import com.fenvidor.focus.server.account.view.AccountView;
import com.fenvidor.focus.server.activity.dto.ActivityDTO;
import com.fenvidor.focus.server.activity.repository.ActivityCriteriaRepository;
import com.fenvidor.focus.server.activity.service.ActivityService;
import com.fenvidor.focus.server.dashboard.helper.LabelAndDataHelper;
import com.fenvidor.focus.server.dashboard.model.LabelAndValue;
import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;
import com.fenvidor.focus.server.ethnicity.entity.Ethnicity;
import com.fenvidor.focus.server.ethnicity.repository.EthnicityRepository;
import com.fenvidor.focus.server.gender.entity.Gender;
import com.fenvidor.focus.server.gender.repository.GenderRepository;
import com.fenvidor.focus.server.grade.entity.Grade;
import com.fenvidor.focus.server.grade.repository.GradeRepository;
import com.fenvidor.focus.server.grade.service.GradeService;
import com.fenvidor.focus.server.grade.view.GradeView;
import com.fenvidor.focus.server.instructor.repository.InstructorCriteriaRepository;
import com.fenvidor.focus.server.instructor.repository.InstructorRepository;
import com.fenvidor.focus.server.instructor.view.InstructorView;
import com.fenvidor.focus.server.language.Language;
import com.fenvidor.focus.server.student.dto.StudentDTO;
import com.fenvidor.focus.server.student.repository.StudentCriteriaRepository;
import com.fenvidor.focus.server.student.repository.StudentRepository;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.utils.DateUtils;
import com.fenvidor.focus.server.utils.DigitUtils;
import com.fenvidor.focus.server.utils.TimeUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Keeps no per-request state: every method builds its maps and lists locally and reads only the
 * injected repositories and services, plus forwardSlash.
 */
@Service
public class UserStatsServiceImpl implements UserStatsService {
    @Autowired
    AccountRepository accountRepository;
    @Autowired
    GradeRepository gradeRepository;
    @Autowired
    StudentRepository studentRepository;
    @Autowired
    InstructorRepository instructorRepository;
    @Autowired
    InstructorCriteriaRepository instructorCriteriaRepository;
    @Autowired
    ActivityService activityService;
    @Autowired
    ActivityCriteriaRepository activityCriteriaRepository;
    @Autowired
    StudentCriteriaRepository studentCriteriaRepository;
    @Autowired
    GradeService gradeService;
    @Autowired
    GenderRepository genderRepository;
    @Autowired
    EthnicityRepository ethnicityRepository;

    /**
     * Separator placed only into the printed percentage heading lines; no calculation reads it.
     */
    String forwardSlash = "/";

    /**
     * Counts students and instructors and reports each group's count and its percentage of the
     * combined total. The counts are restricted to records created between the two dates when both
     * are given. Example: 30 students and 10 instructors give totalCount 40, and both percentage
     * calls receive 40 as the denominator. Unlike the other methods here, the "es" entry is added
     * unconditionally.
     */
    @Override
    public Object getOverall(GetDataDashBoardRequest request) {
        System.out.println("-----------------------OVERALL-----------------------------");

        String fromDate = DateUtils.getDateInString(request.getFromDate());
        String toDate = DateUtils.getDateInString(request.getToDate());

        // Unless both converted dates pass AppUtils.isNotNullOrEmpty, both counts fall back to the
        // unfiltered repository totals, so a half-set range is treated like no range at all.
        long studentCount = (AppUtils.isNotNullOrEmpty(fromDate) && AppUtils.isNotNullOrEmpty(toDate)) ? studentRepository.getCountByCreatedAtBetweenFromDateAndToDate(fromDate, toDate) : studentRepository.getCount();
        long instructorCount = (AppUtils.isNotNullOrEmpty(fromDate) && AppUtils.isNotNullOrEmpty(toDate)) ? instructorRepository.getCountByCreatedAtBetweenFromDateAndToDate(fromDate, toDate) : instructorRepository.getCount();
        long totalCount = studentCount + instructorCount;

        System.out.println("Stduent's count\t\t\t\t\t" + studentCount);
        System.out.println("Instructor's count\t\t\t\t" + instructorCount);
        System.out.println("------------------------------------------------------------");
        System.out.println("Total count\t\t\t\t\t" + totalCount);

        // Both shares use the same totalCount; with no students and no instructors, both calls
        // receive 0 as the denominator.
        BigDecimal avgStudents = DigitUtils.getPercentageBigDecimal(studentCount, totalCount);
        BigDecimal avgInstructors = DigitUtils.getPercentageBigDecimal(instructorCount, totalCount);

        System.out.println("------------------------------------------------------------");
        System.out.println("---------Percentage = (Value " + forwardSlash + " Total Value) \ufffd 100-----------");

        System.out.println("Average Stduents\t\t\t\t" + avgStudents);
        System.out.println("Average Instructors\t\t\t\t" + avgInstructors);

        // The Spanish map reuses the same two list objects as the English one, only under
        // translated labels, so a later change to either list shows in both languages.
        LinkedHashMap<String, LinkedList<Object>> graphData_en = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedList<Object>> graphData_es = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<Object>>> graphData = new LinkedHashMap<>();

        // Each list is positional, with index 0 the count and index 1 the percentage, the same
        // layout the per-grade and demographic maps use.
        LinkedList<Object> studentsList = new LinkedList<>();
        studentsList.add(studentCount);
        studentsList.add(avgStudents);
        graphData_en.put("Students", studentsList);
        graphData_es.put("Estudiantes", studentsList);

        LinkedList<Object> instructorsList = new LinkedList<>();
        instructorsList.add(instructorCount);
        instructorsList.add(avgInstructors);
        graphData_en.put("Instructors", instructorsList);
        graphData_es.put("Instructores", instructorsList);

        graphData.put("en", graphData_en);
        graphData.put("es", graphData_es);
        return graphData;
    }


    /**
     * Builds the per-grade instructor table over the request's own dates. Only when Spanish output
     * is on, it also builds a copy keyed by Language.getGradeKey, with each grade looked up by its
     * English name. The three-argument collect with LinkedHashMap::new keeps grade order, and its
     * Map::putAll combiner is not called on this sequential stream. The "Total" row is also passed
     * through findByGradeName and getGradeKey, so its Spanish key depends on how those treat a
     * name that may match no grade.
     */
    @Override
    public Object getTeachers(GetDataDashBoardRequest request) {

        System.out.println("------------------------------------ TEACHERS ---------------------------------------");

        LinkedHashMap<String, LinkedHashMap<String, LinkedList<Object>>> graphData = new LinkedHashMap<>();
        // The English table is the source of the Spanish one, so grade order and the trailing
        // Total row carry over.
        LinkedHashMap<String, LinkedList<Object>> graphData_en = getTeachersByGrade(request, request.getFromDate(), request.getToDate());
        graphData.put("en", graphData_en);

        if (Language.isSpanish()) {
            LinkedHashMap<String, LinkedList<Object>> graphData_es = graphData_en.entrySet()
                    .stream()
                    .collect(LinkedHashMap::new, (map, entry) -> map.put(
                            Language.getGradeKey(entry.getKey(), gradeRepository.findByGradeName(entry.getKey()), Language.getLanguage()), entry.getValue()), Map::putAll);
            graphData.put("es", graphData_es);
        }
        return graphData;
    }


    /**
     * Works in two passes. The first counts, for each grade in the order the repository returns
     * them, the instructor ids in that grade and creation range. The second turns each count into
     * a two-digit percentage of the sum of all counts and appends a "Total" row. The dates are
     * passed to the repository unchanged.
     */
    public LinkedHashMap<String, LinkedList<Object>> getTeachersByGrade(GetDataDashBoardRequest request, Date fromDate, Date toDate) {

        System.out.println("------------------------------------ TEACHERS BY GRADE ---------------------------------------");


        List<GradeView> gradeViews = gradeRepository.getGradesOrderByGradeId();

        LinkedHashMap<String, Long> gradeAndCountMap = new LinkedHashMap<>();
        Long totalCount = 0l;
        for (int i = 0; i < gradeViews.size(); i++) {

            String key = gradeViews.get(i).getGrade_name();
            // Each grade is a separate query, and the count is the size of the returned id list.
            Long count = (long) instructorCriteriaRepository.getInstructorIdsByGradeIdAndCreatedAtBetweenFromDateAndToDate(gradeViews.get(i).getGrade_id(), fromDate, toDate).size();
            totalCount = totalCount + count;
            // gradeAndCountMap is keyed by grade name. Two grades with the same name would leave
            // one entry holding the later count, while totalCount still includes both.
            gradeAndCountMap.put(key, count);

            System.out.println(key + " \t\t\t\t" + count);

        }

        System.out.println("-----------------------------------------------------------------------------");
        System.out.println("Total \t\t\t\t" + totalCount);
        System.out.println("----------------Percentage = (Value " + forwardSlash + " Total Value) \ufffd 100---------------------");


        LinkedHashMap<String, LinkedList<Object>> graphData = new LinkedHashMap<>();

        Double totalPercentage = 0d;
        for (String key : gradeAndCountMap.keySet()) {
            LinkedList<Object> list = new LinkedList<>();
            Long count = gradeAndCountMap.get(key);
            list.add(count);
            // Each percentage is taken against the final totalCount, which is why all counting had
            // to finish in the first loop before any percentage is made.
            BigDecimal percentag = DigitUtils.getPercentageBigDecimalInTwoDigit(count, totalCount);
            list.add(percentag);
            // The Total row's percentage is the sum of the rounded row values, not a recomputation
            // from counts, so row rounding carries into it: three rows each stored as 33.33 give a
            // Total of 99.99.
            totalPercentage = totalPercentage + percentag.doubleValue();
            System.out.println(key + " \t\t\t\t" + count + "\t\t" + totalCount + "\t\t" + percentag);
            graphData.put(key, list);
        }

        // Adding decimal values as doubles can leave long binary fractions, so the sum is
        // reformatted before it becomes a BigDecimal and is stored.
        totalPercentage = DigitUtils.formatDouble(totalPercentage);

        LinkedList<Object> list = new LinkedList<>();
        list.add(totalCount);
        list.add(DigitUtils.formatBigDecimalInTwoDigit(new BigDecimal(totalPercentage)));
        // "Total" is inserted after all grades, so it is the last entry, and getTeachers
        // translates it along with the grade keys.
        graphData.put("Total", list);


        System.out.println("-----------------------------------------------------------------------------");
        System.out.println("Total \t\t\t\t" + totalCount + "\t\t" + totalCount + "\t\t" + totalPercentage);
        return graphData;
    }

    /**
     * For each demographic dimension present in the request, builds a map from each requested
     * value to four student averages from getStudent: daily, weekly, monthly and yearly. The
     * default range runs from firstStudentCreatedDate passed through DateUtils.setTimeToFromDate
     * to the current date passed through setTimeToToDate. Dimensions whose request list fails
     * AppUtils.isNotNullOrEmpty are left out of both language maps.
     */
    @Override
    public Object getStudents(GetDataDashBoardRequest request) {
        System.out.println("------------------------------User Stats's Student --------------------------------");

        Date firstStudentCreatedDate = studentRepository.getFirstStudentCreatedDate();
        // With no students at all, both ends of the default range come from today's date.
        Date fromDate = firstStudentCreatedDate == null ? DateUtils.setTimeToFromDate(new Date()) : DateUtils.setTimeToFromDate(firstStudentCreatedDate);
        Date toDate = DateUtils.setTimeToToDate(new Date());
        // If user set the date then set the date otherwise, use default date
        if (request.getFromDate() != null && request.getToDate() != null) {
            // Only both dates together replace the defaults; a request carrying just one of them
            // keeps the computed range.
            fromDate = request.getFromDate();
            toDate = request.getToDate();
        }
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<Object>>> graphData_en = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<Object>>> graphData_es = new LinkedHashMap<>();

        System.out.println("----------------------------- Gender------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getGenders())) {
            LinkedHashMap<String, LinkedList<Object>> genders_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<Object>> genders_es = new LinkedHashMap<>();
            // One query fetches students for all requested genders at once, and the loop then
            // counts each gender in memory instead of querying per value.
            List<StudentDTO> studentsOfGenders = getStudentsByAllGender(request);
            for (String gender : request.getGenders()) {
                System.out.println("----------------------------- " + gender + "------------------------------");
                // The match ignores case, so a request value "female" counts students stored as
                // "Female".
                long count = studentsOfGenders.stream().filter(c -> c.getGender().equalsIgnoreCase(gender)).count();
                genders_en.put(gender, getStudent(count, fromDate, toDate, request.getTimeZone()));
                // The Spanish key is looked up by the request's value, and its value is the same
                // list object as the English entry, so both languages share one set of averages.
                genders_es.put(genderRepository.findByGender(gender).getGender_es(), genders_en.get(gender));
            }
            graphData_en.put("Gender", genders_en);
            graphData_es.put("G\u00e9nero", genders_es);
        }

        System.out.println("----------------------------- Age ------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getAges())) {
            LinkedHashMap<String, LinkedList<Object>> ages_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<Object>> ages_es = new LinkedHashMap<>();
            List<StudentDTO> studentsOfAges = getStudentsByAllAge(request);
            for (Integer age : request.getAges()) {
                System.out.println("----------------------------- " + age + "------------------------------");
                // Age is recomputed from each student's date of birth at the time of the call, so
                // the same student can move into a different age bucket on a later day.
                long count = studentsOfAges.stream().filter(c -> TimeUtils.getAge(c.getDate_of_birth()) == age).count();
                ages_en.put(String.valueOf(age), getStudent(count, fromDate, toDate, request.getTimeZone()));
                // Ages need no translation, so both maps use the same string key and the same
                // list.
                ages_es.put(String.valueOf(age), ages_en.get(String.valueOf(age)));
            }
            graphData_en.put("Age", ages_en);
            graphData_es.put("Edad", ages_es);
        }


        System.out.println("----------------------------- Ethnicity------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getEthnicity())) {
            LinkedHashMap<String, LinkedList<Object>> ethnicityMap_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<Object>> ethnicityMap_es = new LinkedHashMap<>();
            List<StudentDTO> studentsOfEthnicities = getStudentsByAllEthnicity(request);
            for (String ethnicity : request.getEthnicity()) {
                System.out.println("----------------------------- " + ethnicity + "------------------------------");
                long count = studentsOfEthnicities.stream().filter(c -> c.getEthnicity().equalsIgnoreCase(ethnicity)).count();
                Ethnicity ethnicityItem = ethnicityRepository.findByEthnicity(ethnicity);
                // Here the English key is the ethnicity name from the repository record, not the
                // request string, so its spelling and case follow the stored record.
                ethnicityMap_en.put(ethnicityItem.getEthnicity(), getStudent(count, fromDate, toDate, request.getTimeZone()));
                ethnicityMap_es.put(ethnicityItem.getEthnicity_es(), ethnicityMap_en.get(ethnicityItem.getEthnicity()));
            }
            graphData_en.put("Ethnicity", ethnicityMap_en);
            graphData_es.put("Etnia", ethnicityMap_es);
        }


        System.out.println("----------------------------- Grade------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
            LinkedHashMap<String, LinkedList<Object>> grades_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<Object>> grades_es = new LinkedHashMap<>();
            List<StudentDTO> studentsOfGrades = getStudentsByAllGrade(request);
            for (Long grade_id : request.getGradeIds()) {
                System.out.println("-----------------------------" + grade_id + "------------------------------");
                // Objects.equals compares the boxed Long ids by value; == would compare references
                // and miss equal ids outside the small cached range.
                long count = studentsOfGrades.stream().filter(c -> Objects.equals(c.getGrade_id(), grade_id)).count();
                GradeView gradeView = gradeRepository.findByGradeId(grade_id);
                // Both maps are keyed by grade names, so two requested ids whose grades share a
                // name end up as one entry holding the later id's averages.
                grades_en.put(gradeView.getGrade_name(), getStudent(count, fromDate, toDate, request.getTimeZone()));
                grades_es.put(gradeView.getGrade_name_es(), grades_en.get(gradeView.getGrade_name()));
            }
            graphData_en.put("Grade", grades_en);
            graphData_es.put("Grado", grades_es);
        }


        // The "es" entry is added only when Language.isSpanish() is true, although the Spanish
        // maps are filled in either case.
        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        graphData.put("en", graphData_en);
        if (Language.isSpanish()) {
            graphData.put("es", graphData_es);
        }

        return graphData;
    }

    /**
     * Returns four values in fixed order: daily, weekly, monthly and yearly. Each comes from
     * DigitUtils.getAverageBigDecimal, given the count and the number of days, weeks, months or
     * years between the dates in the supplied time zone; the log lines show this pair as Size /
     * Days and so on. Example: a count of 60 over a range DateUtils counts as 30 days passes
     * (60.0, 30.0) to the daily average. A count of zero skips all date arithmetic and adds four
     * zero values, so the list always has four entries.
     */
    public LinkedList<Object> getStudent(long count, Date fromDate, Date toDate, TimeZone timeZone) {
        LinkedList<Object> reportings = new LinkedList<>();
        if (count > 0) {
            // The count is widened to Double because each period length is also held as a Double
            // before averaging.
            Double size = (double) count;

            System.out.println("Student List Size - " + size + " FromDate - " + DateUtils.dailyDateFormat.format(fromDate) + " ToDate - " + DateUtils.dailyDateFormat.format(toDate));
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
            reportings.add(DigitUtils.formateZeroToBigDecimal());
            reportings.add(DigitUtils.formateZeroToBigDecimal());
            reportings.add(DigitUtils.formateZeroToBigDecimal());
            reportings.add(DigitUtils.formateZeroToBigDecimal());
        }

        return reportings;
    }


    /**
     * Picks one demographic dimension and returns its counts and percentages. A type without a
     * case yields an empty map, and a null type makes the switch throw NullPointerException.
     */
    @Override
    public Object getStudentsAndDemographicStrands(GetDataDashBoardRequest request) {
        switch (request.getDemographicType()) {
            case GENDER:
                return getStudentsCountByGenders(request);
            case AGE:
                return getStudentsCountByAges(request);
            case ETHNICITY:
                return getStudentsCountByEthnicity(request);
            case GRADE:
                return getStudentsCountByGrades(request);
            default:
                return new LinkedHashMap<>();
        }
    }


    /**
     * For each requested gender, puts a [count, 0] list in the English map and puts the same list
     * in the Spanish map under the gender's Spanish name. The 0 at index 1 is a placeholder;
     * percentages and the total row come from DigitUtils.addTotalInMapBigDecimal once all counts
     * are known. request.getGenders() must be non-null, since it is iterated without a check.
     */
    public Object getStudentsCountByGenders(GetDataDashBoardRequest request) {
        LinkedHashMap<String, LinkedList<Object>> countAndAvgMap_en = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedList<Object>> countAndAvgMap_es = new LinkedHashMap<>();

        // totalCount adds one count per requested value, so a value listed twice is counted twice
        // while the map keeps one entry for it: ["F", "F"] with 5 matching students gives one
        // entry of 5 and a total of 10.
        Double totalCount = 0d;

        List<StudentDTO> studentsOfGenders = getStudentsByAllGender(request);

        for (String key : request.getGenders()) {

            Gender gender = genderRepository.findByGender(key);

            Long count = studentsOfGenders.stream().filter(c -> c.getGender().equalsIgnoreCase(key)).count();
            totalCount = totalCount + count;

            // List to hold count and percentage
            LinkedList<Object> list = new LinkedList<>();
            list.add(count);
            list.add(0);
            countAndAvgMap_en.put(key, list);
            // The Spanish map shares the list objects of the English map, so when Spanish output
            // is on, the second addTotalInMapBigDecimal call below works on lists the first call
            // has already updated.
            countAndAvgMap_es.put(gender.getGender_es(), countAndAvgMap_en.get(key));

        }
        //// Calculating percentage and add it to list and also store total(count and percentage) at last in Map
        DigitUtils.addTotalInMapBigDecimal(countAndAvgMap_en, totalCount);

        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        graphData.put("en", countAndAvgMap_en);
        if (Language.isSpanish()) {
            DigitUtils.addTotalInMapBigDecimal(countAndAvgMap_es, totalCount);
            graphData.put("es", countAndAvgMap_es);
        }

        return graphData;
    }


    /**
     * Same shape as the gender version. Here the English key is the request string itself, while
     * getStudents uses the stored ethnicity name.
     */
    public Object getStudentsCountByEthnicity(GetDataDashBoardRequest request) {


        LinkedHashMap<String, LinkedList<Object>> countAndAvgMap_en = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedList<Object>> countAndAvgMap_es = new LinkedHashMap<>();

        Double totalCount = 0d;

        List<StudentDTO> studentsOfEthnicities = getStudentsByAllEthnicity(request);


        // The ethnicity list must be non-null; each pass looks up the matching record only to get
        // its Spanish name.
        for (int i = 0; i < request.getEthnicity().size(); i++) {

            String key = request.getEthnicity().get(i);

            Ethnicity ethnicityItem = ethnicityRepository.findByEthnicity(key);
            long count = studentsOfEthnicities.stream().filter(c -> c.getEthnicity().equalsIgnoreCase(key)).count();
            totalCount = totalCount + count;

            // List to hold count and percentage
            LinkedList<Object> list = new LinkedList<>();
            list.add(count);
            list.add(0);
            countAndAvgMap_en.put(key, list);
            countAndAvgMap_es.put(ethnicityItem.getEthnicity_es(), countAndAvgMap_en.get(key));


        }
        //// Calculating percentage and add it to list and also store total(count and percentage) at last in Map
        DigitUtils.addTotalInMapBigDecimal(countAndAvgMap_en, totalCount);
        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        graphData.put("en", countAndAvgMap_en);
        if (Language.isSpanish()) {
            DigitUtils.addTotalInMapBigDecimal(countAndAvgMap_es, totalCount);
            graphData.put("es", countAndAvgMap_es);
        }

        return graphData;
    }

    /**
     * Same shape as the gender version with ages as keys; no Spanish lookup is needed, so both
     * maps use String.valueOf(key) and share the list.
     */
    public Object getStudentsCountByAges(GetDataDashBoardRequest request) {

        LinkedHashMap<String, LinkedList<Object>> countAndAvgMap_en = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedList<Object>> countAndAvgMap_es = new LinkedHashMap<>();

        Double totalCount = 0d;

        List<StudentDTO> studentsOfAges = getStudentsByAllAge(request);

        for (Integer key : request.getAges()) {
            Long count = studentsOfAges.stream().filter(c -> TimeUtils.getAge(c.getDate_of_birth()) == key).count();

            totalCount = totalCount + count;


            // List to hold count and percentage
            LinkedList<Object> list = new LinkedList<>();
            list.add(count);
            list.add(0);
            countAndAvgMap_en.put(String.valueOf(key), list);
            countAndAvgMap_es.put(String.valueOf(key), countAndAvgMap_en.get(String.valueOf(key)));


        }
        //// Calculating percentage and add it to list and also store total(count and percentage) at last in Map
        DigitUtils.addTotalInMapBigDecimal(countAndAvgMap_en, totalCount);
        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        graphData.put("en", countAndAvgMap_en);
        if (Language.isSpanish()) {
            DigitUtils.addTotalInMapBigDecimal(countAndAvgMap_es, totalCount);
            graphData.put("es", countAndAvgMap_es);
        }

        return graphData;
    }

    /**
     * Same shape again, keyed by the grade's English and Spanish names from findByGradeId. Ids are
     * matched against each student's grade id with Objects.equals, so Long values compare by
     * value.
     */
    public Object getStudentsCountByGrades(GetDataDashBoardRequest request) {

        LinkedHashMap<String, LinkedList<Object>> countAndAvgMap_en = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedList<Object>> countAndAvgMap_es = new LinkedHashMap<>();

        double totalCount = 0;

        List<StudentDTO> studentsOfGrades = getStudentsByAllGrade(request);

        for (int i = 0; i < request.getGradeIds().size(); i++) {
            Long key = request.getGradeIds().get(i);

            GradeView gradeView = gradeRepository.findByGradeId(key);

            long count = studentsOfGrades.stream().filter(c -> Objects.equals(c.getGrade_id(), key)).count();


            totalCount = totalCount + count;

            // List to hold count and percentage
            LinkedList<Object> list = new LinkedList<>();
            list.add(count);
            list.add(0);
            countAndAvgMap_en.put(gradeView.getGrade_name(), list);
            countAndAvgMap_es.put(gradeView.getGrade_name_es(), countAndAvgMap_en.get(gradeView.getGrade_name()));


        }
        //// Calculating percentage and add it to list and also store total(count and percentage) at last in Map
        DigitUtils.addTotalInMapBigDecimal(countAndAvgMap_en, totalCount);
        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        graphData.put("en", countAndAvgMap_en);
        if (Language.isSpanish()) {
            DigitUtils.addTotalInMapBigDecimal(countAndAvgMap_es, totalCount);
            graphData.put("es", countAndAvgMap_es);
        }

        return graphData;
    }

    /**
     * Copies the request without any demographic filters and then sets only the ethnicity list, so
     * the query sees the requested ethnicities and none of the caller's gender, age or grade
     * choices. clear() first removes whatever list the new object starts with. Both calls need
     * that list to be non-null and mutable.
     */
    private List<StudentDTO> getStudentsByAllEthnicity(GetDataDashBoardRequest request) {
        GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
        getDataDashBoardRequest.getEthnicity().clear();
        getDataDashBoardRequest.getEthnicity().addAll(request.getEthnicity());

        return studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, true);
    }

    /**
     * Same pattern as getStudentsByAllEthnicity, setting only the gender list on the copy.
     */
    private List<StudentDTO> getStudentsByAllGender(GetDataDashBoardRequest request) {
        GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
        getDataDashBoardRequest.getGenders().clear();
        getDataDashBoardRequest.getGenders().addAll(request.getGenders());

        return studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, true);
    }


    /**
     * Same pattern, setting only the age list on the copy.
     */
    private List<StudentDTO> getStudentsByAllAge(GetDataDashBoardRequest request) {
        GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
        getDataDashBoardRequest.getAges().clear();
        getDataDashBoardRequest.getAges().addAll(request.getAges());

        return studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, true);
    }

    /**
     * Same pattern, setting only the grade id list on the copy.
     */
    private List<StudentDTO> getStudentsByAllGrade(GetDataDashBoardRequest request) {
        GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
        getDataDashBoardRequest.getGradeIds().clear();
        getDataDashBoardRequest.getGradeIds().addAll(request.getGradeIds());

        return studentCriteriaRepository.getStudentsByDemographics(getDataDashBoardRequest, true);
    }


    /**
     * Delegates directly to getLoginAttemptsStudents.
     */
    @Override
    public Object getLoginAttemptsStudentsData(GetDataDashBoardRequest request) {
        return getLoginAttemptsStudents(request);
    }


    /**
     * Fetches student activities of type 1L and lets ActivityService split them into timeline
     * buckets. For each bucket it reports how many distinct students have at least one activity
     * there. Bucket keys are String arrays holding the English label at index 0 and the Spanish
     * label at index 1. Example: a bucket holding activities of students 4, 4 and 7 yields the
     * value 2.
     */
    public Object getLoginAttemptsStudents(GetDataDashBoardRequest request) {

        List<ActivityDTO> activities = activityCriteriaRepository.getAllStudentActivitiesByActivityType(request, 1L);
        // The map is keyed by String[], which hashes by identity, so entries can only be read back
        // with the same array instances; that is why each value is fetched through the key taken
        // from keySet().
        LinkedHashMap<String[], List<ActivityDTO>> activitiesMap = activityService.getActivityMapByTimeLine(request.getTimeLine(), activities, Language.getLanguage());

        LinkedList<LabelAndValue> graphData_en = new LinkedList<>();
        LinkedList<LabelAndValue> graphData_es = new LinkedList<>();
        for (String[] keys : activitiesMap.keySet()) {

            // The set collapses repeat activities by the same student within one bucket.
            LinkedHashSet<Long> ids = new LinkedHashSet<>();

            List<ActivityDTO> values = activitiesMap.get(keys);
            for (int i = 0; i < values.size(); i++) {
                ids.add(values.get(i).getStudent_id());
            }

            graphData_en.add(new LabelAndValue(keys[0], ids.size()));

            if (Language.isSpanish()) {
                graphData_es.add(new LabelAndValue(keys[1], ids.size()));
            }


        }

        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        graphData.put("en", graphData_en);
        if (Language.isSpanish()) {
            graphData.put("es", graphData_es);
        }
        return graphData;
    }


    @Override
    public LinkedList<LabelAndValue> getLoginAttemptsStudentsHourlySlotWiseData(GetDataDashBoardRequest request) {
        return getLoginAttemptsStudentsHourlySlotWise(request);
    }

    /**
     * Counts activities, not distinct students, per hour of day. All timeline buckets are merged
     * into one list, and each activity is tested against each of the 24 slots by its start time in
     * the request's zoned format. Example: an activity starting at 13:45 in the request's zone
     * lands in "13:00-14:00" and is reported as "01:00-02:00 PM". The work grows as 24 times the
     * number of activities, and each test parses three times.
     */
    public LinkedList<LabelAndValue> getLoginAttemptsStudentsHourlySlotWise(GetDataDashBoardRequest request) {

        // The "HH:mm" pattern drops the date and seconds, so only the wall-clock hour and minute
        // in the request's zone decide the slot.
        SimpleDateFormat dateFormat = DateUtils.getSimpleDateFormatWithPatternAndZonedDateTime("HH:mm", request.getZonedDateTime());

        List<ActivityDTO> activities = activityCriteriaRepository.getAllStudentActivitiesByActivityType(request, 1L);
        LinkedHashMap<String[], List<ActivityDTO>> activitiesMap = activityService.getActivityMapByTimeLine(request.getTimeLine(), activities, Language.getLanguage());

        // Activities are flattened back out of the timeline buckets, so only activities that
        // ActivityService placed into a bucket reach the hourly count.
        List<ActivityDTO> allActivites = new ArrayList<>();
        for (String[] keys : activitiesMap.keySet()) {
            allActivites.addAll(activitiesMap.get(keys));
        }

        for (int i = 0; i < allActivites.size(); i++) {
            ActivityDTO dto = allActivites.get(i);
        }


        LinkedHashMap<String, List<ActivityDTO>> hourlyTimeSloteMap = get24HourlyTimeSlots();
        for (String key : hourlyTimeSloteMap.keySet()) {
            List<ActivityDTO> values = new ArrayList<>();

            for (int i = 0; i < allActivites.size(); i++) {
                ActivityDTO value = allActivites.get(i);

                if (activitiesInTimeSlote(dateFormat, key, value)) {
                    values.add(value);
                }
            }
            // Replacing the value of an existing key does not change the structure of an
            // insertion-ordered LinkedHashMap, so this put is allowed while iterating its keySet.
            hourlyTimeSloteMap.put(key, values);
        }

        LinkedList<LabelAndValue> graphData = new LinkedList<>();

        for (String key24hourKey : hourlyTimeSloteMap.keySet()) {
            String key12hourKey = convert24HourlyTimeSlotsKeyTo12HourlyTimeSlotsKey(key24hourKey);
            // Every slot is reported, including empty ones, so the list always has 24 entries in
            // order from midnight.
            graphData.add(new LabelAndValue(key12hourKey, hourlyTimeSloteMap.get(key24hourKey).size()));
        }

        return graphData;
    }

    /**
     * Returns a new map on each call because callers overwrite its values. The key text is parsed
     * elsewhere: activitiesInTimeSlote splits each key on "-" into two "HH:mm" times, and
     * convert24HourlyTimeSlotsKeyTo12HourlyTimeSlotsKey matches keys exactly. A change to any key
     * must be made in all three places.
     */
    private LinkedHashMap<String, List<ActivityDTO>> get24HourlyTimeSlots() {
        // Create Map for hourly wise time slots
        LinkedHashMap<String, List<ActivityDTO>> timeSloteMap = new LinkedHashMap<>();
        timeSloteMap.put("00:00-01:00", new ArrayList<>());
        timeSloteMap.put("01:00-02:00", new ArrayList<>());
        timeSloteMap.put("02:00-03:00", new ArrayList<>());
        timeSloteMap.put("03:00-04:00", new ArrayList<>());
        timeSloteMap.put("04:00-05:00", new ArrayList<>());
        timeSloteMap.put("05:00-06:00", new ArrayList<>());
        timeSloteMap.put("06:00-07:00", new ArrayList<>());
        timeSloteMap.put("07:00-08:00", new ArrayList<>());
        timeSloteMap.put("08:00-09:00", new ArrayList<>());
        timeSloteMap.put("09:00-10:00", new ArrayList<>());
        timeSloteMap.put("10:00-11:00", new ArrayList<>());
        timeSloteMap.put("11:00-12:00", new ArrayList<>());
        timeSloteMap.put("12:00-13:00", new ArrayList<>());
        timeSloteMap.put("13:00-14:00", new ArrayList<>());
        timeSloteMap.put("14:00-15:00", new ArrayList<>());
        timeSloteMap.put("15:00-16:00", new ArrayList<>());
        timeSloteMap.put("16:00-17:00", new ArrayList<>());
        timeSloteMap.put("17:00-18:00", new ArrayList<>());
        timeSloteMap.put("18:00-19:00", new ArrayList<>());
        timeSloteMap.put("19:00-20:00", new ArrayList<>());
        timeSloteMap.put("20:00-21:00", new ArrayList<>());
        timeSloteMap.put("21:00-22:00", new ArrayList<>());
        timeSloteMap.put("22:00-23:00", new ArrayList<>());
        // This slot ends at "00:00", which activitiesInTimeSlote treats as the midnight after
        // 23:00 rather than before it.
        timeSloteMap.put("23:00-00:00", new ArrayList<>());
        return timeSloteMap;
    }

    /**
     * Maps each slot key to a 12-hour label by exact string match; any other string returns "".
     * Noon becomes "12:00-01:00 PM" and midnight "12:00-01:00 AM".
     */
    private String convert24HourlyTimeSlotsKeyTo12HourlyTimeSlotsKey(String key24HourlyTimeSlots) {
        switch (key24HourlyTimeSlots) {
            case "00:00-01:00":
                return "12:00-01:00 AM";
            case "01:00-02:00":
                return "01:00-02:00 AM";
            case "02:00-03:00":
                return "02:00-03:00 AM";
            case "03:00-04:00":
                return "03:00-04:00 AM";
            case "04:00-05:00":
                return "04:00-05:00 AM";
            case "05:00-06:00":
                return "05:00-06:00 AM";
            case "06:00-07:00":
                return "06:00-07:00 AM";
            case "07:00-08:00":
                return "07:00-08:00 AM";
            case "08:00-09:00":
                return "08:00-09:00 AM";
            case "09:00-10:00":
                return "09:00-10:00 AM";
            case "10:00-11:00":
                return "10:00-11:00 AM";
            case "11:00-12:00":
                return "11:00-12:00 AM";
            case "12:00-13:00":
                return "12:00-01:00 PM";
            case "13:00-14:00":
                return "01:00-02:00 PM";
            case "14:00-15:00":
                return "02:00-03:00 PM";
            case "15:00-16:00":
                return "03:00-04:00 PM";
            case "16:00-17:00":
                return "04:00-05:00 PM";
            case "17:00-18:00":
                return "05:00-06:00 PM";
            case "18:00-19:00":
                return "06:00-07:00 PM";
            case "19:00-20:00":
                return "07:00-08:00 PM";
            case "20:00-21:00":
                return "08:00-09:00 PM";
            case "21:00-22:00":
                return "09:00-10:00 PM";
            case "22:00-23:00":
                return "10:00-11:00 PM";
            case "23:00-00:00":
                return "11:00-12:00 PM";
            default:
                return "";
        }
    }

    /**
     * Tests whether the activity's start time of day falls inside the slot. Each time is parsed as
     * HH:mm only, so all three land on the same base date and can be compared directly. The start
     * is inclusive and the end exclusive; seconds are dropped by the format, so a start at 01:00:30
     * counts in the slot that starts at 01:00.
     */
    private Boolean activitiesInTimeSlote(SimpleDateFormat dateFormat, String timeSlote, ActivityDTO activity) {
        try {
            String[] parts = timeSlote.split("-");
            String string1 = parts[0];
            Date time1 = dateFormat.parse(string1);
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(time1);
            // The start, the end and the activity time are all moved forward one day together, so
            // their order is unchanged; the end of the 23:00 slot below is the one exception.
            calendar1.add(Calendar.DATE, 1);


            String string2 = parts[1];
            Date time2 = dateFormat.parse(string2);
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(time2);

            // The last slot ends at midnight of the following day
            if (string1.equals("23:00")) {
                // "00:00" parses to the very start of the base day, so this end gets two days
                // instead of one. That puts it one hour after the shifted 23:00 start, and an
                // activity at 23:30 then counts in this slot.
                calendar2.add(Calendar.DATE, 2);
            } else {
                calendar2.add(Calendar.DATE, 1);
            }


            // Formatting and then parsing with the same zoned format reduces the activity's start
            // to its hour and minute on the base date, so it compares directly with the slot
            // bounds.
            String someRandomTime = dateFormat.format(activity.getStart_date_time());
            Date d = dateFormat.parse(someRandomTime);
            Calendar calendar3 = Calendar.getInstance();
            calendar3.setTime(d);
            calendar3.add(Calendar.DATE, 1);

            Date x = calendar3.getTime();

            if (!x.before(calendar1.getTime()) && x.before(calendar2.getTime())) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * For each requested grade id, runs getLoginAttemptsTeachers on a copy restricted to that
     * grade and collects the English and Spanish series under the grade's names. Both maps are
     * then passed to LabelAndDataHelper.getLabelsAndDatasets. With no grade ids, the helper
     * receives empty maps.
     */
    @Override
    public Object getLoginAttemptsTeachersData(GetDataDashBoardRequest request) {
        LinkedHashMap<String, List<LabelAndValue>> graphData_en = new LinkedHashMap<>();
        LinkedHashMap<String, List<LabelAndValue>> graphData_es = new LinkedHashMap<>();
        if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
            for (Long grade_id : request.getGradeIds()) {
                GradeView gradeView = gradeRepository.findByGradeId(grade_id);
                GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
                // The copy does not take the caller's grade ids, and unlike the demographic
                // helpers there is no clear() here, so the query sees this grade plus whatever the
                // new request's list starts with.
                getDataDashBoardRequest.getGradeIds().add(grade_id);
                LinkedHashMap<String, LinkedList<LabelAndValue>> values = getLoginAttemptsTeachers(getDataDashBoardRequest);
                graphData_en.put(gradeView.getGrade_name(), values.get("en"));
                if (Language.isSpanish()) {
                    // values holds an "es" entry only when Language.isSpanish() was true inside
                    // getLoginAttemptsTeachers, the same flag this branch checks.
                    graphData_es.put(gradeView.getGrade_name_es(), values.get("es"));
                }
            }
        }
        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        graphData.put("en", LabelAndDataHelper.getLabelsAndDatasets(graphData_en));
        if (Language.isSpanish()) {
            graphData.put("es", LabelAndDataHelper.getLabelsAndDatasets(graphData_es));
        }

        return graphData;
    }

    /**
     * Instructor counterpart of getLoginAttemptsStudents. For each timeline bucket it gives the
     * number of distinct instructor ids among the type-1L activities matching the request. Labels
     * come from index 0 of each bucket key in English and, when Spanish output is on, from index
     * 1.
     */
    public LinkedHashMap<String, LinkedList<LabelAndValue>> getLoginAttemptsTeachers(GetDataDashBoardRequest request) {

        List<ActivityDTO> activities = activityCriteriaRepository.getAllInstructorActivitiesByActivityType(request, 1L);
        LinkedHashMap<String[], List<ActivityDTO>> activitiesMap = activityService.getActivityMapByTimeLine(request.getTimeLine(), activities, Language.getLanguage());

        LinkedList<LabelAndValue> graphData_en = new LinkedList<>();
        LinkedList<LabelAndValue> graphData_es = new LinkedList<>();
        for (String[] keys : activitiesMap.keySet()) {

            LinkedHashSet<Long> ids = new LinkedHashSet<>();

            List<ActivityDTO> values = activitiesMap.get(keys);
            for (int i = 0; i < values.size(); i++) {
                ids.add(values.get(i).getInstructor_id());
            }

            graphData_en.add(new LabelAndValue(keys[0], ids.size()));

            if (Language.isSpanish()) {
                graphData_es.add(new LabelAndValue(keys[1], ids.size()));
            }


        }

        LinkedHashMap<String, LinkedList<LabelAndValue>> graphData = new LinkedHashMap<>();
        graphData.put("en", graphData_en);
        if (Language.isSpanish()) {
            graphData.put("es", graphData_es);
        }
        return graphData;
    }


    /**
     * Builds per-grade hourly login counts for instructors. The Spanish map reuses the English
     * list for each grade, because the slot labels come from
     * convert24HourlyTimeSlotsKeyTo12HourlyTimeSlotsKey and have no Spanish form. That map is
     * filled even when only English is returned.
     */
    @Override
    public Object getLoginAttemptsTeachersHourlySlotWiseData(GetDataDashBoardRequest request) {
        LinkedHashMap<String, List<LabelAndValue>> graphData_en = new LinkedHashMap<>();
        LinkedHashMap<String, List<LabelAndValue>> graphData_es = new LinkedHashMap<>();


        if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
            for (Long grade_id : request.getGradeIds()) {
                GradeView gradeView = gradeRepository.findByGradeId(grade_id);
                GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
                getDataDashBoardRequest.getGradeIds().add(grade_id);

                graphData_en.put(gradeView.getGrade_name(), getLogiAttemptsTeachersHourlySlotWise(getDataDashBoardRequest));
                graphData_es.put(gradeView.getGrade_name_es(), graphData_en.get(gradeView.getGrade_name()));
            }
        }

        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        graphData.put("en", LabelAndDataHelper.getLabelsAndDatasets(graphData_en));
        if (Language.isSpanish()) {
            graphData.put("es", LabelAndDataHelper.getLabelsAndDatasets(graphData_es));
        }

        return graphData;
    }


    /**
     * Same slotting as getLoginAttemptsStudentsHourlySlotWise, applied to instructor activities,
     * with console logging of each activity's start and end and of each slot match.
     */
    public LinkedList<LabelAndValue> getLogiAttemptsTeachersHourlySlotWise(GetDataDashBoardRequest request) {

        SimpleDateFormat dateFormat = DateUtils.getSimpleDateFormatWithPatternAndZonedDateTime("HH:mm", request.getZonedDateTime());

        List<ActivityDTO> activities = activityCriteriaRepository.getAllInstructorActivitiesByActivityType(request, 1L);
        LinkedHashMap<String[], List<ActivityDTO>> activitiesMap = activityService.getActivityMapByTimeLine(request.getTimeLine(), activities, Language.getLanguage());

        List<ActivityDTO> allActivites = new ArrayList<>();
        for (String[] keys : activitiesMap.keySet()) {
            allActivites.addAll(activitiesMap.get(keys));
        }

        for (int i = 0; i < allActivites.size(); i++) {
            ActivityDTO value = allActivites.get(i);
            System.out.println(value.getActivity_id() + " StartDate " + DateUtils.dayWitTimeFormat.format(value.getStart_date_time()) + " End Date " + DateUtils.dayWitTimeFormat.format(value.getEnd_date_time()));

        }

        LinkedHashMap<String, List<ActivityDTO>> hourlyTimeSloteMap = get24HourlyTimeSlots();
        for (String key : hourlyTimeSloteMap.keySet()) {
            System.out.println(key);
            List<ActivityDTO> values = new ArrayList<>();

            for (int i = 0; i < allActivites.size(); i++) {
                ActivityDTO value = allActivites.get(i);
                if (activitiesInTimeSlote(dateFormat, key, value)) {
                    values.add(value);
                    System.out.println("StartDate " + DateUtils.dayWitTimeFormat.format(value.getStart_date_time()) + " End Date " + DateUtils.dayWitTimeFormat.format(value.getEnd_date_time()));
                }
            }
            hourlyTimeSloteMap.put(key, values);
        }

        LinkedList<LabelAndValue> graphData = new LinkedList<>();

        for (String key24hourKey : hourlyTimeSloteMap.keySet()) {
            String key12hourKey = convert24HourlyTimeSlotsKeyTo12HourlyTimeSlotsKey(key24hourKey);
            graphData.add(new LabelAndValue(key12hourKey, hourlyTimeSloteMap.get(key24hourKey).size()));
        }

        return graphData;
    }


    /**
     * Gives each requested grade four averages of instructor activity: daily, weekly, monthly and
     * yearly. The default range starts at the account creation time of the first instructor the
     * repository returns and ends today. The request dates replace it only when both are set.
     */
    @Override
    public Object getAverageLoginAttemptTeachers(GetDataDashBoardRequest request) {

        System.out.println("------------------------------User Stats's Average Login Attempts - Teachers --------------------------------");

        List<InstructorView> instructorViews = instructorRepository.findAllInstructorIdOrderById();

        System.out.println("Instructors - " + instructorViews.size());

        // Fallback used when that instructor's account or its creation date is missing. It is the
        // current instant, not passed through setTimeToFromDate as in the no-instructor case.
        Date firstInstructorCreatedDate = new Date();

        if (AppUtils.isNotNullOrEmpty(instructorViews)) {
            // Only the first instructor in the returned list is consulted, so the default start is
            // that instructor's creation, whatever order the list has.
            long account_id = instructorViews.get(0).getAccount_id();

            AccountView accountView = accountRepository.findAccountViewByAccountId(account_id);
            if (accountView != null && accountView.getCreatedAt() != null) {
                firstInstructorCreatedDate = accountView.getCreatedAt();
            }
        }


        // With no instructors the start is today passed through setTimeToFromDate; otherwise
        // firstInstructorCreatedDate is used as it is.
        Date fromDate = AppUtils.isNullOrEmpty(instructorViews) ? DateUtils.setTimeToFromDate(new Date()) : firstInstructorCreatedDate;
        Date toDate = DateUtils.setTimeToToDate(new Date());
        // If user set the date then set the date otherwise, use default date
        if (request.getFromDate() != null && request.getToDate() != null) {
            fromDate = request.getFromDate();
            toDate = request.getToDate();
        }
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<Object>>> graphData_en = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedHashMap<String, LinkedList<Object>>> graphData_es = new LinkedHashMap<>();


        System.out.println("----------------------------- Grade ------------------------------");
        if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
            LinkedHashMap<String, LinkedList<Object>> grades_en = new LinkedHashMap<>();
            LinkedHashMap<String, LinkedList<Object>> grades_es = new LinkedHashMap<>();
            for (Long grade_id : request.getGradeIds()) {
                // Unlike the other per-grade methods, the grade comes from getOne, and its names
                // are read from the Grade entity instead of a GradeView.
                Grade grade = gradeRepository.getOne(grade_id);
                System.out.println("-----------------------------" + grade_id + "------------------------------");
                GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
                getDataDashBoardRequest.getGradeIds().add(grade_id);
                // The Spanish map below stores the same list object under the grade's Spanish
                // name.
                grades_en.put(grade.getGrade_name(), getAverageLoginAttemptTeachers(getDataDashBoardRequest, fromDate, toDate, getDataDashBoardRequest.getTimeZone()));
                grades_es.put(grade.getGrade_name_es(), grades_en.get(grade.getGrade_name()));
            }
            graphData_en.put("Grade", grades_en);
            graphData_es.put("Grado", grades_es);
        }

        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        graphData.put("en", graphData_en);
        if (Language.isSpanish()) {
            graphData.put("es", graphData_es);
        }

        return graphData;
    }


    /**
     * Counts the type-1L instructor activities matching the request, not distinct instructors, and
     * divides over the period the same way getStudent does, with the same four-value order. The
     * divisor uses the fromDate and toDate arguments, which may be computed defaults, while the
     * activity query gets whatever dates the request copy carries. A list that fails
     * AppUtils.isNotNullOrEmpty gives four zero values.
     */
    public LinkedList<Object> getAverageLoginAttemptTeachers(GetDataDashBoardRequest request, Date fromDate, Date toDate, TimeZone timeZone) {
        List<ActivityDTO> activities = activityCriteriaRepository.getAllInstructorActivitiesByActivityType(request, 1L);
        LinkedList<Object> reportings = new LinkedList<>();
        if (AppUtils.isNotNullOrEmpty(activities)) {
            Double size = (double) activities.size();
            System.out.println("Instructor List Size - " + size + " FromDate - " + DateUtils.dailyDateFormat.format(fromDate) + " ToDate - " + DateUtils.dailyDateFormat.format(toDate));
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
            reportings.add(DigitUtils.formateZeroToBigDecimal());
            reportings.add(DigitUtils.formateZeroToBigDecimal());
            reportings.add(DigitUtils.formateZeroToBigDecimal());
            reportings.add(DigitUtils.formateZeroToBigDecimal());
        }

        return reportings;
    }

    /**
     * For each requested grade, counts matching instructor activities of type 1L with one query
     * per grade, then adds percentages and a total row through DigitUtils.addTotalInMapBigDecimal.
     * Unlike getLoginAttemptsTeachersData, there is no guard on the grade id list, so it must be
     * non-null. The Spanish map shares the list objects, so its addTotalInMapBigDecimal call sees
     * lists the English call already updated.
     */
    @Override
    public Object getPercentageByGrades(GetDataDashBoardRequest request) {
        LinkedHashMap<String, LinkedList<Object>> countAndAvgMap_en = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedList<Object>> countAndAvgMap_es = new LinkedHashMap<>();
        Double totalCount = 0D;
        for (int i = 0; i < request.getGradeIds().size(); i++) {
            Long grade_id = request.getGradeIds().get(i);
            GradeView gradeView = gradeRepository.findByGradeId(grade_id);
            GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
            getDataDashBoardRequest.getGradeIds().add(grade_id);
            long count = activityCriteriaRepository.getAllInstructorActivitiesByActivityType(getDataDashBoardRequest, 1L).size();
            totalCount = totalCount + count;

            // List to hold count and percentage
            LinkedList<Object> list = new LinkedList<>();
            list.add(count);
            list.add(0); // temp for avaerage
            countAndAvgMap_en.put(gradeView.getGrade_name(), list);
            countAndAvgMap_es.put(gradeView.getGrade_name_es(), countAndAvgMap_en.get(gradeView.getGrade_name()));


        }
        //// Calculating percentage and add it to list and also store total(count and percentage) at last in Map
        DigitUtils.addTotalInMapBigDecimal(countAndAvgMap_en, totalCount);
        LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
        graphData.put("en", countAndAvgMap_en);
        if (Language.isSpanish()) {
            DigitUtils.addTotalInMapBigDecimal(countAndAvgMap_es, totalCount);
            graphData.put("es", countAndAvgMap_es);
        }

        return graphData;
    }


    /**
     * Makes a fresh request holding only the timeline, socio-emotional question type id, graph
     * type, dates, zoned date time and time zone. Gender, age, ethnicity, grade and demographic
     * type are not copied, so each caller adds exactly the filter it wants without touching the
     * caller's request.
     */
    private GetDataDashBoardRequest getGetDataDashBoardRequestWithReqeuest(GetDataDashBoardRequest request) {
        GetDataDashBoardRequest getDataDashBoardRequest = new GetDataDashBoardRequest();
        getDataDashBoardRequest.setTimeLine(request.getTimeLine());
        getDataDashBoardRequest.setSocio_emotional_test_question_type_id(request.getSocio_emotional_test_question_type_id());
        getDataDashBoardRequest.setGraphType(request.getGraphType());
        getDataDashBoardRequest.setFromDate(request.getFromDate());
        getDataDashBoardRequest.setToDate(request.getToDate());
        getDataDashBoardRequest.setZonedDateTime(request.getZonedDateTime());
        getDataDashBoardRequest.setTimeZone(request.getTimeZone());
        return getDataDashBoardRequest;
    }

    /**
     * Turns each query row into one entry: column 0 becomes the key through toString, and columns
     * 1 and 2 become a [count, percentage] list, both taken from the query as they are. The date
     * rule is the same as in getOverall, and a single map is returned with no language split. A
     * label repeated in the result overwrites the earlier row.
     */
    @Override
    public LinkedHashMap<String, LinkedList<Object>> getPercentageByOSForStudent(GetDataDashBoardRequest request) {

        LinkedHashMap<String, LinkedList<Object>> countAndAvgMap = new LinkedHashMap<>();

        String fromDate = DateUtils.getDateInString(request.getFromDate());
        String toDate = DateUtils.getDateInString(request.getToDate());
        List<Object[]> studentsCountAndPercentageByOS = (AppUtils.isNotNullOrEmpty(fromDate) && AppUtils.isNotNullOrEmpty(toDate)) ?
                studentRepository.getStudentCountAndPercentageByUseOfOSCreatedAtBetweenFromDateAndToDate(fromDate, toDate) :
                studentRepository.getStudentCountAndPercentageByUseOfOS();
        for (int i = 0; i < studentsCountAndPercentageByOS.size(); i++) {
            Object[] studentCountAndPercentageByOS = studentsCountAndPercentageByOS.get(i);

            // List to hold count and percentage
            LinkedList<Object> list = new LinkedList<>();
            list.add(studentCountAndPercentageByOS[1]);
            list.add(studentCountAndPercentageByOS[2]);
            // The key is the first column as text; a null there would throw on toString.
            countAndAvgMap.put(studentCountAndPercentageByOS[0].toString(), list);

        }
        return countAndAvgMap;
    }

    /**
     * Browser counterpart of getPercentageByOSForStudent, reading the same three-column rows from
     * the student browser queries.
     */
    @Override
    public LinkedHashMap<String, LinkedList<Object>> getPercentageByBrowserForStudent(GetDataDashBoardRequest request) {

        LinkedHashMap<String, LinkedList<Object>> countAndAvgMap = new LinkedHashMap<>();

        String fromDate = DateUtils.getDateInString(request.getFromDate());
        String toDate = DateUtils.getDateInString(request.getToDate());
        List<Object[]> studentsCountAndPercentageByBrowser = (AppUtils.isNotNullOrEmpty(fromDate) && AppUtils.isNotNullOrEmpty(toDate)) ?
                studentRepository.getStudentCountAndPercentageByUseOfBrowserCreatedAtBetweenFromDateAndToDate(fromDate, toDate) :
                studentRepository.getStudentCountAndPercentageByUseOfBrowser();
        for (int i = 0; i < studentsCountAndPercentageByBrowser.size(); i++) {
            Object[] studentCountAndPercentageByBrowser = studentsCountAndPercentageByBrowser.get(i);

            // List to hold count and percentage
            LinkedList<Object> list = new LinkedList<>();
            list.add(studentCountAndPercentageByBrowser[1]);
            list.add(studentCountAndPercentageByBrowser[2]);
            countAndAvgMap.put(studentCountAndPercentageByBrowser[0].toString(), list);

        }
        return countAndAvgMap;
    }

    /**
     * Instructor counterpart of getPercentageByOSForStudent, choosing the dated or undated
     * instructor OS query by the same rule.
     */
    @Override
    public LinkedHashMap<String, LinkedList<Object>> getPercentageByOSForInstructor(GetDataDashBoardRequest request) {

        LinkedHashMap<String, LinkedList<Object>> countAndAvgMap = new LinkedHashMap<>();

        String fromDate = DateUtils.getDateInString(request.getFromDate());
        String toDate = DateUtils.getDateInString(request.getToDate());
        List<Object[]> instructorsCountAndPercentageByOS = (AppUtils.isNotNullOrEmpty(fromDate) && AppUtils.isNotNullOrEmpty(toDate)) ?
                instructorRepository.getInstructorCountAndPercentageByUseOfOSCreatedAtBetweenFromDateAndToDate(fromDate, toDate) :
                instructorRepository.getInstructorCountAndPercentageByUseOfOS();
        for (int i = 0; i < instructorsCountAndPercentageByOS.size(); i++) {
            Object[] instructorCountAndPercentageByOS = instructorsCountAndPercentageByOS.get(i);

            // List to hold count and percentage
            LinkedList<Object> list = new LinkedList<>();
            list.add(instructorCountAndPercentageByOS[1]);
            list.add(instructorCountAndPercentageByOS[2]);
            countAndAvgMap.put(instructorCountAndPercentageByOS[0].toString(), list);

        }
        return countAndAvgMap;
    }

    /**
     * Instructor counterpart of getPercentageByBrowserForStudent, building the same [count,
     * percentage] lists from the instructor browser queries.
     */
    @Override
    public LinkedHashMap<String, LinkedList<Object>> getPercentageByBrowserForInstructor(GetDataDashBoardRequest request) {

        LinkedHashMap<String, LinkedList<Object>> countAndAvgMap = new LinkedHashMap<>();

        String fromDate = DateUtils.getDateInString(request.getFromDate());
        String toDate = DateUtils.getDateInString(request.getToDate());
        List<Object[]> instructorsCountAndPercentageByBrowser = (AppUtils.isNotNullOrEmpty(fromDate) && AppUtils.isNotNullOrEmpty(toDate)) ?
                instructorRepository.getInstructorCountAndPercentageByUseOfBrowserCreatedAtBetweenFromDateAndToDate(fromDate, toDate) :
                instructorRepository.getInstructorCountAndPercentageByUseOfBrowser();
        for (int i = 0; i < instructorsCountAndPercentageByBrowser.size(); i++) {
            Object[] instructorCountAndPercentageByBrowser = instructorsCountAndPercentageByBrowser.get(i);

            // List to hold count and percentage
            LinkedList<Object> list = new LinkedList<>();
            list.add(instructorCountAndPercentageByBrowser[1]);
            list.add(instructorCountAndPercentageByBrowser[2]);
            countAndAvgMap.put(instructorCountAndPercentageByBrowser[0].toString(), list);

        }
        return countAndAvgMap;
    }

}

/*
 * Builds dashboard summaries of which app screens take the most and the least total usage time.
 * Each demographic or grade section starts from a trimmed copy of the incoming request
 * (getGetDataDashBoardRequestWithReqeuest) plus one filter list. It then fetches type-3 activities
 * from the criteria repository and passes them to getFeatureAndTimeMostAndLeast, which sums
 * durations per entity id, resolves ids to screens and returns a two-item [most, least] list of
 * "name (time)" strings. Results are nested LinkedHashMaps under "en", with an "es" copy only when
 * Language.isSpanish() is true. Separately, page performance rows are mapped to PageAndPerformance
 * objects.
 */
package com.fenvidor.focus.server.dashboard.service.features;

import com.fenvidor.focus.server.activity.dto.ActivityDTO;
import com.fenvidor.focus.server.activity.repository.ActivityCriteriaRepository;
import com.fenvidor.focus.server.activity.repository.ActivityRepository;
import com.fenvidor.focus.server.dashboard.model.FeatureAndTime;
import com.fenvidor.focus.server.dashboard.model.PageAndPerformance;
import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;
import com.fenvidor.focus.server.ethnicity.entity.Ethnicity;
import com.fenvidor.focus.server.ethnicity.repository.EthnicityRepository;
import com.fenvidor.focus.server.gender.entity.Gender;
import com.fenvidor.focus.server.gender.repository.GenderRepository;
import com.fenvidor.focus.server.grade.repository.GradeRepository;
import com.fenvidor.focus.server.grade.view.GradeView;
import com.fenvidor.focus.server.language.Language;
import com.fenvidor.focus.server.screen.repository.ScreenRepository;
import com.fenvidor.focus.server.screen.view.ScreenView;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.utils.TimeUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FeaturesServiceImpl implements FeaturesService {

	@Autowired
	GradeRepository gradeRepository;
	@Autowired
	ActivityRepository activityRepository;
	@Autowired
	ActivityCriteriaRepository activityCriteriaRepository;
	@Autowired
	ScreenRepository screenRepository;
	@Autowired
	GenderRepository genderRepository;
	@Autowired
	EthnicityRepository ethnicityRepository;

	String forwardSlash = "/";

	/**
	 * Result layout is en/es -> category ("Gender", "Age", "Ethnicity", "Grade", "Overall") ->
	 * group value -> [most, least]. A category appears only when its filter list in the request is
	 * non-empty, while Overall is always added. Each category issues one repository query for all
	 * its values and then splits the rows per value in memory.
	 */
	@Override
	public Object getByStudentsDemographicsData(GetDataDashBoardRequest request) {

		LinkedHashMap<String, LinkedHashMap<String, LinkedList<String>>> graphData_en = new LinkedHashMap<>();
		LinkedHashMap<String, LinkedHashMap<String, LinkedList<String>>> graphData_es = new LinkedHashMap<>();


		// Loaded once and shared by every group, because each getFeatureAndTimeMostAndLeast call
		// needs it to turn entity ids into screen names.
		List<ScreenView> screens = screenRepository.getAllScreenList();

		if (AppUtils.isNotNullOrEmpty(request.getGenders())) {

			// The copy carries no other demographic filters, so only genders narrow this query.
			// Age, ethnicity or grade choices in the request do not shrink the gender groups.
			GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);

			getDataDashBoardRequest.getGenders().clear();
			getDataDashBoardRequest.getGenders().addAll(request.getGenders());

			List<ActivityDTO> activitiesOfGenders = activityCriteriaRepository
					.getAllStudentActivitiesByActivityType(getDataDashBoardRequest, 3L);

			LinkedHashMap<String, LinkedList<String>> genderMap_en = new LinkedHashMap<>();
			LinkedHashMap<String, LinkedList<String>> genderMap_es = new LinkedHashMap<>();


			for (String gender : request.getGenders()) {
				// The looked-up row is used only for the Spanish label; the English map is keyed
				// by the gender string exactly as sent.
				Gender genderItem = genderRepository.findByGender(gender);
				// Rows are matched case-insensitively, so a request value of "female" also picks
				// up activities stored as "Female".
				List<ActivityDTO> activities = activitiesOfGenders.stream()
						.filter(c -> c.getGender().equalsIgnoreCase(gender)).collect(Collectors.toList());

				LinkedHashMap<String, LinkedList<String>> values = getFeatureAndTimeMostAndLeast(activities, screens);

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

		if (AppUtils.isNotNullOrEmpty(request.getAges())) {

			LinkedHashMap<String, LinkedList<String>> ageMap_en = new LinkedHashMap<>();
			LinkedHashMap<String, LinkedList<String>> ageMap_es = new LinkedHashMap<>();

			GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);

			getDataDashBoardRequest.getAges().clear();
			getDataDashBoardRequest.getAges().addAll(request.getAges());

			List<ActivityDTO> activitiesOfAges = activityCriteriaRepository
					.getAllStudentActivitiesByActivityType(getDataDashBoardRequest, 3L);
			for (Integer age : request.getAges()) {

				List<ActivityDTO> activities = activitiesOfAges.stream()
						.filter(c -> TimeUtils.getAge(c.getDate_of_birth()) == age).collect(Collectors.toList());

				LinkedHashMap<String, LinkedList<String>> values = getFeatureAndTimeMostAndLeast(activities, screens);

				// Ages are keyed as strings in both languages because numbers need no translation.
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

		if (AppUtils.isNotNullOrEmpty(request.getEthnicity())) {
			LinkedHashMap<String, LinkedList<String>> ethnicityMap_en = new LinkedHashMap<>();
			LinkedHashMap<String, LinkedList<String>> ethnicityMap_es = new LinkedHashMap<>();

			GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);

			getDataDashBoardRequest.getEthnicity().clear();
			getDataDashBoardRequest.getEthnicity().addAll(request.getEthnicity());

			List<ActivityDTO> activitiesOfEthnicities = activityCriteriaRepository
					.getAllStudentActivitiesByActivityType(getDataDashBoardRequest, 3L);

			for (String ethnicity : request.getEthnicity()) {

				Ethnicity ethnicityItem = ethnicityRepository.findByEthnicity(ethnicity);

				List<ActivityDTO> activities = activitiesOfEthnicities.stream()
						.filter(c -> c.getEthnicity().equalsIgnoreCase(ethnicity)).collect(Collectors.toList());

				LinkedHashMap<String, LinkedList<String>> values = getFeatureAndTimeMostAndLeast(activities, screens);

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

		if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
			LinkedHashMap<String, LinkedList<String>> gradeMap_en = new LinkedHashMap<>();
			LinkedHashMap<String, LinkedList<String>> gradeMap_es = new LinkedHashMap<>();

			GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
			getDataDashBoardRequest.getGradeIds().clear();
			getDataDashBoardRequest.getGradeIds().addAll(request.getGradeIds());
			
			List<ActivityDTO> activitiesOfGrades = activityCriteriaRepository
					.getAllStudentActivitiesByActivityType(getDataDashBoardRequest, 3L);

			for (Long grade_id : request.getGradeIds()) {
				GradeView gradeView = gradeRepository.findByGradeId(grade_id);

				// Objects.equals compares the boxed grade ids by value; comparing two Long objects
				// with == would test references and could miss matching ids.
				List<ActivityDTO> activities = activitiesOfGrades.stream()
						.filter(c -> Objects.equals(c.getGrade_id(), grade_id)).collect(Collectors.toList());

				LinkedHashMap<String, LinkedList<String>> values = getFeatureAndTimeMostAndLeast(activities, screens);

				// Grade sections are keyed by grade name rather than id, so two ids sharing a name
				// would overwrite each other's entry.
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

		// This copy has no demographic lists, so Overall covers every activity in the request's
		// time window.
		GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);


		LinkedHashMap<String, LinkedList<String>> values = getFeatureAndTimeMostAndLeast(activityCriteriaRepository
				.getAllStudentActivitiesByActivityType(getDataDashBoardRequest, 3L), screens);

		LinkedHashMap<String, LinkedList<String>> overall_en = new LinkedHashMap<>();
		overall_en.put("Overall", values.get("en"));
		graphData_en.put("Overall", overall_en);
		LinkedHashMap<String, LinkedList<String>> overall_es = new LinkedHashMap<>();
		// The Spanish Overall entry is always placed in graphData_es. That map is attached to the
		// result only when Spanish is on, so in that case values holds an "es" list.
		overall_es.put("En total", values.get("es"));
		graphData_es.put("En total", overall_es);

		LinkedHashMap<String, Object> graphData = new LinkedHashMap<>();
		graphData.put("en", graphData_en);
		if (Language.isSpanish()) {
			graphData.put("es", graphData_es);
		}
		return graphData;
	}

	/**
	 * Sums getTime() differences (end minus start) per entity id. It keeps the ids that match a
	 * screen, sorts them by total and reports the first and last. Example: entity 5 with spans
	 * 2000 and 3000 and entity 7 with 1000 give {5:5000, 7:1000}, so most is screen 5 and least is
	 * screen 7. With a single matched screen, both slots name the same screen.
	 */
	public LinkedHashMap<String, LinkedList<String>> getFeatureAndTimeMostAndLeast(List<ActivityDTO> activities,
			List<ScreenView> screens) {

		// Insertion order records the first-seen order of entities. Collections.sort is stable, so
		// screens with equal totals keep that order.
		LinkedHashMap<Long, Long> featuresMap = new LinkedHashMap<>();

		for (int i = 0; i < activities.size(); i++) {

			ActivityDTO activity = activities.get(i);
			long key = activity.getEntity_id();
			long differnce = activity.getEnd_date_time().getTime() - activity.getStart_date_time().getTime();

			if (featuresMap.containsKey(key)) {
				long appUsedTime = differnce + featuresMap.get(key).longValue();
				featuresMap.put(key, appUsedTime);
			} else {
				featuresMap.put(key, differnce);
			}

		}

		LinkedList<FeatureAndTime> featureAndTimeList = new LinkedList<>();

		// Entity ids with no matching screen are dropped here, so they never count as most or
		// least.
		for (Long key : featuresMap.keySet()) {
			Optional<ScreenView> screenView = screens.stream().filter(s -> Objects.equals(s.getScreen_id(), key))
					.findFirst();
			if (screenView.isPresent()) {
				ScreenView screen = screenView.get();

				FeatureAndTime featureAndTime = new FeatureAndTime();
				featureAndTime.setFeature(screen.getName());
				featureAndTime.setFeature_es(screen.getName_es());

				featureAndTime.setTime(featuresMap.get(key));

				featureAndTimeList.add(featureAndTime);
			}

		}

		// longest total time first
		Collections.sort(featureAndTimeList, new Comparator<FeatureAndTime>() {

			@Override
			public int compare(FeatureAndTime u1, FeatureAndTime u2) {

				Long count1 = u1.getTime();
				Long count2 = u2.getTime();
				return count2.compareTo(count1);
			}

		});

		LinkedList<String> mostAndLeast_en = new LinkedList<>();
		LinkedList<String> mostAndLeast_es = new LinkedList<>();

		// After the descending sort, the head holds the largest total and the tail the smallest.
		if (AppUtils.isNotNullOrEmpty(featureAndTimeList)) {
			FeatureAndTime most = featureAndTimeList.get(0);
			FeatureAndTime least = featureAndTimeList.get((featureAndTimeList.size() - 1));
			mostAndLeast_en.add(most.getFeature() + " ("
					+ TimeUtils.getTimeInString(most.getTime().longValue()) + ")");
			mostAndLeast_en.add(least.getFeature() + " ("
					+ TimeUtils.getTimeInString(least.getTime().longValue()) + ")");

			if (Language.isSpanish()) {
				mostAndLeast_es.add(
						most.getFeature_es() + " (" + TimeUtils.getTimeInString(most.getTime().longValue()) + ")");
				mostAndLeast_es.add(
						least.getFeature_es() + " (" + TimeUtils.getTimeInString(least.getTime().longValue()) + ")");
			}

		} else {
			// Two empty strings keep the [most, least] shape when no activity maps to a screen, so
			// callers can still index both slots.
			mostAndLeast_en.add("");
			mostAndLeast_en.add("");

			if (Language.isSpanish()) {
				mostAndLeast_es.add("");
				mostAndLeast_es.add("");
			}

		}

		LinkedHashMap<String, LinkedList<String>> graphData = new LinkedHashMap<String, LinkedList<String>>();
		graphData.put("en", mostAndLeast_en);
		// Without Spanish the "es" key is omitted entirely rather than holding an empty list.
		if (Language.isSpanish()) {
			graphData.put("es", mostAndLeast_es);
		}
		return graphData;
	}

	/**
	 * Unlike the student version, this reads instructor activities and issues one repository query
	 * per grade id instead of filtering one combined result. It produces only Grade and Overall
	 * sections.
	 */
	@Override
	public Object getByTeachersGradesData(GetDataDashBoardRequest request) {

		LinkedHashMap<String, LinkedHashMap<String, LinkedList<String>>> graphData_en = new LinkedHashMap<>();
		LinkedHashMap<String, LinkedHashMap<String, LinkedList<String>>> graphData_es = new LinkedHashMap<>();
		List<ScreenView> screens = screenRepository.getAllScreenList();

		System.out.println("----------------------------- Grade ------------------------------");
		if (AppUtils.isNotNullOrEmpty(request.getGradeIds())) {
			LinkedHashMap<String, LinkedList<String>> gradeMap_en = new LinkedHashMap<>();
			LinkedHashMap<String, LinkedList<String>> gradeMap_es = new LinkedHashMap<>();

			for (Long grade_id : request.getGradeIds()) {

				GradeView gradeView = gradeRepository.findByGradeId(grade_id);

				System.out.println("-----------------------------" + grade_id + "------------------------------");
				
				// A fresh copy per iteration ensures each query carries exactly one grade id and
				// no other list filters.
				GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
				getDataDashBoardRequest.getGradeIds().clear();
				getDataDashBoardRequest.getGradeIds().add(grade_id);
				
				List<ActivityDTO> activityDTOList = activityCriteriaRepository
						.getAllInstructorActivitiesByActivityType(getDataDashBoardRequest, 3L);
				
				LinkedHashMap<String, LinkedList<String>> values = getFeatureAndTimeMostAndLeast(activityDTOList,
						screens);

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
		
		// No grade ids are set on this copy, so Overall spans all instructor activities in the
		// time window.
		GetDataDashBoardRequest getDataDashBoardRequest = getGetDataDashBoardRequestWithReqeuest(request);
		
		
		LinkedHashMap<String, LinkedList<String>> values = getFeatureAndTimeMostAndLeast(
				activityCriteriaRepository.getAllInstructorActivitiesByActivityType(getDataDashBoardRequest, 3L), screens);
		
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
	 * Only the timeline, question type, graph type and from/to dates are copied. Every list-valued
	 * filter is left for the caller to fill, which is why each section adds just its own list.
	 */
	private GetDataDashBoardRequest getGetDataDashBoardRequestWithReqeuest(GetDataDashBoardRequest request) {
		
		GetDataDashBoardRequest getDataDashBoardRequest = new GetDataDashBoardRequest();
		getDataDashBoardRequest.setTimeLine(request.getTimeLine());
		getDataDashBoardRequest
				.setSocio_emotional_test_question_type_id(request.getSocio_emotional_test_question_type_id());
		getDataDashBoardRequest.setGraphType(request.getGraphType());
		getDataDashBoardRequest.setFromDate(request.getFromDate());
		getDataDashBoardRequest.setToDate(request.getToDate());
		
		return getDataDashBoardRequest;
	}

	/**
	 * Only the request's from/to dates and activity type 3 reach the query, and each row is copied
	 * field by field into a PageAndPerformance using its column alias.
	 */
	@Override
	public Object getPagePerformanceAnalyticsOrderByScreenId(GetDataDashBoardRequest request) {

		return activityRepository
				.PAGE_PERFORMANCE_ANALYTICS(3L, request.getFromDate(), request.getToDate())
				.stream()
				.map(tuple -> PageAndPerformance.builder()
						.page_name(tuple.get("page_name"))
						.page_name_es(tuple.get("page_name_es"))
						.views(tuple.get("views"))
						.time(tuple.get("time"))
						.avg_time(tuple.get("avg_time"))
						.build())
				.collect(Collectors.toList());
	}
	
	/**
	 * Splits a second count into hours, minutes and seconds. Example: 3725 gives 1 h, 2 min, 5 s,
	 * formatted as "01:02:05".
	 */
	private String getDurationString(long seconds) {
		long hours = seconds / 3600;
		long minutes = (seconds % 3600) / 60;
		seconds = seconds % 60;
		return twoDigitString(hours) + ":" + twoDigitString(minutes) + ":" + twoDigitString(seconds);
	}
	
	/**
	 * Pads single-digit values with a leading zero: 0 gives "00", 7 gives "07", 12 stays "12".
	 */
	private String twoDigitString(long number) {
	
		if(number == 0){
			return "00";
		}
		
		if(number/10 == 0){
		  return "0"+number;
		}
		return String.valueOf(number);
	}
}

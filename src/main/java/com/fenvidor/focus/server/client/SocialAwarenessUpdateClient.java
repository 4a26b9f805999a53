/*
 * Feign client that asks this program for social-awareness occurrences and averages for students
 * between two dates. It reuses the responsible-decision-making request type. Without dismiss404, a
 * 404 is thrown, and the Authorization header is forwarded.
 */
package com.fenvidor.focus.server.client;

import com.fenvidor.focus.server.data.model.OccurrenceAndOccurrenceAverage;
import com.fenvidor.focus.server.responsibledecisionmaking.request.GetByStudentIdsAndFromDateAndToDateRequest;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "social-awareness-update-service", url = "${base.url}", path = "/api/social-awareness")
public interface SocialAwarenessUpdateClient {
	@PostMapping(value = "/get-occurrence-and-occurrence-average-by-student-ids-and-from-date-and-to-date")
	List<OccurrenceAndOccurrenceAverage> getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(@RequestBody GetByStudentIdsAndFromDateAndToDateRequest request);
}

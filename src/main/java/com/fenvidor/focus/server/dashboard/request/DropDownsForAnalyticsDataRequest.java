package com.fenvidor.focus.server.dashboard.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The optional body of POST /api/dashboard/get/dropDownsForAnalyticsData: the school whose classes
 * the lists should hold.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DropDownsForAnalyticsDataRequest {
	/**
	 * Boxed, so a missing school id is null, not 0.
	 */
	private Long school_id;
}

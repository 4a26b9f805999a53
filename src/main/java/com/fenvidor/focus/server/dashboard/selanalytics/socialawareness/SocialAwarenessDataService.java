package com.fenvidor.focus.server.dashboard.selanalytics.socialawareness;

import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;

/**
 * Dashboard data for social awareness; every method takes the shared dashboard request and
 * returns an untyped graph payload.
 */
public interface SocialAwarenessDataService {

	/**
	 * Returns Object, so the payload's shape is set by the implementation alone; callers can only
	 * serialise it or cast it to that shape.
	 */
	public Object getSelfReportingData(GetDataDashBoardRequest request);

	public Object getSocialAwarenessDemographicComparisonGraphData(GetDataDashBoardRequest request);

	public Object getFriendshipAnalysisGraphData(GetDataDashBoardRequest request);

	public Object getMostAndLeastReportedData(GetDataDashBoardRequest request);

	public Object getFriendshipAnalysisAndCompetencyScoreGraphData(GetDataDashBoardRequest request);

}

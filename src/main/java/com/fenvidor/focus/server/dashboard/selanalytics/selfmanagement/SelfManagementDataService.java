package com.fenvidor.focus.server.dashboard.selanalytics.selfmanagement;

import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;

/**
 * Dashboard data for self-management; every method takes the shared dashboard request and
 * returns an untyped graph payload.
 */
public interface SelfManagementDataService {

	/**
	 * Returns Object, so the payload's shape is set by the implementation alone; callers can only
	 * serialise it or cast it to that shape.
	 */
	public Object getSelfReportingData(GetDataDashBoardRequest request);

	public Object getSelfManagementDemographicComparisonGraphData(GetDataDashBoardRequest request);

	public Object getMotivationAnalysisGraphData(GetDataDashBoardRequest request);

	public Object getMostAndLeastReportedData(GetDataDashBoardRequest request);

	public Object getMotivationAnalysisAndCompetencyScoreGraphData(GetDataDashBoardRequest request);

}

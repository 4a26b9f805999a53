/*
 * Declares five dashboard queries for responsible decision-making skills data, each taking a
 * GetDataDashBoardRequest and returning an untyped Object, so callers must know the concrete shape
 * each implementation builds.
 */
package com.fenvidor.focus.server.dashboard.selanalytics.responsibledecisionmakingskills;

import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;

public interface ResponsibleDecisionMakingSkillsDataService {
	
	public Object getSelfReportingData(GetDataDashBoardRequest request);
	
	public Object getResponsibleDecisionMakingSkillsDemographicComparisonGraphData(GetDataDashBoardRequest request);
	public Object getChoicesAnalysisGraphData(GetDataDashBoardRequest request);

	public Object getMostAndLeastReportedData(GetDataDashBoardRequest request); 

	public Object getChoicesAnalysisAndCompetencyScoreGraphData(GetDataDashBoardRequest request);

}

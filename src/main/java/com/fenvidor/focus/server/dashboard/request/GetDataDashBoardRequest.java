package com.fenvidor.focus.server.dashboard.request;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetDataDashBoardRequest {
	private List<String> genders;
	private List<Integer> ages;
	private List<String> ethnicity;
	private List<Long> gradeIds;
	private List<Long> classIds;
	private Date fromDate;
	private Date toDate;
}

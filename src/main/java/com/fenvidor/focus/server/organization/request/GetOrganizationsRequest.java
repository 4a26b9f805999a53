package com.fenvidor.focus.server.organization.request;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * organization_types is a comma-separated list of LARGE_ORGANIZATION and ORGANIZATION. fromDate
 * and toDate bound the licence expiry date (both or neither). sortBy is a column of the
 * organization view; orderBy "desc" or anything else for ascending; pageNo starts at 0.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetOrganizationsRequest {
	private String organization_types;
	private String name_of_organization;
	private Date fromDate;
	private Date toDate;
	/**
	 * A primitive boolean, so leaving it out of the request means false.
	 */
	private boolean moreThan30Days;
	private String sortBy;
	private String orderBy;
	/**
	 * pageNo and pageSize are primitive ints, so missing ones bind as 0: the first page, and a
	 * size of 0.
	 */
	private int pageNo;
	private int pageSize;
}

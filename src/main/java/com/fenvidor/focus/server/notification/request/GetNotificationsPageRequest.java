package com.fenvidor.focus.server.notification.request;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A page of the notifications of some parents (parentIds), or of the calling instructor (who
 * also filters by notification_types, the NotificationType names). studentIds, viewed and the
 * dates filter as the service's methods say; pageNo is zero-based; sortBy names a Notification
 * attribute (for example createdAt); orderBy "desc" sorts descending.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetNotificationsPageRequest {
	/**
	 * The filter and paging fields are boxed, so a field missing from the request stays null
	 * rather than 0 or false, and the service decides what null means.
	 */
	private List<Long> studentIds;
	private List<Long> parentIds;
	private List<String> notification_types;
	private Boolean viewed;
	private Date fromDate;
	private Date toDate;
	private Integer pageNo;
	private Integer pageSize;
	private String sortBy;
	private String orderBy;
}

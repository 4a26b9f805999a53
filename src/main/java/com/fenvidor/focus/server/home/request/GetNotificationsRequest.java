package com.fenvidor.focus.server.home.request;

import com.fenvidor.focus.server.notification.model.NotificationType;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A page of an instructor's notifications. studentIds, notification_types and viewed filter only
 * when given; the dates only when both are given. sortBy names a Notification attribute (for
 * example createdAt); orderBy "desc" sorts descending, anything else ascending.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetNotificationsRequest {
	/**
	 * Primitive, so a body without instructor_id binds as 0.
	 */
	private long instructor_id;
	private List<Long> studentIds;
	private List<NotificationType> notification_types;
	/**
	 * Boxed so null can mean no filter, apart from true and false.
	 */
	private Boolean viewed;
	private Date fromDate;
	private Date toDate;
	private Integer pageNo;
	private Integer pageSize;
	private String sortBy;
	private String orderBy;
}

/*
 * Body of set-new-notifications; omitted fields default to 0 and false and are passed on
 * unchanged.
 */
package com.fenvidor.focus.server.instructor.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SetNewNotificationsForInstructorRequest {
	private long instructor_id;
	private boolean new_notifications;
}

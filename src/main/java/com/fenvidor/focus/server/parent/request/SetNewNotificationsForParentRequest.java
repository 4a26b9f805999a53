/*
 * Body of set-new-notifications: new_notifications is written to every listed parent, and a
 * missing flag binds as false.
 */
package com.fenvidor.focus.server.parent.request;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SetNewNotificationsForParentRequest {
	private List<Long> parent_ids;
	private boolean new_notifications;
}

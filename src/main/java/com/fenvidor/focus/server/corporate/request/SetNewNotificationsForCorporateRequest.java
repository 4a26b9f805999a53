/*
 * Carries the corporate id and the flag value that POST set-new-notifications writes onto that
 * corporate's row.
 */
package com.fenvidor.focus.server.corporate.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SetNewNotificationsForCorporateRequest {
	private long corporate_id;
	private boolean new_notifications;
}

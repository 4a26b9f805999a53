package com.fenvidor.focus.server.corporatenotification.service;

import java.util.Map;

/**
 * A null map does nothing. A corporate with no parents gets no notification, and its flag is left
 * unchanged.
 */
public interface CorporateNotificationService {

	/**
	 * Gives each corporate (corporate_id -> the corporate's account_id) a notification with the
	 * English and the Spanish text. It is stored the way NotificationService.corporateNotification
	 * stores corporate notifications: a CORPORATE_NOTIFICATION row for each parent of the
	 * corporate (the rows a corporate reads as its own), pushed to the corporate's account in the
	 * corporate's language; the corporate is then marked as having new notifications.
	 */
	void addNotificationByCorporateId(Map<Long, Long> corporate_ids_and_account_ids, String text, String text_es);

}

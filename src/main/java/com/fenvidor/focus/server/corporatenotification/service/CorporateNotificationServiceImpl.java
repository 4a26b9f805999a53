package com.fenvidor.focus.server.corporatenotification.service;

import com.fenvidor.focus.server.corporate.entity.Corporate;
import com.fenvidor.focus.server.corporate.repository.CorporateRepository;
import com.fenvidor.focus.server.notification.model.AccountIdAndLanguage;
import com.fenvidor.focus.server.notification.request.CorporateNotification;
import com.fenvidor.focus.server.notification.service.NotificationService;
import com.fenvidor.focus.server.parent.entity.Parent;
import com.fenvidor.focus.server.parent.repository.ParentRepository;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CorporateNotificationServiceImpl implements CorporateNotificationService {

	@Autowired
	private NotificationService notificationService;

	@Autowired
	private ParentRepository parentRepository;

	@Autowired
	private CorporateRepository corporateRepository;

	@Override
	public void addNotificationByCorporateId(Map<Long, Long> corporate_ids_and_account_ids, String text, String text_es) {
		if (corporate_ids_and_account_ids == null) {
			return;
		}
		// One corporate at a time, so that a failure for one does not stop the others.
		for (Map.Entry<Long, Long> entry : corporate_ids_and_account_ids.entrySet()) {
			try {
				long corporate_id = entry.getKey();
				List<Parent> parents = parentRepository.findByCorporateId(corporate_id);
				if (parents.isEmpty()) {
					continue;
				}
				Corporate corporate = corporateRepository.findById(corporate_id).orElse(null);
				String language = corporate == null ? null : corporate.getLanguage();
				long account_id = entry.getValue() == null ? 0 : entry.getValue();
				Map<Long, AccountIdAndLanguage> parent_ids_and_account_ids = new LinkedHashMap<>();
				for (Parent parent : parents) {
					parent_ids_and_account_ids.put(parent.getParent_id(), AccountIdAndLanguage.builder()
							.account_id(account_id)
							.language(language)
							.build());
				}
				notificationService.corporateNotification(CorporateNotification.builder()
						.parent_ids_and_account_ids(parent_ids_and_account_ids)
						.text(text)
						.text_es(text_es)
						.build());
				corporateRepository.updateNewNotificationsById(corporate_id, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}

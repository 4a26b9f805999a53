/*
 * Sends one bilingual notification to the parents of each given corporate through
 * NotificationService.corporateNotification, then flags that corporate's row. When
 * AuthorizationHolder holds no caller token, a token for the corporate's account is generated for
 * the call. The previous holder value is restored afterwards.
 */
package com.fenvidor.focus.server.corporatenotification.service;

import com.fenvidor.focus.server.account.entity.Account;
import com.fenvidor.focus.server.account.repository.AccountRepository;
import com.fenvidor.focus.server.config.AuthorizationHolder;
import com.fenvidor.focus.server.corporate.entity.Corporate;
import com.fenvidor.focus.server.corporate.repository.CorporateRepository;
import com.fenvidor.focus.server.notification.model.AccountIdAndLanguage;
import com.fenvidor.focus.server.notification.request.CorporateNotification;
import com.fenvidor.focus.server.notification.service.NotificationService;
import com.fenvidor.focus.server.parent.entity.Parent;
import com.fenvidor.focus.server.parent.repository.ParentRepository;
import com.fenvidor.focus.server.security.helper.JwtHelper;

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

	@Autowired
	private AccountRepository accountRepository;

	@Autowired
	private JwtHelper jwtHelper;

	@Override
	public void addNotificationByCorporateId(Map<Long, Long> corporate_ids_and_account_ids, String text, String text_es) {
		// A null map does nothing; an empty one simply runs no iterations.
		if (corporate_ids_and_account_ids == null) {
			return;
		}
		// One corporate at a time, so that a failure for one does not stop the others.
		for (Map.Entry<Long, Long> entry : corporate_ids_and_account_ids.entrySet()) {
			try {
				long corporate_id = entry.getKey();
				List<Parent> parents = parentRepository.findByCorporateId(corporate_id);
				// A corporate without parents gets no rows and no push, and its flag is left
				// unchanged.
				if (parents.isEmpty()) {
					continue;
				}
				Corporate corporate = corporateRepository.findById(corporate_id).orElse(null);
				String language = corporate == null ? null : corporate.getLanguage();
				// A null account id becomes 0. Every parent's entry carries the corporate's
				// account and language, not the parent's own.
				long account_id = entry.getValue() == null ? 0 : entry.getValue();
				Map<Long, AccountIdAndLanguage> parent_ids_and_account_ids = new LinkedHashMap<>();
				for (Parent parent : parents) {
					parent_ids_and_account_ids.put(parent.getParent_id(), AccountIdAndLanguage.builder()
							.account_id(account_id)
							.language(language)
							.build());
				}
				// Outside a request (the daily task) there is no caller's token for the calls that set
				// the parents' flags and send the push: they are made as the corporate itself.
				String caller = AuthorizationHolder.get();
				// When a caller token is present, the account is not looked up, so the caller's
				// identity is used.
				Account account = caller == null ? accountRepository.findByAccountId(account_id) : null;
				if (account != null && account.getUsername() != null) {
					AuthorizationHolder.set(jwtHelper.generateToken(account.getUsername()));
				}
				try {
					notificationService.corporateNotification(CorporateNotification.builder()
							.parent_ids_and_account_ids(parent_ids_and_account_ids)
							.text(text)
							.text_es(text_es)
							.build());
				} finally {
					// Restoring caller, possibly null, in finally keeps the generated token from
					// carrying over to the next corporate in the loop or to later work.
					AuthorizationHolder.set(caller);
				}
				// Reached only after the notification call returns without throwing.
				corporateRepository.updateNewNotificationsById(corporate_id, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}

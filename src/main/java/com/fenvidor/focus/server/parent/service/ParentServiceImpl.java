/*
 * Implements ParentService over ParentRepository. Lookups return null instead of Optional.
 * Creation and contact updates save and return the entity. Registration codes are drawn until one
 * is unused. There is also a reminder mailing. MessageService supplies the localized text for the
 * 404. The mailing joins the repository's pending-profile query with TemplateService for the HTML
 * body and EmailSenderService for delivery.
 */
package com.fenvidor.focus.server.parent.service;

import com.fenvidor.focus.server.auth.util.KeyGenerator;
import com.fenvidor.focus.server.email.service.EmailSenderService;
import com.fenvidor.focus.server.language.Language;
import com.fenvidor.focus.server.message.service.MessageService;
import com.fenvidor.focus.server.parent.dto.ParentCoreDTO;
import com.fenvidor.focus.server.parent.entity.Parent;
import com.fenvidor.focus.server.parent.repository.ParentRepository;
import com.fenvidor.focus.server.parent.request.CreateParentRequest;
import com.fenvidor.focus.server.parent.request.UpdateParentRequest;
import com.fenvidor.focus.server.template.service.TemplateService;
import com.fenvidor.focus.server.utils.AppUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;

@Service
public class ParentServiceImpl implements ParentService {

	@Autowired
	private ParentRepository parentRepository;

	@Autowired
	private MessageService messageService;

	@Autowired
	private EmailSenderService emailSenderService;

	@Autowired
	private TemplateService templateService;

	@Override
	public Parent getParentById(long parent_id) {
		// ParentRepository declares no findById(long), so the long argument boxes to Long and
		// reaches the inherited Optional-returning method; orElse(null) turns absence into null.
		return parentRepository.findById(parent_id).orElse(null);
	}

	@Override
	public ParentCoreDTO getParentCoreDTOById(long parent_id) {
		Parent parent = getParentById(parent_id);
		if (parent == null) {
			return null;
		}
		return ParentCoreDTO.builder()
				.parent_id(parent.getParent_id())
				.first_name(parent.getFirst_name())
				.last_name(parent.getLast_name())
				.registration_code(parent.getRegistration_code())
				.build();
	}

	@Override
	public Parent createParent(CreateParentRequest request) {
		// A new Parent keeps id 0 until save assigns one through IDENTITY; account_id,
		// corporate_id and district_id stay 0, and deleted stays false.
		Parent parent = new Parent();
		parent.setSchool_id(request.getSchool_id());
		parent.setCountry_code(request.getCountry_code());
		parent.setPhone(request.getPhone());
		parent.setEmail(request.getEmail());
		return parentRepository.save(parent);
	}

	@Override
	public Parent updateParent(UpdateParentRequest request) {
		Parent parent = getParentById(request.getParent_id());
		if (parent == null) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.parent.is.not.found"));
		}
		// Each field is replaced as given, nulls included, while school, names and registration
		// code are left untouched.
		parent.setCountry_code(request.getCountry_code());
		parent.setPhone(request.getPhone());
		parent.setEmail(request.getEmail());
		return parentRepository.save(parent);
	}

	@Override
	public Parent findByCleverId(String clever_id) {
		// Null or empty ids return null before any query runs.
		if (clever_id == null || clever_id.isEmpty()) {
			return null;
		}
		return parentRepository.findByCleverId(clever_id);
	}

	@Override
	public Parent getParentByCleverId(String clever_id) {
		return findByCleverId(clever_id);
	}

	@Override
	public Parent getParentByAccountId(long account_id) {
		// An account_id of 0 finds no parent, because the query also requires account_id > 0.
		return parentRepository.findByAccountId(account_id);
	}

	@Override
	public String generateRegistrationCodeForParent() {
		// If the first draw is already held by a parent, the loop draws again and again, and
		// returns the first code that findByRegistrationCode does not find.
		String code = "P" + KeyGenerator.generateUniqueAuthCode();
		while (parentRepository.findByRegistrationCode(code) != null) {
			code = "P" + KeyGenerator.generateUniqueAuthCode();
		}
		return code;
	}

	@Override
	public Parent save(Parent parent) {
		return parentRepository.save(parent);
	}

	@Override
	public void sendEmailToParentDidNotAcceptChildProfile() {
		for (Parent parent : parentRepository.findAllWhoDidNotAcceptChildProfile()) {
			// The account is fetched eagerly with the parent. @NotFound IGNORE leaves it null when
			// account_id names no account, so this check covers both account_id 0 and a missing
			// account; an empty username falls back to the parent's email.
			String email = parent.getAccount() != null && AppUtils.isNotNullOrEmpty(parent.getAccount().getUsername())
					? parent.getAccount().getUsername()
					: parent.getEmail();
			if (AppUtils.isNullOrEmpty(email)) {
				continue;
			}
			try {
				// Language.isSpanish on the parent's language picks the subject, and the template
				// gets the same address and language, so subject and body agree.
				emailSenderService.sendHtmlMail(email,
						Language.isSpanish(parent.getLanguage())
								? "El perfil de tu hijo o hija te espera en Clymb"
								: "Your child's profile is waiting for you on Clymb",
						templateService.getParentDidNotAcceptChildProfile(email, parent.getFirst_name(), parent.getLanguage()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}

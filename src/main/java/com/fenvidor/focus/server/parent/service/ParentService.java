package com.fenvidor.focus.server.parent.service;

import com.fenvidor.focus.server.parent.dto.ParentCoreDTO;
import com.fenvidor.focus.server.parent.entity.Parent;
import com.fenvidor.focus.server.parent.request.CreateParentRequest;
import com.fenvidor.focus.server.parent.request.UpdateParentRequest;

public interface ParentService {

	/**
	 * The parent, or null.
	 */
	Parent getParentById(long parent_id);

	/**
	 * The parent's names and registration code, or null.
	 */
	ParentCoreDTO getParentCoreDTOById(long parent_id);

	/**
	 * Creates a parent with only the school and contact details; the registration code and account
	 * are not set here.
	 */
	Parent createParent(CreateParentRequest request);

	/**
	 * Sets the parent's contact details; an unknown parent is refused with 404.
	 */
	Parent updateParent(UpdateParentRequest request);

	/**
	 * The parent with this Clever id, or null.
	 */
	Parent findByCleverId(String clever_id);

	/**
	 * The parent with this Clever id, or null (the same lookup as findByCleverId).
	 */
	Parent getParentByCleverId(String clever_id);

	/**
	 * The parent whose login account this is, or null.
	 */
	Parent getParentByAccountId(long account_id);

	/**
	 * "P" and a code that no parent holds yet.
	 */
	String generateRegistrationCodeForParent();

	/**
	 * Saves the parent as given and returns the saved instance, with no checks of its fields.
	 */
	Parent save(Parent parent);

	/**
	 * Mails a reminder to each parent who has not yet accepted a child's profile (a student's
	 * access code linked to the parent is still PENDING), one mail a parent, in the parent's
	 * language. The address is the parent's login (account username), else the parent's email; a
	 * parent with neither is skipped, and a failed mail does not stop the others.
	 */
	void sendEmailToParentDidNotAcceptChildProfile();

}

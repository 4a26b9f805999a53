/*
 * Decides whether a student, instructor, parent, school, district or corporate may use the
 * service, and also checks student sign-up requests and youth-seat limits. Validation walks up the
 * ownership chain: a student goes to its instructor or parent, an instructor to its school, a
 * school to its district when it has one, and a parent to its corporate or school. Each level
 * returns a ValidationResponse whose valid flag and localized message come from the first failing
 * check. Organization levels also fill the deleted, active, trial, subscription and renewal-date
 * fields. License checks may switch an expired school, district or corporate to inactive as a side
 * effect, and sign-up validation throws ResponseStatusException instead of returning a response.
 */
package com.fenvidor.focus.server.auth.service;

import com.fenvidor.focus.server.accesscode.entity.AccessCode;
import com.fenvidor.focus.server.accesscode.service.AccessCodeService;
import com.fenvidor.focus.server.account.service.AccountService;
import com.fenvidor.focus.server.auth.model.Status;
import com.fenvidor.focus.server.auth.request.StudentSignUpRequest;
import com.fenvidor.focus.server.auth.response.ValidationResponse;
import com.fenvidor.focus.server.avatar.service.AvatarService;
import com.fenvidor.focus.server.clever.model.AccessToken;
import com.fenvidor.focus.server.clever.model.CleverInstructor;
import com.fenvidor.focus.server.clever.model.CleverStudent;
import com.fenvidor.focus.server.clever.service.CleverService;
import com.fenvidor.focus.server.clever.service.student.CleverStudentService;
import com.fenvidor.focus.server.configuration.service.ConfigurationService;
import com.fenvidor.focus.server.corporate.entity.Corporate;
import com.fenvidor.focus.server.corporate.service.CorporateService;
import com.fenvidor.focus.server.district.entity.District;
import com.fenvidor.focus.server.district.service.DistrictService;
import com.fenvidor.focus.server.freetrial.service.FreeTrialService;
import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.instructor.service.InstructorService;
import com.fenvidor.focus.server.message.service.MessageService;
import com.fenvidor.focus.server.organization.service.OrganizationService;
import com.fenvidor.focus.server.parent.entity.Parent;
import com.fenvidor.focus.server.parent.service.ParentService;
import com.fenvidor.focus.server.school.entity.School;
import com.fenvidor.focus.server.school.service.SchoolService;
import com.fenvidor.focus.server.standard.service.StandardService;
import com.fenvidor.focus.server.student.entity.Student;
import com.fenvidor.focus.server.student.service.StudentService;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.utils.DateUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;

/**
 * Holds no state beyond the injected services, so each result is worked out fresh from their data
 * and the current time on every call.
 */
@Service
public class ValidationServiceImpl implements ValidationService {
	/**
	 * All lookups, student counts, messages and deactivation calls go through these collaborators;
	 * none of them are created or replaced by this class.
	 */
	@Autowired
	ConfigurationService configurationService;
	@Autowired
	MessageService messageService;
	@Autowired
	StudentService studentService;
	@Autowired
	InstructorService instructorService;
	@Autowired
	SchoolService schoolService;
	@Autowired
	DistrictService districtService;
	@Autowired
	OrganizationService organizationService;
	@Autowired
	FreeTrialService freeTrialService;
	@Autowired
	ParentService parentService;
	@Autowired
	CorporateService corporateService;
	@Autowired
	StandardService standardService;
	@Autowired
	AvatarService avatarService;
	@Autowired
	AccountService accountService;
	@Autowired
	AccessCodeService accessCodeService;
	@Autowired
	CleverService cleverService;
	@Autowired
	CleverStudentService cleverStudentService;

	/**
	 * Validates a Student. This can return the following reasons: Not Found Student
	 * is archived Student access removed by parent Access code pending / rejected
	 * Student has no instructor or parent Parent is not valid (deleted / corporate
	 * is not valid) Instructor is not valid (archived / school is not valid)
	 */
	@Override
	public ValidationResponse isValidStudent(long student_id) {
		// Checks run in a fixed order and the first failure wins: missing, archived, access
		// removed by parent, access code pending or rejected, then the instructor/parent chain.
		// Archived and removed-by-parent return the same generic message, so callers cannot tell
		// those two cases apart from the text.
		Student student = studentService.getStudentById(student_id);
		if (student == null) {
			return new ValidationResponse(false, messageService.getMessage("the.student.is.not.found"));
		}
		if (student.isArchived()) {
			return new ValidationResponse(false,
					messageService.getMessage("unable.to.access.clymb.right.now.please.try.after.some.time"));
		}
		if (student.isAccess_removed_by_parent()) {
			return new ValidationResponse(false,
					messageService.getMessage("unable.to.access.clymb.right.now.please.try.after.some.time"));
		}
		// A student with no access code record skips the approval step entirely. Only PENDING and
		// REJECTED block, so any other status falls through to the chain check.
		AccessCode accessCode = accessCodeService.getAccessCodeByStudentId(student.getStudent_id());
		if (accessCode != null) {
			if (accessCode.getStatus() == Status.PENDING) {
				return new ValidationResponse(false,
						messageService.getMessage("the.teacher.or.parent.has.not.verified.your.account"));
			}
			if (accessCode.getStatus() == Status.REJECTED) {
				return new ValidationResponse(false,
						messageService.getMessage("the.teacher.or.parent.has.rejected.your.account"));
			}
		}
		// The student passes when at least one of instructor or parent is valid; the response
		// returned carries that side's school, district or corporate flags.
		return isValidInstructorOrParent(student.getInstructor_id(), student.getParent_id());
	}

	/**
	 * Validates an Instructor or Parent. We need to get actual error message as
	 * either instructor_id or parent_id should be a valid.
	 */
	@Override
	public ValidationResponse isValidInstructorOrParent(long instructor_id, long parent_id) {
		// Both sides are always evaluated, even when the instructor is already valid, so each call
		// runs both lookups and their nested organization checks, including any deactivation those
		// checks trigger.
		ValidationResponse validationResponseInstructor = isValidInstructor(instructor_id);
		ValidationResponse validationResponseParent = isValidParent(parent_id);
		if (!validationResponseInstructor.isValid() && !validationResponseParent.isValid()) {
			// When both fail, the message reported is that of the side that was actually set (id >
			// 0), with the instructor checked first. Example: instructor_id 0 and parent_id 7 with
			// a deleted parent returns the parent's deleted response; with both ids 0 the
			// no-instructor-or-parent message is returned.
			if (instructor_id > 0) {
				return validationResponseInstructor;
			} else if (parent_id > 0) {
				return validationResponseParent;
			}
			return new ValidationResponse(false,
					messageService.getMessage("the.student.don.t.have.an.instructor.or.a.parent"));
		}
		// At least one side is valid here, so this default is always replaced. The instructor's
		// response is preferred when both are valid.
		ValidationResponse validationResponse = new ValidationResponse(true);
		if (validationResponseInstructor.isValid()) {
			validationResponse = validationResponseInstructor;
		} else if (validationResponseParent.isValid()) {
			validationResponse = validationResponseParent;
		}
		return validationResponse;
	}

	/**
	 * Validates an Instructor. It can return the following reasons: Not Found Is
	 * Archived School is not valid
	 */
	@Override
	public ValidationResponse isValidInstructor(long instructor_id) {
		// Once the instructor exists and is not archived, its validity is exactly its school's
		// validity. The response then carries school or district fields, not instructor ones.
		Instructor instructor = instructorService.getInstructorById(instructor_id);
		if (instructor == null) {
			return new ValidationResponse(false, messageService.getMessage("instructor.is.not.found"));
		}
		if (instructor.isArchived()) {
			return new ValidationResponse(false,
					messageService.getMessage("unable.to.access.clymb.right.now.please.try.after.some.time"));
		}
		return isValidSchool(instructor.getSchool_id());
	}

	/**
	 * Validate a School. It can return the following reasons: School not found
	 * District is not valid School is deleted School trial / subscription is not
	 * active School is not active
	 */
	@Override
	public ValidationResponse isValidSchool(long school_id) {
		School school = schoolService.getSchoolById(school_id);
		if (school == null) {
			return new ValidationResponse(false, messageService.getMessage("school.is.not.found"));
		}
		// A school inside a district (district_id > 0) is judged only by its district. The
		// school's own deleted, license, trial and active state is not consulted on this path.
		if (school.getDistrict_id() > 0) {
			return isValidDistrict(school.getDistrict_id());
		}
		if (school.isDeleted()) {
			// A deleted school still reports its subscription status. That status comes from
			// isSchoolSubscriptionActive, which can itself deactivate an expired licensed school.
			ValidationResponse validationResponse = new ValidationResponse();
			validationResponse.setValid(false);
			validationResponse.setFromSchool(true);
			validationResponse.setDeleted(school.isDeleted());
			validationResponse.setSubscriptionActive(isSchoolSubscriptionActive(school));
			validationResponse.setActive(school.isActive());
			// onTrial means the license key is null or empty: an organization without a key is
			// treated as running on a free trial.
			validationResponse.setOnTrial(AppUtils.isNullOrEmpty(school.getLicense_key()));
			validationResponse.setRenewalDate(schoolService.getRenewalDate(school.getSchool_id()));
			validationResponse.setMessage(messageService.getMessage().getAdmin_deletes());
			return validationResponse;
		} else {
			// A licensed school counts as expired only when all three hold: an expiry date exists,
			// the global configuration asks for license validation, and that date has passed. With
			// the flag off, a licensed school never expires here.
			if (AppUtils.isNotNullOrEmpty(school.getLicense_key())) {
				boolean should_validate_license_key = configurationService.getConfiguration()
						.isShould_validate_license_key();
				if (school.getLicence_key_expiry_date() != null && should_validate_license_key
						&& DateUtils.checkDateTimeIsPassed(school.getLicence_key_expiry_date())) {
					// The expired school is deactivated, and the updated entity returned by the
					// organization service fills the response fields, so active reflects the new
					// stored state.
					school = organizationService.activeDeactiveOrganization(school.getSchool_id(), false);
					ValidationResponse validationResponse = new ValidationResponse();
					validationResponse.setValid(false);
					validationResponse.setFromSchool(true);
					validationResponse.setDeleted(school.isDeleted());
					validationResponse.setActive(school.isActive());
					validationResponse.setSubscriptionActive(false);
					validationResponse.setOnTrial(AppUtils.isNullOrEmpty(school.getLicense_key()));
					validationResponse.setRenewalDate(schoolService.getRenewalDate(school.getSchool_id()));
					validationResponse.setMessage(messageService.getMessage().getSubscription_expired());
					return validationResponse;
				}
			} else {
				// Unlicensed schools rely on the free-trial service. An ended trial fails before
				// the active flag is even looked at, so it takes priority over the
				// admin-deactivation message.
				boolean trialIsActive = freeTrialService.checkTrialActiveBySchoolId(school.getSchool_id());
				if (!trialIsActive) {
					ValidationResponse validationResponse = new ValidationResponse();
					validationResponse.setValid(false);
					validationResponse.setFromSchool(true);
					validationResponse.setDeleted(school.isDeleted());
					validationResponse.setActive(school.isActive());
					validationResponse.setSubscriptionActive(false);
					validationResponse.setOnTrial(AppUtils.isNullOrEmpty(school.getLicense_key()));
					validationResponse.setRenewalDate(schoolService.getRenewalDate(school.getSchool_id()));
					validationResponse.setMessage(messageService.getMessage().getFree_trial_expired());
					return validationResponse;
				}
			}
			// Reached only when the license or trial is current. An admin-deactivated school fails
			// with its own message, distinct from the expiry messages.
			if (!school.isActive()) {
				ValidationResponse validationResponse = new ValidationResponse();
				validationResponse.setValid(false);
				validationResponse.setFromSchool(true);
				validationResponse.setDeleted(school.isDeleted());
				validationResponse.setSubscriptionActive(isSchoolSubscriptionActive(school));
				validationResponse.setActive(school.isActive());
				validationResponse.setOnTrial(AppUtils.isNullOrEmpty(school.getLicense_key()));
				validationResponse.setRenewalDate(schoolService.getRenewalDate(school.getSchool_id()));
				validationResponse.setMessage(messageService.getMessage().getAdmin_deactivates());
				return validationResponse;
			}
		}
		// The success response still carries every status flag and the renewal date, so callers
		// can show subscription state to a user who is allowed in.
		ValidationResponse validationResponse = new ValidationResponse();
		validationResponse.setValid(true);
		validationResponse.setFromSchool(true);
		validationResponse.setDeleted(school.isDeleted());
		validationResponse.setSubscriptionActive(isSchoolSubscriptionActive(school));
		validationResponse.setActive(school.isActive());
		validationResponse.setOnTrial(AppUtils.isNullOrEmpty(school.getLicense_key()));
		validationResponse.setRenewalDate(schoolService.getRenewalDate(school.getSchool_id()));
		return validationResponse;
	}

	/**
	 * Applies the same license rules as isValidSchool but returns only a boolean. An expired
	 * licensed school is deactivated here too, so asking for this status field can change stored
	 * state.
	 */
	private boolean isSchoolSubscriptionActive(School school) {
		if (AppUtils.isNotNullOrEmpty(school.getLicense_key())) {
			boolean should_validate_license_key = configurationService.getConfiguration()
					.isShould_validate_license_key();
			if (school.getLicence_key_expiry_date() != null && should_validate_license_key
					&& DateUtils.checkDateTimeIsPassed(school.getLicence_key_expiry_date())) {
				organizationService.activeDeactiveOrganization(school.getSchool_id(), false);
				return false;
			}
			return true;
		} else {
			return freeTrialService.checkTrialActiveBySchoolId(school.getSchool_id());
		}

	}

	/**
	 * Validate a District. It can return the following reasons: District not found
	 * District is deleted District trial / subscription is not active District is
	 * not active
	 */
	@Override
	public ValidationResponse isValidDistrict(long district_id) {
		// Mirrors isValidSchool for a district: same order of deleted, license or trial, then
		// active checks. It uses the district trial lookup and the large-organization deactivation
		// call, and sets fromDistrict instead of fromSchool.
		District district = districtService.getDistrictById(district_id);
		if (district == null) {
			return new ValidationResponse(false, messageService.getMessage("the.district.is.not.found"));
		}
		if (district.isDeleted()) {
			ValidationResponse validationResponse = new ValidationResponse();
			validationResponse.setValid(false);
			validationResponse.setFromDistrict(true);
			validationResponse.setDeleted(district.isDeleted());
			validationResponse.setSubscriptionActive(isDistrictSubscriptionActive(district));
			validationResponse.setActive(district.isActive());
			validationResponse.setOnTrial(AppUtils.isNullOrEmpty(district.getLicense_key()));
			validationResponse.setRenewalDate(districtService.getRenewalDate(district.getDistrict_id()));
			validationResponse.setMessage(messageService.getMessage().getAdmin_deletes());
			return validationResponse;
		} else {
			if (AppUtils.isNotNullOrEmpty(district.getLicense_key())) {
				boolean should_validate_license_key = configurationService.getConfiguration()
						.isShould_validate_license_key();
				if (district.getLicence_key_expiry_date() != null && should_validate_license_key
						&& DateUtils.checkDateTimeIsPassed(district.getLicence_key_expiry_date())) {
					// Deactivation returns the updated district, whose fields then fill the expiry
					// response.
					district = organizationService.activeDeactiveLargeOrganization(district.getDistrict_id(), false);
					ValidationResponse validationResponse = new ValidationResponse();
					validationResponse.setValid(false);
					validationResponse.setFromDistrict(true);
					validationResponse.setDeleted(district.isDeleted());
					validationResponse.setActive(district.isActive());
					validationResponse.setSubscriptionActive(false);
					validationResponse.setOnTrial(AppUtils.isNullOrEmpty(district.getLicense_key()));
					validationResponse.setRenewalDate(districtService.getRenewalDate(district.getDistrict_id()));
					validationResponse.setMessage(messageService.getMessage().getSubscription_expired());
					return validationResponse;
				}
			} else {
				boolean trialIsActive = freeTrialService.checkTrialActiveByDistrictId(district.getDistrict_id());
				if (!trialIsActive) {
					ValidationResponse validationResponse = new ValidationResponse();
					validationResponse.setValid(false);
					validationResponse.setFromDistrict(true);
					validationResponse.setDeleted(district.isDeleted());
					validationResponse.setActive(district.isActive());
					validationResponse.setSubscriptionActive(false);
					validationResponse.setOnTrial(AppUtils.isNullOrEmpty(district.getLicense_key()));
					validationResponse.setRenewalDate(districtService.getRenewalDate(district.getDistrict_id()));
					validationResponse.setMessage(messageService.getMessage().getFree_trial_expired());
					return validationResponse;
				}
			}
			if (!district.isActive()) {
				ValidationResponse validationResponse = new ValidationResponse();
				validationResponse.setValid(false);
				validationResponse.setFromDistrict(true);
				validationResponse.setDeleted(district.isDeleted());
				validationResponse.setSubscriptionActive(isDistrictSubscriptionActive(district));
				validationResponse.setActive(district.isActive());
				validationResponse.setOnTrial(AppUtils.isNullOrEmpty(district.getLicense_key()));
				validationResponse.setRenewalDate(districtService.getRenewalDate(district.getDistrict_id()));
				validationResponse.setMessage(messageService.getMessage().getAdmin_deactivates());
				return validationResponse;
			}
		}
		ValidationResponse validationResponse = new ValidationResponse();
		validationResponse.setValid(true);
		validationResponse.setFromDistrict(true);
		validationResponse.setDeleted(district.isDeleted());
		validationResponse.setSubscriptionActive(isDistrictSubscriptionActive(district));
		validationResponse.setActive(district.isActive());
		validationResponse.setOnTrial(AppUtils.isNullOrEmpty(district.getLicense_key()));
		validationResponse.setRenewalDate(districtService.getRenewalDate(district.getDistrict_id()));
		return validationResponse;
	}

	/**
	 * District counterpart of isSchoolSubscriptionActive, with the same deactivation side effect
	 * when a validated license has expired.
	 */
	private boolean isDistrictSubscriptionActive(District district) {
		if (AppUtils.isNotNullOrEmpty(district.getLicense_key())) {
			boolean should_validate_license_key = configurationService.getConfiguration()
					.isShould_validate_license_key();
			if (district.getLicence_key_expiry_date() != null && should_validate_license_key
					&& DateUtils.checkDateTimeIsPassed(district.getLicence_key_expiry_date())) {
				organizationService.activeDeactiveLargeOrganization(district.getDistrict_id(), false);
				return false;
			}
			return true;
		} else {
			return freeTrialService.checkTrialActiveByDistrictId(district.getDistrict_id());
		}

	}

	/**
	 * Validate a Parent. It returns the following reasons. Parent not found Parent
	 * is deleted Corporate or School is not valid
	 */
	@Override
	public ValidationResponse isValidParent(long parent_id) {
		// A parent passes when it exists, is not deleted, and its corporate or school passes. The
		// deleted response sets only fromParent, deleted and the message; subscription, trial and
		// renewal fields keep their defaults.
		Parent parent = parentService.getParentById(parent_id);
		if (parent == null) {
			return new ValidationResponse(false, messageService.getMessage("parent.is.not.found"));
		}
		if (parent.isDeleted()) {
			ValidationResponse validationResponse = new ValidationResponse();
			validationResponse.setValid(false);
			validationResponse.setFromParent(true);
			validationResponse.setDeleted(parent.isDeleted());
			validationResponse.setMessage(messageService.getMessage().getCorporate_deletes());
			return validationResponse;
		}
		return isValidCorporateOrSchool(parent.getCorporate_id(), parent.getSchool_id());
	}

	/**
	 * Validates a Corporate or School. Here, corporate_id or school_id should be a
	 * valid.
	 */
	@Override
	public ValidationResponse isValidCorporateOrSchool(long corporate_id, long school_id) {
		// Works like isValidInstructorOrParent: both sides are always evaluated, and the corporate
		// wins when both are valid, or when both fail and corporate_id > 0. Example: corporate_id
		// 0 and school_id 12 with an ended trial returns the school's trial-expired response.
		ValidationResponse validationResponseCorporate = isValidCorporate(corporate_id);
		ValidationResponse validationResponseSchool = isValidSchool(school_id);
		if (!validationResponseCorporate.isValid() && !validationResponseSchool.isValid()) {
			if (corporate_id > 0) {
				return validationResponseCorporate;
			} else if (school_id > 0) {
				return validationResponseSchool;
			}
			return new ValidationResponse(false,
					messageService.getMessage("the.parent.don.t.have.a.corporate.or.a.organization"));
		}
		ValidationResponse validationResponse = new ValidationResponse(true);
		if (validationResponseCorporate.isValid()) {
			validationResponse = validationResponseCorporate;
		} else if (validationResponseSchool.isValid()) {
			validationResponse = validationResponseSchool;
		}
		return validationResponse;
	}

	/**
	 * Validate a Corporate. It returns the following reasons: Corporate not found
	 * Corporate is deleted Corporate trial / subscription is expired Corporate is
	 * not active
	 */
	@Override
	public ValidationResponse isValidCorporate(long corporate_id) {
		// Follows the same sequence as the school check, but uses corporate-specific expiry
		// messages and sets onTrial directly: false for an expired license, true for an ended
		// trial.
		Corporate corporate = corporateService.getCorporateById(corporate_id);
		if (corporate == null) {
			return new ValidationResponse(false, messageService.getMessage("the.corporate.is.not.found"));
		}
		if (corporate.isDeleted()) {
			ValidationResponse validationResponse = new ValidationResponse();
			validationResponse.setValid(false);
			validationResponse.setFromCorporate(true);
			validationResponse.setDeleted(corporate.isDeleted());
			validationResponse.setSubscriptionActive(isCorporateSubscriptionActive(corporate));
			validationResponse.setActive(corporate.isActive());
			validationResponse.setOnTrial(AppUtils.isNullOrEmpty(corporate.getLicense_key()));
			validationResponse.setRenewalDate(corporateService.getRenewalDate(corporate.getCorporate_id()));
			validationResponse.setMessage(messageService.getMessage().getAdmin_deletes());
			return validationResponse;
		} else {
			if (AppUtils.isNotNullOrEmpty(corporate.getLicense_key())) {
				boolean should_validate_license_key = configurationService.getConfiguration()
						.isShould_validate_license_key();
				if (corporate.getLicence_key_expiry_date() != null && should_validate_license_key
						&& DateUtils.checkDateTimeIsPassed(corporate.getLicence_key_expiry_date())) {
					// Deactivation here goes through the corporate service rather than the
					// organization service, and the updated corporate fills the response.
					corporate = corporateService.activeDeactiveCorporate(corporate.getCorporate_id(), false);
					ValidationResponse validationResponse = new ValidationResponse();
					validationResponse.setValid(false);
					validationResponse.setFromCorporate(true);
					validationResponse.setDeleted(corporate.isDeleted());
					validationResponse.setActive(corporate.isActive());
					validationResponse.setSubscriptionActive(false);
					validationResponse.setOnTrial(false);
					validationResponse.setRenewalDate(corporateService.getRenewalDate(corporate.getCorporate_id()));
					validationResponse.setMessage(messageService.getMessage().getSubscription_expired_corporate());
					return validationResponse;
				}
			} else {
				boolean trialIsActive = freeTrialService.checkTrialActiveByCorporateId(corporate.getCorporate_id());
				if (!trialIsActive) {
					ValidationResponse validationResponse = new ValidationResponse();
					validationResponse.setValid(false);
					validationResponse.setFromCorporate(true);
					validationResponse.setDeleted(corporate.isDeleted());
					validationResponse.setActive(corporate.isActive());
					validationResponse.setSubscriptionActive(false);
					validationResponse.setOnTrial(true);
					validationResponse.setRenewalDate(corporateService.getRenewalDate(corporate.getCorporate_id()));
					validationResponse.setMessage(messageService.getMessage().getFree_trial_expired_corporate());
					return validationResponse;
				}
			}
			if (!corporate.isActive()) {
				ValidationResponse validationResponse = new ValidationResponse();
				validationResponse.setValid(false);
				validationResponse.setFromCorporate(true);
				validationResponse.setDeleted(corporate.isDeleted());
				validationResponse.setSubscriptionActive(isCorporateSubscriptionActive(corporate));
				validationResponse.setActive(corporate.isActive());
				validationResponse.setOnTrial(AppUtils.isNullOrEmpty(corporate.getLicense_key()));
				validationResponse.setRenewalDate(corporateService.getRenewalDate(corporate.getCorporate_id()));
				validationResponse.setMessage(messageService.getMessage().getAdmin_deactivates());
				return validationResponse;
			}
		}
		ValidationResponse validationResponse = new ValidationResponse();
		validationResponse.setValid(true);
		validationResponse.setFromCorporate(true);
		validationResponse.setDeleted(corporate.isDeleted());
		validationResponse.setSubscriptionActive(isCorporateSubscriptionActive(corporate));
		validationResponse.setActive(corporate.isActive());
		validationResponse.setOnTrial(AppUtils.isNullOrEmpty(corporate.getLicense_key()));
		validationResponse.setRenewalDate(corporateService.getRenewalDate(corporate.getCorporate_id()));
		return validationResponse;
	}

	/**
	 * Corporate counterpart of the school subscription check; a validated, expired license
	 * deactivates the corporate before false is returned.
	 */
	private boolean isCorporateSubscriptionActive(Corporate corporate) {
		if (AppUtils.isNotNullOrEmpty(corporate.getLicense_key())) {
			boolean should_validate_license_key = configurationService.getConfiguration()
					.isShould_validate_license_key();
			if (corporate.getLicence_key_expiry_date() != null && should_validate_license_key
					&& DateUtils.checkDateTimeIsPassed(corporate.getLicence_key_expiry_date())) {
				corporateService.activeDeactiveCorporate(corporate.getCorporate_id(), false);
				return false;
			}
			return true;
		} else {
			return freeTrialService.checkTrialActiveByCorporateId(corporate.getCorporate_id());
		}

	}

	/**
	 * it validates a student signup request.
	 */
	@Override
	public void isValidStudentSignUpRequest(StudentSignUpRequest request, String operating_system) {
		// Failures found in this method are thrown as ResponseStatusException rather than
		// returned. Missing fields use NOT_FOUND, while mismatches with Clever data and an invalid
		// instructor/parent chain use CONFLICT.
		if (request.getStudent() == null) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND,
					messageService.getMessage("student.details.is.not.found"));
		}

		if (AppUtils.isNullOrEmpty(request.getStudent().getFirst_name())) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND,
					messageService.getMessage("first.name.is.null.or.empty"));
		}
		if (AppUtils.isNullOrEmpty(request.getStudent().getLast_name())) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND,
					messageService.getMessage("last.name.is.null.or.empty"));
		}
		// The date of birth must be present before the age range check is called with bounds 4 and
		// 19.
		if (request.getStudent().getDate_of_birth() == null) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND,
					messageService.getMessage("student.s.date.of.birth.is.not.found"));
		}
		DateUtils.isAgeInRange(request.getStudent().getDate_of_birth(), 4, 19);

		if (AppUtils.isNullOrEmpty(request.getStudent().getGender())) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND,
					messageService.getMessage("gender.is.null.or.empty"));
		}
		// Standard validity is delegated to the standard service before the platform and ethnicity
		// gate is reached.
		standardService.isValidStandard(request.getStudent().getStandard_id());
		// By Java operator precedence this reads: (operating system is Android or iOS, ignoring
		// case) OR ethnicity is non-empty. Example: OS "android" with no ethnicity enters the
		// block; OS "web" with no ethnicity goes to the else branch and gets the ethnicity
		// message.
		if (!AppUtils.isNullOrEmpty(operating_system) && (operating_system.equalsIgnoreCase("Android")
				|| operating_system.equalsIgnoreCase("iOS")) || !AppUtils.isNullOrEmpty(request.getStudent().getEthnicity())) {
			// A sign-up carrying a student clever_id must match the local chain instructor →
			// school → district. Each link must exist and have its own clever_id, because the
			// district's clever_id is what obtains the access token for the Clever queries.
			if(!AppUtils.isNullOrEmpty(request.getStudent().getClever_id())) {
				Instructor instructor = instructorService.getInstructorById(request.getStudent().getInstructor_id());
				if(instructor == null) {
					throw new ResponseStatusException(HttpStatus.NOT_FOUND,
							messageService.getMessage("the.instructor.is.not.found"));
				}
				if(AppUtils.isNullOrEmpty(instructor.getClever_id())) {
					throw new ResponseStatusException(HttpStatus.NOT_FOUND,
							messageService.getMessage("the.instructor.has.no.clever.id"));
				}
				School school = schoolService.getSchoolById(instructor.getSchool_id());
				if(school == null) {
					throw new ResponseStatusException(HttpStatus.NOT_FOUND,
							messageService.getMessage("the.school.is.not.found"));
				}
				if(AppUtils.isNullOrEmpty(school.getClever_id())) {
					throw new ResponseStatusException(HttpStatus.NOT_FOUND,
							messageService.getMessage("the.school.has.no.clever.id"));
				}
				District district = districtService.getDistrictById(school.getDistrict_id());
				if(district == null) {
					throw new ResponseStatusException(HttpStatus.NOT_FOUND,
							messageService.getMessage("the.district.is.not.found"));
				}
				if(AppUtils.isNullOrEmpty(district.getClever_id())) {
					throw new ResponseStatusException(HttpStatus.NOT_FOUND,
							messageService.getMessage("the.district.has.no.clever.id"));
				}
				// The district's access token is used for both Clever queries that follow: the
				// student record, and the instructors linked to that student.
				AccessToken accessToken = cleverService.getAccessTokenByDistrictCleverId(district.getClever_id());
				CleverStudent cleverStudent = cleverStudentService.getCleverStudentByCleverId(accessToken.getAccess_token(), request.getStudent().getClever_id());
				if(cleverStudent == null) {
					throw new ResponseStatusException(HttpStatus.NOT_FOUND,
							messageService.getMessage("the.clever.id.is.not.valid"));
				}
				// The Clever student's school must equal the clever_id of the local instructor's
				// school.
				if(!cleverStudent.getRoles().getStudent().getSchool().equals(school.getClever_id())) {
					throw new ResponseStatusException(HttpStatus.CONFLICT,
							messageService.getMessage("your.clever.school.is.different.than.clymb.school"));
				}
				// Among the Clever instructors linked to the student, the first one whose id
				// equals the local instructor's clever_id is taken. If none matches, the chosen
				// teacher is not the student's Clever teacher.
				CleverInstructor cleverInstructor = cleverStudentService.getCleverInstructorsByCleverStudent(accessToken.getAccess_token(), cleverStudent.getId()).stream().filter(item -> item.getId().equals(instructor.getClever_id())).findFirst().orElse(null);
				if(cleverInstructor == null) {
					throw new ResponseStatusException(HttpStatus.CONFLICT,
							messageService.getMessage("your.clever.teacher.is.different.than.clymb.teacher"));
				}
				// The matched Clever teacher's school must also equal the local school's
				// clever_id.
				if(!cleverInstructor.getRoles().getTeacher().getSchool().equals(school.getClever_id())) {
					throw new ResponseStatusException(HttpStatus.CONFLICT,
							messageService.getMessage("your.clever.s.teacher.s.primary.school.is.different.than.clymb.s.teacher.s.primary.school"));
				}
			}
			// Every sign-up that passes the gate, with or without a clever_id, must have a valid
			// instructor or parent chain. That chain's message is passed through as a CONFLICT.
			ValidationResponse validationResponse = isValidInstructorOrParent(request.getStudent().getInstructor_id(), request.getStudent().getParent_id());
			if(!validationResponse.isValid()) {
				throw new ResponseStatusException(HttpStatus.CONFLICT, validationResponse.getMessage());
			}

			avatarService.isValidAvatar(request.getStudent().getAvatar_id());

			// Both username fields are checked by the account service; the second call also
			// receives the student's account_id.
			accountService.isValidUsername2(request.getUsername2());
			accountService.isValidUsername(request.getUsername(), request.getStudent().getAccount_id());
			// Password presence is checked last, after all lookups and remote queries have run.
			if (AppUtils.isNullOrEmpty(request.getPassword())) {
				throw new ResponseStatusException(HttpStatus.NOT_FOUND,
						messageService.getMessage("password.is.null.or.empty"));
			}
		} else {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND,
					messageService.getMessage("ethnicity.is.null.or.empty"));
		}

	}

	/**
	 * Checks if instructor or parent has reached to tier no of youth limit.
	 */
	@Override
	public ValidationResponse isReachedToTierNoOfYouthLimitByInstructorIdOrParentId(long instructor_id, long parent_id,
			long size) {
		// Both sides are always checked, and success is returned when either one has room. When
		// both fail, the message follows the same id > 0 priority as isValidInstructorOrParent.
		ValidationResponse validationResponseInstructor = isReachedToTierNoOfYouthLimitByInstructorId(instructor_id,
				size);
		ValidationResponse validationResponseParent = isReachedToTierNoOfYouthLimitByParentId(parent_id, size);
		if (!validationResponseInstructor.isValid() && !validationResponseParent.isValid()) {
			if (instructor_id > 0) {
				return validationResponseInstructor;
			} else if (parent_id > 0) {
				return validationResponseParent;
			}
			return new ValidationResponse(false,
					messageService.getMessage("the.student.don.t.have.an.instructor.or.a.parent"));
		}
		// Unlike isValidInstructorOrParent, success here returns a fresh response with no source
		// flags set.
		return new ValidationResponse(true);

	}

	/**
	 * Checks if instructor has reached no of youth limit.
	 */
	@Override
	public ValidationResponse isReachedToTierNoOfYouthLimitByInstructorId(long instructor_id, long size) {
		// An instructor's seat limit is its school's limit, which in turn uses the district pool
		// when the school has a district.
		Instructor instructor = instructorService.getInstructorById(instructor_id);
		if (instructor == null) {
			return new ValidationResponse(false, messageService.getMessage("instructor.is.not.found"));
		}
		return isReachedToTierNoOfYouthLimitBySchoolId(instructor.getSchool_id(), size);
	}

	/**
	 * Checks if parent has reached no of youth limit.
	 */
	@Override
	public ValidationResponse isReachedToTierNoOfYouthLimitByParentId(long parent_id, long size) {
		Parent parent = parentService.getParentById(parent_id);
		if (parent == null) {
			return new ValidationResponse(false, messageService.getMessage("parent.is.not.found"));
		}
		// Both the corporate and the school pools are checked. The parent is refused only when
		// neither has room for size more students, so a missing corporate leaves the decision to
		// the school.
		ValidationResponse validationResponseOfCorporate = isReachedToTierNoOfYouthLimitByCorporateId(
				parent.getCorporate_id(), size);
		ValidationResponse validationResponseOfSchool = isReachedToTierNoOfYouthLimitBySchoolId(parent.getSchool_id(),
				size);
		if (!validationResponseOfCorporate.isValid() && !validationResponseOfSchool.isValid()) {
			return new ValidationResponse(false, messageService.getMessage().getUnable_to_onboard_more_youths());
		}
		return new ValidationResponse(true);
	}

	/**
	 * Checks if a corporate has reached no of youth limit.
	 */
	private ValidationResponse isReachedToTierNoOfYouthLimitByCorporateId(long corporate_id, long size) {
		Corporate corporate = corporateService.getCorporateById(corporate_id);
		if (corporate == null) {
			return new ValidationResponse(false, messageService.getMessage("corporate.is.not.found"));
		}
		// Free seats are number_of_youth minus current students, and the request fails when fewer
		// than size seats remain. Example: limit 30, 28 students, size 3 gives 2 < 3, refused;
		// size 2 passes. A count above the limit gives a negative difference, which fails for any
		// size of 0 or more.
		long studentsCount = corporateService.getStudentsCountByCorporateId(corporate.getCorporate_id());
		long remainDiff = corporate.getNumber_of_youth() - studentsCount;
		if (remainDiff < size) {
			return new ValidationResponse(false, messageService.getMessage().getUnable_to_onboard_more_youths());
		}
		return new ValidationResponse(true);
	}

	/**
	 * Checks if a school has reached to no of youth limit.
	 */
	private ValidationResponse isReachedToTierNoOfYouthLimitBySchoolId(long school_id, long size) {
		School school = schoolService.getSchoolById(school_id);
		if (school == null) {
			return new ValidationResponse(false, messageService.getMessage("school.is.not.found"));
		}
		// Whether a district applies is decided by whether getDistrictById returns one. A found
		// district's pooled count and limit replace the school's own.
		District district = districtService.getDistrictById(school.getDistrict_id());
		if (district != null) {
			long studentsCount = districtService.getStudentsCountByDistrictId(district.getDistrict_id());
			long remainDiff = district.getNumber_of_youth() - studentsCount;
			if (remainDiff < size) {
				return new ValidationResponse(false, messageService.getMessage().getUnable_to_onboard_more_youths());
			}
		} else {
			// Without a district, the same free-seat arithmetic uses the school's own student
			// count and limit.
			long studentsCount = schoolService.getStudentsCountBySchoolId(school.getSchool_id());
			long remainDiff = school.getNumber_of_youth() - studentsCount;
			if (remainDiff < size) {
				return new ValidationResponse(false, messageService.getMessage().getUnable_to_onboard_more_youths());
			}
		}
		return new ValidationResponse(true);
	}

	/**
	 * Validates is a student is over to no of youth limit.
	 */
	@Override
	public ValidationResponse isOverToNoOfYouthLimit(Student student) {
		// Unlike the tier checks, this compares existing totals with a strict >, so a pool exactly
		// at its limit is still valid. Example: limit 30 with 30 students passes; with 31 it
		// fails.
		School school = student.getSchool();
		ValidationResponse validationResponse = new ValidationResponse(true);
		// A student with no school keeps the initial valid response, with no source flag set.
		if (school != null) {
			District district = districtService.getDistrictById(school.getDistrict_id());
			if (district != null) {
				long studentsCount = districtService.getStudentsCountByDistrictId(district.getDistrict_id());
				if (studentsCount > district.getNumber_of_youth()) {
					validationResponse = new ValidationResponse(false,
							messageService.getMessage("unable.to.access.clymb.right.now.please.try.after.some.time"));
					validationResponse.setFromDistrict(true);

				} else {
					// The valid default object is reused and only tagged with its source.
					validationResponse.setFromDistrict(true);
				}
			} else {
				long studentsCount = schoolService.getStudentsCountBySchoolId(school.getSchool_id());
				if (studentsCount > school.getNumber_of_youth()) {
					validationResponse = new ValidationResponse(false,
							messageService.getMessage("unable.to.access.clymb.right.now.please.try.after.some.time"));
					validationResponse.setFromSchool(true);
				} else {
					validationResponse.setFromSchool(true);
				}
			}
		}
		Parent parent = student.getParent();
		// The corporate pool is consulted only when the school or district result was invalid and
		// the parent has a corporate. Its result then fully replaces the earlier one, so a
		// corporate with room turns a failure into success.
		if (parent != null && parent.getCorporate_id() > 0 && !validationResponse.isValid()) {
			Corporate corporate = corporateService.getCorporateById(parent.getCorporate_id());
			if (corporate != null) {
				long studentsCount = corporateService.getStudentsCountByCorporateId(corporate.getCorporate_id());
				if (studentsCount > corporate.getNumber_of_youth()) {
					validationResponse = new ValidationResponse(false,
							messageService.getMessage("unable.to.access.clymb.right.now.please.try.after.some.time"));
					validationResponse.setFromCorporate(true);
				} else {
					validationResponse = new ValidationResponse(true);
					validationResponse.setFromCorporate(true);
				}
			}
		}
		return validationResponse;
	}

}

/*
 * Manages school (organization) records: lookups, activation and deletion, edits, license and
 * subscription updates driven by invoices, and registration code generation. Changes to licensing
 * and free trials go through FreeTrialService. A school whose district_id is 0 and whose license
 * key is empty is handled as a standalone free-trial school when deleting and editing.
 * getStudentsBySchool builds two native SQL queries with shared filters, pages the student ids
 * they return, and then loads each student's details through several repositories. Remote clients
 * resolve students, instructors and account emails. The class keeps no mutable state beyond its
 * injected collaborators.
 */
package com.fenvidor.focus.server.school.service;

import com.fenvidor.focus.server.accesscode.repository.AccessCodeRepository;
import com.fenvidor.focus.server.accesscode.view.AccessCodeView;
import com.fenvidor.focus.server.account.repository.AccountRepository;
import com.fenvidor.focus.server.account.request.GetEmailByAccountIdRequest;
import com.fenvidor.focus.server.account.response.GetEmailByAccountIdResponse;
import com.fenvidor.focus.server.account.service.AccountService;
import com.fenvidor.focus.server.account.view.AccountView;
import com.fenvidor.focus.server.activity.service.ActivityService;
import com.fenvidor.focus.server.auth.model.Status;
import com.fenvidor.focus.server.auth.util.KeyGenerator;
import com.fenvidor.focus.server.client.AccountClient;
import com.fenvidor.focus.server.client.InstructorClient;
import com.fenvidor.focus.server.client.StudentClient;
import com.fenvidor.focus.server.district.entity.District;
import com.fenvidor.focus.server.district.service.DistrictService;
import com.fenvidor.focus.server.freetrial.entity.FreeTrial;
import com.fenvidor.focus.server.freetrial.model.FocusOn;
import com.fenvidor.focus.server.freetrial.model.OrganizationType;
import com.fenvidor.focus.server.freetrial.service.FreeTrialService;
import com.fenvidor.focus.server.group.repository.ClassRepository;
import com.fenvidor.focus.server.group.service.ClassService;
import com.fenvidor.focus.server.group.view.ClassView;
import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.instructor.repository.InstructorRepository;
import com.fenvidor.focus.server.instructor.request.GetInstructorByIdRequest;
import com.fenvidor.focus.server.instructor.service.InstructorService;
import com.fenvidor.focus.server.instructor.view.InstructorView;
import com.fenvidor.focus.server.invoice.entity.Invoice;
import com.fenvidor.focus.server.invoice.model.InvoiceType;
import com.fenvidor.focus.server.message.service.MessageService;
import com.fenvidor.focus.server.organizationadmin.entity.OrganizationAdmin;
import com.fenvidor.focus.server.organizationadmin.service.OrganizationAdminService;
import com.fenvidor.focus.server.school.entity.School;
import com.fenvidor.focus.server.school.repository.SchoolRepository;
import com.fenvidor.focus.server.school.wrapper.SchoolSettingsWrapper;
import com.fenvidor.focus.server.standard.repository.StandardJPARepository;
import com.fenvidor.focus.server.standard.view.StandardView;
import com.fenvidor.focus.server.student.dto.StudentCoreDTO;
import com.fenvidor.focus.server.student.entity.Student;
import com.fenvidor.focus.server.student.repository.StudentCoreRepository;
import com.fenvidor.focus.server.student.request.GetStudentRequest;
import com.fenvidor.focus.server.student.service.StudentService;
import com.fenvidor.focus.server.student.view.StudentView;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.utils.DateUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;

@Service
public class SchoolServiceImpl implements SchoolService {

	@Autowired
	SchoolRepository schoolRepository;

	@Autowired
	AccountRepository accountRepository;

	@Autowired
	AccessCodeRepository accessCodeRepository;

	@Autowired
	InstructorRepository instructorRepository;

	@Autowired
	InstructorService instructorService;

	@Autowired
	StudentService studentService;

	@Autowired
	StudentCoreRepository studentCoreRepository;

	@Autowired
	DistrictService districtService;

	@Autowired
	FreeTrialService freeTrialService;

	@Autowired
	OrganizationAdminService organizationAdminService;

	@Autowired
	AccountService accountService;

	@Autowired
	ClassService classService;

	@Autowired
	ClassRepository classRepository;

	@Autowired
	ActivityService activityService;

	@Autowired
	MessageService messageService;

	@Autowired
	StandardJPARepository standardRepository;

	/**
	 * Used only by getStudentsBySchool, to run the page query and the count query that it builds
	 * at runtime.
	 */
	@Autowired
	private NamedParameterJdbcTemplate namedParameterJdbcTemplate;

	/**
	 * Remote clients used by getSchoolByStudentId and getSchoolEmailBySchoolId. They are final and
	 * assigned once in the constructor.
	 */
	private final AccountClient accountClient;
	private final StudentClient studentClient;
	private final InstructorClient instructorClient;
	
	 public SchoolServiceImpl(AccountClient accountClient, StudentClient studentClient,
			InstructorClient instructorClient) {
		this.accountClient = accountClient;
		this.studentClient = studentClient;
		this.instructorClient = instructorClient;
	}
	
	@Override
	public SchoolSettingsWrapper getSettingsById(long schoolId) {
		School school=getSchoolById(schoolId);
		
		return SchoolSettingsWrapper.builder()
				.enable_journal(school.isEnable_journal())
				.enable_wow(school.isEnable_wow())
				.should_update_clever_id(! AppUtils.isNullOrEmpty(school.getClever_id()))
				.enable_auto_approve_wall_posts(school.isAuto_approve_wall_posts())
				.build();
	}

	@Override
	public School getSchoolById(long school_id) {
		return schoolRepository.findBySchoolId(school_id);
	}
	 
	@Override
	public School getSchoolByCleverId(String clever_id) {
		return schoolRepository.findByCleverSchoolId(clever_id);
	}

	@Override
	public List<School> getSchoolByAccountId(long account_id) {
		return this.findByAccountId(account_id);
	}

	@Override
	public Page<School> getSchools(String schoolName, Integer pageNo, Integer pageSize, String sortBy, String orderBy) {
		Pageable paging = PageRequest.of(pageNo, pageSize,
				orderBy.equals("desc") ? Sort.by(sortBy).descending() : Sort.by(sortBy).ascending());

		Page<School> pagedResult = null;
		if (schoolName != null && !schoolName.isEmpty()) {
			pagedResult = schoolRepository.findBySchoolName(schoolName, paging);

		} else {
			pagedResult = schoolRepository.findAllSchools(paging);
		}

		return pagedResult;
	}

	@Override
	public List<School> getSchoolsByDistrictId(long district_id) {
		return schoolRepository.findByDistrictId(district_id);
	}

	@Override
	public long getStudentsCountBySchoolId(long school_id) {
		return studentService.getStudentsCountBySchoolId(school_id);
	}

	@Override
	public School activeDeactiveSchool(long school_id, boolean active) {
		School school = schoolRepository.findBySchoolId(school_id);

		if (school == null) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.organization.is.not.found"));
		}

		school.setActive(active);

		return schoolRepository.save(school);
	}

	@Override
	public School getSchoolByStudentId(long student_id) {
		Student student=studentClient.getStudentById(GetStudentRequest.builder().student_id(student_id).build());
		Instructor instructor=instructorClient.getInstructorById(GetInstructorByIdRequest.builder().id(student.getInstructor_id()).build());
		return this.getSchoolById(instructor.getSchool_id());
	}

	@Override
	public Date getRenewalDate(long school_id) {
		School school = schoolRepository.findBySchoolId(school_id);

		if (school == null) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.organization.is.not.found"));
		}

		// The school-level branch below runs only when this lookup yields null. A district that
		// exists always takes precedence over the school's own license.
		District district = this.districtService.getDistrictById(school.getDistrict_id());

		if (district != null) {
			if (AppUtils.isNotNullOrEmpty(district.getLicense_key())) {
				return district.getLicence_key_expiry_date();
			}

			return this.freeTrialService.getFreeTrialByDistrictId(district.getDistrict_id()).getTrial_end_date();
		} else {
			if (AppUtils.isNotNullOrEmpty(school.getLicense_key())) {
				return school.getLicence_key_expiry_date();
			}

			return this.freeTrialService.getFreeTrialBySchoolId(school.getSchool_id()).getTrial_end_date();
		}
	}

	@Override
	public List<School> findByAccountId(long account_id) {
		List<School> schools=schoolRepository.findByAccountId(account_id);
		
		if(AppUtils.isNullOrEmpty(schools)) {
			List<OrganizationAdmin> organizationAdmins=organizationAdminService.findByOrganizationTypeAndAccountId(OrganizationType.ORGANIZATION.toString(), account_id);
			for(OrganizationAdmin organizationAdmin:organizationAdmins) {
				schools.add(schoolRepository.findBySchoolId(organizationAdmin.getOrganization_id()));
			}
		}
		
		return schools;
	}

	@Override
	public School deleteSchool(long school_id, boolean deleted, boolean isFromFreeTrial) {
		School school = schoolRepository.findBySchoolId(school_id);

		if (school == null) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.organization.is.not.found"));
		}

		school.setDeleted(deleted);

		if (!isFromFreeTrial && school.getDistrict_id() == 0 && AppUtils.isNullOrEmpty(school.getLicense_key())) {
			this.freeTrialService.deleteFreeTrial(school.getSchool_id(), OrganizationType.ORGANIZATION, deleted);
		}

		return schoolRepository.save(school);
	}

	@Override
	public School editSchool(long school_id, String school_name, FocusOn focus_on,String email, String address,
			long number_of_youth, Date licence_key_expiry_date) {
		School school = schoolRepository.findBySchoolId(school_id);

		if (school == null) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.organization.is.not.found"));
		}

		if (AppUtils.isNullOrEmpty(school_name)) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("school.name.is.null.or.empty"));
		}

		if (AppUtils.isNullOrEmpty(address)) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("address.is.null.or.empty"));
		}
		
		this.accountService.changeEmail(school.getAccount_id(),email);

		school.setSchool_name(school_name);
		school.setFocus_on(focus_on);
		school.setAddress(address);
		school.setNumber_of_youth(number_of_youth);

		// The expiry date goes to the free trial for standalone, unlicensed schools, and onto the
		// school otherwise. Example: with district_id 0 and no key, editFreeTrial receives the
		// name, focus and date. With district_id 5, the date is stored on the school itself.
		if (school.getDistrict_id() == 0 && AppUtils.isNullOrEmpty(school.getLicense_key())) {
			this.freeTrialService.editFreeTrial(school.getSchool_id(), OrganizationType.ORGANIZATION, school_name,
					focus_on, licence_key_expiry_date);
		} else {
			school.setLicence_key_expiry_date(licence_key_expiry_date);
		}

		return schoolRepository.save(school);
	}

	 @Override
	public Page<Object> getStudentsBySchool(long school_Id, GetStudentsBySchoolRequest request) {
		 // The sort column is concatenated into the SQL, so it must be a plain identifier
		 if (request.getSortBy() != null && !request.getSortBy().matches("\\w+")) {
			 throw new ResponseStatusException(HttpStatus.BAD_REQUEST);
		 }

		 // Retrieve students using JOIN with access_code where status is in ['accepted', 'rejected']
        StringBuilder sql = new StringBuilder("SELECT DISTINCT s.student_id, s.").append(request.getSortBy())
                .append(" FROM student s ");

        // Always join with access_code to filter by access code status
        sql.append("JOIN access_code ac ON s.student_id = ac.student_id ");

        // student_class is joined only when filtering by class name. The join repeats a student
        // once per class, and DISTINCT collapses those repeats.
        if (AppUtils.isNotNullOrEmpty(request.getClass_name())) {
            sql.append("JOIN student_class sc ON s.student_id = sc.student_id ");
        }

        sql.append("JOIN account a ON s.account_id = a.account_id ");

        // Instructor ids are looked up before either query is built, so the page query and the
        // count query add the instructor join under the same condition.
        List<Long> instructorIds = new ArrayList<>();
        if (!AppUtils.isNullOrEmpty(request.getInstructor_name())) {
            instructorIds.addAll(instructorService.findInstructorIdsWhereInstructorNameLikeAndBySchoolId(request.getInstructor_name(),
                    school_Id));
            if (!AppUtils.isNullOrEmpty(instructorIds)) {
                sql.append("JOIN instructor i ON s.instructor_id = i.instructor_id ");
            }
        }

        // Build count query for total elements
        StringBuilder countSql = new StringBuilder("SELECT COUNT(DISTINCT s.student_id) FROM student s ");

        // Always join with access_code to filter by access code status
        countSql.append("JOIN access_code ac ON s.student_id = ac.student_id ");

        if (AppUtils.isNotNullOrEmpty(request.getClass_name())) {
            countSql.append("JOIN student_class sc ON s.student_id = sc.student_id ");
        }

        countSql.append("JOIN account a ON s.account_id = a.account_id ");

        if (!AppUtils.isNullOrEmpty(instructorIds)) {
            countSql.append("JOIN instructor i ON s.instructor_id = i.instructor_id ");
        }

        // Both queries share one parameter map. Only the page query references the limit and
        // offset entries added later.
        Map<String, Object> params = new HashMap<>();

        // Always add access code condition to filter students with access codes
        sql.append("WHERE ac.status IN (:statuses) ");
        countSql.append("WHERE ac.status IN (:statuses) ");

        // NamedParameterJdbcTemplate expands the list into an IN list of the two enum names.
        // Students with no access code in either status are excluded from both queries.
        params.put("statuses", Arrays.asList(Status.ACCEPTED.name(), Status.REJECTED.name()));

        // Add other filtering conditions
        if (AppUtils.isNotNullOrEmpty(request.getFirst_name())) {
            sql.append("AND s.first_name LIKE :firstName ");
            countSql.append("AND s.first_name LIKE :firstName ");
            // Wildcards on both sides make this a substring match; for example, "an" matches any
            // first name containing "an". The last-name and email filters below work the same way.
            params.put("firstName", "%" + request.getFirst_name() + "%");
        }

        if (AppUtils.isNotNullOrEmpty(request.getLast_name())) {
            sql.append("AND s.last_name LIKE :lastName ");
            countSql.append("AND s.last_name LIKE :lastName ");
            params.put("lastName", "%" + request.getLast_name() + "%");
        }

        if (AppUtils.isNotNullOrEmpty(request.getEmail())) {
            sql.append("AND a.username LIKE :username ");
            countSql.append("AND a.username LIKE :username ");
            params.put("username", "%" + request.getEmail() + "%");
        }

        if (AppUtils.isNotNullOrEmpty(request.getClass_name())) {
            // The native query returns class ids as BigInteger; they are converted to Long before
            // binding.
            List<BigInteger> classIds = classRepository.findClassIdsWhereClassNameLike(request.getClass_name());
            if (AppUtils.isNotNullOrEmpty(classIds)) {
                sql.append("AND sc.class_id IN (:classIds) ");
                countSql.append("AND sc.class_id IN (:classIds) ");
                params.put("classIds", classIds.stream().map(BigInteger::longValue).collect(Collectors.toList()));
            } else {
                // If no class IDs are found, ensure no students are returned
                sql.append("AND sc.class_id = -1 ");
                countSql.append("AND sc.class_id = -1 ");
            }
        }

        // When matching instructors were found, the instructor filter replaces the school filter.
        // Those ids are already limited to this school. If a name was given but nothing matched,
        // no student is returned.
        if (!AppUtils.isNullOrEmpty(instructorIds)) {
            sql.append("AND i.instructor_id IN (:instructorIds) ");
            countSql.append("AND i.instructor_id IN (:instructorIds) ");
            params.put("instructorIds", instructorIds);
        } else if (!AppUtils.isNullOrEmpty(request.getInstructor_name())) {
            sql.append("AND s.instructor_id = -1 ");
            countSql.append("AND s.instructor_id = -1 ");
        } else {
            // The school_id condition applies only when no instructor name was given. Otherwise
            // the school restriction comes from the instructor ids, which were looked up for this
            // school.
            sql.append("AND s.school_id = :schoolId ");
            countSql.append("AND s.school_id = :schoolId ");
            params.put("schoolId", school_Id);
        }

        // Add ordering, with student_id as tie-breaker
        String orderBy = request.getOrderBy().equals("desc") ? "DESC" : "ASC";
        sql.append("ORDER BY s.").append(request.getSortBy()).append(" ").append(orderBy)
                .append(", s.student_id ").append(orderBy);

        // Pageable supplies the limit/offset and the page metadata
        Pageable pageable = PageRequest.of(request.getPageNo(), request.getPageSize(),
                request.getOrderBy().equals("desc") ? Sort.by(request.getSortBy()).descending()
                        : Sort.by(request.getSortBy()).ascending());

        sql.append(" LIMIT :limit OFFSET :offset");

        params.put("limit", pageable.getPageSize());
        params.put("offset", pageable.getOffset());

        // Execute query
        List<Map<String, Object>> results = namedParameterJdbcTemplate.queryForList(sql.toString(), params);

        // Execute count query
        Long count = namedParameterJdbcTemplate.queryForObject(countSql.toString(), params, Long.class);

        // Wraps the raw id rows with the total from the count query, so totalPages and
        // totalElements reflect every matching student, not just this page.
        Page<Map<String, Object>> pagedResult = new PageImpl<>(results, pageable, count);
        
        // Manually process each Map item as needed
        return new PageImpl<>(pagedResult.stream().map(result -> {
            
        	LinkedHashMap<String, Object> wrapper = new LinkedHashMap<>();
			
			// The id is read through Number because the JDBC driver decides the concrete numeric
			// type of the column value.
			Long studentId=((Number) result.get("student_id")).longValue();
			
			StudentCoreDTO studentDTO=this.studentCoreRepository.findById(studentId);
			
			wrapper.put("student_id", studentDTO.getStudent_id());
			wrapper.put("first_name", studentDTO.getFirst_name());
			wrapper.put("last_name", studentDTO.getLast_name());
			
			AccountView accountView=this.accountRepository.findAccountViewByAccountId(studentDTO.getAccount_id());
			
			if(accountView!=null) {
				wrapper.put("username", accountView.getUsername());
				wrapper.put("username2", accountView.getUsername2());
			}else {
				wrapper.put("username", null);
				wrapper.put("username2", null);
			}
			
			// The status shown comes from this lookup, not from the join used for filtering. When
			// a student has several access codes, the repository decides which one is returned.
			AccessCodeView accessCodeView=this.accessCodeRepository.findAccessCodeViewByStudentId(studentDTO.getStudent_id());
			
			if(accessCodeView!=null) {
				wrapper.put("status", accessCodeView.getStatus());
			}else {
				wrapper.put("status", null);
			}
			
			InstructorView instructorView=this.instructorRepository.findInstructorViewByInstructorId(studentDTO.getInstructor_id());
			
			if(instructorView!=null) {
				LinkedHashMap<String, Object> wrapperInstructor = new LinkedHashMap<>();
				wrapperInstructor.put("instructor_id", instructorView.getInstructor_id());
				wrapperInstructor.put("first_name", instructorView.getFirst_name());
				wrapperInstructor.put("last_name", instructorView.getLast_name());
				wrapper.put("instructor", wrapperInstructor);
			}else {
				wrapper.put("instructor", null);
			}
			
			StandardView standardView=this.standardRepository.findStandardViewByStandardId(studentDTO.getStandard_id());
			
			if(standardView!=null) {
				LinkedHashMap<String, Object> wrapperStandard = new LinkedHashMap<>();
				wrapperStandard.put("standard_id", standardView.getStandard_id());
				wrapperStandard.put("standard_name", standardView.getStandard_name());
				wrapperStandard.put("grade_id", standardView.getGrade_id());
				wrapper.put("standard", wrapperStandard);
			}else {
				wrapper.put("standard", null);
			}
			
			// Only class names are exposed. An empty list rather than null is stored when the
			// student has no classes.
			List<ClassView> classViews = this.classRepository.findClassViewByStudentId(studentDTO.getStudent_id());
			
			if (!AppUtils.isNullOrEmpty(classViews)) {
				LinkedList<Object> classes = new LinkedList<>();
				
				for (ClassView classView : classViews) {
					LinkedHashMap<String, Object> wrapperClass = new LinkedHashMap<>();
					wrapperClass.put("class_name", classView.getClass_name());
					
					classes.add(wrapperClass);
				}
				
				wrapper.put("classes", classes);
			}else {
				wrapper.put("classes", new ArrayList<Object>());
			}
            

            return wrapper;
        }).collect(Collectors.toList()), pagedResult.getPageable(), pagedResult.getTotalElements());
	} 

	@Override
	public String outOfStudentWhoLoggedBetween(long school_id, Date fromDate, Date toDate, TimeZone timeZone) {
		List<Long> instructorIds = instructorService.getInstructorIdsBySchoolId(school_id);

		if (AppUtils.isNullOrEmpty(instructorIds)) {
			return messageService.getMessage().getNumber_of_students_who_did_clymb()
											  .replace("<out_of>", "0")
											  .replace("<total>", "0");
		}

		List<Long> studentIds = new ArrayList<>(studentService.getStudentIdsByInstructorIds(instructorIds));

		if (AppUtils.isNullOrEmpty(studentIds)) {
			return messageService.getMessage().getNumber_of_students_who_did_clymb()
											  .replace("<out_of>", "0")
											  .replace("<total>", "0");
		}

		// Both bounds are formatted as UTC timestamp strings, and the caller's time zone is passed
		// along separately to the activity service.
		List<BigInteger> activities = this.activityService.getLoggedInStudentsByStudentIdsBetweenFromDateAndToDateAndBetweenFromTimeAndToTime(
				studentIds, DateUtils.yearMonthDateHoursMinutesSecondsUTC.format(fromDate),
				DateUtils.yearMonthDateHoursMinutesSecondsUTC.format(toDate), timeZone);

		return messageService.getMessage().getNumber_of_students_who_did_clymb()
										  .replace("<out_of>", "" + activities.size())
										  .replace("<total>", "" + studentIds.size());
	}

	@Override
	public List<StudentView> getStudentsBySchoolId(long school_id) {
		List<Instructor> instructors = instructorService.findBySchoolId(school_id);
		List<StudentView> studentViews = new ArrayList<StudentView>();

		for (Instructor i : instructors) {
			List<com.fenvidor.focus.server.group.entity.Class> classes = this.classService.findByInstructorId(i.getInstructor_id());

			for (com.fenvidor.focus.server.group.entity.Class c : classes) {
				studentViews.addAll(this.classService.findStudentsByClassId(c.getClass_id()));
			}
		}

		return studentViews;
	}

	@Override
	public List<StudentView> getStudentsForSELAnalyticsBySchoolId(long school_id) {
		List<Instructor> instructors = instructorService.findBySchoolId(school_id);
		List<StudentView> studentViews = new ArrayList<StudentView>();

		for (Instructor i : instructors) {
			List<com.fenvidor.focus.server.group.entity.Class> classes = this.classService.findByInstructorId(i.getInstructor_id());

			for (com.fenvidor.focus.server.group.entity.Class c : classes) {
				studentViews.addAll(this.classService.findStudentsByClassIdForSELAnalytics(c.getClass_id()));
			}
		}

		return studentViews;
	}

	@Override
	public School updateNumberOfYouthBySchoolId(long school_id, long number_of_youth) {
		School school = schoolRepository.findBySchoolId(school_id);

		if (school == null) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND, "The organization is not found!!!");
		}

		school.setNumber_of_youth(number_of_youth);

		return schoolRepository.save(school);
	}

	@Override
	public School renewSubscriptionBySchoolId(long school_id) {
		School school = schoolRepository.findBySchoolId(school_id);

		if (school == null) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND, "The organization is not found!!!");
		}

		school.setLicence_key_expiry_date(DateUtils.getNextYearDateFromToday());
		school.setActive(true);

		return schoolRepository.save(school);
	}

	@Override
	public void addLicenseKey(Invoice invoice) {
		School school = this.getSchoolById(invoice.getOrganization_id());

		school.setLicense_key(invoice.getLicense_key());
		school.setLicence_key_added_date(new Date());
		school.setLicence_key_expiry_date(DateUtils.getNextYearDateFromToday());
		school.setActive(true);

		if (invoice.getInvoice_type().equals(InvoiceType.INCREASE_NO_OF_YOUTH)) {
			school.setNumber_of_youth(invoice.getNumber_of_youth());
		}

		this.schoolRepository.save(school);

		FreeTrial freeTrial = this.freeTrialService.findByOrganizationTypeAndOrganizationId(OrganizationType.ORGANIZATION.toString(),
					school.getSchool_id());

		if (freeTrial != null) {
			this.freeTrialService.deleteById(freeTrial.getFree_trial_id());
		}
	}

	@Override
	public void updateSubscription(Invoice invoice) {
		if (!AppUtils.isNullOrEmpty(invoice.getLicense_key())) {
			addLicenseKey(invoice);
		} else if (invoice.getInvoice_type().equals(InvoiceType.INCREASE_NO_OF_YOUTH)) {
			updateNumberOfYouthBySchoolId(invoice.getOrganization_id(), invoice.getNumber_of_youth());
		} else if (invoice.getInvoice_type().equals(InvoiceType.RENEW_SUBSCRIPTION)) {
			renewSubscriptionBySchoolId(invoice.getOrganization_id());
		}
	}

	@Override
	public School getSchoolByRegistrationCode(String registration_code) {
		return schoolRepository.findByRegistrationCode(registration_code);
	}

	@Override
	public School save(School school) {
		return schoolRepository.save(school);
	}

	@Override
	public String generateRegistrationCodeForSchool() {
		String registrationCode = null;
		Boolean isUnique = false;

		while (!isUnique) {
			String possible_code = "S" + KeyGenerator.generateUniqueAuthCode();
			School x = schoolRepository.findByRegistrationCode(possible_code);

			if (x == null) {
				isUnique = true;
				registrationCode = possible_code;
			} else {
				isUnique = false;
			}
		}

		return registrationCode;
	}

	@Override
	public List<Instructor> getInstructorsBySchool(long school_id, GetStudentsBySchoolRequest request) {
		return instructorRepository.findBySchoolIdOrderByFirstNameASC(school_id);

	}

	@Override
	public List<School> findAllSchoolsOrderBySchoolIdASC() {
		return schoolRepository.findAllSchoolsOrderBySchoolIdASC();
	}

	@Override
	public String getSchoolEmailBySchoolId(long school_id, String token) {
		School school=this.schoolRepository.findBySchoolId(school_id);
		GetEmailByAccountIdResponse getEmailByAccountIdResponse= accountClient.getEmailByAccountId(token, GetEmailByAccountIdRequest.builder().account_id(school.getAccount_id()).build());
		
		return getEmailByAccountIdResponse.getEmail();
	}

}

/*
 * Serves student records: it reads and updates students through three local repositories, a JDBC
 * template and an entity manager, and it fills in or pushes out related data through clients for
 * accounts, instructors, parents, avatars, standards, access codes, student groups and wall posts.
 * Lookups by token resolve the account first and then load the student by that account id. Saving
 * a profile checks the instructor and parent links, writes the row, then passes the final
 * instructor and parent ids on to access codes and wall posts. The search methods build either a
 * paged native SQL query or a JPA criteria query from optional filters, and use the impossible
 * class id -1 so that a class filter matching no class returns nothing. Lookups of a single
 * student that find nothing raise ResponseStatusException with text from MessageService.
 */
package com.fenvidor.focus.server.student.service;

import com.fenvidor.focus.server.accesscode.dto.AccessCodeDTO;
import com.fenvidor.focus.server.accesscode.request.UpdateInstructorIdAndParentIdByStudentIdRequest;
import com.fenvidor.focus.server.account.dto.AccountDTO;
import com.fenvidor.focus.server.account.entity.Account;
import com.fenvidor.focus.server.account.repository.AccountRepository;
import com.fenvidor.focus.server.account.request.GetEmailByAccountIdRequest;
import com.fenvidor.focus.server.account.view.AccountView;
import com.fenvidor.focus.server.auth.model.Status;
import com.fenvidor.focus.server.auth.util.KeyGenerator;
import com.fenvidor.focus.server.avatar.dto.AvatarDTO;
import com.fenvidor.focus.server.avatar.request.GetByAvatarIdRequest;
import com.fenvidor.focus.server.client.AccessCodeClient;
import com.fenvidor.focus.server.client.AccountClient;
import com.fenvidor.focus.server.client.AvatarClient;
import com.fenvidor.focus.server.client.InstructorClient;
import com.fenvidor.focus.server.client.ParentClient;
import com.fenvidor.focus.server.client.StandardClient;
import com.fenvidor.focus.server.client.StudentGroupClient;
import com.fenvidor.focus.server.client.WallPostClient;
import com.fenvidor.focus.server.group.repository.ClassRepository;
import com.fenvidor.focus.server.group.view.ClassView;
import com.fenvidor.focus.server.instructor.dto.InstructorDTO;
import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.instructor.request.GetInstructorByIdRequest;
import com.fenvidor.focus.server.message.service.MessageService;
import com.fenvidor.focus.server.parent.dto.ParentCoreDTO;
import com.fenvidor.focus.server.parent.entity.Parent;
import com.fenvidor.focus.server.parent.request.CreateParentRequest;
import com.fenvidor.focus.server.parent.request.GetByParentIdRequest;
import com.fenvidor.focus.server.parent.request.UpdateParentRequest;
import com.fenvidor.focus.server.standard.repository.StandardJPARepository;
import com.fenvidor.focus.server.standard.request.GetByStandardIdRequest;
import com.fenvidor.focus.server.student.dto.StudentCoreDTO;
import com.fenvidor.focus.server.student.dto.StudentDTO;
import com.fenvidor.focus.server.student.entity.Student;
import com.fenvidor.focus.server.student.repository.StudentCoreRepository;
import com.fenvidor.focus.server.student.repository.StudentCriteriaRepository;
import com.fenvidor.focus.server.student.repository.StudentRepository;
import com.fenvidor.focus.server.student.request.GetByStudentIdRequest;
import com.fenvidor.focus.server.student.request.SearchStudentRequest;
import com.fenvidor.focus.server.student.wrapper.InstructorDetailWrapper;
import com.fenvidor.focus.server.student.wrapper.ParentDetailWrapper;
import com.fenvidor.focus.server.student.wrapper.StudentClassWrapper;
import com.fenvidor.focus.server.student.wrapper.StudentDetailWrapper;
import com.fenvidor.focus.server.student.wrapper.StudentIdAndStandardIdWrapper;
import com.fenvidor.focus.server.student.wrapper.StudentProfileWrapper;
import com.fenvidor.focus.server.studentgroup.request.GetStudentsByGroupIdsRequest;
import com.fenvidor.focus.server.toppicks.request.GetByIdRequest;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.utils.DateUtils;
import com.fenvidor.focus.server.wallpost.request.SyncByStudentIdRequest;

import jakarta.persistence.EntityManager;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Join;
import jakarta.persistence.criteria.JoinType;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;
import jakarta.persistence.criteria.Subquery;

import java.math.BigInteger;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;

/**
 * Holds only final collaborators set in the constructor, so no state is carried from one call to
 * the next.
 */
@Service
public class StudentServiceImpl implements StudentService {

    /**
     * Used only by the criteria search, which builds a typed JPA query over the Student entity.
     */
    private final EntityManager entityManager;
    private final AccountRepository accountRepository;
    private final MessageService messageService;
    private final StandardJPARepository standardJPARepository;
    /**
     * Three student repositories serve different shapes: this one returns Student entities, the
     * core repository returns StudentCoreDTO rows, and the criteria repository returns id lists
     * and StudentDTO lists.
     */
    private final StudentRepository studentRepository;
    private final StudentCriteriaRepository studentCriteriaRepository;
    private final ClassRepository classRepository;
    private final AvatarClient avatarClient;
    private final StudentCoreRepository studentCoreRepository;
    /**
     * Used only by the paged native search, which needs named parameters in hand-built SQL.
     */
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;
    private final AccountClient accountClient;
    private final InstructorClient instructorClient;
    private final ParentClient parentClient;
    private final AccessCodeClient accessCodeClient;
    private final StudentGroupClient studentGroupClient;
    private final StandardClient standardClient;
    private final WallPostClient wallPostClient;

    /**
     * Spring injects every collaborator through this single constructor, and the constructor only
     * stores them.
     */
    public StudentServiceImpl(EntityManager entityManager, AccountRepository accountRepository, MessageService messageService, StandardJPARepository standardJPARepository, StudentRepository studentRepository, StudentCriteriaRepository studentCriteriaRepository, ClassRepository classRepository, AvatarClient avatarClient, StudentCoreRepository studentCoreRepository, NamedParameterJdbcTemplate namedParameterJdbcTemplate, AccountClient accountClient, InstructorClient instructorClient, ParentClient parentClient, AccessCodeClient accessCodeClient, StudentGroupClient studentGroupClient, StandardClient standardClient, WallPostClient wallPostClient) {
        this.entityManager = entityManager;
        this.accountRepository = accountRepository;
        this.messageService = messageService;
        this.standardJPARepository = standardJPARepository;
        this.studentRepository = studentRepository;
        this.studentCriteriaRepository = studentCriteriaRepository;
        this.classRepository = classRepository;
        this.avatarClient = avatarClient;
        this.studentCoreRepository = studentCoreRepository;
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
        this.accountClient = accountClient;
        this.instructorClient = instructorClient;
        this.parentClient = parentClient;
        this.accessCodeClient = accessCodeClient;
        this.studentGroupClient = studentGroupClient;
        this.standardClient = standardClient;
        this.wallPostClient = wallPostClient;
    }

    /**
     * The 404 is raised only when the token resolves to no account. The student lookup by account
     * id is returned as it comes, without a check.
     */
    @Override
    public StudentCoreDTO getByToken(String token) {
        AccountDTO accountDTO = accountClient.getByToken(token);
        if (accountDTO == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("student.is.not.found"));
        }
        return studentCoreRepository.findByAccountId(accountDTO.getAccount_id());
    }

    /**
     * Resolves the token the same way as getByToken, but returns the account and the student
     * together in one wrapper.
     */
    @Override
    public StudentDetailWrapper getDetailByToken(String token) {
        AccountDTO accountDTO = accountClient.getByToken(token);
        if (accountDTO == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("student.is.not.found"));
        }
        return StudentDetailWrapper.builder().account(accountDTO).student(studentCoreRepository.findByAccountId(accountDTO.getAccount_id())).build();
    }

    /**
     * Both setters write straight through the core repository and do not check that the student
     * exists.
     */
    @Override
    public void setLanguage(long student_id, String language) {
        studentCoreRepository.setLanguage(student_id, language);
    }

    @Override
    public void setOSAndBrowser(long student_id, String os, String browser) {
        studentCoreRepository.setOSAndBrowser(student_id, os, browser);
    }

    @Override
    public StudentCoreDTO getByCleverId(String clever_id) {
        return studentCoreRepository.findByCleverId(clever_id);
    }

    /**
     * Precondition: the student id must exist, because the core row is read at once for its
     * account, standard, instructor and parent ids. Each of those ids drives one remote lookup.
     * Account and standard results are stored as they are returned, including null. Instructor and
     * parent are checked for null and reduced to id, names and registration code.
     */
    @Override
    public StudentProfileWrapper getProfile(long student_id) {
        StudentProfileWrapper studentProfileWrapper = new StudentProfileWrapper();
        StudentCoreDTO student = studentCoreRepository.findById(student_id);
        studentProfileWrapper.setStudent(student);
        studentProfileWrapper.setAccount(accountClient.getById(GetEmailByAccountIdRequest.builder().account_id(student.getAccount_id()).build()));
        studentProfileWrapper.setStandard(standardClient.getById(GetByStandardIdRequest.builder().standard_id(student.getStandard_id()).build()));
        InstructorDTO instructorDTO = instructorClient.getById(GetInstructorByIdRequest.builder().id(student.getInstructor_id()).build());
        // When the instructor lookup yields null, for example for an id of 0, the instructor field
        // of the wrapper stays unset. The parent check below works the same way.
        if (instructorDTO != null) {
            studentProfileWrapper.setInstructor(InstructorDetailWrapper
                    .builder()
                    .instructor_id(instructorDTO.getInstructor_id())
                    .first_name(instructorDTO.getFirst_name())
                    .last_name(instructorDTO.getLast_name())
                    .registration_code(instructorDTO.getRegistration_code())
                    .build());
        }
        ParentCoreDTO parentDTO = parentClient.getById(GetByParentIdRequest.builder().parent_id(student.getParent_id()).build());
        if (parentDTO != null) {
            studentProfileWrapper.setParent(ParentDetailWrapper
                    .builder()
                    .parent_id(parentDTO.getParent_id())
                    .first_name(parentDTO.getFirst_name())
                    .last_name(parentDTO.getLast_name())
                    .registration_code(parentDTO.getRegistration_code())
                    .build());
        }
        return studentProfileWrapper;
    }

    @Override
    public StudentCoreDTO saveProfile(long student_id, long school_id, long avatar_id, Date date_of_birth, String gender, String ethnicity, long standard_id, long instructor_id, long parent_id, boolean share_your_success) {
        // 0 means "no link" for both ids, so a profile must name at least one instructor or
        // parent. This rejection uses NOT_FOUND, not BAD_REQUEST.
        if (instructor_id == 0 && parent_id == 0) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("please.provide.a.valid.parent.or.instructor"));
        }
        // The age check with bounds 4 and 19 runs only when a birth date is given; a null birth
        // date skips it.
        if (date_of_birth != null) {
            DateUtils.isAgeInRange(date_of_birth, 4, 19);
        }
        // A found instructor must belong to the school given for the student. An id that resolves
        // to nothing is reset to 0, so the saved row and both sync calls below carry 0 rather than
        // that id. Example: instructor_id 57 with no match is stored as 0.
        InstructorDTO instructor = instructorClient.getById(GetInstructorByIdRequest.builder().id(instructor_id).build());
        if (instructor != null) {
            if (school_id != instructor.getSchool_id()) {
                throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("instructor.s.school.and.student.s.school.must.be.same"));
            }
        } else {
            instructor_id = 0L;
        }
        StudentCoreDTO studentCoreDTO = studentCoreRepository.saveProfile(student_id, school_id, avatar_id, date_of_birth, gender, ethnicity, standard_id, instructor_id, parent_id, share_your_success);
        // The core repository returns null when it updated nothing, and that case becomes 409
        // CONFLICT.
        if (studentCoreDTO == null) {
            throw new ResponseStatusException(HttpStatus.CONFLICT, messageService.getMessage("student.detail.is.not.updated"));
        }
        // These sync calls run only after the row is saved, each in its own try block. A failing
        // access-code update does not stop the wall-post sync, and neither failure undoes the save
        // or changes the returned DTO. Errors are only printed.
        try {
            accessCodeClient.updateInstructorIdAndParentIdByStudentId(UpdateInstructorIdAndParentIdByStudentIdRequest.builder().instructor_id(instructor_id).parent_id(parent_id).student_id(student_id).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            wallPostClient.syncByStudentId(SyncByStudentIdRequest.builder().student_id(student_id).instructor_id(instructor_id).parent_id(parent_id).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return studentCoreDTO;
    }

    @Override
    public List<StudentCoreDTO> getAll() {
        return studentCoreRepository.findAll();
    }

    /**
     * Several methods below call this and treat a null result as "student not found".
     */
    @Override
    public Student getStudentById(long student_id) {
        return studentRepository.findByStudentId(student_id);
    }

    @Override
    public void setNewNotifications(List<Long> student_ids, boolean new_notifications) {
        studentCoreRepository.setNewNotifications(student_ids, new_notifications);
    }

    @Override
    public Student getStudentByCleverId(String clever_id) {
        return studentRepository.findByStudentCleverId(clever_id);
    }

    @Override
    public Student getStudentByAccountId(long account_id) {
        return studentRepository.findByAccountId(account_id);
    }

    @Override
    public List<Student> getStudentsByFirstNameAndLastName(String first_name, String last_name) {
        return studentRepository.findStudentByFirstNameAndLastName(first_name, last_name);
    }

    /**
     * Builds two native SQL strings side by side, a page query and a count query, with the same
     * joins and WHERE clauses and one shared parameter map, so the total agrees with the rows
     * being paged. Only students with an ACCEPTED or REJECTED access code are included. The page
     * query returns student ids only. Each id is then expanded into an ordered map of student,
     * avatar, status, account, parent and class details through lookups made for each row.
     */
    @Override
    public Page<Object> searchStudentByInstructorAndDemographic(Instructor instructor, SearchStudentRequest request) {
        // the sort column is concatenated into the SQL, so only plain identifiers are accepted
        if (request.getSortBy() == null || !request.getSortBy().matches("[A-Za-z0-9_]+")) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST);
        }
        // The sort column is selected next to student_id so the DISTINCT result can be ordered by
        // it. DISTINCT collapses the duplicate rows that appear when a student joins to several
        // access codes or classes.
        StringBuilder sql = new StringBuilder("SELECT DISTINCT s.student_id, s.").append(request.getSortBy()).append(" FROM student s ");
        sql.append("JOIN access_code ac ON s.student_id = ac.student_id ");
        // student_class is joined only when filtering by class name. An inner join here would
        // otherwise drop every student who has no class.
        if (AppUtils.isNotNullOrEmpty(request.getClass_name())) {
            sql.append("JOIN student_class sc ON s.student_id = sc.student_id ");
        }
        sql.append("JOIN account a ON s.account_id = a.account_id ");

        // Counts distinct (student_id, sort column) pairs, matching the DISTINCT projection of the
        // page query so that the total and the pages line up.
        StringBuilder countSql = new StringBuilder("SELECT COUNT(DISTINCT s.student_id, s.").append(request.getSortBy()).append(") FROM student s ");
        countSql.append("JOIN access_code ac ON s.student_id = ac.student_id ");
        if (AppUtils.isNotNullOrEmpty(request.getClass_name())) {
            countSql.append("JOIN student_class sc ON s.student_id = sc.student_id ");
        }
        countSql.append("JOIN account a ON s.account_id = a.account_id ");


        // Shared by both queries. The count SQL has no :limit or :offset placeholders, so the two
        // entries added later have no effect on it.
        Map<String, Object> params = new HashMap<>();

        sql.append("WHERE ac.status IN (:statuses) ");
        countSql.append("WHERE ac.status IN (:statuses) ");
        // Enum names are bound as strings, so the status column is compared with the text values
        // ACCEPTED and REJECTED.
        params.put("statuses", Arrays.asList(Status.ACCEPTED.name(), Status.REJECTED.name()));

        // A null instructor searches across all instructors; otherwise only students assigned to
        // that instructor are returned.
        if (instructor != null) {
            sql.append("AND s.instructor_id = :instructorId ");
            countSql.append("AND s.instructor_id = :instructorId ");
            params.put("instructorId", instructor.getInstructor_id());
        }

        if (AppUtils.isNotNullOrEmpty(request.getFirst_name())) {
            sql.append("AND s.first_name LIKE :firstName ");
            countSql.append("AND s.first_name LIKE :firstName ");
            // Each text filter is wrapped in % on both sides, so "ann" matches "Joanna". Any % or
            // _ typed by the user is passed through and acts as a wildcard.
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
            // Class names are matched to ids first. The ids come back as BigInteger and are
            // converted to Long for the IN list.
            List<BigInteger> classIds = classRepository.findClassIdsWhereClassNameLike(request.getClass_name());
            if (AppUtils.isNotNullOrEmpty(classIds)) {
                sql.append("AND sc.class_id IN (:classIds) ");
                countSql.append("AND sc.class_id IN (:classIds) ");
                params.put("classIds", classIds.stream().map(BigInteger::longValue).collect(Collectors.toList()));
            } else {
                // If no classes are found, we want to return no results
                // ( this is needed otherwise it will return all the students)
                sql.append("AND sc.class_id = -1 "); // No class will have this ID
                countSql.append("AND sc.class_id = -1 ");
            }
        }

        // Only the exact lowercase value "desc" sorts descending; "DESC" or any other value sorts
        // ascending. The order value must not be null, because equals is called on it.
        String orderBy = request.getOrderBy().equals("desc") ? "DESC" : "ASC";

        // student_id is a second sort key in the same direction, so rows with equal sort values
        // keep a fixed order from one page to the next.
        sql.append("ORDER BY s.").append(request.getSortBy()).append(" ").append(orderBy).append(", s.student_id ").append(orderBy);

        // PageRequest takes a zero-based page number, and the offset is page times size. Example:
        // pageNo 2 with pageSize 20 gives limit 20 and offset 40. The Sort stored here is only
        // metadata on the returned page; the rows are ordered by the SQL ORDER BY.
        Pageable pageable = PageRequest.of(
                request.getPageNo().intValue(),
                request.getPageSize().intValue(),
                request.getOrderBy().equals("desc")
                        ? Sort.by(request.getSortBy()).descending()
                        : Sort.by(request.getSortBy()).ascending()
        );

        sql.append(" LIMIT :limit OFFSET :offset");
        params.put("limit", pageable.getPageSize());
        params.put("offset", pageable.getOffset());

        // The page query runs with LIMIT/OFFSET; the count query then runs with the same filters
        // and returns one Long.
        List<Map<String, Object>> results = namedParameterJdbcTemplate.queryForList(sql.toString(), params);
        Long count = namedParameterJdbcTemplate.queryForObject(countSql.toString(), params, Long.class);

        // This page wraps the raw id rows only so that its pageable and total can be reused for
        // the enriched page returned below.
        Page<Map<String, Object>> pagedResult = new PageImpl<>(results, pageable, count);

        // Each row's student is fetched again by id, followed by avatar, access code, account,
        // parent, parent account and class lookups, so one page of N students costs several calls
        // per student. LinkedHashMap keeps the keys in insertion order for serialisation. The sort
        // column value from the row is discarded.
        return new PageImpl<>(
                pagedResult.stream().map(result -> {
                    LinkedHashMap<String, Object> wrapper = new LinkedHashMap<>();
                    // Read through Number because the JDBC driver may return Integer, Long or
                    // BigInteger, depending on the column type.
                    Long studentId = ((Number) result.get("student_id")).longValue();
                    StudentCoreDTO studentDTO = studentCoreRepository.findById(studentId);

                    wrapper.put("student_id", studentDTO.getStudent_id());
                    wrapper.put("instructor_id", studentDTO.getInstructor_id());
                    wrapper.put("standard_id", studentDTO.getStandard_id());
                    wrapper.put("first_name", studentDTO.getFirst_name());
                    wrapper.put("last_name", studentDTO.getLast_name());
                    wrapper.put("avatar_id", studentDTO.getAvatar_id());
                    AvatarDTO avatarDTO = avatarClient.getById(GetByAvatarIdRequest.builder().avatar_id(studentDTO.getAvatar_id()).build());
                    // avatar_url, status, username, username2, parent and classes are added only
                    // when their lookups return data, so consumers must treat those keys as
                    // optional. The core student fields are always present.
                    if (avatarDTO != null) {
                        wrapper.put("avatar_url", avatarDTO.getPreview_url());
                    }
                    AccessCodeDTO accessCodeDTO = accessCodeClient.getByStudentId(GetByStudentIdRequest.builder().student_id(studentDTO.getStudent_id()).build());
                    if (accessCodeDTO != null) {
                        wrapper.put("status", accessCodeDTO.getStatus());
                    }
                    AccountView accountView = accountRepository.findAccountViewByAccountId(studentDTO.getAccount_id());
                    if (accountView != null) {
                        wrapper.put("username", accountView.getUsername());
                        wrapper.put("username2", accountView.getUsername2());
                    }
                    wrapper.put("parent_id", studentDTO.getParent_id());
                    // The nested parent map carries the username from the parent's own account,
                    // not the student's, along with contact details from the parent record.
                    Parent parentView = parentClient.getParentById(GetByIdRequest.builder().id(studentDTO.getParent_id()).build());
                    if (parentView != null) {
                        LinkedHashMap<String, Object> wrapperParent = new LinkedHashMap<>();
                        wrapperParent.put("parent_id", parentView.getParent_id());
                        AccountView accountViewParent = accountRepository.findAccountViewByAccountId(parentView.getAccount_id());
                        if (accountViewParent != null) {
                            wrapperParent.put("username", accountViewParent.getUsername());
                        }
                        wrapperParent.put("registration_code", parentView.getRegistration_code());
                        wrapperParent.put("first_name", parentView.getFirst_name());
                        wrapperParent.put("last_name", parentView.getLast_name());
                        wrapperParent.put("phone", parentView.getPhone());
                        wrapperParent.put("email", parentView.getEmail());
                        wrapper.put("parent", wrapperParent);
                    }
                    List<ClassView> classViews = classRepository.findClassViewByStudentId(studentDTO.getStudent_id());
                    // An empty class list leaves out the classes key entirely rather than writing
                    // an empty list.
                    if (!AppUtils.isNullOrEmpty(classViews)) {
                        List<Object> classes = new LinkedList<>();
                        for (ClassView classView : classViews) {
                            LinkedHashMap<String, Object> wrapperClass = new LinkedHashMap<>();
                            wrapperClass.put("class_id", classView.getClass_id());
                            wrapperClass.put("class_name", classView.getClass_name());
                            classes.add(wrapperClass);
                        }
                        wrapper.put("classes", classes);
                    }
                    wrapper.put("clever_id", studentDTO.getClever_id());
                    wrapper.put("verified", studentDTO.isVerified());
                    return wrapper;
                }).collect(Collectors.toList()),
                pagedResult.getPageable(),
                pagedResult.getTotalElements()
        );
    }

    /**
     * A JPA criteria version of the search, with no access-code status filter, no instructor
     * filter and no paging. A null or empty studentIds list adds no id restriction; it does not
     * produce an empty result.
     */
    @Override
    public List<Student> searchStudentByDemographicAndIds(SearchStudentRequest request, List<Long> studentIds) {
        final CriteriaBuilder qb = this.entityManager.getCriteriaBuilder();
        final CriteriaQuery<Student> c = qb.createQuery(Student.class);
        final Root<Student> s = c.from(Student.class);

        // A LEFT join keeps students without an account unless the email filter is used, because
        // LIKE on a missing username never matches.
        Join<Student, Account> ac = s.join("account", JoinType.LEFT);
        final List<Predicate> predicates = new ArrayList<>();

        if (AppUtils.isNotNullOrEmpty(studentIds)) {
            predicates.add(qb.in(s.get("student_id")).value(studentIds));
        }
        if (AppUtils.isNotNullOrEmpty(request.getFirst_name())) {
            predicates.add(qb.like(s.<String>get("first_name"), "%" + request.getFirst_name() + "%"));
        }
        if (AppUtils.isNotNullOrEmpty(request.getLast_name())) {
            predicates.add(qb.like(s.<String>get("last_name"), "%" + request.getLast_name() + "%"));
        }
        if (AppUtils.isNotNullOrEmpty(request.getEmail())) {
            predicates.add(qb.like(ac.<String>get("username"), "%" + request.getEmail() + "%"));
        }
        if (AppUtils.isNotNullOrEmpty(request.getClass_name())) {
            List<BigInteger> classIds = classRepository.findClassIdsWhereClassNameLike(request.getClass_name());
            if (AppUtils.isNotNullOrEmpty(classIds)) {
                List<Long> ids = new ArrayList<>();
                for (int i = 0; i < classIds.size(); i++) {
                    ids.add(classIds.get(i).longValue());
                }
                // The class filter is a correlated EXISTS over the student's classes association,
                // so a student in several matching classes is still returned once. A plain join
                // would repeat that student once per class.
                Subquery<Long> sq = c.subquery(Long.class).select(qb.literal(1L));
                Root<Student> sqRoot = sq.correlate(s);
                Join<Student, com.fenvidor.focus.server.group.entity.Class> sqJoin = sqRoot.join("classes");
                sq.where(sqJoin.get("class_id").in(ids));
                predicates.add(qb.and(qb.exists(sq)));
            } else {
                // If no classes are found, we want to return no results
                // ( this is needed otherwise it will return all the students)
                Subquery<Long> sq = c.subquery(Long.class).select(qb.literal(1L));
                Root<Student> sqRoot = sq.correlate(s);
                Join<Student, com.fenvidor.focus.server.group.entity.Class> sqJoin = sqRoot.join("classes");
                sq.where(sqJoin.get("class_id").in(-1));
                predicates.add(qb.and(qb.exists(sq)));
            }
        }

        // where with an array combines all predicates with AND. With no predicates, every student
        // is returned.
        c.where(predicates.toArray(new Predicate[0]));
        final TypedQuery<Student> typedQuery = this.entityManager.createQuery(c);
        List<Student> students = typedQuery.getResultList();
        // Writes the result size to standard output on every call.
        System.out.println("Student Count = " + students.size());
        return students;
    }

    @Override
    public long getStudentsCountByInstructorId(long instructor_id) {
        return studentRepository.getStudentsCountByInstructorId(instructor_id);
    }

    /**
     * The email is validated only when it is non-empty. Preconditions: the student's account must
     * be present, and the parent returned by the client must not be null, because both are
     * dereferenced below.
     */
    @Override
    public Student setParentDetail(long student_id, String country_code, String phone, String email) {
        if (AppUtils.isNotNullOrEmpty(email)) {
            if (!AppUtils.isValidateEmail(email)) {
                throw new ResponseStatusException(HttpStatus.CONFLICT, messageService.getMessage("email.is.not.valid"));
            }
        }
        Student student = getStudentById(student_id);
        if (student == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("student.is.not.found"));
        }
        Parent parent = null;
        if (student.getParent() == null) {
            // A student with no parent gets a new one under the student's school id, or school 0
            // when the student has no school. A student with a parent has that parent's contact
            // data updated in place.
            parent = parentClient.createParent(CreateParentRequest.builder().school_id(student.getSchool() != null ? student.getSchool().getSchool_id() : 0).country_code(country_code).phone(phone).email(email).build());
        } else {
            parent = parentClient.updateParent(UpdateParentRequest.builder().parent_id(student.getParent().getParent_id()).country_code(country_code).phone(phone).email(email).build());
        }
        // The link is stored in one of two ways. When username2 is set, the entity is saved with
        // the parent object attached; otherwise only the parent_id column is updated by query.
        // Both paths end by reading the student again, so the returned entity shows the stored
        // link.
        if (student.getAccount().getUsername2() != null && !student.getAccount().getUsername2().isEmpty()) {
            student.setParent(parent);
            student = studentRepository.save(student);
        } else {
            studentRepository.updateParentIdByStudentId(parent.getParent_id(), student.getStudent_id());
        }
        student = getStudentById(student_id);
        return student;
    }

    @Override
    public List<Student> getStudentsByInstructorId(long instructor_id) {
        return studentRepository.findFullStudentByInstructorId(instructor_id);
    }

    @Override
    public List<Long> getStudentIdsByInstructorId(long instructor_id) {
        return studentCriteriaRepository.getStudentIdsByInstructorId(instructor_id);
    }

    @Override
    public List<Long> getStudentIdsByInstructorIds(List<Long> instructor_ids) {
        return studentCriteriaRepository.getStudentIdsByInstructorIds(instructor_ids);
    }

    @Override
    public Student save(Student student) {
        return studentRepository.save(student);
    }

    @Override
    public List<Student> saveAll(List<Student> student) {
        return studentRepository.saveAll(student);
    }

    /**
     * Precondition: the student must exist, because its classes collection is used directly. A
     * class id that is not found adds nothing, but the student is still saved.
     */
    @Override
    public void updateClassIdByStudentId(long class_id, long student_id) {
        Student student = getStudentById(student_id);
        com.fenvidor.focus.server.group.entity.Class class_ = classRepository.findByClassId(class_id);
        if (class_ != null) {
            student.getClasses().add(class_);

        }
        this.save(student);
    }

    @Override
    public void updateStandardIdAndGradeIdByStudentId(long standard_id, long grade_id, long student_id) {
        // Precondition: the student must exist. Only the standard is set here, taken from the
        // standard repository by id.
        Student student = getStudentById(student_id);
        student.setStandard(standardJPARepository.findByStandardId(standard_id));
        this.save(student);
    }

    /**
     * Serves as a guard for callers: it returns the entity, or raises 404 when the id matches no
     * student.
     */
    @Override
    public Student isValidStudent(long student_id) {
        Student student = getStudentById(student_id);
        if (student == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("student.is.not.found"));
        }
        return student;
    }

    /**
     * Unlike setOSAndBrowser, this checks that the student exists, goes through an entity save,
     * and returns the saved entity.
     */
    @Override
    public Student setOperatingSystemAndBrowser(long student_id, String operating_system, String browser) {
        Student student = getStudentById(student_id);
        if (student == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("student.is.not.found"));
        }
        student.setOperating_system(operating_system);
        student.setBrowser(browser);
        return studentRepository.save(student);
    }

    @Override
    public List<Student> getStudentsByCleverIdOrUserName(String clever_id, String username) {
        return studentRepository.findStudentsByCleverIdOrUserName(clever_id, username);
    }

    @Override
    public Student findByRegistrationCode(String possible_code) {
        return studentRepository.findByRegistrationCode(possible_code);
    }

    /**
     * A student that already has a registration code is returned unchanged and not saved.
     * Otherwise, "ST" plus a generated code is tried and checked against existing holders, looping
     * with no attempt limit until no holder is found. Only then is the student saved. Exceptions
     * are printed and rethrown unchanged.
     */
    @Override
    public Student generateRegistrationCodeForStudent(Student student) {
        try {
            if (AppUtils.isNullOrEmpty(student.getRegistration_code())) {
                boolean isUnique = false;
                while (!isUnique) {
                    String possible_code = "ST" + KeyGenerator.generateUniqueAuthCode();

                    Student holder = findByRegistrationCode(possible_code);
                    if (holder == null) {
                        isUnique = true;
                        student.setRegistration_code(possible_code);
                    } else {
                        isUnique = false;
                    }
                }
                student = save(student);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return student;
    }

    @Override
    public List<Student> getStudentsByCleverId(List<String> students_clever_ids) {
        return studentRepository.findByCleverId(students_clever_ids);
    }

    @Override
    public Student shouldShareWithInstructorAndParents(long student_id, boolean share_journal_with_instructor, boolean share_journal_with_parents) {
        // Precondition: the student must exist, because both journal-sharing flags are set on the
        // fetched entity before it is saved.
        Student student = getStudentById(student_id);
        student.setShare_journal_with_instructor(share_journal_with_instructor);
        student.setShare_journal_with_parents(share_journal_with_parents);
        return this.save(student);
    }

    @Override
    public long getStudentsCountBySchoolId(long school_id) {
        return studentRepository.getStudentsCountBySchoolId(school_id);
    }

    @Override
    public List<StudentDTO> getStudentsByInstructorIdAndStudentName(Long instructor_id, String student_name) {
        return studentCriteriaRepository.findByInstructorIdAndStudentName(instructor_id, student_name);
    }

    @Override
    public List<Long> getStudentIdsBySchoolId(long school_id) {
        return studentCriteriaRepository.getStudentIdsBySchoolId(school_id);
    }

    @Override
    public List<StudentCoreDTO> getStudentsByIds(List<Long> ids) {
        return studentCoreRepository.findByIds(ids);
    }

    /**
     * Class ids are first turned into student ids through the student-group client, which is
     * called even when classIds is empty. The Set removes duplicates when a student belongs to
     * several groups.
     */
    @Override
    public List<Long> getStudentIdsByDemographics(long school_id, String name, List<String> genders, List<Integer> ages, List<String> ethnicity, List<Long> gradeIds, List<Long> classIds) {
        Set<Long> student_ids_by_class_ids = new HashSet<>(studentGroupClient.getStudentIdsByGroupIds(GetStudentsByGroupIdsRequest.builder().group_ids(classIds).build()));

        // When classes were asked for but hold no students, -1 is added so the set is not empty
        // and matches no student, as the search methods do. When no class ids were given, the set
        // is passed as the client returned it.
        if (AppUtils.isNullOrEmpty(classIds)) {
            // skip
        } else if (AppUtils.isNullOrEmpty(student_ids_by_class_ids)) {
            student_ids_by_class_ids.add(-1L);
        }
        return studentCriteriaRepository.findStudentIdsByDemographics(school_id, name, genders, ages, ethnicity, gradeIds, student_ids_by_class_ids);
    }

    @Override
    public List<StudentIdAndStandardIdWrapper> getStudentIdAndStandardIdByStudentIds(Set<Long> student_ids) {
        return studentCoreRepository.findStudentIdAndStandardIdByStudentIds(student_ids);
    }

    @Override
    public StudentCoreDTO getByAccountId(long account_id) {
        return studentCoreRepository.findByAccountId(account_id);
    }

    @Override
    public StudentCoreDTO getByStudentId(long student_id) {
        return studentCoreRepository.findById(student_id);
    }

    /**
     * Each wrapper pairs the student with its parent entity, in the order the repository returns
     * the students; the wrapper's other fields are left unset here.
     */
    @Override
    public List<StudentClassWrapper> getByInstructorIdAndStatus(long instructor_id, Set<String> status) {
        List<StudentClassWrapper> list = new ArrayList<>();
        for (Student student : studentRepository.findByInstructorIdAndStatus(instructor_id, status)) {
            StudentClassWrapper w = new StudentClassWrapper();
            w.setStudent(student);
            w.setParent(student.getParent());
            list.add(w);
        }
        return list;
    }

    /**
     * Sets the flag for every listed id in one repository call, without checking that each id
     * exists.
     */
    @Override
    public void setShouldForceSocioEmotionalAssessment(List<Long> student_ids, boolean should_force_socio_emotional_assessment) {
        studentCoreRepository.setShouldForceSocioEmotionalAssessment(student_ids, should_force_socio_emotional_assessment);
    }

    @Override
    public List<StudentCoreDTO> getByInstructorId(long instructor_id) {
        return studentCoreRepository.findByInstructorId(instructor_id);
    }
}

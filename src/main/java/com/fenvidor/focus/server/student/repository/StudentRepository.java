/*
 * Reads, counts and changes rows of the student table through native SQL. Results come back as
 * managed Student entities, StudentView projections, scalar counts and dates, or raw Object[] rows
 * for statistics. Many queries join account and access_code and keep only students whose account
 * username is non-null and non-empty and whose access code status is ACCEPTED, so the same filter
 * underlies the lists, counts and percentages. Each write method is @Transactional and issues SQL
 * directly, so entities already loaded can hold old values unless the persistence context is
 * cleared.
 */
package com.fenvidor.focus.server.student.repository;

import com.fenvidor.focus.server.student.entity.Student;
import com.fenvidor.focus.server.student.view.StudentView;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Inherits the standard CRUD and paging methods for Student keyed by a Long id; every method
 * declared here supplies its own native SQL instead of a derived query.
 */
@Repository
public interface StudentRepository extends JpaRepository<Student, Long>
{
	/**
	 * Returns null when no row matches; if several rows match, Spring Data throws instead of
	 * picking one, and the same holds for the other single-Student lookups without LIMIT.
	 */
	@Query(value="SELECT * FROM student WHERE account_id = ?1", nativeQuery=true)
	public Student findByAccountId(Long accountId);
	
	@Query(value="SELECT * FROM student WHERE student_id = ?1", nativeQuery=true)
	public Student findByStudentId(Long studentId);
	
	@Query(value="SELECT * FROM student WHERE clever_id = ?1", nativeQuery=true)
	public Student findByStudentCleverId(String clever_id);
	
	/**
	 * Same SQL as findFullStudentByInstructorId, but each row is mapped onto the StudentView
	 * projection rather than a managed Student entity.
	 */
	@Query(value="SELECT * FROM student WHERE instructor_id = ?1 ORDER BY first_name", nativeQuery=true)
	public List<StudentView> findByInstructorId(Long instructorId);
	
	@Query(value="SELECT * FROM student WHERE instructor_id = ?1 ORDER BY first_name", nativeQuery=true)
	public List<Student> findFullStudentByInstructorId(Long instructorId);
	
	@Query(value="SELECT * FROM student WHERE standard_id = ?1 ORDER BY first_name", nativeQuery=true)
	public List<StudentView> findByStandardId(Long standardId);
	
	/**
	 * Counts every student of the instructor with no username or access-code filter, so it can
	 * exceed the length of the filtered instructor lists below.
	 */
	@Query(value="SELECT COUNT(*) FROM student WHERE instructor_id = ?1", nativeQuery=true)
	public long getStudentsCountByInstructorId(long instructorId);
	
	@Query(value="SELECT * FROM student ORDER BY student_id", nativeQuery=true)
	public List<StudentView> findAllOrderById();
	
	/**
	 * Takes the lowest student_id among students whose account has a non-empty username and
	 * returns that account's created_at; LIMIT 0,1 keeps only the first row, and an empty result
	 * gives null.
	 */
	@Query(value="SELECT ac.created_at FROM student stu JOIN account ac ON stu.account_id = ac.account_id WHERE ac.username IS NOT NULL AND ac.username != '' ORDER BY student_id ASC LIMIT 0,1", nativeQuery=true)
	public Date getFirstStudentCreatedDate();
	
	/**
	 * The named :ids parameter here and the positional ?1 in findByStudentIdIn both expand the
	 * list into the IN clause; results come back in student_id order, not in the order of the
	 * given ids.
	 */
	@Query(value="SELECT * FROM student WHERE student_id in :ids ORDER BY student_id", nativeQuery=true)
	public List<StudentView> findByStudentIds(@Param("ids") List<Long> studentIds);
	
	@Query(value="SELECT * FROM student WHERE student_id IN(?1) ORDER BY student_id ASC", nativeQuery=true)
	public List<Student> findByStudentIdIn(List<Long> studentIds);

	/**
	 * Each row is [operating system, count, percentage]. The subquery counts all qualifying
	 * students with a non-empty operating_system, and each group's share is count * 100 divided by
	 * that total, rounded to two places: 50 of 200 qualifying rows gives 25.00. Rows come from the
	 * access_code join, so a student with two ACCEPTED codes adds two to both the group and the
	 * total.
	 */
	@Query(value = "SELECT COALESCE(stu.operating_system, 'N/A'), count(*), round((count(*) * 100 / (SELECT count(*) FROM student stud JOIN account acco ON stud.account_id = acco.account_id JOIN access_code acce ON stud.student_id = acce.student_id WHERE acco.username IS NOT NULL AND acco.username != '' AND acce.status = 'ACCEPTED' AND COALESCE (stud.operating_system, '') <> '')),2) as percentage FROM student stu JOIN account acc ON stu.account_id = acc.account_id JOIN access_code acces ON stu.student_id = acces.student_id WHERE acc.username IS NOT NULL AND acc.username != '' AND acces.status = 'ACCEPTED' AND COALESCE (stu.operating_system, '') <> '' group by stu.operating_system", nativeQuery = true)
	public List<Object[]> getStudentCountAndPercentageByUseOfOS();

	/**
	 * Same calculation, but both the groups and the subquery total are limited to accounts created
	 * between fromDate and toDate, both ends included, so percentages are shares within that
	 * window.
	 */
	@Query(value = "SELECT COALESCE(stu.operating_system, 'N/A'), count(*), round((count(*) * 100 / (SELECT count(*) FROM student stud JOIN account acco ON stud.account_id = acco.account_id JOIN access_code acce ON stud.student_id = acce.student_id WHERE acco.username IS NOT NULL AND acco.username != '' AND acce.status = 'ACCEPTED' AND COALESCE (stud.operating_system, '') <> '' AND acco.created_at BETWEEN ?1 AND ?2)),2) as percentage FROM student stu JOIN account acc ON stu.account_id = acc.account_id JOIN access_code acces ON stu.student_id = acces.student_id WHERE acc.username IS NOT NULL AND acc.username != '' AND acces.status = 'ACCEPTED' AND COALESCE (stu.operating_system, '') <> '' AND acc.created_at BETWEEN ?1 AND ?2 group by stu.operating_system", nativeQuery = true)
	public List<Object[]> getStudentCountAndPercentageByUseOfOSCreatedAtBetweenFromDateAndToDate(String fromDate, String toDate);

	/**
	 * Rows are [browser, count, percentage], with only non-null, non-empty browser values counted
	 * in both the groups and the total.
	 */
	@Query(value = "SELECT COALESCE(stu.browser, 'N/A'), count(*), round((count(*) * 100 / (SELECT count(*) FROM student stud JOIN account acco ON stud.account_id = acco.account_id JOIN access_code acce ON stud.student_id = acce.student_id WHERE acco.username IS NOT NULL AND acco.username != '' AND acce.status = 'ACCEPTED' AND COALESCE (stud.browser, '') <> '')),2) as percentage FROM student stu JOIN account acc ON stu.account_id = acc.account_id JOIN access_code acces ON stu.student_id = acces.student_id WHERE acc.username IS NOT NULL AND acc.username != '' AND acces.status = 'ACCEPTED' AND COALESCE (stu.browser, '') <> '' group by stu.browser", nativeQuery = true)
	public List<Object[]> getStudentCountAndPercentageByUseOfBrowser();

	/**
	 * The date range is repeated inside the subquery so the total used for percentages covers the
	 * same window as the groups.
	 */
	@Query(value = "SELECT COALESCE(stu.browser, 'N/A'), count(*), round((count(*) * 100 / (SELECT count(*) FROM student stud JOIN account acco ON stud.account_id = acco.account_id JOIN access_code acce ON stud.student_id = acce.student_id WHERE acco.username IS NOT NULL AND acco.username != '' AND acce.status = 'ACCEPTED' AND COALESCE (stud.browser, '') <> '' AND acco.created_at BETWEEN ?1 AND ?2)),2) as percentage FROM student stu JOIN account acc ON stu.account_id = acc.account_id JOIN access_code acces ON stu.student_id = acces.student_id WHERE acc.username IS NOT NULL AND acc.username != '' AND acces.status = 'ACCEPTED' AND COALESCE (stu.browser, '') <> '' AND acc.created_at BETWEEN ?1 AND ?2 group by stu.browser", nativeQuery = true)
	public List<Object[]> getStudentCountAndPercentageByUseOfBrowserCreatedAtBetweenFromDateAndToDate(String fromDate, String toDate);

	/**
	 * Matches both names exactly; several students may share a name, hence a list ordered by
	 * student_id.
	 */
	@Query(value="SELECT * FROM student stu WHERE stu.first_name = ?1 AND stu.last_name = ?2 ORDER BY student_id ASC", nativeQuery=true)
	public List<Student> findStudentByFirstNameAndLastName(String firstName, String lastName);

	/**
	 * Same filter and joined-row counting as getCount, narrowed to accounts whose created_at falls
	 * between the two strings, both ends included.
	 */
	@Query(value="SELECT COUNT(*) FROM student stu JOIN account ac ON stu.account_id = ac.account_id join access_code acc on stu.student_id = acc.student_id WHERE ac.username IS NOT NULL AND ac.username != '' AND ac.created_at BETWEEN ?1 AND ?2 AND acc.status = 'ACCEPTED'", nativeQuery=true)
	public Long getCountByCreatedAtBetweenFromDateAndToDate(String fromDate, String toDate);

	@Query(value="SELECT COUNT(*) FROM student stu JOIN account ac ON stu.account_id = ac.account_id join access_code acc on stu.student_id = acc.student_id WHERE ac.username IS NOT NULL AND ac.username != '' AND acc.status = 'ACCEPTED'", nativeQuery=true)
	public Long getCount();
	
	/**
	 * Unlike getFirstStudentCreatedDate, applies no username filter: it takes the account of the
	 * lowest student_id whatever its state.
	 */
	@Query(value="SELECT created_at FROM account acc WHERE acc.account_id = (SELECT account_id FROM student ORDER BY student_id ASC LIMIT 0,1)", nativeQuery=true)
	public Date getDateOfFirstRegistredStudent();

	/**
	 * Clears the persistence context, so that a student read again in the same request shows the new parent.
	 */
	@Transactional
	@Modifying(clearAutomatically = true)
	@Query(value = "UPDATE student SET parent_id = ?1 WHERE student_id = ?2", nativeQuery = true)
	public void updateParentIdByStudentId(long parentId, long studentId);
	
	@Query(value="SELECT * FROM student stu WHERE stu.parent_id = ?1 ORDER BY student_id ASC", nativeQuery=true)
	public List<Student> findStudentsByParentId(long parentId);
	
	@Query(value="SELECT * FROM student ORDER by student_id asc", nativeQuery=true)
	public List<StudentView> findAllOrderByIdAsc();
	
	/**
	 * The native DELETE skips JPA cascades and lifecycle callbacks on Student, and without
	 * clearAutomatically an entity already loaded for this id stays in the persistence context.
	 */
	@Modifying
	@Transactional
	@Query(value="DELETE FROM student WHERE student_id = ?1", nativeQuery=true)
	public void deleteByStudentId(long studentId);
	
	/**
	 * Moves every listed student to one instructor in a single statement; unlike
	 * updateParentIdByStudentId it does not clear the persistence context, so Student entities
	 * read earlier keep their old instructor_id.
	 */
	@Transactional
	@Modifying
	@Query(value = "UPDATE student SET instructor_id = ?1 WHERE student_id IN(?2)", nativeQuery = true)
	public void updateInstructorIdByStudentIds(long instructorId, List<Long> studentIds);
	
	/**
	 * Bulk form of deleteByStudentId, with the same effect on cascades and on already loaded
	 * entities.
	 */
	@Modifying
	@Transactional
	@Query(value="DELETE FROM student WHERE student_id IN(?1)", nativeQuery=true)
	public void deleteByStudentIds(List<Long> studentIds);
	
	/**
	 * Returns the same rows as findAllWhoCompletedFirstLoginByInstructorId, but as Student
	 * entities instead of StudentView projections.
	 */
	@Query(value="SELECT stu.* FROM student stu JOIN account ac ON stu.account_id = ac.account_id JOIN access_code acc ON stu.student_id = acc.student_id WHERE ac.username IS NOT NULL AND ac.username != '' AND acc.status = 'ACCEPTED' AND stu.instructor_id = ?1 ORDER BY stu.first_name ASC", nativeQuery=true)
	public List<Student> findByInstructorIdWhichCompletedFirstLoginAndAccessCodeAcceptedOrderByFirstNameASC(Long instructorId);
	
	@Query(value="SELECT stu.* FROM student stu JOIN account ac ON stu.account_id = ac.account_id JOIN access_code acc ON stu.student_id = acc.student_id WHERE ac.username IS NOT NULL AND ac.username != '' AND acc.status = 'ACCEPTED' AND stu.parent_id = ?1 ORDER BY stu.first_name ASC", nativeQuery=true)
	public List<Student> findByParentIdWhichCompletedFirstLoginAndAccessCodeAcceptedOrderByFirstNameASC(Long parentId);
	
	/**
	 * Returns null when the student exists but fails the username or ACCEPTED check, so a null
	 * here does not mean the id is unknown.
	 */
	@Query(value="SELECT stu.* FROM student stu JOIN account ac ON stu.account_id = ac.account_id JOIN access_code acc ON stu.student_id = acc.student_id WHERE ac.username IS NOT NULL AND ac.username != '' AND acc.status = 'ACCEPTED' AND stu.student_id = ?1", nativeQuery=true)
	public Student findByStudentIdWhichCompletedFirstLoginAndAccessCodeAcceptedOrderByFirstNameASC(Long studentId);
	
	@Query(value="SELECT * FROM student WHERE clever_id IN(?1) ORDER BY student_id ASC", nativeQuery=true)
	public List<Student> findByCleverId(List<String> cleverIds);
	
	@Query(value="SELECT * FROM student WHERE school_id = ?1 ORDER BY student_id ASC", nativeQuery=true)
	public List<Student> findBySchoolIdOrderByStudentIdASC(Long schoolId);
	
	@Query(value="SELECT COUNT(*) FROM student WHERE school_id = ?1", nativeQuery=true)
	public long getStudentsCountBySchoolId(long schoolId);
	
	@Query(value="SELECT * FROM student stu JOIN account ac ON stu.account_id = ac.account_id JOIN access_code acc ON stu.student_id = acc.student_id WHERE ac.username IS NOT NULL AND ac.username != '' AND acc.status = 'ACCEPTED' ORDER BY stu.first_name ASC", nativeQuery=true)
	public List<Student> findAllWhoCompletedFirstLogin();
	
	/**
	 * AND binds tighter than OR, so the WHERE reads as (non-empty username AND clever_id matches)
	 * OR username equals userName; a username match alone is enough.
	 */
	@Query(value="SELECT stu.* FROM student stu JOIN account ac ON stu.account_id = ac.account_id WHERE ac.username IS NOT NULL AND ac.username != '' AND stu.clever_id = ?1 OR ac.username = ?2 ORDER BY stu.student_id ASC", nativeQuery=true)
	public List<Student> findStudentsByCleverIdOrUserName(String cleverId, String userName);
	
	/**
	 * If several students share a registration code, the one with the lowest student_id is
	 * returned; LIMIT 0,1 keeps the single-result lookup from throwing.
	 */
	@Query(value="SELECT * FROM student WHERE registration_code = ?1 ORDER BY student_id ASC LIMIT 0,1", nativeQuery=true)
	public Student findByRegistrationCode(String studentRegistrationCode);
	
	@Query(value="SELECT * FROM student WHERE registration_code = ?1 ORDER BY student_id ASC LIMIT 0,1", nativeQuery=true)
	public StudentView findStudentViewByRegistrationCode(String studentRegistrationCode);
	
	@Query(value="SELECT stu.* FROM student stu JOIN account ac ON stu.account_id = ac.account_id JOIN access_code acc ON stu.student_id = acc.student_id WHERE stu.instructor_id = ?1 AND ac.username IS NOT NULL AND ac.username != '' AND acc.status = 'ACCEPTED' ORDER BY stu.first_name ASC", nativeQuery=true)
	public List<StudentView> findAllWhoCompletedFirstLoginByInstructorId(long instructorId);
	
	@Query(value="SELECT * FROM student WHERE student_id = ?1 LIMIT 0,1", nativeQuery=true)
	public StudentView findStudentViewByStudentId(Long studentId);

	/**
	 * Pageable supplies the page size, offset and any sort; the SQL itself has no ORDER BY.
	 */
	@Query(value="SELECT * FROM student", nativeQuery=true)
	public Page<Student> findAllStudents(Pageable pageable);
	
	/**
	 * The same parameter is matched against both names with LIKE, so the caller supplies the
	 * wildcards: "%ann%" matches "Joanna" in either column.
	 */
	@Query(value="SELECT * FROM student WHERE first_name LIKE ?1 or last_name LIKE ?1", nativeQuery=true)
	public Page<Student> findByStudentByName(String searchString, Pageable pageable);

	/**
	 * Keeps students whose access code status is any value in statusSet; a student with two
	 * matching access_code rows appears twice.
	 */
	@Query(value="SELECT s.* FROM student s JOIN access_code a ON s.student_id = a.student_id WHERE s.instructor_id = ?1 AND a.status IN(?2) ORDER BY s.student_id ASC ", nativeQuery=true)
	public List<Student> findByInstructorIdAndStatus(long instructorId, Set<String> statusSet);
}

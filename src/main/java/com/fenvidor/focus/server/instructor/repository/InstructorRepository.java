/*
 * A Spring Data JPA repository over instructors, written as native SQL queries, many of which join
 * instructor to account on account_id. It looks up entities and ids by school, registration code
 * and clever id. It also returns usage statistics by operating system and browser as name, count
 * and percentage rows. It gives account creation counts too, optionally within a date range passed
 * as strings.
 */
package com.fenvidor.focus.server.instructor.repository;

import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.instructor.view.InstructorView;

import java.math.BigInteger;
import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface InstructorRepository extends JpaRepository<Instructor, Long> {
    /**
     * Takes the account creation date of the lowest instructor id among instructors with a
     * non-empty username. That is not necessarily the earliest creation date. LIMIT 0,1 keeps a
     * single row.
     */
    @Query(value = "SELECT ac.created_at FROM instructor instr" +
            " JOIN account ac ON instr.account_id = ac.account_id" +
            " WHERE ac.username IS NOT NULL AND ac.username != ''" +
            " ORDER BY instr.instructor_id ASC LIMIT 0,1", nativeQuery = true)
    public Date getFirstInstructorCreatedDate();

    /**
     * Fills InstructorView projections with only instructor_id and account_id, keeping only
     * instructors whose joined account id is positive.
     */
    @Query(value = "SELECT instr.instructor_id, instr.account_id " +
            "FROM instructor instr " +
            "JOIN account acc ON instr.account_id = acc.account_id " +
            "WHERE acc.account_id IS NOT NULL AND acc.account_id > 0 ORDER BY instr.instructor_id", nativeQuery = true)
    public List<InstructorView> findAllInstructorIdOrderById();

    @Query(value = "SELECT * FROM instructor ORDER BY instructor_id ASC", nativeQuery = true)
    List<Instructor> findAllOrderByInstructorIdASC();

    @Query(value = "SELECT * FROM instructor WHERE account_id = ?1 ", nativeQuery = true)
    public Instructor findByAccountId(Long accountId);

    @Query(value = "SELECT * FROM instructor WHERE instructor_id = ?1 ", nativeQuery = true)
    public Instructor findByInstructorId(Long instructorId);

    @Query(value = "SELECT * FROM instructor WHERE instructor_id = ?1 ", nativeQuery = true)
    public InstructorView findInstructorViewByInstructorId(Long instructorId);

    @Query(value = "SELECT * FROM instructor WHERE school_id = ?1 ORDER BY first_name", nativeQuery = true)
    public List<Instructor> findBySchoolId(Long schoolId);

    @Query(value = "SELECT DISTINCT(instructor_id) FROM instructor WHERE school_id = ?1 ORDER BY instructor_id ASC", nativeQuery = true)
    public List<Long> findInstructorIdsBySchoolIdOrderByInstructorIdASC(Long schoolId);

    @Query(value = "SELECT * FROM instructor WHERE school_id = ?1 ORDER BY first_name ASC", nativeQuery = true)
    public List<Instructor> findBySchoolIdOrderByFirstNameASC(Long schoolId);

    @Query(value = "SELECT * FROM instructor WHERE registration_code = ?1", nativeQuery = true)
    Instructor findByRegistrationCode(String registrationCode);

    /**
     * Returns the account username for each instructor. The LEFT JOIN gives a null entry for an
     * instructor whose account row is missing.
     */
    @Query(value = "SELECT a.username FROM instructor i LEFT JOIN account a ON a.account_id = i.account_id", nativeQuery = true)
    List<String> getAllInstructorsEmailAddresses();

    /**
     * Each row holds the operating system, a count and a percentage. The percentage is this
     * group's share of all instructors with a joined account and a non-empty OS, rounded to 2
     * places; for example, 30 of 120 gives 25.00. Instructors with a null or empty OS are left out
     * of both the groups and the total.
     */
    @Query(value = "SELECT COALESCE(inst.operating_system, 'N/A'), count(*), round((count(*) * 100 / (SELECT count(*) FROM instructor instr" +
            " JOIN account acco ON instr.account_id = acco.account_id WHERE COALESCE (instr.operating_system, '') <> ''))," +
            "2) as percentage FROM instructor inst " +
            " JOIN account acc ON inst.account_id = acc.account_id " +
            " WHERE COALESCE (inst.operating_system, '') <> ''" +
            " group by inst.operating_system", nativeQuery = true)
    List<Object[]> getInstructorCountAndPercentageByUseOfOS();

    /**
     * Works like the query above, but the same date range limits both the counted groups and the
     * total, so percentages are shares within that range. The dates arrive as strings and are
     * compared by the database.
     */
    @Query(value = "SELECT COALESCE(inst.operating_system, 'N/A'), count(*), round((count(*) * 100 / (SELECT count(*) FROM instructor instr" +
            " JOIN account acco ON instr.account_id = acco.account_id WHERE COALESCE (instr.operating_system, '') <> '' AND acco.created_at BETWEEN ?1 AND ?2))," +
            "2) as percentage FROM instructor inst " +
            " JOIN account acc ON inst.account_id = acc.account_id " +
            " WHERE COALESCE (inst.operating_system, '') <> '' AND acc.created_at BETWEEN ?1 AND ?2" +
            " group by inst.operating_system", nativeQuery = true)
    List<Object[]> getInstructorCountAndPercentageByUseOfOSCreatedAtBetweenFromDateAndToDate(String fromDate, String toDate);

    /**
     * The browser counterpart of the operating system breakdown, with the same row shape and
     * percentage rule.
     */
    @Query(value = "SELECT COALESCE(inst.browser, 'N/A'), count(*), round((count(*) * 100 / (SELECT count(*) FROM instructor instr" +
            " JOIN account acco ON instr.account_id = acco.account_id WHERE COALESCE (instr.browser, '') <> ''))," +
            "2) as percentage FROM instructor inst " +
            " JOIN account acc ON inst.account_id = acc.account_id " +
            " WHERE COALESCE (inst.browser, '') <> ''" +
            " group by inst.browser", nativeQuery = true)
    List<Object[]> getInstructorCountAndPercentageByUseOfBrowser();

    @Query(value = "SELECT COALESCE(inst.browser, 'N/A'), count(*), round((count(*) * 100 / (SELECT count(*) FROM instructor instr" +
            " JOIN account acco ON instr.account_id = acco.account_id WHERE COALESCE (instr.browser, '') <> '' AND acco.created_at BETWEEN ?1 AND ?2))," +
            "2) as percentage FROM instructor inst " +
            " JOIN account acc ON inst.account_id = acc.account_id " +
            " WHERE COALESCE (inst.browser, '') <> '' AND acc.created_at BETWEEN ?1 AND ?2" +
            " group by inst.browser", nativeQuery = true)
    List<Object[]> getInstructorCountAndPercentageByUseOfBrowserCreatedAtBetweenFromDateAndToDate(String fromDate, String toDate);

    /**
     * Counts only instructors joined to an account created within the inclusive range.
     */
    @Query(value = "SELECT COUNT(*) FROM instructor inst " +
            "JOIN account acc ON inst.account_id = acc.account_id WHERE acc.created_at BETWEEN ?1 AND ?2", nativeQuery = true)
    Long getCountByCreatedAtBetweenFromDateAndToDate(String fromDate, String toDate);

    /**
     * Uses an inner join, so instructors without a matching account are not counted.
     */
    @Query(value = "SELECT COUNT(*) FROM instructor inst " +
            "JOIN account acc ON inst.account_id = acc.account_id", nativeQuery = true)
    Long getCount();

    /**
     * Declared to return BigInteger, unlike the Long-typed id queries in this interface.
     */
    @Query(value = "SELECT instr.instructor_id FROM instructor instr WHERE instr.school_id = ?1", nativeQuery = true)
    List<BigInteger> findInstructorIdsBySchoolId(long schoolId);

    /**
     * Spring Data wraps the name in % wildcards, so it matches any substring of the first name, a
     * space and the last name within the school; for example, n Sm matches Ann Smith.
     */
    @Query(value = "SELECT DISTINCT instr.instructor_id FROM instructor instr WHERE CONCAT(instr.first_name,  ' ', instr.last_name) LIKE %?1% AND instr.school_id = ?2", nativeQuery = true)
    List<Long> findInstructorIdsWhereInstructorNameLikeAndBySchoolId(String name, long schoolId);

    //CLEVER
    @Query(value = "SELECT * FROM instructor WHERE clever_id = ?1 ", nativeQuery = true)
    public Instructor findByCleverId(String cleverId);

    /**
     * The list parameter is expanded into the IN clause.
     */
    @Query(value = "SELECT * FROM instructor WHERE clever_id IN(?1) ", nativeQuery = true)
    public List<Instructor> findByCleverIds(List<String> cleverIds);

    /**
     * Keeps only instructors whose account has a non-empty username. Instructors without a joined
     * account are dropped by the inner join.
     */
    @Query(value = "SELECT * FROM instructor inst JOIN account acc ON inst.account_id = acc.account_id WHERE acc.username IS NOT NULL AND acc.username != ''", nativeQuery = true)
    public List<Instructor> getAllInstructors();
}

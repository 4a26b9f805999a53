package com.fenvidor.focus.server.unsubscribe.repository;

import com.fenvidor.focus.server.unsubscribe.entity.Unsubscribe;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * The native query compares the stored int. With ORDER BY and LIMIT 1, duplicate rows return the
 * oldest one instead of failing.
 */
@Repository
public interface UnsubscribeRepository extends JpaRepository<Unsubscribe, Long> {

	/**
	 * The address's unsubscription from that kind of mail, or null. Addresses compare without
	 * regard to case (the column's collation).
	 */
	@Query(value = "SELECT * FROM unsubscribe WHERE email_address = ?1 AND unsubscribe_type = ?2 ORDER BY unsubscribe_id ASC LIMIT 1", nativeQuery = true)
	Unsubscribe findByEmailAddressAndUnsubscribeType(String email_address, int unsubscribe_type);

}

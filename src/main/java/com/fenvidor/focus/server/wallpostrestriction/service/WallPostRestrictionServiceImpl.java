/*
 * Implements the wall post block on one restriction row per student, loaded by student id.
 * isBlocked compares the row's blocked_until with the current time. incrementCount creates the row
 * on first use, counts one more post, and sets a new block end when the count reaches MAX_COUNT.
 * Both methods hand back DTOs built by toDTO rather than the entity itself.
 */
package com.fenvidor.focus.server.wallpostrestriction.service;

import com.fenvidor.focus.server.wallpostreaction.response.IsBlockedResponse;
import com.fenvidor.focus.server.wallpostrestriction.dto.WallPostRestrictionDTO;
import com.fenvidor.focus.server.wallpostrestriction.entity.WallPostRestriction;
import com.fenvidor.focus.server.wallpostrestriction.repository.WallPostRestrictionRepository;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WallPostRestrictionServiceImpl implements WallPostRestrictionService {

	/**
	 * The number of unacceptable posts that blocks a student.
	 */
	public static final int MAX_COUNT = 3;

	/**
	 * How long a block lasts, in days from the post that reached MAX_COUNT.
	 */
	public static final int BLOCKED_DAYS = 7;

	@Autowired
	private WallPostRestrictionRepository wallPostRestrictionRepository;

	/**
	 * Copies only student_id, count and blocked_until; the row's own id stays out of the DTO.
	 */
	private static WallPostRestrictionDTO toDTO(WallPostRestriction restriction) {
		return WallPostRestrictionDTO.builder()
				.student_id(restriction.getStudent_id())
				.count(restriction.getCount())
				.blocked_until(restriction.getBlocked_until())
				.build();
	}

	@Override
	public IsBlockedResponse isBlocked(long student_id) {
		WallPostRestriction restriction = wallPostRestrictionRepository.findByStudentId(student_id);
		// A student with no row was never counted, so the answer is not blocked and carries no
		// restriction.
		if (restriction == null) {
			return IsBlockedResponse.builder().blocked(false).build();
		}
		// A blocked_until equal to or before now no longer blocks, and null means the student was
		// never blocked.
		boolean blocked = restriction.getBlocked_until() != null && restriction.getBlocked_until().after(new Date());
		return IsBlockedResponse.builder()
				.blocked(blocked)
				.wallPostRestrictionDTO(toDTO(restriction))
				.build();
	}

	@Override
	@Transactional
	public WallPostRestrictionDTO incrementCount(long student_id) {
		WallPostRestriction restriction = wallPostRestrictionRepository.findByStudentId(student_id);
		if (restriction == null) {
			restriction = new WallPostRestriction();
			restriction.setStudent_id(student_id);
		}
		// A new row starts with count 0, so the student's first post gives 1.
		int count = restriction.getCount() + 1;
		// With MAX_COUNT 3 the counts go 1, then 2, and the third post sets blocked_until to now
		// plus 7 days and resets count to 0. Posts counted during a block still raise the count,
		// and reaching 3 again moves blocked_until to 7 days after that post.
		if (count >= MAX_COUNT) {
			restriction.setBlocked_until(Date.from(Instant.now().plus(BLOCKED_DAYS, ChronoUnit.DAYS)));
			count = 0;
		}
		restriction.setCount(count);
		// save inserts a new row or updates the loaded one, and the DTO is built from the entity
		// that save returns.
		return toDTO(wallPostRestrictionRepository.save(restriction));
	}

}

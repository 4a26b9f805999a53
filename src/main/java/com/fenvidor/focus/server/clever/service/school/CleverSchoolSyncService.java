package com.fenvidor.focus.server.clever.service.school;

/**
 * syncSchool throws on bad input. syncAll catches per school, so one failing school does not stop
 * the rest.
 */
public interface CleverSchoolSyncService {

	/**
	 * Syncs one school with Clever through CleverDataService: the school's Clever teachers not yet
	 * known by Clever id are matched to its instructors (SyncInstructorByCleverId), then every
	 * instructor and student of the school that has a Clever id is synced (syncInstructor,
	 * syncStudent), which also syncs their sections. One person's failure is logged and the rest
	 * go on. An unknown school, a school or district without a Clever id, or a district Clever
	 * gives no token is refused with ResponseStatusException.
	 */
	void syncSchool(long school_id);

	/**
	 * Syncs every school that has a Clever id; a school whose sync fails is logged and skipped.
	 * Returns the number of schools synced.
	 */
	int syncAll();

}

package com.fenvidor.focus.server.group.service;

import java.util.List;

/**
 * Removes students together with their access codes and class links.
 */
public interface ClassAndStudentService {

	/**
	 * Deletes the students with their access codes and their places in classes. Their accounts stay.
	 * Unknown ids are passed over.
	 */
	void deleteStudentsByIds(List<Long> studentIds);

}

package com.fenvidor.focus.server.studentgroup.request;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A group is a class: the ids of classes whose students are wanted.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetStudentsByGroupIdsRequest {
	/**
	 * The JSON key is group_ids, since the getter is getGroup_ids, so renaming the field renames
	 * the key the body must carry.
	 */
	private List<Long> group_ids;
}

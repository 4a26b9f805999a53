/*
 * The student ids for unacceptable-content notifications. Being a Set, it holds each id at most
 * once.
 */
package com.fenvidor.focus.server.studentpushnotification.request;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class WOWPostUnacceptableContentNotifications {
	private Set<Long> student_ids;
}

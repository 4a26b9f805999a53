/*
 * Lombok bean with a builder that carries a student id and the text of this post notification.
 */
package com.fenvidor.focus.server.notification.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ReviewWOWPostNotification {
	private long student_id;
	private String text;
}

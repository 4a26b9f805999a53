package com.fenvidor.focus.server.wallpost.wrapper;

import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.student.entity.Student;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A wall post with its author: student for a student's post, instructor for an instructor's.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class WallPostProfileWrapper {
	/**
	 * A WallPostWrapper, so the post's attachments come along with it.
	 */
	private WallPostWrapper wallPost;
	/**
	 * Only the field that matches the post's author is expected to be set; the other stays null.
	 */
	private Student student;
	private Instructor instructor;
}

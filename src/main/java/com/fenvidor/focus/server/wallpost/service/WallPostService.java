/*
 * Declares the wall post operations: paged listings for a student, a parent or an instructor,
 * reactions, review of students' posts, bad-word scanning, and creation and deletion. The listing
 * methods share the paging arguments pageNo, pageSize, sortBy and orderBy. The responses that
 * carry a streak (AddWallPostReactionResponse, CreateWallPostResponse) may have it null.
 */
package com.fenvidor.focus.server.wallpost.service;

import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.parent.entity.Parent;
import com.fenvidor.focus.server.student.entity.Student;
import com.fenvidor.focus.server.wallpost.component.WallPostBadWordFilterComponent;
import com.fenvidor.focus.server.wallpost.entity.WallPost;
import com.fenvidor.focus.server.wallpost.request.RespondRequest;
import com.fenvidor.focus.server.wallpost.response.AddWallPostReactionResponse;
import com.fenvidor.focus.server.wallpost.response.CreateWallPostResponse;
import com.fenvidor.focus.server.wallpost.response.GetWallPostsWithBadWordsResponse;
import com.fenvidor.focus.server.wallpost.wrapper.WallPostProfileWrapper;
import com.fenvidor.focus.server.wallpost.wrapper.WallPostWrapper;
import com.fenvidor.focus.server.wallpostattachment.entity.WallPostAttachment;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Page;

public interface WallPostService {

	WallPostBadWordFilterComponent getWallPostBadWordFilterComponent();

	/**
	 * Takes both a Student and an Instructor. Page<Object> leaves the element type open, so
	 * callers must check what each element is.
	 */
	Page<Object> getWallPosts(Student student, Instructor instructor, Integer pageNo, Integer pageSize, String sortBy, String orderBy);

	Page<Object> getMyChildPosts(Parent parent, Integer pageNo, Integer pageSize, String sortBy, String orderBy);

	Page<Object> getWallPostsByStudent(Student student, Integer pageNo, Integer pageSize, String sortBy, String orderBy);

	List<WallPostAttachment> getWallPostAttachmentsByWallPostId(Long wall_post_id);

	/**
	 * Each element pairs a post and its attachments with its author.
	 */
	Page<WallPostProfileWrapper> getWallPostsByInstructorId(long instructor_id, Integer pageNo, Integer pageSize, String sortBy, String orderBy);

	/**
	 * reaction is a Reaction constant name. An empty one removes the student's reaction, as
	 * AddWallPostReactionRequest states.
	 */
	AddWallPostReactionResponse addWallPostReaction(long student_id, String first_name, String last_name, long wall_post_id, String reaction);

	/**
	 * Gives the open review requests of the student's posts this instructor and parent. Runs
	 * asynchronously.
	 */
	void syncWallPostRequests(long student_id, long instructor_id, long parent_id);

	/**
	 * response true approves and false rejects. It is a boxed Boolean, so it can arrive null.
	 */
	WallPost approveRejectWallPost(RespondRequest respondRequest);

	WallPost approveRejectWallPostByWallPostId(RespondRequest respondRequest);

	WallPost getByWallPostId(long wall_post_id);

	/**
	 * Scans the active posts created at fromDate or later, as GetWallPostsWithBadWordsRequest
	 * describes.
	 */
	GetWallPostsWithBadWordsResponse getWallPostsWithBadWords(Date fromDate);

	CreateWallPostResponse createWallPostStudent(WallPostWrapper wallPostWrapper);

	WallPost deleteWallPost(long wall_post_id);

	void deleteWallPosts(Set<Long> wall_post_ids);

	/**
	 * The repository query of the same name picks the latest deleted_date, breaks ties by the
	 * highest wall_post_id, and gives null when there is none.
	 */
	WallPost findMostRecentDeletedPostByStudentId(long student_id);

	WallPost getLastWallPostByStudentId(long student_id);

}

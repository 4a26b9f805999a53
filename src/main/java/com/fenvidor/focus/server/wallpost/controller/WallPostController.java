/*
 * Maps POST endpoints under api/wall-post onto WallPostService. Endpoints that take an
 * Authorization header first resolve the caller through AuthService, and through ParentService for
 * parents. That resolved student, instructor or parent, not the body, then supplies the author or
 * owner. The other endpoints pass ids or dates from the body straight to the service. Each
 * endpoint answers 200 with what the service returns, or with no body for the sync and bulk
 * delete.
 */
package com.fenvidor.focus.server.wallpost.controller;

import com.fenvidor.focus.server.auth.service.AuthService;
import com.fenvidor.focus.server.compassdashboard.request.GetTravelLogForStudentRequest;
import com.fenvidor.focus.server.parent.service.ParentService;
import com.fenvidor.focus.server.student.entity.Student;
import com.fenvidor.focus.server.student.request.GetByStudentIdRequest;
import com.fenvidor.focus.server.wallpost.entity.WallPost;
import com.fenvidor.focus.server.wallpost.request.AddWallPostReactionRequest;
import com.fenvidor.focus.server.wallpost.request.DeleteWallPostRequest;
import com.fenvidor.focus.server.wallpost.request.DeleteWallPostsRequest;
import com.fenvidor.focus.server.wallpost.request.GetWallPostsWithBadWordsRequest;
import com.fenvidor.focus.server.wallpost.request.RespondRequest;
import com.fenvidor.focus.server.wallpost.request.SyncByStudentIdRequest;
import com.fenvidor.focus.server.wallpost.response.AddWallPostReactionResponse;
import com.fenvidor.focus.server.wallpost.response.CreateWallPostResponse;
import com.fenvidor.focus.server.wallpost.response.GetWallPostsWithBadWordsResponse;
import com.fenvidor.focus.server.wallpost.service.WallPostService;
import com.fenvidor.focus.server.wallpost.wrapper.WallPostProfileWrapper;
import com.fenvidor.focus.server.wallpost.wrapper.WallPostWrapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The wall of WoW posts: students post and react, reviewers approve or reject, and the lists of
 * posts. The caller's student, instructor or parent comes from the token where a method needs one.
 */
@CrossOrigin(origins = "http://localhost:8383")
@RestController
@RequestMapping("api/wall-post")
public class WallPostController {

	@Autowired
	private WallPostService wallPostService;

	@Autowired
	private AuthService authService;

	@Autowired
	private ParentService parentService;

	/**
	 * Starts moving the student's open wall post requests to the given instructor and parent, and
	 * answers at once.
	 */
	@PostMapping("/sync-by-student-id")
	public ResponseEntity<Void> syncByStudentId(@RequestBody SyncByStudentIdRequest request) {
		// No token is read here; the student, instructor and parent ids all come from the body as
		// sent.
		wallPostService.syncWallPostRequests(request.getStudent_id(), request.getInstructor_id(), request.getParent_id());
		return ResponseEntity.ok().build();
	}

	/**
	 * The calling student's post (its text and attachments); the author is the token's student.
	 */
	@PostMapping(value = "/create-wall-post-student")
	public ResponseEntity<CreateWallPostResponse> createWallPostStudent(@RequestHeader("Authorization") String token,
			@RequestBody WallPostWrapper request) {
		// Overwrites any student_id the client put in the body with the id of the token's student
		// before the wrapper reaches the service.
		request.getWallPost().setStudent_id(authService.isStudent(token).getStudent_id());
		return new ResponseEntity<>(wallPostService.createWallPostStudent(request), HttpStatus.OK);
	}

	@PostMapping(value = "/add-wall-post-reaction")
	public ResponseEntity<AddWallPostReactionResponse> addWallPostReaction(@RequestHeader("Authorization") String token,
			@RequestBody AddWallPostReactionRequest request) {
		// The student is resolved once, and its id, first name and last name are passed with the
		// body's post id and reaction. The reactor's name therefore comes from the token's student
		// and not from the body.
		Student student = authService.isStudent(token);
		return new ResponseEntity<>(wallPostService.addWallPostReaction(student.getStudent_id(), student.getFirst_name(),
				student.getLast_name(), request.getWall_post_id(), request.getReaction()), HttpStatus.OK);
	}

	@PostMapping(value = "/approve-reject-wall-post-by-wall-post-id")
	public ResponseEntity<WallPost> approveRejectWallPostByWallPostId(@RequestBody RespondRequest request) {
		// Takes only the body; the RespondRequest is handed to the service whole, and the updated
		// WallPost it returns is the response.
		return new ResponseEntity<>(wallPostService.approveRejectWallPostByWallPostId(request), HttpStatus.OK);
	}

	@PostMapping(value = "/delete-wall-post")
	public ResponseEntity<WallPost> deleteWallPost(@RequestBody DeleteWallPostRequest request) {
		// Only the post id is read from the body; the response is the WallPost the service returns
		// for it.
		return new ResponseEntity<>(wallPostService.deleteWallPost(request.getWall_post_id()), HttpStatus.OK);
	}

	@PostMapping(value = "/delete-wall-posts")
	public ResponseEntity<Void> deleteWallPosts(@RequestBody DeleteWallPostsRequest request) {
		// Takes a list of post ids; unlike delete-wall-post, the answer carries no body.
		wallPostService.deleteWallPosts(request.getWall_post_ids());
		return new ResponseEntity<>(HttpStatus.OK);
	}

	/**
	 * The wall as the token's student or instructor sees it. The lists read only the paging of the
	 * request (not its student_id).
	 */
	@PostMapping(value = "/get-wall-posts")
	public ResponseEntity<Page<Object>> getWallPosts(@RequestHeader("Authorization") String token, @RequestBody GetTravelLogForStudentRequest request) {
		// The same token is resolved both as a student and as an instructor, and both results go
		// to the service together with the body's paging. The sort and order fields pass through
		// unchanged.
		return new ResponseEntity<>(wallPostService.getWallPosts(authService.getStudentByToken(token), authService.getInstructorByToken(token),
				request.getPageNo(), request.getPageSize(), request.getSortBy(), request.getOrderBy()), HttpStatus.OK);
	}

	@PostMapping(value = "/get-wall-posts-by-student")
	public ResponseEntity<Page<Object>> getWallPostsByStudent(@RequestHeader("Authorization") String token,
			@RequestBody GetTravelLogForStudentRequest request) {
		// Uses isStudent where get-wall-posts uses getStudentByToken, so this list is tied to the
		// token's student.
		return new ResponseEntity<>(wallPostService.getWallPostsByStudent(authService.isStudent(token),
				request.getPageNo(), request.getPageSize(), request.getSortBy(), request.getOrderBy()), HttpStatus.OK);
	}

	/**
	 * The posts of the token's instructor and of the instructor's students.
	 */
	@PostMapping(value = "/get-wall-posts-by-instructor-id")
	public ResponseEntity<Page<WallPostProfileWrapper>> getWallPostsByInstructorId(@RequestHeader("Authorization") String token,
			@RequestBody GetTravelLogForStudentRequest request) {
		// Only the instructor id from the token and the body's paging reach the service; any
		// student_id in the body is not read.
		return new ResponseEntity<>(wallPostService.getWallPostsByInstructorId(authService.isInstructor(token).getInstructor_id(),
				request.getPageNo(), request.getPageSize(), request.getSortBy(), request.getOrderBy()), HttpStatus.OK);
	}

	/**
	 * The posts of the children of the token's parent.
	 */
	@PostMapping(value = "/get-my-child-posts")
	public ResponseEntity<Page<Object>> getMyChildPosts(@RequestHeader("Authorization") String token, @RequestBody GetTravelLogForStudentRequest request) {
		// Three steps: the token is authenticated to an account, that account id selects the
		// parent, and the parent goes to the service with the body's paging.
		return new ResponseEntity<>(wallPostService.getMyChildPosts(parentService.getParentByAccountId(authService.isAuthenticated(token).getAccount_id()),
				request.getPageNo(), request.getPageSize(), request.getSortBy(), request.getOrderBy()), HttpStatus.OK);
	}

	@PostMapping(value = "/get-last-wall-post-by-student-id")
	public ResponseEntity<WallPost> getLastWallPostByStudentId(@RequestBody GetByStudentIdRequest request) {
		// Reads only the body's student_id; no Authorization header is taken.
		return new ResponseEntity<>(wallPostService.getLastWallPostByStudentId(request.getStudent_id()), HttpStatus.OK);
	}

	@PostMapping(value = "/find-most-recent-deleted-post-by-student-id")
	public ResponseEntity<WallPost> findMostRecentDeletedPostByStudentId(@RequestBody GetByStudentIdRequest request) {
		// Like get-last-wall-post-by-student-id, keyed only by the body's student_id.
		return new ResponseEntity<>(wallPostService.findMostRecentDeletedPostByStudentId(request.getStudent_id()), HttpStatus.OK);
	}

	@PostMapping(value = "/get-wall-posts-with-bad-words")
	public ResponseEntity<GetWallPostsWithBadWordsResponse> getWallPostsWithBadWords(@RequestBody GetWallPostsWithBadWordsRequest request) {
		// The body's fromDate is handed to the service unchanged, and the service's response
		// object is returned as it is.
		return new ResponseEntity<>(wallPostService.getWallPostsWithBadWords(request.getFromDate()), HttpStatus.OK);
	}

}

package com.fenvidor.focus.server.wallpost;

import com.fenvidor.focus.server.notification.NotificationFixtures;
import com.fenvidor.focus.server.wallpost.entity.WallPost;
import com.fenvidor.focus.server.wallpost.response.CreateWallPostResponse;
import com.fenvidor.focus.server.wallpost.service.WallPostService;
import com.fenvidor.focus.server.wallpost.wrapper.WallPostWrapper;
import com.fenvidor.focus.server.wallpostattachment.entity.WallPostAttachment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import jakarta.persistence.EntityManagerFactory;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.jpa.EntityManagerHolder;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Schools, students and wall posts of the wall-post tests, and the service they call with a
 * logged-in caller's token.
 */
public abstract class WallPostFixtures extends NotificationFixtures {

	@Autowired
	private WallPostService service;

	@Autowired
	private EntityManagerFactory entityManagerFactory;

	/**
	 * The service as a request calls it: each call with the caller's token and in a persistence
	 * context of its own (open-in-view), in which the lazy links of a student can be read.
	 */
	protected WallPostService wallPostService;

	@BeforeEach
	void logInCaller() {
		caller();
		wallPostService = (WallPostService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { WallPostService.class },
				(proxy, method, args) -> inRequest(() -> {
					try {
						return method.invoke(service, args);
					} catch (InvocationTargetException e) {
						throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}));
	}

	/**
	 * Runs the work in one persistence context, as a request does, or in the one already open.
	 */
	protected <T> T inRequest(Supplier<T> work) {
		if (TransactionSynchronizationManager.hasResource(entityManagerFactory)) {
			return work.get();
		}
		EntityManagerHolder holder = new EntityManagerHolder(entityManagerFactory.createEntityManager());
		TransactionSynchronizationManager.bindResource(entityManagerFactory, holder);
		try {
			return work.get();
		} finally {
			TransactionSynchronizationManager.unbindResource(entityManagerFactory);
			holder.getEntityManager().close();
		}
	}

	protected long school(boolean autoApprove) {
		return insert("school", Map.of("school_name", unique("School"), "auto_approve_wall_posts", autoApprove));
	}

	protected Person instructorOf(long schoolId, boolean autoApprove) {
		Person instructor = instructor("en");
		jdbc.update("UPDATE instructor SET school_id = ?, auto_approve_wall_posts = ? WHERE instructor_id = ?", schoolId, autoApprove, instructor.id());
		return instructor;
	}

	/**
	 * A student of the school (0: none), instructor and parent (0: none) speaking the language.
	 */
	protected Person pupil(long schoolId, long instructorId, long parentId, String language) {
		Person student = student(instructorId, parentId, 7, language);
		jdbc.update("UPDATE student SET school_id = NULLIF(?, 0) WHERE student_id = ?", schoolId, student.id());
		return student;
	}

	protected CreateWallPostResponse create(long studentId, String text, long... imageIds) {
		WallPost post = new WallPost();
		post.setStudent_id(studentId);
		post.setText(text);
		List<WallPostAttachment> attachments = new ArrayList<>();
		for (long imageId : imageIds) {
			WallPostAttachment attachment = new WallPostAttachment();
			attachment.setWall_post_image_id(imageId);
			attachments.add(attachment);
		}
		return wallPostService.createWallPostStudent(WallPostWrapper.builder().wallPost(post).attachments(attachments).build());
	}

	/**
	 * A student's post stored as it is after review: active (approved) or waiting.
	 */
	protected long wallPost(long studentId, String text, boolean active) {
		return insert("wall_post", Map.of("student_id", studentId, "text", text, "type", "student", "is_active", active));
	}

	protected Map<String, Object> row(long wallPostId) {
		return jdbc.queryForMap("SELECT * FROM wall_post WHERE wall_post_id = ?", wallPostId);
	}

	protected List<Map<String, Object>> requestsOf(long wallPostId) {
		return rows("SELECT * FROM wall_post_request WHERE wall_post_id = ?", wallPostId);
	}

	protected int restrictionCount(long studentId) {
		List<Integer> counts = jdbc.queryForList("SELECT count FROM wall_post_restriction WHERE student_id = ?", Integer.class, studentId);
		return counts.isEmpty() ? 0 : counts.get(0);
	}

	/**
	 * The notification types of a student's push notifications, oldest first.
	 */
	protected List<String> pushTypesOf(long studentId) {
		return jdbc.queryForList("SELECT notification_type FROM student_push_notification WHERE student_id = ? "
				+ "ORDER BY student_push_notification_id", String.class, studentId);
	}

}

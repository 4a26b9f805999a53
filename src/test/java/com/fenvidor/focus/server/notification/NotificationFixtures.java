/*
 * Base for the notification tests. It inserts instructors, corporates, parents, students and
 * classes straight into their tables, each tied to a new login account, and reads back what the
 * notification code produced: rows, new-notification flags, messages listed by the FCM server at
 * fcm.url, and WebSocket messages. caller() must run before any call that needs a token. The
 * after-each hook clears that token and closes the sockets opened by listen().
 */
package com.fenvidor.focus.server.notification;

import static org.awaitility.Awaitility.await;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvidor.focus.server.FocusTest;
import com.fenvidor.focus.server.config.AuthorizationHolder;

import java.io.IOException;
import java.net.URL;
import java.sql.Timestamp;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.AfterEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.handler.TextWebSocketHandler;

/**
 * People of the notification jobs made as rows of their own (each with a login account, whose id
 * names its push topic), and reads of what the FCM and Twilio stand-ins received.
 */
public abstract class NotificationFixtures extends FocusTest {

	/**
	 * Shared mapper for reading the FCM message list.
	 */
	protected static final ObjectMapper JSON = new ObjectMapper();

	@Autowired
	protected JdbcTemplate jdbc;

	@Value("${fcm.url}")
	private String fcmUrl;

	@Value("${twilio.base-url}")
	protected String twilioUrl;

	@Value("${server.port}")
	private int port;

	/**
	 * Sessions opened by listen, kept so the after-each hook can close them all.
	 */
	private final List<WebSocketSession> sockets = new ArrayList<>();

	protected record Person(long id, long accountId, String name) {
	}

	@AfterEach
	void forgetCallersTokenAndCloseSockets() throws IOException {
		// The held token is kept per thread, so clearing it stops it from carrying into the next
		// test run on the same thread.
		AuthorizationHolder.clear();
		for (WebSocketSession socket : sockets) {
			socket.close();
		}
	}

	/**
	 * The real-time messages sent to this id from now on, as a client of /socket receives them.
	 */
	protected BlockingQueue<String> listen(long id) throws Exception {
		// Filled from the socket's thread; a thread-safe queue lets a test wait on it with a
		// timeout.
		BlockingQueue<String> received = new LinkedBlockingQueue<>();
		// get() waits until the connection is open, so a message sent after listen returns is not
		// missed.
		sockets.add(new StandardWebSocketClient().execute(new TextWebSocketHandler() {
			@Override
			protected void handleTextMessage(WebSocketSession session, TextMessage message) {
				received.add(message.getPayload());
			}
		}, "ws://localhost:" + port + "/socket?id=" + id).get());
		return received;
	}

	/**
	 * A logged-in account's token, also held as this thread's caller's token, as a request's is, for
	 * the calls a test makes on services and Feign clients.
	 */
	protected String caller() {
		String token = tokenOf(newAccount("admin"));
		AuthorizationHolder.set(token);
		return token;
	}

	protected long insert(String table, Map<String, Object> values) {
		// The columns are exactly the map's keys, and the generated key column is the table name
		// plus "_id", for example student_id for "student"; the new key is returned.
		return new SimpleJdbcInsert(jdbc).withTableName(table).usingColumns(values.keySet().toArray(String[]::new))
				.usingGeneratedKeyColumns(table + "_id").executeAndReturnKey(values).longValue();
	}

	protected static String unique(String prefix) {
		// Appends the first 8 characters of a random UUID, so names made in different tests do not
		// collide in the shared database.
		return prefix + UUID.randomUUID().toString().substring(0, 8);
	}

	protected Person instructor(String language) {
		long account = newAccount("instructor").getAccount_id();
		String name = unique("Ins");
		return new Person(insert("instructor", Map.of("account_id", account, "first_name", name, "last_name", "T",
				"language", language)), account, name);
	}

	protected Person corporate(String language) {
		long account = newAccount("corporate").getAccount_id();
		// A corporate row has no name here, so the Person carries null.
		return new Person(insert("corporate", Map.of("account_id", account, "language", language)), account, null);
	}

	protected Person parent(long corporateId, String language) {
		long account = newAccount("parent").getAccount_id();
		String name = unique("Par");
		// corporateId is stored as given; tests pass 0 for a parent with no corporate.
		return new Person(insert("parent", Map.of("account_id", account, "first_name", name, "corporate_id", corporateId,
				"language", language)), account, name);
	}

	/**
	 * A student whose access code was accepted a minute ago: its notifications are listed from then on.
	 */
	protected Person student(long instructorId, long parentId, long standardId, String language) {
		long account = newAccount("student").getAccount_id();
		String first = unique("Stu");
		// Copied into a LinkedHashMap because Map.of is immutable and the optional ids may be
		// added below.
		Map<String, Object> values = new LinkedHashMap<>(Map.of("account_id", account, "first_name", first,
				"last_name", "Doe", "language", language, "standard_id", standardId));
		// An id of 0 or less leaves the column out of the insert, so the row takes the column's
		// default.
		if (instructorId > 0) {
			values.put("instructor_id", instructorId);
		}
		if (parentId > 0) {
			values.put("parent_id", parentId);
		}
		long id = insert("student", values);
		// Accepted 60,000 ms ago, so the student's notifications are already listed from a moment
		// before the test begins.
		jdbc.update("INSERT INTO access_code (access_code, status, created_date, student_id) VALUES (?, 'ACCEPTED', ?, ?)",
				"000000", new Timestamp(System.currentTimeMillis() - 60_000), id);
		// The name is "first Doe", which the notification rows carry as format_text.
		return new Person(id, account, first + " Doe");
	}

	protected Person student(String language) {
		// A student at standard 7 with no instructor and no parent.
		return student(0, 0, 7, language);
	}

	protected long classOf(long instructorId, Person... students) {
		// One class row, then one student_class row per student given.
		long id = insert("class", Map.of("class_name", unique("Class"), "instructor_id", instructorId));
		for (Person student : students) {
			jdbc.update("INSERT INTO student_class (student_id, class_id) VALUES (?, ?)", student.id(), id);
		}
		return id;
	}

	/**
	 * The new-notifications flag of a student, instructor, parent or corporate row.
	 */
	protected boolean flag(String table, long id) {
		// The table name forms both the table and its key column: flag("parent", 5) reads
		// parent.new_notificaitons where parent_id = 5.
		return jdbc.queryForObject("SELECT new_notificaitons FROM " + table + " WHERE " + table + "_id = ?", Boolean.class, id);
	}

	protected List<Map<String, Object>> rows(String sql, Object... args) {
		return jdbc.queryForList(sql, args);
	}

	/**
	 * The messages the FCM stand-in received on this account's topic, oldest first.
	 */
	protected List<JsonNode> pushesTo(long accountId) {
		List<JsonNode> found = new ArrayList<>();
		// The whole list is fetched on each call, and only messages on the topic built from this
		// account id are kept.
		for (JsonNode body : read(fcmUrl + "/messages")) {
			if (body.path("message").path("topic").asText().equals("CLYMB_" + accountId + "_NOTIFICATION")) {
				found.add(body.path("message"));
			}
		}
		return found;
	}

	protected JsonNode onlyPushTo(long accountId) {
		List<JsonNode> pushes = pushesTo(accountId);
		// Fails on zero pushes or on more than one.
		if (pushes.size() != 1) {
			throw new AssertionError("expected one push to account " + accountId + ", got " + pushes);
		}
		return pushes.get(0);
	}

	protected static JsonNode read(String url) {
		try {
			return JSON.readTree(new URL(url));
		} catch (IOException e) {
			// Rethrown unchecked, so callers and lambdas need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	protected static void eventually(Callable<Boolean> condition) {
		// Polls the condition until it is true, failing after 10 seconds.
		await().atMost(Duration.ofSeconds(10)).until(condition);
	}

}

package com.fenvidor.focus.server.config;

import java.util.concurrent.ForkJoinWorkerThread;

/**
 * The Authorization header of the request a thread works for. A request thread holds its own
 * request's header (AuthorizationHolderFilter); a thread it starts inherits the value; a task run by
 * the async executor gets the value of the thread that submitted it (FeignConfig's TaskDecorator).
 * Only the header's text is kept, never the request, which the server reuses once it is answered.
 */
public final class AuthorizationHolder {

	/**
	 * Inheritable, so a thread started during a request copies the header when the thread is
	 * created. Later changes in the parent do not reach it.
	 */
	private static final InheritableThreadLocal<String> AUTHORIZATION = new InheritableThreadLocal<>();

	private AuthorizationHolder() {
	}

	/**
	 * Fork-join workers (parallel streams, CompletableFuture) serve any request, so the value they
	 * inherited from the thread that happened to create them is no one's: they hold none.
	 */
	public static String get() {
		if (Thread.currentThread() instanceof ForkJoinWorkerThread) {
			return null;
		}
		return AUTHORIZATION.get();
	}

	public static void set(String authorization) {
		// Null removes the entry rather than storing null, so set(null) leaves the thread as
		// clear() does.
		if (authorization == null) {
			AUTHORIZATION.remove();
		} else {
			AUTHORIZATION.set(authorization);
		}
	}

	public static void clear() {
		AUTHORIZATION.remove();
	}

}

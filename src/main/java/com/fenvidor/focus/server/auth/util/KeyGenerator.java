package com.fenvidor.focus.server.auth.util;

import java.security.SecureRandom;

/**
 * Makes random codes that callers prefix and check for uniqueness themselves (registration codes).
 */
public class KeyGenerator {

	/**
	 * The alphabet has 32 characters, so six draws give 32^6 = 1,073,741,824 codes. Repeats are
	 * still possible, hence the callers' uniqueness checks.
	 */
	private static final String CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private static final int LENGTH = 6;
	private static final SecureRandom RANDOM = new SecureRandom();

	private KeyGenerator() {
	}

	/**
	 * Six upper-case letters and digits, leaving out the look-alikes 0, O, 1 and I.
	 */
	public static String generateUniqueAuthCode() {
		StringBuilder code = new StringBuilder(LENGTH);
		for (int i = 0; i < LENGTH; i++) {
			code.append(CHARACTERS.charAt(RANDOM.nextInt(CHARACTERS.length())));
		}
		return code.toString();
	}

}

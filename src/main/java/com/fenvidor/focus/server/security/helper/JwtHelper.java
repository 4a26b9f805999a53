package com.fenvidor.focus.server.security.helper;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.crypto.SecretKey;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Component;

/**
 * Makes and reads the signed tokens whose subject is the account's username.
 */
@Component
public class JwtHelper {

	public static final String BEARER = "Bearer ";

	@Value("${jwt.secret}")
	private String secret;

	@Value("${jwt.expiration.ms}")
	private long expiration;

	@Value("${jwt.refresh.expiration.ms}")
	private long refreshExpiration;

	public String generateToken(String username) {
		return generate(username, expiration);
	}

	public String generateRefreshToken(String username) {
		return generate(username, refreshExpiration);
	}

	/**
	 * A new token pair of the username: the token in Authorization, the refresh token in
	 * Authorization_Refresh_Token.
	 */
	public HttpHeaders generateTokenHeaders(String username) {
		HttpHeaders headers = new HttpHeaders();
		headers.set("Authorization", generateToken(username));
		headers.set("Authorization_Refresh_Token", generateRefreshToken(username));
		return headers;
	}

	/**
	 * The username of a token, with or without its leading "Bearer ". Throws a JwtException when the
	 * token is not signed with this program's key or has expired.
	 */
	public String getUsernameFromToken(String token) {
		// Only the prefix with its trailing space is cut; trim then drops spaces around the rest.
		if (token.startsWith(BEARER)) {
			token = token.substring(BEARER.length());
		}
		return Jwts.parser().verifyWith(key()).build().parseSignedClaims(token.trim()).getPayload().getSubject();
	}

	private String generate(String username, long validity) {
		Date now = new Date();
		// validity is in milliseconds: 3600000 makes the token expire one hour after now.
		return Jwts.builder().subject(username).issuedAt(now).expiration(new Date(now.getTime() + validity))
				.signWith(key()).compact();
	}

	private SecretKey key() {
		// The secret's UTF-8 bytes are the HMAC key; under 32 bytes hmacShaKeyFor throws
		// WeakKeyException.
		return Keys.hmacShaKeyFor(secret.getBytes(StandardCharsets.UTF_8));
	}

}

package com.fenvidor.focus.server;

import com.fenvidor.focus.server.account.entity.Account;
import com.fenvidor.focus.server.account.repository.AccountRepository;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.test.context.ActiveProfiles;

/**
 * The program on its fixed test port and the focus_test database, with the helpers every test
 * uses to make accounts, log in and call the program over HTTP.
 */
@SpringBootTest(classes = InfiniteFocusApplication.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
@ActiveProfiles("test")
public abstract class FocusTest {

	public static final String PASSWORD = "secret-pass";

	@Autowired
	protected TestRestTemplate rest;

	@Autowired
	protected AccountRepository accountRepository;

	@Autowired
	private BCryptPasswordEncoder passwordEncoder;

	protected Account newAccount(String role) {
		Account account = new Account();
		account.setUsername(UUID.randomUUID() + "@test.org");
		account.setPassword(passwordEncoder.encode(PASSWORD));
		account.setRole_in_organization(role);
		return accountRepository.save(account);
	}

	protected ResponseEntity<String> login(String username, String password) {
		return rest.postForEntity("/login", new LoginBody(username, password), String.class);
	}

	protected String tokenOf(Account account) {
		return login(account.getUsername(), PASSWORD).getHeaders().getFirst(HttpHeaders.AUTHORIZATION);
	}

	protected <T> ResponseEntity<T> call(HttpMethod method, String path, String token, Object body, Class<T> type) {
		HttpHeaders headers = new HttpHeaders();
		if (token != null) {
			headers.set(HttpHeaders.AUTHORIZATION, token);
		}
		return rest.exchange(path, method, new HttpEntity<>(body, headers), type);
	}

	protected <T> ResponseEntity<T> post(String path, String token, Object body, Class<T> type) {
		return call(HttpMethod.POST, path, token, body, type);
	}

	protected record LoginBody(String username, String password) {
	}

}

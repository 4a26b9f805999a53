/*
 * Integration tests of accounts and tokens against the running server. They check that the schema
 * and seed scripts apply twice on the same database, and that /login issues an access and a
 * refresh token or answers 401. They check that account lookups by token and by id work and that
 * requests with a missing or bad token are refused. /refreshToken must renew a valid refresh token
 * and refuse an expired or malformed one. Each test makes its own account through FocusTest, so no
 * test depends on another's rows.
 */
package com.fenvidor.focus.server.account;

import static org.assertj.core.api.Assertions.assertThat;

import com.fenvidor.focus.server.FocusTest;
import com.fenvidor.focus.server.account.dto.AccountDTO;
import com.fenvidor.focus.server.account.entity.Account;
import com.fenvidor.focus.server.account.request.GetEmailByAccountIdRequest;
import com.fenvidor.focus.server.account.response.GetEmailByAccountIdResponse;
import com.fenvidor.focus.server.message.repository.MessageRepository;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

class AccountTest extends FocusTest {

	@Autowired
	private DataSource dataSource;

	@Autowired
	private MessageRepository messageRepository;

	/**
	 * The signing secret from the test profile, used below to sign a token whose only defect is
	 * its expiry.
	 */
	@Value("${jwt.secret}")
	private String secret;

	@Test
	void schemaAndRowsApplyAgainOnTheSameDatabase() {
		// Reruns both scripts on the already prepared database. The test passes only if they
		// succeed again and still leave exactly one message row.
		new ResourceDatabasePopulator(new ClassPathResource("schema.sql"), new ClassPathResource("data.sql")).execute(dataSource);
		assertThat(messageRepository.count()).isEqualTo(1);
		// The seeded message keeps its <out_of> and <total> placeholders.
		assertThat(messageRepository.getMessage().getNumber_of_students_who_did_clymb()).contains("<out_of>", "<total>");
	}

	@Test
	void loginAnswersTokensOrRefusesAWrongPassword() {
		Account account = newAccount("admin");
		ResponseEntity<String> ok = login(account.getUsername(), PASSWORD);
		assertThat(ok.getStatusCode()).isEqualTo(HttpStatus.OK);
		assertThat(ok.getHeaders().getFirst(HttpHeaders.AUTHORIZATION)).isNotBlank();
		assertThat(ok.getHeaders().getFirst("Authorization_Refresh_Token")).isNotBlank();
		// A wrong password for an existing account must give 401.
		assertThat(login(account.getUsername(), "wrong").getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
	}

	@Test
	void getByTokenGivesTheAccountWithOrWithoutBearer() {
		Account account = newAccount("instructor");
		String token = tokenOf(account);
		// The same token is tried raw and with the Bearer prefix, and both must resolve to the
		// same account, role and creation date.
		for (String header : new String[] { token, "Bearer " + token }) {
			AccountDTO dto = call(HttpMethod.GET, "/api/account/get-by-token", header, null, AccountDTO.class).getBody();
			assertThat(dto.getAccount_id()).isEqualTo(account.getAccount_id());
			assertThat(dto.getUsername()).isEqualTo(account.getUsername());
			assertThat(dto.getRole_in_organization()).isEqualTo("instructor");
			assertThat(dto.getCreatedAt()).isNotNull();
		}
	}

	@Test
	void getByIdAndEmailByAccountId() {
		Account account = newAccount("school");
		String token = tokenOf(account);
		GetEmailByAccountIdRequest request = GetEmailByAccountIdRequest.builder().account_id(account.getAccount_id()).build();
		// For this account the email lookup returns the username, as both asserts compare against
		// it.
		assertThat(post("/api/account/get-by-id", token, request, AccountDTO.class).getBody().getUsername()).isEqualTo(account.getUsername());
		assertThat(post("/api/account/get-email-by-account-id", token, request, GetEmailByAccountIdResponse.class).getBody().getEmail())
				.isEqualTo(account.getUsername());

		// Id -1 matches no account. get-by-id then answers 200 with an empty body, and
		// get-email-by-account-id answers a body whose email is null.
		GetEmailByAccountIdRequest unknown = GetEmailByAccountIdRequest.builder().account_id(-1).build();
		ResponseEntity<AccountDTO> none = post("/api/account/get-by-id", token, unknown, AccountDTO.class);
		assertThat(none.getStatusCode()).isEqualTo(HttpStatus.OK);
		assertThat(none.getBody()).isNull();
		assertThat(post("/api/account/get-email-by-account-id", token, unknown, GetEmailByAccountIdResponse.class).getBody().getEmail()).isNull();
	}

	@Test
	void protectedPathRefusesNoTokenOrABadOne() {
		// No token may give 401 or 403, since the test accepts either; a malformed token must give
		// exactly 401.
		assertThat(call(HttpMethod.GET, "/api/account/get-by-token", null, null, String.class).getStatusCode().value()).isIn(401, 403);
		assertThat(call(HttpMethod.GET, "/api/account/get-by-token", "not-a-token", null, String.class).getStatusCode())
				.isEqualTo(HttpStatus.UNAUTHORIZED);
	}


	/**
	 * Sends the refresh token in its own header with no body and no Authorization header.
	 */
	private ResponseEntity<String> refresh(String refreshToken) {
		HttpHeaders headers = new HttpHeaders();
		headers.set("Authorization_Refresh_Token", refreshToken);
		return rest.exchange("/refreshToken", HttpMethod.POST, new HttpEntity<>(null, headers), String.class);
	}

	@Test
	void aRefreshTokenGivesANewPairAndAnExpiredOrWrongOneIsRefused() {
		Account account = newAccount("instructor");
		ResponseEntity<String> renewed = refresh(login(account.getUsername(), PASSWORD).getHeaders().getFirst("Authorization_Refresh_Token"));
		assertThat(renewed.getStatusCode()).isEqualTo(HttpStatus.OK);
		// The refresh token of the renewed pair must itself renew, and the new access token must
		// still identify the same account.
		assertThat(refresh(renewed.getHeaders().getFirst("Authorization_Refresh_Token")).getStatusCode()).isEqualTo(HttpStatus.OK);
		String token = renewed.getHeaders().getFirst(HttpHeaders.AUTHORIZATION);
		assertThat(call(HttpMethod.GET, "/api/account/get-by-token", token, null, AccountDTO.class).getBody().getAccount_id())
				.isEqualTo(account.getAccount_id());

		// Issued and expired one minute ago, so the signature is good but the token has expired.
		Date past = new Date(System.currentTimeMillis() - 60_000);
		String expired = Jwts.builder().subject(account.getUsername()).issuedAt(past).expiration(past)
				.signWith(Keys.hmacShaKeyFor(secret.getBytes(StandardCharsets.UTF_8))).compact();
		// Both an expired and a malformed refresh token must give 401.
		for (String refused : new String[] {expired, "not-a-token"}) {
			assertThat(refresh(refused).getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
		}
	}

}

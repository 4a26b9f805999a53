/*
 * Checks the district endpoints, DistrictService and the organization listings of
 * OrganizationRepository against the running program. Each test writes its rows through the
 * fixtures and plain jdbc, then reads the results back three ways: over HTTP with the local get
 * helper, through the autowired services, or by reading the table row directly. Names are built
 * with unique(...) and reused as filters, so exact counts such as totalElements refer only to the
 * rows the test itself inserted.
 */
package com.fenvidor.focus.server.school;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvidor.focus.server.district.service.DistrictService;
import com.fenvidor.focus.server.freetrial.service.FreeTrialService;
import com.fenvidor.focus.server.organization.dto.OrganizationDTO;
import com.fenvidor.focus.server.organization.repository.OrganizationRepository;
import com.fenvidor.focus.server.organization.request.GetOrganizationsRequest;
import com.fenvidor.focus.server.school.service.SchoolService;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

/**
 * The /api/district/ endpoints, DistrictService and OrganizationRepository in the running program.
 */
class DistrictTest extends SchoolFixtures {

	/**
	 * Services and the repository are called directly, beside the HTTP calls, so results that no
	 * endpoint returns, such as renewal dates and trial state, can be checked.
	 */
	@Autowired
	private DistrictService districtService;

	@Autowired
	private SchoolService schoolService;

	@Autowired
	private FreeTrialService freeTrialService;

	@Autowired
	private OrganizationRepository organizationRepository;

	/**
	 * Prefixes /api/district/, sends the token with no body and returns only the parsed body, so
	 * the status is not checked here. An empty response body comes back as null, which the account
	 * lookup below relies on.
	 */
	private JsonNode get(String path, String token) {
		return call(HttpMethod.GET, "/api/district/" + path, token, null, JsonNode.class).getBody();
	}

	@Test
	void aDistrictIsFoundByIdCleverIdItsAccountAndItsAdmins() {
		String cleverId = unique("clever-");
		// The second argument becomes the district's number_of_youth, which the second assertion
		// reads back as 10.
		long district = newDistrict(cleverId, 10);
		// The district's own login account is one of the keys that by/account resolves to the
		// district.
		long account = (Long) row("district", district).get("account_id");
		long admin = newAccount("admin").getAccount_id();
		// A LARGE_ORGANIZATION admin row ties this account to the district, so by/account finds
		// it. The ORGANIZATION row below carries the same id but the other type, and that lookup
		// is expected to give an empty body.
		jdbc.update("INSERT INTO organization_admin (account_id, organization_id, organization_type) VALUES (?, ?, 'LARGE_ORGANIZATION')", admin, district);
		long schoolAdmin = newAccount("admin").getAccount_id();
		jdbc.update("INSERT INTO organization_admin (account_id, organization_id, organization_type) VALUES (?, ?, 'ORGANIZATION')", schoolAdmin, district);
		String token = tokenOf(newAccount("instructor"));

		assertThat(get("get/district/" + district, token).get("clever_id").asText()).isEqualTo(cleverId);
		assertThat(get("get/district/" + district, token).get("number_of_youth").asLong()).isEqualTo(10);
		assertThat(get("get/district/by/clever/" + cleverId, token).get("district_id").asLong()).isEqualTo(district);
		assertThat(get("get/district/by/account/" + account, token).get("district_id").asLong()).isEqualTo(district);
		assertThat(get("get/district/by/account/" + admin, token).get("district_id").asLong()).isEqualTo(district);
		assertThat(get("get/district/by/account/" + schoolAdmin, token)).isNull();
		// get/all returns an array that holds other districts too, so anyMatch looks for this one
		// by id and Clever ID.
		assertThat(get("get/all", token)).anyMatch(d -> d.get("district_id").asLong() == district && cleverId.equals(d.get("clever_id").asText()));
	}

	@Test
	void districtsArePagedByName() {
		String prefix = unique("Paged District ");
		// The names are inserted as B, A, C, so the sort, not the insertion order, decides what
		// each page holds.
		jdbc.update("INSERT INTO district (district_name) VALUES (?), (?), (?)", prefix + "B", prefix + "A", prefix + "C");
		String token = tokenOf(newAccount("school"));

		// Descending with two per page: page 0 holds C and B, while totalElements still counts all
		// three names with the prefix.
		JsonNode page = get("get/districts?district_name=" + prefix + "&pageSize=2&sortBy=district_name&orderBy=desc", token);
		assertThat(page.get("totalElements").asLong()).isEqualTo(3);
		assertThat(page.get("content")).extracting(d -> d.get("district_name").asText()).containsExactly(prefix + "C", prefix + "B");
		// With sortBy but no orderBy the order is ascending: A and B fill page 0, so page 1 holds
		// only C, the third of three.
		assertThat(get("get/districts?district_name=" + prefix + "&pageNo=1&pageSize=2&sortBy=district_name", token).get("content"))
				.extracting(d -> d.get("district_name").asText()).containsExactly(prefix + "C");
	}

	@Test
	void youthAreCountedOverTheDistrictsSchools() {
		long district = newDistrict(null, 0);
		long first = newSchool(null, district, null);
		long second = newSchool(null, district, null);
		newStudent(newAccount("student"), 0, first, "Ana");
		newStudent(newAccount("student"), 0, first, "Bob");
		newStudent(newAccount("student"), 0, second, "Cid");
		// Dee's school is made with district 0 rather than this district, so she is left out: 2
		// students in the first school plus 1 in the second give 3.
		newStudent(newAccount("student"), 0, newSchool(null, 0, null), "Dee");

		assertThat(districtService.getStudentsCountByDistrictId(district)).isEqualTo(3);
		assertThat(districtService.getStudentsCountByDistrictId(newDistrict(null, 0))).isZero();
	}

	@Test
	void renewalDatesComeFromTheLicenceOrTheFreeTrial() {
		long licensed = newDistrict(null, 0);
		// expiredLicence returns the expiry it wrote, and the licensed district's renewal date
		// must match it within a second.
		Timestamp expiry = expiredLicence("district", licensed);
		long onTrial = newDistrict(null, 0);
		// A free trial of 20 days and no licence: the renewal date is expected about 20 days
		// ahead, checked within a minute of inDays(20).
		trial("LARGE_ORGANIZATION", onTrial, 20);
		long alone = newSchool(null, 0, null);
		trial("ORGANIZATION", alone, 5);

		assertThat(districtService.getRenewalDate(licensed)).isCloseTo(expiry, 1000);
		assertThat(districtService.getRenewalDate(onTrial)).isCloseTo(inDays(20), 60_000);
		// A school of a district renews with its district, a school on its own with itself.
		assertThat(schoolService.getRenewalDate(newSchool(null, licensed, null))).isCloseTo(expiry, 1000);
		assertThat(schoolService.getRenewalDate(newSchool(null, onTrial, null))).isCloseTo(inDays(20), 60_000);
		assertThat(schoolService.getRenewalDate(alone)).isCloseTo(inDays(5), 60_000);
		// An unknown id is not answered with null but refused with a ResponseStatusException that
		// carries the large-organization message.
		assertThatThrownBy(() -> districtService.getRenewalDate(-1)).isInstanceOf(ResponseStatusException.class)
				.hasMessageContaining("The large organization is not found.");
	}

	@Test
	void activationAndFreeTrialsOfADistrict() {
		long district = newDistrict(null, 0);
		trial("LARGE_ORGANIZATION", district, 3);
		// The 3-day trial is active before any change; deleting the district at the end turns this
		// same check false.
		assertThat(freeTrialService.checkTrialActiveByDistrictId(district)).isTrue();

		// Deactivating returns the updated district and also writes active = false to its row.
		assertThat(districtService.activeDeactiveDistrict(district, false).isActive()).isFalse();
		assertThat(row("district", district)).containsEntry("active", false);
		assertThatThrownBy(() -> districtService.activeDeactiveDistrict(-1, true)).isInstanceOf(ResponseStatusException.class);

		// An administrator edits and deletes; editing an unlicensed district moves its trial's end, deleting it ends the trial.
		String email = unique("district-") + "@test.org";
		Date end = inDays(40);
		// Copied into a HashMap because city is overwritten further down and Map.of gives an
		// immutable map.
		Map<String, Object> edit = new HashMap<>(Map.of("district_id", district, "district_name", "Renamed", "focus_on", "MENTAL_HEALTH",
				"email", email, "city", "Town", "state", "OR", "number_of_youth", 250, "licence_key_expiry_date", end));
		Map<String, Object> delete = Map.of("district_id", district, "deleted", true);
		// Each of these roles gets 403 on both edit and delete, so only the administrator below
		// changes the row.
		for (String refused : new String[] {"district", "school", "instructor"}) {
			assertThat(post("/api/district/edit", tokenOf(newAccount(refused)), edit, String.class).getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
			assertThat(post("/api/district/delete", tokenOf(newAccount(refused)), delete, String.class).getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
		}
		String admin = tokenOf(newAccount("admin"));
		assertThat(post("/api/district/edit", admin, edit, JsonNode.class).getBody().get("district_name").asText()).isEqualTo("Renamed");
		// The district row keeps no licence expiry. Because the district is unlicensed, the
		// submitted date moves its free trial's end instead, and the trial takes the new name.
		assertThat(row("district", district)).containsEntry("district_name", "Renamed").containsEntry("number_of_youth", 250L)
				.containsEntry("licence_key_expiry_date", null);
		assertThat(freeTrialService.getFreeTrialByDistrictId(district).getTrial_end_date()).isCloseTo(end, 1000);
		assertThat(freeTrialService.getFreeTrialByDistrictId(district).getName_of_organization()).isEqualTo("Renamed");
		// The district account's username follows the edited email.
		assertThat(accountRepository.findById((Long) row("district", district).get("account_id")).get().getUsername()).isEqualTo(email);
		edit.put("city", "");
		// An empty city is refused with a message in the body; only that message is checked, not
		// the status.
		assertThat(post("/api/district/edit", admin, edit, JsonNode.class).getBody().get("message").asText()).isEqualTo("The city is required.");

		assertThat(post("/api/district/delete", admin, delete, JsonNode.class).getBody().get("deleted").asBoolean()).isTrue();
		assertThat(row("district", district)).containsEntry("deleted", true);
		assertThat(freeTrialService.checkTrialActiveByDistrictId(district)).isFalse();
	}

	/**
	 * Builds a first page of ten sorted by organization_id ascending, filtered by name and a
	 * comma-separated list of types.
	 */
	private GetOrganizationsRequest request(String name, String types) {
		return GetOrganizationsRequest.builder().name_of_organization(name).organization_types(types)
				.sortBy("organization_id").orderBy("asc").pageNo(0).pageSize(10).build();
	}

	@Test
	void organizationsWithAnEndedLicenceAreListedAsInactive() {
		String name = unique("Org ");
		// insert's result is used as the new school's id.
		long school = insert("INSERT INTO school (school_name, account_id) VALUES (?, ?)", name + " school", newAccount("school").getAccount_id());
		expiredLicence("school", school);
		long district = newDistrict(null, 0);
		// The district is renamed to share the prefix and marked inactive before its licence is
		// expired.
		jdbc.update("UPDATE district SET district_name = ?, active = FALSE WHERE district_id = ?", name + " district", district);
		expiredLicence("district", district);
		// A deleted school with an ended licence must be left out, which is why the count below is
		// 2 and not 3.
		long deleted = insert("INSERT INTO school (school_name, account_id, deleted) VALUES (?, ?, TRUE)", name + " gone", newAccount("school").getAccount_id());
		expiredLicence("school", deleted);

		// The name is passed upper-cased and still matches, and the type list has a space after
		// the comma yet both types are found.
		Page<OrganizationDTO> inactive = organizationRepository.getInactiveOrganizations(request(name.toUpperCase(), "ORGANIZATION, LARGE_ORGANIZATION"));
		assertThat(inactive.getTotalElements()).isEqualTo(2);
		assertThat(inactive.getContent()).extracting(OrganizationDTO::getOrganization_type, OrganizationDTO::getOrganization_id)
				.containsExactlyInAnyOrder(tuple("ORGANIZATION", school),
						tuple("LARGE_ORGANIZATION", district));
		assertThat(organizationRepository.getInactiveOrganizations(request(name, "LARGE_ORGANIZATION")).getContent())
				.extracting(OrganizationDTO::getOrganization_id).containsExactly(district);
		// Every licence under this name has ended, so the active list is empty.
		assertThat(organizationRepository.getActiveOrganizations(request(name, "ORGANIZATION,LARGE_ORGANIZATION")).getTotalElements()).isZero();
		// Without types, sort column or order, every type is listed, unsorted.
		GetOrganizationsRequest bare = GetOrganizationsRequest.builder().name_of_organization(name).pageSize(10).build();
		assertThat(organizationRepository.getInactiveOrganizations(bare).getTotalElements()).isEqualTo(2);
		assertThat(organizationRepository.getActiveOrganizations(bare).getTotalElements()).isZero();

		// An expiry window narrows the list; "more than 30 days" moves the window 30 days back.
		GetOrganizationsRequest window = request(name, "ORGANIZATION");
		// The school's ended licence falls between three days ago and tomorrow, so it matches
		// once. With moreThan30Days the window moves to 33 days ago through 29 days ago, and the
		// same expiry falls outside it.
		window.setFromDate(inDays(-3));
		window.setToDate(inDays(1));
		assertThat(organizationRepository.getInactiveOrganizations(window).getTotalElements()).isEqualTo(1);
		window.setMoreThan30Days(true);
		assertThat(organizationRepository.getInactiveOrganizations(window).getTotalElements()).isZero();
	}

}

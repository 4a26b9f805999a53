/*
 * Pages through organizations drawn from one derived view that stacks districts (typed
 * LARGE_ORGANIZATION) and schools (typed ORGANIZATION) with UNION ALL, each joined to its account
 * for the email. Both public methods follow the same path. They reduce the comma-separated type
 * list to the two known enum values and build a WHERE clause from optional name, type and
 * expiry-range filters plus fixed licence checks. They then run a page query and a count query
 * that share that clause and one parameter map. The active query keeps licensed, active, undeleted
 * rows whose key hasn't expired, the inactive query ORs three groups covering expired or inactive
 * ones, and one row mapper turns rows into OrganizationDTO.
 */
package com.fenvidor.focus.server.organization.repository;

import com.fenvidor.focus.server.freetrial.model.OrganizationType;
import com.fenvidor.focus.server.organization.dto.OrganizationDTO;
import com.fenvidor.focus.server.organization.request.GetOrganizationsRequest;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class OrganizationRepositoryImpl implements OrganizationRepository {
    /**
     * The only field set per instance; each call builds its own SQL text and parameter map, so
     * nothing is shared between calls.
     */
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    public OrganizationRepositoryImpl(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }

    /**
     * Reads columns by the aliases the ORGANIZATION view defines, so renaming a column there must
     * be matched here. uuid comes from a UUID() call in that view, run again on every execution,
     * so it differs between two calls for the same organization. organization_id alone doesn't
     * identify a row either, since a district and a school can carry the same id. getLong, getInt
     * and getBoolean turn SQL NULL into 0 or false, e.g. a null number_of_youth maps to 0.
     */
    private RowMapper<OrganizationDTO> organizationRowMapper() {
        return (rs, rowNum) ->
                OrganizationDTO.builder()
                        .uuid(UUID.fromString(rs.getString("uuid")))
                        .organization_id(rs.getLong("organization_id"))
                        .name_of_organization(rs.getString("name_of_organization"))
                        .organization_type(rs.getString("organization_type"))
                        .license_key(rs.getString("license_key"))
                        .licence_key_added_date(rs.getDate("licence_key_added_date"))
                        .licence_key_expiry_date(rs.getDate("licence_key_expiry_date"))
                        .active(rs.getBoolean("active"))
                        .deleted(rs.getBoolean("deleted"))
                        .address(rs.getString("address"))
                        .city(rs.getString("city"))
                        .state(rs.getString("state"))
                        .number_of_youth(rs.getInt("number_of_youth"))
                        .focus_on(rs.getString("focus_on"))
                        .email(rs.getString("email"))
                        .createdAt(rs.getDate("created_at"))
                        .build();
    }

    /**
     * Returns one page of licensed, active, undeleted organizations whose licence_key_expiry_date
     * is at or after the current time, optionally narrowed by a name substring, a type list and an
     * inclusive expiry range.
     */
    @Override
    public Page<OrganizationDTO> getActiveOrganizations(GetOrganizationsRequest request) {
        List<String> organizationTypes = new ArrayList<>();

        // Splits on commas with any whitespace around them and keeps only exact, case-sensitive
        // matches of the two constants' toString text. A null string becomes empty and matches
        // nothing, duplicates are kept, and leading or trailing spaces on the whole string are not
        // trimmed, so they make the first or last entry fail to match.
        for (String organization_type : Objects.toString(request.getOrganization_types(), "").split("\\s*,\\s*")) {
            if (organization_type.equals(OrganizationType.LARGE_ORGANIZATION.toString())) {
                organizationTypes.add(OrganizationType.LARGE_ORGANIZATION.toString());
            }
            if (organization_type.equals(OrganizationType.ORGANIZATION.toString())) {
                organizationTypes.add(OrganizationType.ORGANIZATION.toString());
            }
        }

        // The page query and the count query wrap the same view and get identical WHERE text
        // below, so the total in the returned Page counts exactly the rows the pages are cut from.
        StringBuilder sql = new StringBuilder("SELECT * FROM (")
                .append(ORGANIZATION)
                .append(") AS org WHERE ");

        StringBuilder countSql = new StringBuilder("SELECT COUNT(*) FROM (")
                .append(ORGANIZATION)
                .append(") AS org WHERE ");

        MapSqlParameterSource parameters = new MapSqlParameterSource();

        List<String> conditions = new ArrayList<>();

        if (AppUtils.isNotNullOrEmpty(request.getName_of_organization())) {
            conditions.add("LOWER(org.name_of_organization) LIKE :name_of_organization");
            // The input is lower-cased to match LOWER(name) and wrapped in % for a substring
            // match; a % or _ inside the input still acts as a LIKE wildcard.
            parameters.addValue("name_of_organization", "%" + request.getName_of_organization().toLowerCase() + "%");
        }

        // The IN list binds the filtered types, not the raw request string, so only the two known
        // type names reach the query; with neither, it binds NULL, which matches no organization.
        if (AppUtils.isNotNullOrEmpty(request.getOrganization_types())) {
            conditions.add("org.organization_type IN (:organization_types)");
            parameters.addValue("organization_types", organizationTypes.isEmpty() ? null : organizationTypes);
        }

        // These fixed checks are always added, so conditions is never empty and the WHERE appended
        // above always gets a clause.
        conditions.add("org.license_key IS NOT NULL");

        conditions.add("org.license_key != ''");

        conditions.add("org.licence_key_expiry_date >= :current_date");

        // java.util.Date carries the time of day as well as the date; it is bound once and used by
        // every condition naming :current_date.
        parameters.addValue("current_date", new Date());

        conditions.add("org.active = true");

        conditions.add("org.deleted = false");

        // The range applies only when both ends are present; with just one, no range is added.
        // BETWEEN includes both ends and is ANDed with the expiry >= now check, so a range lying
        // wholly in the past yields an empty page.
        if (request.getFromDate() != null && request.getToDate() != null) {
            conditions.add("org.licence_key_expiry_date BETWEEN :from_date AND :to_date");
            parameters.addValue("from_date", request.getFromDate());
            parameters.addValue("to_date", request.getToDate());
        }

        sql.append(String.join(" AND ", conditions));

        countSql.append(String.join(" AND ", conditions));

        String sortBy = request.getSortBy();
        // sortBy goes into the SQL text, so only plain column identifiers are accepted
        if (sortBy != null && !sortBy.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
            throw new IllegalArgumentException("Invalid sort column");
        }
        // Any value other than exactly "desc" sorts ascending. Without a sort column the SQL reads
        // ORDER BY null, and the page is unsorted.
        String orderBy = "desc".equals(request.getOrderBy()) ? "DESC" : "ASC";
        sql.append(" ORDER BY ").append(sortBy).append(" ").append(orderBy);

        // This Sort mirrors the SQL ORDER BY only so the returned Page reports it; the SQL text
        // does the sorting. PageRequest.of throws IllegalArgumentException for a negative page
        // number or a page size below 1.
        Pageable pageable = PageRequest.of(request.getPageNo(), request.getPageSize(), sortBy == null ? Sort.unsorted() : "desc".equals(request.getOrderBy()) ? Sort.by(sortBy).descending() : Sort.by(sortBy).ascending());

        // Pages start at 0 and the offset is pageNo * pageSize, e.g. page 2 with size 10 binds
        // limit 10 and offset 20.
        sql.append(" LIMIT :limit OFFSET :offset");
        parameters.addValue("limit", pageable.getPageSize());
        parameters.addValue("offset", pageable.getOffset());

        List<OrganizationDTO> result = namedParameterJdbcTemplate.query(sql.toString(), parameters, organizationRowMapper());
        // The count query reuses the same parameter map; limit and offset, which its SQL doesn't
        // name, are ignored.
        Long count = namedParameterJdbcTemplate.queryForObject(countSql.toString(), parameters, Long.class);

        // The count becomes the Page total, so totalPages derives from it, e.g. 45 rows with size
        // 10 give 5 pages.
        return new PageImpl<>(result, pageable, count);
    }

    /**
     * Returns a page of licensed, undeleted organizations that are expired, inactive or both, with
     * the same name, type, range, sort and paging handling as getActiveOrganizations.
     */
    @Override
    public Page<OrganizationDTO> getInactiveOrganizations(GetOrganizationsRequest request) {
        // When the flag is set, both dates are replaced by DateUtils.subtractDaysInDate(..., 30)
        // and written back into the request object. The caller's request keeps the changed dates
        // after this call, and a second call with it applies the change again.
        if (request.isMoreThan30Days()) {
            request.setFromDate(DateUtils.subtractDaysInDate(request.getFromDate(), 30));
            request.setToDate(DateUtils.subtractDaysInDate(request.getToDate(), 30));
        }
        List<String> organizationTypes = new ArrayList<>();

        for (String organization_type : Objects.toString(request.getOrganization_types(), "").split("\\s*,\\s*")) {
            if (organization_type.equals(OrganizationType.LARGE_ORGANIZATION.toString())) {
                organizationTypes.add(OrganizationType.LARGE_ORGANIZATION.toString());
            }
            if (organization_type.equals(OrganizationType.ORGANIZATION.toString())) {
                organizationTypes.add(OrganizationType.ORGANIZATION.toString());
            }
        }

        StringBuilder sql = new StringBuilder("SELECT * FROM (")
                .append(ORGANIZATION)
                .append(") AS org WHERE ");

        StringBuilder countSql = new StringBuilder("SELECT COUNT(*) FROM (")
                .append(ORGANIZATION)
                .append(") AS org WHERE ");

        MapSqlParameterSource parameters = new MapSqlParameterSource();

        List<String> conditions = new ArrayList<>();

        // The name and type filters go into all three groups because the groups are joined with
        // OR: a filter missing from one group would let rows pass through that group unfiltered.
        // All groups bind the same named parameters.
        List<String> predicate = new ArrayList<>();
        List<String> predicate2 = new ArrayList<>();
        List<String> predicate3 = new ArrayList<>();

        if (AppUtils.isNotNullOrEmpty(request.getName_of_organization())) {
            predicate.add("LOWER(org.name_of_organization) LIKE :name_of_organization");
            predicate2.add("LOWER(org.name_of_organization) LIKE :name_of_organization");
            predicate3.add("LOWER(org.name_of_organization) LIKE :name_of_organization");
            parameters.addValue("name_of_organization", "%" + request.getName_of_organization().toLowerCase() + "%");
        }

        if (AppUtils.isNotNullOrEmpty(request.getOrganization_types())) {
            predicate.add("org.organization_type IN (:organization_types)");
            predicate2.add("org.organization_type IN (:organization_types)");
            predicate3.add("org.organization_type IN (:organization_types)");
            parameters.addValue("organization_types", organizationTypes.isEmpty() ? null : organizationTypes);
        }

        // Group one: the key has expired (expiry at or before now) but the row is still flagged
        // active.
        predicate.add("org.license_key IS NOT NULL");

        predicate.add("org.license_key != ''");

        predicate.add("org.licence_key_expiry_date <= :current_date");

        predicate.add("org.active = true");

        predicate.add("org.deleted = false");

        // Group two: the key has expired and the row is flagged inactive; with group one this
        // covers every expired, undeleted, licensed row whatever its active flag.
        predicate2.add("org.license_key IS NOT NULL");

        predicate2.add("org.license_key != ''");

        predicate2.add("org.licence_key_expiry_date <= :current_date");

        predicate2.add("org.active = false");

        predicate2.add("org.deleted = false");

        // Group three: the key has not expired but the row is flagged inactive. A row whose expiry
        // equals the bound instant meets both <= and >=, yet it appears once, since a WHERE clause
        // never duplicates rows. A null expiry fails every comparison, so such rows are left out
        // of all three groups and of the active query as well.
        predicate3.add("org.license_key IS NOT NULL");

        predicate3.add("org.license_key != ''");

        predicate3.add("org.licence_key_expiry_date >= :current_date");

        predicate3.add("org.active = false");

        predicate3.add("org.deleted = false");

        parameters.addValue("current_date", new Date());

        // The range goes into each group, so it restricts the whole OR; when the 30-day flag is
        // set, it uses the adjusted dates.
        if (request.getFromDate() != null && request.getToDate() != null) {
            predicate.add("org.licence_key_expiry_date BETWEEN :from_date AND :to_date");
            predicate2.add("org.licence_key_expiry_date BETWEEN :from_date AND :to_date");
            predicate3.add("org.licence_key_expiry_date BETWEEN :from_date AND :to_date");

            parameters.addValue("from_date", request.getFromDate());
            parameters.addValue("to_date", request.getToDate());
        }

        // Each group is parenthesised so its ANDs bind before the ORs that join the groups.
        conditions.add("(" + String.join(" AND ", predicate) + ")");

        conditions.add("(" + String.join(" AND ", predicate2) + ")");

        conditions.add("(" + String.join(" AND ", predicate3) + ")");

        sql.append(String.join(" OR ", conditions));

        countSql.append(String.join(" OR ", conditions));

        String sortBy = request.getSortBy();
        // sortBy goes into the SQL text, so only plain column identifiers are accepted
        if (sortBy != null && !sortBy.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
            throw new IllegalArgumentException("Invalid sort column");
        }
        String orderBy = "desc".equals(request.getOrderBy()) ? "DESC" : "ASC";
        sql.append(" ORDER BY ").append(sortBy).append(" ").append(orderBy);

        Pageable pageable = PageRequest.of(request.getPageNo(), request.getPageSize(), sortBy == null ? Sort.unsorted() : "desc".equals(request.getOrderBy()) ? Sort.by(sortBy).descending() : Sort.by(sortBy).ascending());

        sql.append(" LIMIT :limit OFFSET :offset");
        parameters.addValue("limit", pageable.getPageSize());
        parameters.addValue("offset", pageable.getOffset());

        List<OrganizationDTO> result = namedParameterJdbcTemplate.query(sql.toString(), parameters, organizationRowMapper());
        Long count = namedParameterJdbcTemplate.queryForObject(countSql.toString(), parameters, Long.class);

        return new PageImpl<>(result, pageable, count);
    }

    // Districts and schools combined into one organization view
    private final String ORGANIZATION = """
            (
                SELECT
                    UUID() AS uuid,
                    organization_id,
                    name_of_organization,
                    organization_type,
                    license_key,
                    licence_key_added_date,
                    licence_key_expiry_date,
                    active,
                    deleted,
                    address,
                    city,
                    state,
                    number_of_youth,
                    focus_on,
                    email,
                    created_at
                FROM (
                    SELECT
                        dist.district_id AS organization_id,
                        "LARGE_ORGANIZATION" As organization_type,
                        dist.district_name AS name_of_organization,
                        dist.license_key,
                        dist.licence_key_added_date,
                        dist.licence_key_expiry_date,
                        dist.active,
                        dist.deleted,
                        NULL as address,
                        dist.city AS city,
                        dist.state AS state,
                        dist.number_of_youth,
                        dist.focus_on,
                        acc.username AS email,
                        dist.created_at
                    FROM district dist
                    JOIN account acc ON dist.account_id = acc.account_id
                    UNION ALL
                    SELECT
                        sch.school_id AS organization_id,
                        "ORGANIZATION" AS organization_type,
                        sch.school_name AS name_of_organization,
                        sch.license_key,
                        sch.licence_key_added_date,
                        sch.licence_key_expiry_date,
                        sch.active,
                        sch.deleted,
                        sch.address as address,
                        NULL as city,
                        NULL as state,
                        sch.number_of_youth,
                        sch.focus_on,
                        acco.username AS email,
                        sch.created_at
                    FROM school sch
                    JOIN account acco ON sch.account_id = acco.account_id
                ) AS organization
            )
            """;
}

/*
 * Reads and writes post rows over JDBC, turning each row into a PostDTO through one shared row
 * mapper so every query returns the same shape. Deletion is soft: the delete methods set the
 * deleted flag and refresh updated_at, and every list or page query filters on deleted = 0, while
 * findById does not. Writes take their timestamps from the server clock, and create and update
 * reload the row through findById so callers get the stored values. The page search builds one
 * filter fragment with its positional arguments, runs it first as a count and then as the page
 * query with ordering and limits added.
 */
package com.fenvidor.focus.server.post.repository;

import com.fenvidor.focus.server.post.dto.PostDTO;
import com.fenvidor.focus.server.post.model.PostType;
import com.fenvidor.focus.server.utils.AppUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Repository;
import org.springframework.web.server.ResponseStatusException;

@Repository
public class PostRepositoryImpl implements PostRepository {

    /**
     * Serves the positional ? queries and the insert that needs the generated key back.
     */
    private final JdbcTemplate jdbcTemplate;
    /**
     * Used only where a Set is bound to a named parameter, which the template expands into a
     * comma-separated list inside IN (...).
     */
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    public PostRepositoryImpl(JdbcTemplate jdbcTemplate,
                              NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }

    /**
     * Shared row mapper for every SELECT here, so any query it serves must return all the post
     * columns read below, as SELECT * does.
     */
    private static PostDTO mapRow(ResultSet rs, int i) throws SQLException {
        PostDTO postDTO = new PostDTO();
        postDTO.setPost_id(rs.getLong("post_id"));
        // valueOf needs the stored text to match a constant name exactly; any other text throws
        // IllegalArgumentException and a NULL throws NullPointerException.
        postDTO.setPost_type(PostType.valueOf(rs.getString("post_type")));
        postDTO.setKey_words(rs.getString("key_words"));
        postDTO.setPost_title(rs.getString("post_title"));
        postDTO.setPost_title_es(rs.getString("post_title_es"));
        postDTO.setPost_description(rs.getString("post_description"));
        postDTO.setPost_description_es(rs.getString("post_description_es"));
        postDTO.setPost_cover_image_url(rs.getString("post_cover_image_url"));
        postDTO.setPost_cover_image_url_es(rs.getString("post_cover_image_url_es"));
        postDTO.setPost_video_url(rs.getString("post_video_url"));
        postDTO.setPost_video_url_es(rs.getString("post_video_url_es"));
        // JDBC getLong returns 0 for SQL NULL, so a missing duration reads back as 0, the same
        // value create and update store for a null argument.
        postDTO.setPost_duration(rs.getLong("post_duration"));
        postDTO.setPost_duration_es(rs.getLong("post_duration_es"));
        postDTO.setoEmbed_html(rs.getString("o_embed_html"));
        postDTO.setoEmbed_html_es(rs.getString("o_embed_html_es"));
        postDTO.setDeleted(rs.getBoolean("deleted"));
        postDTO.setCreatedAt(rs.getTimestamp("created_at"));
        postDTO.setUpdateAt(rs.getTimestamp("updated_at"));
        return postDTO;
    }

    /**
     * Inserts a live post and returns it as stored. post_type must not be null because its
     * toString is bound directly.
     */
    @Override
    public PostDTO create(
            final PostType post_type,
            final String post_title,
            final String post_title_es,
            final String post_description,
            final String post_description_es,
            final String post_cover_image_url,
            final String post_cover_image_url_es,
            final String post_video_url,
            final String post_video_url_es,
            final Long post_duration,
            final Long post_duration_es,
            final String oEmbed_html,
            final String oEmbed_html_es,
            final String key_words
    ) {
        final String INSERT_SQL = "INSERT INTO post (post_type, post_title, post_title_es, post_description, post_description_es, post_cover_image_url, post_cover_image_url_es, post_video_url, post_video_url_es, post_duration, post_duration_es, o_embed_html, o_embed_html_es, deleted, key_words, created_at, updated_at) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        final KeyHolder holder = new GeneratedKeyHolder();
        jdbcTemplate.update(connection -> {
            final PreparedStatement ps = connection.prepareStatement(INSERT_SQL, Statement.RETURN_GENERATED_KEYS);
            ps.setString(1, post_type.toString());
            ps.setString(2, post_title);
            ps.setString(3, post_title_es);
            ps.setString(4, post_description);
            ps.setString(5, post_description_es);
            ps.setString(6, post_cover_image_url);
            ps.setString(7, post_cover_image_url_es);
            ps.setString(8, post_video_url);
            ps.setString(9, post_video_url_es);
            // A null duration is stored as 0 rather than NULL, so durations are never absent in
            // rows written here.
            ps.setLong(10, post_duration == null ? 0 : post_duration);
            ps.setLong(11, post_duration_es == null ? 0 : post_duration_es);
            ps.setString(12, oEmbed_html);
            ps.setString(13, oEmbed_html_es);
            // New posts always start not deleted; only the delete methods set this flag.
            ps.setBoolean(14, false);
            ps.setString(15, key_words);
            ps.setTimestamp(16, Timestamp.valueOf(LocalDateTime.now()));
            ps.setTimestamp(17, Timestamp.valueOf(LocalDateTime.now()));
            return ps;
        }, holder);

        // The database must return a generated key or requireNonNull throws. The key is narrowed
        // to int before the reload by id.
        int post_id = Objects.requireNonNull(holder.getKey()).intValue();
        return findById(post_id);
    }

    /**
     * Overwrites every editable column of one post, including setting text columns to null when
     * null is passed, and refreshes updated_at but not created_at or deleted.
     */
    @Override
    public PostDTO update(
            final long post_id,
            final PostType post_type,
            final String post_title,
            final String post_title_es,
            final String post_description,
            final String post_description_es,
            final String post_cover_image_url,
            final String post_cover_image_url_es,
            final String post_video_url,
            final String post_video_url_es,
            final Long post_duration,
            final Long post_duration_es,
            final String oEmbed_html,
            final String oEmbed_html_es,
            final String key_words
    ) {

        final String SQL = "UPDATE post SET post_type = ?, post_title = ?, post_title_es = ?, post_description = ?, post_description_es = ?, post_cover_image_url = ?, post_cover_image_url_es = ?, post_video_url = ?, post_video_url_es = ?, post_duration = ?, post_duration_es = ?, o_embed_html = ?, o_embed_html_es = ?, key_words = ?, updated_at = ? WHERE post_id = ? ";
        final int updateCount = jdbcTemplate.update(SQL, post_type.toString(), post_title, post_title_es, post_description, post_description_es, post_cover_image_url, post_cover_image_url_es, post_video_url, post_video_url_es, (post_duration == null ? 0 : post_duration), (post_duration_es == null ? 0 : post_duration_es), oEmbed_html, oEmbed_html_es, key_words, Timestamp.valueOf(LocalDateTime.now()), post_id);
        // Zero affected rows, for example an unknown post_id, becomes an HTTP 409
        // ResponseStatusException instead of a null result.
        if (updateCount == 1) {
            return findById(post_id);
        } else {
            throw new ResponseStatusException(HttpStatus.CONFLICT, "Not updated!!!");
        }
    }

    /**
     * Looks up a post whether or not it is soft-deleted. No matching row and any other failure are
     * caught and printed, so the caller gets null in both cases.
     */
    @Override
    public PostDTO findById(final long id) {
        final String SQL = "SELECT * FROM post WHERE post_id = ? ";
        try {
            return jdbcTemplate.queryForObject(SQL, PostRepositoryImpl::mapRow, id);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<PostDTO> getAllPostByPostTypeOrderByPostId(
            final PostType postType,
            final String orderBy
    ) {
        // Blank or null orderBy leaves the direction empty, so the database's default ascending
        // order applies. Otherwise fromString accepts asc or desc in any case and throws
        // IllegalArgumentException for anything else, so only ASC or DESC ever reaches the SQL
        // text.
        final String direction = (orderBy == null || orderBy.trim().isEmpty())
                ? ""
                : Sort.Direction.fromString(orderBy.trim()).name();
        final String SQL = "SELECT * FROM post WHERE deleted = 0 AND post_type = ? ORDER BY post_id " + direction;
        return jdbcTemplate.query(SQL, PostRepositoryImpl::mapRow, postType.toString());
    }

    /**
     * Soft-deletes the given posts in one statement; a null or empty set returns before any SQL
     * runs.
     */
    @Override
    public void deleteByIds(
            final Set<Long> ids
    ) {
        if (AppUtils.isNullOrEmpty(ids)) {
            return;
        }
        // One ? per id, for example three ids give "?,?,?".
        final String inSql = String.join(",", Collections.nCopies(ids.size(), "?"));
        // %S upper-cases its argument, which leaves the placeholder list unchanged because it
        // holds only question marks and commas.
        final String SQL = "UPDATE post SET deleted = 1, updated_at = ? WHERE post_id IN(%S)";
        final List<Object> args = new ArrayList<>();
        // The timestamp must be the first argument because updated_at's placeholder comes before
        // the IN list.
        args.add(Timestamp.valueOf(LocalDateTime.now()));
        args.addAll(ids);
        jdbcTemplate.update(String.format(SQL, inSql), args.toArray());
    }

    @Override
    public void deleteAll() {
        // No WHERE clause, so rows already marked deleted also get a new updated_at.
        final String SQL = "UPDATE post SET deleted = 1, updated_at = ? ";
        jdbcTemplate.update(SQL, Timestamp.valueOf(LocalDateTime.now()));
    }

    /**
     * Returns one page of live posts filtered by title words and the given type and id sets. A
     * non-null last_post_ids switches ordering from the pageable's sort to a random order that
     * puts those ids first.
     */
    @Override
    public Page<PostDTO> findPageByPostTitle(
            final String post_title,
            final Set<String> post_types,
            final Set<Long> postIdsByCategoryIds,
            final Set<Long> postIdsByContentIds,
            final Set<Long> postIdsByMoodIds,
            final Set<Long> postIdsByStandardIds,
            final Set<Long> postIdsByFavorite,
            final Set<Long> last_post_ids,
            final Pageable pageable
    ) {
        final List<Object> args = new ArrayList<>();
        final StringBuilder projection = new StringBuilder();
        if (!AppUtils.isNullOrEmpty(post_title)) {
            // (?U) makes \W Unicode-aware, so accented letters stay inside words. For example
            // "yoga, morning" gives ["yoga", "morning"], while a leading separator as in " yoga"
            // gives an empty first part.
            String[] keywordParts = post_title.split("(?U)\\W+");  // This splits by one or more non-word characters
            if (keywordParts.length == 0) keywordParts = new String[]{""}; // only non-word characters: the one pattern "%%"

            projection.append("AND (");

            for (int i = 0; i < keywordParts.length; i++) {
                if (i > 0) {
                    projection.append(" OR ");
                }

                // Parts are ORed, so a post matches when any one word appears in either title or
                // in key_words. Each part adds three arguments in the same order as its three
                // placeholders.
                projection.append("(post_title LIKE ? OR post_title_es LIKE ? OR key_words LIKE ?)");
                args.add("%" + keywordParts[i] + "%");
                args.add("%" + keywordParts[i] + "%");
                args.add("%" + keywordParts[i] + "%");
            }

            projection.append(") ");
        }
        if (!AppUtils.isNullOrEmpty(post_types)) {
            // The size is bound as the CASE test value before the ids. Inside this guard it is
            // always at least 1, so the IN branch is the one evaluated.
            args.add(post_types.size());
            args.addAll(post_types);
            final String inSql = String.join(",", Collections.nCopies(post_types.size(), "?"));
            projection.append("AND  ")
                    .append("CASE ")
                    .append("WHEN ")
                    .append("? > 0 ")
                    .append("THEN post_type IN(")
                    .append(String.format("%s) ", inSql))
                    .append("ELSE true ")
                    .append("END ");
        }
        // The id-set filters are each ANDed, so a post must be in every non-empty set; a null or
        // empty set adds no condition and no arguments.
        if (!AppUtils.isNullOrEmpty(postIdsByCategoryIds)) {
            args.add(postIdsByCategoryIds.size());
            args.addAll(postIdsByCategoryIds);
            final String inSql = String.join(",", Collections.nCopies(postIdsByCategoryIds.size(), "?"));
            projection.append("AND  ")
                    .append("CASE ")
                    .append("WHEN ")
                    .append("? > 0 ")
                    .append("THEN post_id IN(")
                    .append(String.format("%s) ", inSql))
                    .append("ELSE true ")
                    .append("END ");
        }
        if (!AppUtils.isNullOrEmpty(postIdsByContentIds)) {
            args.add(postIdsByContentIds.size());
            args.addAll(postIdsByContentIds);
            final String inSql = String.join(",", Collections.nCopies(postIdsByContentIds.size(), "?"));
            projection.append("AND  ")
                    .append("CASE ")
                    .append("WHEN ")
                    .append("? > 0 ")
                    .append("THEN post_id IN(")
                    .append(String.format("%s) ", inSql))
                    .append("ELSE true ")
                    .append("END ");
        }

        if (!AppUtils.isNullOrEmpty(postIdsByMoodIds)) {
            args.add(postIdsByMoodIds.size());
            args.addAll(postIdsByMoodIds);
            final String inSql = String.join(",", Collections.nCopies(postIdsByMoodIds.size(), "?"));
            projection.append("AND  ")
                    .append("CASE ")
                    .append("WHEN ")
                    .append("? > 0 ")
                    .append("THEN post_id IN(")
                    .append(String.format("%s) ", inSql))
                    .append("ELSE true ")
                    .append("END ");
        }

        if (!AppUtils.isNullOrEmpty(postIdsByStandardIds)) {
            args.add(postIdsByStandardIds.size());
            args.addAll(postIdsByStandardIds);
            final String inSql = String.join(",", Collections.nCopies(postIdsByStandardIds.size(), "?"));
            projection.append("AND  ")
                    .append("CASE ")
                    .append("WHEN ")
                    .append("? > 0 ")
                    .append("THEN post_id IN(")
                    .append(String.format("%s) ", inSql))
                    .append("ELSE true ")
                    .append("END ");
        }

        if (!AppUtils.isNullOrEmpty(postIdsByFavorite)) {
            args.add(postIdsByFavorite.size());
            args.addAll(postIdsByFavorite);
            final String inSql = String.join(",", Collections.nCopies(postIdsByFavorite.size(), "?"));
            projection.append("AND  ")
                    .append("CASE ")
                    .append("WHEN ")
                    .append("? > 0 ")
                    .append("THEN post_id IN(")
                    .append(String.format("%s) ", inSql))
                    .append("ELSE true ")
                    .append("END ");
        }

        // The count uses the same filter fragment and arguments as the page query, so total
        // describes the whole filtered result rather than this page.
        final StringBuilder rowCountSql = new StringBuilder("SELECT count(1) AS row_count FROM post WHERE deleted = 0 ");
        if (!AppUtils.isNullOrEmpty(projection.toString())) {
            rowCountSql.append(projection);
        }
        // Runs before the last_post_ids values are appended to args, so the argument count matches
        // this query's placeholders exactly.
        final Integer total = jdbcTemplate.queryForObject(rowCountSql.toString(), args.toArray(), (rs, rowNum) -> rs.getInt(1));
        final StringBuilder querySql = new StringBuilder("SELECT * FROM post WHERE deleted = 0 ");
        if (!AppUtils.isNullOrEmpty(projection.toString())) {
            querySql.append(projection);
        }
        // An empty set gives a purely random order, while null falls through to the pageable's
        // sort.
        if (last_post_ids != null) {
            if (AppUtils.isNullOrEmpty(last_post_ids)) {
                querySql.append("ORDER BY rand() ");
            } else {
                args.addAll(last_post_ids);
                final String inSql = String.join(",", Collections.nCopies(last_post_ids.size(), "?"));
                // FIELD gives a listed id its 1-based position in the set's iteration order and 0
                // otherwise, so after negation, with ids iterated as 7 then 9, 9 sorts at -2, 7 at
                // -1 and unlisted posts at 0. The result puts the listed posts first, last-listed
                // first, with rand() shuffling ties.
                querySql.append(String.format("ORDER BY -FIELD(post_id,%S), rand() ", inSql));
            }
        } else {
            boolean firstOrder = true;
            for (Sort.Order order : pageable.getSort()) {
                System.out.println("Property: " + order.getProperty());
                System.out.println("Direction: " + order.getDirection());
                // only plain column names may reach the SQL text
                if (!order.getProperty().matches("\\w+")) {
                    continue;
                }
                // The direction prints as ASC or DESC. Properties are used as raw column names,
                // and any that pass the word check but are not columns will make the query fail.
                querySql.append(firstOrder ? "ORDER BY " : ", ").append(order.getProperty()).append(" ").append(order.getDirection()).append(" ");
                firstOrder = false;
            }
        }
        // The offset comes from the pageable, page number times page size, so page 2 with size 10
        // gives LIMIT 10 OFFSET 20.
        querySql
                .append("LIMIT ").append(pageable.getPageSize()).append(" ")
                .append("OFFSET ").append(pageable.getOffset());
        final List<PostDTO> postDTOS = jdbcTemplate.query(querySql.toString(), args.toArray(), PostRepositoryImpl::mapRow);
        // A null count is reported as a total of 0.
        return new PageImpl<>(postDTOS, pageable, total == null ? 0L : total);
    }

    @Override
    public void updateoEmbed_htmlById(long id, String oEmbed_html) {
        // Changes only the main oEmbed column; the _es variant is left as it is.
        final String SQL = "UPDATE post SET o_embed_html = ?, updated_at = ? WHERE post_id = ?";
        jdbcTemplate.update(SQL, oEmbed_html, Timestamp.valueOf(LocalDateTime.now()), id);
    }


    /**
     * Picks up to three live posts at random from the given ids, and fewer if fewer ids match live
     * rows.
     */
    @Override
    public List<PostDTO> get3RandomPostByIds(Set<Long> ids) {
        if (AppUtils.isNullOrEmpty(ids)) return new ArrayList<>();
        String inSql = String.join(",", Collections.nCopies(ids.size(), "?"));
        final String SQL = "SELECT * FROM post WHERE deleted = 0 AND post_id IN(%S) ORDER BY rand() LIMIT 3 ";
        // ids.toArray follows the same iteration order on each call, and its length matches the
        // placeholder count built above.
        return jdbcTemplate.query(String.format(SQL, inSql), ids.toArray(), PostRepositoryImpl::mapRow);
    }


    @Override
    public List<PostDTO> findByIdsAndPostType(Set<Long> postIds, String postType) {
        // An empty list is returned before querying, since an empty set would otherwise expand to
        // an empty IN list.
        if (AppUtils.isNullOrEmpty(postIds)) return Collections.emptyList();

        String SQL = "SELECT * FROM post WHERE deleted = 0 AND post_id IN (:postIds) AND post_type = :postType";

        Map<String, Object> params = new HashMap<>();
        params.put("postIds", postIds);
        // postType is compared as raw text against the stored name, with no enum conversion in
        // this method.
        params.put("postType", postType);

        return namedParameterJdbcTemplate.query(SQL, params, PostRepositoryImpl::mapRow);
    }

    @Override
    public List<PostDTO> findByIds(Set<Long> ids) {
        // Unlike findById, this skips soft-deleted posts, and rows come back in whatever order the
        // database returns.
        if (AppUtils.isNullOrEmpty(ids)) return Collections.emptyList();

        String SQL = "SELECT * FROM post WHERE deleted = 0 AND post_id IN (:ids)";

        Map<String, Object> params = new HashMap<>();
        params.put("ids", ids);

        return namedParameterJdbcTemplate.query(SQL, params, PostRepositoryImpl::mapRow);
    }
}

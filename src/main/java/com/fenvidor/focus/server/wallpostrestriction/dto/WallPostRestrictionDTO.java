/*
 * Lombok data holder that pairs a student id with a count and the date that student is blocked
 * until.
 */
package com.fenvidor.focus.server.wallpostrestriction.dto;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class WallPostRestrictionDTO {

    private long student_id;

    private int count;

    private Date blocked_until;

}

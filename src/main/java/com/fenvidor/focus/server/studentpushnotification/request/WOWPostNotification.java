/*
 * Student id, account id and language string for one WOW post notification. Both ids read 0 when
 * unset.
 */
package com.fenvidor.focus.server.studentpushnotification.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class WOWPostNotification {
    private long student_id;
    private long account_id;
    private String language;
}

/*
 * Request body naming a school and whether its journal feature is switched on.
 */
package com.fenvidor.focus.server.school.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EnableJournalRequest {
	private long school_id;
	private boolean enable_journal;
}

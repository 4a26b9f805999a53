/*
 * Avatar fields sent to clients: the id, name and preview URL copied from an Avatar entity.
 */
package com.fenvidor.focus.server.avatar.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AvatarDTO {
	private long avatar_id;
	private String avatar_name;
	private String preview_url;
}

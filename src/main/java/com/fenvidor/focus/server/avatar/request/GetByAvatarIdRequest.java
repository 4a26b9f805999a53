/*
 * Request body naming an avatar; a missing avatar_id binds as 0 because the field is primitive.
 */
package com.fenvidor.focus.server.avatar.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetByAvatarIdRequest {
	private long avatar_id;
}

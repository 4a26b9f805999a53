package com.fenvidor.focus.server.wallpost.wrapper;

import com.fenvidor.focus.server.wallpost.entity.WallPost;
import com.fenvidor.focus.server.wallpostattachment.entity.WallPostAttachment;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A wall post with its attachments (an empty list when it has none).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class WallPostWrapper {
	private WallPost wallPost;
	/**
	 * Builder.Default keeps the empty list when the builder is given no attachments. Without it,
	 * the builder would leave the field null.
	 */
	@Builder.Default
	private List<WallPostAttachment> attachments = new ArrayList<>();
}

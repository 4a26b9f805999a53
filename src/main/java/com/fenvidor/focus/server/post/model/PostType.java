package com.fenvidor.focus.server.post.model;

/**
 * The kinds of post in the resource library. The post table stores the constant's name
 * (toString() when written, valueOf() when read), and the post_type table lists them.
 */
public enum PostType {
	/**
	 * valueOf must match the stored text exactly, so renaming or removing a constant stops stored
	 * rows of that kind from being read.
	 */
	VIDEO, ARTICLE
}

package com.fenvidor.focus.server.activity.model;

/**
 * The type of Activity's transient page field. Nothing in the program reads or sets a page yet,
 * so it has no values.
 */
public enum Page {
}

package com.fenvidor.focus.server.clever.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The body of POST /api/clever-sync/sync-all. It has no fields; the Jackson annotation lets it be written as {}
 * (Jackson refuses to write a bean without properties unless the class carries one of its annotations). With no
 * fields, @AllArgsConstructor would repeat the no-arg constructor, so it is left out.
 */
@Data
@Builder
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class SyncAllRequest {
}

/*
 * Marker type for the result of one aggregation, with no members of its own.
 */
package no.ralmetor.elasticala.search

trait AggregationResult

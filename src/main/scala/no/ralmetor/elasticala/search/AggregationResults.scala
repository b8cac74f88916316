/*
 * Marker type for a typed group of aggregation results, with no members.
 */
package no.ralmetor.elasticala.search

trait AggregationResults

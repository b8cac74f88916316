/*
 * One term bucket: its key, count and nested sub-aggregation results.
 */
package no.ralmetor.elasticala.search

case class TermAggregationResult[ARs <: AggregationResults](key: String, count: Long, aggs: ARs)

/*
 * Holds a filter aggregation's count and its typed nested aggregation results.
 */
package no.ralmetor.elasticala.search

case class FilterAggregationResult[ARs <: AggregationResults](count: Long, aggs: ARs) extends AggregationResult

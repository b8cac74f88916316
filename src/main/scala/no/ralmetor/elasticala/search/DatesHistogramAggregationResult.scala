/*
 * Wraps a list of date-histogram bucket results as one aggregation result.
 */
package no.ralmetor.elasticala.search

case class DatesHistogramAggregationResult[ARs <: AggregationResults](results: List[DateHistogramAggregationResult[ARs]]) extends AggregationResult

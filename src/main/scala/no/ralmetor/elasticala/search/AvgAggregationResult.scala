/*
 * Carries one average value as an aggregation result.
 */
package no.ralmetor.elasticala.search

case class AvgAggregationResult(value: Double) extends AggregationResult

/*
 * Carries a single Double as an aggregation result.
 */
package no.ralmetor.elasticala.search

case class SumAggregationResult(value: Double) extends AggregationResult

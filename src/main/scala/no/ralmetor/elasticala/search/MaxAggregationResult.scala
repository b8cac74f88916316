/*
 * Carries the single Double produced by a max aggregation.
 */
package no.ralmetor.elasticala.search

case class MaxAggregationResult(value: Double) extends AggregationResult

/*
 * Holds the numeric value returned by a min aggregation.
 */
package no.ralmetor.elasticala.search

case class MinAggregationResult(val value: Double) extends AggregationResult

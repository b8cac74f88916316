/*
 * Holds the five stats values read back for one aggregation.
 */
package no.ralmetor.elasticala.search

case class StatsAggregationResult(count: Long, min: Double, max: Double, sum: Double, avg: Double) extends AggregationResult

package no.ralmetor.elasticala.search

/**
 * Each requested value paired with the percent of values at or below it, in request order.
 */
case class PercentileRanksAggregationResult(values: List[(Double, Double)]) extends AggregationResult

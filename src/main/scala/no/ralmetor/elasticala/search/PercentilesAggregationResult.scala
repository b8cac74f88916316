package no.ralmetor.elasticala.search

/**
 * Each requested percent paired with its value, in request order.
 */
case class PercentilesAggregationResult(values: List[(Double, Double)]) extends AggregationResult

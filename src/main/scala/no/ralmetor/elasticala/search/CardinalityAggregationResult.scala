package no.ralmetor.elasticala.search

/**
 * The approximate number of distinct values of the field.
 */
case class CardinalityAggregationResult(value: Long) extends AggregationResult

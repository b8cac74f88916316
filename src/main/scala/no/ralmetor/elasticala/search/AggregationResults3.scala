/*
 * Holds three aggregation results by position as one AggregationResults value, each with its own
 * type parameter.
 */
package no.ralmetor.elasticala.search

case class AggregationResults3[A1 <: AggregationResult, A2 <: AggregationResult, A3 <: AggregationResult](_1: A1, _2: A2, _3: A3) extends AggregationResults

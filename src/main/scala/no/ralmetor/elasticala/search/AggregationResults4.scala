/*
 * Holds four aggregation results by position, and each field's static subtype is kept separately.
 */
package no.ralmetor.elasticala.search

case class AggregationResults4[A1 <: AggregationResult, A2 <: AggregationResult, A3 <: AggregationResult, A4 <: AggregationResult](_1: A1, _2: A2, _3: A3, _4: A4) extends AggregationResults

/*
 * Holds two aggregation results by position, and each one keeps its own static subtype.
 */
package no.ralmetor.elasticala.search

case class AggregationResults2[A1 <: AggregationResult, A2 <: AggregationResult](_1: A1, _2: A2) extends AggregationResults

/*
 * Wraps a single aggregation result and keeps its exact subtype A1 in the static type.
 */
package no.ralmetor.elasticala.search

case class AggregationResults1[A1 <: AggregationResult](_1: A1) extends AggregationResults

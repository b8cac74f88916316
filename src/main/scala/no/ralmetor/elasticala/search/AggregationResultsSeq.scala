/*
 * Holds any number of aggregation results of one shared type A; an empty Seq is accepted.
 */
package no.ralmetor.elasticala.search

case class AggregationResultsSeq[A <: AggregationResult](a: Seq[A]) extends AggregationResults

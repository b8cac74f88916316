/*
 * Result of a terms aggregation: its field and the results for each term.
 */
package no.ralmetor.elasticala.search

case class TermsAggregationResult[ARs <: AggregationResults](
		field: String,
		terms: List[TermAggregationResult[ARs]] 
) extends AggregationResult

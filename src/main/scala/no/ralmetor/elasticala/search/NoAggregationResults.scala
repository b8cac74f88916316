/*
 * A single, shared AggregationResults value that carries no fields.
 */
package no.ralmetor.elasticala.search

case object NoAggregationResults extends AggregationResults

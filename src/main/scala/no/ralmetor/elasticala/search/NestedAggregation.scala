/*
 * Marks an aggregation that carries its own group of sub-aggregations.
 */
package no.ralmetor.elasticala.search

trait NestedAggregation[As <: Aggregations] extends Aggregation{
  def aggregations: As
}

/*
 * Declares a group of aggregation requests that passes each of its Elasticsearch builders to a
 * callback.
 */
package no.ralmetor.elasticala.search

import org.elasticsearch.search.aggregations.AbstractAggregationBuilder

trait Aggregations{
  def build(func: AbstractAggregationBuilder => Unit ): Unit
}

/*
 * Computes the average of one document field as a named Elasticsearch aggregation.
 */
package no.ralmetor.elasticala.search

import org.elasticsearch.search.aggregations.AbstractAggregationBuilder
import org.elasticsearch.search.aggregations.metrics.avg.AvgBuilder

case class AvgAggregation(field: String) extends Aggregation {
	/**
	 * The builder only goes to func, so build itself returns Unit.
	 */
	def build(name: String, func: AbstractAggregationBuilder => Unit) = func(new AvgBuilder(name).field(field))
}

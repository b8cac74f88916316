/*
 * Builds an Elasticsearch filter aggregation from a query and nested aggregations, then passes the
 * finished builder to a callback.
 */
package no.ralmetor.elasticala.search

import org.elasticsearch.search.aggregations.bucket.filter.FilterAggregationBuilder

case class FilterAggregation[As <: Aggregations](filter: Query, aggregations: As) extends NestedAggregation[As]{
	def build(name: String, func: org.elasticsearch.search.aggregations.AbstractAggregationBuilder => Unit) = {
		val ts = new FilterAggregationBuilder(name).filter(filter.builder)
		// Sub-aggregations are attached before the builder reaches func.
		aggregations.build(b => ts.subAggregation(b))
		func(ts)
	}
}

/*
 * Makes a named sum aggregation over one field and passes the builder to func, since build returns
 * Unit.
 */
package no.ralmetor.elasticala.search

import org.elasticsearch.search.aggregations.AbstractAggregationBuilder
import org.elasticsearch.search.aggregations.metrics.sum.SumBuilder

case class SumAggregation(field: String) extends Aggregation {
	def build(name: String, func: AbstractAggregationBuilder => Unit) {
		func(new SumBuilder(name).field(field))
	}
}

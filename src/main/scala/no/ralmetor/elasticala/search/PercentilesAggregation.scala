/*
 * Builds a named percentiles aggregation over field for the given percents, in list order, and
 * hands the builder to func.
 */
package no.ralmetor.elasticala.search

import org.elasticsearch.search.aggregations.AbstractAggregationBuilder
import org.elasticsearch.search.aggregations.metrics.percentiles.PercentilesBuilder

case class PercentilesAggregation(field: String, percents: List[Double]) extends Aggregation {
	def build(name: String, func: AbstractAggregationBuilder => Unit) = 
		func(new PercentilesBuilder(name).field(field).percentiles(percents: _*))
}

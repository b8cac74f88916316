/*
 * Builds a named percentile ranks aggregation over field for the given values, in list order, and
 * hands the builder to func.
 */
package no.ralmetor.elasticala.search

import org.elasticsearch.search.aggregations.AbstractAggregationBuilder
import org.elasticsearch.search.aggregations.metrics.percentiles.PercentileRanksBuilder

case class PercentileRanksAggregation(field: String, values: List[Double]) extends Aggregation {
	def build(name: String, func: AbstractAggregationBuilder => Unit) = 
		func(new PercentileRanksBuilder(name).field(field).percentiles(values: _*))
}

/*
 * Averages the values a script produces, with no stored field set, as a named aggregation.
 */
package no.ralmetor.elasticala.search

import org.elasticsearch.search.aggregations.AbstractAggregationBuilder
import org.elasticsearch.search.aggregations.metrics.avg.AvgBuilder

case class AvgScriptAggregation(script: Script) extends Aggregation {
	/**
	 * The name labels the aggregation, and the configured builder is handed to func instead of
	 * returned.
	 */
	def build(name: String, func: AbstractAggregationBuilder => Unit) = {
		func(new AvgBuilder(name).script(script))
	}
}

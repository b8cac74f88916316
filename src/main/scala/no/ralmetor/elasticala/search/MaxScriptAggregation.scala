/*
 * Makes a named max aggregation builder from a script alone, with no field set.
 */
package no.ralmetor.elasticala.search

import org.elasticsearch.search.aggregations.AbstractAggregationBuilder
import org.elasticsearch.search.aggregations.metrics.max.MaxBuilder

case class MaxScriptAggregation(script: Script) extends Aggregation {
	/**
	 * The builder goes to func, not back to the caller, because build returns Unit.
	 */
	def build(name: String, func: AbstractAggregationBuilder => Unit) {
		func(new MaxBuilder(name).script(script))
	}
}

/*
 * Makes a named sum aggregation from a script alone, with no field set, and passes the builder to
 * func.
 */
package no.ralmetor.elasticala.search

import org.elasticsearch.search.aggregations.AbstractAggregationBuilder
import org.elasticsearch.search.aggregations.metrics.sum.SumBuilder

case class SumScriptAggregation(script: Script) extends Aggregation { 
	def build(name: String, func: AbstractAggregationBuilder => Unit) {
		func(new SumBuilder(name).script(script))
	}
}

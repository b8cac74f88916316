/*
 * Makes a named max aggregation builder that sets both a field and a script, then hands it to
 * func.
 */
package no.ralmetor.elasticala.search

import org.elasticsearch.search.aggregations.AbstractAggregationBuilder
import org.elasticsearch.search.aggregations.metrics.max.MaxBuilder

case class MaxValueScriptAggregation(field: String, script: Script) extends Aggregation with ParamMapper  {
	def build(name: String, func: AbstractAggregationBuilder => Unit) {
		func(new MaxBuilder(name).field(field).script(script))
	}
}

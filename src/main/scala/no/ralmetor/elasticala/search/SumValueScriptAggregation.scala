/*
 * Sums a field's values after a script is applied to them, building a named SumBuilder for func.
 */
package no.ralmetor.elasticala.search

import org.elasticsearch.search.aggregations.AbstractAggregationBuilder
import org.elasticsearch.search.aggregations.metrics.sum.SumBuilder

case class SumValueScriptAggregation(field: String, script: Script) extends Aggregation with ParamMapper{
	/**
	 * This works like the average value-script variant, but with SumBuilder in place of
	 * AvgBuilder.
	 */
	def build(name: String, func: AbstractAggregationBuilder => Unit) = {
		func(new SumBuilder(name).field(field).script(script))
	}
}

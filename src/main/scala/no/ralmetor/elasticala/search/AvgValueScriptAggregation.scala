/*
 * Averages a field's values after a script is applied to them, with the field and the script set
 * on one builder.
 */
package no.ralmetor.elasticala.search

import org.elasticsearch.search.aggregations.AbstractAggregationBuilder
import org.elasticsearch.search.aggregations.metrics.avg.AvgBuilder

case class AvgValueScriptAggregation(field: String, script: Script) extends Aggregation with ParamMapper{
	/**
	 * Both the field and the script go on the same AvgBuilder before func receives it.
	 */
	def build(name: String, func: AbstractAggregationBuilder => Unit) = {
		func(new AvgBuilder(name).field(field).script(script))
	}
}

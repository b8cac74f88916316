/*
 * Builds a min aggregation over a field whose values run through a script, which is implicitly
 * converted to an inline script with its params.
 */
package no.ralmetor.elasticala.search
import org.elasticsearch.search.aggregations.AbstractAggregationBuilder
import org.elasticsearch.search.aggregations.metrics.min.MinBuilder

case class MinValueScriptAggregation(field: String, script: Script) extends Aggregation with ParamMapper{
	override def build(name: String, func:  AbstractAggregationBuilder => Unit): Unit = 
		func(new MinBuilder(name).field(field).script(script))
}

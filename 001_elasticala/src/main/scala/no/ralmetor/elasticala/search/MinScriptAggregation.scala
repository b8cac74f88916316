package no.ralmetor.elasticala.search
import org.elasticsearch.search.aggregations.AbstractAggregationBuilder
import org.elasticsearch.search.aggregations.metrics.min.MinBuilder

case class MinScriptAggregation(script: Script) extends Aggregation{
	override def build(name: String, func:  AbstractAggregationBuilder => Unit): Unit = 
		// Wraps script.value directly, bypassing the inherited implicit Script conversion.
		func(new MinBuilder(name).script(new org.elasticsearch.script.Script(script.value)))
}

package no.ralmetor.elasticala.search
import org.elasticsearch.search.aggregations.AbstractAggregationBuilder
import org.elasticsearch.search.aggregations.metrics.min.MinBuilder

case class MinScriptAggregation(script: Script) extends Aggregation{
	override def build(name: String, func:  AbstractAggregationBuilder => Unit): Unit = 
		// script is converted implicitly by Aggregation, so its params go along.
		func(new MinBuilder(name).script(script))
}

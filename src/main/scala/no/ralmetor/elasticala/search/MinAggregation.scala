/*
 * Builds a min aggregation over one field under the caller's name and passes the builder to the
 * callback.
 */
package no.ralmetor.elasticala.search
import org.elasticsearch.search.aggregations.AbstractAggregationBuilder
import org.elasticsearch.search.aggregations.metrics.min.MinBuilder

case class MinAggregation(field: String) extends Aggregation{
	override def build(name: String, func:  AbstractAggregationBuilder => Unit): Unit = 
		func(new MinBuilder(name).field(field))
}

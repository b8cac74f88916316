/*
 * Builds a max aggregation over one field under the caller's name and passes the builder to the
 * callback.
 */
package no.ralmetor.elasticala.search
import org.elasticsearch.search.aggregations.AbstractAggregationBuilder
import org.elasticsearch.search.aggregations.metrics.max.MaxBuilder

case class MaxAggregation(field: String) extends Aggregation{
	override def build(name: String, func:  AbstractAggregationBuilder => Unit): Unit = 
		func(new MaxBuilder(name).field(field))
}

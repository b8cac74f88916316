/*
 * Wraps one named aggregation; build passes its name and the callback to it.
 */
package no.ralmetor.elasticala.search

import org.elasticsearch.search.aggregations.AbstractAggregationBuilder

case class Aggregations1[A1 <: Aggregation](_1: (String, A1)) extends Aggregations{
	def build(func: (AbstractAggregationBuilder) => Unit): Unit = {
		_1._2.build(_1._1, func)
	}
}

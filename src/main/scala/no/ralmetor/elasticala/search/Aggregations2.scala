/*
 * Builds two named aggregations in declaration order, giving each its own name and the shared
 * callback.
 */
package no.ralmetor.elasticala.search

import org.elasticsearch.search.aggregations.AbstractAggregationBuilder

case class Aggregations2[A1 <: Aggregation, A2 <: Aggregation](_1: (String, A1), _2: (String, A2)) extends Aggregations{
	def build(func: (AbstractAggregationBuilder) => Unit): Unit = {
		_1._2.build(_1._1, func)
		_2._2.build(_2._1, func)
	}
}

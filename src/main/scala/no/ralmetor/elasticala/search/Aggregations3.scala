/*
 * Holds three named aggregations. Build hands each one its paired name and the shared callback, in
 * first-to-third order.
 */
package no.ralmetor.elasticala.search

import org.elasticsearch.search.aggregations.AbstractAggregationBuilder

case class Aggregations3[A1 <: Aggregation, A2 <: Aggregation, A3 <: Aggregation](
		_1: (String, A1),
		_2: (String, A2),
		_3: (String, A3)
) extends Aggregations{
	def build(func: AbstractAggregationBuilder => Unit): Unit ={
		_1._2.build(_1._1, func)
		_2._2.build(_2._1, func)
		_3._2.build(_3._1, func)
	}
}

/*
 * Holds four name-and-aggregation pairs. Build asks each aggregation, first to fourth, to build
 * itself under its paired name with one shared callback.
 */
package no.ralmetor.elasticala.search

import org.elasticsearch.search.aggregations.AbstractAggregationBuilder

case class Aggregations4[A1 <: Aggregation, A2 <: Aggregation, A3 <: Aggregation, A4 <: Aggregation](
		_1: (String, A1),
		_2: (String, A2),
		_3: (String, A3),
		_4: (String, A4)
) extends Aggregations{
	def build(func: AbstractAggregationBuilder => Unit): Unit ={
		_1._2.build(_1._1, func)
		_2._2.build(_2._1, func)
		_3._2.build(_3._1, func)
		_4._2.build(_4._1, func)
	}
}

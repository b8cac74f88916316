/*
 * Builds every aggregation in a sequence under one base name, in sequence order.
 */
package no.ralmetor.elasticala.search

import org.elasticsearch.search.aggregations.AbstractAggregationBuilder

case class AggregationsSeq[Ag <: Aggregation](ss: (String, Seq[Ag]))() extends Aggregations{
	def build(func: AbstractAggregationBuilder => Unit): Unit = {
		// each aggregation is named "<name>_<index>"
		ss._2.zipWithIndex.map{
			// For base name "price" with two entries, this builds "price_0" and then "price_1".
			case (a, i) => a.build(s"${ss._1}_$i", func)
		}
	}
}

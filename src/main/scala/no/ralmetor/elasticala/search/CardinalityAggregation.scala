/*
 * Turns a field and a PrecisionThreshold into a named cardinality aggregation builder, sets the
 * threshold only in the specified case, and gives the finished builder to func.
 */
package no.ralmetor.elasticala.search

import org.elasticsearch.search.aggregations.AbstractAggregationBuilder
import org.elasticsearch.search.aggregations.metrics.cardinality.CardinalityBuilder

case class CardinalityAggregation(field: String, precisionThreshold: PrecisionThreshold) extends Aggregation {
	def build(name: String, func: AbstractAggregationBuilder => Unit) = {
		val b = new CardinalityBuilder(name).field(field)
		// The default threshold sends nothing, so Elasticsearch picks its own.
		precisionThreshold match {
			case DefaultPrecisionThreshold =>
			case SpecifiedPrecisionThreshold(threshold) => b.precisionThreshold(threshold)
		}
		func(b)
	}
}

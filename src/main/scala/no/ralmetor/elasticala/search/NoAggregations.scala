/*
 * Empty aggregation set: build ignores the callback and adds nothing.
 */
package no.ralmetor.elasticala.search

import org.elasticsearch.search.aggregations.AbstractAggregationBuilder

case object NoAggregations extends Aggregations{
	def build(func: (AbstractAggregationBuilder) => Unit): Unit = {}
}

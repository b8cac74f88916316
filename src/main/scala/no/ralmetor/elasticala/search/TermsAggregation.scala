/*
 * Turns a terms-aggregation description into an Elasticsearch TermsBuilder. The order is mapped to
 * an ES Order once, at construction. build sets field, order and limits, attaches every nested
 * aggregation, then passes the builder to the callback.
 */
package no.ralmetor.elasticala.search

import org.elasticsearch.search.aggregations.AbstractAggregationBuilder
import org.elasticsearch.search.aggregations.bucket.terms.TermsBuilder

case class TermsAggregation[As <: Aggregations](
		field: String,
		order: TermsOrder,
		size: Int,
		shardSize: Int,
		minDocCount: Int,
		aggregations: As
		) extends NestedAggregation[As]{
	import org.elasticsearch.search.aggregations.bucket.terms.Terms.Order
	/**
	 * Only these six key/direction pairs are mapped; any other pair throws a MatchError when the
	 * case class is created.
	 */
	val esOrder: Order = order match {
		case TermsOrder(Terms, `asc`) 	=> Order.term(true)
		case TermsOrder(Terms, `desc`) 	=> Order.term(false)
		case TermsOrder(Count, `asc`) 	=> Order.count(true)
		case TermsOrder(Count, `desc`) 	=> Order.count(false)
		case TermsOrder(AggregationOrder(field), `desc`) => Order.aggregation(field, false)
		case TermsOrder(AggregationOrder(field), `asc`) => Order.aggregation(field, true)
	}
	
	def build(name: String, func: AbstractAggregationBuilder => Unit): Unit = {
		val ts = new TermsBuilder(name)
				.field(field)
				.order(esOrder)
				.size(size)
				.shardSize(shardSize)
				.minDocCount(minDocCount)
		// Sub-aggregations are added before func runs, so the callback always gets a complete
		// builder.
		aggregations.build{b =>	ts.subAggregation(b)}
		func(ts)
	}
}

/*
 * Combines a query and a filter into one Elasticsearch filtered query, itself usable as a Query.
 */
package no.ralmetor.elasticala.search

import org.elasticsearch.index.query.FilteredQueryBuilder

case class FilteredQuery(query: Query, filter: Filter) extends Query{
	def builder:FilteredQueryBuilder = new FilteredQueryBuilder(query.builder, filter.builder)
}

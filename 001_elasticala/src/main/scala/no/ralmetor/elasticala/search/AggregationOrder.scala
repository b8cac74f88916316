package no.ralmetor.elasticala.search

/**
 * value names the sub-aggregation whose result sorts the term buckets.
 */
case class AggregationOrder(value: String) extends TermsOrderBy

package no.ralmetor.elasticala.search

/**
 * Sealed, so subtypes can only be declared in this file.
 */
sealed trait TermsOrderBy

/**
 * Orders the term buckets by their term.
 */
case object Terms extends TermsOrderBy

/**
 * Orders the term buckets by their document count.
 */
case object Count extends TermsOrderBy

/**
 * value names the sub-aggregation whose result sorts the term buckets.
 */
case class AggregationOrder(value: String) extends TermsOrderBy

/*
 * Pairs the key that terms buckets are sorted by with an explicit direction.
 */
package no.ralmetor.elasticala.search

case class TermsOrder(by: TermsOrderBy, order: ExplicitOrder)

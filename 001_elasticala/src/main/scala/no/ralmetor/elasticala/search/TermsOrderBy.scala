package no.ralmetor.elasticala.search

/**
 * Sealed, so subtypes can only be declared in this file.
 */
sealed trait TermsOrderBy

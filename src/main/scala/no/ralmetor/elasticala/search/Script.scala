/*
 * Pairs script text with primitive-valued named parameters, empty by default.
 */
package no.ralmetor.elasticala.search

case class Script(value: String, params: Map[String, AnyVal] = Map.empty)

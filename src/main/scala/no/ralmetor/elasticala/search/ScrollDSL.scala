/*
 * Implicitly wraps a Scala Duration as DoScroll wherever a ScrollDuration is expected; NoScroll is
 * the only other case.
 */
package no.ralmetor.elasticala.search

import scala.concurrent.duration.Duration

trait ScrollDSL{
	implicit def scalaDurrationToScrollDuration(sd: Duration): ScrollDuration = DoScroll(sd)
}

case class ScrollId(value: String)

sealed trait ScrollDuration
case object NoScroll extends ScrollDuration
case class DoScroll(duration: Duration) extends ScrollDuration

/*
 * Implicitly turns a string, a string list or a Boolean into a Source; strings become includes,
 * while true includes "*" and false excludes "*".
 */
package no.ralmetor.elasticala.search

trait SourceDSL {
	implicit def string2Source(in: String): Source = Source(List(in), Nil)
	implicit def listStrings2Source(in: List[String]): Source = Source(in, Nil)
	implicit def boolean2Source(includeAll: Boolean): Source = if(includeAll) Source(List("*"), Nil) else Source(Nil, List("*"))
}

case class Source(include: List[String], exclude: List[String])

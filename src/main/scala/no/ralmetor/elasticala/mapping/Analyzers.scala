/*
 * Names analyzers with a marker trait and an abstract subclass that holds a name string; each case
 * object fixes its own name, while the two case classes take theirs from a constructor argument.
 */
package no.ralmetor.elasticala.mapping

trait Analyzer

abstract class DefinedAnalyzer(val name: String) extends Analyzer
case object StandardAnalyzer 		extends DefinedAnalyzer("standard")
case object SimpleAnalyzer			extends DefinedAnalyzer("simple")
case object WhitespaceAnalyzer 		extends DefinedAnalyzer("whitespace")
case object StopAnalyzer 			extends DefinedAnalyzer("stop")
case object KeywordAnalyzer 		extends DefinedAnalyzer("keyword")
case object PatternAnalyzer 		extends DefinedAnalyzer("pattern")
/**
 * The language string itself becomes the name, so LanguageAnalyzers("english").name is "english".
 */
case class LanguageAnalyzers(language: String) extends DefinedAnalyzer(language)
case object SnowballAnalyzer 		extends DefinedAnalyzer("snowball")
case class CustomAnalyzer(override val name: String) extends DefinedAnalyzer(name)

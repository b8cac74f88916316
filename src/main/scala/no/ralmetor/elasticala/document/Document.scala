/*
 * Turns a String, a string-keyed Map or a JsonDocument into a SourceDocument through implicit
 * DocSource instances found in the companion object.
 */
package no.ralmetor.elasticala.document

sealed trait SourceDocument

case class JsonDocument(jsonString: String) extends SourceDocument
case class MapDocument(value: Map[String, Object]) extends SourceDocument

trait DocSource[T]{
	def toSource(t: T): SourceDocument
}

object DocSource{
	implicit object StringDocSource extends DocSource[String]{
		/**
		 * The string is wrapped as JSON text without being parsed or checked.
		 */
		override def toSource(string: String) = JsonDocument(string)
	}
	
	implicit object MapDocSource extends DocSource[Map[String, Object]]{
		override def toSource(map: Map[String, Object]) = MapDocument(map)
	}
	
	implicit object JsonDocumentDocSource extends DocSource[JsonDocument]{
		/**
		 * Returns the same instance.
		 */
		override def toSource(doc: JsonDocument) = doc
	}
}

/*
 * Holds a JSON object as a map from field names to values.
 */
package no.ralmetor.elasticala.document

case class JsonObject(value: Map[String, AnyRef])

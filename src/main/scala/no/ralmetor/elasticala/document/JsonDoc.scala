/*
 * Marks any value that can render itself as a JSON text string.
 */
package no.ralmetor.elasticala.document

trait JsonDoc{
	def jsonString: String
}

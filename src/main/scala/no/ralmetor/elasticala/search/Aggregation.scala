/*
 * Aggregations hand a builder, named by the caller, to a callback, and an implicit conversion
 * turns any Script into an inline Elasticsearch script.
 */
package no.ralmetor.elasticala.search
import org.elasticsearch.search.aggregations.AbstractAggregationBuilder
import org.elasticsearch.script.ScriptService.ScriptType

trait Aggregation {
	def build(name: String, func:  AbstractAggregationBuilder => Unit)
	
	protected implicit def script2EsScript(script: Script): org.elasticsearch.script.Script = {
		
		def paramsToJava(params: Map[String, Any]): java.util.Map[String, String] = {
			import collection.JavaConverters._
			// Empty params become null rather than an empty Java map; other values are passed as
			// their toString.
			if(params.isEmpty) null else params.mapValues(_.toString()).asJava 
		}
		
		new org.elasticsearch.script.Script(script.value, ScriptType.INLINE, null, paramsToJava(script.params))
	}
}

/*
 * Asks for stats over a field whose values first pass through a script.
 */
package no.ralmetor.elasticala.search

import org.elasticsearch.search.aggregations.AbstractAggregationBuilder
import org.elasticsearch.search.aggregations.metrics.stats.StatsBuilder

case class StatsValueScriptAggregation(field: String, script: Script) extends Aggregation with ParamMapper {
  def build(name: String, func: (AbstractAggregationBuilder) => Unit): Unit = 
    // Setting both field and script makes the script act on each field value, unlike
    // StatsScriptAggregation.
    func(new StatsBuilder(name).field(field).script(script))
}

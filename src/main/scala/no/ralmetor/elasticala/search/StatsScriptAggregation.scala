/*
 * Asks for stats computed from a script instead of a stored field.
 */
package no.ralmetor.elasticala.search

import org.elasticsearch.search.aggregations.AbstractAggregationBuilder
import org.elasticsearch.search.aggregations.metrics.stats.StatsBuilder

case class StatsScriptAggregation(script: Script) extends Aggregation {
  def build(name: String, func: (AbstractAggregationBuilder) => Unit): Unit =
    // No field is set, so the script alone supplies each value.
    func(new StatsBuilder(name).script(script))
}

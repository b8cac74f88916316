/*
 * Asks Elasticsearch for stats (count, min, max, sum, average) over one field, under a
 * caller-given name.
 */
package no.ralmetor.elasticala.search

import org.elasticsearch.search.aggregations.AbstractAggregationBuilder
import org.elasticsearch.search.aggregations.metrics.stats.StatsBuilder

case class StatsAggregation(field: String) extends Aggregation {
  /**
   * Hands the built StatsBuilder to func instead of returning it.
   */
  def build(name: String, func: (AbstractAggregationBuilder) => Unit): Unit =
    func(new StatsBuilder(name).field(field))
}

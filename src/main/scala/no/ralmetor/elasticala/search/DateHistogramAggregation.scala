/*
 * Turns a field, interval and minimum bucket size into an Elasticsearch date-histogram builder
 * with child aggregations nested under it, then hands it to a callback.
 */
package no.ralmetor.elasticala.search

import org.elasticsearch.search.aggregations.bucket.histogram.DateHistogramInterval
import org.elasticsearch.search.aggregations.bucket.histogram.DateHistogramBuilder
import org.elasticsearch.search.aggregations.AbstractAggregationBuilder

case class DateHistogramAggregation[As <: Aggregations](
		field: String, 
		interval: DateHistogram.Interval, 
		minDocCount: Long,
		aggregations: As
	) extends NestedAggregation[As] {
	
	/**
	 * Built once per instance, and the interval string passes through unchanged, so Day(2) gives
	 * "2.0d".
	 */
	val esInterval = new DateHistogramInterval(interval.value)
	def build(name: String, func: AbstractAggregationBuilder => Unit) = {
		val ts = new DateHistogramBuilder(name)
			.field(field)
			.interval(esInterval)
			.minDocCount(minDocCount)
			// Bucket keys are read back as ISO date-times, whatever format the field is mapped with.
			.format("date_optional_time")
		// Children attach first, so func receives a finished builder.
		aggregations.build(b => ts.subAggregation(b))
		func(ts)
	}
}

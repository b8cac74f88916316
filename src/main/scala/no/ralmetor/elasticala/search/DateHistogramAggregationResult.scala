package no.ralmetor.elasticala.search

import java.time.ZonedDateTime

/**
 * One bucket of a date histogram: its start, document count and nested results typed by ARs.
 */
case class DateHistogramAggregationResult[ARs <: AggregationResults](date: ZonedDateTime, count: Long, aggs: ARs)

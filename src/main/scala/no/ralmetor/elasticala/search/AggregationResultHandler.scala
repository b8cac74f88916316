/*
 * Turns the aggregations of an Elasticsearch search response into typed results, with one implicit
 * handler per request aggregation type. Each handler gets the request's name and definition plus a
 * lookup from name to raw response aggregation, casts the raw value to the matching Elasticsearch
 * metric or bucket type, and copies its numbers into a result. The terms, filter and date
 * histogram handlers are implicit defs that need a handler for their nested aggregations. They
 * pass each bucket's own aggregation map as the lookup, so nested results are read per bucket
 * rather than from the top level. Of the metric handlers, only percentiles and percentile ranks
 * read anything from the request definition besides its name.
 */
package no.ralmetor.elasticala.search

import org.{elasticsearch => es}
import es.search.aggregations.metrics.{min, max, avg, sum, percentiles}

import scala.collection.JavaConverters._
import java.time.ZonedDateTime

/**
 * A is the request aggregation type and AR the result type it produces, so implicit search picks
 * the handler from the static request type alone.
 */
trait AggregationResultHandler[A <: Aggregation, AR <: AggregationResult]{
	/**
	 * Looks up the response aggregation by the request name a._1 and casts it to the expected
	 * type. A missing name gives null, so the next call throws NullPointerException. A name bound
	 * to another aggregation kind throws ClassCastException.
	 */
	def toResult(a: (String, A), aggregations: String => es.search.aggregations.Aggregation):AR
}

/**
 * Handlers defined in this companion are in implicit scope wherever an AggregationResultHandler is
 * required, so callers need no import to find them.
 */
object AggregationResultHandler {
	
	
	/**
	 * Plain, script and value-script min requests all read the same Min response, so one
	 * implementation serves all three type parameters.
	 */
	sealed trait MinAggregationResultHandler[MA <: Aggregation] extends AggregationResultHandler[MA, MinAggregationResult]{
		def toResult(a: (String, MA), aggregations: String => es.search.aggregations.Aggregation) = 
			new MinAggregationResult(aggregations(a._1).asInstanceOf[min.Min].getValue)
	}
	implicit object MinAggregationResultHandler extends MinAggregationResultHandler[MinAggregation]
	implicit object MinScriptAggregationResultHandler extends MinAggregationResultHandler[MinScriptAggregation]
	implicit object MinScriptValueAggregationResultHandler extends MinAggregationResultHandler[MinValueScriptAggregation]
	
	
	/**
	 * Same sharing as for min: the three max request kinds all read one Max response value.
	 */
	sealed trait MaxAggregationResultHandler[MA <: Aggregation] extends AggregationResultHandler[MA, MaxAggregationResult]{
		def toResult(a: (String, MA), aggregations: String => es.search.aggregations.Aggregation) = 
			new MaxAggregationResult(aggregations(a._1).asInstanceOf[max.Max].getValue)
	} 
	implicit object MaxAggregationResultHandler extends MaxAggregationResultHandler[MaxAggregation]
	implicit object MaxScriptAggregationResultHandler extends MaxAggregationResultHandler[MaxScriptAggregation]
	implicit object MaxScriptValueAggregationResultHandler extends MaxAggregationResultHandler[MaxValueScriptAggregation]
	
	/**
	 * Average handlers follow the same pattern, reading the single value of the Avg response.
	 */
	sealed trait AvgAggregationResultHandler[AA <: Aggregation] extends AggregationResultHandler[AA, AvgAggregationResult] {
		def toResult(a: (String, AA), aggregations: String => es.search.aggregations.Aggregation) = 
			new AvgAggregationResult(aggregations(a._1).asInstanceOf[avg.Avg].getValue)
	}
	implicit object AvgAggregationResultHandler extends AvgAggregationResultHandler[AvgAggregation]
	implicit object AvgScriptAggregationResultHandler extends AvgAggregationResultHandler[AvgScriptAggregation]
	implicit object AvgScriptValueAggregationResultHandler extends AvgAggregationResultHandler[AvgValueScriptAggregation]
	
	/**
	 * Sum handlers follow the same pattern, reading the single value of the Sum response.
	 */
	sealed trait SumAggregationResultHandler[SA <: Aggregation] extends AggregationResultHandler[SA, SumAggregationResult] {
		def toResult(a: (String, SA), aggregations: String => es.search.aggregations.Aggregation) = 
			new SumAggregationResult(aggregations(a._1).asInstanceOf[sum.Sum].getValue)
	}
	implicit object SumAggregationResultHandler extends SumAggregationResultHandler[SumAggregation]
	implicit object SumScriptAggregationResultHandler extends SumAggregationResultHandler[SumScriptAggregation]
	implicit object SumScriptValueAggregationResultHandler extends SumAggregationResultHandler[SumValueScriptAggregation]
	
	/**
	 * One Stats response carries all five figures, so a single lookup and cast fills the whole
	 * result.
	 */
	sealed trait StatsAggregationResultHandler[SA <: Aggregation] extends AggregationResultHandler[SA, StatsAggregationResult] {
		def toResult(a: (String, SA), aggregations: String => es.search.aggregations.Aggregation) = {
			val stats = aggregations(a._1).asInstanceOf[es.search.aggregations.metrics.stats.Stats]
			// Arguments are positional, so this order must match StatsAggregationResult's
			// parameters. The min, max, sum and avg values would swap without a compile error if
			// only those parameters were reordered.
			StatsAggregationResult(stats.getCount, stats.getMin, stats.getMax, stats.getSum, stats.getAvg)
		}
	}
	implicit object StatsAggregationResultHandler extends StatsAggregationResultHandler[StatsAggregation]
	implicit object StatsScriptAggregationResultHandler extends StatsAggregationResultHandler[StatsScriptAggregation]
	implicit object StatsScriptValueAggregationResultHandler extends StatsAggregationResultHandler[StatsValueScriptAggregation]
	
	
	/**
	 * The response is queried one key at a time, so the requested percents are taken from the
	 * request definition a._2 rather than enumerated from the response.
	 */
	implicit object PercentilesResultHandler extends AggregationResultHandler[PercentilesAggregation, PercentilesAggregationResult] {
		def toResult(a: (String, PercentilesAggregation), aggregations: String => es.search.aggregations.Aggregation) = {
			val pers = aggregations(a._1).asInstanceOf[percentiles.Percentiles]
			// Pairs each requested percent with its value, keeping request order. For example,
			// percents 50.0 and 99.0 become 50.0 -> median and 99.0 -> 99th-percentile value.
			new PercentilesAggregationResult(a._2.percents.map(k => k -> pers.percentile(k)))
		}
	}
	
	/**
	 * Mirrors the percentiles handler, but its keys are the requested values from the request
	 * definition.
	 */
	implicit object PercentileRanksResultHandler extends AggregationResultHandler[PercentileRanksAggregation, PercentileRanksAggregationResult] {
		def toResult(a: (String, PercentileRanksAggregation), aggregations: String => es.search.aggregations.Aggregation) = {
			val pers = aggregations(a._1).asInstanceOf[percentiles.PercentileRanks]
			// The reverse of percentiles: each requested value maps to the percentage of documents
			// at or below it.
			new PercentileRanksAggregationResult(a._2.values.map(k => k -> pers.percent(k)))
		}
	}
	
	/**
	 * Derived from the handler for the nested aggregations, so handlers for arbitrarily deep
	 * terms, filter and histogram trees are built by implicit search.
	 */
	implicit def TermsResultHandler[As <: Aggregations, ARs <: AggregationResults](implicit arh: AggregationResultsHandler[As, ARs]): 
			AggregationResultHandler[TermsAggregation[As], TermsAggregationResult[ARs]] = 
			new AggregationResultHandler[TermsAggregation[As], TermsAggregationResult[ARs]] {
		def toResult(a: (String, TermsAggregation[As]), aggregations: String => es.search.aggregations.Aggregation) = {
			val terms = aggregations(a._1).asInstanceOf[es.search.aggregations.bucket.terms.Terms]
			// Bucket order from the response is kept in the resulting list.
			TermsAggregationResult[ARs](
				field = terms.getName,
				terms= terms.getBuckets.asScala.map{bucket => 
					// The nested lookup is the bucket's Java map get, which returns null for an
					// absent name, matching the null-on-missing contract of toResult.
					TermAggregationResult[ARs](
						key = bucket.getKeyAsString,
						count = bucket.getDocCount,
						aggs = arh.toResult(a._2.aggregations, bucket.getAggregations.asMap.get(_))
					)
				}.toList
			)
		}
	}
	
	/**
	 * Built the same way as the terms handler, from the handler for the nested aggregations, so a
	 * filter can wrap any tree implicit search can resolve.
	 */
	implicit def FilterResultHandler[As <: Aggregations, ARs <: AggregationResults](implicit arh: AggregationResultsHandler[As, ARs]): 
			AggregationResultHandler[FilterAggregation[As], FilterAggregationResult[ARs]] = 
			new AggregationResultHandler[FilterAggregation[As], FilterAggregationResult[ARs]] {
		def toResult(a: (String, FilterAggregation[As]), aggregations: String => es.search.aggregations.Aggregation) = {
			// A filter yields one bucket: its document count plus nested results resolved from its
			// own aggregation map.
			val filter = aggregations(a._1).asInstanceOf[es.search.aggregations.bucket.filter.Filter]
			FilterAggregationResult[ARs](
				count = filter.getDocCount,
				aggs = arh.toResult(a._2.aggregations, filter.getAggregations.asMap.get(_))
			)
		}
	}
	
	/**
	 * Date histogram buckets become dated results in response order, each with its document count
	 * and nested results read from that bucket alone.
	 */
	implicit def DateHistogramResultHandler[As <: Aggregations, ARs <: AggregationResults](implicit arh: AggregationResultsHandler[As, ARs]): 
			AggregationResultHandler[DateHistogramAggregation[As], DatesHistogramAggregationResult[ARs]] = 
			new AggregationResultHandler[DateHistogramAggregation[As], DatesHistogramAggregationResult[ARs]] {
		def toResult(a: (String, DateHistogramAggregation[As]), aggregations: String => es.search.aggregations.Aggregation) = {
			// The response is cast to the general Histogram type, and dates are recovered below by
			// parsing the bucket key string.
			val dates = aggregations(a._1).asInstanceOf[es.search.aggregations.bucket.histogram.Histogram]
			DatesHistogramAggregationResult(
				results = dates.getBuckets.asScala.map{ bucket => 
					// ZonedDateTime.parse accepts only an ISO zoned date-time with an offset, so a
					// bucket key without one throws DateTimeParseException and fails the whole
					// conversion.
					DateHistogramAggregationResult(
						ZonedDateTime.parse(bucket.getKeyAsString),
						bucket.getDocCount,
						arh.toResult(a._2.aggregations, bucket.getAggregations.asMap.get(_))
					)
				}.toList
			)
		}
	}
	
	/**
	 * Cardinality has no sub-aggregations and needs nothing from the request but its name.
	 */
	implicit object CardinalityResultHandler extends AggregationResultHandler[CardinalityAggregation, CardinalityAggregationResult] {
		def toResult(a: (String, CardinalityAggregation), aggregations: String => es.search.aggregations.Aggregation) = {
			val cardinality = aggregations(a._1).asInstanceOf[es.search.aggregations.metrics.cardinality.Cardinality]
			// Wraps the distinct-value count reported by the response unchanged.
			new CardinalityAggregationResult(cardinality.getValue)
		}
	}

	
}

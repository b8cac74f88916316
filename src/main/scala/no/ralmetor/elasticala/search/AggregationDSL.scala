/*
 * Supplies, under the aggs object, factory methods that turn field names, scripts and options into
 * aggregation case classes, and mixes them into a search DSL alongside sorting. Bucket
 * aggregations accept a sub-aggregation argument of any shape that has an implicit
 * AggregationsBuilder. The builder converts that argument into an Aggregations value and keeps its
 * exact type in the result. Implicit conversions let plain strings serve as scripts and
 * name-direction pairs serve as terms orderings.
 */
package no.ralmetor.elasticala.search

import scala.language.implicitConversions

trait AggregationDSL extends SortDSL {

	implicit def string2Script(in: String): Script = Script(in)
	/**
	 * A pair such as ("avg_price", desc) becomes TermsOrder(AggregationOrder("avg_price"), desc),
	 * so an ordering can be written as "avg_price" -> desc.
	 */
	implicit def orderStringDirection(in: (String, ExplicitOrder)) = TermsOrder(AggregationOrder(in._1), in._2)
	implicit def orderByDirection(in: (TermsOrderBy, ExplicitOrder)) = TermsOrder(in._1, in._2)
	
	
	object aggs {
		def avg(field: String) = AvgAggregation(field)
		def avg(script: Script) = AvgScriptAggregation(script)
		def avg(field: String, script: Script) = AvgValueScriptAggregation(field, script)
		
		def cardinality(field: String, precisionThreshold: PrecisionThreshold = DefaultPrecisionThreshold) = CardinalityAggregation(field, precisionThreshold)
		
		def max(field: String) = MaxAggregation(field)
		def max(script: Script) = MaxScriptAggregation(script)
		def max(field: String, script: Script) = MaxValueScriptAggregation(field, script)
		
		def min(field: String) = MinAggregation(field)
		def min(script: Script) = MinScriptAggregation(script)
		def min(field: String, script: Script) = MinValueScriptAggregation(field, script)
		
		/**
		 * When no list is given, seven percentiles are requested, from 1.0 up to 99.0.
		 */
		def percentiles(field: String, percents: List[Double] = List(1.0, 5.0, 25.0, 50.0, 75.0, 95.0, 99.0)) = PercentilesAggregation(field, percents)
		
		def percentileRanks(field: String, values: List[Double]) = PercentileRanksAggregation(field, values)
		
		def stats(field: String) = StatsAggregation(field)
		def stats(script: Script) = StatsScriptAggregation(script)
		def stats(field: String, script: Script) = StatsValueScriptAggregation(field, script) 
		
		def sum(field: String) = SumAggregation(field)
		def sum(script: Script) = SumScriptAggregation(script)
		def sum(field: String, script: Script) = SumValueScriptAggregation(field, script)
		
		/**
		 * The result is typed by the builder's member A, so a single pair argument yields a
		 * FilterAggregation typed by Aggregations1 rather than by the general Aggregations.
		 */
		def filter[As](filter: Query, aggregations: As = NoAggregations)(implicit aggBuilder: AggregationsBuilder[As]) = 
			FilterAggregation[aggBuilder.A](filter, aggBuilder.build(aggregations))
		
		def dateHistogram[As](
				field: String, interval: DateHistogram.Interval, minDocCount: Long = 0L, aggregations: As = NoAggregations
		)(implicit aggBuilder: AggregationsBuilder[As]) = 
			DateHistogramAggregation[aggBuilder.A](field, interval, minDocCount, aggBuilder.build(aggregations))
		
		// the shard size is never smaller than the requested size
		def terms[As](
				field: String, 
				ordering: TermsOrder = Count -> desc, 
				size: Int = 10, 
				shardSize: Int = 10, 
				minDocCount: Int = 0, 
				aggregations: As = NoAggregations
		)(implicit aggBuilder: AggregationsBuilder[As]) = 
			// For example, size = 50 with the default shardSize of 10 sends a shard size of 50,
			// while size = 5 with shardSize = 20 keeps 20.
			TermsAggregation[aggBuilder.A](field, ordering, size, scala.math.max(shardSize, size), minDocCount, aggBuilder.build(aggregations))
	}
	
}

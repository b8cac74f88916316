/*
 * Searches the five products, indexed as ids 0 to 4 from apple to endive, and checks sorting,
 * paging, source filtering, search types, versions, queries, and metric and bucket aggregations
 * down to their exact values. The expected values are worked out from the prices 3, 1, 2, 4, 5,
 * the years 2014, 2015, 2015, 2013, 2015 and the dates of those documents.
 */
package no.ralmetor.elasticala

import java.time.ZonedDateTime

import scala.collection.JavaConverters._
import scala.concurrent.ExecutionContext.Implicits.global

import org.elasticsearch.action.search.SearchType
import org.junit.Assert._
import org.junit.Test

import no.ralmetor.elasticala.api._
import no.ralmetor.elasticala.search._
import TestNode._

object SearchTest {
	/**
	 * Indexed once on first use and shared by every test of the class; the tests only search it.
	 */
	lazy val products: IndexType = {
		val docs = newIndex("products") / "product"
		indexAll(docs, List(
			"""{"name":"apple","category":"fruit","price":3,"year":2014,"date":"2015-01-05","sizes":[1,10]}""",
			"""{"name":"banana","category":"fruit","price":1,"year":2015,"date":"2015-01-20","sizes":[4,5]}""",
			"""{"name":"carrot","category":"veg","price":2,"year":2015,"date":"2015-02-03"}""",
			"""{"name":"daikon","category":"veg","price":4,"year":2013,"date":"2015-03-10"}""",
			"""{"name":"endive","category":"veg","price":5,"year":2015,"date":"2015-03-11"}"""
		))
		docs
	}
}

class SearchTest {
	import SearchTest.products
	
	private def ids(sort: Sorting, q: Query = query.matchAll, from: Long = 0, size: Int = 10) = 
		await(client.execute(products.search(query = q, sort = sort, from = from, size = size))).hits.map(_.id).toList
	
	@Test def sortFromAndSize(): Unit = {
		// Prices 3, 1, 2, 4, 5 sorted downwards give ids 4, 3, 0, 2, 1.
		assertEquals(List("4", "3", "0", "2", "1"), ids(("price", desc)))
		// Year 2015 comes first, as ids 1, 2, 4 ordered by prices 1, 2, 5, then id 0 from 2014 and
		// id 3 from 2013.
		assertEquals(List("1", "2", "4", "0", "3"), ids((("year", desc), ("price", asc))))
		assertEquals(List("2", "4"), ids((("year", desc), ("price", asc)), from = 1, size = 2))
		// A bare field name sorts ascending.
		assertEquals(List("1", "2", "0", "3", "4"), ids("price"))
		val twoWithSizes = query.ids(values = Seq("0", "1"))
		// By default the lowest of sizes counts, so 1 comes before 4; SortMode.Max compares 10
		// with 5 and swaps the two.
		assertEquals(List("0", "1"), ids(("sizes", asc), twoWithSizes))
		assertEquals(List("1", "0"), ids(("sizes", asc(SortMode.Max)), twoWithSizes))
	}
	
	@Test def sourceSearchTypeAndVersion(): Unit = {
		def fields(source: Source) = await(client.execute(products.search(query = query.ids(values = Seq("2")), source = source)))
			.hits.head.sourceAsMap.keySet.asScala
		assertEquals(Set("name", "price"), fields(List("name", "price")))
		assertEquals(Set("name", "category", "price", "year", "date"), fields(string2Source("")))
		assertEquals(Set("name", "category", "price", "year", "date"), fields(true))
		// false leaves the source out, so no fields come back.
		assertEquals(Set(), fields(false))
		
		// COUNT returns the total of 5 but no hits.
		val counted = await(client.execute(products.search(searchType = SearchType.COUNT)))
		assertEquals((5L, 0), (counted.totalHits, counted.hits.size))
		assertEquals(1L, await(client.execute(products.search(version = true))).hits.head.version)
	}
	
	@Test def queries(): Unit = {
		// The veg ids 2, 3 and 4, minus endive, leave 2 and 3; only 3 is expected, so the range
		// from 2 leaves out carrot at price 2.
		val veg = query.bool(
			must = List(query.term("category" -> "veg"), query.range("price", 2, 5)),
			mustNot = List(query.`match`("name" -> "endive")))
		assertEquals(List("3"), ids(DefaultSorting, veg))
		// Bounds in the given day-first format select February, where only carrot's 2015-02-03
		// lies.
		assertEquals(List("2"), ids(DefaultSorting, query.range("date", "01/02/2015", "28/02/2015", format = Some("dd/MM/yyyy"))))
		// A phrase prefix of endi matches endive's name.
		assertEquals(List("4"), ids(DefaultSorting, query.multiMatch("endi", Seq("name", "category"), MultiMatchType.phrasePrefix)))
	}
	
	@Test def metricAggregations(): Unit = {
		val byField = await(client.execute(products.search(aggregations = (
			"min" -> aggs.min("price"), "max" -> aggs.max("price"), "avg" -> aggs.avg("price"), "stats" -> aggs.stats("year")
		)))).aggregations
		// Stats of the years: count 5, min 2013, max 2015, sum 10072 and average 2014.4.
		assertEquals(AggregationResults4(MinAggregationResult(1), MaxAggregationResult(5), AvgAggregationResult(3), 
			StatsAggregationResult(5, 2013, 2015, 10072, 2014.4)), byField)
		
		val byScript = await(client.execute(products.search(aggregations = (
			"sum" -> aggs.sum(Script("doc['price'].value * factor.toInteger()", Map("factor" -> 10))), 
			"max" -> aggs.max(Script("doc['price'].value - 1")),
			"min" -> aggs.min(Script("doc['price'].value + offset.toInteger()", Map("offset" -> 1))),
			"stats" -> aggs.stats(Script("doc['price'].value * 2"))
		)))).aggregations
		// Script values: prices times 10 sum to 150; the max is 5 - 1 = 4; the min is 1 + 1 = 2;
		// doubled prices run from 2 to 10, with sum 30 and average 6.
		assertEquals(AggregationResults4(SumAggregationResult(150), MaxAggregationResult(4), MinAggregationResult(2), 
			StatsAggregationResult(5, 2, 10, 30, 6)), byScript)
		
		val byValueScript = await(client.execute(products.search(aggregations = (
			"sum" -> aggs.sum("price", "_value + 1"), "max" -> aggs.max("price", "_value * 2"),
			"min" -> aggs.min("price", "_value - 1"), "avg" -> aggs.avg("price", "_value * 3")
		)))).aggregations
		// Value scripts change each price: the sum of price + 1 is 15 + 5 = 20, the max is 5 * 2 =
		// 10, the min is 1 - 1 = 0 and the average is 3 * 3 = 9.
		assertEquals(AggregationResults4(SumAggregationResult(20), MaxAggregationResult(10), MinAggregationResult(0), 
			AvgAggregationResult(9)), byValueScript)
	}
	
	@Test def cardinalityAndPercentiles(): Unit = {
		val res = await(client.execute(products.search(aggregations = (
			"categories" -> aggs.cardinality("category"), 
			"exact" -> aggs.cardinality("name", SpecifiedPrecisionThreshold(100)),
			"median" -> aggs.percentiles("price", List(50.0, 100.0)),
			"ranks" -> aggs.percentileRanks("price", List(6.0, 0.0))
		)))).aggregations
		// Two categories, fruit and veg, and five distinct names, which is under the threshold of
		// 100.
		assertEquals(CardinalityAggregationResult(2), res._1)
		assertEquals(CardinalityAggregationResult(5), res._2)
		// Of the prices 1 to 5, the median is 3 and the top is 5; results keep request order, so
		// rank 6.0 comes before 0.0.
		assertEquals(PercentilesAggregationResult(List(50.0 -> 3.0, 100.0 -> 5.0)), res._3)
		assertEquals(PercentileRanksAggregationResult(List(6.0 -> 100.0, 0.0 -> 0.0)), res._4)
	}
	
	@Test def bucketAggregations(): Unit = {
		val res = await(client.execute(products.search(aggregations = (
			"veg" -> aggs.filter(query.term("category" -> "veg"), "total" -> aggs.sum("price")),
			"months" -> aggs.dateHistogram("date", DateHistogram.Interval.Month, aggregations = "total" -> aggs.sum("price")),
			"days" -> aggs.dateHistogram("date", DateHistogram.Interval.Day(7.5f), minDocCount = 1)
		)))).aggregations
		// Veg holds ids 2, 3 and 4, whose prices 2 + 4 + 5 sum to 11.
		assertEquals(FilterAggregationResult(3, AggregationResults1(SumAggregationResult(11))), res._1)
		// January holds apple and banana, 3 + 1 = 4; February holds carrot at 2; March holds
		// daikon and endive, 4 + 5 = 9.
		assertEquals(
			List(("2015-01-01T00:00Z", 2, 4.0), ("2015-02-01T00:00Z", 1, 2.0), ("2015-03-01T00:00Z", 2, 9.0)),
			res._2.results.map(b => (b.date.toString, b.count, b.aggs._1.value)))
		assertEquals(5L, res._3.results.map(_.count).sum)
		// 7.5 days is 180 hours, a multiple of 12, so each bucket kept by minDocCount 1 starts at
		// midnight or at noon.
		assertTrue(res._3.results.forall(b => b.date.toLocalTime.toString == "12:00" || b.date.toLocalTime.toString == "00:00"))
	}
	
	@Test def termsOrdering(): Unit = {
		def terms(order: TermsOrder) = await(client.execute(products.search(aggregations = 
			"categories" -> aggs.terms("category", order, aggregations = "total" -> aggs.sum("price"))
		))).aggregations._1.terms.map(t => (t.key, t.count, t.aggs._1.value))
		// Veg has 3 documents and a total of 11, fruit has 2 and 4, so count order and total order
		// agree, and term order puts fruit first.
		assertEquals(List(("veg", 3, 11.0), ("fruit", 2, 4.0)), terms(Count -> desc))
		assertEquals(List(("fruit", 2, 4.0), ("veg", 3, 11.0)), terms(Count -> asc))
		assertEquals(List(("fruit", 2, 4.0), ("veg", 3, 11.0)), terms(Terms -> asc))
		assertEquals(List(("veg", 3, 11.0), ("fruit", 2, 4.0)), terms("total" -> desc))
		assertEquals(List(("fruit", 2, 4.0), ("veg", 3, 11.0)), terms("total" -> asc))
	}
	
	@Test def seqOfAggregations(): Unit = {
		// A Seq under one name gives one result per element, in order: max price 5 and max year
		// 2015.
		val res = await(client.execute(products.search(aggregations = "max" -> Seq(aggs.max("price"), aggs.max("year")))))
		assertEquals(AggregationResultsSeq(List(MaxAggregationResult(5), MaxAggregationResult(2015))), res.aggregations)
	}
}

/*
 * Puts a mapping with one field of each MappingType, indexes three documents and queries them to
 * see each mapping take effect. The remaining tests check the JSON that single mapping types
 * produce: which default entries are left out, and how norms, index options and date formats are
 * written.
 */
package no.ralmetor.elasticala

import scala.concurrent.ExecutionContext.Implicits.global

import org.elasticsearch.common.xcontent.json.JsonXContent
import org.junit.Assert._
import org.junit.Test

import no.ralmetor.elasticala.api._
import no.ralmetor.elasticala.mapping.{DateFormat, StandardAnalyzer, analyzed, notAnalyzed, docs, freqs}
import TestNode._

class MappingTest {
	// The package no.ralmetor.elasticala.mapping would win over the imported api.mapping.
	private val mapping = api.mapping
	
	@Test def putMappingOfEveryFieldTypeTakesEffect(): Unit = {
		val index = newIndex("mapping")
		await(client.execute(index.create))
		val docs = index / "doc"
		val put = docs.putMapping(
			"code" -> mapping.string(index = notAnalyzed), "text" -> mapping.string,
			"i" -> mapping.integer, "l" -> mapping.long, "f" -> mapping.float, "d" -> mapping.double,
			"s" -> mapping.short, "b" -> mapping.byte, "flag" -> mapping.boolean, "blob" -> mapping.binary,
			"when" -> mapping.date, "basic" -> mapping.date(format = DateFormat.basicDate),
			"words" -> mapping.tokenCount(analyzer = StandardAnalyzer),
			"parts" -> mapping.nested("name" -> mapping.string)
		)
		assertTrue(await(client.execute(put)).acknowledged)
		
		// The third document sets several mapped fields to null and must still be indexed, as the
		// count of 3 shows.
		indexAll(docs, List(
			"""{"code":"AB CD","when":"2015-01-01","basic":"20150101","words":"one two three","flag":true}""",
			"""{"code":"AB","when":"2015-01-01T10:00:00.000+01:00","words":"one","i":7}""",
			"""{"code":null,"text":null,"when":null,"i":null}"""
		))
		assertEquals(3L, await(client.execute(docs.count())).count)
		def hits(q: search.Query) = await(client.execute(docs.search(query = q))).hits.map(_.id).toList
		// code is not analysed, so the whole value AB CD is one term and only document 0 matches
		// it exactly.
		assertEquals(List("0"), hits(query.term("code" -> "AB CD")))
		// Document 1's 10:00 at +01:00 is 09:00 UTC, inside this range; document 0 has a date
		// alone, which is midnight and falls outside it.
		assertEquals(List("1"), hits(query.range("when", "2015-01-01T08:00:00.000+00:00", "2015-01-01T10:00:00.000+00:00")))
		// basic is written in yyyyMMdd form, and only document 0 has it.
		assertEquals(List("0"), hits(query.range("basic", "20141231", "20150101")))
		// A token count holds the number of tokens: three for document 0 and one for document 1,
		// so only document 0 lies in 2 to 3.
		assertEquals(List("0"), hits(query.range("words", 2, 3)))
		// Bucket keys of a date histogram are read whatever format the date field is mapped with.
		val months = await(client.execute(docs.search(aggregations = "m" -> aggs.dateHistogram("when", search.DateHistogram.Interval.Month))))
		// Documents 0 and 1 both fall in January 2015 and the third document has no date, which
		// gives one bucket of 2.
		assertEquals(List(2L), months.aggregations._1.results.map(_.count))
	}
	
	/**
	 * The entries of a JSON object, in any order.
	 */
	private def json(s: String) = JsonXContent.jsonXContent.createParser(s).map()
	
	@Test def jsonLeavesOutDefaultAndEmptyEntries(): Unit = {
		assertEquals(json("""{"type":"token_count","store":false}"""), json(mapping.tokenCount.asJson))
		assertEquals(json("""{"type":"token_count","store":false,"analyzer":"standard","copy_to":["a","b"]}"""), 
			json(mapping.tokenCount(analyzer = StandardAnalyzer, copyTo = List("a", "b")).asJson))
		assertFalse(mapping.long.asJson.contains("precision_step"))
		// int2precisionStep wraps the Int, and precision_step is written only when a step is set.
		assertTrue(mapping.long(precisionStep = mapping.int2precisionStep(4)).asJson.contains(""""precision_step":4"""))
		// A Boolean is no null_value for a number, a date or a string.
		assertFalse(mapping.long.asJson.contains("null_value"))
		assertFalse(mapping.date.asJson.contains("null_value"))
		assertFalse(mapping.string.asJson.contains("null_value"))
		// Only the boolean type writes a null_value, which is false here.
		assertTrue(mapping.boolean.asJson.contains(""""null_value":false"""))
		assertEquals(json("""{"type":"nested","include_in_parent":false,"properties":{"n":{"type":"token_count","store":false}}}"""), 
			json(mapping.nested("n" -> mapping.tokenCount).asJson))
	}
	
	/**
	 * An analysed string defaults to enabled norms and positions, and a not analysed one to
	 * disabled norms and docs; explicit norms and indexOption override both.
	 */
	@Test def jsonNormsAndIndexOptionsFollowIndexed(): Unit = {
		val analysed = mapping.string.asJson
		assertTrue(analysed.contains(""""norms":{"enabled": true, "loading": "lazy"}"""))
		assertTrue(analysed.contains(""""index_options":"positions""""))
		val notAnalysed = mapping.string(index = notAnalyzed).asJson
		assertTrue(notAnalysed.contains(""""norms":{"enabled": false, "loading": "lazy"}"""))
		assertTrue(notAnalysed.contains(""""index_options":"docs""""))
		val set = mapping.string(index = analyzed, norms = mapping.norms(true, loadingLazy = false), indexOption = freqs).asJson
		assertTrue(set.contains(""""norms":{"enabled": true, "loading": "eager"}"""))
		assertTrue(set.contains(""""index_options":"freqs""""))
	}
	
	/**
	 * The default date format accepts either a date alone or a full timestamp with a zone, the two
	 * forms that documents 0 and 1 use above.
	 */
	@Test def jsonDateFormat(): Unit = {
		assertTrue(mapping.date.asJson.contains(""""format":"yyyy-MM-dd||yyyy-MM-dd'T'HH:mm:ss.SSSZZ""""))
		assertTrue(mapping.date(format = DateFormat.basicDateTime).asJson.contains(""""format":"yyyyMMdd'T'HHmmss.SSSZ""""))
	}
}

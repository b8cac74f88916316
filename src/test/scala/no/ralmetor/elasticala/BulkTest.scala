/*
 * Runs index, update and delete bulk calls against one type and checks the per-item ids, failures
 * and found flags in request order, plus the document count after each refreshing call.
 */
package no.ralmetor.elasticala

import scala.concurrent.ExecutionContext.Implicits.global

import org.junit.Assert._
import org.junit.Test

import no.ralmetor.elasticala.api._
import TestNode._

class BulkTest {
	@Test def bulkIndexUpdateDelete(): Unit = {
		val docs = newIndex("bulk") / "doc"
		val indexed = await(client.execute(api.bulk((1 to 3).map(i => docs / i.toString put s"""{"n":$i}"""), refresh = true)))
		assertEquals(List("1", "2", "3"), indexed.res.map(_.id).toList)
		assertTrue(indexed.failures.isEmpty)
		assertEquals(3L, await(client.execute(docs.count())).count)
		
		// No document 404 exists, so its update becomes an item failure while ids 1 and 3 succeed;
		// document 3 goes from 3 to 13.
		val updates = List("1", "404", "3").map(id => (docs / id).update("ctx._source.n += 10", Map.empty))
		val updated = await(client.execute(api.bulk(updates, refresh = true)))
		assertEquals(List("1", "3"), updated.res.map(_.id).toList)
		val failure = updated.failures.toList match { case List(f) => f }
		assertEquals("404", failure.id)
		assertEquals(docs, failure.indexType)
		assertTrue(failure.message, failure.message.contains("404"))
		assertTrue(await(client.execute((docs / "3").get)).source.jsonString.contains("13"))
		
		// Deleting the absent id 404 is not a failure but returns found false, which leaves only
		// document 3.
		val deleted = await(client.execute(api.bulk(List("1", "2", "404").map(id => (docs / id).delete()), refresh = true)))
		assertEquals(List(true, true, false), deleted.res.map(_.found).toList)
		assertTrue(deleted.failures.isEmpty)
		assertEquals(1L, await(client.execute(docs.count())).count)
	}
}

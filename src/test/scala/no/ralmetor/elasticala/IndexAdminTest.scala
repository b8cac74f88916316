/*
 * Takes one index through create, exists, refresh, flush and delete, then checks that creating an
 * existing index fails the second time instead of succeeding.
 */
package no.ralmetor.elasticala

import scala.concurrent.ExecutionContext.Implicits.global
import scala.util.Try

import org.junit.Assert._
import org.junit.Test

import TestNode._

class IndexAdminTest {
	@Test def createExistsRefreshFlushDelete(): Unit = {
		val index = newIndex("admin")
		assertTrue(await(client.execute(index.create)).acknowledged)
		assertTrue(await(client.execute(index.exists)).exists)
		val refreshed = await(client.execute(index.refresh))
		// A healthy refresh reports zero failed shards.
		assertEquals(0, refreshed.failedShards)
		assertTrue(await(client.execute(index.flush)).flushed)
		assertTrue(await(client.execute(index.delete)).acknowledged)
		// After delete, exists reports false rather than failing.
		assertFalse(await(client.execute(index.exists)).exists)
	}
	
	@Test def creatingAnIndexTwiceFails(): Unit = {
		val index = newIndex("twice")
		await(client.execute(index.create))
		assertTrue(Try(await(client.execute(index.create))).isFailure)
	}
}

/*
 * Counts over n = 1 to 5: the range from 3 to 5 is expected to give 2 hits, not 3, and the plain
 * count gives all 5.
 */
package no.ralmetor.elasticala

import scala.concurrent.ExecutionContext.Implicits.global

import org.junit.Assert._
import org.junit.Test

import no.ralmetor.elasticala.api._
import TestNode._

class CountTest {
	@Test def countMatchingAndAll(): Unit = {
		val docs = newIndex("count") / "doc"
		indexAll(docs, (1 to 5).map(i => s"""{"n":$i}"""))
		assertEquals(2L, await(client.execute(docs.count(query.range("n", 3, 5)))).count)
		assertEquals(5L, await(client.execute(docs.count())).count)
	}
}

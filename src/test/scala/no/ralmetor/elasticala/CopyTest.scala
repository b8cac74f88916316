/*
 * Copies every type of one index into another with a batch size of two, smaller than type a's five
 * documents. It then refreshes the target so that the counts and the single b document can be
 * checked.
 */
package no.ralmetor.elasticala

import scala.concurrent.ExecutionContext.Implicits.global

import org.junit.Assert._
import org.junit.Test

import no.ralmetor.elasticala.api._
import TestNode._

class CopyTest {
	@Test def copyBetweenIndexesCopiesEveryBatch(): Unit = {
		val from = newIndex("copy-from")
		val to = newIndex("copy-to")
		indexAll(from / "a", (1 to 5).map(i => s"""{"n":$i}"""))
		indexAll(from / "b", List("""{"n":100}"""))
		await(utils.index.copyBetweenIndexes(client, from, to, batchSize = 2))
		await(client.execute(to.refresh))
		assertEquals(5L, await(client.execute((to / "a").count())).count)
		val copied = await(client.execute((to / "b").search())).hits.map(_.sourceAsString)
		assertEquals(List("""{"n":100}"""), copied.toList)
	}
}

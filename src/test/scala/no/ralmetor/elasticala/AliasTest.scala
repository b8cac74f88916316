/*
 * Adds a plain alias and a term-filtered alias in one aliases call and checks that searches
 * through them see three and two of the documents. It then removes the plain alias, expects a
 * search on it to fail, and checks that the filtered alias still finds the two red documents.
 */
package no.ralmetor.elasticala

import scala.concurrent.ExecutionContext.Implicits.global
import scala.util.Try

import org.junit.Assert._
import org.junit.Test

import no.ralmetor.elasticala.api._
import TestNode._

class AliasTest {
	@Test def addFilteredAndRemoveAliases(): Unit = {
		val index = newIndex("aliased")
		indexAll(index / "doc", List("""{"colour":"red"}""", """{"colour":"blue"}""", """{"colour":"red"}"""))
		val all = Index(s"${index.value}-all")
		val red = Index(s"${index.value}-red")
		assertTrue(await(client.execute(aliases(add(index, all.value), add(index, red.value, query.term("colour" -> "red"))))).acknowledged)
		assertEquals(3L, await(client.execute(all.search)).totalHits)
		assertEquals(2L, await(client.execute(red.search)).totalHits)
		
		await(client.execute(aliases(remove(index, all.value))))
		assertTrue(Try(await(client.execute(all.search))).isFailure)
		assertEquals(2L, await(client.execute(red.search)).totalHits)
	}
}

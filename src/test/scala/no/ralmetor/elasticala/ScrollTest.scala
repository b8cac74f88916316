/*
 * Pages through 7 documents 3 at a time. The first search opens a one-minute scroll, and each
 * scroll call continues from the latest id until a page comes back empty, giving pages of 3, 3 and
 * 1 that hold ids 0 to 6.
 */
package no.ralmetor.elasticala

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.duration._

import org.junit.Assert._
import org.junit.Test

import no.ralmetor.elasticala.api._
import no.ralmetor.elasticala.search.DoScroll
import TestNode._

class ScrollTest {
	@Test def searchWithScrollThenScrollUntilEmpty(): Unit = {
		val index = newIndex("scroll")
		indexAll(index / "doc", (1 to 7).map(i => s"""{"n":$i}"""))
		val first = await(client.execute(index.search(size = 3, scroll = DoScroll(1.minute))))
		assertEquals(3, first.hits.size)
		var scrollId = first.scrollId.get
		var pages = List(first.hits.map(_.id))
		var done = false
		while(!done){
			val page = await(client.execute(index.scroll(1.minute, scrollId)))
			// Each page may carry a new scroll id, so the next call uses the newest one.
			scrollId = page.scrollId
			done = page.hits.isEmpty
			if(!done) pages :+= page.hits.map(_.id)
		}
		assertEquals(List(3, 3, 1), pages.map(_.size))
		assertEquals((0 until 7).map(_.toString).toSet, pages.flatten.toSet)
	}
}

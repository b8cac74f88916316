/*
 * Takes one document type through put with a JSON string, with a map and with no id, then through
 * get, a scripted update and a repeated delete, checking what each call reports.
 */
package no.ralmetor.elasticala

import scala.concurrent.ExecutionContext.Implicits.global
import scala.util.Failure
import scala.util.Try

import org.junit.Assert._
import org.junit.Test

import no.ralmetor.elasticala.document._
import TestNode._

class DocumentTest {
	@Test def putGetUpdateDelete(): Unit = {
		val docs = newIndex("docs") / "doc"
		val put = await(client.execute(docs / "1" put """{"name":"one","n":1}"""))
		assertEquals("1", put.id)
		assertTrue(put.created)
		await(client.execute(docs / "2" put Map[String, Object]("name" -> "two")))
		// Without an id, Elasticsearch generates one, and the later get reads the document back by
		// it.
		val generated = await(client.execute(docs put """{"name":"three"}"""))
		assertFalse(generated.id.isEmpty)
		
		assertEquals("""{"name":"one","n":1}""", await(client.execute((docs / "1").get)).source.jsonString)
		assertTrue(await(client.execute((docs / "2").get)).source.jsonString.contains("\"two\""))
		assertTrue(await(client.execute((docs / generated.id).get)).source.jsonString.contains("\"three\""))
		// A missing id fails the future with DocumentNotFound, which names the index, the type and
		// the id.
		assertEquals(
			Failure(DocumentNotFound(docs.index, docs.`type`, "missing")), 
			Try(await(client.execute((docs / "missing").get))))
		
		// The script adds the parameter inc to n, so 1 + 41 = 42.
		await(client.execute((docs / "1").update("ctx._source.n += inc", Map("inc" -> Int.box(41)))))
		assertTrue(await(client.execute((docs / "1").get)).source.jsonString.contains("\"n\":42"))
		
		assertTrue(await(client.execute((docs / "2").delete())).found)
		assertFalse(await(client.execute((docs / "2").delete())).found)
	}
}

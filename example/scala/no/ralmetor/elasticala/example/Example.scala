/*
 * Starts a local node with HTTP off under a new temporary home and wraps it in the library's
 * Client. It then creates the books index, bulk-indexes four JSON documents as ids 1 to 4, and
 * runs one search that combines a match query, a descending year sort and a terms aggregation.
 * Each step blocks on its future through await, so the steps run strictly in order. The finally
 * block closes the client before the node even when a step throws.
 */
package no.ralmetor.elasticala.example

import java.nio.file.Files

import scala.concurrent.Await
import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.duration._

import org.elasticsearch.common.settings.Settings
import org.elasticsearch.node.NodeBuilder

import no.ralmetor.elasticala.{Client, Index}
import no.ralmetor.elasticala.api._
import no.ralmetor.elasticala.search.desc

/**
 * Starts an in-process Elasticsearch 2.4.6 node, indexes a few books and prints what a search with
 * a query and a terms aggregation gives back.
 */
object Example extends App {
	val settings = Settings.settingsBuilder()
		.put("path.home", Files.createTempDirectory("elasticala-example").toString)
		.put("node.local", true).put("http.enabled", false)
		.put("cluster.name", "elasticala-example").build()
	val node = NodeBuilder.nodeBuilder().local(true).settings(settings).node()
	val client = Client(node)
	def await[T](f: scala.concurrent.Future[T]): T = Await.result(f, 30.seconds)
	
	try {
		val books = Index("books")
		await(client.execute(books.create))
		val docs = books / "book"
		val requests = List(
			"""{"title":"The Scala Way","genre":"programming","year":2014}""",
			"""{"title":"Search at Scale","genre":"programming","year":2015}""",
			"""{"title":"A Quiet Garden","genre":"nature","year":2012}""",
			"""{"title":"Scala for Gardeners","genre":"nature","year":2016}"""
		).zipWithIndex.map{ case (json, i) => docs / (i + 1).toString put json }
		// With refresh on, the four documents are searchable as soon as this returns.
		await(client.execute(bulk(requests, refresh = true)))
		
		val response = await(client.execute(docs.search(
			query = query.`match`("title" -> "scala"),
			sort = ("year", desc),
			aggregations = "genres" -> aggs.terms("genre")
		)))
		println(s"Books matching 'scala': ${response.totalHits}")
		response.hits.foreach{ hit => println(s"  ${hit.id}: ${hit.sourceAsString}") }
		println("Matching books per genre:")
		response.aggregations._1.terms.foreach{ t => println(s"  ${t.key}: ${t.count}") }
	} finally {
		client.close()
		node.close()
	}
}

/*
 * Builds a count request over the indexes and types of the class that mixes this in, and runs it
 * asynchronously against an Elasticsearch client. CountDSL.count packs the query and minimum score
 * into a CountRequest. CountExecutor copies the index names, type names, minimum score and query
 * builder onto a CountRequestBuilder. It then turns the listener callback into a Future of
 * CountResponse.
 */
package no.ralmetor.elasticala.search

import scala.concurrent.ExecutionContext
import scala.concurrent.Future
import scala.concurrent.Promise

import org.elasticsearch.action.ActionListener
import org.elasticsearch.action.count.CountAction
import org.elasticsearch.action.count.CountRequestBuilder
import org.elasticsearch.client.Client

import no.ralmetor.elasticala.Executor
import no.ralmetor.elasticala.Index
import no.ralmetor.elasticala.IndexesTypes
import no.ralmetor.elasticala.Request
import no.ralmetor.elasticala.Response
import no.ralmetor.elasticala.api

trait CountDSL {
	
	def indexesTypes: IndexesTypes
	
	def count(query: Query = api.query.matchAll, minScore: Float = -1.0f): CountRequest = CountRequest(indexesTypes, query, minScore)
	
}

case class CountRequest(indexesTypes: IndexesTypes, query: Query, minScore: Float) extends Request{
	def indexes: List[Index] = indexesTypes.indexes
}
case class CountResponse(count: Long) extends Response

class CountExecutor() extends Executor[CountRequest, CountResponse] {
	def execute(req: CountRequest, client: Client)(
		implicit ec: ExecutionContext
	): Future[CountResponse] = {
		// Only the listener completes this promise, so the future returned at the end stays
		// pending until Elasticsearch answers or fails.
		val promise: Promise[CountResponse] = Promise()
		
		val al = new ActionListener[org.elasticsearch.action.count.CountResponse] {
			def onResponse(res: org.elasticsearch.action.count.CountResponse) {
				val r = CountResponse(res.getCount)
				promise.success(r)
			}
			def onFailure(t: Throwable) {
				promise.failure(t)
			}
		}
		
		new CountRequestBuilder(client, CountAction.INSTANCE)
			.setIndices(req.indexesTypes.indexes.map(_.value): _*)
			.setTypes(req.indexesTypes.types.map(_.value): _*)
			.setMinScore(req.minScore)
			.setQuery(req.query.builder)
			.execute(al)
		
		promise.future
	}
}

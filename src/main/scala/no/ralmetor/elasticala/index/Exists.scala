/*
 * Asks Elasticsearch whether an index exists and returns the answer as a Future. The client's
 * ActionListener callback is bridged to a Promise: the listener completes it with a success or a
 * failure, and the future is returned before the request finishes.
 */
package no.ralmetor.elasticala.index

import scala.concurrent.Future
import scala.concurrent.ExecutionContext
import scala.concurrent.Promise
import org.elasticsearch.client.Client
import no.ralmetor.elasticala.Index
import no.ralmetor.elasticala.Request
import no.ralmetor.elasticala.Executor
import no.ralmetor.elasticala.Response
import org.elasticsearch.action.admin.indices.exists.indices.IndicesExistsResponse
import org.elasticsearch.action.ActionListener

case class ExistsIndexRequest(index: Index) extends Request
case class ExistsIndexResponse(exists: Boolean) extends Response

class ExistsIndexExecutor extends Executor[ExistsIndexRequest, ExistsIndexResponse] {
	def execute(req: ExistsIndexRequest, client: Client)(implicit ec: ExecutionContext): Future[ExistsIndexResponse] = {
		val promise = Promise[ExistsIndexResponse]

    	val listener = new ActionListener[IndicesExistsResponse]{
      		def onResponse(response: IndicesExistsResponse) {
        		promise.success(ExistsIndexResponse(response.isExists))}
      		def onFailure(e: Throwable){promise.failure(e)}}

		// The call does not block, so the returned future may still be pending and is completed
		// later by the listener.
		client.admin().indices().prepareExists(req.index.value).execute(listener)
		promise.future
	}
}

/*
 * Adapts the Elasticsearch client's callback-based index creation into a Scala Future. execute
 * wraps a Promise in an ActionListener, starts the request by index name and returns the future at
 * once; the listener later completes it with the acknowledgement flag or the error.
 */
package no.ralmetor.elasticala.index

import scala.concurrent.Future
import scala.concurrent.Promise
import org.elasticsearch.client.Client
import org.elasticsearch.action.ActionListener
import scala.concurrent.ExecutionContext
import no.ralmetor.elasticala.Request
import no.ralmetor.elasticala.Response
import no.ralmetor.elasticala.Executor
import no.ralmetor.elasticala.Index

case class CreateIndexRequest(index: Index) extends Request
case class CreateIndexResponse(acknowledged: Boolean) extends Response

class CreateIndexExecutor extends Executor[CreateIndexRequest, CreateIndexResponse]{
	def execute(req: CreateIndexRequest, client: Client)(implicit ec: ExecutionContext): Future[CreateIndexResponse] = {
		val promise: Promise[CreateIndexResponse] = Promise()
		// Converts the client's own response type into this package's CreateIndexResponse, keeping
		// only the acknowledged flag.
		val listener = new ActionListener[org.elasticsearch.action.admin.indices.create.CreateIndexResponse] {
			def onResponse(response: org.elasticsearch.action.admin.indices.create.CreateIndexResponse) {
				promise.success(CreateIndexResponse(response.isAcknowledged))
			}
			def onFailure(e: Throwable) {
				promise.failure(e)
			}
		}
		// Does not block: the listener fires when the cluster replies.
		client.admin().indices().prepareCreate(req.index.value).execute(listener)
		promise.future
	}
}

/*
 * Adapts the Elasticsearch client's callback-based index deletion into a Scala Future, in the same
 * way as index creation. A Promise is completed from an ActionListener, and its future is returned
 * before the cluster answers.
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

case class DeleteIndexRequest(index: Index) extends Request
case class DeleteIndexResponse(acknowledged: Boolean) extends Response

class DeleteIndexExecutor extends Executor[DeleteIndexRequest, DeleteIndexResponse]{
	def execute(req: DeleteIndexRequest, client: Client)(implicit ec: ExecutionContext): Future[DeleteIndexResponse] = {
		val promise: Promise[DeleteIndexResponse] = Promise()
		// Only isAcknowledged survives into DeleteIndexResponse; onFailure passes the client's
		// exception on unchanged as a failed future.
		val listener = new ActionListener[org.elasticsearch.action.admin.indices.delete.DeleteIndexResponse] {
			def onResponse(response: org.elasticsearch.action.admin.indices.delete.DeleteIndexResponse) {
				promise.success(DeleteIndexResponse(response.isAcknowledged))
			}
			def onFailure(e: Throwable) {
				promise.failure(e)
			}
		}
		// The index is addressed by its raw string value, and the call does not block.
		client.admin().indices().prepareDelete(req.index.value).execute(listener)
		promise.future
	}
}

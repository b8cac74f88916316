/*
 * Asks Elasticsearch to refresh one index through the client's admin API, and turns the listener
 * callback into a Scala Future of a plain case class holding shard counts and failures.
 */
package no.ralmetor.elasticala.index

import scala.concurrent.ExecutionContext
import scala.concurrent.Future
import scala.concurrent.Promise

import org.elasticsearch.action.ActionListener
import org.elasticsearch.action.ShardOperationFailedException
import org.elasticsearch.action.admin.indices.refresh.{RefreshResponse => EsRefreshResponse}
import org.elasticsearch.client.Client

import no.ralmetor.elasticala._

case class RefreshRequest(index: Index)		extends Request

case class RefreshResponse(
	totalShards: Int, 
	successfulShards: Int,
	failedShards: Int,
	shardFailures: Seq[ShardOperationFailedException]
) extends Response

class RefreshExecutor extends Executor[RefreshRequest, RefreshResponse]{
	def execute(req: RefreshRequest, client: Client)(implicit ec: ExecutionContext): Future[RefreshResponse] = {
		// The promise connects the callback to the returned future, and onResponse or onFailure
		// completes it.
		val promise = Promise[RefreshResponse]()
		client.admin()
			.indices()
			.prepareRefresh(req.index.value)
			.execute(
				new ActionListener[EsRefreshResponse]{
					def onResponse(response: EsRefreshResponse){
						// A partly failed refresh still succeeds here; failed shards appear only
						// in the counts and the failure list.
						promise.success(
							RefreshResponse(
								response.getTotalShards(),
								response.getSuccessfulShards(),
								response.getFailedShards(),
								response.getShardFailures().toSeq
							)
						)
					}
					def onFailure(e: Throwable){
						// Request errors fail the future with the same exception, unwrapped.
						promise.failure(e)
					}
				}
			)
		promise.future
	}
}

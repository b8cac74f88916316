/*
 * Flushes one Elasticsearch index and returns its per-shard outcome as a Future. The client's
 * ActionListener callback is bridged to a Promise in the same way as the exists check.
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
import org.elasticsearch.action.ActionListener
import org.elasticsearch.action.admin.indices.flush.FlushResponse
import org.elasticsearch.action.ShardOperationFailedException

case class FlushIndexRequest(index: Index) extends Request

case class FlushIndexResponse(totalShards: Int, successfulShards: Int, failedShards: Int, shardFailures: List[ShardOperationFailedException] )extends Response{
	/**
	 * Compares only successful against total shards. For example, 5 total with 4 successful gives
	 * false, while 0 total with 0 successful gives true.
	 */
	val flushed = successfulShards == totalShards
}

class FlushIndexExecutor extends Executor[FlushIndexRequest, FlushIndexResponse] {
	def execute(req: FlushIndexRequest, client: Client)(implicit ec: ExecutionContext): Future[FlushIndexResponse] = {
		val promise = Promise[FlushIndexResponse]

    	val listener = new ActionListener[FlushResponse]{
      		def onResponse(response: FlushResponse) {
        		promise.success(FlushIndexResponse(
        				response.getTotalShards(), 
        				response.getSuccessfulShards(), 
        				response.getFailedShards(),
        				response.getShardFailures.toList
        		))}
      		// Only a failure of the whole request fails the future; failures on single shards are
      		// carried in the successful response instead.
      		def onFailure(e: Throwable){promise.failure(e)}}

		client.admin().indices().prepareFlush(req.index.value).execute(listener)
		promise.future
	}
}

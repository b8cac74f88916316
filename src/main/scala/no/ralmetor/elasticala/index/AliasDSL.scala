/*
 * Builds alias-change requests from add and remove actions and runs them against an Elasticsearch
 * cluster. The DSL methods only assemble case values; IndicesAliasesExecutor copies each action,
 * in sequence order, onto one prepareAliases builder and sends it in a single call. The listener
 * then completes a Future with the acknowledged flag or the client's error.
 */
package no.ralmetor.elasticala.index

import scala.concurrent.{ExecutionContext, Future, Promise}

import org.elasticsearch.client.Client

import no.ralmetor.elasticala.{Executor, Index, Request, Response}
import no.ralmetor.elasticala.search.Query
import org.elasticsearch.action.ActionListener

trait AliasDSL {

	def aliases(actions: Action*) = AliasesRequest(actions)

	def add(index: Index, alias: String) = AddIndexAction(index, alias, None)
	/**
	 * Some(filter) makes the executor use the three-argument addAlias, passing the query's
	 * builder.
	 */
	def add(index: Index, alias: String, filter: Query) = AddIndexAction(index, alias, Some(filter))

	def remove(index: Index, alias: String) = RemoveIndexAction(index, alias)

}

/**
 * Sealed, so the match in execute covers every action kind.
 */
sealed trait Action

case class AddIndexAction(index: Index, alias: String, filter: Option[Query]) extends Action
case class RemoveIndexAction(index: Index, alias: String) extends Action

case class AliasesRequest(actions: Seq[Action]) extends Request
case class AliasesResponse(acknowledged: Boolean) extends Response

class IndicesAliasesExecutor extends Executor[AliasesRequest, AliasesResponse]{
	import org.elasticsearch.action.admin.indices.alias.IndicesAliasesResponse
	def execute(req: AliasesRequest, client: Client)(implicit ec: ExecutionContext): Future[AliasesResponse] = {
		val promise = Promise[AliasesResponse]

		val listener = new ActionListener[IndicesAliasesResponse] {
			def onResponse(response: IndicesAliasesResponse){
				promise.success(AliasesResponse(response.isAcknowledged))
			}

		    def onFailure(e: Throwable){
		    	promise.failure(e)
		    }
		}

		val builder = client.admin().indices().prepareAliases()
		req
			.actions
			.foreach{
				case AddIndexAction(Index(index), alias, None) => 
					builder.addAlias(index, alias)
				case AddIndexAction(Index(index), alias, Some(query)) => 
					builder.addAlias(index, alias, query.builder)
				case RemoveIndexAction(Index(index), alias) => 
					builder.removeAlias(index, alias)
			}
		
		// Returns without waiting; the future completes only when the listener is called.
		builder.execute(listener)

		promise.future
	}
}

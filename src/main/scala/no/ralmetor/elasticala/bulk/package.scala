/*
 * Wraps the Elasticsearch Java client's callback API in Scala Futures for single writes and for
 * bulk writes of them. A BulkableExecutor builds and runs one request, adds that request to a bulk
 * builder, and turns each bulk item's outcome into a typed success or failure. BulkExecutor fills
 * one bulk builder with every request through that per-item executor and splits the item results
 * into successes and failures. BulkDSL only builds the BulkRequest value that a BulkExecutor then
 * runs.
 */
package no.ralmetor.elasticala

import scala.concurrent.{ExecutionContext, Future, Promise}

import org.elasticsearch.action.{ActionListener, ActionRequestBuilder, ActionWriteResponse}
import org.elasticsearch.action.bulk.{BulkItemResponse, BulkRequestBuilder, BulkResponse => EsBulkResponse}
import org.elasticsearch.action.WriteConsistencyLevel

import com.typesafe.scalalogging.StrictLogging

package object bulk {
	import org.elasticsearch.client.Client

	trait BulkableRequest extends Request
	trait BulkableResponse extends Response

	case class BulkFailure(id: String, indexType: IndexType, message: String)
	object BulkFailure{
		/**
		 * The failed item keeps its id and message, and its index and type are joined into one
		 * IndexType.
		 */
		def apply(res: BulkItemResponse.Failure): BulkFailure = BulkFailure(res.getId, api.toIndex(res.getIndex) / res.getType, res.getMessage)
	}
	trait BulkableExecutor[
			Req 		<: BulkableRequest, 
			EsResponse 	<: ActionWriteResponse, 
			Builder 	<: ActionRequestBuilder[_,EsResponse,_], 
			Res 		<: BulkableResponse] extends Executor[Req, Res] with StrictLogging{
		
		
		/**
		 * The listener completes the promise from the client's callback, so the returned future
		 * finishes only when Elasticsearch answers.
		 */
		final def execute(req: Req, client: Client)(implicit ec: ExecutionContext): Future[Res] = {
			val promise: Promise[Res] = Promise[Res]()
			val listener = new ActionListener[EsResponse] {
				def onResponse(response: EsResponse) {
					promise.success(toElasticala(response))
				}
				def onFailure(e: Throwable) {
					logger.warn(s"Failure executing request: $req", e)
					promise.failure(e)
				}
			}
			val builder = build(client, req)
			builder.execute(listener)
			promise.future
		}
		
		def addRequest(req: Req, client: Client, builder: BulkRequestBuilder):Unit
		
		protected def toElasticala(esResp: EsResponse): Res
		
		protected def build(client: Client, req: Req): Builder
		
		/**
		 * The cast is sound only for items that this same executor's addRequest put into the bulk.
		 */
		final def toResponse(req: BulkItemResponse): Either[BulkFailure, Res] = {
			if(req.isFailed) Left(BulkFailure(req.getFailure))
			else Right(toElasticala(req.getResponse.asInstanceOf[EsResponse]))
		}
	}
	
	case class BulkRequest[Req <: BulkableRequest, Res <: BulkableResponse](
			refresh: Boolean, 
			consistencyLevel: WriteConsistencyLevel, 
			reqs: Traversable[Req]) extends Request
	
	case class BulkResponse[Res <: BulkableResponse](res: Traversable[Res], failures: Traversable[BulkFailure]) extends Response
	
	class BulkExecutor[Req <: BulkableRequest, Res <: BulkableResponse](executor: BulkableExecutor[Req, _, _, Res])
			extends Executor[BulkRequest[Req, Res], BulkResponse[Res]] with StrictLogging{
		
		override def execute(req: BulkRequest[Req, Res], client: Client)(implicit ec: ExecutionContext): Future[BulkResponse[Res]] = {
			val promise: Promise[BulkResponse[Res]] = Promise[BulkResponse[Res]]()
			val listener = new ActionListener[EsBulkResponse] {
				def onResponse(response: EsBulkResponse) {
					// Item order is kept, and item failures don't fail the future. For example,
					// three items with one failure give two successes and one BulkFailure. Only a
					// failure of the whole bulk call reaches onFailure.
					val responses = response.getItems.toList.map{executor.toResponse}
					val failures = responses.collect{case Left(f) => f}
					if(failures.nonEmpty)
						logger.warn("Failures executing bulk request: {}, failures: {}", req, failures)
					val successes = responses.collect{case Right(r) => r}
					promise.success(BulkResponse(successes, failures))
				}
				
				def onFailure(e: Throwable) {
					promise.failure(e)
				}
			}
			
			val b = client.prepareBulk()
				.setRefresh(req.refresh)
				.setConsistencyLevel(req.consistencyLevel)
			
			// Every request must be added before execute is called on the builder.
			req.reqs.foreach{executor.addRequest(_, client, b)}
			
			b execute listener
			promise.future
		}
	}
	
	trait BulkDSL{
		/**
		 * The implicit BulkExecutor is required where bulk is called, but this method doesn't use
		 * it.
		 */
		def bulk[Req <: BulkableRequest, Res <: BulkableResponse](
				reqs: Traversable[Req], 
				refresh: Boolean = false, 
				consistencyLevel: WriteConsistencyLevel = WriteConsistencyLevel.DEFAULT)(implicit bulkExecutor: BulkExecutor[Req, Res]): BulkRequest[Req, Res] = 
			BulkRequest(refresh, consistencyLevel, reqs)
	}
	
}

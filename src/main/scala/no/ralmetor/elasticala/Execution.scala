/*
 * Defines the Request and Response marker traits, the Executor contract that turns a request into
 * a Future of its response using a raw Elasticsearch client, and the default Executor instances.
 * Because these instances live in Executor's companion object, implicit search for an Executor
 * finds them without imports. Some instances are built from other implicits: search needs an
 * aggregation-results handler, and bulk wraps a per-request executor.
 */
package no.ralmetor.elasticala

import scala.concurrent.ExecutionContext
import scala.concurrent.Future

import org.elasticsearch.action.{ ActionRequestBuilder, ActionWriteResponse }
import org.elasticsearch.{ client => esc }

import no.ralmetor.elasticala.index._
import no.ralmetor.elasticala.bulk.BulkableResponse
import no.ralmetor.elasticala.search.SearchExecutor
import no.ralmetor.elasticala.bulk.BulkableRequest
import no.ralmetor.elasticala.bulk.BulkableExecutor
import no.ralmetor.elasticala.document.GetExecutor
import no.ralmetor.elasticala.document.UpdateExecutor
import no.ralmetor.elasticala.document.DeleteExecutor
import no.ralmetor.elasticala.document.IndexExecutor
import no.ralmetor.elasticala.bulk.BulkExecutor
import no.ralmetor.elasticala.search.AggregationResultsHandler
import no.ralmetor.elasticala.search.Aggregations
import no.ralmetor.elasticala.search.AggregationResults
import no.ralmetor.elasticala.search.SearchScrollExecutor
import no.ralmetor.elasticala.search.CountExecutor
import no.ralmetor.elasticala.mapping.MappingExecutor

trait Request
trait Response
	
/**
 * The client is passed in on each call rather than held by the executor, so one shared instance
 * can serve every Client.
 */
trait Executor[Req <: Request, Res <: Response]{
	def execute(req: Req, client: esc.Client)(implicit ec: ExecutionContext): Future[Res]
}

object Executor {
	
	/**
	 * A def rather than a val, because each pairing of aggregation and result types needs its own
	 * instance; it resolves only when a matching handler is in implicit scope.
	 */
	implicit def searchExecutor[
		As <: Aggregations, 
		ARs <: AggregationResults
	](implicit arh: AggregationResultsHandler[As, ARs]): SearchExecutor[As, ARs] = new SearchExecutor[As, ARs]()
	
	implicit val scrollExecutor: SearchScrollExecutor = new SearchScrollExecutor()
	implicit val countExecutor: CountExecutor = new CountExecutor()
	implicit val mappingExecutor: MappingExecutor = new MappingExecutor()
	implicit def indexingExecutor[T]: IndexExecutor[T] = new IndexExecutor[T]()
	implicit val getExecutor: GetExecutor = new GetExecutor()
	implicit val updateExecutor: UpdateExecutor = new UpdateExecutor()
	implicit val deleteExecutor: DeleteExecutor = new DeleteExecutor()
	
	implicit val deleteIndexExecutor: DeleteIndexExecutor = new DeleteIndexExecutor()
	implicit val createIndexExecutor: CreateIndexExecutor = new CreateIndexExecutor()
	implicit val existsIndexExecutor: ExistsIndexExecutor = new ExistsIndexExecutor()
	implicit val refreshExecutor: RefreshExecutor = new RefreshExecutor()
	implicit val indicesAliasesExecutor: IndicesAliasesExecutor = new IndicesAliasesExecutor()
	implicit val flushExecutor: FlushIndexExecutor = new FlushIndexExecutor()

	/**
	 * Lifts a BulkableExecutor into a BulkExecutor and resolves only when one exists for these
	 * exact request, response and builder types.
	 */
	implicit def bulkExecutor[
		Req <: BulkableRequest,
		EsResponse <: ActionWriteResponse, 
		Builder <: ActionRequestBuilder[_, EsResponse, _], 
		Res <: BulkableResponse
	](implicit executor: BulkableExecutor[Req, EsResponse, Builder, Res]): BulkExecutor[Req, Res] = new BulkExecutor[Req, Res](executor)
	
}

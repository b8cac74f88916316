/*
 * Builds Elasticsearch document requests (index, get, update, delete) as immutable case classes,
 * and provides executors that turn them into Java client request builders and turn the Java
 * responses back into Scala response classes. DocumentDSL supplies the index and type; its `/`
 * binds an id. The index, update and delete executors are bulkable: build configures a builder,
 * addRequest appends that same builder to a bulk request, and toElasticala converts each result.
 * GetExecutor runs on its own, turning the client's ActionListener callbacks into a Future through
 * a Promise.
 */
package no.ralmetor.elasticala.document

import scala.concurrent.ExecutionContext
import scala.concurrent.Future
import scala.concurrent.Promise
import scala.collection.JavaConverters.mapAsJavaMapConverter
import org.elasticsearch.action.ActionListener
import org.elasticsearch.action.WriteConsistencyLevel
import org.elasticsearch.action.bulk.BulkRequestBuilder
import org.elasticsearch.action.delete.{DeleteRequestBuilder => JDeleteRequestBuilder, DeleteResponse => JDeleteResponse}
import org.elasticsearch.action.get.{GetResponse => JGetResponse}
import org.elasticsearch.action.index.{IndexRequestBuilder, IndexResponse => JIndexResponse}
import org.elasticsearch.action.update.{UpdateRequestBuilder, UpdateResponse => JUpdateResponse}
import org.elasticsearch.client.Client
import org.elasticsearch.script.{Script, ScriptService}
import no.ralmetor.elasticala.Index
import no.ralmetor.elasticala.Request
import no.ralmetor.elasticala.Response
import no.ralmetor.elasticala.Type
import no.ralmetor.elasticala.Executor
import no.ralmetor.elasticala.bulk.BulkableExecutor
import no.ralmetor.elasticala.bulk.BulkableRequest
import no.ralmetor.elasticala.bulk.BulkableResponse

/**
 * Whatever mixes this in supplies index and type, and every request built here carries those two
 * values.
 */
trait DocumentDSL {
  protected def index: Index
  protected def `type`: Type
  type Id = String
  
  /**
   * Holds one document id, so each request made from it targets that document; instances come from
   * `/`.
   */
  case class Docable(id: Id){
    def put[Source: DocSource](
        source: Source, 
        refresh: Boolean = false, 
        version: Option[Long] = None,
        parent: Option[String] = None
      ): IndexRequest[Source] =
        // The id goes in as Some, so IndexExecutor calls setId; the top-level put passes None
        // instead.
        IndexRequest(index, `type`, Some(id), version, refresh, parent, source)
    
    def get: GetRequest = GetRequest(index, `type`, id)
    
    def delete(
        refresh: Boolean = false, 
        version: Option[Long] = None,
        parent: Option[String] = None,
        consistencyLevel: WriteConsistencyLevel = WriteConsistencyLevel.DEFAULT
      ) = DeleteRequest(index, `type`, id, refresh, version, parent, consistencyLevel)
    
    /**
     * The script is later sent as an inline groovy script with params as its variables; update
     * takes no version or parent.
     */
    def update(script: String, params: Map[String, Object], refresh: Boolean = false) = 
      UpdateRequest(index, `type`, id, script, params, refresh) 
  }
  
  /**
   * For example `dsl / "42"` followed by `.get` yields GetRequest(index, type, "42").
   */
  def /(id: String) = Docable(id)
  
  def put[Source: DocSource](
      source: Source, 
      refresh: Boolean = false, 
      version: Option[Long] = None,
      parent: Option[String] = None
    ): IndexRequest[Source] = 
      // With id None, IndexExecutor never calls setId, so the id is left for the server to assign.
      IndexRequest(index, `type`, None, version, refresh, parent, source)
  
}

case class IndexRequest[Source: DocSource](
    index: Index, 
    `type`: Type, 
    id: Option[String], 
    version: Option[Long], 
    refresh: Boolean, 
    parent: Option[String],
    source: Source
  ) 
  extends BulkableRequest {
  /**
   * The DocSource instance converts the source when the request is constructed; build then matches
   * the result as either JsonDocument or MapDocument.
   */
  val doc = implicitly[DocSource[Source]].toSource(source)
}

case class IndexResponse(
    index: Index, 
    `type`: Type, 
    id: String, 
    version: Long, 
    created: Boolean
  ) extends BulkableResponse

class IndexExecutor[T] 
  extends BulkableExecutor[IndexRequest[T], JIndexResponse, IndexRequestBuilder, IndexResponse]{
    
  override def build(client: Client, req: IndexRequest[T]): IndexRequestBuilder = {
      import req._
    val builder = client.prepareIndex(index.value, `type`.value)
      .setRefresh(refresh)
    // A JSON string is passed through unchanged, while a Scala map is first converted to a Java
    // map for the client.
    doc match {
      case JsonDocument(source) => builder.setSource(source)
      case MapDocument(source) => builder.setSource(source.asJava)
        
    }
    // Optional settings are applied only when present; a None leaves that builder setting
    // untouched.
    id.foreach{ id => builder.setId(id) }
    version.foreach{ version => builder.setVersion(version) }
    parent.foreach{ parent => builder.setParent(parent) }
    builder
  }
  
  override def toElasticala(response: JIndexResponse): IndexResponse = 
    IndexResponse(
      Index(response.getIndex), 
      Type(response.getType),  
      response.getId, 
      response.getVersion, 
      response.isCreated
    )
  
  /**
   * Reuses build, so a request added to a bulk request is configured exactly like one run alone.
   */
  override def addRequest(req: IndexRequest[T], client: Client, builder: BulkRequestBuilder): Unit = {
    builder.add(build(client, req))
  }
}

case class GetRequest(index: Index, `type`: Type, id: String) extends Request
case class GetResponse(index: Index, `type`: Type,  id: String, version: Long, source: JsonDocument) extends Response
/**
 * Used as the failure value of a get whose document does not exist.
 */
case class DocumentNotFound(index: Index, `type`: Type, id: String) extends Exception
case class DocumentNotUpdate(index: Index, `type`: Type, id: String) extends Exception

class GetExecutor extends Executor[GetRequest, GetResponse]{
  def execute(req: GetRequest, client: Client)(implicit ec: ExecutionContext): Future[GetResponse] = {
    // The Promise is completed from whichever listener callback fires, and its future is returned
    // at once.
    val promise = Promise[GetResponse]
    import req._
    client.prepareGet(index.value, `type`.value, id).execute(
      new ActionListener[JGetResponse]{
        def onResponse(response: JGetResponse): Unit = {
          // The client reports a missing document as a normal response, so it is turned into a
          // failure here.
          if(response.isExists){
            promise success GetResponse(
                Index(response.getIndex), 
                Type(response.getType),  
                response.getId, 
                response.getVersion, 
                JsonDocument(response.getSourceAsString)
              )
          } else {
            // Fields are taken from the request, because the response is only trusted once it is
            // known to exist.
            promise failure DocumentNotFound(req.index, req.`type`, req.id)
          }
        }
        // Client errors reach the caller's future unchanged.
        def onFailure(e: Throwable): Unit = promise failure e 
      }
    )
    promise.future
  }
}

case class UpdateRequest(index: Index, `type`: Type,  id: String, script: String, params: Map[String, Object], refresh: Boolean) 
	extends BulkableRequest
case class UpdateResponse(index: Index, `type`: Type,  id: String, version: Long) extends BulkableResponse 

/**
 * Can run an update on its own as an Executor, or add it to a bulk request as a BulkableExecutor.
 */
class UpdateExecutor 
	extends Executor[UpdateRequest, UpdateResponse] 
	with BulkableExecutor[UpdateRequest, JUpdateResponse, UpdateRequestBuilder, UpdateResponse]{
  
  def build(client: Client, req: UpdateRequest): UpdateRequestBuilder = {
    import req._
    client
      .prepareUpdate(index.value, `type`.value, id)
      .setRefresh(refresh)
      .setScript(new Script(script, ScriptService.ScriptType.INLINE, "groovy", params.asJava))
  }
  
  def toElasticala(response: JUpdateResponse): UpdateResponse = 
	UpdateResponse(Index(response.getIndex), Type(response.getType), response.getId, response.getVersion)
  
  override def addRequest(req: UpdateRequest, client: Client, builder: BulkRequestBuilder): Unit = 
    builder.add(build(client, req))
}

case class DeleteRequest(
    index: Index, 
    `type`: Type, 
    id: String, 
    refresh: Boolean, 
    version: Option[Long], 
    parent: Option[String],
    consistencyLevel: WriteConsistencyLevel
  ) 
  extends BulkableRequest
case class DeleteResponse(found: Boolean, index: Index, `type`: Type, id: String, version: Long) 
  extends BulkableResponse

class DeleteExecutor 
  extends BulkableExecutor[DeleteRequest, JDeleteResponse, JDeleteRequestBuilder, DeleteResponse]{
  override def toElasticala(response: JDeleteResponse): DeleteResponse = 
    // found is copied from the response, so a delete that found nothing still yields a
    // DeleteResponse, with found set to false.
    DeleteResponse(response.isFound, Index(response.getIndex), Type(response.getType), response.getId, response.getVersion)
  
  override def build(client: Client, req: DeleteRequest): JDeleteRequestBuilder = {
    import req._
    val builder = client.prepareDelete(index.value, `type`.value, id)
    	.setRefresh(refresh)
    	.setConsistencyLevel(consistencyLevel)
    // Version and parent are set only when given, just as in IndexExecutor.build.
    version.foreach{ version => builder.setVersion(version) }
    parent.foreach{ parent => builder.setParent(parent) }
    builder
  }
  
  override def addRequest(req: DeleteRequest, client: Client, builder: BulkRequestBuilder): Unit = {
    builder.add(build(client, req))
  }
}

/*
 * Builds Elasticsearch search and scroll requests from a small DSL and runs them through the Java
 * client, turning listener callbacks into Futures. SearchDSL fills in defaults and uses an
 * implicit AggregationsBuilder to fix the request's aggregation type. SearchExecutor turns a
 * SearchRequest into one search builder and maps the reply, aggregations included, through an
 * AggregationResultsHandler. A scroll id from a search reply feeds SearchScrollRequest, which
 * SearchScrollExecutor uses to fetch the following pages.
 */
package no.ralmetor.elasticala.search

import scala.concurrent.ExecutionContext
import scala.concurrent.Promise
import scala.concurrent.duration.Duration
import org.elasticsearch.action.search.SearchType
import org.elasticsearch.common.unit.TimeValue
import no.ralmetor.elasticala.{Executor, IndexesTypes, Request, Response}
import org.elasticsearch.action.ActionListener
import org.elasticsearch.client.Client
import no.ralmetor.elasticala.api
import scala.concurrent.Future
import org.elasticsearch.search.SearchHit
import com.typesafe.scalalogging.LazyLogging

trait SearchDSL {
  
  def indexesTypes: IndexesTypes
  
  /**
   * The result type comes from the implicit builder's member type A, so the aggregations argument
   * decides the SearchRequest type. The defaults give a match-all query returning the first 10
   * hits with no scroll.
   */
  def search[As](query: Query = api.query.matchAll, 
      from: Long               = 0, 
      size: Int                = 10,
      searchType: SearchType   = SearchType.QUERY_THEN_FETCH,
      sort:Sorting             = DefaultSorting,
      source: Source           = api.string2Source(""),
      terminate_after: Boolean = false,
      version: Boolean         = false,
      scroll: ScrollDuration   = NoScroll,
      aggregations: As         = NoAggregations)(implicit aggBuilder: AggregationsBuilder[As]): SearchRequest[aggBuilder.A] = 
     SearchRequest(indexesTypes, query, from, size, searchType, sort, source, terminate_after, version, scroll, aggBuilder.build(aggregations))
     
  /**
   * Lazy because indexesTypes is abstract: an eager val would run during trait initialisation,
   * before an implementing class's val is set.
   */
  lazy val search:SearchRequest[NoAggregations.type] = search()(AggregationsBuilder.noAggregationsBuilder)
  
  /**
   * The scroll id is read from an earlier response; it is None there when the search set no
   * scroll.
   */
  def scroll(time: Duration, scrollId: ScrollId): SearchScrollRequest = 
    SearchScrollRequest(time, scrollId)
  
}

case class SearchRequest[As <: Aggregations](
    indexesTypes: IndexesTypes,
    query: Query,
    from: Long,
    size: Int,
    searchType: SearchType,
    sort:Sorting,
    source: Source,
    terminate_after: Boolean,
    version: Boolean,
    scroll: ScrollDuration,
    aggregations: As ) extends Request{
  /**
   * Exposes the aggregation type as a member so callers can name it without the type parameter.
   */
  type Aggs = As
  def indexes =  indexesTypes.indexes
}

case class SearchResponse[ARs <: AggregationResults](totalHits: Long, maxScore: Float, hits: Seq[SearchHit], scrollId: Option[ScrollId], aggregations: ARs) extends Response{
  type Aggs = ARs
}

class SearchExecutor[As <: Aggregations, ARs <: AggregationResults](implicit arh: AggregationResultsHandler[As, ARs]) extends Executor[SearchRequest[As], SearchResponse[ARs]] with LazyLogging{
  override def execute(req: SearchRequest[As], client: Client)(implicit ec: ExecutionContext): Future[SearchResponse[ARs]] = {
    
    // The promise bridges the client's callbacks to a Future and is completed once, by onResponse
    // or onFailure.
    val promise = Promise[SearchResponse[ARs]]
    
    val al = new ActionListener[org.elasticsearch.action.search.SearchResponse] {
      override def onResponse(res: org.elasticsearch.action.search.SearchResponse) {
        logger.debug("Got response from query: {}", req)
        // A null scroll id becomes None through Option. The handler gets the request's
        // aggregations and a lookup into the response's aggregation map, and builds the typed
        // results from them.
        val r = SearchResponse(res.getHits.totalHits(), res.getHits.maxScore(), Vector(res.getHits.hits():_*), Option(res.getScrollId).map(ScrollId), arh.toResult(req.aggregations, res.getAggregations.asMap().get(_)))
        promise.success(r)
      }
      override def onFailure(t: Throwable){
        logger.warn("Failure executing query", t)
        promise.failure(t)
      }
    }
    
    // Every later step mutates this same builder b, so sorts, source filtering, scroll and
    // aggregations must all be added before execute.
    val b =  client
    .prepareSearch(req.indexesTypes.indexes.map(_.value):_*)
    .setTypes(req.indexesTypes.types.map(_.value):_*)
    .setSize(req.size)
    .setExplain(true)
    .setFrom(req.from.toInt)
    .setQuery(req.query.builder)
    .setSearchType(req.searchType)
    .setVersion(req.version)

    // Flattens the fixed-arity Sorting cases in order, so s1 is the primary key; for example,
    // Sort2(a, b) adds a and then b.
    val sorts = req.sort match {
      case DefaultSorting => Nil
      case Sort1(s1) => List(s1)
      case Sort2(s1, s2) => List(s1, s2)
      case Sort3(s1, s2, s3) => List(s1, s2, s3)
      case Sort4(s1, s2, s3, s4) => List(s1, s2, s3, s4)
      case Sort5(s1, s2, s3, s4, s5) => List(s1, s2, s3, s4, s5)
      case Sort6(s1, s2, s3, s4, s5, s6) => List(s1, s2, s3, s4, s5, s6)
    }
    sorts.foreach(s => b.addSort(s.builder))
    // An empty name filters nothing, so the default source, "", keeps the whole source.
    val include = req.source.include.filter(_.nonEmpty)
    // Source filtering is set only when there is something to filter. For example, include "title"
    // sends ["title"] and [], while the default sends nothing.
    if(include.nonEmpty || req.source.exclude.nonEmpty)
      b.setFetchSource(include.toArray, req.source.exclude.toArray)

    req.scroll match {
      case NoScroll =>
      // For example, a duration of 1 minute becomes 60000 ms of scroll keep-alive.
      case DoScroll(duration) => b.setScroll(TimeValue.timeValueMillis(duration.toMillis))
    }
    // The aggregations add themselves by calling back into the builder's addAggregation.
    req.aggregations.build(b.addAggregation)
    b.execute(al)
    promise.future
  }
}

/**
 * Asks for the next page of a scrolling search, renewing its keep-alive for the given duration.
 */
case class SearchScrollRequest(duration: Duration, scrollId: ScrollId) extends Request
case class SearchScrollResponse(totalHits: Long, scrollId:ScrollId, maxScore: Float, hits: Seq[SearchHit]) extends Response 

class SearchScrollExecutor extends Executor[SearchScrollRequest, SearchScrollResponse] {
  override def execute(req: SearchScrollRequest, client: Client)(implicit ec: ExecutionContext): Future[SearchScrollResponse] = {
    val promise = Promise[SearchScrollResponse]
    
    val al = new ActionListener[org.elasticsearch.action.search.SearchResponse] {
      override def onResponse(res: org.elasticsearch.action.search.SearchResponse) {
        // Unlike SearchResponse, the scroll id here is wrapped directly rather than through
        // Option, so this response type always carries one.
        val r = SearchScrollResponse(res.getHits.totalHits, ScrollId(res.getScrollId), res.getHits.maxScore, Vector(res.getHits.hits():_*))
        promise.success(r)
      }
      override def onFailure(t: Throwable){
        promise.failure(t) 
      }
    }
    
    val b =  client
    .prepareSearchScroll(req.scrollId.value)
    .setScroll(TimeValue.timeValueMillis(req.duration.toMillis))
    b.execute(al)
    promise.future
  }
}

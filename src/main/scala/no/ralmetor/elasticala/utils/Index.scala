/*
 * Copies the documents a query matches from one index to another, possibly across clients, by
 * scrolling through the source in batches. The first search opens a scroll. Each step then
 * bulk-indexes the current batch into the target while fetching the next one, and stops at the
 * first empty batch. copyBetweenIndexes takes the same path, using one client as both source and
 * target.
 */
package no.ralmetor.elasticala.utils

import org.slf4j.LoggerFactory
import org.elasticsearch.search.SearchHit

import scala.concurrent.{Future, ExecutionContext}
import scala.concurrent.duration._


import no.ralmetor.elasticala._
import no.ralmetor.elasticala.document.JsonDocument
import no.ralmetor.elasticala.search._
import no.ralmetor.elasticala.search.AggregationsBuilder._
import no.ralmetor.elasticala.search.AggregationResultsHandler.NoAggregationsResultHandler

object index {
  
  
  def copyBetweenClients(
		from: Client, 
		to: Client, 
		fromIndex: Index,
		toIndex: Index, 
		query: Query = api.query.matchAll, 
		batchSize: Int = 1000, 
		sort: Sorting = DefaultSorting, 
		scroll: DoScroll = DoScroll(5.minutes)
  )(implicit ec: ExecutionContext): Future[Unit] = {
    val logger = LoggerFactory.getLogger("no.ralmetor.elasticala.utils.index.copyBetweenClients")
    
    def indexHits(res: Seq[SearchHit]): Future[Unit] ={
      logger.debug("index, hits: {}", res.size)
      // Each copy keeps the hit's type and source JSON; the hit's id is not passed to the put.
      val indexRequests = for(hit <- res ) yield toIndex / hit.`type` put new JsonDocument(hit.sourceAsString)
      
      (to execute api.bulk(indexRequests)).map(_ => ())
    }
    
    def fetchNext(scrollId: ScrollId): Future[(Seq[SearchHit], ScrollId)] = {
      logger.debug("fetchNext")
      from.execute(fromIndex.scroll(scroll.duration,scrollId)).map { res => 
        res.hits -> res.scrollId
      }
    }
    
    // Indexes the current batch while fetching the next one, until a batch comes back empty
    def next(resp: (Seq[SearchHit], ScrollId)): Future[Unit] = {
      logger.debug("next: {}", resp)
      val (hits, scrollId) = resp
      if(hits.isEmpty){
        logger.debug("Last hits found")
        Future.successful(Unit)
      }else{ 
        // zip waits for both the bulk write and the next fetch, so a failure in either fails the
        // whole returned Future.
        indexHits(hits).zip(fetchNext(scrollId)).map(_._2).flatMap(next)
      }
    }
    
    val res = from.execute (fromIndex.search(query = query, size = batchSize, sort = sort, scroll = scroll)).map { res => 
      // If this first response has no scroll id, .get throws and the returned Future fails.
      res.hits -> res.scrollId.get
    }
    
    res.flatMap(next)
  }
  
  def copyBetweenIndexes(
		client: Client, 
		fromIndex: Index, 
		toIndex: Index, 
		query: Query = api.query.matchAll, 
		batchSize: Int = 1000, 
		sort: Sorting = DefaultSorting, 
		scroll: DoScroll = DoScroll(5.minutes)
  )(implicit ec: ExecutionContext): Future[Unit] = {
    copyBetweenClients(client, client, fromIndex, toIndex, query, batchSize, sort, scroll)
  }

}

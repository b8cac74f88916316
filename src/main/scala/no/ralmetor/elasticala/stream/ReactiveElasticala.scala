/*
 * Adds stream factory methods to an Elasticala client through an implicit conversion. subscriber
 * builds a BulkSubscriber that turns each element into a bulk request with the given builder.
 * Every publisher overload ends in the two-argument form, which makes a ScrollPublisher over the
 * wrapped client.
 */
package no.ralmetor.elasticala.stream

import scala.concurrent.duration.Duration
import scala.concurrent.ExecutionContext

import no.ralmetor.elasticala.{Client => ElasticalaClient, _}
import no.ralmetor.elasticala.bulk.BulkExecutor
import no.ralmetor.elasticala.bulk.BulkableRequest
import no.ralmetor.elasticala.bulk.BulkableResponse
import no.ralmetor.elasticala.search.AggregationsBuilder
import no.ralmetor.elasticala.search.DoScroll
import no.ralmetor.elasticala.search.NoAggregations
import no.ralmetor.elasticala.search.SearchRequest

object ReactiveElasticala {
	/**
	 * Importing ReactiveElasticala._ lets callers write client.publisher(...) or
	 * client.subscriber(...) directly on a client.
	 */
	implicit class ReactiveElastic(client: ElasticalaClient) {

	  /**
	   * The client argument shadows the wrapped one, so bulk requests go through the client passed
	   * here, not the one this class wraps.
	   */
	  def subscriber[T, Req <: BulkableRequest, Res <: BulkableResponse](client: ElasticalaClient, builder: T => Req, config: SubscriberConfig = SubscriberConfig())
	  (implicit ec: ExecutionContext, executor: BulkExecutor[Req, Res]): BulkSubscriber[T, Req, Res] = 
	    new BulkSubscriber[T, Req, Res](client, builder, config)
	  
	  def publisher(indexType: IndexType, elements: Long = Long.MaxValue, keepAlive: Duration = Duration("1min"))
	  (implicit ec: ExecutionContext): ScrollPublisher = {
	    // The keep-alive, one minute by default, is handed to DoScroll so the search is built as a
	    // scroll.
	    val scroll = DoScroll(keepAlive)
	    // Aggregations are left out because the publisher only accepts
	    // SearchRequest[NoAggregations.type].
	    publisher(indexType.search(scroll = scroll)(AggregationsBuilder.noAggregationsBuilder), elements)
	  }
	  
	  /**
	   * Uses Long.MaxValue as the element limit, matching the index-type overload's default.
	   */
	  def publisher(q: SearchRequest[NoAggregations.type])
        (implicit ec: ExecutionContext): ScrollPublisher = publisher(q, Long.MaxValue)
	    
	  /**
	   * Unlike subscriber, this always uses the wrapped client.
	   */
	  def publisher(q: SearchRequest[NoAggregations.type], elements: Long)
        (implicit ec: ExecutionContext): ScrollPublisher = new ScrollPublisher(client, q, elements)
	}
}

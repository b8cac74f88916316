package no.ralmetor.elasticala.stream

import scala.collection.mutable
import scala.concurrent.ExecutionContext
import scala.util.Failure
import scala.util.Success

import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

import com.typesafe.scalalogging.StrictLogging

import no.ralmetor.elasticala.{Client => ElasticalaClient, api}
import no.ralmetor.elasticala.bulk.BulkExecutor
import no.ralmetor.elasticala.bulk.BulkableRequest
import no.ralmetor.elasticala.bulk.BulkableResponse

/**
 * batchSize elements go into each bulk request.
 */
case class SubscriberConfig(batchSize: Int = 100)

/**
 * Turns each element into a request with builder and sends them through client as bulk requests
 * of config.batchSize. Upstream is asked for the next batch only when a bulk completes, and what
 * is left is sent when upstream completes.
 */
class BulkSubscriber[T, Req <: BulkableRequest, Res <: BulkableResponse](
		client: ElasticalaClient, 
		builder: T => Req, 
		config: SubscriberConfig
	)(implicit ec: ExecutionContext, executor: BulkExecutor[Req, Res]) extends Subscriber[T] with StrictLogging{
	
	private var subscription: Option[Subscription] = None
	private val batch = mutable.ArrayBuffer.empty[Req]
	
	override def onSubscribe(s: Subscription): Unit = {
		// Rule 2.5: a second subscription is cancelled.
		if(subscription.isDefined) s.cancel()
		else {
			subscription = Some(s)
			s.request(config.batchSize)
		}
	}
	
	override def onNext(t: T): Unit = {
		batch += builder(t)
		if(batch.size >= config.batchSize) send(requestMore = true)
	}
	
	override def onComplete(): Unit = {
		if(batch.nonEmpty) send(requestMore = false)
	}
	
	override def onError(t: Throwable): Unit = {
		logger.warn("Upstream failed, elements not yet sent: {}", batch.size.toString, t)
	}
	
	private def send(requestMore: Boolean): Unit = {
		val reqs = batch.toList
		batch.clear()
		client.execute(api.bulk(reqs))(executor, ec).onComplete{
			case Success(_) => 
				if(requestMore) subscription.foreach(_.request(config.batchSize))
			case Failure(e) => 
				// Only a failure of the whole bulk call gets here; item failures are logged by the
				// BulkExecutor. No more is asked for.
				logger.warn(s"Failure executing bulk request of ${reqs.size} elements", e)
				subscription.foreach(_.cancel())
		}
	}
}

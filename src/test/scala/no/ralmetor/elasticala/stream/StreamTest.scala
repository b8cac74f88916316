/*
 * Tests the reactive streams side. Scroll publishers are drained by a Collector that enforces
 * demand, and errors must arrive through onError. A BulkSubscriber fed by an Akka stream must
 * index every element. A JobManager actor must keep accepting jobs after a subscriber signals a
 * demand of Long.MaxValue.
 */
package no.ralmetor.elasticala.stream

import scala.collection.mutable.ListBuffer
import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Promise
import scala.concurrent.duration._
import scala.util.Try

import org.elasticsearch.index.IndexNotFoundException
import org.elasticsearch.search.SearchHit
import org.junit.Assert._
import org.junit.Test
import org.reactivestreams.{Subscriber, Subscription}

import akka.actor.{ActorSystem, Props}
import akka.pattern.ask
import akka.stream.ActorMaterializer
import akka.stream.actor.ActorPublisher
import akka.stream.scaladsl.{Sink, Source}
import akka.util.Timeout

import no.ralmetor.elasticala.{Index, api}
import no.ralmetor.elasticala.TestNode._
import no.ralmetor.elasticala.search.DoScroll
import ReactiveElasticala._

/**
 * Requests step hits at a time, each time the last step has arrived, and fails if more arrive than
 * it asked for.
 */
class Collector(step: Long) extends Subscriber[SearchHit] {
	/**
	 * Completed with the ids seen when the stream completes, or failed by onError or by excess
	 * hits.
	 */
	val done = Promise[List[String]]()
	private val ids = ListBuffer[String]()
	private var subscription: Subscription = _
	private var outstanding = 0L
	def onSubscribe(s: Subscription): Unit = { subscription = s; outstanding = step; s.request(step) }
	def onNext(hit: SearchHit): Unit = {
		ids += hit.id
		outstanding -= 1
		// Checked before re-requesting, so a hit beyond the demand fails done instead of being
		// covered by the next request.
		if(outstanding < 0) done.tryFailure(new AssertionError("more hits than requested"))
		// The next step is requested only after the previous step is used up, so outstanding
		// demand never exceeds step.
		if(outstanding == 0){ outstanding = step; subscription.request(step) }
	}
	def onError(t: Throwable): Unit = done.tryFailure(t)
	def onComplete(): Unit = done.trySuccess(ids.toList)
}

class StreamTest {
	private def collect(publisher: ScrollPublisher, step: Long = 4) = {
		val collector = new Collector(step)
		publisher.subscribe(collector)
		// Try keeps a failed stream as a value for the error tests.
		Try(await(collector.done.future))
	}
	
	@Test def publisherStreamsEveryHitOnDemand(): Unit = {
		val docs = newIndex("published") / "doc"
		indexAll(docs, (1 to 25).map(i => s"""{"n":$i}"""))
		val ids = collect(client.publisher(docs)).get
		assertEquals(25, ids.size)
		assertEquals((0 until 25).map(_.toString).toSet, ids.toSet)
		
		// elements caps the stream at 17 distinct hits out of 25.
		val limited = collect(client.publisher(docs, elements = 17)).get
		assertEquals(17, limited.distinct.size)
		// The hits with n in the range 0 to 12 number 12, served in scroll pages of 5.
		val fromSearch = collect(client.publisher(docs.search(query = api.query.range("n", 0, 12), size = 5, scroll = DoScroll(1.minute)))).get
		assertEquals(12, fromSearch.distinct.size)
	}
	
	@Test def errorsReachOnError(): Unit = {
		val docs = newIndex("errors") / "doc"
		indexAll(docs, List("{}"))
		// A request of zero is illegal under Reactive Streams and must reach onError as an
		// IllegalArgumentException.
		assertTrue(collect(client.publisher(docs), step = 0).failed.get.isInstanceOf[IllegalArgumentException])
		// A missing index fails the stream through onError rather than by throwing.
		assertTrue(collect(client.publisher(Index("missing") / "doc")).failed.get.isInstanceOf[IndexNotFoundException])
	}
	
	@Test def subscriberIndexesAStreamInBatches(): Unit = {
		val docs = newIndex("subscribed") / "doc"
		await(client.execute(docs.index.create))
		// With 250 elements and batches of 100, two bulks go out as the batches fill, and the last
		// 50 go out when the source completes.
		val subscriber = client.subscriber(client, (i: Int) => docs / i.toString put s"""{"v":$i}""", SubscriberConfig(batchSize = 100))
		val system = ActorSystem("subscriberTest")
		try {
			Source(1 to 250).runWith(Sink.fromSubscriber(subscriber))(ActorMaterializer()(system))
			val deadline = 20.seconds.fromNow
			def count() = { await(client.execute(docs.index.refresh)); await(client.execute(docs.count())).count }
			// The stream runs asynchronously, so the test refreshes and polls until 250 documents
			// are visible or 20 seconds pass.
			while(count() < 250 && deadline.hasTimeLeft) Thread.sleep(100)
			assertEquals(250L, count())
		} finally system.terminate()
	}
	
	@Test def jobManagerServesDemandBeyondTheIntRange(): Unit = {
		val system = ActorSystem("jobManagerTest")
		implicit val timeout = Timeout(5.seconds)
		try {
			val manager = system.actorOf(Props[JobManager])
			assertEquals(JobManager.JobAccepted, await(manager ? JobManager.Job("a")))
			val received = Promise[String]()
			ActorPublisher[JobManager.Job](manager).subscribe(new Subscriber[JobManager.Job] {
				// Long.MaxValue is a demand that no Int can hold.
				def onSubscribe(s: Subscription): Unit = s.request(Long.MaxValue)
				def onNext(job: JobManager.Job): Unit = received.trySuccess(job.payload)
				def onError(t: Throwable): Unit = received.tryFailure(t)
				def onComplete(): Unit = ()
			})
			assertEquals("a", await(received.future))
			// The buffer is empty now and the demand still beyond an Int: the manager must go on answering.
			assertEquals(JobManager.JobAccepted, await(manager ? JobManager.Job("b")))
		} finally system.terminate()
	}
}

/*
 * Exposes an Elasticsearch scroll search as a Reactive Streams publisher. Each subscriber gets its
 * own ScrollSubscription, which runs a typed actor system. That actor waits for Ready, then for
 * the first request, then alternates between fetching a page and serving hits from a queue.
 * Subscriber calls and client results reach the actor only as messages, so the queue and counter
 * are changed only while a message is handled. JobManager is a separate ActorPublisher that
 * buffers up to 100 jobs and releases them as demand allows.
 */
package no.ralmetor.elasticala.stream

import scala.collection.mutable
import scala.concurrent.ExecutionContext
import scala.concurrent.duration.Duration
import scala.concurrent.duration.MINUTES
import scala.util.Failure
import scala.util.Success

import org.elasticsearch.ElasticsearchException
import org.elasticsearch.search.SearchHit
import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription
import no.ralmetor.elasticala.search._
import akka.typed.ActorSystem
import akka.typed.ScalaDSL
import akka.typed.Props
import akka.typed.Behavior
import akka.stream.actor.ActorPublisher
import no.ralmetor.elasticala.Executor
import no.ralmetor.elasticala.Client

class ScrollPublisher private[stream](client: Client, search: SearchRequest[NoAggregations.type], elements: Long)(implicit ec: ExecutionContext) extends Publisher[SearchHit]{
	// Construction fails with IllegalArgumentException unless the request's scroll is a DoScroll.
	require(search.scroll match {case DoScroll(_) => true; case _ => false}, "Search Definition must have a scroll to be used as Publisher")
	
	
	override def subscribe(s: Subscriber[_ >: SearchHit]): Unit = {
		if(s == null) throw new NullPointerException("Rule 1.9: Subscriber cannot be null")
		
		val subscription: ScrollSubscription = new ScrollSubscription(client, search, s, elements)
		s.onSubscribe(subscription)
		// Ready is sent only after onSubscribe returns, so any requests made inside onSubscribe
		// are stashed by waitingForReady and replayed afterwards.
		subscription.ready()
	}
	
}

class ScrollSubscription(client: Client, search: SearchRequest[NoAggregations.type], subscriber: Subscriber[_ >: SearchHit], max: Long)(implicit ec: ExecutionContext) extends Subscription {
	
	
	def subscribeBehaviour = ScalaDSL.ContextAware[Protocol] {ctx =>
		
		
		
		// Counts hits delivered; a max of 0 means no limit.
		var processed = 0l
		val queue = mutable.Queue.empty[SearchHit]
		// The one-minute fallback applies only when the scroll is not a DoScroll.
		val keepAlive: Duration = Option(search.scroll).collect{case DoScroll(duration) => duration}.getOrElse(Duration(1, MINUTES))
		
		// With max 10, processed 8 and k 5, two hits are sent, then onComplete fires and the
		// system terminates; the remaining iterations send nothing.
		def send(k: Long): Unit = {
			require(queue.size >= k)
			
			for( i <- 0l until k){
				if(max == 0 || processed < max){
					subscriber.onNext(queue.dequeue())
					processed += 1l
					if(processed == max && max > 0){
						subscriber.onComplete()
						ctx.system.terminate()
					}
				}
			}
		}
		
		def resendMessages(msgs: List[Protocol]) = {
			msgs.foreach(msg => ctx.self ! msg)
		}
		
		// Only a Request starts the initial search; any other message is stashed until then.
		def readyForFirst(stash: List[Protocol]): Behavior[Protocol] = ScalaDSL.Total[Protocol]{message => 
			message match {
				case r @ Request(n) => 
					client.execute(search)(Executor.searchExecutor(AggregationResultsHandler.NoAggregationsResultHandler), ec).onComplete{
						case Success(response: SearchResponse[_]) if response.scrollId.isDefined => 
							ctx.self ! Response(response.hits, response.scrollId.get)
						case Success(_) => ctx.self ! Error(new IllegalStateException("should not have problems with the first response: the problem is most likely getting a scroll id"))
						case Failure(t) => ctx.self ! Error(t)
					}
					// The request itself is kept too, so ready sends its hits once the first page is in.
					resendMessages(r :: stash)
					fetching(Nil)
				case p => readyForFirst(stash :+ p)
			}
		}
		
		// With 3 hits queued and Request(10), the 3 are sent, Request(7) is queued to self and the
		// next page is fetched. Smaller requests are served straight from the queue.
		def ready(scroll: ScrollId): Behavior[Protocol] = ScalaDSL.Total[Protocol]{message =>
			message match {
				case Request(n) if n > queue.size => 
					
					client.execute(search.indexesTypes.scroll(keepAlive, scroll))(Executor.scrollExecutor, ec).onComplete{
						case Success(result) => 
							ctx.self ! Response(result.hits, result.scrollId)
						case Failure(t) => ctx.self ! Error(t)
					}
					// This is posted before switching to fetching, so fetching stashes it and
					// replays it once the page arrives.
					ctx.self ! Request(n - queue.size)
					send(queue.size)
					fetching(Nil)
				case Request(n) => 
					send(n)
					ScalaDSL.Same
			}
		}
		
		// Requests are held until a page arrives, then replayed in order against the refilled
		// queue.
		def fetching(messages: List[Protocol]): Behavior[Protocol] = ScalaDSL.Total{message => 
			message match {
				case req: Request => 
					require(queue.isEmpty)
					fetching(messages :+ req)
				case Response(r: SearchScrollResponse, scroll) => 
					subscriber.onError(new ElasticsearchException("Request terminated early or timed out"))
					ScalaDSL.Stopped
				case Error(t) => 
					subscriber.onError(t)
					ScalaDSL.Stopped
				// An empty page means the scroll is exhausted, so the stream completes.
				case Response(Nil, scroll) => 
					
					subscriber.onComplete()
					ScalaDSL.Stopped
				case Response(hits, scroll) =>
					queue.enqueue(hits:_*)
					messages.foreach(msg => ctx.self ! msg)
					ready(scroll)
			}
		}
		
		def waitingForReady(stash: List[Protocol]): Behavior[Protocol] = ScalaDSL.Total[Protocol]{message => 
			message match {
				case Ready => 
					resendMessages(stash)
					readyForFirst(Nil)
				case protocol => waitingForReady(stash :+ protocol)
			}
		}
		
		waitingForReady(Nil)
	}
	/**
	 * The random suffix gives each subscription its own actor system name.
	 */
	val system: ActorSystem[Protocol] = ActorSystem(s"scrollSubscription${math.round(math.random * Long.MaxValue)}", Props(subscribeBehaviour), executionContext = Some(ec))
	
	sealed trait Protocol
	case class Error(throwable: Throwable) extends Protocol
	case class Request(n: Long) extends Protocol
	case class Response(result: Seq[SearchHit], scrollId: ScrollId) extends Protocol
	object Ready extends Protocol
	
	private[stream] def ready(): Unit = {
		system ! Ready
	}
	
	def cancel(): Unit = {
		system.terminate()
	}
	
	def request(n: Long): Unit = {
		// Non-positive demand is reported through onError rather than thrown.
		if(n < 1) subscriber.onError(new IllegalArgumentException("Rule 3.9: Must request > 0 elements"))
		else system ! Request(n)
	}
}


object JobManager {
  final case class Job(payload: String)
  case object JobAccepted
  case object JobDenied
}

/**
 * Answers every Job with JobAccepted, or with JobDenied when the buffer already holds
 * MaxBufferSize jobs.
 */
class JobManager extends ActorPublisher[JobManager.Job] {
  import akka.stream.actor.ActorPublisherMessage._
  import JobManager._

  val MaxBufferSize = 100
  var buf = Vector.empty[Job]

  def receive = {
    case job: Job if buf.size == MaxBufferSize ⇒
      sender() ! JobDenied
    case job: Job ⇒
      sender() ! JobAccepted
      // A job is sent directly only when nothing is buffered, so earlier jobs keep their order.
      if (buf.isEmpty && totalDemand > 0)
        onNext(job)
      else {
        buf :+= job
        deliverBuf()
      }

    case Request(_) ⇒
      deliverBuf()
    case Cancel ⇒
      context.stop(self)
  }

  /**
   * With demand 3 and five buffered jobs, three are sent and two stay buffered.
   */
  @scala.annotation.tailrec
  final def deliverBuf(): Unit =
    if (totalDemand > 0 && buf.nonEmpty) {
      /*
       * totalDemand is a Long and can be larger than
       * Int.MaxValue, in that case we slice it into pieces
       */
      if (totalDemand <= Int.MaxValue) {
        val (use, keep) = buf.splitAt(totalDemand.toInt)
        buf = keep
        use foreach onNext
      } else {
        val (use, keep) = buf.splitAt(Int.MaxValue)
        buf = keep
        use foreach onNext
        // Only reached for demand above Int.MaxValue; it repeats until demand or the buffer runs
        // out.
        deliverBuf()
      }
    }
}

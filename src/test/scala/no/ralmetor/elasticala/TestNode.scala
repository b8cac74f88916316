/*
 * Shares one lazily started local node and its Client across all test classes, with Groovy loaded
 * and inline scripts on. It hands out unique index names so that tests never clash on the shared
 * node. indexAll bulk-indexes with refresh so tests can search right after.
 */
package no.ralmetor.elasticala

import java.nio.file.Files
import java.util.concurrent.atomic.AtomicInteger

import scala.concurrent.{Await, ExecutionContext, Future}
import scala.concurrent.duration._

import org.elasticsearch.Version
import org.elasticsearch.common.settings.Settings
import org.elasticsearch.node.Node
import org.elasticsearch.node.internal.InternalSettingsPreparer
import org.elasticsearch.plugins.Plugin
import org.elasticsearch.script.groovy.GroovyPlugin

/**
 * One in-process Elasticsearch 2.4.6 node with Groovy for the whole test JVM; each test takes its
 * own index names from newIndex.
 */
object TestNode {
	class GroovyNode(settings: Settings) extends Node(
		InternalSettingsPreparer.prepareEnvironment(settings, null), Version.CURRENT,
		java.util.Arrays.asList[Class[_ <: Plugin]](classOf[GroovyPlugin]))
	
	lazy val node: Node = {
		val settings = Settings.settingsBuilder()
			.put("path.home", Files.createTempDirectory("elasticala-test").toString)
			.put("node.local", true).put("http.enabled", false)
			.put("script.inline", true)
			.put("index.number_of_shards", 1).put("index.number_of_replicas", 0)
			.put("cluster.name", "elasticala-test").build()
		// Blocks until cluster health is at least yellow before any test gets the node.
		val n = new GroovyNode(settings).start()
		n.client().admin().cluster().prepareHealth().setWaitForYellowStatus().get()
		// The node is closed only by this hook, at JVM exit.
		sys.addShutdownHook(n.close())
		n
	}
	
	lazy val client: Client = Client(node)
	
	private val counter = new AtomicInteger()
	/**
	 * The counter is shared by every test, so calls give names such as products-1 and then
	 * scroll-2, and each suffix is used once.
	 */
	def newIndex(name: String): Index = Index(s"$name-${counter.incrementAndGet()}")
	
	def await[T](f: Future[T]): T = Await.result(f, 30.seconds)
	
	/**
	 * Indexes each JSON document under its position as id ("0", "1", ...), visible to search at once.
	 */
	def indexAll(docs: IndexType, jsons: Seq[String])(implicit ec: ExecutionContext): Unit = 
		await(client.execute(api.bulk(jsons.zipWithIndex.map{ case (json, i) => docs / i.toString put json }, refresh = true)))
}

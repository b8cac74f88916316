/*
 * Wraps an Elasticsearch client so that each typed request is run by the implicit Executor
 * matching its request and response types.
 */
package no.ralmetor.elasticala

import scala.concurrent.ExecutionContext
import scala.concurrent.Future

import org.elasticsearch.{ client => esc }
import org.elasticsearch.node.Node

class Client(esClient: esc.Client ){
	/**
	 * Res is inferred from whichever Executor resolves for Req.
	 */
	def execute[Req <: Request, Res <: Response](req: Req)(implicit e : Executor[Req, Res], ec: ExecutionContext ): Future[Res] = {
		e.execute(req, esClient)
	}
	
	def close():Unit = {
		esClient.close()
	}
}

object Client {
	def apply(node: Node): Client = new Client(node.client())
	def apply(esClient: esc.Client): Client = new Client(esClient)
}

/*
 * Turns one failed bulk item from Elasticsearch into a throwable that records its document id,
 * index type and failure message.
 */
package no.ralmetor.elasticala.bulk

import scala.concurrent.ExecutionContext.Implicits._
import org.elasticsearch.action.bulk.BulkItemResponse
import no.ralmetor.elasticala._

case class BulkableException(id: String, indexType: IndexType, message: String) extends Throwable

object BulkableException{
	/**
	 * The item's index name goes through api.toIndex, and then / adds the item's type.
	 */
	def apply(res: BulkItemResponse.Failure): BulkableException = BulkableException(
		id = res.getId(), 
		indexType = api.toIndex(res.getIndex) / res.getType(), 
		message = res.getMessage()
	)
}

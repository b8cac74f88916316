package no.ralmetor.elasticala.mapping

import scala.concurrent.ExecutionContext
import scala.concurrent.Future
import scala.concurrent.Promise

import org.elasticsearch.action.ActionListener
import org.elasticsearch.action.admin.indices.mapping.put.PutMappingResponse
import org.elasticsearch.client.Client

// In this package `no` is a TermVector, so the project's own package is named from the root.
import _root_.no.ralmetor.elasticala.{Executor, Index, Request, Response, Type}

trait MappingDSL {
	protected def index: Index
	protected def `type`: Type
	
	/**
	 * Puts the mapping of this type, one field name to one MappingType, e.g.
	 * `(index / "doc").putMapping("title" -> mapping.string)`.
	 */
	def putMapping(fields: (String, MappingType)*): MappingRequest = MappingRequest(index, `type`, fields.toMap)
}

case class MappingRequest(index: Index, `type`: Type, fields: Map[String, MappingType]) extends Request{
	/**
	 * The fields' JSON, each from its MappingType.asJson, under "properties".
	 */
	def asJson: String = 
		s"""{"properties":${FieldSpecer.MapOfStringToMappingTypeSpecer.toSpec(fields).map(_.value).getOrElse("{}")}}"""
}
case class MappingResponse(acknowledged: Boolean) extends Response

class MappingExecutor extends Executor[MappingRequest, MappingResponse]{
	def execute(req: MappingRequest, client: Client)(implicit ec: ExecutionContext): Future[MappingResponse] = {
		val promise: Promise[MappingResponse] = Promise()
		val listener = new ActionListener[PutMappingResponse] {
			def onResponse(response: PutMappingResponse) {
				promise.success(MappingResponse(response.isAcknowledged))
			}
			def onFailure(e: Throwable) {
				promise.failure(e)
			}
		}
		client.admin().indices().preparePutMapping(req.index.value)
			.setType(req.`type`.value)
			.setSource(req.asJson)
			.execute(listener)
		promise.future
	}
}

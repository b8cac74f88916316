/*
 * A response value that carries a single flag saying whether it was acknowledged.
 */
package no.ralmetor.elasticala.index

import no.ralmetor.elasticala._

case class IndicesAliasesResponse(acknowledged: Boolean) extends Response

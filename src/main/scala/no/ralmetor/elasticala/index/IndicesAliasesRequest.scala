/*
 * A request value that pairs an index with an alias name.
 */
package no.ralmetor.elasticala.index

import no.ralmetor.elasticala._

case class IndicesAliasesRequest(index: Index, alias: String) extends Request

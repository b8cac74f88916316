/*
 * Index, IndexType and IndexesTypes each expose an indexesTypes value that lists the indexes and
 * types their mixed-in DSL traits act on.
 */
package no.ralmetor.elasticala

import index._
import search._
import mapping._
import document._

case class Index(value: String) extends SearchDSL{
  /**
   * For example, Index("a") / "b" gives IndexType(Index("a"), Type("b")).
   */
  def /(`type`: String) = IndexType(this, Type(`type`))
  
  def delete = new DeleteIndexRequest(this)
  def create = new CreateIndexRequest(this)
  def exists = new ExistsIndexRequest(this)
  def flush = new FlushIndexRequest(this)
  def refresh = new RefreshRequest(this)
  
  /**
   * A bare index names no type, so the type list is empty.
   */
  override val indexesTypes = IndexesTypes(this :: Nil, Nil)
  
}

case class Type(value: String)

case class IndexType(index: Index, `type`: Type) extends SearchDSL with CountDSL with MappingDSL with DocumentDSL{
  val indexesTypes = IndexesTypes(index :: Nil, `type` :: Nil)
}

case class IndexesTypes(indexes: List[Index], types: List[Type]) extends SearchDSL{
  /**
   * It already holds both lists, so it returns itself.
   */
  val indexesTypes = this
}

/*
 * Turns the sort specs a caller writes into Elasticsearch field sorts. A field name, a (field,
 * order) pair, or a tuple of up to six of them becomes a Sorting value. The SortBuilder type class
 * converts each element into a Sort. Sort.builder then makes a FieldSortBuilder that applies the
 * order and optional sort mode. DefaultSorting stands for no explicit sort.
 */
package no.ralmetor.elasticala.search

import org.elasticsearch.search.sort.{FieldSortBuilder, SortBuilders, SortOrder}

trait SortDSL {
  /**
   * Lets one string or (field, order) pair stand where a Sorting is expected, wrapping its Sort in
   * Sort1.
   */
  implicit def toSort[S : SortBuilder](s: S): Sort1 = Sort1(implicitly[SortBuilder[S]].toSort(s))
  /**
   * Each element is converted by its own SortBuilder, so element types may differ and positions
   * are kept, e.g. ("name", ("price", desc)) gives Sort2(Sort("name", default), Sort("price",
   * desc)).
   */
  implicit def toSort2[S1: SortBuilder, S2: SortBuilder](in: (S1, S2)): Sort2 = Sort2(
    implicitly[SortBuilder[S1]].toSort(in._1),
    implicitly[SortBuilder[S2]].toSort(in._2)
  )
  implicit def toSort3[S1: SortBuilder, S2: SortBuilder, S3: SortBuilder](
    in: (S1, S2, S3)
  ): Sort3 = Sort3(
      implicitly[SortBuilder[S1]].toSort(in._1),
      implicitly[SortBuilder[S2]].toSort(in._2),
      implicitly[SortBuilder[S3]].toSort(in._3)
    )
  implicit def toSort4[S1: SortBuilder, S2: SortBuilder, S3: SortBuilder, S4: SortBuilder](
    in: (S1, S2, S3, S4)
  ): Sort4 = Sort4(
      implicitly[SortBuilder[S1]].toSort(in._1),
      implicitly[SortBuilder[S2]].toSort(in._2),
      implicitly[SortBuilder[S3]].toSort(in._3),
      implicitly[SortBuilder[S4]].toSort(in._4)
    )
  implicit def toSort5[S1: SortBuilder, S2: SortBuilder, S3: SortBuilder, S4: SortBuilder, S5: SortBuilder](
    in: (S1, S2, S3, S4, S5)
  ): Sort5 = Sort5(
      implicitly[SortBuilder[S1]].toSort(in._1),
      implicitly[SortBuilder[S2]].toSort(in._2),
      implicitly[SortBuilder[S3]].toSort(in._3),
      implicitly[SortBuilder[S4]].toSort(in._4),
      implicitly[SortBuilder[S5]].toSort(in._5)
    )
  implicit def toSort6[S1: SortBuilder, S2: SortBuilder, S3: SortBuilder, S4: SortBuilder, S5: SortBuilder, S6: SortBuilder](
    in: (S1, S2, S3, S4, S5, S6)
  ): Sort6 = Sort6(
      implicitly[SortBuilder[S1]].toSort(in._1),
      implicitly[SortBuilder[S2]].toSort(in._2),
      implicitly[SortBuilder[S3]].toSort(in._3),
      implicitly[SortBuilder[S4]].toSort(in._4),
      implicitly[SortBuilder[S5]].toSort(in._5),
      implicitly[SortBuilder[S6]].toSort(in._6)
    )
}

/**
 * DefaultSorting holds no sort, while each SortN keeps its N sorts in the caller's tuple order as
 * s1 to sN.
 */
trait Sorting
case object DefaultSorting extends Sorting
case class Sort1(
  s1: Sort
) extends Sorting
case class Sort2(
  s1: Sort, s2: Sort
) extends Sorting
case class Sort3(
  s1: Sort, s2: Sort, s3: Sort
) extends Sorting
case class Sort4(
  s1: Sort, s2: Sort, s3: Sort, s4: Sort
) extends Sorting
case class Sort5(
  s1: Sort, s2: Sort, s3: Sort, s4: Sort, s5: Sort
) extends Sorting
case class Sort6(
  s1: Sort, s2: Sort, s3: Sort, s4: Sort, s5: Sort, s6: Sort
) extends Sorting

case class Sort(field: String, order: Order = default){
  /**
   * default sets no order, so the field keeps its own; SortMode.Default sets no mode.
   */
  def builder: FieldSortBuilder = {
    val b = SortBuilders.fieldSort(field)
    def withMode(mode: SortMode) = mode match {
      case SortMode.Default => b
      case SortMode.Avg => b.sortMode("avg")
      case SortMode.Min => b.sortMode("min")
      case SortMode.Max => b.sortMode("max")
      case SortMode.Sum => b.sortMode("sum")
    }
    // Backticked cases match the bare companion objects by equality, so plain asc reaches the
    // ASC-only case, while asc() or asc(SortMode.Min) reaches the mode case. Example:
    // Sort("price", desc(SortMode.Max)) sets mode "max" and then DESC.
    order match {
      case `default` => b
      case `asc` => b.order(SortOrder.ASC)
      case `desc` => b.order(SortOrder.DESC)
      case asc(mode) => withMode(mode).order(SortOrder.ASC)
      case desc(mode) => withMode(mode).order(SortOrder.DESC)
    }
  }
}

sealed trait Order

sealed trait ExplicitOrder extends Order

case object default extends ExplicitOrder
case class asc(mode: SortMode = SortMode.Default) extends Order
/**
 * The companion object is itself an Order, so asc without parentheses is a valid order value
 * carrying no mode.
 */
object asc extends ExplicitOrder
case class desc(mode: SortMode = SortMode.Default) extends Order
object desc extends ExplicitOrder

sealed trait SortMode
object SortMode {
  case object Default extends SortMode
  case object Avg extends SortMode
  case object Min extends SortMode
  case object Max extends SortMode
  case object Sum extends SortMode
}

trait SortBuilder[S]{
  def toSort(in: S): Sort
}
object SortBuilder{
  /**
   * Generic in O so singleton types such as desc.type, as in ("price", desc), still find this
   * instance.
   */
  implicit def Tuple2SortBuilder[O <: Order]= new SortBuilder[(String, O)]{
    def toSort(in: (String, O)): Sort = { 
      Sort(in._1, in._2)
    }
  }
  /**
   * A bare field name gets Sort's default order, so the builder sets no order.
   */
  implicit object StringSortBuilder extends SortBuilder[String]{
    def toSort(in: String): Sort = { 
      Sort(in)
    }
  }
}

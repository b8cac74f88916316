/*
 * A type class that maps the caller's raw sub-aggregation argument to an Aggregations wrapper. The
 * argument may be NoAggregations, one name-aggregation pair, a tuple of two to four pairs, or a
 * name paired with a sequence. The abstract member A exposes the exact wrapper type, so DSL
 * methods can return precisely typed results. The instances live in the companion object, so
 * implicit search finds them without imports.
 */
package no.ralmetor.elasticala.search

trait AggregationsBuilder[T]{
	type A <: Aggregations
	def build(in: T): A
}

object AggregationsBuilder{
	implicit object noAggregationsBuilder extends AggregationsBuilder[NoAggregations.type ]{
		type A = NoAggregations.type 
		override def build(_1: NoAggregations.type ): NoAggregations.type  = NoAggregations
	}
	
	/**
	 * A pair such as ("avg_price", aggs.avg("price")) is kept whole inside an Aggregations1, with
	 * the first element as its name.
	 */
	implicit def aggregations1Builder[A1 <:Aggregation] = new AggregationsBuilder[(String, A1)] {
		type A = Aggregations1[A1]
		override def build(a: (String, A1)) = Aggregations1(a)
	}
	
	implicit def aggregations2Builder[A1 <: Aggregation, A2<:Aggregation] = new AggregationsBuilder[((String, A1), (String, A2))] {
		type A = Aggregations2[A1, A2]
		override def build(a: ((String, A1), (String, A2))) = Aggregations2(a._1, a._2)
	}
	
	implicit def aggregations3Builder[A1 <: Aggregation, A2<:Aggregation, A3<: Aggregation] = new AggregationsBuilder[((String, A1), (String, A2), (String, A3))] {
		type A = Aggregations3[A1, A2, A3]
		override def build(a: ((String, A1), (String, A2), (String, A3))) = Aggregations3(a._1, a._2, a._3)
	}
	
	implicit def aggregations4Builder[A1 <: Aggregation, A2<:Aggregation, A3<: Aggregation, A4 <: Aggregation]  = new AggregationsBuilder[((String, A1), (String, A2), (String, A3), (String, A4))] {
		type A = Aggregations4[A1, A2, A3, A4]
		override def build(a: ((String, A1), (String, A2), (String, A3), (String, A4))) = Aggregations4(a._1, a._2, a._3, a._4)
	}
	
	/**
	 * One name is paired with a whole sequence of aggregations of a common type Ag, wrapped in an
	 * AggregationsSeq.
	 */
	implicit def aggregationsSeqBuilder[Ag <: Aggregation] = new AggregationsBuilder[(String, Seq[Ag])]{
		type A = AggregationsSeq[Ag]
		override def build(a: (String, Seq[Ag])) = AggregationsSeq(a)
	}
}

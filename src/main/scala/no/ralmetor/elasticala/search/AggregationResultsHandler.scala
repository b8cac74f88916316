/*
 * Turns a typed group of aggregation requests into a matching typed group of results through
 * implicit instances chosen by the group's shape. The empty group maps to NoAggregationResults.
 * The groups of one to four find an AggregationResultHandler for each position's type and rebuild
 * the results in the same positions. The sequence case applies one handler to every element. Every
 * handler receives the same function from a string to an Elasticsearch aggregation, passed on
 * unchanged.
 */
package no.ralmetor.elasticala.search

import org.elasticsearch.{ search => es }

/**
 * Keyed by both the request group type and the result group type, so the compiler infers the
 * result type from whichever instance it finds for the request type.
 */
trait AggregationResultsHandler[As <: Aggregations, ARs <: AggregationResults]{
  def toResult(as: As, eAs: String => es.aggregations.Aggregation): ARs
}

object AggregationResultsHandler{
  implicit object NoAggregationsResultHandler extends AggregationResultsHandler[NoAggregations.type, NoAggregationResults.type] {
    def toResult(as: NoAggregations.type, eAsFunc: String => es.aggregations.Aggregation) = NoAggregationResults
  }
  /**
   * This instance exists for Aggregations1[A1] only when an implicit single-aggregation handler
   * for A1 can be found; otherwise the implicit search fails at compile time.
   */
  implicit def aggregationResults1Handler[
      A1 <: Aggregation, AR1 <: AggregationResult
  ](implicit 
    ar: AggregationResultHandler[A1, AR1]
  ) = new AggregationResultsHandler[Aggregations1[A1], AggregationResults1[AR1]] {
    def toResult(as: Aggregations1[A1], eAsFunc: String => es.aggregations.Aggregation) =
      AggregationResults1(
        ar.toResult(as._1, eAsFunc)
      )
  }
  
  /**
   * The handlers are called in position order, and each result stays in the position of its
   * request.
   */
  implicit def aggregationResults2Handler[
      A1 <: Aggregation, A2 <: Aggregation, AR1 <: AggregationResult, AR2 <: AggregationResult 
  ](implicit 
    ar1: AggregationResultHandler[A1, AR1],
    ar2: AggregationResultHandler[A2, AR2]
  ) = new AggregationResultsHandler[Aggregations2[A1, A2], AggregationResults2[AR1, AR2]] {
    def toResult(as: Aggregations2[A1, A2], eAsFunc: String => es.aggregations.Aggregation) =
      AggregationResults2(
        ar1.toResult(as._1, eAsFunc),
        ar2.toResult(as._2, eAsFunc)
      )
  }
   
  implicit def aggregationResults3Handler[
      A1 <: Aggregation, A2 <: Aggregation, A3 <: Aggregation, AR1 <: AggregationResult, AR2 <: AggregationResult, AR3 <: AggregationResult
  ](implicit 
    ar1: AggregationResultHandler[A1, AR1],
    ar2: AggregationResultHandler[A2, AR2], 
    ar3: AggregationResultHandler[A3, AR3]
  ) = new AggregationResultsHandler[Aggregations3[A1, A2, A3], AggregationResults3[AR1, AR2, AR3]] {
    def toResult(as: Aggregations3[A1, A2, A3], eAsFunc: String => es.aggregations.Aggregation) =
      AggregationResults3(
        ar1.toResult(as._1, eAsFunc),
        ar2.toResult(as._2, eAsFunc),
        ar3.toResult(as._3, eAsFunc)
      )
  }
  
  implicit def aggregationResults4Handler[
      A1 <: Aggregation, A2 <: Aggregation, A3 <: Aggregation, A4 <: Aggregation, AR1 <: AggregationResult, AR2 <: AggregationResult, AR3 <: AggregationResult, AR4 <: AggregationResult
  ](implicit
    ar1: AggregationResultHandler[A1, AR1],
    ar2: AggregationResultHandler[A2, AR2],
    ar3: AggregationResultHandler[A3, AR3],
    ar4: AggregationResultHandler[A4, AR4]
  ) = new AggregationResultsHandler[Aggregations4[A1, A2, A3, A4], AggregationResults4[AR1, AR2, AR3, AR4]] {
    def toResult(as: Aggregations4[A1, A2, A3, A4], eAsFunc: String => es.aggregations.Aggregation) =
      AggregationResults4(
        ar1.toResult(as._1, eAsFunc),
        ar2.toResult(as._2, eAsFunc),
        ar3.toResult(as._3, eAsFunc),
        ar4.toResult(as._4, eAsFunc)
      )
  }
   
  implicit def aggregationResultsSeqHandler[
      A <: Aggregation,  AR <: AggregationResult
  ](implicit ar: AggregationResultHandler[A, AR]) = 
    new AggregationResultsHandler[AggregationsSeq[A], AggregationResultsSeq[AR]] {
      def toResult(as: AggregationsSeq[A], eAsFunc: String => es.aggregations.Aggregation) =
        // Names each element with the sequence's name, an underscore and its zero-based index, and
        // passes that name with the element to the handler. For example, name "tags" with two
        // elements gives "tags_0" and "tags_1". The results keep the input order, and an empty
        // sequence gives an empty result sequence.
        AggregationResultsSeq(as.ss._2.zipWithIndex.map(a => ar.toResult((s"${as.ss._1}_${a._2}", a._1), eAsFunc)))
    }
}

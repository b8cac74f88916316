/*
 * Builds Elasticsearch queries as immutable Scala values. The `query` object offers factory
 * methods with defaults, and each returns a case class of the sealed Query trait. Calling
 * `builder` on a value turns it into the matching Elasticsearch QueryBuilder. Compound queries
 * hold child Query values and call their builders recursively, so the whole tree is translated
 * only when `builder` runs on the root. Range bounds go through the Rangable type class, which
 * picks the from/to setter for the bound's type.
 */
package no.ralmetor.elasticala.search

import org.elasticsearch.index.query.QueryBuilder
import org.elasticsearch.index.query.BoolQueryBuilder
import org.elasticsearch.index.query.MatchQueryBuilder
import org.elasticsearch.index.query.TermQueryBuilder
import org.elasticsearch.index.query.TermsQueryBuilder
import org.elasticsearch.index.query.IdsQueryBuilder
import org.elasticsearch.index.query.TypeQueryBuilder
import org.elasticsearch.index.query.RangeQueryBuilder
import org.elasticsearch.index.query.ExistsQueryBuilder
import scala.util.matching.Regex
import org.elasticsearch.index.query.MissingQueryBuilder
import org.elasticsearch.index.query.WildcardQueryBuilder
import org.elasticsearch.index.query.RegexpQueryBuilder
import org.elasticsearch.index.query.PrefixQueryBuilder
import org.elasticsearch.index.query.ConstantScoreQueryBuilder
import org.elasticsearch.index.query.DisMaxQueryBuilder
import org.elasticsearch.index.query.BoostingQueryBuilder
import org.elasticsearch.index.query.MatchAllQueryBuilder
import org.elasticsearch.index.query.MultiMatchQueryBuilder

/**
 * Mixing in this trait gives callers the `query` object, so they can write query.term("user" ->
 * "kim") or query.bool(must = ...).
 */
trait QueryDSL {
	object query{
		def matchAll:Query = MatchAllQuery
		
		/**
		 * The pair is field then text, so `match`("title" -> "scala") becomes MatchQuery("title",
		 * "scala").
		 */
		def `match`(fieldValue: (String, String)) = MatchQuery(fieldValue._1, fieldValue._2)

		
		/**
		 * The defaults give the best_fields type, boost 1.0 and tie breaker 0.0.
		 * MultiMatchQuery.builder later turns the type object into its Elasticsearch name.
		 */
		def multiMatch(
			query:String, 
			fields:Seq[String], 
			`type`:MultiMatchType = MultiMatchType.bestFields, 
			boost:Float = 1.0f, 
			tieBreaker: Float = 0.0f) = 
				MultiMatchQuery(query, fields, `type`, boost, tieBreaker)
				
		def common = ???
		
		//termlevel
		def term(fieldValue: (String, String)) = TermQuery(fieldValue._1, fieldValue._2)
		/**
		 * The Seq is later spread as varargs into TermsQueryBuilder, so terms("tag" -> Seq("a",
		 * "b")) matches either value.
		 */
		def terms(fieldValue: (String, Seq[String])) = TermsQuery(fieldValue._1, fieldValue._2)
		/**
		 * Needs an implicit Rangable[T] in scope. With the defaults the lower bound is excluded
		 * and the upper bound included, so range("age", 18, 65) matches 18 < age <= 65.
		 */
		def range[T :Rangable] (
				field:String, 
				from:T, 
				to:T, 
				includeLower:Boolean = false, 
				includeUpper:Boolean = true, 
				boost:Float = 1.0f, 
				format:Option[String] = None
		) = RangeQuery(field, from, to, includeLower, includeUpper, boost, format)
		def exists(field: String) = ExistsQuery(field)
		def missing(field: String, existence: Boolean = true, nullValue: Boolean = false) = MissingQuery(field, existence, nullValue)
		def prefix(field: String, value: String, boost: Float = 1.0f) = PrefixQuery(field, value, boost)
		def wildcard(field: String, value: String, boost: Float = 1.0f) = WildcardQuery(field, value, boost)
		def regexp(field:String, regexp: Regex, boost: Float = 1.0f) = RegexpQuery(field, regexp, boost)
		def fuzzy = ???
		def `type`(`type`: String) = TypeQuery(`type`)
		/**
		 * `type` comes first and has a default, so callers who give only ids must name the
		 * argument, as in ids(values = Seq("1", "2")).
		 */
		def ids(`type`: Seq[String] = Seq.empty, values: Seq[String], boost: Float = 1.0f) = IdsQuery(`type`, values, boost)
		
		//compound query
		def constantScore(filter: Query, boost: Float) = ConstantScoreQuery(filter, boost)
		/**
		 * Every clause list defaults to empty, so bool() yields a BoolQueryBuilder with no
		 * clauses.
		 */
		def bool(must: Seq[Query] = Nil, mustNot: Seq[Query] = Nil, should: Seq[Query] = Nil): BoolQuery = BoolQuery(must, mustNot, should)
		def disMax(queries: Seq[Query], boost: Float, tieBreaker: Float = 0.0f) = DisMaxQuery(queries, boost, tieBreaker)
		def functionScore = ???
		def boosting(positive: Query, negative: Query, negativeBoost: Float, boost: Float = 1.0f) = BoostingQuery(positive, negative, negativeBoost, boost)
		def indices = ???
	}
}

/**
 * Sealed, so the match in MultiMatchQuery.builder can cover every case object listed here.
 */
sealed trait MultiMatchType
object MultiMatchType{
	object bestFields extends MultiMatchType
	object mostFields extends MultiMatchType
	object crossFields extends MultiMatchType
	object phrase extends MultiMatchType
	object matchPhrase extends MultiMatchType
	object phrasePrefix extends MultiMatchType
}

/**
 * Each call to `builder` creates new Elasticsearch builder objects from the case class fields.
 */
sealed trait Query{
	def builder: QueryBuilder
}

case class TermQuery(field: String, value: String) extends Query{
	def builder = new TermQueryBuilder(field, value)
}

case class TermsQuery(field: String, value: Seq[String]) extends Query{
	def builder = new TermsQueryBuilder(field, value: _*)
}

case class BoolQuery(must: Seq[Query], mustNot: Seq[Query], should: Seq[Query] = Nil) extends Query{
	def builder = {
		val b = new BoolQueryBuilder
		// Children are added in must, mustNot, should order and keep their Seq order. A nested
		// BoolQuery becomes a nested BoolQueryBuilder through this recursive call.
		must.map(_.builder).foreach(b.must)
		mustNot.map(_.builder).foreach(b.mustNot)
		should.map(_.builder).foreach(b.should)
		b
	}
}

case class RangeQuery[T :Rangable](
		field:String, 
		from:T, 
		to:T, 
		includeLower:Boolean, 
		includeUpper:Boolean, 
		boost:Float, 
		format:Option[String]) extends Query{
	/**
	 * Resolved once, at construction, from the context bound on T.
	 */
	val rangable = implicitly[Rangable[T]]
	def builder = {
		val b = new RangeQueryBuilder(field)
					.boost(boost)
		// The returned builder is discarded, so this step relies on from and to setting the bounds
		// on b itself.
		rangable(from,  to, b)
		format.foreach(f => b.format(f))
		// The value of this chain is what `builder` returns.
		b.includeLower(includeLower)
			.includeUpper(includeUpper)
	}
}

case class ExistsQuery(field: String) extends Query{
	override def builder = new ExistsQueryBuilder(field)
}

case class RegexpQuery(field: String, regexp: Regex, boost: Float) extends Query{
	/**
	 * Only the pattern source string from regexp.regex reaches Elasticsearch.
	 */
	override def builder = new RegexpQueryBuilder(field, regexp.regex).boost(boost)
}

case class WildcardQuery(field: String, value: String, boost: Float) extends Query{
	override def builder = new WildcardQueryBuilder(field, value)
							.boost(boost)
}

case class PrefixQuery(field: String, value: String, boost: Float) extends Query{
	override def builder = new PrefixQueryBuilder(field, value)
							.boost(boost)
}

case class TypeQuery(`type`: String) extends Query{
	override def builder = new TypeQueryBuilder(`type`)
}

case class IdsQuery(`type`: Seq[String], value: Seq[String], boost: Float) extends Query{
	/**
	 * The types are spread as varargs; an empty Seq passes no types.
	 */
	override def builder = new IdsQueryBuilder(`type`: _*).ids(value: _*)
}

case class MissingQuery(field: String, existence: Boolean, nullValue: Boolean) extends Query{
	override def builder = new MissingQueryBuilder(field)
								.existence(existence)
								.nullValue(nullValue)
}

/**
 * Takes no parameters, so a single shared object is enough.
 */
case object MatchAllQuery extends Query{
	def builder = new MatchAllQueryBuilder
}

case class MultiMatchQuery(
		query:String, 
		fields:Seq[String], 
		`type`:MultiMatchType, 
		boost:Float, 
		tieBreaker: Float) extends Query{
	def builder = {
		new MultiMatchQueryBuilder(query, fields: _*)
			.boost(boost)
			.tieBreaker(tieBreaker)
			.`type`(`type` match {
				case MultiMatchType.bestFields => "best_fields"
				case MultiMatchType.mostFields => "most_fields"
				case MultiMatchType.crossFields => "cross_fields"
				// Both objects send the same name, so phrase and matchPhrase build identical
				// queries.
				case MultiMatchType.phrase | MultiMatchType.matchPhrase => "phrase"
				case MultiMatchType.phrasePrefix => "phrase_prefix"
			})
	}
}

case class MatchQuery(field: String, text: String) extends Query{
	def builder: MatchQueryBuilder = new MatchQueryBuilder(field, text)
}

case class BoostingQuery(positive: Query, negative: Query, negativeBoost: Float, boost: Float) extends Query {
	/**
	 * The positive and negative children are translated only when this builder is built.
	 */
	def builder = new BoostingQueryBuilder()
								.positive(positive.builder)
								.negative(negative.builder)
								.negativeBoost(negativeBoost)
								.boost(boost)
}

case class ConstantScoreQuery(filter: Query, boost: Float) extends Query{
	def builder = new ConstantScoreQueryBuilder(filter.builder)
								.boost(boost)
}

case class DisMaxQuery(queries: Seq[Query], boost: Float, tieBreaker: Float) extends Query {
	def builder = {
		val b = new DisMaxQueryBuilder()
					.boost(boost)
					.tieBreaker(tieBreaker)
		// Children are added in Seq order; an empty Seq adds none.
		queries.foreach{q => b.add(q.builder)}
		b
	}
}

/**
 * Adding an implicit instance for a new type lets range accept bounds of that type.
 */
trait Rangable[T]{
	def apply(from:T, to:T, builder:RangeQueryBuilder):RangeQueryBuilder 
}
object Rangable{
	/**
	 * Each instance passes its bounds to the RangeQueryBuilder from and to overloads for its own
	 * type.
	 */
	implicit object intRangable extends Rangable[Int]{
		override def apply(from:Int, to:Int, builder:RangeQueryBuilder) = builder.from(from).to(to)
	}
	implicit object longRangable extends Rangable[Long]{
		override def apply(from:Long, to:Long, builder:RangeQueryBuilder) = builder.from(from).to(to)
	}
	implicit object floatRangable extends Rangable[Float]{
		override def apply(from:Float, to:Float, builder:RangeQueryBuilder) = builder.from(from).to(to)
	}
	implicit object doubleRangable extends Rangable[Double]{
		override def apply(from:Double, to:Double, builder:RangeQueryBuilder) = builder.from(from).to(to)
	}
	implicit object stringRangable extends Rangable[String]{
		override def apply(from:String, to:String, builder:RangeQueryBuilder) = builder.from(from).to(to)
	}
	/**
	 * Rangable is invariant in T, so this instance is found only when T is exactly AnyRef, as in
	 * range[AnyRef](...), and not for subtypes such as String.
	 */
	implicit object refRangable extends Rangable[AnyRef]{
		override def apply(from:AnyRef, to:AnyRef, builder:RangeQueryBuilder) = builder.from(from).to(to)
	}
}

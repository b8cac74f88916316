/*
 * Models search filters as immutable case classes, each building a new Elasticsearch filter
 * builder whenever `builder` is called. The bool, and and or filters call `builder` on every
 * child, so a nested filter tree becomes a nested builder tree. The `filter` object in `FilterDSL`
 * offers short constructors whose overloads pick the term class by the value's static type.
 */
package no.ralmetor.elasticala.search

import org.elasticsearch.index.query.FilterBuilder
import org.elasticsearch.index.query.RangeFilterBuilder
import org.elasticsearch.index.query.TermFilterBuilder
import org.elasticsearch.index.query.BoolFilterBuilder
import org.elasticsearch.index.query.AndFilterBuilder
import org.elasticsearch.index.query.OrFilterBuilder

case class RangeFilter(field: String, from: String, to: String) extends Filter{
	def builder: RangeFilterBuilder = {
		// Both bounds go in as strings and are set in sequence on the one builder.
		new RangeFilterBuilder(field).from(from).to(to)
	}
}

case class TermLongFilter(field: String, value: Long) extends Filter {
	def builder: TermFilterBuilder = new TermFilterBuilder(field, value)
}

case class TermStringFilter(field: String, value: String) extends Filter {
	def builder: TermFilterBuilder = new TermFilterBuilder(field, value)
}

case class TermDoubleFilter(field: String, value: Double) extends Filter {
	def builder: TermFilterBuilder = new TermFilterBuilder(field, value)
}

case class TermIntFilter(field: String, value: Int) extends Filter {
	def builder: TermFilterBuilder = new TermFilterBuilder(field, value)
}

case class TermFloatFilter(field: String, value: Float) extends Filter {
	def builder: TermFilterBuilder = new TermFilterBuilder(field, value)
}

case class BoolFilter(must: Seq[Filter] = Nil , mustNot: Seq[Filter]= Nil, should: Seq[Filter] = Nil) extends Filter {
	def builder: BoolFilterBuilder = {
		// Each clause list is mapped to child builders and spread as varargs, so a default `Nil`
		// adds nothing to that clause.
		new BoolFilterBuilder().must(must.map(_.builder).toArray: _*).mustNot(mustNot.map(_.builder).toArray: _*).should(should.map(_.builder).toArray: _*)
	}
}
case class AndFilter(cache: Boolean, filters: Seq[Filter]) extends Filter {
	/**
	 * The children are built first, then the cache flag is set on the combined builder.
	 */
	def builder: AndFilterBuilder = new AndFilterBuilder(filters.map(_.builder).toArray: _*).cache(cache)
}
case class OrFilter(cache: Boolean, filters: Seq[Filter]) extends Filter {
	def builder: OrFilterBuilder = new OrFilterBuilder(filters.map(_.builder).toArray: _*).cache(cache)
}


trait FilterDSL {
	object filter {
		def range(field: String, from: String, to: String): RangeFilter = 
			RangeFilter(field, from, to)
		/**
		 * Scala picks the overload at compile time: `term("age", 5)` gives `TermIntFilter`,
		 * `term("age", 5L)` gives `TermLongFilter`.
		 */
		def term(field: String, value: Long): TermLongFilter = 
			TermLongFilter(field, value)
		def term(field: String, value: String): TermStringFilter = 
			TermStringFilter(field, value)
		def term(field: String, value: Double): TermDoubleFilter = 
			TermDoubleFilter(field, value)
		def term(field: String, value: Int): TermIntFilter = 
			TermIntFilter(field, value)
		def term(field: String, value: Float): TermFloatFilter = 
			TermFloatFilter(field, value)
		def bool(	must: Seq[Filter] = Nil , mustNot: Seq[Filter]= Nil, should: Seq[Filter] = Nil): BoolFilter = 
			BoolFilter(must, mustNot, should)
		/**
		 * `and(a, b)` gives `AndFilter(false, Seq(a, b))`, while a leading Boolean selects the
		 * overload that sets caching.
		 */
		def and(filters: Filter*): AndFilter = 
			AndFilter(false, filters)
		def and(cache: Boolean, filters: Filter*): AndFilter = 
			AndFilter(cache, filters)
		def or(filters: Filter*): OrFilter = 
			OrFilter(false, filters)
		def or(cache: Boolean , filters: Filter*): OrFilter = 
			OrFilter(cache, filters)
	}
}

/**
 * Being sealed, the subclasses are exactly those in this file, so matches on `Filter` can be
 * checked for exhaustiveness.
 */
sealed trait Filter{
	def builder: FilterBuilder
}

package no.ralmetor.elasticala.search

object DateHistogram {
	case class Interval(value: String)
	object Interval{
		val Year = Interval("year")
		/**
		 * The Float is printed with its decimal part, so Day(1.5f) yields "1.5d" and Week(2) "2.0w".
		 * Year(n) and Month(n) have no Elasticsearch 2.x form: calendar units take no multiples.
		 */
		def Year(years: Float) = Interval(years + "year")
		val Month = Interval("month")
		def Month(months: Float) = Interval(months + "months")
		val Week = Interval("week")
		def Week(weeks: Float) = Interval(weeks + "w")
		val Day = Interval("day")
		def Day(days: Float) = Interval(days + "d")
		val Hour = Interval("hour")
		def Hour(hours: Float)  = Interval(hours + "h")
		val Minute = Interval("minute")
		def Minute(minutes: Float)  = Interval(minutes + "m")
		val Second = Interval("second")
		def Second(seconds: Float)  = Interval(seconds + "s")
	}
}

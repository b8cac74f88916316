package no.ralmetor.elasticala.search

object DateHistogram {
	case class Interval(value: String)
	object Interval{
		val Year = Interval("year")
		/**
		 * The Float is printed with its decimal part, so Year(2) yields "2.0year" and Month(1.5f)
		 * yields "1.5months".
		 */
		def Year(years: Float) = Interval(years + "year")
		val Month = Interval("months")
		def Month(months: Float) = Interval(months + "months")
		val Week = Interval("week")
		def Week(weeks: Float) = Interval(weeks + "weeks")
		val Day = Interval("day")
		def Day(days: Float) = Interval(days + "day")
		val Hour = Interval("hour")
		def Hour(hours: Float)  = Interval(hours + "hour")
		val Minute = Interval("minute")
		def Minute(minutes: Float)  = Interval(minutes + "minute")
		val Second = Interval("second")
		def Second(seconds: Float)  = Interval(seconds + "second")
	}
}

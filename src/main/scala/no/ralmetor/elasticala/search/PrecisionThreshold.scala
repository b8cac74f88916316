package no.ralmetor.elasticala.search

/**
 * Sealed, so the match in CardinalityAggregation covers every choice.
 */
sealed trait PrecisionThreshold

/**
 * Leaves the threshold to Elasticsearch.
 */
case object DefaultPrecisionThreshold extends PrecisionThreshold

/**
 * Counts below value are expected to be close to exact.
 */
case class SpecifiedPrecisionThreshold(value: Long) extends PrecisionThreshold

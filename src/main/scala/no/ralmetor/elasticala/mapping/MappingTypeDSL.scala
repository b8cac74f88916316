/*
 * Describes index field mappings as immutable values and renders them as JSON objects. The
 * `mapping` object has one builder method for each field kind, with named, defaulted settings, and
 * a val of the same name that holds the instance built with every default. Each builder returns a
 * case class whose `build` maps property names to optional `FieldSpec`s; raw values are lifted
 * into those options by the implicit `toFieldSpec`. `asJson` then drops the absent entries. The
 * shared `default` object marks a setting as unset, and only `string()` resolves such settings
 * before constructing its case class. The six numeric kinds share one `build` through
 * `NumericMapping` and differ only in their type name.
 */
package no.ralmetor.elasticala.mapping
import scala.language.implicitConversions

/**
 * Mixing this trait in brings a `mapping` object into scope, and each instance of the trait gets
 * its own `mapping` object.
 */
trait MappingTypeDSL{

  /**
   * Callers write either `mapping.long` for the all-default mapping or `mapping.long(store =
   * true)` to override single settings by name.
   */
  object mapping{
    /**
     * Built from `string()` with every default: index is analyzed, so norms resolve to
     * `SpecifiedNorms(true, true)` and the index option resolves to positions.
     */
    val string: StringMapping = string()
    /**
     * Other builders pass `default` through unchanged; this one replaces `default` norms and index
     * options with values derived from `index`.
     */
    def string(
      store: Boolean = false, index: Indexed = analyzed, docValues: Boolean = false, 
      termVector: TermVector = no, boost: Float = 1f, nullValue: Boolean = false, norms: Norms = default,
      indexOption: IndexOption = default, analyzer: Analyzer = default, indexAnalyzer: Analyzer = default,
      searchAnalyzer: Analyzer = default, includeInAll: Boolean = true, ignoreAbove: Int = Int.MaxValue,
      positionOffsetGap: Int = 0, copyTo: List[String] = Nil, fields: Map[String, MappingType] = Map.empty
    ) = {
      // default norms are enabled only for analyzed fields
      val norms2 = norms match {
        // The enabled flag follows whether the field is analyzed, and `loadingLazy` keeps its own
        // default of true. For example, `string(index = notAnalyzed)` gives `SpecifiedNorms(false,
        // true)`, while a given `SpecifiedNorms` is kept as it is.
        case `default` => SpecifiedNorms(index == analyzed)
        case s: SpecifiedNorms => s
      }
      // default index option: positions for analyzed fields, docs otherwise
      val option = (indexOption, index) match {
        // This case must come before the wildcard `default` case below, or analyzed fields would
        // get docs; `string(index = notAnalyzed, indexOption = freqs)` keeps freqs.
        case (`default`, `analyzed`) => positions
        case (`default`, _) => docs
        // Typing docs, freqs and positions also as `SpecificIndexOption` lets this case bind them
        // while leaving `default` out, so the three cases cover every `IndexOption`.
        case (s: SpecificIndexOption, _) => s
      }
      // Arguments are positional, so their order must match the field order of `StringMapping`.
      StringMapping(store, index, docValues, termVector, boost, nullValue, norms2, option, analyzer, 
          indexAnalyzer, searchAnalyzer, includeInAll, ignoreAbove, positionOffsetGap, copyTo, fields)
    }
    
    val float: FloatMapping = float()
    /**
     * `precisionStep` defaults to the shared `default` object; an Int may be given instead through
     * `int2precisionStep`.
     */
    def float(
      store: Boolean = false, index: Indexed = analyzed, docValues: Boolean = false, precisionStep: PrecisionStep = default, 
      boost: Float = 1f, nullValue: Boolean = false, includeInAll: Boolean = true, 
      ignoreMalformed: Boolean = false, coerce: Boolean = true, copyTo: List[String] = Nil, fields: Map[String, MappingType] = Map.empty
    ) = FloatMapping(store, index, docValues, precisionStep, boost, nullValue, 
        includeInAll, ignoreMalformed, coerce, copyTo, fields)
    
    val double: DoubleMapping = double()
    def double(
      store: Boolean = false, index: Indexed = analyzed, docValues: Boolean = false, 
      precisionStep: PrecisionStep = default, boost: Float = 1f, nullValue: Boolean = false, includeInAll: Boolean = true, 
      ignoreMalformed: Boolean = false, coerce: Boolean = true, copyTo: List[String] = Nil, fields: Map[String, MappingType] = Map.empty
    ) = DoubleMapping(store, index, docValues, 
        precisionStep, boost, nullValue, includeInAll, 
        ignoreMalformed, coerce, copyTo, fields)
    
    /**
     * Same settings and defaults as the other numeric builders; only the resulting case class, and
     * so the emitted type name, differs.
     */
    val integer: IntegerMapping = integer()
    def integer(
      store: Boolean = false, index: Indexed = analyzed, docValues: Boolean = false, precisionStep: PrecisionStep = default,
      boost: Float = 1f, nullValue: Boolean = false, includeInAll: Boolean = true, ignoreMalformed: Boolean = false, 
      coerce: Boolean = true, copyTo: List[String] = Nil, fields: Map[String, MappingType] = Map.empty
    ) = IntegerMapping(store, index, docValues, precisionStep, boost, nullValue, 
        includeInAll, ignoreMalformed, coerce, copyTo, fields)
    
    val long: LongMapping = long()
    def long(
      store: Boolean = false, index: Indexed = analyzed, docValues: Boolean = false, precisionStep: PrecisionStep = default,
      boost: Float = 1f, nullValue: Boolean = false, includeInAll: Boolean = true, ignoreMalformed: Boolean = false, 
      coerce: Boolean = true, copyTo: List[String] = Nil, fields: Map[String, MappingType] = Map.empty
    ) = LongMapping(store, index, docValues, precisionStep, boost, nullValue, 
        includeInAll, ignoreMalformed, coerce, copyTo, fields)
    
    val short: ShortMapping = short()
    def short(
      store: Boolean = false, index: Indexed = analyzed, docValues: Boolean = false, precisionStep: PrecisionStep = default,
      boost: Float = 1f, nullValue: Boolean = false, includeInAll: Boolean = true, ignoreMalformed: Boolean = false,
      coerce: Boolean = true, copyTo: List[String] = Nil, fields: Map[String, MappingType] = Map.empty
    ) = ShortMapping(store, index, docValues, precisionStep, boost, nullValue, 
        includeInAll, ignoreMalformed, coerce, copyTo, fields)
    
    val byte: ByteMapping = byte() 
    def byte(
      store: Boolean = false, index: Indexed = analyzed, docValues: Boolean = false, precisionStep: PrecisionStep = default,
      boost: Float = 1f, nullValue: Boolean = false, includeInAll: Boolean = true, ignoreMalformed: Boolean = false,
      coerce: Boolean = true, copyTo: List[String] = Nil, fields: Map[String, MappingType] = Map.empty
    ) = ByteMapping(store, index, docValues, precisionStep, boost, nullValue, 
        includeInAll, ignoreMalformed, coerce, copyTo, fields)
    
    /**
     * Takes no index, boost or precision settings; only store, analyzer, copy targets and
     * sub-fields.
     */
    val tokenCount: TokenCountMapping = tokenCount()
    def tokenCount(
      store: Boolean = false, analyzer:Analyzer = default,copyTo: List[String] = Nil,
      fields: Map[String, MappingType] = Map.empty
    ) = TokenCountMapping(store, analyzer, copyTo, fields)
    
    /**
     * Lazy, so it is built on first read rather than when `mapping` is set up; its format default
     * reads `DateFormat.dateOptionalTime`, which in turn initialises the date and dateTime
     * objects.
     */
    lazy val date: DateMapping = date()
    def date(
      format: DateFormat = DateFormat.dateOptionalTime, store: Boolean = false, index: Indexed = analyzed, docValues: Boolean = false,  
      precisionStep: PrecisionStep = default, boost: Float = 1f, nullValue: Boolean = false,
      includeInAll: Boolean = true, ignoreMalformed: Boolean = false, coerce: Boolean = true, copyTo: List[String] = Nil, 
      fields: Map[String, MappingType] = Map.empty
    ) = DateMapping(format, store, index, docValues, precisionStep, boost, nullValue,
        includeInAll, ignoreMalformed, coerce, copyTo, fields)
    
    /**
     * Unlike the string, numeric and date builders, this one defaults `index` to notAnalyzed.
     */
    val boolean: BooleanMapping = boolean()
    def boolean(
      store: Boolean = false, index: Indexed = notAnalyzed, boost: Float = 1f,
      nullValue: Boolean = false, 
      copyTo: List[String] = Nil, fields: Map[String, MappingType] = Map.empty
    ) = BooleanMapping(store, index, boost, nullValue, copyTo, fields)
    
    val binary: BinaryMapping = binary()
    /**
     * `compressThreshold` defaults to -1 and `compress` to false.
     */
    def binary(
      store: Boolean = false, docValues: Boolean = false, compress: Boolean = false, compressThreshold: Long = -1, 
      copyTo: List[String] = Nil, fields: Map[String, MappingType] = Map.empty
    ) = BinaryMapping(store, docValues, compress, compressThreshold, copyTo, fields)
    
    /**
     * Use it for the norms argument: `string(norms = norms(false))` keeps norms off even for an
     * analyzed field, because `string()` keeps a given `SpecifiedNorms`.
     */
    def norms(enabled: Boolean, loadingLazy: Boolean = true) = SpecifiedNorms(enabled, loadingLazy)
    
    /**
     * The name-to-mapping pairs become a Map, so a repeated name keeps only its last mapping;
     * `includeInParent` is false here.
     */
    def nested(properties: (String, MappingType)*) = NestedMapping(properties.toMap, false)
    def nested(includeInParent: Boolean, properties: (String, MappingType)*) = NestedMapping(properties.toMap, includeInParent)
    
    /**
     * Lets an Int stand where a `PrecisionStep` is expected, so `integer(precisionStep = 8)` holds
     * `SpecifiedPrecisionStep(8)`. It applies only where this implicit is in lexical scope or
     * imported, since it lives in `mapping` and not in `PrecisionStep`'s companion.
     */
    implicit def int2precisionStep(in: Int): PrecisionStep = SpecifiedPrecisionStep(in)
  
  }
}

/**
 * Holds a date pattern string in `format`; the companion's objects name fixed patterns and
 * `custom` takes any other.
 */
abstract class DateFormat(val format: String)
object DateFormat{
  /**
   * Each named format is a singleton created on first use, so two references to it are the same
   * object.
   */
  object basicDate extends DateFormat("yyyyMMdd")
  object basicDateTime extends DateFormat("yyyyMMdd'T'HHmmss.SSSZ")
  object basicDateTimeNoMillis extends DateFormat("yyyyMMdd'T'HHmmssZ")
  object basicOrdinalDate extends DateFormat("yyyyDDD")
  object basicOrdinalDateTime extends DateFormat("yyyyDDD'T'HHmmss.SSSZ")
  object basicOrdinalDateTimeNoMillis extends DateFormat("yyyyDDD'T'HHmmssZ")
  object basicTime extends DateFormat("HHmmss.SSSZ")
  object basicTimeNoMillis extends DateFormat("HHmmssZ")
  object basicTTime extends DateFormat("'T'HHmmss.SSSZ")
  object basicTTimeNoMillis extends DateFormat("'T'HHmmssZ")
  object basicWeekDate extends DateFormat("xxxx'W'wwe")
  object basicWeekDateTime extends DateFormat("xxxx'W'wwe'T'HHmmss.SSSZ")
  object basicWeekDateTimeNoMillis extends DateFormat("xxxx'W'wwe'T'HHmmssZ")
  object date extends DateFormat("yyyy-MM-dd")
  object dateHour extends DateFormat("yyyy-MM-dd'T'HH")
  object dateHourMinute extends DateFormat("yyyy-MM-dd'T'HH:mm")
  object dateHourMinuteSecond extends DateFormat("yyyy-MM-dd'T'HH:mm:ss")
  object dateHourMinuteSecondFraction extends DateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
  object dateHourMinuteSecondMillis extends DateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
  object dateTime extends DateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZ")
  /**
   * Joins the date and dateTime patterns with "||" as alternatives. It reads the other two objects,
   * which are initialised on first use of this one.
   */
  object dateOptionalTime extends DateFormat(date.format + "||" + dateTime.format)
  object dateTimeNoMillis extends DateFormat("yyyy-MM-dd'T'HH:mm:ssZZ")
  object hour extends DateFormat("HH")
  object hourMinute extends DateFormat("HH:mm") 
  object hourMinuteSecond extends DateFormat("HH:mm:ss")
  object hourMinuteSecondFraction extends DateFormat("HH:mm:ss.SSS")
  object hourMinuteSecondMillis extends DateFormat("HH:mm:ss.SSS")
  object ordinalDate extends DateFormat("yyyy-DDD")
  object ordinalDateTime extends DateFormat("yyyy-DDD'T'HH:mm:ss.SSSZZ")
  object ordinalDateTimeNoMillis extends DateFormat("yyyy-DDD'T'HH:mm:ssZZ")
  object time extends DateFormat("HH:mm:ss.SSSZZ")
  object timeNoMillis extends DateFormat("HH:mm:ssZZ")
  object tTime extends DateFormat("'T'HH:mm:ss.SSSZZ")
  object tTimeNoMillis extends DateFormat("'T'HH:mm:ssZZ")
  object weekDate extends DateFormat("xxxx-'W'ww-e")
  object weekDateTime extends DateFormat("xxxx-'W'ww-e'T'HH:mm:ss.SSSZZ")
  object weekDateTimeNoMillis extends DateFormat("xxxx-'W'ww-e'T'HH:mm:ssZZ")
  object weekYear extends DateFormat("xxxx-'W'")
  object weekYearWeek extends DateFormat("xxxx-'W'ww")
  object weekYearWeekDay extends DateFormat("xxxx-'W'ww-e")
  object year extends DateFormat("yyyy")
  object yearMonth extends DateFormat("yyyy-MM")
  object yearMonthDay extends DateFormat("yyyy-MM-dd")
  /**
   * Any pattern may be passed, e.g. `custom("dd.MM.yyyy").format` returns that string; as a case
   * class, two customs with the same pattern are equal.
   */
  case class `custom`(override val format: String) extends DateFormat(format)
}

/**
 * Builders default to analyzed, except boolean; `string()` compares against analyzed to choose
 * norms and index options.
 */
sealed trait Indexed
case object analyzed extends Indexed
case object notAnalyzed extends Indexed

/**
 * Chosen through `string()` and stored in `StringMapping`, which writes it under "term_vector".
 */
sealed trait TermVector
case object no extends TermVector
case object yes extends TermVector
case object withOffsets extends TermVector
case object withPositions extends TermVector
case object withPositionsOffsets extends TermVector

/**
 * Either an explicit `SpecifiedNorms` or the shared `default` object, which `string()` always
 * replaces before construction.
 */
sealed trait Norms
case class SpecifiedNorms(enabled: Boolean, loadingLazy: Boolean = true) extends Norms

/**
 * Marks the concrete index options so a pattern can match them apart from `default`.
 */
sealed trait SpecificIndexOption
sealed trait IndexOption
case object docs extends IndexOption with SpecificIndexOption
case object freqs extends IndexOption with SpecificIndexOption
case object positions extends IndexOption with SpecificIndexOption

/**
 * Either `SpecifiedPrecisionStep` with its Int or the shared `default` object, which builders pass
 * through unresolved.
 */
sealed trait PrecisionStep
case class SpecifiedPrecisionStep(value: Int) extends PrecisionStep

/**
 * One object serves as the unset value for four setting types, so a single `default` fits each
 * such parameter. `string()` matches it in backticks to compare with this object rather than bind
 * a new variable.
 */
case object default extends Norms with IndexOption with PrecisionStep with Analyzer

/**
 * Each field kind implements `build`; `asJson` and the implicit lift are shared.
 */
trait MappingType{
  /**
   * Keys are mapping property names; a None value means the property is not written.
   */
  def build: Map[String, Option[FieldSpec]]
  // entries without a spec are left out
  def asJson: String = build.toList.flatMap(i => i._2.map(f => i._1 -> f)).map(i => s""""${i._1}":${i._2.value}""").mkString("{", ",", "}")
  /**
   * Lets `build`'s Map literals list raw Booleans, Floats, setting objects, lists and nested maps
   * beside explicit options; the `FieldSpecer` instance for each type decides the spec, or None to
   * leave the key out.
   */
  implicit def toFieldSpec[A: FieldSpecer](a: A): Option[FieldSpec] = implicitly[FieldSpecer[A]].toSpec(a)
}

/**
 * Holds already-resolved settings: when built through `string()`, norms and `indexOption` are
 * never `default`.
 */
case class StringMapping(
  store: Boolean,
  index: Indexed,
  docValues: Boolean,
  termVector: TermVector,
  boost: Float,
  nullValue: Boolean,
  norms: Norms,
  indexOption: IndexOption,
  analyzer: Analyzer,
  indexAnalyzer: Analyzer,
  searchAnalyzer: Analyzer,
  includeInAll: Boolean,
  ignoreAbove: Int,
  positionOffsetGap: Int,
  copyTo: List[String],
  fields: Map[String, MappingType]) extends MappingType{
  
  /**
   * `positionOffsetGap` is written under the key "position_increment_gap".
   */
  def build: Map[String, Option[FieldSpec]] = Map(
    "type" -> Option(FieldSpec(s""""string"""")), "store" -> store,
    "index" -> index, "doc_values" -> docValues, "term_vector" -> termVector,
    "boost" -> boost, "norms" -> norms,
    "index_options" -> indexOption, "analyzer" -> analyzer, "index_analyzer" -> indexAnalyzer,
    "search_analyzer" -> searchAnalyzer, "include_in_all" -> includeInAll, "ignore_above" -> ignoreAbove,
    "position_increment_gap" -> positionOffsetGap, "copy_to" -> copyTo, "fields" -> fields
  )
}

/**
 * The self-type restricts this trait to `MappingType`s, which puts the implicit `toFieldSpec` in
 * scope for `build`; the case classes satisfy the abstract members with their constructor fields.
 */
trait NumericMapping{_: MappingType =>
  def store: Boolean
  def index: Indexed
  def docValues: Boolean
  def precisionStep: PrecisionStep
  def boost: Float
  def nullValue: Boolean
  def includeInAll: Boolean
  def ignoreMalformed: Boolean
  def coerce: Boolean
  def copyTo: List[String]
  def fields: Map[String, MappingType]
  /**
   * Supplied by each numeric case class and written quoted as the "type" property.
   */
  def `type`: String
  
  /**
   * Shared by the float, integer, double, long, short and byte mappings.
   */
  def build: Map[String, Option[FieldSpec]] = Map(
    "type" -> Option(FieldSpec(s""""${`type`}"""")), "store" -> store,
    "index" -> index, "doc_values" -> docValues, "precision_step" -> precisionStep,
    "boost" -> boost, "include_in_all" -> includeInAll,
    "ignore_malformed" -> ignoreMalformed, "coerce" -> coerce, "copy_to" -> copyTo,
    "fields" -> fields
  )
}

/**
 * Gets `build` from `NumericMapping`; the backticked `type` val supplies "float".
 */
case class FloatMapping(
  store: Boolean, index: Indexed, docValues: Boolean,
  precisionStep: PrecisionStep, boost: Float, nullValue: Boolean,
  includeInAll: Boolean, ignoreMalformed: Boolean, coerce: Boolean,
  copyTo: List[String], fields: Map[String, MappingType]) extends MappingType with NumericMapping{
  val `type` = "float"
}

case class IntegerMapping(
  store: Boolean, index: Indexed, docValues: Boolean,
  precisionStep: PrecisionStep, boost: Float, nullValue: Boolean,
  includeInAll: Boolean, ignoreMalformed: Boolean, coerce: Boolean,
  copyTo: List[String], fields: Map[String, MappingType]) extends MappingType with NumericMapping{
  val `type` = "integer"  
}

case class DoubleMapping(
  store: Boolean, index: Indexed, docValues: Boolean,
  precisionStep: PrecisionStep, boost: Float, nullValue: Boolean,
  includeInAll: Boolean, ignoreMalformed: Boolean, coerce: Boolean,
  copyTo: List[String], fields: Map[String, MappingType]) extends MappingType with NumericMapping{
  val `type` = "double"  
}

case class LongMapping(
  store: Boolean, index: Indexed, docValues: Boolean,
  precisionStep: PrecisionStep, boost: Float, nullValue: Boolean,
  includeInAll: Boolean, ignoreMalformed: Boolean, coerce: Boolean,
  copyTo: List[String], fields: Map[String, MappingType]) extends MappingType with NumericMapping{
  val `type` = "long"  
}

case class ShortMapping(
  store: Boolean, index: Indexed, docValues: Boolean,
  precisionStep: PrecisionStep, boost: Float, nullValue: Boolean,
  includeInAll: Boolean, ignoreMalformed: Boolean, coerce: Boolean,
  copyTo: List[String], fields: Map[String, MappingType]) extends MappingType with NumericMapping{
  val `type` = "short"  
}

case class ByteMapping(
  store: Boolean, index: Indexed, docValues: Boolean,
  precisionStep: PrecisionStep, boost: Float, nullValue: Boolean,
  includeInAll: Boolean, ignoreMalformed: Boolean, coerce: Boolean,
  copyTo: List[String], fields: Map[String, MappingType]) extends MappingType with NumericMapping{
  val `type` = "byte"  
}

/**
 * Writes type "token_count" with store, analyzer, copy targets and sub-fields.
 */
case class TokenCountMapping(store: Boolean, analyzer: Analyzer, copyTo: List[String], fields: Map[String, MappingType]) extends MappingType{
 def build: Map[String, Option[FieldSpec]] = Map(
    "type" -> Option(FieldSpec(s""""token_count"""")), "store" -> store,
    "analyzer" -> analyzer, "copy_to" -> copyTo, "fields" -> fields
  )
}

/**
 * Carries the same numeric-style settings as `NumericMapping` plus a `DateFormat`, but defines its
 * own `build` with a fixed "date" type.
 */
case class DateMapping(
  format: DateFormat, store: Boolean, index: Indexed, docValues: Boolean,
  precisionStep: PrecisionStep, boost: Float, nullValue: Boolean,
  includeInAll: Boolean, ignoreMalformed: Boolean, coerce: Boolean,
  copyTo: List[String], fields: Map[String, MappingType]) extends MappingType{
  def build: Map[String, Option[FieldSpec]] = Map(
    "type" -> Option(FieldSpec(s""""date"""")), "format" -> format, "store" -> store,
    "index" -> index, "doc_values" -> docValues, "precision_step" -> precisionStep,
    "boost" -> boost, "include_in_all" -> includeInAll,
    "ignore_malformed" -> ignoreMalformed, "coerce" -> coerce, "copy_to" -> copyTo,
    "fields" -> fields
  )
}

/**
 * Its `build` also writes "null_value", alongside store, index and boost.
 */
case class BooleanMapping(
  store: Boolean, index: Indexed, boost: Float, nullValue: Boolean, 
  copyTo: List[String], fields: Map[String, MappingType]) extends MappingType {
  def build: Map[String, Option[FieldSpec]] = Map(
    "type" -> Option(FieldSpec(s""""boolean"""")), "store" -> store,
    "index" -> index, "boost" -> boost, "null_value" -> nullValue, 
    "copy_to" -> copyTo, "fields" -> fields
  )
}

/**
 * Its `build` writes store, doc values, copy targets and sub-fields under type "binary".
 */
case class BinaryMapping(store: Boolean, docValues: Boolean, compress: Boolean, compressThreshold: Long, copyTo: List[String], fields: Map[String, MappingType]) extends MappingType{
  def build: Map[String, Option[FieldSpec]] = Map(
    "type" -> Option(FieldSpec(s""""binary"""")), "store" -> store, "doc_values" -> docValues,
    "copy_to" -> copyTo, "fields" -> fields
  )
}

/**
 * Sub-mappings go under "properties" and are lifted through `toFieldSpec` like any other value.
 */
case class NestedMapping(properties: Map[String, MappingType], includeInParent: Boolean) extends MappingType{
  def build: Map[String, Option[FieldSpec]] = Map(
    "type" -> Option(FieldSpec(s""""nested"""")), "include_in_parent" -> includeInParent,
    "properties" -> properties
  )
}

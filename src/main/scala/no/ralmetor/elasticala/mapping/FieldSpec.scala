/*
 * Turns mapping option values into JSON text fragments. Each FieldSpecer instance renders one
 * value type as a FieldSpec, whose string is ready to place into JSON. Instances return None for a
 * default setting, an empty list or map, or unspecified norms. The protected implicit conversion
 * lets instance bodies return a FieldSpec directly where an Option is expected.
 */
package no.ralmetor.elasticala.mapping

/**
 * The value is raw JSON text, so string options carry their own quotes and numbers and booleans do
 * not.
 */
case class FieldSpec(value: String)

trait FieldSpecer[A] {
  def toSpec(a: A): Option[FieldSpec]

  /**
   * Option(field) gives Some for any non-null FieldSpec and None for null.
   */
  protected implicit def toOption(field: FieldSpec): Option[FieldSpec] = Option(field)
}

object FieldSpecer{
  implicit object BooleanFieldSpecer extends FieldSpecer[Boolean]{
    def toSpec(boolean: Boolean): Option[FieldSpec] = FieldSpec(boolean.toString)
  }
  implicit object IndexedFieldSpecer extends FieldSpecer[Indexed]{
    def toSpec(indexed: Indexed): Option[FieldSpec] = indexed match{
      // The four-quote literal keeps the inner quotes, so the result is the JSON string
      // "analyzed".
      case `analyzed` => FieldSpec(""""analyzed"""")
      case `notAnalyzed` => FieldSpec(""""not_analyzed"""")
    }
  }
  implicit object TermVectorSpecer extends FieldSpecer[TermVector]{
    def toSpec(termVector: TermVector): Option[FieldSpec] = {
      val string = termVector match {
        case `no` => "no"
        case `yes` => "yes"
        case `withOffsets` => "with_offsets"
        case `withPositions` => "with_positions"
        case `withPositionsOffsets` => "with_positions_offsets"
      }
      FieldSpec(s""""$string"""")
    }
  }
  implicit object FloatSpecer extends FieldSpecer[Float]{
    def toSpec(float: Float): Option[FieldSpec] = FieldSpec(float.toString)
  }
  implicit object NormsSpecer extends FieldSpecer[Norms]{
    def toSpec(norms: Norms): Option[FieldSpec] = norms match {
      // Written as a JSON object, for example {"enabled": true, "loading": "eager"}.
      case SpecifiedNorms(enabled, loadingLazy) => FieldSpec(s"""{"enabled": $enabled, "loading": "${if(loadingLazy) "lazy" else "eager"}"}""")
      // Any Norms that is not SpecifiedNorms produces no output.
      case _ => None
    }
  }
  implicit object IndexOptionSpecer extends FieldSpecer[IndexOption]{
    def toSpec(indexOption: IndexOption): Option[FieldSpec] = indexOption match {
      // The default option gives None, while every other option becomes a quoted JSON string.
      case `default` => None
      case `freqs`	=> FieldSpec(""""freqs"""")
      case `docs`	=> FieldSpec(""""docs"""")
      case `positions`	=> FieldSpec(""""positions"""")
    }
  }
  implicit object AnalyzerSpecer extends FieldSpecer[Analyzer]{
    def toSpec(analyzer: Analyzer): Option[FieldSpec] = analyzer match {
      case `default` => None
      case a: DefinedAnalyzer => FieldSpec(s""""${a.name}"""")
    }
  }
  implicit object IntSpecer extends FieldSpecer[Int]{
    def toSpec(int: Int): Option[FieldSpec] = FieldSpec(int.toString)
  }
  implicit object LongSpecer extends FieldSpecer[Long]{
    def toSpec(long: Long): Option[FieldSpec] = FieldSpec(long.toString)
  }
  
  implicit object ListOfStringSpecer extends FieldSpecer[List[String]]{
    def toSpec(list: List[String]): Option[FieldSpec] = {
      if(list.isEmpty)
        None
      else 
        // List("a", "b") becomes ["a","b"], because the prefix, separator and suffix each supply
        // the quotes.
        FieldSpec(list.mkString("""["""", """","""", """"]"""))
    }
  }
  
  implicit object MapOfStringToMappingTypeSpecer extends FieldSpecer[Map[String, MappingType]] {
    def toSpec(map: Map[String, MappingType]): Option[FieldSpec] = {
      if(map.isEmpty)
        None
      else{
        // Each value's asJson text is inserted unquoted after its quoted key, for example
        // {"title":<asJson of the value>}.
        FieldSpec(map.mapValues(i => i.asJson).map(i => s""""${i._1}":${i._2}""").mkString("{", ",", "}"))
      }
    }
  }
  implicit object DateFormatSpecer extends FieldSpecer[DateFormat]{
    def toSpec(format: DateFormat): Option[FieldSpec] = FieldSpec(s""""${format.format}"""")
  }
  implicit object PrecisionStepSpecer extends FieldSpecer[PrecisionStep] {
    def toSpec(precisionStep: PrecisionStep): Option[FieldSpec] = {
      precisionStep match {
        case `default` => None
        // The step is written as a bare JSON number.
        case SpecifiedPrecisionStep(v) => FieldSpec(v.toString)
      }
    }
  }
}

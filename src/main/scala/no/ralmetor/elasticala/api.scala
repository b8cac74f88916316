/*
 * Gathers the search, mapping, bulk and alias DSL traits into one object to import.
 */
package no.ralmetor.elasticala
import no.ralmetor.elasticala.search._
import no.ralmetor.elasticala.mapping.MappingTypeDSL
import no.ralmetor.elasticala.bulk.BulkDSL
import no.ralmetor.elasticala.index.AliasDSL

object api 
	extends QueryDSL 
	with SortDSL
	with SourceDSL
	with AggregationDSL
	with MappingTypeDSL
	with ScrollDSL
	with BulkDSL
	with AliasDSL
	{
		/**
		 * Lets a plain string be used wherever an Index is expected.
		 */
		implicit def toIndex(index: String): Index = Index(index)
	}

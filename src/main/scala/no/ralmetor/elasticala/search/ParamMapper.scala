/*
 * Declares a protected trait with no members, so mixing it in adds nothing.
 */
package no.ralmetor.elasticala.search

protected trait ParamMapper{
  
}

/*
 * Declares one operation with no arguments and no result, so findReverseRoute can act only through
 * side effects.
 */
package com.dortavik.indentservice.common.service.odSimulator;

public interface ReverseRouteService {

  public void findReverseRoute();
}

/*
 * Declares an empty interface with no methods.
 */
package com.galberia.adapters;

public interface EmptyMarker {

}

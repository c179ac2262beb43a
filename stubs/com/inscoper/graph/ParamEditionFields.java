// Stand-in for the maker's graph library ParamEditionFields (marker of a table row editing graph element parameters).
package com.inscoper.graph;

public interface ParamEditionFields {
}

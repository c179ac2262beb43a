// Stand-in for the RIM reconstruction library's FastRimParam (parameters of the fastrim algorithm).
package com.optice.rimeo;

public class FastRimParam extends DagParam {
}

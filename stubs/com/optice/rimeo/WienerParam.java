// Stand-in for the RIM reconstruction library's WienerParam (parameters of the wiener algorithm).
package com.optice.rimeo;

public class WienerParam extends DagParam {
}

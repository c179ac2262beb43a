// Stand-in for the RIM reconstruction library's WidefieldParam (parameters of the widefield algorithm).
package com.optice.rimeo;

public class WidefieldParam extends DagParam {
}

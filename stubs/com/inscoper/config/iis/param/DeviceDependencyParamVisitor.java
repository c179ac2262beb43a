// Stand-in for the configuration library's DeviceDependencyParamVisitor (one method per kind of device dependency).
package com.inscoper.config.iis.param;

public interface DeviceDependencyParamVisitor<R> {
	R visitLinearDelta(LinearDeltaDependencyParameter parameter);

	default R visitLinearPiecewise(LinearPiecewiseDependencyParameter parameter) {
		return null;
	}
}

// Stand-in for the configuration library's LinearPiecewiseDependencyParameter (targets interpolated piecewise-linearly).
package com.inscoper.config.iis.param;

import org.json.JSONObject;

public class LinearPiecewiseDependencyParameter extends DeviceDependencyParameters {
	public LinearPiecewiseDependencyParameter(JSONObject json) {
		super(json);
	}

	@Override
	public <R> R visit(DeviceDependencyParamVisitor<R> visitor) {
		return visitor.visitLinearPiecewise(this);
	}
}

package basicElement.mda.summary.xyDimension;

import basicElement.mda.summary.PresetDevice;

/**
 * A stage position: the values of the axis sub-devices to go to.
 */
public class PositionObj extends PresetDevice<PositionObj> {
}

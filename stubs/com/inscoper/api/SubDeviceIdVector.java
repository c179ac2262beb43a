// Stand-in for the controller box's API (a simulated controller): list of SubDeviceId.
package com.inscoper.api;

import java.util.ArrayList;

public class SubDeviceIdVector extends ArrayList<SubDeviceId> {
}

// Stand-in for the controller box's API (a simulated controller): key-value map of a list sub-device.
package com.inscoper.api;

import java.util.LinkedHashMap;

public class StringStringMap extends LinkedHashMap<String, String> {
}

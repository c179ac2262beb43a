// Stand-in for the controller box's API (a simulated controller): list of Short.
package com.inscoper.api;

import java.util.ArrayList;

public class UCharVector extends ArrayList<Short> {
}

// Stand-in for the controller box's API (a simulated controller): list of Long.
package com.inscoper.api;

import java.util.ArrayList;

public class UIntVector extends ArrayList<Long> {
}

// Stand-in for the controller box's API (a simulated controller): list of String.
package com.inscoper.api;

import java.util.ArrayList;

public class StringVector extends ArrayList<String> {
}

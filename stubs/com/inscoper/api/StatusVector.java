// Stand-in for the controller box's API (a simulated controller): list of Status.
package com.inscoper.api;

import java.util.ArrayList;

public class StatusVector extends ArrayList<Status> {
}

// Stand-in for the chat service SDK, which can't be had here.
package com.quickblox.core.helper;

import java.util.ArrayList;

/**
 * Adds nothing to ArrayList; the SDK class can also render its items as one comma-separated
 * string.
 */
public class StringifyArrayList<T> extends ArrayList<T> {
}

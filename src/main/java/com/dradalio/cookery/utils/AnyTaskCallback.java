/*
 * The single method through which a background task reports success or failure and its text.
 */
package com.dradalio.cookery.utils;

/**
 * Result of a background task, delivered on the UI thread. result is a String in both cases:
 * the reply on success, an error text (may be empty) on failure.
 */
public interface AnyTaskCallback {
    void onResult(boolean success, Object result);
}

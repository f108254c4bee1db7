/*
 * Declares an empty final utility class that has no members and no behavior.
 */
package com.ixredor.smartaudioguide;

public final class AppUtils {
}

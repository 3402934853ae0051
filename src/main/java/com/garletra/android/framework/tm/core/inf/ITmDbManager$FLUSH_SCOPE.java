/*
 * Flush scope enumeration whose only constant is ALL.
 */
package com.garletra.android.framework.tm.core.inf;

public enum ITmDbManager$FLUSH_SCOPE {
    ALL
}

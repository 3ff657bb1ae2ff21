/*
 * Possible results of a compatibility check. UNINITED means no check has been done yet.
 */
package com.dortavan.intelliring;

public enum CompatStatus {
    UNINITED,
    MISSING,
    PRESENT,
    API_LEVEL_9,
    API_LEVEL_11
}

package com.dortavan.intelliring;

/**
 * Empty holder for resource identifiers.
 */
public final class EmptyHolder {

}

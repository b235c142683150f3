/*
 * Defines a single constant, so every filter compares by equality.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

/**
 * The comparison a <i>FilterValue</i> applies to its fields.
 */
public enum FilterCriteriaEnumeration {
    EQUALS
}

package com.zentatix.lib.enums;

/**
 * Tag type read from a container tag's "type" node (0 Analytics, 1 Advertisement).
 */
public enum ETCTagType {
    /**
     * Ordinals are one above node values: node 0 is Analytics, ordinal 1.
     */
    Unknown,
    Analytics,
    Advertisement
}

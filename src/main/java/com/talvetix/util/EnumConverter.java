/*
 * Declares the single conversion from an enum constant to its lookup key.
 */
package com.talvetix.util;

/**
 * Implemented by an enum whose constants each convert to a key of type T, so that
 * {@link ReverseEnumMap} can find a constant by that key.
 */
public interface EnumConverter<V, T>
{
    public T convert();
}

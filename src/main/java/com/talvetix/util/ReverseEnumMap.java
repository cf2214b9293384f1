/*
 * Looks up an enum constant by the value its convert() returns, using a map filled once from all
 * constants; get returns null for unknown values.
 */
package com.talvetix.util;

import java.util.HashMap;

public class ReverseEnumMap<V extends Enum<V> & EnumConverter<V,T>,T>
{
    public final HashMap<T, V> _map = new HashMap<T, V>();

    public ReverseEnumMap(Class<V> valueType)
    {
        for (V v : valueType.getEnumConstants())
        {
            _map.put(v.convert(), v);
        }
    }

    public V get(T num)
    {
        return _map.get(num);
    }
}

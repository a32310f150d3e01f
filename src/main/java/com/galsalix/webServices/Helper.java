/*
 * A generic reverse lookup that scans a map for a value and returns its key.
 */
package com.galsalix.webServices;

import java.util.Map;

/**
 * Lookups on the envelope's tables.
 */
public class Helper
{
	/**
	 * Returns the key of the first entry whose value equals value, or null when there is none.
	 */
	public static <K, V> K getKeyByValue(Map<K, V> map, V value)
	{
		// A linear scan: when several keys share the value, the map's iteration order decides
		// which one is returned.
		for (Map.Entry<K, V> entry : map.entrySet())
		{
			// value's own equals is called, so value must not be null.
			if (value.equals(entry.getValue()))
			{
				return entry.getKey();
			}
		}

		return null;
	}
}

/*
 * A HashMap keyed by strings whose typed getters return a fallback (false, 0 or null) instead of
 * throwing when a key is missing or holds another type, with matching typed putters. The static
 * factories turn a Serializable or HashMap into a MultiMap, reusing one that already is. Nested
 * values come back from getMap only when they were stored as MultiMap instances, so nested data
 * should be put with putMap or putList.
 */
package com.zalvavik.whitelabel.component.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class MultiMap extends HashMap<String, Object>
{

	public MultiMap()
	{
		super();
	}

	public MultiMap(HashMap<String, Object> other)
	{
		super(other);
	}

	public static MultiMap getMultiMapFromSerializable(Serializable serializable)
	{
		// Null or any non-HashMap input gives null; a HashMap is passed on unchecked, assuming its
		// keys are strings.
		return serializable instanceof HashMap ?
				getMultiMapFromHashMap((HashMap) serializable) : null;
	}

	public static MultiMap getMultiMapFromHashMap(HashMap<String, Object> hashMap)
	{
		// An existing MultiMap is returned itself, so later changes through the result reach the
		// input; any other HashMap is copied into a new MultiMap.
		return hashMap instanceof MultiMap ?
				((MultiMap) hashMap) : hashMap != null ? new MultiMap(hashMap) : null;
	}

	public boolean getBoolean(String title)
	{
		Object result = super.get(title);
		// A missing key or a non-Boolean value reads as false, so a stored string "true" also
		// gives false.
		return result instanceof Boolean ? ((Boolean) result).booleanValue() : false;
	}
	
	public int getInt(String title)
	{
		Object result = super.get(title);
		// Any Number is narrowed, so a stored 3.9 reads as 3.
		return result instanceof Number ? ((Number) result).intValue() : 0;
	}

	public double getDouble(String title)
	{
		Object result = super.get(title);
		return result instanceof Number ? ((Number) result).doubleValue() : 0;
	}

	public long getLong(String title)
	{
		Object result = super.get(title);
		return result instanceof Number ? ((Number) result).longValue() : 0;
	}

	public String getString(String title)
	{
		return this.getString(title, false);
	}
	
	public String getString(String title, boolean emptyString)
	{
		Object result = super.get(title);
		// Any non-null value is returned through toString, so an Integer 5 reads as "5"; only a
		// missing or null value uses the emptyString flag.
		return result != null ? result.toString() : emptyString ? "" : null;
	}

	public MultiMap getMap(String title)
	{
		Object result = super.get(title);
		// A plain HashMap stored under the key reads as null.
		return result instanceof MultiMap ? (MultiMap) result : null;
	}

	@SuppressWarnings("unchecked")
	public List<MultiMap> getList(String title)
	{
		Object result = super.get(title);
		return result instanceof List ? (List<MultiMap>) result : null;
	}

	public Object putBoolean(String title, boolean value)
	{
		return super.put(title, value);
	}
	
	public Object putInt(String title, int value)
	{
		return super.put(title, value);
	}

	public Object putDouble(String title, double value)
	{
		return super.put(title, value);
	}

	public Object putLong(String title, long value)
	{
		return super.put(title, value);
	}

	public Object putString(String title, String value)
	{
		return this.putString(title, value, false);
	}
	
	public Object putString(String title, String value, boolean allowEmptyString)
	{
		// Null, or "" unless allowEmptyString is set, is not stored, and any earlier value under
		// the key stays.
		return value == null || (!allowEmptyString && value.equals("")) ? null : super.put(title, value);
	}

	public Object putMap(String title, MultiMap value)
	{
		return super.put(title, value);
	}

	public Object putList(String title, List<MultiMap> value)
	{
		return super.put(title, value);
	}

	public boolean isNull(String title)
	{
		// True both for an absent key and for a key mapped to null.
		return super.get(title) == null;
	}
}

/*
 * Backs an Android spinner with an ordered key-to-label map. initializeMap copies the keys, in the
 * map's iteration order, into a typed array so that each position maps to a key, and it builds a
 * reverse map from key to position. getItem resolves a position to its key and then to its label,
 * which getView writes into the text1 view of a new or recycled row. getPositionFromId lets
 * callers select the row for a key. A null map gives an adapter with no items.
 */
package com.zalvavik.whitelabel.component.model;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.util.ComponentUtil;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SimpleKeyValueSpinnerAdapter<E> extends BaseAdapter
{

	/**
	 * Returned by getPositionFromId for unknown keys; it is not checked against the item count.
	 */
	protected int defaultPosition;
	protected Map<E, Integer> positionMap = new HashMap<E, Integer>();

	protected LinkedHashMap<E, String> keyValueMap;
	/**
	 * Index equals spinner position; keyClass is kept because generic erasure prevents creating an
	 * E[] directly.
	 */
	protected E[] keyIndex;
	protected Class<E> keyClass;
	
	protected Resources res;
	protected LayoutInflater vi;
	protected Context context;

	public SimpleKeyValueSpinnerAdapter(Context context, LinkedHashMap<E, String> keyValue, Class<E> keyClass)
	{
		this(context, keyValue, keyClass, 0);
	}
	
	public SimpleKeyValueSpinnerAdapter(Context context, LinkedHashMap<E, String> keyValue, Class<E> keyClass,
			int defaultPosition)
	{
		
		// Set global variables
		this.context = context;
		this.defaultPosition = defaultPosition;

		res = context.getResources();
		vi = LayoutInflater.from(context);

		// Initialize the adapters map
		initializeMap(keyValue, keyClass);
	}

	@SuppressWarnings("unchecked")
	private void initializeMap(LinkedHashMap<E, String> keyValue, Class<E> keyClass)
	{
		// Cleared before refilling so the reverse map matches only the current keyIndex.
		positionMap.clear();
		keyValueMap = keyValue;
		this.keyClass = keyClass;
		if (keyValue == null)
		{
			keyIndex = null;
		}
		else
		{
			keyIndex = (E[]) Array.newInstance(keyClass, keyValue.size());
			int i = 0;
			for (Map.Entry<E, String> e : keyValue.entrySet())
			{
				E key = e.getKey();
				keyIndex[i] = key;
				// Keys {7, 3, 9} give keyIndex [7, 3, 9] and positionMap 7→0, 3→1, 9→2.
				positionMap.put(key, i++);
			}
		}
	}

	@Override
	public int getCount()
	{
		return keyValueMap == null ? 0 : keyValueMap.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the label String for the key at the position, not the key itself.
		return position < 0 || keyValueMap == null || position > keyValueMap.size() ? null : keyValueMap
				.get(this.getItemIdObj(position));
	}

	@Override
	public long getItemId(int position)
	{
		E id = this.getItemIdObj(position);
		// Numeric keys use their own value, so key 9 gives id 9; other keys use the hash of their
		// string form, which distinct keys can share.
		return id instanceof Number ? ((Number) id).longValue() : id.toString().hashCode();
	}

	public E getItemIdObj(int position)
	{
		return keyIndex == null || position < 0 || position >= keyIndex.length ? null : keyIndex[position];
	}

	public int getPositionFromId(E id)
	{
		// The containsKey check avoids unboxing a null Integer for keys that are absent.
		return positionMap.containsKey(id) ? positionMap.get(id) : defaultPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = null;

		// Only if the object values exist may items be created
		if (keyValueMap != null && keyIndex != null)
		{
			v = convertView;

			// If View does not exist, inflate the default view and fill the data
			if (v == null)
			{
				// Inflated with no parent, so the parent's layout params are not applied to the
				// row.
				v = vi.inflate(R.layout.simple_spinner_dropdown_item_fixed_height, null);
			}

			if (v != null)
			{
				// The layout contains an entry for setting text, so populate that
				TextView text = (TextView) v.findViewById(android.R.id.text1);
				// getItem yields the label String for this position.
				ComponentUtil.setText(text, (String) getItem(position));
			}
		}

		return v;
	}

}

/*
 * Holds string entries taken from an Android string-array resource or a given array, with a cursor
 * that getNext and getPrev move circularly; each get returns the entry stripped of its qualifier.
 * The starting position given to a constructor is kept so resetPosition can restore it.
 */
package com.zalvavik.whitelabel.component.model;

import com.zalvavik.whitelabel.component.App;

import java.util.ArrayList;
import java.util.Arrays;

public class ProjectionList extends ArrayList<String>
{

	private int position;
	private int defaultPosition;

	public ProjectionList(int stringArrayId)
	{
		this(stringArrayId, 0);
	}
	
	public ProjectionList(int stringArrayId, int startingPosition)
	{
		this(App.getContext().getResources().getStringArray(stringArrayId), startingPosition);
	}

	public ProjectionList(String[] projections)
	{
		this(projections, 0);
	}
	
	public ProjectionList(String[] projections, int startingPosition)
	{
		super(Arrays.asList(projections));

		this.defaultPosition = startingPosition;
		this.setPosition(defaultPosition);
	}

	public void resetPosition()
	{
		this.setPosition(defaultPosition);
	}

	public int preIncrementPosition()
	{
		// Returns the position before advancing; with size 3 and position 2 it returns 2 and
		// leaves the cursor at 0.
		int oldPos = position++;
		position = position % this.size();
		return oldPos;
	}

	public int postDecrementPosition()
	{
		// Moves first and returns the new position, so from 0 with size 3 it returns 2.
		position--;
		if (position < 0)
		{
			position += this.size();
		}
		return position;
	}

	public int getPosition()
	{
		return position;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}
	
	public String getNext()
	{
		return get(preIncrementPosition());
	}
	
	public String getPrev()
	{
		return get(postDecrementPosition());
	}

	@Override
	public String get(int position)
	{
		return cleanKeyName(super.get(position));
	}

	private String cleanKeyName(String cursorKey)
	{
		// Remove qualifying characters
		String result = "";
		if (cursorKey.length() > 0)
		{
			String qualifyer = cursorKey.substring(0, 1);
			if (qualifyer.equals("@") || qualifyer.equals("#"))
			{
				// The leading qualifier makes element 0 empty, so "@abc@x" gives "abc".
				String[] cleanKeys = cursorKey.split(qualifyer);
				result = cleanKeys[1];
			}
			else
			{
				// Cut the key at the first "@" or "#"
				int startIdx = cursorKey.indexOf("@");
				int endIdx = cursorKey.indexOf("#");

				// Lower index, unless startIdx is invalid (-1), then endIdx is used
				endIdx = this.getLowerStringIdx(startIdx, endIdx);
				String simpleCursorKey = (endIdx >= 0) ? cursorKey.substring(0, endIdx) : cursorKey;
				
				// Keep only the last colon-separated part
				String[] keyParts = simpleCursorKey.split(":");
				
				// For "a:b:c@d" the cut leaves "a:b:c" and this keeps "c".
				result = keyParts[keyParts.length-1];
			}
		}
		return result;
	}
	
	private int getLowerStringIdx(int one, int two)
	{
		boolean oneInvalid = one == -1;
		boolean twoInvalid = two == -1;
		// Yields the smaller index that is not -1, or -1 when both are.
		int result = two;

		if (oneInvalid && twoInvalid)
		{
			result = -1;
		}
		else if (!oneInvalid)
		{
			result = twoInvalid ? one : Math.min(one, two);
		}
		return result;

	}
}

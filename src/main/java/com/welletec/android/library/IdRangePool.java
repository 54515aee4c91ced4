/*
 * Hands out positive int ids for objects and takes them back, keeping the free ids as an ordered
 * list of inclusive (first, second) ranges and the live objects in a map keyed by id. allocate
 * takes the lowest id of the first range, and free merges the returned id into a neighbouring
 * range or adds a one-id range. Id 0 means none: allocate returns it when no free range is left,
 * and free ignores it. Nothing here is synchronized.
 */
package com.welletec.android.library;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class IdRangePool
{
	private ArrayList<Pair<Integer, Integer>> ranges = new ArrayList<Pair<Integer, Integer>>(16);
	private HashMap objectsById = new HashMap(64);
	
	/**
	 * Starts with every id from 1 to Integer.MAX_VALUE free, in a single range.
	 */
	IdRangePool()
	{
		ranges.add(new Pair<Integer, Integer>(1, Integer.MAX_VALUE));
	}
	
	/**
	 * Takes the first range's lowest id and shrinks that range from the front, dropping it when it
	 * held one id. Example: [(1,MAX)] gives id 1 and leaves [(2,MAX)].
	 */
	final int allocate(Object object)
	{
		int id = 0;
		if (ranges.size() > 0) {
			Pair<Integer, Integer> range = ranges.get(0);
			id = range.first;

			// Pair holds boxed Integers, so equals compares values where == would compare
			// references.
			if (range.first.equals(range.second)) {
				ranges.remove(0);
			} else {
				ranges.set(0, new Pair<Integer, Integer>(range.first + 1, range.second));
			}
			
			objectsById.put(id, object);
		}
		return id;
	}
	
	/**
	 * A view of the map's values, so it changes as ids are allocated and freed.
	 */
	public final Collection getObjects()
	{
		return objectsById.values();
	}
	
	final void free(int id)
	{
		if (id <= 0) return;
		
		objectsById.remove(id);
		// With no free range left, the id becomes the only range.
		int rangesCount = ranges.size();
		if (rangesCount <= 0) {
			ranges.add(new Pair<Integer, Integer>(id, id));
			return;
		}

		int i;
		for (i = 0; i < rangesCount; ++i) {
			Pair<Integer, Integer> range, prev, next;
			int lowerLimit;

			range = ranges.get(i);

			if (i > 0) {
				// lowerLimit is the id just below range i; below 1 it wraps to Integer.MAX_VALUE.
				if (range.first > 1) {
					lowerLimit = range.first - 1;
				} else {
					lowerLimit = Integer.MAX_VALUE;
				}

				// The id sits directly below range i, which grows down. Example: freeing 4 with
				// [(2,2),(5,9)] turns (5,9) into (4,9).
				if (id == lowerLimit) {
					ranges.set(i, new Pair<Integer, Integer>(id, range.second));
					break;
				}

				// A freed id between the end of the previous range and lowerLimit starts a range here.
				prev = ranges.get(i-1);
				boolean acrossBoundary = prev.second > lowerLimit;
				boolean insertHere;
				if (acrossBoundary) {
					insertHere = id > prev.second || id < lowerLimit;
				} else {
					insertHere = id > prev.second && id < lowerLimit;
				}
				
				// Example: freeing 7 with [(2,3),(10,12)] inserts (7,7) before (10,12).
				if (insertHere) {
					ranges.add(i, new Pair<Integer, Integer>(id, id));
					break;
				}
			}

			// A range whose second is below its first wraps past Integer.MAX_VALUE.
			boolean acrossBoundary = range.second < range.first;
			
			boolean contained;
			if (acrossBoundary) {
				contained = id >= range.first || id <= range.second;
			} else {
				contained = id >= range.first && id <= range.second;
			}
			
			// Checked only when assertions are enabled; otherwise freeing an already free id is
			// not caught here.
			assert !contained;
			
			int upperLimit;

			// upperLimit is the id just above range i, wrapping from Integer.MAX_VALUE to 1.
			if (range.second < Integer.MAX_VALUE) {
				upperLimit = range.second + 1;
			} else {
				upperLimit = 1;
			}

			if (id != upperLimit) continue;
			
			if (i + 1 < rangesCount) {
				next = ranges.get(i+1);
			} else {
				next = null;
			}

			// If the id also sits just below the next range, it closes the gap and the two merge.
			// Example: freeing 4 with [(2,3),(5,9)] leaves [(2,9)].
			if (next != null) {
				if (next.first > 1) {
					lowerLimit = next.first - 1;
				} else {
					lowerLimit = Integer.MAX_VALUE;
				}
				if (id == lowerLimit) {
					ranges.set(i, new Pair<Integer, Integer>(range.first, next.second));
					ranges.remove(i+1);
					break;
				}
			}
			
			ranges.set(i, new Pair<Integer, Integer>(range.first, id));
			break;
		}
		
		// No range matched, so the id goes at the end. Example: freeing 20 with [(2,3)] gives
		// [(2,3),(20,20)].
		if (i == rangesCount) {
			ranges.add(new Pair<Integer, Integer>(id, id));
		}
	}
	
	public final Object get(int id)
	{
		return objectsById.get(id);
	}
	
}

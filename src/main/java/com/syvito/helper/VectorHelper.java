/*
 * Sorts and fills raw Vectors. sort adapts a two-predicate Compare into a Comparator for
 * Collections.sort. The addAllElements overloads append items from an Enumeration or another
 * Vector, and the Uniquely variants skip items the target already contains. All the adders do
 * nothing when either argument is null.
 */
package com.syvito.helper;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class VectorHelper
{
	public interface Compare
	{
		boolean lessThan(Object o1, Object o2);
		boolean lessThanOrEqual(Object o1, Object o2);
	}
	
	public static void sort(Vector vector, final Compare compare)
	{
		// The -1/0/1 result follows from the two predicates, which must agree: lessThanOrEqual
		// false gives 1, and lessThanOrEqual true gives -1 if lessThan is also true, otherwise 0.
		Collections.sort(vector, new Comparator() {
			public int compare(Object o1, Object o2)
			{
				if (compare.lessThanOrEqual(o1, o2))
				{
					if (compare.lessThan(o1, o2))
					{
						return -1;
					}
					else
					{
						return 0;
					}
				}
				else
				{
					return 1;
				}
			}
			
			public boolean equals(Object obj)
			{
				return this.compare(this, obj) == 0;
			}
		});
	}
	
	private static void swap(Vector vec, int i, int j)
	{
		Object tmp = vec.elementAt(i);
		vec.setElementAt(vec.elementAt(j), i);
		vec.setElementAt(tmp, j);
	}
	
	public static void addAllElements(Vector vec, Enumeration enumeration)
	{
		if (vec != null && enumeration != null)
		{
			while (enumeration.hasMoreElements())
			{
				Object o = enumeration.nextElement();
				vec.add(o);
			}
		}
	}
	
	public static void addAllElements(Vector vec, Vector newElements)
	{
		if (vec != null && newElements != null)
		{
			addAllElements(vec, newElements.elements());
		}
	}
	
	public static void addAllElementsUniquely(Vector vec, Enumeration enumeration)
	{
		if (vec != null && enumeration != null)
		{
			while (enumeration.hasMoreElements())
			{
				Object o = enumeration.nextElement();
				// contains tests with equals against the items gathered so far, so repeats inside
				// the incoming sequence are dropped as well. Duplicates already in vec are kept.
				// Each item costs a linear scan.
				if (!vec.contains(o))
				{
					vec.add(o);
				}
			}
		}
	}
	
	public static void addAllElementsUniquely(Vector vec, Iterator iterator)
	{
		if (vec != null && iterator != null)
		{
			while (iterator.hasNext())
			{
				Object o = iterator.next();
				if (!vec.contains(o))
				{
					vec.add(o);
				}
			}
		}
	}
	
	public static void addAllElementsUniquely(Vector vec, Vector newElements)
	{
		if (vec != null && newElements != null)
		{
			addAllElementsUniquely(vec, newElements.elements());
		}
	}
}

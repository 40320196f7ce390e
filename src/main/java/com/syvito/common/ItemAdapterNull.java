/*
 * Passes each item through unchanged, returning the same reference.
 */
package com.syvito.common;

public class ItemAdapterNull implements AbstractItemAdapter
	{
	public AbstractItem adaptItem( AbstractItem _item )
		{
		return _item;
		}
	}

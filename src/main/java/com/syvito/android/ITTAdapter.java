package com.syvito.android;

import android.content.Context;

import com.syvito.common.AbstractItem;

import java.util.List;

/**
 * The list adapter of icon, title and text rows (layout itt unless another is given)
 */
public class ITTAdapter extends AbstractITAdapter {

	/**
	 * Uses the itt layout; the four-argument constructor keeps the same rows with another layout.
	 */
	public ITTAdapter(Context _context, List<? extends AbstractItem> _items, Delegate _delegate) {
		this(R.layout.itt, _context, _items, _delegate);
	}

	public ITTAdapter(int _layoutId, Context _context, List<? extends AbstractItem> _items, Delegate _delegate) {
		super(_layoutId, _context, _items, _delegate);
	}
}

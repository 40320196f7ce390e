/*
 * Stand-in for devsmart's HorizontalListView, which no registry serves: a small adapter view that
 * lays its adapter's views out in one row, scrolls sideways and reports taps on them.
 */
package com.devsmart.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	private int scrollX;
	private final GestureDetector gestures;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			reset();
		}
	};

	public HorizontalListView(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
		// Only drags and single taps are handled; a fling does not keep the row moving in this
		// stub, unlike devsmart's HorizontalListView, which runs a fling scroller.
		gestures = new GestureDetector(_context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent _e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent _e1, MotionEvent _e2, float _dx, float _dy) {
				scrollX = Math.max(0, Math.min(scrollX + (int) _dx, maxScroll()));
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent _e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if ((_e.getX() >= child.getLeft()) && (_e.getX() < child.getRight())) {
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter _adapter) {
		if (adapter != null)
			adapter.unregisterDataSetObserver(observer);
		adapter = _adapter;
		adapter.registerDataSetObserver(observer);
		reset();
	}

	private void reset() {
		removeAllViewsInLayout();
		for (int i = 0; i < adapter.getCount(); i++) {
			View child = adapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			addViewInLayout(child, -1, (params != null) ? params : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
		}
		requestLayout();
	}

	private int maxScroll() {
		int width = 0;
		for (int i = 0; i < getChildCount(); i++)
			width += getChildAt(i).getMeasuredWidth();
		return Math.max(0, width - getWidth());
	}

	@Override
	protected void onLayout(boolean _changed, int _left, int _top, int _right, int _bottom) {
		int x = -scrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(_bottom - _top, MeasureSpec.EXACTLY));
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent _event) {
		return gestures.onTouchEvent(_event) || super.dispatchTouchEvent(_event);
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int _position) {
	}
}

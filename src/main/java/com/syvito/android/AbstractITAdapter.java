/*
 * Base list adapter that inflates a row layout, gives each new row a clone of a prototype
 * StandardHolder, and binds items to it through a Delegate's item adapter. When the item list is
 * empty and a no-results message is set, it reports a single row showing that message instead.
 * Every row then gets the app's list background and passes through the app's customizeListView
 * hook.
 */
package com.syvito.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syvito.common.AbstractItem;
import com.syvito.common.AbstractItemAdapter;
import com.syvito.common.ItemAdapterNull;
import com.syvito.common.ItemGeneric;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractITAdapter extends BaseAdapter {

	protected StandardGraphics standardGraphics = new StandardGraphics();
	protected int layoutId;
	private StandardHolder standardHolder = null;
	private StandardGraphics noResultsGraphics = null;
	private Delegate delegate = null;
	private static final String NO_RESULTS_STRING = "No Results";
	private String noResultsMessage = NO_RESULTS_STRING;
	protected List<? extends AbstractItem>items = null;
	protected final LayoutInflater inflater;
	public boolean enabled = true;
	
	public AbstractITAdapter(int _layoutId, Context context, List<? extends AbstractItem> _items, Delegate _delegate) {
		super();
		this.layoutId = _layoutId;
		// A null delegate falls back to StandardDelegate, which uses ItemAdapterNull and leaves
		// holders unchanged.
		this.delegate = _delegate != null ? _delegate : new StandardDelegate();
		this.items = _items;
		if (items == null) {
			LogHelper.error(this, "AbstractITAdatper: SANITY FAIL: items is null - applying patch");
			// A null list becomes an empty one, so getCount and getView never see null items from
			// this constructor.
			items = new ArrayList<AbstractItem>();
		}
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Leaves items, delegate and inflater null; ImageUpdateWatcher uses it, and displayNoResults
	 * accepts null items.
	 */
	private AbstractITAdapter() {
		super();
		this.layoutId = 0;
		this.delegate = null;
		this.items = null;
		this.inflater = null;
	}
	
	public int getCount() {
		// E.g. an empty list with the default message gives 1, while with an empty message it
		// gives 0.
		return displayNoResults() ? 1 : items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void setStandardGraphics(StandardGraphics _standardGraphics) {
		standardGraphics = _standardGraphics;
	}
	
	public void setStandardHolder(StandardHolder _standardHolder) {
		standardHolder = _standardHolder;
	}
	
	public void setNoResultsMessage(String _noResultsMessage) {
		noResultsMessage = _noResultsMessage;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {	
		// Setup view
		StandardHolder holder;
		View view = convertView;
		if (view == null) {
			// Inflated without a parent and only for new rows; recycled rows reuse the holder
			// cached in their tag.
			view = inflater.inflate(layoutId, null);
			// Make sure we have a holder
			if (standardHolder == null) standardHolder = StandardHolder.instance();
			// Clone the prototype
			holder = standardHolder.clone();
			holder.findViews(view);
			// Optionally customize
			delegate.customizeHolder(holder);
			// Cache holder
			view.setTag(holder);
		}  else { 
			holder = (StandardHolder) view.getTag();
		}
		
		// No results?
		if (displayNoResults()) {
			ItemGeneric noResultItem = new ItemGeneric();
			noResultItem.title = noResultsMessage;
			// The placeholder graphics are copied from standardGraphics once and cached, so a
			// later setStandardGraphics does not change them.
			if (noResultsGraphics == null) {
				// Copy graphic args
				noResultsGraphics = new StandardGraphics(standardGraphics);
				// Hide icon
				noResultsGraphics.iconHidden = true;
				// Hide summary line
				noResultsGraphics.summaryHidden = true;
			}
			holder.bind(noResultItem, noResultsGraphics);
		} else {
			// Bind item to holder
			holder.bind(delegate.getItemAdapter().adaptItem(items.get(position)), standardGraphics);
		}

		// Set background
		Drawable back = App.instanceApp.getListBackgroundDrawable();
		if (back != null) {
			view.setBackgroundDrawable(back);
		}
		
		App.instanceApp.customizeListView(position, view, parent);
		
		return view;
	}
	
	/**
	 * The same flag applies to every row, including the no-results row.
	 */
	public boolean isEnabled(int position) {
		return enabled;
	}

	public class StandardDelegate implements Delegate {
		public AbstractItemAdapter getItemAdapter() {
			return new ItemAdapterNull();
		}
		public void customizeHolder(StandardHolder _holder) {}
	}
	
	public boolean displayNoResults() {
		return (!StringHelper.isEmpty(noResultsMessage) && (items == null || items.size() == 0));
	}
	
	static public interface Delegate {
		AbstractItemAdapter getItemAdapter();
		void customizeHolder(StandardHolder _holder);
	}

	static public class ImageUpdateWatcher extends AbstractITAdapter {

		public ImageUpdateWatcher() {
			super();
		}
		
	}
	
}

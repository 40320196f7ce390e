/*
 * Adapts a list of dates into recycled date-button rows. The selected date is highlighted by
 * comparing each row against the public selectedDate field.
 */
package com.syvito.clients;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syvito.android.R;
import com.syvito.helper.DateHelper;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class HICellDateAdapter extends BaseAdapter
{
	/**
	 * Changing this value affects rows only once they are rebound, through getView.
	 */
	public Date selectedDate;
	
	List<Date>	items;
	Context		context;
	LayoutInflater inflater;
	
	public HICellDateAdapter(Context _context,List<Date> _items)
	{
		super();
		this.items=_items;
		// A null list becomes an immutable empty list, so getCount returns 0 instead of failing.
		if(this.items==null){this.items=Collections.emptyList();}
		this.context=_context;
		this.inflater=(LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount(){return this.items.size();}
	
	@Override
	public long getItemId(int _position){return _position;}
	@Override
	public Object getItem(int _position){return this.items.get(_position);}
	
	@Override
	public View getView(int _position,View _view,ViewGroup _viewGroup)
	{
		HICellDateHolder holder;
		// A new row is inflated and its holder stored as the view's tag. Recycled rows reuse that
		// holder instead of looking up the button again.
		if(_view==null)
		{
			_view=this.inflater.inflate(R.layout.hi_slider_cell,null);
			holder=new HICellDateHolder();
			holder.configure(this.context,_view);
			_view.setTag(holder);
		}
		else
		{
			holder=(HICellDateHolder)_view.getTag();
		}
		// The bounds check leaves a recycled row showing its old content if the position is past
		// the list end.
		if(_position<this.items.size())
		{
			Date date=this.items.get(_position);
			// isSameDate compares calendar days, so a time-of-day difference still highlights the
			// row.
			holder.update(this.context,date,DateHelper.isSameDate(this.selectedDate,date));
		}
		return _view;
	}
}

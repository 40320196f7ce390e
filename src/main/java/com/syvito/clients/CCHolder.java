/*
 * Binds a list row and shows the arrow image only for items whose "isLoginRequired" value is "1",
 * otherwise hiding the arrow.
 */
package com.syvito.clients;

import android.graphics.Bitmap;
import android.view.View;

import com.syvito.android.StandardGraphics;
import com.syvito.android.StandardHolder;
import com.syvito.common.AbstractItem;
import com.syvito.helper.StringHelper;

public class CCHolder extends StandardHolder
{
	Bitmap arrowBitmap;

	public CCHolder(){super();}
	
	public void bind(AbstractItem _item,StandardGraphics _configuration)
	{
		super.bind(_item,_configuration);

		if(arrow!=null)
		{
			if(StringHelper.isSame(_item.getString("isLoginRequired",""),"1"))
			{
				arrow.setImageBitmap(arrowBitmap);
				arrow.setVisibility(View.VISIBLE);
			}
			else
			{
				arrow.setImageBitmap(null);
				arrow.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The copy carries over only the arrow bitmap, so that shared image survives cloning.
	 */
	public StandardHolder clone()
	{
		CCHolder holder=new CCHolder();
		holder.arrowBitmap=arrowBitmap;
		return holder; 
	}
	/**
	 * The bitmap given here is the one shown as the login arrow in bind.
	 */
	public void setDefaultIcon(Bitmap _bitmap)
	{
		this.arrowBitmap=_bitmap;
	}
}

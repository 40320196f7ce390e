/*
 * Holds an AbstractItem's values in public fields and returns them through the interface getters;
 * the fields are either set after the empty constructor or copied from another item.
 */
package com.syvito.common;

import com.syvito.helper.StringHelper;

public class ItemGeneric implements AbstractItem
	{
    public Object iconBitmap;
    public String title;
    public String summary;
    public String distanceToUserAsString;
    public LL ll;
    public String other;
    public String url;
    public String guid;
    public ItemGeneric()
    	{
    	}
	/**
	 * Copies icon, title, summary, distance and LL from _item; guid, url and other stay null.
	 */
	public ItemGeneric( AbstractItem _item )
		{
		iconBitmap = _item.getIconBitmap();
		title = _item.getTitle();
		summary = _item.getSummary();
		distanceToUserAsString = _item.getDistanceToUserAsString();
		ll = _item.getLL();
		}
    @Override public Object getIconBitmap()
        {
        return this.iconBitmap;
        }
    /**
     * No image bitmap or content is held, so this getter and getContent return null.
     */
    @Override public Object getImageBitmap()
        {
        return null;
        }
    @Override public String getTitle()
        {
        return this.title;
        }
    @Override public String getSummary()
        {
        return this.summary;
        }
    @Override public String getContent()
        {
        return null;
        }
    @Override public String getDistanceToUserAsString()
        {
        return this.distanceToUserAsString;
        }
    
    @Override public String getGUID()
        {
        return this.guid;
        }
    public String getURL()
        {
        return this.url;
        }
    @Override public LL getLL()
        {
        return this.ll;
        }
    /**
     * Ignores _what and returns other for any key, falling back to _not when other is empty.
     */
    @Override public String getString(String _what, String _not)
        {
        return StringHelper.isEmpty( this.other )
            ? _not
                : this.other;
        }
	}

/*
 * Takes an item and returns the item to use in its place.
 */
package com.syvito.common;

public interface AbstractItemAdapter
  {
  public AbstractItem adaptItem(AbstractItem _item);
  }

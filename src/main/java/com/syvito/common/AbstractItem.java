/*
 * Common read-only view of a displayable item: identity, position, text fields and images, with
 * the images typed as Object.
 */
package com.syvito.common;

public interface AbstractItem
  {
  public Object getIconBitmap();
  public Object getImageBitmap();

  public String getGUID();
  public LL getLL();

  public String getTitle();
  public String getContent();
  public String getString(String key, String _default);
  public String getDistanceToUserAsString();
  public String getSummary();
  }

/*
 * Holds the app's destination settings as one globally reachable JSON item, with a fallback value
 * passed for each key read from the inherited data; the first object built becomes the shared
 * instance.
 */
package com.syvito.common;

import com.syvito.helper.StringHelper;

public class AbstractApp extends ItemJSON
  {
  public static AbstractApp instance;
  
  public AbstractApp()
    {
    // A second construction only logs an error, and instance keeps pointing at the first object.
    if (instance!=null)
      System.err.println("AbstractApp: serious error - bundle has already been created");
    else
      instance = this;
    }
  
  /*--------------------------------------------------------------------------------------*/
  /* Public API implementation                                                            */
  /*--------------------------------------------------------------------------------------*/
  
  public String getDestinationCreated()
    {
    return getString("created", "");
    }
  
  public String getDestinationID()
    {
    return getString("destinationID", "");
    }
  
  public boolean isDestinationID(String _destinationID)
    {
    return StringHelper.isSame(getDestinationID(), _destinationID);
    }
  
  public String getDestinationTitle()
    {
    return getString("destination_title", "Discover Anywhere");
    }
  
  public String getDownloadURL()
    {
    return getString("downloadURL", null);
    }
  
  public int db_variant()
    {
    return getInt("db_variant", 0);
    }
  }

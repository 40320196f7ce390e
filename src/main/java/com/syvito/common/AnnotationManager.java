/*
 * A lazily created singleton loads the saved favorites into a static set when it is constructed.
 * setFavorite changes the set, rewrites the whole file through DABIO and posts a favorites-updated
 * notice, but only when membership actually changes. Each entry in the file is an object holding a
 * guid and favorite set to true.
 */
package com.syvito.common;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.HashSet;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

/**
 * Keeps the GUIDs of favorite locations and saves them as a JSON array at ANNOTATIONS_PATH.
 */
public class AnnotationManager
  {
  private static AnnotationManager singleton;
  
  public static AnnotationManager instance()
    {
    if (singleton == null)
      singleton = new AnnotationManager();
    
    return singleton;
    }

  /**
   * Static, so it is shared beyond the singleton; isFavorite reads only this set, never the file.
   */
  private static HashSet<String> favorites = new HashSet<String>();
  
  private AnnotationManager()
    {
    loadAnnotations();
    }

  synchronized public void persistAnnotations()
    {
    try
      {
      JSONArray lannotations = new JSONArray();

      for (String guid : favorites)
        {
        JSONObject lannotation = new JSONObject();
        
        lannotation.put("guid", guid);
        lannotation.put("favorite", true);

        lannotations.put(lannotation);
        }

      // Writes the full array each time, so a GUID removed from the set is also gone from the
      // file.
      DABIO.writeToFile(AbstractDAB.ANNOTATIONS_PATH, lannotations);

      LogHelper.debug(true, this, "AnnotationManager.persistAnnotations", "saved annotations", "lannotations=", lannotations);
      }
    catch (JSONException x)
      {
      LogHelper.error(true, this, "AnnotationManager.persistAnnotations", "unexpected exception", "x=", x);
      } 
    }
  
  synchronized private void loadAnnotations()
    {
    try
      {
      // Attempt to load-up saved annotations
      
      JSONArray lannotations = DABIO.loadJSONArrayFromFile(AbstractDAB.ANNOTATIONS_PATH);
      
      LogHelper.debug(true, this, "AnnotationManager.loadAnnotations", "loaded annotations", "lannotations=", lannotations);

      // When the load returns null, the set is left as it was, which is empty on first use.
      if (lannotations != null) 
        {
        for (int lai = 0; lai < lannotations.length(); lai++)
          {
          JSONObject lannotation = lannotations.getJSONObject(lai);
          
          String guid = ItemJSON.getString(lannotation, "guid", null);
          
          // Entries without a GUID are skipped with a log, and entries whose favorite flag is
          // false or missing are not added.
          if (StringHelper.isEmpty(guid))
            LogHelper.debug(true, this, "AnnotationManager.loadAnnotations", "missing GUID");
          else if (ItemJSON.getBoolean(lannotation, "favorite", false))
            favorites.add(guid);
          }

        }
      }
    catch (JSONException x)
      {
      // A malformed entry throws and ends the loop, but the favorites read before it stay in the
      // set.
      LogHelper.error(true, this, "AnnotationManager.loadAnnotations", "ignoring unexpected exception=", x);
      }
    }
  
  public void setFavorite(Location _l, boolean _favorite)
    {
    if (_l != null)
      {
      String guid = _l.getGUID();
      
      if (_favorite)
        {
        // Only a real change writes the file and posts a notice; marking an existing favorite
        // again does nothing.
        if (!favorites.contains(guid))
          {
          favorites.add(guid);
          persistAnnotations();
          PostHelper.postFavoritesUpdated(null, guid);
          }
        }
      else if (favorites.contains(guid))
        {
        favorites.remove(guid);
        persistAnnotations();
        PostHelper.postFavoritesUpdated(null, guid);
        }
      }
    }
  
  public boolean isFavorite(Location _l)
    {
    // A null location is never a favorite.
    return _l == null ? false : favorites.contains(_l.getGUID());
    }
  }

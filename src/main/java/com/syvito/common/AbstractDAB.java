/*
 * Gives the data bundle a shared base: one static instance, path constants, and a file lookup that
 * prefers an updated copy over the one in the original directory. Image loading resolves a name
 * through that lookup and hands the File to the subclass's loadImagePath. It also keeps app-wide
 * state: update status text broadcast through PostHelper, the Android context, data-change
 * listeners, and a count of activities between onCreate and onResume. Subclasses supply directory
 * access, existence checks, image decoding and the run and runUpdater bodies, while
 * recheckForUpdates delegates to AbstractDABUpdate.
 */
package com.syvito.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.syvito.helper.LogHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public abstract class AbstractDAB implements Runnable
  {
  /**
   * Set by the first constructed subclass, and later constructions leave it unchanged; the file
   * lookups below call exists through this shared object, not through this.
   */
  public static AbstractDAB instance;
  
  public static final String TTYPE_TOUR = "tour";
  public static final String TTYPE_COUPON = "coupon";
  public static final String TTYPE_REGION = "region";
  
  /**
   * LTYPE_COUPON and TTYPE_COUPON hold the same string, so a type value alone does not tell which
   * family it came from.
   */
  public static final String LTYPE_LISTING = "listing";
  public static final String LTYPE_EVENT = "event";
  public static final String LTYPE_PAGE = "page";
  public static final String LTYPE_COUPON = "coupon";
  
  /*--------------------------------------------------------------------------------------*/
  /* JSON Keys                                                                            */
  /*--------------------------------------------------------------------------------------*/
  
  static final String KEY_APP = "app";
  static final String KEY_LOCATIONS = "locations";
  static final String KEY_THEMES = "themes";
  
  /*--------------------------------------------------------------------------------------*/
  /* Groups                                                                               */
  /*--------------------------------------------------------------------------------------*/
  
  static final String GROUP_HIDDEN = "hidden";
  
  static final String GROUP_TOURISM = "tourism";
  
  static final String GROUP_TRAVELLER = "traveller";
  static final String GROUP_SPONSORED = "sponsored";
  
  /*--------------------------------------------------------------------------------------*/
  /* Constant values                                                                      */
  /*--------------------------------------------------------------------------------------*/
  
  public static final String DESTINATION_TORONTO = "toronto";
  public static final String DESTINATION_FLORIDAKEYS = "floridakeys";

  /*--------------------------------------------------------------------------------------*/
  /* Some files and paths                                                                 */
  /*--------------------------------------------------------------------------------------*/
  
  static final String DIR_UPDATE = "../SyviTo.update/";
  static final String FILE_AGGREGATE = "aggregate.json";
  
  /**
   * These paths get no value in this class; while UPDATED_PATH is null, new File(null, name)
   * treats name as a path on its own, relative to the working directory.
   */
  public static String UPDATED_PATH;
  public static String UPDATED_LOCATIONS_PATH;
  public static String THEMES_JSON_UPDATED;
  public static String LOCATIONS_JSON_UPDATED;
  public static String CHECKSUM_JSON_UPDATED;
  
  public static String ORIGINAL_PATH;
  public static String ORIGINAL_LOCATIONS_PATH;
  public static String APP_JSON_ORIGINAL;
  public static String THEMES_JSON_ORIGINAL;
  public static String LOCATIONS_JSON_ORIGINAL;
  public static String CHECKSUM_JSON_ORIGINAL;
  
  public static String UPDATING_PATH;
  public static String UPDATING_LOCATIONS_PATH;
  public static String THEMES_JSON_UPDATING;
  public static String CHECKSUM_JSON_UPDATING;
  
  /**
   * AnnotationManager reads and writes the favorites file at this path.
   */
  public static String ANNOTATIONS_PATH;

  /*--------------------------------------------------------------------------------------*/
  /* Variables                                                                            */
  /*--------------------------------------------------------------------------------------*/
  
  public boolean IF_LOG = true;
  
  public boolean ready = false;
  public boolean checkForUpdates = true;
  
  public String today;
  
  public boolean unpacked = false;
  /**
   * Starts true, so isUnpacking reports true until other code clears it.
   */
  public boolean unpacking = true;
  
  /*--------------------------------------------------------------------------------------*/
  /* Data Accessors                                                                       */
  /*--------------------------------------------------------------------------------------*/
  
  public boolean isReady()
    {
    return ready;
    }
  
  public boolean isUnpacked()
    {
    return unpacked;
    }
  
  public boolean isUnpacking()
    {
    return unpacking;
    }
  
  public abstract void reloadDatabase();
  
  public static void recheckForUpdates()
    {
    AbstractDABUpdate.recheckForUpdates();
    }

  /*--------------------------------------------------------------------------------------*/
  /* File related methods                                                                 */
  /*--------------------------------------------------------------------------------------*/
  
  public abstract File getOriginalDir();
  
  /**
   * Returns null instead of a File that does not exist, so callers can test for null to mean the
   * file is absent.
   */
  public File getOriginalFile(String path_or_file)
    {
    File f = new File(getOriginalDir(), path_or_file);

    if (!instance.exists(f))
      f = null;

    return f;
    }
  
  public File getUpdatedFile(String path_or_file)
    {
    File f = new File(UPDATED_PATH, path_or_file);

    if (!instance.exists(f))
      f = null;

    return f;
    }
  
  /**
   * Tries the updated copy first and falls back to the original directory under bundle/D/:
   * "l/abc/x.jpg" is looked up at UPDATED_PATH/l/abc/x.jpg, then at
   * getOriginalDir()/bundle/D/l/abc/x.jpg, and the result is null if neither exists.
   */
  public File getCurrentFile(String path_or_file)
    {
    File f = getUpdatedFile(path_or_file);

    if (f == null)
      f = getOriginalFile("bundle/D/" + path_or_file);

    return f;
    }
  
  /**
   * Gives the path of a location's file as a string, or null when neither copy exists.
   */
  public String getPath(String guid, String filename)
    {
    File f = getCurrentFile("l/" + guid + "/" + filename);
    return f == null ? null : f.toString();
    }

  public abstract boolean exists(File f);

  /*--------------------------------------------------------------------------------------*/
  /* Image related methods                                                                */
  /*--------------------------------------------------------------------------------------*/
  
  public static class LoadImageParamaters
    {
    public int maxWidth = -1;
    public boolean anySize = false;
    }
  
  /**
   * params may be null, and both loadImagePath(File) and loadImage(String) pass null; f is null
   * whenever getCurrentFile found nothing.
   */
  public abstract Object loadImagePath(File f, LoadImageParamaters params);
  
  public Object loadImagePath(File f)
    {
    return loadImagePath(f, null);
    }
  
  public Object loadImage(String filename)
    {
    return loadImagePath(getCurrentFile(filename), null);
    }

  public Object loadImage(String filename, LoadImageParamaters params)
    {
    return loadImagePath(getCurrentFile(filename), params);
    }

  /**
   * Calls lateUnpack with now set to false before the lookup, so a subclass can make the
   * location's files available first; the base version does nothing.
   */
  public Object loadImage(String guid, String filename)
    {
    lateUnpack(guid, false);
    return loadImagePath(getCurrentFile("l/" + guid + "/" + filename));
    }

  public void lateUnpack(String guid, boolean now)
    {
    }

  /*--------------------------------------------------------------------------------------*/
  /* Utility functions                                                                    */
  /*--------------------------------------------------------------------------------------*/
  
  public abstract int getPackageVersionCode();
  
  /**
   * Created on the first nowAsDate call and reused after that.
   */
  static SimpleDateFormat ymdFormatter;
  
  /**
   * Formats today's local date as year, month and day joined by dashes; AbstractDABUpdate compares
   * two of these strings to detect a change of day.
   */
  public static String nowAsDate()
    {
    if (ymdFormatter == null)
      ymdFormatter = new SimpleDateFormat("yyyy-MM-dd");
    
    return ymdFormatter.format(new Date());
    }
  
  /**
   * Refreshes every location's distance to the user, using the list held by LocationManager.
   */
  public void updateLocationAndEventDistance()
    {
    for (Location l : LocationManager.instance().getLocations())
      l.updateDistanceUser();
    }

  /*--------------------------------------------------------------------------------------*/
  /* App state                                                                            */
  /*--------------------------------------------------------------------------------------*/
  
  private static String updateStatus = "Starting";
  
  /**
   * These three hooks return fixed values here and subclasses may override them;
   * AbstractDABUpdate.run stops early when isIgnoreUpdates is true or isCheckForUpdates is false.
   */
  public boolean isIgnoreUpdates()
    {
    return false;
    }

  public boolean isCheckForUpdates()
    {
    return true;
    }
  
  public boolean isTerminating()
    {
    return false;
    }
  
  public String getUpdateStatus()
    {
    return updateStatus;
    }
  
  /**
   * Stores the text, then posts StatusUpdated so that observers can read it through
   * getUpdateStatus; the status is static, so every instance shares it.
   */
  public void setUpdateStatus(String _updateStatus)
    {
    LogHelper.debug(true, this, "updateStatus=", _updateStatus);
    updateStatus = _updateStatus;
    PostHelper.post(null, "StatusUpdated");
    }
  
  /**
   * Sets the status to null, not to an empty string, so readers of getUpdateStatus must handle
   * null; AbstractDABUpdate.run calls this in its finally block.
   */
  public void clearUpdateStatus()
    {
    updateStatus = null;
    PostHelper.post(null, "StatusUpdated");
    }
  
  private boolean pendingReset = false;
  
  /*--------------------------------------------------------------------------------------*/
  /* Context management                                                                   */
  /*--------------------------------------------------------------------------------------*/
  
  private static Context context;
  
  /**
   * The context is stored in a static field, so it is shared by every instance and outlives any
   * one of them.
   */
  public void setContext(Context _context)
    {
    context = _context;
    }
  
  public Context getContext()
    {
    return context;
    }
  
  /*--------------------------------------------------------------------------------------*/
  /* Data Loading Support                                                                 */
  /*--------------------------------------------------------------------------------------*/
  
  public interface DataChangedListener
    {
    public void onDataChanged();
    }
  
  private ArrayList<DataChangedListener> dataChangedListeners = new ArrayList<DataChangedListener>();
  
  /**
   * Duplicates are not filtered: a listener added twice is notified twice and must be removed
   * twice.
   */
  public void addDataReadyListener(DataChangedListener _listener)
    {
    dataChangedListeners.add(_listener);
    }

  public void removeDataReadyListener(DataChangedListener _listener)
    {
    dataChangedListeners.remove(_listener);
    }

  /**
   * Loops over a copy so that a listener can add or remove listeners inside onDataChanged without
   * a ConcurrentModificationException on the live list.
   */
  public void notifyDataChangedListeners()
    {
    ArrayList<DataChangedListener> ls = new ArrayList<DataChangedListener>();
    ls.addAll(dataChangedListeners);
    
    for (DataChangedListener l : ls)
      l.onDataChanged();
    }
  
  /**
   * Only the first subclass object becomes instance; unlike AbstractApp, later objects are ignored
   * without any log.
   */
  protected AbstractDAB()
    {
    if (AbstractDAB.instance==null)
      AbstractDAB.instance = this;
    }
  
  /*--------------------------------------------------------------------------------------*/
  /* Activity Management for Late Unpacking/Loading                                       */
  /*--------------------------------------------------------------------------------------*/
  
  private static int activityCreatingCount = 0;
  
  /**
   * Counts the activities that have called startOnCreate without a matching finishOnResume yet.
   */
  static int activityCreatingCount()
    {
    return activityCreatingCount;
    }
  
  /**
   * Each call must be paired with one finishOnResume, or the count stays raised; the activity and
   * bundle arguments are not used.
   */
  public static void startOnCreate(Activity _activity, Bundle _bundle)
    {
    activityCreatingCount++;
    }
  
  public static void finishOnResume(Activity _activity)
    {
    activityCreatingCount--;
    }

  /*--------------------------------------------------------------------------------------*/
  /* Abstracted Run                                                                       */
  /*--------------------------------------------------------------------------------------*/
  
  @Override
  abstract public void run();
  /**
   * recheckForUpdates starts this method on a new thread.
   */
  abstract public void runUpdater();

  }

/*
 * Runs a subclass's update step (_run) one call at a time and no more often than
 * MIN_UPDATE_INTERVAL_TMS, skipping it when AbstractDAB's hooks say so. After a run, if the date
 * has changed since the last completed check and _run did not already signal a database update, it
 * posts one. The static timestamp and date are shared by every instance, and recheckForUpdates
 * reads them to decide whether to start AbstractDAB's runUpdater on a new thread.
 */
package com.syvito.common;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

public abstract class AbstractDABUpdate
  {
  public abstract void _run();

  /**
   * Zero means no run has completed yet; both run and recheckForUpdates treat zero as never run.
   */
  public static long lastCompletedUpdateTMS = 0;
  /**
   * 2 * 60 * 1000 = 120,000 ms.
   */
  public static long MIN_UPDATE_INTERVAL_TMS = 2 * 60 * 1000; // 2 min
  
  public static String lastDateChecked = null;
  
  public static boolean running = false;
  boolean ENABLED = true;
  
  private boolean has_reset = false;

  /*------------------------------------------------------------------------------------*/
  /* run -- perform update processing                                                   */
  /*------------------------------------------------------------------------------------*/
  
  public void run()
    {
    // A call made while another run is in progress returns at once.
    if (running)
      return;
    
    running = true;

    try
      {
      if (!ENABLED)
        {
        LogHelper.error(true, this, "run", "updates are NOT enabled -- skipping");
        return;
        }

      if (AbstractDAB.instance.isIgnoreUpdates())
        {
        LogHelper.debug(true, this, "run", "not running becase AbstractDAB.ignoreUpdates");
        return;
        }
      
      if (!AbstractDAB.instance.isCheckForUpdates())
        {
        LogHelper.debug(true, this, "run", "not running becase !AbstractDAB.checkForUpdates");
        return;
        }

      long delta = System.currentTimeMillis() - lastCompletedUpdateTMS;

      // For example, a last completion at 1,000,000 ms and a current time of 1,090,000 ms give a
      // delta of 90,000, which is under 120,000, so the run is skipped.
      if (lastCompletedUpdateTMS != 0 && delta < MIN_UPDATE_INTERVAL_TMS)
        {
        LogHelper.debug(true, this, "run", "not running because last check was recent", "delta=", delta);
        return;
        }

      // Cleared before _run so that a databaseHasBeenUpdated call made during _run is noticed and
      // the day-change post is not sent a second time.
      has_reset = false;
      _run();

      if (!has_reset)
        {
        if (lastDateChecked != null && !StringHelper.isSame(lastDateChecked, AbstractDAB.nowAsDate()))
          {
          LogHelper.debug(true, AbstractDABUpdate.class, "resetApplicationForDayChange", "FORCE UPDATE - day has changed");
          databaseHasBeenUpdated();
          }
        }

      // Reached only when _run returns normally; an exception leaves the timestamp unchanged, so
      // the next call is not held back by the interval.
      lastCompletedUpdateTMS = System.currentTimeMillis();
      lastDateChecked = AbstractDAB.nowAsDate();
      }
    finally
      {
      // Runs even after an early return, so the flag is always cleared and the status text is
      // reset to null.
      running = false;
      AbstractDAB.instance.clearUpdateStatus();
      }
    }

  /*------------------------------------------------------------------------------------*/
  /* databaseHasBeenUpdated -- called from run                                          */
  /*------------------------------------------------------------------------------------*/
  
  public void databaseHasBeenUpdated()
    {
    LogHelper.debug(true, this, "calling PostHelper.postDatabaseUpdated");
    PostHelper.postDatabaseUpdated(null);
    has_reset = true;
    }

  /*------------------------------------------------------------------------------------*/
  /* recheckForUpdates -- called from AbstractDAB                                                */
  /*------------------------------------------------------------------------------------*/
  
  public static void recheckForUpdates()
    {
    /*------------------------------------------------------------------------------------*/
    /* inhibit rechecks before the first check has been run                               */
    /*------------------------------------------------------------------------------------*/

    if (lastCompletedUpdateTMS == 0)
      LogHelper.debug(true, AbstractDABUpdate.class, "recheckForUpdates", "NO - because never run yet");
    else
      {
      long delta = System.currentTimeMillis() - lastCompletedUpdateTMS;

      LogHelper.debug(true, AbstractDABUpdate.class, "recheckForUpdates", 
          "lastCompletedUpdateTMS=", lastCompletedUpdateTMS,
          "delta-from-last-cleanup=", delta,
          "MIN_UPDATE_INTERVAL_TMS=", MIN_UPDATE_INTERVAL_TMS);

      // Starts runUpdater only once the interval has passed; calls made inside the window are
      // dropped, not queued.
      if (delta >= MIN_UPDATE_INTERVAL_TMS)
        new Thread()
          {
          @Override
          public void run()
            {
            AbstractDAB.instance.runUpdater();
            }
          }.start();
      }
    }

  }

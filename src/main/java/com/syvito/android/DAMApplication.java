/*
 * At application start, reads push credentials from the raw "app" JSON resource and initialises
 * Parse with them. A missing resource or key is logged and skips initialisation. onCreate runs
 * only the Parse path. _configurePushUA is a separate Urban Airship setup: it takes off with the
 * default options, enables push, routes push intents to PushIntentReceiver and logs the push ids.
 * Every step there is checked for null or an empty key, and any exception becomes a toast plus a
 * log entry.
 */
package com.syvito.android;

import android.app.Application;

import com.syvito.common.DABIO;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIHelper;
import com.parse.Parse;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class DAMApplication extends Application
{
   public DAMApplication()
   {
   }

   public void onCreate() {
      super.onCreate();
      _configurePushParse();
   }

   void _configurePushParse()
   {
      // A null result is treated as missing app configuration and stops all push setup.
      JSONObject appd = DABIO.loadJSONObjectFromInputStream(getResources().openRawResource(R.raw.app));
      if (appd == null) { LogHelper.error(true, this, "DAMApplication._configurePushParse", "FAILED: no App?"); }
      else {
         // getString throws when the key is absent; the catch leaves the value null, and the
         // checks below report it.
         String applicationId = null; try { applicationId = appd.getString("parsePushApplicationId"); } catch(JSONException x) {}
         String   clientKey   = null; try { clientKey   = appd.getString(  "parsePushClientKey");    } catch(JSONException x) {}
         if (StringHelper.isEmpty(applicationId)) { LogHelper.error(true, this, "DAMApplication._configurePushParse", "can't configure: no 'parsePushApplicationId'"); }
         else if (StringHelper.isEmpty(clientKey)) { LogHelper.error(true, this, "DAMApplication._configurePushParse", "can't configure: no 'parsePushClientKey'"); }
         else {
            // Reached only when both the application id and the client key are present.
            Parse.initialize(this, applicationId, clientKey);
         }
      }
   }

   void _configurePushUA() {
      LogHelper.marker(true);
      LogHelper.debug(true, this, "DAMApplication._configurePush/UA", "started");
      try {
         AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(this);
         {
            if (options == null) LogHelper.error(true, this, "DAMApplication._configurePush/UA", "failed: no AirshipConfigOptions");
            else {
               LogHelper.debug(true, this, "DAMApplication._configurePush/UA", "options=", options);

               // The key that must be present depends on inProduction; returning here keeps
               // takeOff from running without a usable key.
               if (options.inProduction) { if (StringHelper.isEmpty(options.productionAppKey)) { LogHelper.error(true, this, "failed: inProduction but !productionAppKey"); return; } }
               else { if (StringHelper.isEmpty(options.developmentAppKey)) { LogHelper.error(true, this, "failed: !inProduction but !developmentAppKey"); return; } }

               // takeOff runs first because the push manager and its preferences are used only
               // after Airship is started.
               UAirship.takeOff(this, options);
               PushManager.enablePush();

               PushManager manager = PushManager.shared();

               if (manager == null) { LogHelper.error(true, this, "DAMApplication._configurePush/UA", "failed: no PushManager"); }
               else {
                  // Push intents are delivered to PushIntentReceiver.
                  manager.setIntentReceiver(PushIntentReceiver.class);

                  PushPreferences prefs = manager.getPreferences();

                  if (prefs == null) { LogHelper.error(true, this, "DAMApplication._configurePush/UA", "failed: no PushManager.getPreferences"); }
                  else {
                     prefs.setSoundEnabled(true);
                     prefs.setVibrateEnabled(true);

                     String pushID = prefs.getPushId();

                     LogHelper.debug(true, this, "DAMApplication._configurePush/UA", "OK: pushID=", pushID);

                     // The id is read from PushManager.shared() again rather than from the manager
                     // checked above.
                     String apid = PushManager.shared().getAPID();

                     LogHelper.debug(true, this, "DAMApplication._configurePush/UA", "OK: APID=", apid);
                  }
               }
            }
         }
      }
      catch(Exception x) { UIHelper.showInternalIssueToast(this, "Push Error: " + x); LogHelper.error(true, this, "DAMApplication._configurePush/UA", "failed", x); }
   }
}

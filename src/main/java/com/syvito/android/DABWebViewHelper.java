package com.syvito.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DABWebViewHelper 
{
   public static boolean IS_DEBUG = false;

   public static boolean handleTel(Activity _activity, WebView _view, String _url) {
      boolean ret;

      // Anchored at the start, so only URLs beginning with "tel:" match; group 1 is everything
      // after the prefix.
      Pattern  tel_rex = Pattern.compile("^tel:(.*)");
      Matcher tel_match = tel_rex.matcher(_url);

      if (!tel_match.find()) ret = false;
      else {
         String tel = tel_match.group(1);

         // keep only the digits of the number, and the + of an international one
         Pattern  nn_rex   = Pattern.compile("[^0-9+]");
         Matcher  nn_m     = nn_rex.matcher(tel);
         // For example "tel:+44 20 7946-0000" becomes "+442079460000"; the spaces and hyphen are
         // dropped.
         tel               = nn_m.replaceAll("");

         LogHelper.debug(IS_DEBUG, DABWebViewHelper.class, "shouldOverrideUrlLoading", "tel=", tel);

         try {
            // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _activity.startActivity(intent);
         } catch(Exception ex) {
            // If no activity could be started, the cleaned number is shown in a dialog whose OK
            // button only dismisses it.
            AlertDialog alertDialog = new AlertDialog.Builder(_activity).create();
            alertDialog.setTitle("Phone");
            alertDialog.setMessage(tel);
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {} });
            alertDialog.show();
         }
         ret = true;
      }
      return ret;
   }

   public static boolean handleMailto(Activity _activity, WebView _view, String _url) {
      boolean ret;
      Pattern  rex = Pattern.compile("^mailto:(.*)");
      Matcher   m = rex.matcher(_url);
      if (!m.find()) ret = false;
      else {
         // Everything after "mailto:" is passed through unchanged, including any query such as a
         // subject.
         String         email = m.group(1);
         Intent        intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         try {
            _activity.startActivity(intent);
         } catch (ActivityNotFoundException x) {
            UIHelper.showInternalIssueToast(_activity, "Could not send email, sorry");
         }
         ret = true;
      }
      return ret;
   }

   public static boolean isFile(Activity _activity, WebView _view, String _url) {
      return StringHelper.startsWith(_url, "file://");
   }
}

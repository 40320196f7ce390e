/*
 * Gives Facebook request listeners default handling for four error callbacks: each logs the
 * exception under "Facebook" and goes no further. Subclasses still implement the interface's other
 * methods.
 */
package com.syvito.android;

import com.syvito.helper.LogHelper;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public abstract class FacebookRequestListenerBase implements AsyncFacebookRunner.RequestListener
{
   @Override
   public void onFacebookError(FacebookError e) {
      LogHelper.error(this, "Facebook", e);
   }
   @Override
   public void onFileNotFoundException(FileNotFoundException e) {
      LogHelper.error(this, "Facebook", e);
   }
   @Override
   public void onIOException(IOException e) {
      LogHelper.error(this, "Facebook", e);
   }
   @Override
   public void onMalformedURLException(MalformedURLException e) {
      LogHelper.error(this, "Facebook", e);
   }
}

/*
 * Holds subscriber credentials in a Session and checks them against a remote auth endpoint.
 * requestLogin builds the request URL and runs a LoginTask. The task fetches the response off the
 * UI thread and hands it to onProgressUpdate. That method maps the reply code to the persisted
 * "loggedIn" flag and an error text, clears logging_in, and posts "CCLoginChanged". Changing the
 * user ID or password, or logging out, clears "loggedIn" and posts the same notification.
 */
package com.syvito.clients;

import android.os.AsyncTask;

import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.Session;
import com.syvito.common.DABIO;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CCLoginProvider 
{
	private String error;
	private boolean logging_in=false;
	private boolean confirmed=false;
	private Session session;
	
	private CCLoginProvider()
	{
		super();
		session=new Session(DAB.context,"CCLoginProvider");
	}

	private static CCLoginProvider instance=null;
	
	public static CCLoginProvider instance()
	{
		if(instance==null){instance=new CCLoginProvider();}
		return instance;
	}
		
	/**
	 * The answer comes from the persisted session flag, not from the in-memory state of a task.
	 */
	public boolean isLoggedIn()
	{
		LogHelper.debug(true,this,"HERE:A.1","loggedIn=",this.session.getBoolean("loggedIn",false));
		return this.session.getBoolean("loggedIn",false);
	}
	
	public boolean isLoggingIn()
	{
		return logging_in;
	}

	public boolean loginConfirmed()
	{
		return confirmed;
	}
	
	/**
	 * The logging_in guard drops repeat requests until a reply has been handled in
	 * onProgressUpdate.
	 */
	public void requestLogin()
	{
		if(!logging_in)
		{
			logging_in=true;
			this.error=null;
			String user=_urlEncode(getUserID());
			// The password is sent as its MD5 hash, while the user ID and code are URL-encoded.
			String pass=StringHelper.MD5(getPassword());
			String pub=_urlEncode(App.instanceApp.ccCode());
			String url;
			// isKeys chooses which of the two auth hosts receives the request.
			if(App.instanceApp.isKeys()){url=String.format("http://dev.paper-a.example/app/auth.php?user=%s&pw=%s&pub=%s",user,pass,pub);}
			else{url=String.format("http://www.paper-b.example/circ/auth.php?user=%s&pw=%s&pub=%s",user,pass,pub);}
			LoginTask task=new LoginTask();
			task.execute(url);
		}
	}
	
	// encodes a query parameter value; null stays null
	private static String _urlEncode(String _value)
	{
		if(_value==null){return null;}
		// If UTF-8 is reported unsupported, the raw value goes into the URL unencoded.
		try{return URLEncoder.encode(_value,"UTF-8");}
		catch(UnsupportedEncodingException x){return _value;}
	}
	
	public void logout()
	{
		this.error=null;
		this.session.set("loggedIn",false);
		_postLoginChanged();
	}
	
	public void setUserID(String _userid)
	{
		// Only a real change resets the login, so setting the same ID again keeps the user logged
		// in.
		if(!StringHelper.isSame(_userid,getUserID()))
		{
			this.session.set("userid",_userid);
			this.session.set("loggedIn",false);
			_postLoginChanged();
		}
	}
	
	public String getUserID()
	{
		return this.session.getString("userid",null);
	}
	
	public void setPassword(String _password)
	{
		if(!StringHelper.isSame(_password,getPassword()))
		{
			this.session.set("password",_password);
			this.session.set("loggedIn",false);
			_postLoginChanged();
		}
	}
	
	public String getPassword()
	{
		return this.session.getString("password",null);
	}
	
	public String getError()
	{
		return this.error;
	}
	
	private void _postLoginChanged()
	{
		PostHelper.post(null,"CCLoginChanged");
	}
	
	// ===================================================
	private static class LoginTask extends AsyncTask<String,String,Void>
	{
		@Override
		protected synchronized Void doInBackground(String... _urls)
		{
			// With no URL the task returns without publishing progress, so onProgressUpdate does
			// not run.
			if(_urls.length==0){return null;}
			String url=_urls[0];
			// publishProgress carries the response, possibly null, to onProgressUpdate on the UI
			// thread.
			publishProgress(DABIO.loadStringFromURL(url));
			return null;
		}
		@Override
		protected void onProgressUpdate(String... _results)
		{
			CCLoginProvider cclp=CCLoginProvider.instance();
			// This branch posts the change but leaves logging_in and confirmed untouched.
			if(_results.length==0)
			{
				cclp.session.set("loggedIn",false);
				cclp.error="A network error occurred [1]";
				cclp._postLoginChanged();
			}
			else
			{
				String result=_results[0];
				if(result==null)
				{
					cclp.session.set("loggedIn",false);
					cclp.error="A network error occurred [2]";
				}
				else if(StringHelper.isSame(result,"-1"))
				{
					cclp.session.set("loggedIn",false);
					cclp.error="Bad User ID or Password";
				}	
				else if(StringHelper.isSame(result,"0"))
				{
					cclp.session.set("loggedIn",false);
					cclp.error="Not an active subscriber";
				}	
				else if(StringHelper.isSame(result,"1"))
				{
					LogHelper.debug(true,this,"HERE:A.2","SETTING LOGGED IN TO TRUE");
					cclp.session.set("loggedIn",true);
					cclp.error=null;
				}
				else
				{	
					cclp.session.set("loggedIn",false);
					cclp.error="A protocol error occurred";
				}
				cclp.logging_in=false;
				// confirmed becomes true after the first reply of any kind is handled and stays
				// true.
				cclp.confirmed=true;
				cclp._postLoginChanged();
			}
		}
		@Override
		protected void onPostExecute(Void result)
		{
		}
	}
}

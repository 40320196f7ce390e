/*
 * Sends a news tip with the sender's name and email by POST to the app's submit URL and reports
 * the outcome. requestSubmit saves name and email in a Session for prefilling, clears the previous
 * outcome, and starts a SubmitTask. The task posts synchronously through AsyncRunner, with itself
 * as the listener. A server reply comes back through onComplete and onProgressUpdate. An exception
 * is kept in failure and applied in onPostExecute. Either path sets result and posts
 * "CCSubmitNotification"; a null result means "1" was returned.
 */
package com.syvito.clients;

import android.os.AsyncTask;
import android.os.Bundle;

import com.syvito.android.App;
import com.syvito.android.AsyncRunner;
import com.syvito.android.DAB;
import com.syvito.android.Session;
import com.syvito.common.PostHelper;
import com.syvito.helper.StringHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class CCSubmitProvider
{
	private String result;
	private String error;
	private Session session;
	
	private CCSubmitProvider()
	{
		super();
		session=new Session(DAB.context,"CCSubmitProvider");
	}

	private static CCSubmitProvider instance=null;
	
	public static CCSubmitProvider instance()
	{
		if(instance==null){instance=new CCSubmitProvider();}
		return instance;
	}

	/**
	 * Clearing result before the task starts means a stale message cannot be read as this
	 * submission's outcome.
	 */
	public void requestSubmit(String _name,String _email,String _news)
	{
		this.session.set("name",_name);
		this.session.set("email",_email);
		this.result=null;
		this.error=null;
		SubmitTask task=new SubmitTask(_name,_email,_news);
		task.execute();
	}
	
	/**
	 * unnulled turns a name never saved into a non-null value, so the form can prefill it
	 * directly.
	 */
	public String getName()
	{
		return StringHelper.unnulled(this.session.getString("name",null));
	}
	
	public String getEmail()
	{
		return StringHelper.unnulled(this.session.getString("email",null));
	}
	
	public String getError()
	{
		return this.error;
	}
	
	public String getResult()
	{
		return this.result;
	}
	
	private void _postSubmitNotification()
	{
		PostHelper.post(null,"CCSubmitNotification");
	}
	
	// ===================================================
	private static class SubmitTask extends AsyncTask<String,String,Void> implements AsyncRunner.RequestListener
	{
		String name;
		String email;
		String news;
		// a failure of the request, handed to the UI thread in onPostExecute
		String failure;
		
		SubmitTask(String _name,String _email,String _news)
		{
			// Null arguments are normalised here, so the Bundle below always gets non-null
			// strings.
			this.name=StringHelper.unnulled(_name);
			this.email=StringHelper.unnulled(_email);
			this.news=StringHelper.unnulled(_news);
		}
		
		@Override
		protected synchronized Void doInBackground(String... _urls)
		{
			String				url;
			String				method;
			Bundle				params;
			url=App.instanceApp.submitNewsURL();
			method="POST";
			params=new Bundle();
			// The tip text is sent under the "tip" key, alongside a fixed "k" entry.
			params.putString("k","ok");
			params.putString("tip",this.news);
			params.putString("name",this.name);
			params.putString("email",this.email);
			AsyncRunner ar=new AsyncRunner(url);
			// The call returns only when the request has finished, so the listener methods have
			// run before doInBackground returns and onPostExecute starts.
			ar.requestSynchronous(url,params,method,this);
			return null;
		}
		@Override
		protected void onProgressUpdate(String... _results)
		{
			CCSubmitProvider ccsp=CCSubmitProvider.instance();
			if(_results.length==0)
			{
				ccsp.result="A network result occurred [1]";
				ccsp._postSubmitNotification();
			}
			else
			{
				String response=_results[0];
				if(response==null)
				{
					ccsp.result="A network result occurred";
				}
				else if(StringHelper.isSame(response,"-1"))
				{
					ccsp.result="Bad User ID or Password";
				}
				else if(StringHelper.isSame(response,"0"))
				{
					ccsp.result="Not an active subscriber";
				}
				else if(StringHelper.isSame(response,"1"))
				{
					// A null result is how "1" (success) is reported to listeners.
					ccsp.result=null;
				}
				else
				{
					ccsp.result="A protocol result occurred";
				}
				ccsp._postSubmitNotification();
			}
		}
		@Override
		protected void onPostExecute(Void result)
		{
			// A recorded exception replaces any result text from onProgressUpdate and posts the
			// notification a second time.
			if(this.failure!=null){CCSubmitProvider ccsp=CCSubmitProvider.instance(); ccsp.result=this.failure; ccsp._postSubmitNotification();}
		}
		/**
		 * The response is passed through publishProgress so that result is set in onProgressUpdate
		 * on the UI thread.
		 */
		public void onComplete(String response)
		{
			publishProgress(response);
		}
		public void onIOException(IOException e){this.failure=e.toString();}
		public void onFileNotFoundException(FileNotFoundException e){this.failure=e.toString();}
		public void onMalformedURLException(MalformedURLException e){this.failure=e.toString();}
		public void onError(Exception e){this.failure=e.toString();}
	}
}

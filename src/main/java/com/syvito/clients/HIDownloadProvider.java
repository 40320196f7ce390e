/*
 * Downloads audio files for every location under the "Audio Tours" theme's subthemes, one
 * background task per location, and serves them as local file URLs. start walks the themes,
 * records each audio URL in a shared set and launches a DownloadTask for it. Each task waits until
 * _can_run allows it, writes to a file named from a hash of the URL, and then shows toasts and
 * posts "HIDownloadedNotification". available and downloaded compare the recorded URLs with the
 * files on disk, and that comparison drives the one-time "all downloaded" toast.
 */
package com.syvito.clients;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.StatFs;
import android.widget.Toast;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.common.AbstractDABUpdate;
import com.syvito.common.DABIO;
import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.io.File;
import java.util.HashSet;
import java.util.List;

public class HIDownloadProvider
{
	/**
	 * The set holds each distinct audio URL once, and its size is the total that available
	 * reports.
	 */
	private HashSet<String> audio_urls=new HashSet<String>(24);

	private HIDownloadProvider(){super();}

	private static HIDownloadProvider instance=null;

	public static HIDownloadProvider instance()
	{
		if(instance==null){instance=new HIDownloadProvider();}
		return instance;
	}
	
	public void start(){_get_locations();}
	
	/**
	 * The answer is null until the hashed file exists, so callers fall back to streaming until a
	 * download completes.
	 */
	public String fileURLForAudioURL(String _url)
	{
	String filename=_fileForURL(_url);
	return DABIO.isFile(filename)?("file://"+new File(filename).getAbsolutePath()):null;
	}
	
	public int available(){return audio_urls.size();}
	/**
	 * Each call checks the file system once per recorded URL, so the count reflects files already
	 * on disk.
	 */
	public int downloaded(){int downloaded=0;  for(String audio_url:audio_urls){if(fileURLForAudioURL(audio_url)!=null){downloaded++;}}  return downloaded;}
	
	public void _get_locations()
	{
		LogHelper.debug(true,this,"_get_locations","starting");
		String theme_title="Audio Tours";
		Theme supertheme=HIHelper.getThemeByTitle(theme_title);
		// A missing theme or subtheme list stops the walk with nothing recorded or downloaded.
		if(supertheme==null){LogHelper.error(true,this,"_get_locations","UNEXPECTED MISSING THEME=",theme_title); return;}
		List<Theme> subthemes=HIHelper.getSubthemesOfTheme(supertheme);
		if(subthemes==null){LogHelper.error(true,this,"_get_locations","UNEXPECTED MISSING SUBTHEMES=",theme_title); return;}
		for(Theme subtheme:subthemes)
			{
			LogHelper.debug(true,this,"_get_locations","subtheme=",subtheme.getTitle());
			List<Location> ls=HIHelper.getLocationsForTheme(subtheme);
			if(ls==null){LogHelper.error(true,this,"_get_locations","no locations for theme?","subtheme=",subtheme.getTitle()); continue;}
			LogHelper.debug(true,this,"_get_locations","subtheme=",subtheme.getTitle(),"#locations=",ls.size());
			for(Location l:ls)
				{
				String audio_url=l.getString("audio",null);
				if(audio_url!=null)
					{
					// Every location with audio starts its own task, even when its URL is already
					// in the set.
					audio_urls.add(audio_url);
					LogHelper.debug(true,this,"_get_locations","l=",l.getTitle(),"audio_url=",audio_url);
					_download(audio_url,l.getTitle());
					}
				}
			}
	}
	
	public void _download(String _url,String _title)
	{
		DownloadTask task=new DownloadTask(_url,_title);
		// a download waits for Wi-Fi, so it runs beside the app's other tasks, not before them
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private void _postDownloadNotification(){PostHelper.post(null,"HIDownloadedNotification");}
	
	protected String _fileForURL(String _url)
	{
		// The file name is the MD5 of this fixed dtrack string followed by the URL. Changing
		// dtrack renames every file, so existing downloads would no longer be found.
		String dtrack="2015-11-25T05:14:00.000Z";
		String hash=StringHelper.MD5(dtrack+StringHelper.unnulled(_url));
		String filename=DABIO.buildRootPath("audio-"+hash+".mp3");
		return filename;
	}

	// downloads only run with no update in progress, on WiFi and with enough free space
	protected boolean _can_run()
	{
		if(AbstractDABUpdate.running){LogHelper.debug(false,this,"_can_run","NO because update is running");  return false;}
		// The Wi-Fi NetworkInfo is read for TYPE_WIFI only, so mobile data never allows a
		// download.
		ConnectivityManager connectivityManager=(ConnectivityManager)DAB.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfoWiFi=connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(!networkInfoWiFi.isConnected()){LogHelper.debug(false,this,"_can_run","NO because no WiFi");  return false;}
		StatFs statFS=new StatFs(DABIO.buildRootPath());
		// The long casts keep the product from overflowing int. The threshold 256*1024*1024 is
		// 268,435,456 bytes.
		long freebytes=(long)statFS.getFreeBlocks()*(long)statFS.getBlockSize();
		if(freebytes<256*1024*1024){LogHelper.debug(false,this,"_can_run","NO because low disk space");  return false;}
		return true;
	}

	// ================================================
	private static class DownloadTask extends AsyncTask<String,String,Void>
	{
		/**
		 * Being static, this flag limits the "all downloaded" toast to once per process across all
		 * tasks.
		 */
		static boolean shown=false;
		boolean toast;
		String url;
		String title;
		
		DownloadTask(String _url,String _title)
		{
			this.url=StringHelper.unnulled(_url);
			this.title=StringHelper.unnulled(_title);
		}
		
		@Override
		protected synchronized Void doInBackground(String... _unused)
		{
			HIDownloadProvider hidp=HIDownloadProvider.instance();
			String filename=hidp._fileForURL(this.url);
			// The task polls every 15 s until downloads are allowed, occupying a pool thread while
			// it waits.
			while(!hidp._can_run())
				{
					try{LogHelper.debug(true,this,"doInBackground","sleeping");  Thread.sleep(15*1000);}
					catch(InterruptedException x){}
				}
			DABIO.DownloadResult result=DABIO.loadFromURLIntoFile(this.url,filename,36);
			// Only an UPDATED result triggers the per-file toast; every other result is silent.
			switch(result)
			{
			  case UPDATED:
					this.toast=true;
					break;
			  default:
					break;
			}
			LogHelper.debug(true,this,"doInBackground","downloaded","url=",this.url,"filename=",filename);
			return null;
		}
		
		@Override
		protected void onProgressUpdate(String... _results)
		{
		}
		@Override
		protected void onPostExecute(Void result)
		{
			// The file is already on disk at this point, so _check_finished counts it when
			// comparing downloaded with available.
			_toast_it();
			_check_finished();
			_notify();
		}
		private void _notify()
		{
			HIDownloadProvider hidp=HIDownloadProvider.instance();
			hidp._postDownloadNotification();
		}
		private void _toast_it()
		{
			if(this.toast)
				{
				AbstractTab tab=AbstractTab.getCurrentTab();
				// The per-file toast appears only while the current tab has a non-zero
				// "audio_tours" setting.
				if(tab!=null && tab.getInt("audio_tours",0)!=0)
					{
					Toast toast=Toast.makeText(DAB.context,"",Toast.LENGTH_SHORT);
					toast.setText("Downloaded audio for "+this.title);
					toast.show();
					}
				}
		}

		private void _check_finished()
		{
			HIDownloadProvider hidp=HIDownloadProvider.instance();
			int available=hidp.available();
			int downloaded=hidp.downloaded();
			// Requiring available>0 stops the "all downloaded" toast from showing when no audio
			// URL was ever recorded.
			if(available>0 && available==downloaded && !shown)
				{
					Toast toast=Toast.makeText(DAB.context,"",Toast.LENGTH_SHORT);
					toast.setText("All Audio Tours have been downloaded");
					toast.show();
					shown=true;
				}
		}
	}
}

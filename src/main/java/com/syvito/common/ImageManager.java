/*
 * Supplies bitmaps for image urls from a precache packed into one data file, from an in-memory map
 * filled by downloads, or else by queueing a background download. getImageBitmapForURL returns
 * null on a first request, records the url in imaged and urls, and starts a Downloader if none is
 * running. The Downloader takes urls one at a time through getNextImageToDownload and stores each
 * decoded bitmap with putBitmapForURL. It then announces each url through PostHelper so callers
 * can ask again. The maps, queue and downloader field are static and touched only inside
 * synchronized static methods, which share the class lock.
 */
package com.syvito.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class ImageManager
	{
	/**
	 * Maps each url to its entry. An entry exists from the first request on, with a null bitmap
	 * until a download stores one, so each url is queued at most once even if its download fails.
	 */
	private static HashMap<String,ImageInfo> imaged = null;
	/**
	 * Urls waiting for the Downloader; because it is a set, a url added twice is held once.
	 */
	private static HashSet<String> urls = null;

	/**
	 * On a miss this returns null and queues the url; callers get the image later by asking again
	 * after PostHelper's image-updated post.
	 */
	public synchronized static Bitmap getImageBitmapForURL( String url )
	    {
		if ( imaged == null )
			{
			imaged = new HashMap<String,ImageInfo>();
			}
		if ( urls == null )
			{
			urls = new HashSet<String>();
			}
		// precached images are keyed by the MD5 of their url
		if ( precached != null )
			{
			String key = StringHelper.MD5(url);
    		PrecacheImage i = precached.get(key);
    		if ( i != null )
    		    {
   				// Decodes the slice [offset, offset+length) of the shared data on every call
   				// without caching it; a failed decode falls through to the download path.
   				Bitmap b = BitmapFactory.decodeByteArray( precache_data, i.offset, i.length );
   				if ( b != null )
   				    {
   					return b;
   				    }
    		    }
			}
		ImageInfo ii = imaged.get(url);

		Bitmap rd = null;
		if ( ii != null )
			{
			// Still null while the download is pending or after it failed.
			rd = ii.bitmap;
			}
		else
			{
			LogHelper.debug( true, ImageManager.class, "ImageManager.getImage", "must download url=", url );
			ii = new ImageInfo();
			ii.url = url;
			imaged.put(url,ii);

			urls.add( url );
			// Only one downloader runs at a time; it is cleared when it finds the queue empty, so
			// the next request starts a new one.
			if ( downloader == null ) 
				{
				downloader = new Downloader();
				downloader.execute();
				}
			}

		return rd;
		}

    private static Downloader downloader = null;
	/**
	 * Clears the field only if the finishing task is still the current one, so a newer downloader
	 * started after this one found the queue empty is not dropped.
	 */
	private synchronized static void clearDownloader( Downloader _downloader )
		{
		if ( downloader == _downloader ) downloader = null;
		}

	/**
	 * Takes and removes any queued url; order is not preserved because urls is a HashSet. Finding
	 * none ends the running downloader, under the same lock that a new request checks it with.
	 */
	private synchronized static String getNextImageToDownload()
	    {
		String rd = null;
		if ( urls != null )
		    {
			Iterator<String> i = urls.iterator();
			if (i.hasNext()) 
			    {
				rd = i.next();
				urls.remove( rd );
			    }
		    }
		if ( rd == null ) downloader = null;
		return rd;
	    }

	/**
	 * Fills the entry that getImageBitmapForURL created; a failed decode stores null.
	 */
	private synchronized static void putBitmapForURL( String url, Bitmap _bitmap )
	    {
		LogHelper.debug( true, ImageManager.class, "ImageManager.putBitmapForURL", "url=", url, "bitmap=", _bitmap );
		ImageInfo ii = imaged.get(url);
		if ( ii != null )
		    {
			ii.bitmap = _bitmap;
		    }
		else
		    {
			LogHelper.error( true, ImageManager.class, "ImageManager.putBitmapForURL", "url=", url, "II does not exist???" );
		    }
	    }

	/**
	 * The whole contents of precache.data; PrecacheImage offsets and lengths index into it.
	 */
	private static byte[] precache_data = null; 
	
    /**
     * etag and last_modified are read from the index, but the lookup in this class does not use
     * them.
     */
    static class PrecacheImage
	    {
	    String etag;
	    String last_modified;
	    int offset;
	    int length;
	    }
	
    /**
     * Keyed by the MD5 string of the url, matching the lookup in getImageBitmapForURL; null when
     * no precache is loaded.
     */
    private static HashMap<String,PrecacheImage> precached = null;

	/**
	 * Loads precache.json as the index and precache.data as the bytes. A JSON error or unreadable
	 * data file resets both to null; an empty directory or a missing file only logs an error and
	 * leaves any earlier precache in place.
	 */
	public synchronized static void setPrecacheDirectory( String _directory )
		{
		LogHelper.debug( true, ImageManager.class, "ImageManager.setPrecacheDirectory", "set up", "_directory=", _directory );
		if ( StringHelper.isEmpty( _directory ) )
			{
			LogHelper.error( true, ImageManager.class, "ImageManager.setPrecacheDirectory", "directory does not exist=", _directory );
			}
		else
			{
		    String path_json = _directory + "/precache.json";
		    if ( !DABIO.isFile( path_json ) )
				{
				LogHelper.error( true, ImageManager.class, "ImageManager.setPrecacheDirectory", "does not exist=", path_json );
				}
			else
				{
				String path_data = _directory + "/precache.data";
				if ( !DABIO.isFile( path_data ) )
					{
					LogHelper.error( true, ImageManager.class, "ImageManager.setPrecacheDirectory", "does not exist=", path_data );
					}
				else
					{
					JSONObject jsonData = DABIO.loadJSONObjectFromFile( path_json );
					if ( jsonData == null )
						{
						LogHelper.error( true, ImageManager.class, "ImageManager.setPrecacheDirectory", "is empty or is not readabke=", path_json );
						}
					else 
						{
						precached = new HashMap<String,PrecacheImage>();
						try
						    {
							for ( Iterator<?> i = jsonData.keys(); i.hasNext(); )
								{
								String hash = (String)i.next();
								JSONObject valueData = jsonData.getJSONObject(hash);
								PrecacheImage pimage = new PrecacheImage();
								pimage.etag = ItemJSON.getString( valueData, "etag", null );
								pimage.last_modified = ItemJSON.getString( valueData, "last_modified", null );
								pimage.offset = ItemJSON.getInt( valueData, "offset", 0 );
								pimage.length = ItemJSON.getInt( valueData, "length", 0 );
                                // Entries without a positive length are dropped, so a record
                                // lacking length defaults to 0 and is never looked up.
                                if ( pimage.length > 0 )
                                    {
                            	    precached.put(hash,pimage);
                                    }
								}
						    }
						catch ( JSONException x )
						    {
	    					LogHelper.error( true, ImageManager.class, "ImageManager.setPrecacheDirectory", "issue reading", path_json, x );
							precached = null;
							precache_data = null;
	    					return;
						    }
						precache_data = DABIO.loadBytesFromFile( path_data );
						if ( precache_data == null )
							{
	    					LogHelper.error( true, ImageManager.class, "ImageManager.setPrecacheDirectory", "is empty or is not readable=", path_data );
							precached = null;
							precache_data = null;
							}
						else 
							{
	    					LogHelper.debug( true, ImageManager.class, "ImageManager.setPrecacheDirectory", "set up", "count=", precached.size() );
							}
						}
					}
				}
			}
		}
	
	static class ImageInfo
		{
		Bitmap bitmap;
		String url;
		}

    /**
     * Per AsyncTask, doInBackground runs on a worker thread, while onProgressUpdate and
     * onPostExecute run on the main thread.
     */
    private static class Downloader extends AsyncTask<Void, String, Void>
	    {
	    @Override
	    protected Void doInBackground(Void... _void)
		    {
	        LogHelper.debug( true, ImageManager.class, "ImageManager.Downloader.run", "start" );
	        String _url;
                while ( true )
					{
					_url = getNextImageToDownload();
					LogHelper.debug( true, ImageManager.class, "ImageManager.Downloader.run", "dequeued=", _url );
					if ( _url == null )
						{
						break;
						}
					// An IOException for one url is logged and the loop goes on, still publishing
					// that url so listeners learn it is finished.
					try
						{
						URL getURL = new URL(_url);
						HttpURLConnection connection = (HttpURLConnection)getURL.openConnection();
						InputStream in = null;
						try
							{
							connection.connect();
							in = connection.getInputStream();
							Bitmap bitmap = BitmapFactory.decodeStream(in);
							putBitmapForURL( _url, bitmap );
							}
						finally
							{
							// Closes the stream and disconnects even when decoding throws, so each
							// url's connection is released.
							if ( in != null )
								{
								in.close();
								}
							connection.disconnect();
							}
						}
					catch ( IOException x )
						{
						LogHelper.debug( true, ImageManager.class, "ImageManager.Downloader.run", "caught exception=", x );
						}
		        	
					publishProgress( _url );
					}
	        	LogHelper.debug( true, ImageManager.class, "ImageManager.Downloader.run", "finished" );
		        return null;
	    	}
	    @Override
	    protected void onPostExecute(Void _void)
		    {
	    	// A final post with a null url, sent after all the per-url posts.
	    	PostHelper.postImageUpdated( null, null );
	    	clearDownloader( this );
		    }
	    @Override
	    protected void onProgressUpdate(String... _urls)
		    {
	    	for ( String _url : _urls )
	    		{
	    		PostHelper.postImageUpdated( null, _url );
	    		}
		    }
		}
	}

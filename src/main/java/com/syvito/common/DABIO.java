/*
 * Moves the data bundle's bytes between files, HTTP and zip archives. Byte and JSON loaders read
 * through readAll, and every method here that takes a stream closes it. Downloads accept only a
 * 200 reply, loadFromURLIntoFile writes only when the download differs from the file on disk, and
 * writers create missing parent folders first. buildRootPath needs AbstractDAB.instance set up
 * before it is called.
 */
package com.syvito.common;

import com.syvito.helper.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

/**
 * File and network input/output for the data bundle. Failures are logged and answered with
 * null, false or ERROR; nothing here throws.
 */
public class DABIO
{
	/**
	 * Outcome of loadFromURLIntoFile; ERROR covers both a failed download and a failed write.
	 */
	public enum DownloadResult { UPDATED, UNCHANGED, ERROR }

	/**
	 * The flag handed to the per-entry debug log in unzip.
	 */
	private static final boolean IS_DEBUG = false;

	/*--------------------------------------------------------------------------------------*/
	/* Bytes and strings                                                                    */
	/*--------------------------------------------------------------------------------------*/

	static byte[] readAll(InputStream _is) throws IOException
	{
		// The finally closes _is even when a read throws, so callers hand the stream over; the
		// loop copies 8 KB chunks until read reports -1.
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = _is.read(buffer)) != -1; )
				bytes.write(buffer, 0, n);
			return bytes.toByteArray();
		}
		finally
		{
			_is.close();
		}
	}

	public static byte[] loadBytesFromFile(String _path)
	{
		try
		{
			return readAll(new FileInputStream(_path));
		}
		catch (Exception x)
		{
			LogHelper.error(true, DABIO.class, "loadBytesFromFile", "path=", _path, "x=", x);
			return null;
		}
	}

	/** the body of a GET, null on any failure */
	static byte[] loadBytesFromURL(String _url)
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(_url).openConnection();
			// Any status other than 200, such as 204 or 404, gives null without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				LogHelper.error(true, DABIO.class, "loadBytesFromURL", "url=", _url, "status=", connection.getResponseCode());
				return null;
			}
			return readAll(connection.getInputStream());
		}
		catch (Exception x)
		{
			LogHelper.error(true, DABIO.class, "loadBytesFromURL", "url=", _url, "x=", x);
			return null;
		}
	}

	public static String loadStringFromURL(String _url)
	{
		byte[] bytes = loadBytesFromURL(_url);
		// The body is always decoded as UTF-8, whatever charset the server names.
		return (bytes == null) ? null : new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
	}

	/*--------------------------------------------------------------------------------------*/
	/* JSON                                                                                 */
	/*--------------------------------------------------------------------------------------*/

	public static JSONObject loadJSONObjectFromInputStream(InputStream _is)
	{
		try
		{
			return new JSONObject(new String(readAll(_is), "UTF-8"));
		}
		catch (Exception x)
		{
			LogHelper.error(true, DABIO.class, "loadJSONObjectFromInputStream", "x=", x);
			return null;
		}
	}

	public static JSONObject loadJSONObjectFromFile(String _path)
	{
		// Missing or non-file paths give null without logging; the catch only covers opening the
		// file, since parse errors are caught and logged inside loadJSONObjectFromInputStream.
		if ((_path == null) || !isFile(_path))
			return null;
		try
		{
			return loadJSONObjectFromInputStream(new FileInputStream(_path));
		}
		catch (IOException x)
		{
			return null;
		}
	}

	public static JSONArray loadJSONArrayFromFile(String _path)
	{
		if ((_path == null) || !isFile(_path))
			return null;
		try
		{
			// If the bytes can't be read, new String receives null and throws, and the catch turns
			// that into null as well.
			return new JSONArray(new String(loadBytesFromFile(_path), "UTF-8"));
		}
		catch (Exception x)
		{
			LogHelper.error(true, DABIO.class, "loadJSONArrayFromFile", "path=", _path, "x=", x);
			return null;
		}
	}

	public static JSONArray loadJSONArrayFromURL(String _url)
	{
		String body = loadStringFromURL(_url);
		try
		{
			// A failed download returns null here, already logged by loadBytesFromURL; a body that
			// isn't a JSON array is logged as a parse error.
			return (body == null) ? null : new JSONArray(body);
		}
		catch (JSONException x)
		{
			LogHelper.error(true, DABIO.class, "loadJSONArrayFromURL", "url=", _url, "x=", x);
			return null;
		}
	}

	/*--------------------------------------------------------------------------------------*/
	/* Files                                                                                */
	/*--------------------------------------------------------------------------------------*/

	/**
	 * Downloads _url into _path; UNCHANGED when _path already held the same bytes. The flags
	 * are the callers' own and change nothing here.
	 */
	public static DownloadResult loadFromURLIntoFile(String _url, String _path, int _flags)
	{
		byte[] bytes = loadBytesFromURL(_url);
		if (bytes == null)
			return DownloadResult.ERROR;

		// The whole existing file is read and compared byte by byte; equal contents leave the file
		// untouched and report UNCHANGED.
		if (isFile(_path) && Arrays.equals(bytes, loadBytesFromFile(_path)))
			return DownloadResult.UNCHANGED;

		return writeBytes(_path, bytes) ? DownloadResult.UPDATED : DownloadResult.ERROR;
	}

	static boolean writeBytes(String _path, byte[] _bytes)
	{
		try
		{
			File file = new File(_path);
			// Parent folders are made first; if that fails, the FileOutputStream constructor
			// throws and the method answers false.
			makeDirectory(file.getParentFile());
			OutputStream os = new FileOutputStream(file);
			try
			{
				os.write(_bytes);
			}
			finally
			{
				os.close();
			}
			return true;
		}
		catch (IOException x)
		{
			LogHelper.error(true, DABIO.class, "writeBytes", "path=", _path, "x=", x);
			return false;
		}
	}

	/** writes the text of _value (JSON objects and arrays as JSON) */
	public static boolean writeToFile(String _path, Object _value)
	{
		// String.valueOf turns a null _value into the text null, so that is what gets written.
		return writeBytes(_path, String.valueOf(_value).getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	public static boolean copyFile(String _from, String _to)
	{
		byte[] bytes = loadBytesFromFile(_from);
		return (bytes != null) && writeBytes(_to, bytes);
	}

	public static boolean removeFile(String _path)
	{
		// False when the file is missing or can't be deleted.
		return new File(_path).delete();
	}

	public static boolean isFile(String _path)
	{
		return (_path != null) && new File(_path).isFile();
	}

	public static boolean makeDirectory(File _directory)
	{
		// True when the folder already exists or mkdirs made it, parents included; a null folder
		// gives false.
		return (_directory != null) && (_directory.isDirectory() || _directory.mkdirs());
	}

	/** the full paths of the directory's entries; empty, never null */
	public static String[] listDirectory(String _path)
	{
		File[] files = new File(_path).listFiles();
		if (files == null)
			return new String[0];
		String[] paths = new String[files.length];
		for (int i = 0; i < files.length; i++)
			paths[i] = files[i].getPath();
		return paths;
	}

	/** the app's storage root, made if needed, with _parts appended */
	public static String buildRootPath(String... _parts)
	{
		// Only the root itself is created, not folders named by _parts; buildRootPath("data",
		// "a.json") gives the files directory path followed by /data/a.json.
		File root = AbstractDAB.instance.getContext().getFilesDir();
		makeDirectory(root);
		for (String part : _parts)
			root = new File(root, part);
		return root.getPath();
	}

	/**
	 * Unpacks the zip into _destDir; with _onlyTopDirs, only the entries under those top-level
	 * folders.
	 */
	public static void unzip(InputStream _is, String _destDir, String[] _onlyTopDirs) throws IOException
	{
		List<String> only = (_onlyTopDirs == null) ? null : Arrays.asList(_onlyTopDirs);
		ZipInputStream zis = new ZipInputStream(_is);
		try
		{
			for (ZipEntry entry; (entry = zis.getNextEntry()) != null; )
			{
				String name = entry.getName();
				// Only the entry's first path segment is compared: with _onlyTopDirs {"welcome"},
				// welcome/contest.html is kept and other/x.png skipped; a top-level file is
				// matched by its own name.
				if ((only != null) && !only.contains(name.split("/")[0]))
					continue;
				File file = new File(_destDir, name);
				LogHelper.debug(IS_DEBUG, DABIO.class, "unzip", "file=", file);
				if (entry.isDirectory())
				{
					makeDirectory(file);
					continue;
				}
				// Entries can arrive without their folder entries, so each file's parent is made
				// here.
				makeDirectory(file.getParentFile());
				OutputStream os = new FileOutputStream(file);
				try
				{
					byte[] buffer = new byte[8192];
					// ZipInputStream.read returns -1 at the end of the current entry, not of the
					// archive, so this copies exactly one file.
					for (int n; (n = zis.read(buffer)) != -1; )
						os.write(buffer, 0, n);
				}
				finally
				{
					os.close();
				}
			}
		}
		finally
		{
			// Closing the ZipInputStream also closes _is.
			zis.close();
		}
	}
}

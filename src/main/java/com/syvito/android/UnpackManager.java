/*
 * Extracts per-location folders from zip files packaged as raw resources into bundle/D/l under
 * DAB's original directory. lateUnpack either extracts a GUID at once on the caller's thread or
 * queues it. A single Unpacker task drains the queue in batches that share one zip number, posting
 * an update after each batch and again at the end. All queue and task state is static and goes
 * through class-level synchronized methods.
 */
package com.syvito.android;

import android.os.AsyncTask;

import com.syvito.common.DABIO;
import com.syvito.common.Location;
import com.syvito.common.LocationManager;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class UnpackManager
{
	/**
	 * Non-null while a drain is running, which keeps the task count at one; it is reset when the
	 * queue runs dry or the task finishes.
	 */
	private static Unpacker unpacker;
	private static ArrayList<ZGUID> zguids;

	private synchronized static boolean unpackNow(List<ZGUID> _zguids)
	{
		// Takes the zip number from the first entry, so the list must be non-empty and every entry
		// must share that z.
		int z = _zguids.get(0).z;

		ArrayList<String> guids = new ArrayList<String>();
		for (ZGUID zguid : _zguids)
			guids.add(zguid.guid);

		int rawID;
		try
		{
			// Resolves the resource ID by reflection; for z=3 this reads R.raw.data3, and a
			// missing field ends the call with false.
			Field field = R.raw.class.getField("data" + z);
			rawID = field.getInt(R.raw.class);
		}
		catch (NoSuchFieldException x)
		{
			LogHelper.error(true, UnpackManager.class, "unpackNow", "cannot access data#.zip", "z=" ,  z, "x=", x);
			return false;
		}
		catch (IllegalAccessException x)
		{
			LogHelper.error(true, UnpackManager.class, "unpackNow", "cannot access data#.zip", "z=" ,  z, "x=", x);
			return false;
		}

		try
		{
			File root = new File(DAB.instance.getOriginalDir(), "bundle/D/l");
			DABIO.unzip(DAB.context.getResources().openRawResource(rawID), root.toString(), guids.toArray(new String[0]));

			for (String guid : guids)
			{
				// A GUID absent from the zip still gets an empty directory.
				File guid_dir = new File(root, guid);
				if (!guid_dir.exists())
					DABIO.makeDirectory(guid_dir);
			}

			return true;

		}
		catch (Exception x)
		{
			LogHelper.error(true, UnpackManager.class, "unpackNow", "cannot access guid in data#.zip", "z=" ,  z, "guids=", guids, "x=", x);
			return false;
		}
	}

	private synchronized static void clearDownloader(Unpacker _unpacker)
	{
		if (unpacker == _unpacker)
			unpacker = null;
	}

	/**
	 * Removes and returns every queued entry with the same z as the head, so one zip is opened per
	 * batch. Returns null when the queue is empty, which ends the Unpacker loop; the running
	 * Unpacker is cleared under the same lock that lateUnpack checks it with.
	 */
	private synchronized static List<ZGUID> getNextZGUIDsToUnpack()
	{
		List<ZGUID> zresults;

		if (zguids == null || zguids.size() == 0)
		{
			zresults = null;
			unpacker = null;
		}
		else
		{
			zresults = new ArrayList<ZGUID>();
			int z = zguids.get(0).z;
			for (ZGUID zguid : zguids)
				if (zguid.z == z)
					zresults.add(zguid);
			for (ZGUID zguid : zresults)
				zguids.remove(zguid);
		}
		return zresults;
	}

	public synchronized static void lateUnpack(String _guid, boolean _now)
	{
		if (_guid == null || _guid.length() != 16)
			return;

		File file = DAB.instance.getOriginalFile("bundle/D/l/" + _guid);
		if (file != null)
			return;

		Location l = LocationManager.instance().findLocationWithGUID(_guid);
		if (l == null)
			return;
		// Locations without a zdata number cannot be unpacked and are ignored.
		int z = l.getInt("zdata", -1);
		if (z == -1)
			return;

		ZGUID zguid = new ZGUID();
		zguid.guid = _guid;
		zguid.z = z;
		if (_now)
		{
			ArrayList<ZGUID>zgs = new ArrayList<ZGUID>();
			zgs.add(zguid);
			// Runs on the caller's thread while holding the class lock, so a queued drain waits
			// until it completes.
			unpackNow(zgs);
		}
		else
		{
			if (zguids == null)
				zguids = new ArrayList<ZGUID>();
			zguids.add(zguid);

			// Starts a task only when none is running; an active one picks up this entry on its
			// next dequeue.
			if (unpacker == null)
			{
				unpacker = new Unpacker();
				unpacker.execute();
			}
		}
		return;
	}

	private static class Unpacker extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... voids)
		{
			while (true)
			{
				List<ZGUID> zguids = getNextZGUIDsToUnpack();
				LogHelper.debug(true, UnpackManager.class, "UnpackManager.Unpacker.run", "dequeued=", zguids);
				if (zguids == null)
					break;

				unpackNow(zguids);
				publishProgress();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values)
		{
			PostHelper.postItemsUpdated(null);
		}

		@Override
		protected void onPostExecute(Void result)
		{
			PostHelper.postItemsUpdated(null);

			clearDownloader(this);
		}
	}
	static class ZGUID
	{
		String guid;
		int z;

		@Override
		public String toString()
		{
			return "ZGUID[guid=" + guid + ",z="  +z + "]";
		}
	}
}

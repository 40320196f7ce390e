/*
 * Thin wrappers over android.util.Log that take the tag from the caller object or class. The
 * variants with a boolean flag do nothing when it is false and append each extra argument to the
 * message.
 */
package com.syvito.helper;

import android.util.Log;

public class LogHelper
{
	/** the tag for a source that may be an object, a Class or null: logging never throws */
	private static String tag(Object _o)
	{
		if (_o == null)
			return "syvito";
		if (_o instanceof Class)
			return ((Class<?>) _o).getName();
		return _o.getClass().getName();
	}

	/** a visible separator line in the log */
	public static void marker(boolean _go)
	{
		if (_go)
			Log.d("syvito", "==================================================");
	}

	public static void debug(Object _o, String _msg)
	{
	    Log.d(tag(_o), _msg);
	}
	public static void debug(boolean _go, Object _o, String _msg, Object... _args)
	{
		if (_go)
		{
			// Each argument goes on its own tab-indented line, so ("start", "z=", 3) logs
			// "start\n\tz=\n\t3"; nothing is built when _go is false.
			for (int ii=0;ii<_args.length;ii++)
			{
				_msg += "\n\t" + _args[ii];
			}
		    Log.d(tag(_o), _msg);
		}
	}

	public static void info(Object _o, String _msg)
	{
	    Log.i(tag(_o), _msg);
	}

	public static void warn(Object _o, String _msg)
	{
	    Log.w(tag(_o), _msg);
	}
	public static void warn(Object _o, String _msg, Throwable _x)
	{
	    Log.w(tag(_o), _msg, _x);
	}

	public static void error(Object _o, String _msg)
	{
	    Log.e(tag(_o), _msg);
	}
	public static void error(Object _o, String _msg, Throwable _x)
	{
	    Log.e(tag(_o), _msg, _x);
	}
	public static void error(boolean _go, Object _o, String _msg, Object... _args)
	{
		if (_go)
		{
			// Same layout as the flagged debug variant, logged at error level.
			for (int ii=0;ii<_args.length;ii++)
				_msg += "\n\t" + _args[ii];
		    Log.e(tag(_o), _msg);
		}
	}
}

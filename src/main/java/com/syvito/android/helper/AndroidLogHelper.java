package com.syvito.android.helper;

import android.util.Log;

public class AndroidLogHelper
{
	public static void debug(Object _o, String _msg)
	{
	    Log.d(_o.getClass().getName(), _msg);
	}
	/**
	 * Each extra argument goes on its own tab-indented line; nothing is logged when _go is false.
	 */
	public static void debug(boolean _go, Object _o, String _msg, Object... _args)
	{
		if (_go)
		{
			for (int ii=0;ii<_args.length;ii++)
			{
				_msg += "\n\t" + _args[ii];
			}
		    Log.d(_o.getClass().getName(), _msg);
		}
	}

	public static void info(Object _o, String _msg)
	{
	    Log.i(_o.getClass().getName(), _msg);
	}

	public static void warn(Object _o, String _msg)
	{
	    Log.w(_o.getClass().getName(), _msg);
	}
	public static void warn(Object _o, String _msg, Throwable _x)
	{
	    Log.w(_o.getClass().getName(), _msg, _x);
	}

	public static void error(Object _o, String _msg)
	{
	    Log.e(_o.getClass().getName(), _msg);
	}
	public static void error(Object _o, String _msg, Throwable _x)
	{
	    Log.e(_o.getClass().getName(), _msg, _x);
	}
	public static void error(boolean _go, Object _o, String _msg, Object... _args)
	{
		if (_go)
		{
			for (int ii=0;ii<_args.length;ii++)
				_msg += "\n\t" + _args[ii];
		    Log.e(_o.getClass().getName(), _msg);
		}
	}
}

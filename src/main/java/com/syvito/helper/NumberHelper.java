/*
 * Parses numeric strings with a fallback value and formats distances, travel times and angles as
 * short display strings. Each parser first turns an empty string into null through
 * StringHelper.nulled, so null, empty and malformed input all return the caller's default. The
 * four distance formatters share the static DEBUG_DISTANCE switch, and each one picks its unit by
 * comparing the input against fixed thresholds.
 */
package com.syvito.helper;

public class NumberHelper {
	/**
	 * When true, all four distance formatters skip their normal rules and return the input cut to
	 * whole meters with an "m" suffix.
	 */
	static boolean DEBUG_DISTANCE = false;
	
	public static int parseInt(String _value)
	{
		return parseInt(_value, 0);
	}
	
	public static int parseInt(String _value, int _default)
	{
		// Integer.parseInt does not trim, so " 5" throws and the default is returned. Only an
		// exception leaves _default unchanged.
		try {
			_value = StringHelper.nulled(_value);
			_default = _value != null ? Integer.parseInt(_value) : _default;
		}
		catch (Exception e) {}
		
		return _default;
	}
	
	public static Integer parseInt(String _value, Integer _default)
	{
		try {
			_value = StringHelper.nulled(_value);
			// The boxed overload may be given a null default, so the caller can tell "no value"
			// apart from zero.
			_default = _value != null ? Integer.valueOf(_value) : _default;
		}
		catch (Exception e) {}
		
		return _default;
	}
	
	public static double parseDouble(String _value)
	{
		return parseDouble(_value, 0.0);
	}
	
	public static double parseDouble(String _value, double _default)
	{
		try {
			_value = StringHelper.nulled(_value);
			_default = _value != null ? Double.parseDouble(_value) : _default;
		}
		catch (Exception e) {}
		
		return _default;
	}
	
	public static Double parseDouble(String _value, Double _default)
	{
		try {
			_value = StringHelper.nulled(_value);
			_default = _value != null ? Double.valueOf(_value) : _default;
		}
		catch (Exception e) {}
		
		return _default;
	}
	
	public static String distanceAsMetric(double _distance)
	{
		String _result = null;
		if (DEBUG_DISTANCE) {
			_result = ((int)(_distance)) + "m";
		} else {
			// Both parts come from whole hundreds of meters, so the value is cut, not rounded. For
			// 1299.0 that gives 12, so int 1 and dec 2.
			int _int_part = ((int)(_distance / 100.0)) / 10;
			int _dec_part = ((int)(_distance / 100.0)) % 10;
			// Negative input gives "", below 10 gives "there", below 10000 gives one decimal
			// (1234.0 gives "1.2km"), and above that whole kilometers (25000.0 gives "25km").
			_result =
				_distance < 0.0 ? ""
				: _distance < 10.0 ? "there"
				: _distance < 10000.0 ? _int_part + "." + _dec_part + "km"
				: _int_part + "km";
		}
		
		return _result;
	}
	
	public static String distanceAsImperial(double _distance_as_metric)
	{
		String _result = null;
		if (DEBUG_DISTANCE) {
			_result = ((int)(_distance_as_metric)) + "m";
		} else {
			// The input is scaled first and then split with the same hundreds rule as
			// distanceAsMetric. For 5000.0 the scaled value is 3106.85, giving "3.1mi". Negative
			// scaled values are shown raw inside brackets.
			double _distance = _distance_as_metric * 0.62137;
			int _int_part = ((int)(_distance / 100.0)) / 10;
			int _dec_part = ((int)(_distance / 100.0)) % 10;
			_result =
				_distance < 0.0 ? "[" + _distance + "]"
				: _distance < 10.0 ? "there"
				: _distance < 10000.0 ? _int_part + "." + _dec_part + "mi"
				: _int_part + "mi";
		}
		
		return _result;
	}
	
	public static String formatTransitDistanceMetric(double _meters)
	{
		String _result = null;
		if (DEBUG_DISTANCE) {
			_result = ((int)(_meters)) + "m";
		} else {
			// String.format uses the default locale, so the decimal separator can differ. 999
			// gives "999m", 1500 gives "1.5km" and 12345 gives "12km".
			_result =
				_meters < 0.0 ? ""
				: _meters < 1000.0 ? String.format("%dm", (int)_meters)
				: _meters < 10000.0 ? String.format("%.1fkm", (_meters / 1000.0))
				: String.format("%dkm", (int)(_meters / 1000.0));
		}
		
		return _result;
	}
	
	public static String formatTransitDistanceImperial(double _meters)
	{
		String _result = null;
		if (DEBUG_DISTANCE) {
			_result = ((int)(_meters)) + "m";
		} else {
			// Feet are cut to an int before the miles are worked out. 100 m gives 328, so "328ft".
			// 500 m gives 1640 ft, about 0.31 mi, so "0.3mi".
			int _feet = (int)(_meters * 3.28083990);
			double _miles = _feet / 5280.0;
			_result =
				_feet < 0 ? ""
				: _feet < 1000 ? String.format("%dft", _feet)
				: _miles < 10.0 ? String.format("%.1fmi", _miles)
				: String.format("%dmi", (int)_miles);
		}
		
		return _result;
	}
	
	public static String formatTransitTime(int _seconds)
	{
		String _result = null;
		int _minutes, _hours, _days;
		// Any value under a minute, zero and negatives included, shows as "1 min".
		if (_seconds < 60) {
			_result = "1 min";
		}
		else {
			// Adding 30 rounds to the nearest minute. 89 s gives 119/60, which is 1, and 3700 s
			// gives 62.
			_minutes = (_seconds + 30) / 60;
			if (_minutes < 60) {
				_result = _minutes + " min";
			} else {
				_hours = _minutes / 60;
				if (_hours < 24) {
					// The minutes are not padded, so 62 minutes gives "1h2".
					_result = _hours + "h" + (_minutes % 60);
				} else {
					// At a day or more the leftover minutes are dropped. 90000 s gives 1500
					// minutes, which is 25 hours and so "1d 1h".
					_days = _hours / 24;
					_hours = _hours % 24;
					if (_hours == 0) {
						_result = _days + "d";
					} else {
						_result = _days + "d " + _hours + "h";
					}
				}
			}
		}
		
		return _result;
	}
	
	// fast approximation of Math.atan2
	public static double atan2(double y, double x)
	{
		double angle, r;
		double coeff_1 = Math.PI / 4d;
		double coeff_2 = 3d * coeff_1;
		double abs_y = Math.abs(y);
		if (x >= 0) {
			// r runs from -1 to 1 and the angle is linear in r. With y equal to x, r is 0 and the
			// result is π/4. The result is in radians, and its sign follows y.
			r = (x - abs_y) / (x + abs_y);
			angle = coeff_1 - coeff_1 * r;
		} else {
			r = (x + abs_y) / (abs_y - x);
			angle = coeff_2 - coeff_1 * r;
		}
		return y < 0 ? -angle : angle;
	}
	
	/**
	 * Shifts the angle one step of 360 per pass, so very large inputs take many passes. NaN fails
	 * both tests and is returned unchanged.
	 */
	public static float normalize360(float a) {
		while (a < 0) a += 360;
		while (a >= 360) a -= 360;
		return a;
	}
}

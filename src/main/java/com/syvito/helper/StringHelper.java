/*
 * Null-tolerant string utilities: emptiness tests, comparisons, truncation, joining, padding,
 * placeholder filling, accessor-name building, HTML and percent decoding, stream reading and MD5
 * hex digests. Most methods first pass their input through unnulled, so a null string behaves
 * exactly like "". nulled goes the other way and collapses "" to null, which lets callers use a
 * plain null check.
 */
package com.syvito.helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.BreakIterator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

public class StringHelper
{
	private static final String EMAIL_PATTERN =
		"^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-+]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	
	public static boolean isEmpty(String a)
	{
		return (a == null || a.length() == 0);
	}
	
	public static boolean isNotEmpty(String a)
	{
		return !isEmpty(a);
	}
	
	public static String nulled(String a)
	{
		return isEmpty(a) ? null : a;
	}
	
	/**
	 * Returns the first argument that is non-null and non-empty, or "" if none is. A call with a
	 * single String argument binds to this overload.
	 */
	public static String unnulled(String... params)
	{
		String _retval = "";
		
		for (String s : params) {
			if (isNotEmpty(s)) {
				_retval = s;
				break;
			}
		}
		
		return _retval;
	}
	
	/**
	 * The Object overload judges emptiness after toString, so an object whose text is empty is
	 * skipped.
	 */
	public static String unnulled(Object... params)
	{
		String _retval = "";
		
		for (Object p : params) {
			if (p != null) {
				String s = p.toString();
				if (s.length() != 0) {
					_retval = s;
					break;
				}
			}
		}
		
		return _retval;
	}
	
	/**
	 * Because of unnulled, null and "" count as the same here and compare as equal in the methods
	 * below.
	 */
	public static boolean isSame(String a, String b)
	{
		return StringHelper.unnulled(a).compareTo(StringHelper.unnulled(b)) == 0;
	}
	
	public static int compareTo(String a, String b)
	{
		return StringHelper.unnulled(a).compareTo(StringHelper.unnulled(b));
	}
	
	public static int compareToIgnoreCase(String a, String b)
	{
		// Lowercasing uses the default locale.
		return StringHelper.unnulled(a).toLowerCase()
			.compareTo(StringHelper.unnulled(b).toLowerCase());
	}
	
	public static boolean startsWith(String a, String b)
	{
		return StringHelper.unnulled(a).startsWith(StringHelper.unnulled(b));
	}
	
	public static boolean endsWith(String a, String b)
	{
		return StringHelper.unnulled(a).endsWith(StringHelper.unnulled(b));
	}
	
	public static String truncateAtWord(String text, int maxWidth)
	{
		return truncateAtWord(text, maxWidth, "\u2026");
	}
	
	public static String strip(String a)
	{
		return StringHelper.unnulled(a).replaceAll("^\\s*", "").replaceAll("\\s*$", "");
	}
	
	/**
	 * Word boundaries at the cut point decide where the text ends. For "hello world foo" with
	 * maxWidth 12 and a one-character ellipsis, preceding(11) returns 6, giving "hello …". Text
	 * that already fits is returned unchanged.
	 */
	public static String truncateAtWord(String text, int maxWidth, String ellipses)
	{
		text = StringHelper.unnulled(text);
		if (text.length() > maxWidth) {
			ellipses = StringHelper.unnulled(ellipses);
			BreakIterator boundary = BreakIterator.getWordInstance();
			boundary.setText(text);
			int cp = boundary.preceding(maxWidth - ellipses.length());
			text = text.substring(0, cp) + ellipses;
		}
		return text;
	}
	
	/**
	 * Null or empty entries are skipped along with their separator, so {"a", "", "b"} with ","
	 * gives "a,b".
	 */
	public static String join(String[] _array, String separator)
	{
		StringBuffer _buffer = new StringBuffer();
		for (int _index = 0; _index < _array.length; _index++) {
			if (isEmpty(_array[_index])) continue;
			if (_buffer.length() > 0) _buffer.append(separator);
			_buffer.append(_array[_index]);
		}
		
		return _buffer.toString();
	}
	
	public static String join(List<String> _list, String separator)
	{
		StringBuffer _buffer = new StringBuffer();
		for (String _value : _list) {
			if (isEmpty(_value)) continue;
			if (_buffer.length() > 0) _buffer.append(separator);
			_buffer.append(_value);
		}
		
		return _buffer.toString();
	}
	
	public static String lpad(String value, String pad_string, int target_length)
	{
		String result = StringHelper.unnulled(value);
		// The whole pad_string is prepended on each pass, so a pad longer than one character can
		// overshoot target_length. lpad("7", "0", 3) gives "007".
		while (result.length() < target_length) {
			result = pad_string + result;
		}
		
		return result;
	}
	
	/**
	 * Removes leading characters while each one appears anywhere in chars, and stops at the first
	 * one that doesn't.
	 */
	public static String lstrip(String value, String chars)
	{
		String result = StringHelper.unnulled(value);
		
		boolean done = false;
		while (!done && result.length() > 0) {
			String test = result.substring(0, 1);
			if (chars.indexOf(test) != -1) {
				result = result.substring(1);
			}
			else {
				done = true;
			}
		}
		
		return result;
	}
	
	// replaces every "{{ key }}" in the pattern with the value for that key
	public static String translate(String _pattern, Hashtable _table)
	{
		String _result = _pattern;
		for (Enumeration _keys = _table.keys(); _keys.hasMoreElements();) {
			// Keys must be Strings or the cast throws. Replacements run in Hashtable enumeration
			// order, so whether a value containing another placeholder gets filled depends on that
			// order.
			String _key = (String)_keys.nextElement();
			_result =
				_result.replace("{{ " + _key + " }}", StringHelper.unnulled(_table.get(_key)));
		}
		
		return _result;
	}
	
	
	// Java Bean accessor names
	
	public static String makeSetter(String s)
	{
		s = StringHelper.unnulled(s);
		// Only the first character is uppercased, so "name" gives "setName", and empty input gives
		// "set" alone.
		return (s.length() == 0 ? "set" : "set" + s.substring(0, 1).toUpperCase() + s
			.substring(1));
	}
	
	public static String makeGetter(String s)
	{
		s = StringHelper.unnulled(s);
		return (s.length() == 0 ? "get" : "get" + s.substring(0, 1).toUpperCase() + s
			.substring(1));
	}
	
	public static String makeIsser(String s)
	{
		s = StringHelper.unnulled(s);
		return (s.length() == 0 ? "is" : "is" + s.substring(0, 1).toUpperCase()
			+ s.substring(1));
	}
	
	
	// HTML encoding
	
	public static String u2h(String str)
	{
		str = StringHelper.unnulled(str);
		StringBuffer buf = new StringBuffer(str.length());
		for (int i = 0; i < str.length(); i++)
		{
			char ch = str.charAt(i);
			if (ch == '\"')
			{
				buf.append("&quot;");
			}
			else if (ch == '&')
			{
				buf.append("&amp;");
			}
			else if (ch == '<')
			{
				buf.append("&lt;");
			}
			else if (ch == '>')
			{
				buf.append("&gt;");
			}
			else
			{
				int us = str.codePointAt(i);

				// Characters below 0xA0 are kept literally. Others become decimal references, e.g.
				// 0xE9 gives "&#233;". A surrogate pair is one character and one reference.
				if (us < 0xa0)
				{
					buf.append(ch);
				}
				else
				{
					buf.append("&#").append(us).append(";");
					i += Character.charCount(us) - 1;
				}
			}
		}
		return buf.toString();
	}
	
	public static String h2u(String s)
	{
		return StringEscapeUtils.unescapeHtml4(StringHelper.unnulled(s));
	}
	
	
	/**
	 * Each valid %XY escape becomes one char with that code, so a multi-byte encoded character
	 * turns into one char per byte. A '%' not followed by two hex digits is kept as is.
	 */
	public static String unquoteURL(String s)
	{
		StringBuffer result = new StringBuffer();
		int slength = s.length();
		for (int si = 0; si < slength; si++)
		{
			char c = s.charAt(si);
			if ((c == '%') && (si + 2 < slength))
			{
				char c1 = s.charAt(si + 1);
				char c2 = s.charAt(si + 2);
				if (isHex(c1) && isHex(c2))
				{
					result.append((char)(hex2integer(c1) * 16 + hex2integer(c2)));
					si += 2;
					continue;
				}
			}
			result.append(c);
		}
		
		return result.toString();
	}
	
	private static boolean isHex(char i)
	{
		return "0123456789abcdefABCDEF".indexOf(i) != -1;
	}
	
	/**
	 * Non-hex characters map to 0, which is why unquoteURL checks isHex before calling this.
	 */
	public static int hex2integer(char i)
	{
		int result = 0;
		if ((i >= '0') && (i <= '9'))
		{
			result = i - '0';
		}
		else if ((i >= 'a') && (i <= 'f'))
		{
			result = i - 'a' + 10;
		}
		else if ((i >= 'A') && (i <= 'F'))
		{
			result = i - 'A' + 10;
		}
		
		return result;
	}
	
	public static boolean isValidEmail(String _email)
	{
		// The pattern is compiled again on every call, and null input is tested as "".
		Pattern _pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher _matcher = _pattern.matcher(StringHelper.unnulled(_email));
		return _matcher.matches();
	}
	
	public static String convertToString(InputStream is) throws IOException
	{
		String _result = null;
		if (is != null)
		{
			Writer writer = new StringWriter();

			char[] buffer = new char[8192];
			try
			{
				// The stream is decoded as UTF-8 whatever the platform default is. The finally
				// block closes the stream even if reading throws. A null stream gives "".
				Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1)
				{
					writer.write(buffer, 0, n);
				}
			}
			finally
			{
				is.close();
			}
			_result = writer.toString();
		}
		else
		{
			_result = "";
		}
		
		return _result;
	}
	
	public static String MD5(String password)
	{
		String md5ed = "";
		
		try
		{
			MessageDigest m = MessageDigest.getInstance("MD5");

			// getBytes uses the platform default charset, so the digest of non-ASCII text can vary
			// between platforms.
			byte[] data = password.getBytes();
			m.update(data, 0, data.length);

			BigInteger i = new BigInteger(1, m.digest());
			md5ed = i.toString(16);
		}
		catch (Exception e)
		{
			System.out.println("Error in call to MD5");
		}
		
		// restore leading zeros dropped by BigInteger.toString
		while (md5ed.length() > 0 && md5ed.length() < 32)
		{
			md5ed = "0" + md5ed;
		}
		
		return md5ed;
	}
	
	public static String guid2guid(String _guid) {
		String _return = StringHelper.unnulled(_guid);
		// A 32-character input comes back as "0" followed by its characters 1 through 15, so 16
		// characters in all. Any other length is returned unchanged.
		if (_return.length() == 32) {
			_return = "0" + _return.substring(1,16);
		}
		return _return;
	}
}

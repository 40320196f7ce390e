package com.syvito.helper;

import java.io.File;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small template renderer: each {{ a.b.c }} is replaced by that dotted lookup in the data (nested
 * maps), as it is, or by nothing when it is missing.
 */
public class FakeDjolt {

	/**
	 * Names may use letters, digits, underscores and dots, with spaces allowed inside the braces.
	 */
	private static final Pattern VARIABLE = Pattern.compile("\\{\\{\\s*([A-Za-z0-9_.]+)\\s*\\}\\}");

	/** the rendered file, null when it can't be read */
	public String renderFile(String _path, Map<String, Object> _data) {
		try {
			Scanner scanner = new Scanner(new File(_path), "UTF-8");
			try {
				// The \A delimiter reads the whole file as one token. An empty file has no token
				// and renders as "".
				return render(scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "", _data);
			} finally {
				scanner.close();
			}
		} catch (Exception x) {
			LogHelper.error(true, this, "renderFile", "path=", _path, "x=", x);
			return null;
		}
	}

	String render(String _template, Map<String, Object> _data) {
		Matcher m = VARIABLE.matcher(_template);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			Object value = _data;
			for (String key : m.group(1).split("\\."))
				value = (value instanceof Map) ? ((Map<?, ?>) value).get(key) : null;
			// quoteReplacement keeps any $ or \ in a value literal instead of treating them as
			// group references.
			m.appendReplacement(out, Matcher.quoteReplacement((value == null) ? "" : String.valueOf(value)));
		}
		m.appendTail(out);
		return out.toString();
	}
}

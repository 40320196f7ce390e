/*
 * Builds one HttpURLConnection per call: for POST the parameters are written as the body, for any
 * other method they go into the query string. A parameter whose value is a Bundle from
 * createFileAttachment turns a POST body into multipart form data. The whole answer is read as
 * UTF-8 text, error bodies included, except a 404, which goes to onFileNotFoundException; every
 * other failure is routed to the listener method matching its exception type.
 */
package com.syvito.android;

import android.net.Uri;
import android.os.Bundle;

import com.syvito.common.DABIO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Runs an HTTP request on the calling thread and hands the body of the answer to the listener.
 * String parameters go as a form, or as multipart form data when one is a file attachment.
 */
public class AsyncRunner {

	/**
	 * onComplete gets the body even for status codes of 400 and above, apart from 404.
	 */
	public interface RequestListener {
		void onComplete(String _response);

		void onIOException(IOException _e);

		void onFileNotFoundException(FileNotFoundException _e);

		void onMalformedURLException(MalformedURLException _e);

		void onError(Exception _e);
	}

	static final String BOUNDARY = "----syvito-form-boundary";

	/**
	 * Put in front of every path that does not start with "http".
	 */
	private final String baseUrl;

	public AsyncRunner(String _baseUrl) {
		baseUrl = _baseUrl;
	}

	/** a file to send as the form field _field */
	public static Bundle createFileAttachment(String _field, String _fileName, String _contentType, File _file) {
		// Holds only the path; the file's bytes are read when the multipart body is built.
		Bundle attachment = new Bundle();
		attachment.putString("field", _field);
		attachment.putString("fileName", _fileName);
		attachment.putString("contentType", _contentType);
		attachment.putString("filePath", _file.getPath());
		return attachment;
	}

	/** an absolute _path is used as it is, else it is added to the base URL */
	public void requestSynchronous(String _path, Bundle _params, String _method, RequestListener _listener) {
		// The "http" test also matches "https", so such URLs are used as given.
		String url = _path.startsWith("http") ? _path : baseUrl + _path;
		try {
			boolean multipart = false;
			// Inside the try, so a null _params ends in onError rather than reaching the caller.
			for (String key : _params.keySet())
				multipart |= _params.get(key) instanceof Bundle;

			if (!"POST".equals(_method) && !_params.isEmpty())
				url += (url.contains("?") ? "&" : "?") + formEncode(_params);
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(_method);
			if ("POST".equals(_method)) {
				connection.setDoOutput(true);
				byte[] body = multipart ? multipartBody(_params) : formEncode(_params).getBytes("UTF-8");
				connection.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + BOUNDARY : "application/x-www-form-urlencoded");
				OutputStream os = connection.getOutputStream();
				os.write(body);
				os.close();
			}
			if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND)
				throw new FileNotFoundException(url);
			// The error stream can be null; the loop's null test then gives an empty body.
			InputStream in = (connection.getResponseCode() >= 400) ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (in != null) && ((n = in.read(buffer)) != -1); )
				bytes.write(buffer, 0, n);
			// Decoded as UTF-8 whatever charset the server names.
			_listener.onComplete(bytes.toString("UTF-8"));
		} catch (FileNotFoundException x) {
			_listener.onFileNotFoundException(x);
		} catch (MalformedURLException x) {
			_listener.onMalformedURLException(x);
		} catch (IOException x) {
			_listener.onIOException(x);
		} catch (Exception x) {
			_listener.onError(x);
		}
	}

	/**
	 * Skips attachments and percent-encodes each key and value: {a="x y"} gives "a=x%20y";
	 * String.valueOf turns a null value into "null".
	 */
	static String formEncode(Bundle _params) {
		StringBuilder sb = new StringBuilder();
		for (String key : _params.keySet()) {
			Object value = _params.get(key);
			if (value instanceof Bundle)
				continue;
			if (sb.length() > 0)
				sb.append('&');
			sb.append(Uri.encode(key)).append('=').append(Uri.encode(String.valueOf(value)));
		}
		return sb.toString();
	}

	/**
	 * One part per parameter, each file read whole into memory; an unreadable file throws
	 * FileNotFoundException, which requestSynchronous passes to onFileNotFoundException.
	 */
	static byte[] multipartBody(Bundle _params) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (String key : _params.keySet()) {
			Object value = _params.get(key);
			if (value instanceof Bundle) {
				Bundle file = (Bundle) value;
				byte[] content = DABIO.loadBytesFromFile(file.getString("filePath"));
				if (content == null)
					throw new FileNotFoundException(file.getString("filePath"));
				body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getString("field") + "\"; filename=\""
					+ file.getString("fileName") + "\"\r\nContent-Type: " + file.getString("contentType") + "\r\n\r\n").getBytes("UTF-8"));
				body.write(content);
				body.write("\r\n".getBytes("UTF-8"));
			} else {
				body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n" + value + "\r\n").getBytes("UTF-8"));
			}
		}
		// The boundary with a trailing "--" closes the body after the last part.
		body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return body.toByteArray();
	}
}

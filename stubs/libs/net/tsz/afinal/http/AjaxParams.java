/*
 * Stand-in for afinal's AjaxParams, written from this app's calls; not the original.
 *
 * The text fields and files of one FinalHttp request. Without files they go out URL-encoded (in
 * the query string of a GET, or as the form body of a POST); with a file a POST is sent as
 * multipart/form-data.
 */
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {

	private static final String CHARSET = "UTF-8";

	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	/** A null value is sent as an empty string. */
	public AjaxParams(Map<String, String> source) {
		for (Map.Entry<String, String> entry : source.entrySet()) {
			urlParams.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
		}
	}

	/** Attaches a file; the request then goes out as multipart/form-data. */
	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.isFile() || !file.canRead()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		fileParams.put(key, file);
	}

	/** True when a file is attached. */
	public boolean hasFiles() {
		return !fileParams.isEmpty();
	}

	/** The text fields as k=v&k=v, URL-encoded in UTF-8. */
	public String getParamString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : urlParams.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(entry.getValue(), CHARSET));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/** Writes the text fields and then the files as a multipart/form-data body. */
	public void writeMultipart(OutputStream out, String boundary) throws IOException {
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			write(out, "--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n"
					+ "Content-Type: text/plain; charset=" + CHARSET + "\r\n\r\n"
					+ entry.getValue() + "\r\n");
		}
		byte[] buffer = new byte[8192];
		for (Map.Entry<String, File> entry : fileParams.entrySet()) {
			File file = entry.getValue();
			write(out, "--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n");
			InputStream in = new FileInputStream(file);
			try {
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			write(out, "\r\n");
		}
		write(out, "--" + boundary + "--\r\n");
	}

	private static void write(OutputStream out, String s) throws IOException {
		out.write(s.getBytes(CHARSET));
	}

	/** k=v&k=v for the text fields, then k=FILE:path for each file. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		for (Map.Entry<String, File> entry : fileParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append("=FILE:").append(entry.getValue().getPath());
		}
		return sb.toString();
	}
}

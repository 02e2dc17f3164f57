/*
 * Stand-in (part of the backend replacement, see BackendServer): the parameters of one request,
 * taken from the query string and from the body, urlencoded or multipart/form-data (the feedback
 * with images; android-query sends the boundary "*****", so the boundary is read permissively).
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

class Request {

	final Map<String, String> params = new HashMap<String, String>();
	/** File parts of a multipart body, by field name (image1, image2 ...). */
	final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

	Request(String rawQuery, String contentType, InputStream body) throws IOException {
		parseUrlencoded(rawQuery);
		byte[] bytes = readAll(body);
		if (bytes.length == 0) {
			return;
		}
		String type = contentType == null ? "" : contentType;
		if (type.toLowerCase().startsWith("multipart/")) {
			parseMultipart(bytes, boundaryOf(type));
		} else {
			parseUrlencoded(new String(bytes, StandardCharsets.UTF_8));
		}
	}

	/** The value as sent, or "" when absent. */
	String get(String key) {
		String v = params.get(key);
		return v == null ? "" : v;
	}

	String trimmed(String key) {
		return get(key).trim();
	}

	/** A number parameter; absent, "null" (a Java null on the app's side) or not a number gives def. */
	int intOf(String key, int def) {
		try {
			return Integer.parseInt(trimmed(key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	long longOf(String key, long def) {
		try {
			return Long.parseLong(trimmed(key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private void parseUrlencoded(String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (IllegalArgumentException | IOException e) {
				params.put(key, value);
			}
		}
	}

	private static String boundaryOf(String contentType) {
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.toLowerCase().startsWith("boundary=")) {
				String b = part.substring("boundary=".length()).trim();
				if (b.length() >= 2 && b.startsWith("\"") && b.endsWith("\"")) {
					b = b.substring(1, b.length() - 1);
				}
				return b;
			}
		}
		return "";
	}

	private void parseMultipart(byte[] body, String boundary) {
		if (boundary.isEmpty()) {
			return;
		}
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			// "--" after the delimiter closes the body
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			part(body, start, next);
			pos = next;
		}
	}

	/** One part between two delimiters: headers, a blank line, the content and the CRLF before the next delimiter. */
	private void part(byte[] body, int start, int end) {
		if (start + 1 < end && body[start] == '\r' && body[start + 1] == '\n') {
			start += 2;
		}
		int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
		if (headersEnd < 0 || headersEnd > end) {
			return;
		}
		String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
		int contentStart = headersEnd + 4;
		int contentEnd = end;
		if (contentEnd - 2 >= contentStart && body[contentEnd - 2] == '\r' && body[contentEnd - 1] == '\n') {
			contentEnd -= 2;
		}
		String name = null;
		String filename = null;
		for (String line : headers.split("\r\n")) {
			if (line.toLowerCase().startsWith("content-disposition:")) {
				name = attribute(line, "name");
				filename = attribute(line, "filename");
			}
		}
		if (name == null) {
			return;
		}
		byte[] content = new byte[contentEnd - contentStart];
		System.arraycopy(body, contentStart, content, 0, content.length);
		if (filename != null) {
			files.put(name, content);
		} else {
			params.put(name, new String(content, StandardCharsets.UTF_8));
		}
	}

	private static String attribute(String header, String attribute) {
		for (String part : header.split(";")) {
			part = part.trim();
			if (part.startsWith(attribute + "=")) {
				String v = part.substring(attribute.length() + 1).trim();
				if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}

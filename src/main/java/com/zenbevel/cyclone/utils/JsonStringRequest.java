/*
 * Subclasses Volley's Request<String>. The constructor maps the URL; getBody and
 * getBodyContentType hand Volley the body as UTF-8 JSON; parseNetworkResponse turns the raw reply
 * bytes into text; and deliverResponse passes that text to the listener. Errors go to the error
 * listener through Volley.
 */
package com.zenbevel.cyclone.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * A Volley request that posts a JSON text body and delivers the server's answer as UTF-8 text.
 * The coded url goes through RequestManager.url, so the server setting applies.
 */
public class JsonStringRequest extends Request<String> {

	private static final String CHARSET = "utf-8";

	private final String body;
	private final Response.Listener<String> listener;

	public JsonStringRequest(int method, String url, String body,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// The URL is mapped once, here, so changing the server property later doesn't affect
		// requests already built.
		super(method, RequestManager.url(url), errorListener);
		this.body = body;
		this.listener = listener;
	}

	@Override
	public String getBodyContentType() {
		return "application/json; charset=" + CHARSET;
	}

	@Override
	public byte[] getBody() {
		try {
			// body must not be null. UTF-8 is supported on every Java platform, so the
			// platform-charset fallback below is there only because getBytes declares the
			// exception.
			return body.getBytes(CHARSET);
		} catch (UnsupportedEncodingException e) {
			return body.getBytes();
		}
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String text;
		try {
			// The reply is always decoded as UTF-8, whatever charset its headers name.
			text = new String(response.data, CHARSET);
		} catch (UnsupportedEncodingException e) {
			text = new String(response.data);
		}
		// The cache headers are parsed so that Volley's cache can keep the reply.
		return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		listener.onResponse(response);
	}
}

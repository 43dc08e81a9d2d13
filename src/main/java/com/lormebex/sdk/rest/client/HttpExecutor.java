/*
 * Sends one request with Apache HttpClient and packs the outcome into a ResponseImpl. execute
 * builds a fresh client with connect and socket timeouts, and getHttpRequest picks the request
 * class from HTTP_METHOD. The header map is copied onto that request, and for POST and PUT the
 * RequestEntity is asked for a body. Response headers, the body decoded by the given EntityReader,
 * and the status code are copied into the result, while exceptions become client error codes
 * instead of being thrown. The connection manager is shut down at the end of every call.
 */
package com.lormebex.sdk.rest.client;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Make Http request by apache http client
 */
public class HttpExecutor {
	public enum HTTP_METHOD {
		GET, POST, PUT, DELETE, OPTIONS
	}

	/**
	 * Milliseconds allowed to open a connection: 15000 ms is 15 seconds.
	 */
	public static final int TIMEOUT_CONNECTION = 15000;
	/**
	 * Milliseconds a socket read may block waiting for data, here 10 seconds.
	 */
	public static final int TIMEOUT_SOCKET = 10000;

	/**
	 * Set by execute; close uses it to shut down the connection manager of the most recent
	 * request.
	 */
	private DefaultHttpClient client;

	public Response execute(UriBuilder uriBuilder, HTTP_METHOD method,
			MultivaluedMap<String, String> headers,
			RequestEntity requestEntity, EntityReader<?> entityReader) {
		// A new client is built on every call, replacing any previous one held in the field.
		client = getHttpClient();
		HttpUriRequest request = getHttpRequest(uriBuilder, method, headers,
				requestEntity);
		ResponseImpl response = new ResponseImpl();
		try {
			HttpResponse httpResponse = client.execute(request);
			// add the headers
			for (Header header : httpResponse.getAllHeaders()) {
				// Each response header is copied through setHeader in the order HttpClient returns
				// them.
				response.setHeader(header.getName(), header.getValue());
			}

			// get the response entity
			HttpEntity entity = httpResponse.getEntity();
			if (entity != null) {
				// getDebug is read right after read so that the debug text matches this body,
				// since the reader stores it in its own debug field.
				response.setEntity(entityReader.read(entity));
				response.setDebug(entityReader.getDebug());
			}

			// If execute or any step above throws, this line is skipped: httpStatus keeps its
			// default of 0 and only errorCode is set.
			int httpStatus = httpResponse.getStatusLine().getStatusCode();
			response.setHttpStatus(httpStatus);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			response.setErrorCode(Response.ERROR_CLIENT_NETWORK);
		} catch (IOException e) {
			e.printStackTrace();
			response.setErrorCode(Response.ERROR_CLIENT_IO);
		} catch (Exception e) {
			e.printStackTrace();
			response.setErrorCode(Response.ERROR_CLIENT_UNKNOWN);
		} finally {
			try {
				// Runs whether or not the request succeeded, releasing the client's connections
				// before the response is returned.
				client.getConnectionManager().shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return response;
	}

	public DefaultHttpClient getHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET);
		return new DefaultHttpClient(httpParams);
	}

	/**
	 * get the httpRequest package with attribute
	 */
	public HttpUriRequest getHttpRequest(UriBuilder uriBuilder,
			HTTP_METHOD method, MultivaluedMap<String, String> headers,
			RequestEntity entityGenerator) {
		// GET, DELETE and OPTIONS build their URI with buildIncludeParams, while POST and PUT use
		// build and take their body from the RequestEntity.
		switch (method) {
		case GET:
			return getRequest_GET(uriBuilder, headers);
		case POST:
			return getRequest_POST(uriBuilder, headers, entityGenerator);
		case PUT:
			return getRequest_PUT(uriBuilder, headers, entityGenerator);
		case DELETE:
			return getRequest_DELETE(uriBuilder, headers);
		case OPTIONS:
			return getRequest_OPTIONS(uriBuilder, headers);
		default:
			return null;
		}
	}

	public HttpUriRequest getRequest_GET(UriBuilder uriBuilder,
			MultivaluedMap<String, String> headers) {
		HttpGet get = new HttpGet(uriBuilder.buildIncludeParams());
		addToHeader(get, headers);
		return get;
	}

	public HttpUriRequest getRequest_POST(UriBuilder uriBuilder,
			MultivaluedMap<String, String> headers, RequestEntity requestEntity) {
		HttpPost post = new HttpPost(uriBuilder.build());
		addToHeader(post, headers);

		if (requestEntity != null) {
			// The generator receives the same builder and headers, so it can turn query values
			// into the body; a null generator or a null entity leaves the POST without a body.
			HttpEntity entity = requestEntity.get(uriBuilder, headers);
			if (entity != null)
				post.setEntity(entity);
		}

		return post;
	}

	public HttpUriRequest getRequest_PUT(UriBuilder uriBuilder,
			MultivaluedMap<String, String> headers,
			RequestEntity entityGenerator) {
		HttpPut put = new HttpPut(uriBuilder.build());
		addToHeader(put, headers);
		if (entityGenerator != null) {
			HttpEntity entity = entityGenerator.get(uriBuilder, headers);
			if (entity != null)
				put.setEntity(entity);
		}
		return put;
	}

	public HttpUriRequest getRequest_DELETE(UriBuilder uriBuilder,
			MultivaluedMap<String, String> headers) {
		HttpDelete delete = new HttpDelete(uriBuilder.buildIncludeParams());
		addToHeader(delete, headers);
		return delete;
	}

	public HttpUriRequest getRequest_OPTIONS(UriBuilder uriBuilder,
			MultivaluedMap<String, String> headers) {
		HttpOptions opt = new HttpOptions(uriBuilder.buildIncludeParams());
		addToHeader(opt, headers);
		return opt;
	}

	private void addToHeader(HttpUriRequest request,
			MultivaluedMap<String, String> headers) {
		// A null or empty map adds nothing. Otherwise each value of a multi-valued name becomes
		// its own header line; for example Accept with two values gives two Accept headers.
		if (headers == null || headers.size() <= 0)
			return;
		for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
			String k = entry.getKey();
			for (String v : entry.getValue()) {
				request.addHeader(k, v);
			}
		}
	}

	/**
	 * Shuts down the connection manager of the client from the most recent execute, and does
	 * nothing before the first call.
	 */
	public void close() {
		if (client != null) {
			try {
				ClientConnectionManager manager = client
						.getConnectionManager();
				if (manager != null) {
					manager.shutdown();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}

/*
 * Concrete fluent client. Static create methods set the base URI, path and query write into the
 * shared URI builder, and the header setters inherited from AbstractClient are narrowed to
 * RESTClient so chains keep this type. get, post, put and delete each make a new HttpExecutor and
 * pass it the current builder, headers, request entity generator and entity reader. The returned
 * Response is stored for getResponse. By default POST and PUT bodies come from
 * RequestEntityImplString and response bodies are read as JSON objects; setRequestEntity and
 * setEntityReader swap these, and path, query and headers persist across sends.
 */
package com.lormebex.sdk.rest.client;

import java.net.URI;
import java.util.Date;

import org.apache.http.cookie.Cookie;

public class RESTClient extends AbstractClient {
	/**
	 * Flag indicates whether entity readers keep the raw response body for debugging.
	 */
	public static boolean DEBUG = false;

	/**
	 * Default body generator for POST and PUT, replaced through setRequestEntity.
	 */
	RequestEntity requestEntity = new RequestEntityImplString();
	/**
	 * The default reader parses bodies as a JSONObject, so requests that expect an array or plain
	 * text need setEntityReader first.
	 */
	EntityReader<?> entityReader = new EntityReaderImplJSON();
	/**
	 * Holds the executor of the most recent send so that close can reach it.
	 */
	HttpExecutor httpExecutor;
	/**
	 * Null until the first send; each send overwrites it.
	 */
	Response response;

	public static RESTClient create(String baseUri) {
		return new RESTClient(baseUri);
	}

	public static RESTClient create(URI baseUri) {
		return new RESTClient(baseUri);
	}

	protected RESTClient(String baseUri) {
		// URI.create throws IllegalArgumentException for a malformed string.
		super(URI.create(baseUri));
	}

	protected RESTClient(URI baseUri) {
		super(baseUri);
	}

	public RESTClient path(String path) {
		// Writes into the builder kept by AbstractClient, so the change stays in place for later
		// requests on this instance.
		uriBuilder.addPath(path);
		return this;
	}

	public RESTClient query(String key, Object value) {
		uriBuilder.addQuery(key, value);
		return this;
	}

	/*------------------------ Handle the get/post/put/delete request start --------------------*/

	public Response get() {
		handle(HttpExecutor.HTTP_METHOD.GET);
		return getResponse();
	}

	public Response post() {
		handle(HttpExecutor.HTTP_METHOD.POST);
		return getResponse();
	}

	public Response put() {
		handle(HttpExecutor.HTTP_METHOD.PUT);
		return getResponse();
	}

	public Response delete() {
		handle(HttpExecutor.HTTP_METHOD.DELETE);
		return getResponse();
	}

	/*------------------------ Handle the get/post/put/delete request end --------------------*/

	private void handle(HttpExecutor.HTTP_METHOD method) {
		// Each request gets its own executor, and the field then points to it for close.
		httpExecutor = new HttpExecutor();
		response = httpExecutor.execute(uriBuilder, method, headers,
				requestEntity, entityReader);
	}

	public Response getResponse() {
		return response;
	}

	@Override
	public RESTClient type(MediaType ct) {
		// The cast holds because the parent setter returns this, which is a RESTClient.
		return (RESTClient) super.type(ct);
	}

	@Override
	public RESTClient type(String type) {
		return (RESTClient) super.type(type);
	}

	@Override
	public RESTClient accept(MediaType... types) {
		return (RESTClient) super.accept(types);
	}

	@Override
	public RESTClient accept(String... types) {
		return (RESTClient) super.accept(types);
	}

	@Override
	public RESTClient language(String language) {
		return (RESTClient) super.language(language);
	}

	@Override
	public RESTClient acceptLanguage(String... languages) {
		return (RESTClient) super.acceptLanguage(languages);
	}

	@Override
	public RESTClient encoding(String encoding) {
		return (RESTClient) super.encoding(encoding);
	}

	@Override
	public RESTClient acceptEncoding(String... encodings) {
		return (RESTClient) super.acceptEncoding(encodings);
	}

	@Override
	public RESTClient match(String tag, boolean ifNot) {
		return (RESTClient) super.match(tag, ifNot);
	}

	@Override
	public RESTClient modified(Date date, boolean ifNot) {
		return (RESTClient) super.modified(date, ifNot);
	}

	@Override
	public RESTClient cookie(Cookie cookie) {
		return (RESTClient) super.cookie(cookie);
	}

	@Override
	public RESTClient header(String name, Object... values) {
		return (RESTClient) super.header(name, values);
	}

	@Override
	public RESTClient headers(MultivaluedMap<String, String> map) {
		return (RESTClient) super.headers(map);
	}

	@Override
	public RESTClient reset() {
		return (RESTClient) super.reset();
	}

	public RESTClient setRequestEntity(RequestEntity requestEntityType) {
		requestEntity = requestEntityType;
		return this;
	}

	public RESTClient setEntityReader(EntityReader<?> reader) {
		entityReader = reader;
		return this;
	}

	/**
	 * Reaches only the most recent executor, and does nothing if no request was sent.
	 */
	public void close() {
		if (httpExecutor != null) {
			httpExecutor.close();
		}
	}

}

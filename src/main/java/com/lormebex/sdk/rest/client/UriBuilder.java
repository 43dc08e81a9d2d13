/*
 * Builds a URI by appending slash-prefixed path segments and an optional query string to a base
 * URI. Segments and pairs are collected in call order through addPath and addQuery; build uses
 * only the segments, while buildIncludeParams also appends '?' and the pairs from assambleParams.
 */
package com.lormebex.sdk.rest.client;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UriBuilder {

	private URI baseUri;
	
	//resource path
	private List<String> paths = new ArrayList<String>();
	
	//query part
	private LinkedHashMap<String, Object> query = new LinkedHashMap<String, Object>();
	
	public UriBuilder(URI baseUri) {
		this.baseUri = baseUri;
	}
	
	public void addPath(String path) {
		paths.add(path);
	}
	
	public void addQuery(String key, Object value) {
		query.put(key, value);
	}

	public URI getBaseUri() {
		return baseUri;
	}
	
	public URI build() {
		// Strings are joined with no separator added or checked, so the base should not end in
		// '/'; URI.create throws IllegalArgumentException if the result is not valid URI syntax.
		return URI.create(baseUri.toString() + assamblePath());
	}
	
	public URI buildIncludeParams() {
		return URI.create(baseUri.toString() + assamblePathAndParams());
	}

	private String assamblePathAndParams() {
		StringBuilder strBuilder = new StringBuilder(assamblePath());
		String params = assambleParams();
		if (params != null && params.length() > 0) {
			strBuilder.append("?").append(params);
		}
		return strBuilder.toString();
	}

	private String assamblePath() {
		if (paths != null && paths.size() > 0) {
			StringBuilder strBuilder = new StringBuilder();
			for (Iterator<String> iter = paths.iterator();iter.hasNext();) {
				strBuilder.append("/").append(iter.next());
			}
			return strBuilder.toString();
		} 
		return "";
	}

	/**
	 * Keys are appended unencoded, while each value goes through toString and URLEncoder in UTF-8,
	 * with null as an empty value. For {a=1, b="x y"} this gives "a=1&b=x+y"; an empty map gives
	 * "", so no '?' is added.
	 */
	public  String assambleParams() {
		if (query != null && query.size() > 0) {
			StringBuilder strBuilder = new StringBuilder();
			int i = 0;
			for (Map.Entry<String, Object> entry : query.entrySet()) {
				if (i > 0) {
					strBuilder.append("&");
				}
				try {
					Object v = entry.getValue();
					strBuilder.append(entry.getKey()).append("=").append(URLEncoder.encode(v == null ? "" : v.toString(), "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				i++;
			}
			return strBuilder.toString();
		}  
		return "";
	}

	public LinkedHashMap<String, Object> getQuery() {
		return query;
	}
	
}

/*
 * Mutable Response that HttpExecutor fills. Status, error code, decoded entity and debug text are
 * plain fields, and response headers are stored with putSingle in a metadata map. Header getters
 * read the first value for a name and return an empty string when that name is absent. toHttpDate
 * and toDate convert between Date and the HTTP date format from Utils.
 */
package com.lormebex.sdk.rest.client;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ResponseImpl extends Response {
	private int httpStatus;
	/**
	 * Stays 0 unless HttpExecutor maps an exception to one of the negative codes in Response.
	 */
	private int errorCode;
	private Object entity;
	private MultivaluedMap<String, Object> metadata = new MetadataMap<String, Object>();
	private String debug;
	
	public void setDebug(String debugStr){
		debug = debugStr;
	}
	
	public String getDebug(){
		return debug;
	}
	
	public Object getEntity() {
		return entity;
	}

	public int getHttpStatus() {
		return httpStatus;
	}

	public MultivaluedMap<String, Object> getHeaderMetadata() {
		return metadata;
	}

	public int getErrorCode(){
		return errorCode;
	}
	
	protected void setHttpStatus(int status) {
		httpStatus = status;
	}
	
	public void setErrorCode(int code){
		errorCode = code;
	}

	protected void setEntity(Object value) {
		entity = value;
	}

	public String getContentType() {
		return getHeaderValue("Content-Type").toString();
	}

	public String getContentEncoding() {
		return getHeaderValue("Content-Encoding").toString();
	}

	public String getContentLanguage() {
		return getHeaderValue("Content-Language").toString();
	}

	public String getLocation() {
		return getHeaderValue("Location").toString();
	}

	public String getContentLocation() {
		return getHeaderValue("Content-Location").toString();
	}

	public String getETag() {
		return getHeaderValue("ETag").toString();
	}

	public String getLastModified() {
		return getHeaderValue("Last-Modified").toString();
	}

	public String getCacheControl() {
		return getHeaderValue("Cache-Control").toString();
	}

	public String getExpires() {
		return getHeaderValue("Expires").toString();
	}

	/**
	 * Reads Cache-Expires as whole seconds and returns milliseconds, so "3600" gives 3600000. A
	 * missing value reads as an empty string and gives 0, and a non-numeric value throws inside
	 * Long.valueOf and also gives 0.
	 */
	public long getExpiresTime() {
		String ex = getHeaderValue("Cache-Expires").toString();
		if (ex == null || ex.length() == 0)
			return 0;
		try {
			return Long.valueOf(ex) * 1000L;
		} catch (Exception e) {
			return 0;
		}
	}

	public String getCookie() {
		return getHeaderValue("Set-Cookie").toString();
	}

	public void setHeader(String name, String value) {
		// A null value removes the header instead of storing it.
		if (value == null) {
			metadata.remove(name);
		} else {
			metadata.putSingle(name, value.toString());
		}
	}

	private Object getHeaderValue(String name) {
		Object value = metadata.getFirst(name);
		// A missing name yields an empty string, so the header getters return "" rather than null.
		if (value == null)
			return "";
		return value;
	}

	public String toHttpDate(Date date) {
		SimpleDateFormat format = Utils.getHttpDateFormat();
		return format.format(date);
	}

	public Date toDate(String dateOfGMT) {
		SimpleDateFormat format = Utils.getHttpDateFormat();
		try {
			// Returns null when the text does not match the HTTP date format.
			return format.parse(dateOfGMT);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}

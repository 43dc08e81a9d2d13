/*
 * Wraps a MIME type string in a small value type, with predefined constants that AbstractClient
 * passes to type and accept through getTypeName. The protected constructor limits creating new
 * instances to this package and to subclasses.
 */
package com.lormebex.sdk.rest.client;

/**
 * Media types commonly used on the net.
 * 
 */
public class MediaType {
    public static final MediaType TEXT_JSON = new MediaType("text/json");

    public static final MediaType TEXT_XML = new MediaType("text/xml");

    public static final MediaType TEXT_HTML = new MediaType("text/html");

    public static final MediaType APPLICATION_FORM_URLENCODED = new MediaType(
            "application/x-www-form-urlencoded");

    public static final MediaType APPLICATION_PROTOBUF = new MediaType(
            "application/protobuf");

    private String type;

    protected MediaType(String type) {
        this.type = type;
    }

    public String getTypeName() {
        return type;
    }

    public String toString() {
        return type;
    }

    /**
     * Takes a String, not an Object, and ignores case: TEXT_JSON.equals("Text/JSON") is true.
     */
    public boolean equals(String typeName) {
        return type.equalsIgnoreCase(typeName);
    }
}

/*
 * Pairs a class with the Gson deserializer that HttpRequest registers for it before parsing
 * responses.
 */
package com.alnolia.pad.framework.data;

import com.google.gson.JsonDeserializer;

public class TypeAdapterBinding {
    public Class type;
    public JsonDeserializer deserializer;

    public TypeAdapterBinding(Class type, JsonDeserializer deserializer) {
        this.type = type;
        this.deserializer = deserializer;
    }
}

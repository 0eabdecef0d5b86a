/*
 * Converts a DisplayLevelPo to and from a plain JSON number rather than an object with a value
 * field.
 */
package com.alnolia.pad.business.detail.po;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Json解析自定义类 <br>
 * 用于清晰度Json解析
 */
public class DisplayLevelTypeAdapter implements JsonDeserializer<DisplayLevelPo>,
		JsonSerializer<DisplayLevelPo> {

	@Override
	public DisplayLevelPo deserialize(JsonElement json, Type typeofT, JsonDeserializationContext context) {
		// Falls back to 0 when the element cannot be read as a number. "720" yields 720, while
		// "abc" makes getAsInt throw NumberFormatException and yields 0. Other exception types are
		// not caught.
		int value = 0;
		try {
			value = json.getAsInt();
		} catch (NumberFormatException e) {

		}
		return new DisplayLevelPo(value);
	}

	@Override
	public JsonElement serialize(DisplayLevelPo src, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(src.getValue());
	}

}

package com.fenrazo.common.domain;

import com.fenrazo.log.Logger;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 服务器返回数据的解析
 * <p>
 * The reply envelope is {"returnCode":..., "message":..., "content":...}. content is turned into
 * plain Java values: objects into HashMap (a LinkedHashMap, so keys keep their order), arrays
 * into ArrayList, every number into Double (5 becomes 5.0), strings, Boolean and null as they are.
 * getReturnCode never returns null: a body that is not such an envelope gives "Failure".
 */
public class ConvertData {

	private String returnCode = "Failure";
	private String message;
	private Object content;

	public ConvertData(String json) {
		try {
			JsonElement root = new JsonParser().parse(json);
			if (root != null && root.isJsonObject()) {
				JsonObject envelope = root.getAsJsonObject();
				JsonElement code = envelope.get("returnCode");
				if (code != null && code.isJsonPrimitive()) {
					this.returnCode = code.getAsString();
					JsonElement msg = envelope.get("message");
					if (msg != null && !msg.isJsonNull()) {
						this.message = msg.isJsonPrimitive() ? msg.getAsString() : msg.toString();
					}
					this.content = toValue(envelope.get("content"));
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Not an envelope: an empty body, HTML, or text that is not JSON.
		Logger.log("返回数据无法解析:" + json);
		this.returnCode = "Failure";
		this.message = "服务器返回数据格式错误";
		this.content = null;
	}

	/**
	 * Same parsing; url and params only say, in the log, which request a failed reply belongs to.
	 */
	public ConvertData(String json, String url, Map<String, Object> params) {
		this(json);
		if (!"Success".equals(this.returnCode)) {
			Logger.log("请求失败 url=" + url + " params=" + params + " message=" + this.message);
		}
	}

	private static Object toValue(JsonElement element) {
		if (element == null || element.isJsonNull()) {
			return null;
		}
		if (element.isJsonObject()) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
				map.put(entry.getKey(), toValue(entry.getValue()));
			}
			return map;
		}
		if (element.isJsonArray()) {
			JsonArray array = element.getAsJsonArray();
			ArrayList<Object> list = new ArrayList<Object>(array.size());
			for (JsonElement item : array) {
				list.add(toValue(item));
			}
			return list;
		}
		JsonPrimitive primitive = element.getAsJsonPrimitive();
		if (primitive.isBoolean()) {
			return primitive.getAsBoolean();
		}
		if (primitive.isNumber()) {
			return primitive.getAsDouble();
		}
		return primitive.getAsString();
	}

	public String getReturnCode() {
		return returnCode;
	}

	public String getMessage() {
		return message;
	}

	public Object getContent() {
		return content;
	}
}

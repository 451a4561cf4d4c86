/*
 * Collects form fields as JSON objects and serializes them as {"form":{"formItem":[...]}}. Each
 * add call appends one item whose value and content hold the same value, and returns the builder
 * for chaining.
 */
package com.zenrano.xmcpserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormBuilder {
	private final JSONArray items = new JSONArray();

	public FormBuilder addText(int id, String value) {
		// A null text is stored as an empty string, so the item still carries value and content.
		if (value == null) {
			value = "";
		}
		JSONObject item = new JSONObject();
		item.put("id", id);
		item.put("value", value);
		item.put("content", value);
		items.put(item);
		return this;
	}

	public FormBuilder addNumber(int id, int value) {
		JSONObject item = new JSONObject();
		item.put("id", id);
		item.put("value", value);
		item.put("content", value);
		items.put(item);
		return this;
	}

	public FormBuilder addFlag(int id, boolean value) {
		// Flags are encoded as numbers: true becomes 1 and false becomes 0.
		return addNumber(id, value ? 1 : 0);
	}

	public FormBuilder addNumberWithParameters(int id, int value, String parameters) {
		JSONObject item = new JSONObject();
		item.put("id", id);
		item.put("value", value);
		item.put("content", value);
		item.put("parameters", parameters);
		items.put(item);
		return this;
	}

	/**
	 * Unlike addText, a null value adds no item at all.
	 */
	public FormBuilder addTextIfPresent(int id, String value) {
		if (value != null) {
			addText(id, value);
		}
		return this;
	}

	/**
	 * Can be called more than once; each call serializes the items added so far.
	 */
	public String build() {
		JSONObject formItem = new JSONObject();
		formItem.put("formItem", items);

		JSONObject form = new JSONObject();
		form.put("form", formItem);
		return form.toString();
	}
}

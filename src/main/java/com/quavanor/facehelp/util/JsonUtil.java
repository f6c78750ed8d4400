/*
 * Parses a JSON array string into a list of OngoingOrder objects with Gson; both methods run the
 * same parse with the same TypeToken target type.
 */
package com.quavanor.facehelp.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavanor.facehelp.bean.OngoingOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析json的工具类
 */
public class JsonUtil {
	private Gson gson = new Gson();

	public List<OngoingOrder> parseOrderListfromJson(String jsonData) {
		List<OngoingOrder> list = new ArrayList<OngoingOrder>();
		// If parsing throws, the stack trace is printed and the empty list created above is
		// returned instead of the exception.
		try {
			list = gson.fromJson(jsonData,
					new TypeToken<List<OngoingOrder>>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public List<OngoingOrder> parseOrderDetailListfromJson(String jsonData) {
		List<OngoingOrder> list = new ArrayList<OngoingOrder>();
		try {
			list = gson.fromJson(jsonData,
					new TypeToken<List<OngoingOrder>>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}

/*
 * Serializable holder for one raw Map; serializing it also needs the map's entries to be
 * serializable.
 */
package com.zentetec.more.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 调用方传入的请求参数，随 Intent 传递
 */
public class ParamMap implements Serializable {
	private Map map;

	public Map getMap() {
		return map;
	}

	public void setMap(Map map) {
		this.map = map;
	}
}

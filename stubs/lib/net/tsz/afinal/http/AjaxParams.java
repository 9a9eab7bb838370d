/*
 * Stand-in for the afinal library's AjaxParams (no registry serves afinal): the form fields of one post.
 */
package net.tsz.afinal.http;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AjaxParams {
	private final List<NameValuePair> fields = new ArrayList<NameValuePair>();

	/**
	 * Only this map constructor; afinal's AjaxParams also has put for text and files.
	 */
	public AjaxParams(Map<String, ?> map) {
		if (map != null) {
			for (Map.Entry<String, ?> entry : map.entrySet()) {
				fields.add(new BasicNameValuePair(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString()));
			}
		}
	}

	public List<NameValuePair> getFields() {
		return fields;
	}
}

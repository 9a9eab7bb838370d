/*
 * Holds a bound-account row's selection image and three text views for reuse.
 */
package com.zentetec.more.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class BindViewHolder {
	ImageView selecter;
	TextView mddAccount;
	TextView userName;
	TextView userIdcard;
}

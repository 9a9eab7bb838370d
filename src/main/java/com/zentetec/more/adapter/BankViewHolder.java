/*
 * Caches a bank row's image and name views so recycled rows skip the lookups.
 */
package com.zentetec.more.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class BankViewHolder {
	ImageView image;
	TextView name;
}

/*
 * Keeps a card row's label and chosen-marker views for reuse by recycled rows.
 */
package com.zentetec.more.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class CardViewHolder {
	TextView bankName;
	ImageView choose;
}

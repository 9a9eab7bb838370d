/*
 * Caches a question row's single text view for recycled rows.
 */
package com.zentetec.more.adapter;

import android.widget.TextView;

final class QuestionViewHolder {
	TextView text;
}

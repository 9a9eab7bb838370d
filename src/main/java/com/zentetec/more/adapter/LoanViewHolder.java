/*
 * Caches a loan row's name, account and amount text views for recycled rows.
 */
package com.zentetec.more.adapter;

import android.widget.TextView;

final class LoanViewHolder {
	TextView name;
	TextView mddName;
	TextView amount;
}

/*
 * Shows an array of question strings, one item_questlayout row per entry. Rows are recycled
 * through a QuestionViewHolder kept in the view tag. The array can be read back or replaced, and
 * the row count follows its length.
 */
package com.zentetec.more.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentetec.more.R;

public class QuestionAdapter extends BaseAdapter {
	private String[] questions;
	private LayoutInflater inflater;

	public QuestionAdapter(String[] questions, Context context) {
		this.questions=questions;
		
		inflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The count follows whatever array is current, so after setQuestions the adapter must be
		// notified. A null array throws here.
		return questions.length;
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	public String[] getQuestions() {
		return questions;
	}

	@Override
	public View getView(int location, View view, ViewGroup viewGroup) {
		QuestionViewHolder questionViewHolder;
		
		if(view==null){
			questionViewHolder=new QuestionViewHolder();
			view=inflater.inflate(R.layout.item_questlayout, null);
			questionViewHolder.text=(TextView) view.findViewById(R.id.text);
			view.setTag(questionViewHolder);
		}else{
			questionViewHolder=(QuestionViewHolder) view.getTag();
		}
		
		// The list view passes a location between 0 and getCount()-1, so it indexes the array
		// directly.
		questionViewHolder.text.setText(questions[location]);
		
		return view;
	}

	public void setQuestions(String[] questions) {
		this.questions = questions;
	}
}

/*
 * Keeps a single chosen card in the activity's list. A tap marks the tapped card, clears the
 * earlier one, records the new position in selectedIndex and hands the list back to the adapter so
 * the list redraws the choice.
 */
package com.zentetec.more.activity;

import android.view.View;
import android.widget.AdapterView;

import com.zentetec.more.bean.Card;

final class CardItemClickListener implements AdapterView.OnItemClickListener {

	private UserCardActivity userCardActivity;

	CardItemClickListener(UserCardActivity userCardActivity) {
		this.userCardActivity = userCardActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// selectedIndex of -1 means nothing is chosen yet, so only the tapped card needs marking.
		// Tapping the position that is already chosen falls through and changes nothing.
		if (userCardActivity.selectedIndex == -1) {
			// 首次选中
			userCardActivity.selectedCard = userCardActivity.cardList.get(position);
			userCardActivity.selectedCard.setChoose(true);
			userCardActivity.cardList.set(position, userCardActivity.selectedCard);
			userCardActivity.cardAdapter.setCardList(userCardActivity.cardList);
			userCardActivity.cardAdapter.notifyDataSetChanged();
			userCardActivity.selectedIndex = position;
		} else if (userCardActivity.selectedIndex != position) {
			userCardActivity.selectedCard = userCardActivity.cardList.get(position);
			userCardActivity.selectedCard.setChoose(true);
			userCardActivity.cardList.set(position, userCardActivity.selectedCard);
			// Example: with index 2 chosen, a tap on 5 marks card 5, unmarks card 2 and sets
			// selectedIndex to 5.
			Card card = userCardActivity.cardList.get(userCardActivity.selectedIndex);
			card.setChoose(false);
			userCardActivity.cardList.set(userCardActivity.selectedIndex, card);
			userCardActivity.cardAdapter.setCardList(userCardActivity.cardList);
			userCardActivity.cardAdapter.notifyDataSetChanged();
			userCardActivity.selectedIndex = position;
		}
	}
}

/*
 * Renders rows of BindAdapter, CardAdapter and BankAdapter under Robolectric with the application
 * context, then reads each row's text, visibility and drawable. Two tests pass the first row back
 * as convertView for the second position, so an adapter must overwrite every field it set on the
 * reused row.
 */
package com.zentetec.more.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentetec.more.NetworkTestRunner;
import com.zentetec.more.R;
import com.zentetec.more.bean.Bank;
import com.zentetec.more.bean.Card;
import com.zentetec.more.bean.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(NetworkTestRunner.class)
public class AdapterRowsTest {
	/**
	 * The Robolectric application, which inflates the rows and resolves their resources.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Returns the drawable resource id the ImageView was set from, read through its shadow, so
	 * tests compare ids such as R.drawable.selecter.
	 */
	private static int imageOf(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void bindRowsJoinAccountsAndMarkTheSelection() {
		// The first row has both accounts and a "selecter" key; the second has only account2 and
		// no "selecter".
		Map<String, String> both = new HashMap<String, String>();
		both.put("account1", "13800000000");
		both.put("account2", "a@b.com");
		both.put("selecter", "SELECTER");
		Map<String, String> second = new HashMap<String, String>();
		second.put("account2", "c@d.com");
		User user = new User();
		user.setRealname("张三");
		user.setIdcard("110101199001011234");
		BindAdapter adapter = new BindAdapter(Arrays.asList(both, second), context, user);

		View row = adapter.getView(0, null, null);
		// Both accounts are joined with "|"; the second row shows only account2.
		assertEquals("13800000000|a@b.com", ((TextView) row.findViewById(R.id.mdd_account)).getText().toString());
		assertEquals("张三", ((TextView) row.findViewById(R.id.user_name)).getText().toString());
		assertEquals(R.drawable.selecter, imageOf(row, R.id.selecter));
		// Reusing the first row checks that the selected mark is reset to no_selecter and the text
		// replaced.
		row = adapter.getView(1, row, null);
		assertEquals("c@d.com", ((TextView) row.findViewById(R.id.mdd_account)).getText().toString());
		assertEquals(R.drawable.no_selecter, imageOf(row, R.id.selecter));
	}

	@Test
	public void cardRowsShowTheTailNumberAndTheChosenMark() {
		Card card = new Card();
		card.setBankName("工商银行");
		card.setTailNo("1234");
		// Only the first card is chosen, so only its choose mark is visible; the reused row must
		// hide it.
		card.setChoose(true);
		Card other = new Card();
		other.setBankName("建设银行");
		other.setTailNo("9876");
		CardAdapter adapter = new CardAdapter(Arrays.asList(card, other), context);

		View row = adapter.getView(0, null, null);
		assertEquals("工商银行(尾号1234)", ((TextView) row.findViewById(R.id.bank_name)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.choose).getVisibility());
		row = adapter.getView(1, row, null);
		assertEquals("建设银行(尾号9876)", ((TextView) row.findViewById(R.id.bank_name)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.choose).getVisibility());
	}

	@Test
	public void bankRowsShowANameOnlyWithTheFallbackIcon() {
		// The bank text is "id,name,code" entries joined by "|"; id 2 has a drawable bank_2, id 99
		// has none.
		List<Bank> banks = new ArrayList<Bank>(com.zentetec.more.utils.JsonUtil.parseBank("2,农业银行,ABC|99,新银行,NEW"));
		BankAdapter adapter = new BankAdapter(banks, context);

		View known = adapter.getView(0, null, null);
		// A bank with its own drawable hides the name, since the image shows it.
		assertEquals(R.drawable.bank_2, imageOf(known, R.id.bank_image));
		assertEquals(View.GONE, known.findViewById(R.id.bank_name).getVisibility());
		View unknown = adapter.getView(1, null, null);
		// Without a drawable the icon falls back to ic_launcher and the name is shown instead.
		assertEquals(R.drawable.ic_launcher, imageOf(unknown, R.id.bank_image));
		assertEquals(View.VISIBLE, unknown.findViewById(R.id.bank_name).getVisibility());
		assertEquals("新银行", ((TextView) unknown.findViewById(R.id.bank_name)).getText().toString());
	}
}

/*
 * Turns server response strings into objects the caller reads. One method builds a list of Bank
 * entries from a pipe-and-comma text format. Every other method returns a HashMap with a status or
 * code, a message and, on success, a filled User, card list or copied fields. The static methods
 * share no state, so they can be called in any order. Most follow the same path: input that
 * StringUtil.isEmpty reports empty gives 100, a JSONException gives 101, and a missing ResultCode,
 * which optInt reads as 0, becomes 100 or 102. Key names and value types differ from method to
 * method.
 */
package com.zentetec.more.utils;

import com.zentetec.more.R;
import com.zentetec.more.basil.Conts;
import com.zentetec.more.bean.Bank;
import com.zentetec.more.bean.Card;
import com.zentetec.more.bean.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	// 银行卡列表返回数据解析
	public static List parseBank(String obj) {
		// Stays null, not an empty list, when StringUtil.isEmpty reports the input empty, so
		// callers must null-check the return value; otherwise each record becomes one Bank, in
		// input order.
		List<Bank> bankList = null;
		Bank bank = null;

		if (!StringUtil.isEmpty(obj)) {
			// split takes a regex, so the pipe must be escaped; split also drops trailing empty
			// strings, so "1,A,B|" yields one record, not two.
			String[] records = obj.split("\\|");
			if (records != null && records.length > 0) {
				bankList = new ArrayList<Bank>();
				for (String record : records) {
					bank = new Bank();

					// Each record must have at least three comma-separated parts and a numeric id.
					// Otherwise ArrayIndexOutOfBoundsException or NumberFormatException propagates
					// to the caller.
					String[] fields = record.split(",");
					bank.setId(Integer.parseInt(fields[0]));
					bank.setName(fields[1]);
					// Ids with a case get the matching bank_N drawable; any other id, such as 6,
					// 14 or 30, falls to ic_launcher. A new id needs both a case here and a
					// drawable resource.
					switch (bank.getId()) {
					case 1:
						bank.setImageId(R.drawable.bank_1);
						break;
					case 2:
						bank.setImageId(R.drawable.bank_2);
						break;
					case 3:
						bank.setImageId(R.drawable.bank_3);
						break;
					case 4:
						bank.setImageId(R.drawable.bank_4);
						break;
					case 5:
						bank.setImageId(R.drawable.bank_5);
						break;
					case 7:
						bank.setImageId(R.drawable.bank_7);
						break;
					case 8:
						bank.setImageId(R.drawable.bank_8);
						break;
					case 9:
						bank.setImageId(R.drawable.bank_9);
						break;
					case 10:
						bank.setImageId(R.drawable.bank_10);
						break;
					case 11:
						bank.setImageId(R.drawable.bank_11);
						break;
					case 12:
						bank.setImageId(R.drawable.bank_12);
						break;
					case 13:
						bank.setImageId(R.drawable.bank_13);
						break;
					case 15:
						bank.setImageId(R.drawable.bank_15);
						break;
					case 17:
						bank.setImageId(R.drawable.bank_17);
						break;
					case 18:
						bank.setImageId(R.drawable.bank_18);
						break;
					case 19:
						bank.setImageId(R.drawable.bank_19);
						break;
					case 20:
						bank.setImageId(R.drawable.bank_20);
						break;
					case 21:
						bank.setImageId(R.drawable.bank_21);
						break;
					case 22:
						bank.setImageId(R.drawable.bank_22);
						break;
					case 23:
						bank.setImageId(R.drawable.bank_23);
						break;
					case 24:
						bank.setImageId(R.drawable.bank_24);
						break;
					case 25:
						bank.setImageId(R.drawable.bank_25);
						break;
					case 26:
						bank.setImageId(R.drawable.bank_26);
						break;
					case 27:
						bank.setImageId(R.drawable.bank_27);
						break;
					case 29:
						bank.setImageId(R.drawable.bank_29);
						break;
					case 31:
						bank.setImageId(R.drawable.bank_31);
						break;

					case 32:
						bank.setImageId(R.drawable.bank_32);
						break;
					default:
						bank.setImageId(R.drawable.ic_launcher);
						break;
					}
					// The code is read after the image, so a two-field record such as "6,X" fails
					// here with ArrayIndexOutOfBoundsException, and the whole call fails with no
					// partial list returned.
					bank.setCode(fields[2]);
					bankList.add(bank);
				}
			}
		}

		return bankList;
	}
	
	
	/**
	 * Success depends on a non-empty tempid, not on ResultCode, and this method reports through
	 * the "code" key where the others use "status". On success, "user" holds a User whose filled
	 * fields depend on flag.
	 */
	public static Map parseRegister(String json) {
		Map<String, Object> result = new HashMap<String, Object>();
		try {
			JSONObject jsonObject = new JSONObject(json);
		
			//状态是否正常
			String rid = jsonObject.optString("tempid");
			if (!StringUtil.isEmpty(rid)) {
				
				User user = new User();
				
				// A missing flag reads as 0 and matches no branch below, so only the platform
				// account, verify fields, bind list and wid get set.
				int status = jsonObject.optInt("flag");
				user.setFlag(status);
				result.put("code", Conts.getMddSuccessCode());
				user.setRid(jsonObject.optString("tempid"));
				
				// Flag 6 reads the profile fields directly and skips the bind list and wid
				// entirely.
				if(status == 6) {
					
					user.setEmail(jsonObject.optString("Email"));
					user.setEmailVerify(jsonObject.optString("EmailVerify"));
					user.setIdcard(jsonObject.optString("IdentificationNo"));
					user.setPlatformAccount(jsonObject.optString("LoanPlatformAccount"));
					user.setMobile(jsonObject.optString("Mobile"));
					user.setQuestionVerify(jsonObject.optString("QuestionVerify"));
					user.setRealname(jsonObject.optString("RealName"));
					
				} else {
					
					user.setPlatformAccount(jsonObject.optString("LoanPlatformAccount"));
					
					// 获取列表的json字符串
					String list = jsonObject.optString("LoanRegisterBindList");
					
					user.setEmailVerify(jsonObject.optString("EmailVerify"));
					user.setQuestionVerify(jsonObject.optString("QuestionVerify"));
					
					if (!StringUtil.isEmpty(list)) {
						// The bind list arrives as a string with escaped quotes; removing every
						// backslash lets JSONArray parse it. For example, [{\"baseId\":\"1\"}]
						// becomes [{"baseId":"1"}]. Backslashes inside the values are removed too.
						if (list.indexOf("\\") != -1) {
							list = list.replace("\\", "");
						}
						JSONArray jsonArray = new JSONArray(list);
						List<Map<String, Object>> appList = new ArrayList<Map<String, Object>>();
						// getJSONObject throws for an element that is not an object, which sends
						// the whole call to code 101 with no user stored.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							Map<String, Object> appMap = new HashMap<String, Object>();
							appMap.put("moneymoremoreId", jsonObject2.optString("MoneymoremoreId"));
							appMap.put("account1", jsonObject2.optString("MoneymoremoreAccount1"));
							appMap.put("account2", jsonObject2.optString("MoneymoremoreAccount2"));
							appMap.put("baseId", jsonObject2.optString("baseId"));
							appList.add(appMap);
						}
						user.setLoanList(appList);
					}
					
					user.setWid(jsonObject.optString("mid"));
					
					
					// Flags 1 to 5 choose where the real name, card type and id number come from.
					// Flag 1 reads RealName, idcardType and IdentificationNo. Flag 2 reads
					// question1 to question3, with question2 read through optInt, so a non-numeric
					// value gives card type 0.
					if (status == 1) {
						
						user.setRealname(jsonObject.optString("RealName"));
						user.setCardType(jsonObject.optInt("idcardType"));
						user.setIdcard(jsonObject.optString("IdentificationNo"));
						
					} else if (status == 2) {
						
						// 获取question1 的Value值
						user.setRealname(jsonObject.optString("question1"));
						
						// 获取question2 的Value值
						user.setCardType(jsonObject.optInt("question2"));
						
						// 获取question3 的Value值
						user.setIdcard(jsonObject.optString("question3"));
						
					} else if (status == 3) {
						
						String question1Value = jsonObject.optString("question1");
						String question2Value = jsonObject.optString("question2");
						String question3Value = jsonObject.optString("question3");
						
						// If any question value is empty, the code falls back to RealName and
						// IdentificationNo with card type 0. Otherwise question2 must be an
						// integer string, because a NumberFormatException from Integer.parseInt is
						// not caught here and escapes the method.
						if (StringUtil.isEmpty(question1Value) || StringUtil.isEmpty(question2Value)
								|| StringUtil.isEmpty(question3Value)) {
							
							user.setRealname(jsonObject.optString("RealName"));
							
							user.setIdcard(jsonObject.optString("IdentificationNo"));
							
							user.setCardType(0);
						} else {
							user.setCardType(Integer.parseInt(question2Value));
							
							user.setRealname(question1Value);
							
							user.setIdcard(question3Value);
						}
						
						String answer1Value = jsonObject.optString("answer1");
						String answer2Value = jsonObject.optString("answer2");
						String answer3Value = jsonObject.optString("answer3");
						
						// The answers are used only when all three are present. The fallback
						// stores RealName as the name and IdentificationNo as the email, with
						// email type 0. answer2 also goes through an uncaught Integer.parseInt.
						if (!StringUtil.isEmpty(answer1Value) && !StringUtil.isEmpty(answer2Value)
								&& !StringUtil.isEmpty(answer3Value)) {
							
							// 获取answer1 的Value值
							user.setName(answer1Value);
							
							// 获取answer2 的Value值
							user.setEmailType(Integer.parseInt(answer2Value));
							
							// 获取answer3 的Value值
							user.setEmail(answer3Value);
						} else {
							
							user.setName(jsonObject.optString("RealName"));
							
							user.setEmail(jsonObject.optString("IdentificationNo"));
							
							user.setEmailType(0);
						}
					} else if (status == 4) {
						
						String question1Value = jsonObject.optString("question1");
						String question2Value = jsonObject.optString("question2");
						String question3Value = jsonObject.optString("question3");
						
						if (StringUtil.isEmpty(question1Value) || StringUtil.isEmpty(question2Value)
								|| StringUtil.isEmpty(question3Value)) {
							
							user.setRealname(jsonObject.optString("RealName"));
							
							user.setIdcard(jsonObject.optString("IdentificationNo"));
							
							// Flag 4 swaps the card type: idcardType 1 gives 2, and anything else
							// gives 1, including a missing value read as 0 or "3". A non-numeric
							// idcardType throws NumberFormatException.
							int cardtype = StringUtil.isEmpty(jsonObject.optString("idcardType"))?0:Integer.parseInt(jsonObject.optString("idcardType"));
							if (cardtype == 1) {
								user.setCardType(2);
							} else {
								user.setCardType(1);
							}
						} else {
							// 获取question1 的Value值
							user.setRealname(question1Value);
							
							// 获取question3 的Value值
							user.setIdcard(question3Value);
							
							// question2 of 2 keeps 2 and every other number maps to 1, so "5"
							// becomes 1.
							int cardtype2 = Integer.parseInt(question2Value);
							// 获取question2 的Value值
							if (cardtype2 == 2) {
								user.setCardType(2);
							} else {
								user.setCardType(1);
							}
						}
						
					} else if (status == 5) {
						
						String question1Value = jsonObject.optString("question1");
						String question2Value = jsonObject.optString("question2");
						String question3Value = jsonObject.optString("question3");
						
						// Flag 5 handles the questions the same way as flag 3 but sets no name,
						// email or email type.
						if (StringUtil.isEmpty(question1Value) || StringUtil.isEmpty(question2Value)
								|| StringUtil.isEmpty(question3Value)) {
							
							user.setRealname(jsonObject.optString("RealName"));
							
							user.setIdcard(jsonObject.optString("IdentificationNo"));
							
							user.setCardType(0);
						} else {
							// 获取question1 的Value值
							user.setRealname(question1Value);
							
							// 获取question3 的Value值
							user.setIdcard(question3Value);
							
							// 获取question2 的Value值
							user.setCardType(Integer.parseInt(question2Value));
						}
					} else if (status == 7) {
						// sid is the same tempid that made this branch succeed. Both values go
						// into the result map, not into the User.
						String sid = jsonObject.optString("tempid");
						String sidSignInfo = jsonObject.optString("sidsigninfo");
						result.put("sid", sid);
						result.put("sidsigninfo", sidSignInfo);
					}
				}
				// The user is stored for every flag, including values that matched no branch.
				result.put("user", user);
					
				
			} else {
				// A missing or zero ResultCode becomes 100, so a failure never reports 0; for
				// example {"ResultCode":0} gives code 100. Any non-zero code passes through, and a
				// fallback message replaces an empty Message.
				int code = jsonObject.optInt("ResultCode")==0?100:jsonObject.optInt("ResultCode");
				String message = StringUtil.isEmpty(jsonObject.optString("Message"))?"返回数据异常":jsonObject.optString("Message");
				result.put("code", code);
				result.put("message", message);
				
			}
			

		} catch (JSONException e) {
			// If the success code was already stored at the top of the success branch, a later
			// bind-list error overwrites it with 101, and the user is never stored.
			result.put("code", 101);
			result.put("message", "返回数据计息异常");
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Success needs both cardid and wid to be non-empty; status is then 666 and "user" holds the
	 * withdrawal details.
	 */
	public static Map parseWithdrawDeposit(String json) {
		
		Map<String, Object> result = new HashMap<String, Object>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			
			//状态是否正常
			String cardId = jsonObject.optString("cardid");
			String wid = jsonObject.optString("wid");
			if (!StringUtil.isEmpty(cardId)&&!StringUtil.isEmpty(wid)) {
				result.put("status", 666);
				User user = new User();
				// These reads use getString, so a single missing key throws and the caller gets
				// 101 instead of a partly filled user.
				user.setAmount(jsonObject.getString("Amount"));
				user.setBankName(jsonObject.getString("BankName"));
				user.setCardNo(jsonObject.getString("CardNo"));
				user.setFee(jsonObject.getString("Fee"));
				user.setMddAccount(jsonObject.getString("MoneymoremoreAccount"));
				user.setPlatformAccount(jsonObject.getString("PlatformAccount"));
				user.setRealAmount(jsonObject.getString("RealAmount"));
				user.setRealname(jsonObject.getString("RealName"));
				user.setRecordId(jsonObject.getString("RecordId"));
				user.setSumAmount(jsonObject.getString("SumAmount"));
				user.setCardId(jsonObject.getString("cardid"));
				user.setWid(jsonObject.getString("wid"));

				result.put("user", user);
				
			} else {
				// Same zero-to-100 mapping as the register failure path, with a
				// withdrawal-specific fallback message.
				int status =jsonObject.optInt("ResultCode")==0? 100 : jsonObject.optInt("ResultCode");
				String message = StringUtil.isEmpty(jsonObject.optString("Message"))?"提现失败":jsonObject.optString("Message");
				result.put("status", status);
				result.put("message", message);
			}
			
		} catch (JSONException e) {
			// Unlike parseRegister, this uses the "status" key and prints no stack trace.
			result.put("status", 101);
			result.put("message", "返回数据解析异常");
		}
		return result;
	}

	
	/**
	 * A non-empty rid means success, with status 666. "cardList" is added only when UsedCardList
	 * is non-empty, so callers must allow that key to be absent.
	 */
	public static Map parseRechargeData(String json) {
		
		Map<String, Object> result = new HashMap<String, Object>();
		try {
			if (!StringUtil.isEmpty(json)) {
				JSONObject jsonObject = new JSONObject(json);
				
				//状态是否正常
				String rid = jsonObject.optString("rid");
				if (!StringUtil.isEmpty(rid)) {
					
					User user = new User();
					result.put("status", 666);
					user.setRealname(jsonObject.optString("RealName"));
					user.setMddAccount(jsonObject.optString("MoneymoremoreAccount"));
					user.setAmount(jsonObject.optString("Amount"));
					user.setIdcard(jsonObject.optString("IdentificationNo"));
					user.setPlatformAccount(jsonObject.optString("PlatformAccount"));
					user.setRecordId(jsonObject.optString("RecordId"));
					user.setRid(jsonObject.optString("rid"));
					result.put("user", user);
					
					// No backslashes are stripped here. If parsing the card list throws, the catch
					// sets status 101, but "user" stays in the map because it was stored before
					// the list was parsed.
					String cardList = jsonObject.optString("UsedCardList");
					if (!StringUtil.isEmpty(cardList)) {
						JSONArray jsonArray = new JSONArray(cardList);
						List<Card> list = new ArrayList<Card>();
						for (int i = 0; i < jsonArray.length(); i++) {
							Card card = new Card();
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							// optInt gives id 0 for a card without an id; the string fields become
							// "".
							card.setId(jsonObject2.optInt("id"));
							card.setBankID(jsonObject2.optString("bankId"));
							card.setBankCode(jsonObject2.optString("bankCode"));
							card.setBankPicCode(jsonObject2.optString("bankPicCode"));
							card.setBankName(jsonObject2.optString("bankName"));
							card.setTailNo(jsonObject2.optString("tailNo"));
							card.setCardNo(jsonObject2.optString("cardNo"));
							card.setMobile(jsonObject2.optString("mobile"));
							list.add(card);
						}
						result.put("cardList", list);
					}
					
				} else {
					// Missing or zero ResultCode becomes 100, and an empty Message gets the
					// fallback text.
					int status =jsonObject.optInt("ResultCode")==0? 100 : jsonObject.optInt("ResultCode");
					String message = StringUtil.isEmpty(jsonObject.optString("Message"))?"返回数据异常":jsonObject.optString("Message");
					result.put("status", status);
					result.put("message", message);
				}
			} else {
				result.put("status", 100);
				result.put("message", "返回数据异常");
			}
			
		} catch (JSONException e) {
			result.put("status", 101);
			result.put("message", "返回数据解析异常");
		}
		return result;
	}

	/**
	 * Only ResultCode 88 counts as success and also returns LoanNo. Any other code is returned
	 * unchanged, except 0 (missing), which becomes 102.
	 */
	public static Map parseEnterRecharge(String json) {
		
		Map<String, Object> result = new HashMap<String, Object>();
		try {
			if (!StringUtil.isEmpty(json)) {
				JSONObject jsonObject = new JSONObject(json);
				
				//状态是否正常
				int status = jsonObject.optInt("ResultCode");
				if (88 == status) {
					result.put("status", status);
					result.put("message", "充值成功");
					result.put("LoanNo", jsonObject.optString("LoanNo"));
				} else {
					result.put("status", status == 0?102:status);
					result.put("message", StringUtil.isEmpty(jsonObject.optString("Message")) ? "充值失败,请重试" : jsonObject.optString("Message"));
				}
			} else {
				result.put("status", 100);
				result.put("message", "返回数据异常");
			}
			
		} catch (JSONException e) {
			result.put("status", 101);
			result.put("message", "返回数据解析异常，充值失败");
		}
		return result;
	}

	/**
	 * Copies every field without deciding success, so the caller judges the outcome from status.
	 * In that case status is an Integer, while the empty-input and parse-error paths store the
	 * Strings "100" and "101", so callers must handle both types.
	 */
	public static Map parseEnterWithdraw(String json) {
		
		Map<String, Object> result = new HashMap<String, Object>();
		try {
			if (!StringUtil.isEmpty(json)) {
				JSONObject jsonObject = new JSONObject(json);
				
				int status = jsonObject.optInt("ResultCode");
				String loanNo = jsonObject.optString("LoanNo");
				String message = jsonObject.optString("Message");
				String feeWithdraws = jsonObject.optString("FeeWithdraws");
				String fee = jsonObject.optString("Fee");
				String amount = jsonObject.optString("Amount");
				String feePercent = jsonObject.optString("FeePercent");
				String freeLimit = jsonObject.optString("FreeLimit");
				
				result.put("status", status);
				result.put("message", message);
				result.put("LoanNo", loanNo);
				result.put("FeeWithdraws", feeWithdraws);
				result.put("Fee", fee);
				result.put("Amount", amount);
				result.put("FeePercent", feePercent);
				result.put("FreeLimit", freeLimit);
			} else {
				result.put("status", "100");
				result.put("message", "返回数据异常");
			}
			
		} catch (JSONException e) {
			result.put("status", "101");
			result.put("message", "数据解析异常");
		}
		return result;
	}

	/**
	 * Stores status as a String in every path. On 88 it copies the authorization and signing
	 * fields, and the message goes under "Message"; the failure paths use lowercase "message".
	 */
	public static Map parseEnterAuthorization(String json) {
		
		Map<String, Object> result = new HashMap<String, Object>();
		try {
			if (!StringUtil.isEmpty(json)) {
				JSONObject jsonObject = new JSONObject(json);
				
				//状态是否正常
				int status = jsonObject.optInt("ResultCode");
				if (status == 88) { // 成功
					result.put("status", String.valueOf(status));
					result.put("AuthorizeType", jsonObject.optString("AuthorizeType"));
					result.put("AuthorizeTypeClose", jsonObject.optString("AuthorizeTypeClose"));
					result.put("AuthorizeTypeOpen", jsonObject.optString("AuthorizeTypeOpen"));
					result.put("Message", jsonObject.optString("Message"));
					result.put("MoneymoremoreId", jsonObject.optString("MoneymoremoreId"));
					result.put("PlatformMoneymoremore", jsonObject.optString("PlatformMoneymoremore"));
					result.put("RandomTimeStamp", jsonObject.optString("RandomTimeStamp"));
					result.put("Remark1", jsonObject.optString("Remark1"));
					result.put("Remark2", jsonObject.optString("Remark2"));
					result.put("Remark3", jsonObject.optString("Remark3"));
					result.put("SignInfo", jsonObject.optString("SignInfo"));
					
				} else { // 失败
					result.put("status", String.valueOf(status));
					if (!StringUtil.isEmpty(jsonObject.optString("Message"))) {
						result.put("message", jsonObject.optString("Message"));
					} else {
						result.put("message", "授权失败，请重试");
					}
				}
			} else {
				result.put("status", "100");
				result.put("message", "返回数据异常");
			}
		} catch (JSONException e) {
			result.put("status", "101");
			result.put("message", "授权失败,数据解析异常");
		}
		return result;
	}

	/**
	 * The first character picks the format: text starting with "[" is parsed as an array and gives
	 * status 2; anything else is parsed as one object and gives status 1.
	 */
	public static Map parseEnterTransfer(String obj) {
		
		Map<String, Object>result = new HashMap<String, Object>();
		
		try {
			if (!StringUtil.isEmpty(obj)) {
				
				// A leading space before "[" sends the text down the object path, where JSONObject
				// throws and the result becomes 101.
				if (!obj.startsWith("[")) {// 不是checklist
					JSONObject jsonObject = new JSONObject(obj);
					
					//状态是否正常
					int status = jsonObject.optInt("ResultCode");
					// The server's ResultCode is stored under "code" as an Integer and is 0 when
					// missing; status 1 only marks the single-object format.
					String message = StringUtil.isEmpty(jsonObject.optString("Message"))?"转账成功":jsonObject.optString("Message");
					result.put("status", 1);
					result.put("code", status);
					result.put("message", message);
					result.put("Amount", jsonObject.optString("Amount"));
					result.put("loanno", jsonObject.optString("LoanNo"));
					
				} else {// 为loancheck list
					
					JSONArray jsonArray = new JSONArray(obj);
					result.put("status", 2);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String actionValue = jsonObject.optString("Action");
						// An empty Action marks a freeze entry, and any other value marks an audit
						// entry. Each kind has one slot, so when several entries share a kind the
						// last one wins. The blocked code comes from optInt, so a missing code
						// becomes "0"; the check code comes from optString, so a missing code
						// becomes "".
						if (StringUtil.isEmpty(actionValue)) {
							// 处理资金冻结
							Map<String, String> blockedMap = new HashMap<String, String>();
							blockedMap.put("code", Integer.valueOf(jsonObject.optInt("ResultCode")).toString());
							blockedMap.put("message", "资金冻结");
							result.put("blocked", blockedMap);
						} else {
							// 处理资金审核
							Map<String, String> checkMap = new HashMap<String, String>();
							checkMap.put("code", jsonObject.optString("ResultCode"));
							checkMap.put("message", "资金审核");
							result.put("check", checkMap);
						}
					}
				}
			} else {
				result.put("status", 100);
				result.put("message", "数据返回异常");
			}
		} catch (JSONException e) {
			result.put("status", 101);
			result.put("message", "返回数据解析异常");
		}
		return result;
	}

	/**
	 * status is only ever 1 or -1, and it is 1 only when sendState is exactly "success".
	 */
	public static Map parseSendMessage(String json) {
		
		Map<String, Object> result = new HashMap<String, Object>();
		try {
			if (!StringUtil.isEmpty(json)) {
				JSONObject jsonObject = new JSONObject(json);
				
				if("success".equals(jsonObject.getString("sendState"))) {
					result.put("status", 1);
				} else{
					result.put("status", -1);
				}
				
				// getString throws when sendResult is missing. The catch then overwrites an
				// earlier status of 1 with -1, so a success state without sendResult still reports
				// failure.
				if (!StringUtil.isEmpty(jsonObject.getString("sendResult"))) {
					result.put("message", jsonObject.getString("sendResult"));
				} else {
					result.put("message", "短信发送失败");
				}
				
			} else {
				result.put("status", -1);
				result.put("message", "短信发送失败");
			}
		} catch (JSONException e) {
			result.put("status", -1);
			result.put("message", "短信发送失败");
		}
		return result;
	}

	/**
	 * A non-empty smid gives status 888 and a User with the authorization and signing fields. On
	 * failure the raw ResultCode is returned, and it is 0 when missing. Empty input matches no
	 * branch and returns an empty map with no status key.
	 */
	public static Map parseAuthorization(String json) {
		
		Map<String, Object> result = new HashMap<String, Object>();
		
		try {
			if (!StringUtil.isEmpty(json)) {
				JSONObject jsonObject = new JSONObject(json);
				String smid = jsonObject.optString("smid");
				//预授权成功，存储smid 值
				if (!StringUtil.isEmpty(smid)) {
					User user = new User();
					user.setSmid(smid);
					user.setPlatformAccount(jsonObject.optString("LoanPlatformAccount"));
					user.setAuthorizeOpened(jsonObject.optString("AuthorizeOpened"));
					user.setAuthorizeOpen(jsonObject.optString("AuthorizeOpen"));
					user.setAuthorizeClose(jsonObject.optString("AuthorizeClose"));
					user.setDisclaimer(jsonObject.optString("Disclaimer"));
					user.setAuthorizeTypeOpen(jsonObject.optString("AuthorizeTypeOpen"));
					user.setAuthorizeTypeClose(jsonObject.optString("AuthorizeTypeClose"));
					user.setNotifyURL(jsonObject.optString("NotifyURL"));
					user.setRandomTimeStamp(jsonObject.optString("RandomTimeStamp"));
					
					user.setRemark1(jsonObject.optString("Remark1"));
					user.setRemark2(jsonObject.optString("Remark2"));
					user.setRemark3(jsonObject.optString("Remark3"));
					user.setSignInfo(jsonObject.optString("SignInfo"));
					user.setRecordId(jsonObject.optString("RecordId"));
					
					result.put("status", 888);
					result.put("user", user);
				} else {//预授权失败
					
					int status = jsonObject.optInt("ResultCode");
					String message = jsonObject.optString("Message");
					result.put("status", status);
					
					if (!StringUtil.isEmpty(message)) {
						result.put("message", message);
					} else {
						result.put("message", "操作失败");
					}
				}
			}
		} catch (JSONException e) {
			result.put("status", 101);
			result.put("message", "返回数据异常");
		}
		return result;
	}

	/**
	 * A non-empty ids means success, with status 888 and a User carrying the parsed loan list. On
	 * failure the raw ResultCode is returned, with no zero mapping, and the message may be "".
	 */
	public static Map parseLoan(String json) {
		
		Map<String, Object> result = new HashMap<String, Object>();
		try {
			if (!StringUtil.isEmpty(json)) {
				// Both objects are created before the ids check and are discarded on the failure
				// path.
				User user = new User();
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

				JSONObject jsonObject = new JSONObject(json);
				String ids = jsonObject.optString("ids");
				int rescode = jsonObject.optInt("ResultCode");
				if (!StringUtil.isEmpty(ids)) {
					
					result.put("status", 888);
					String jsonList = jsonObject.optString("LoanList");
					
					user.setLoanjsonList(jsonObject.optString("LoanJsonList"));

					// Same backslash stripping as in parseRegister. Unlike there, LoanList is not
					// checked for emptiness first, so a missing LoanList reaches the JSONArray
					// constructor as an empty string and ends in the code 101 branch.
					if (jsonList.indexOf("\\") != -1) {
						jsonList = jsonList.replace("\\", "");
					}
					JSONArray jsonArray = new JSONArray(jsonList);
					
					
					for (int i = 0; i < jsonArray.length(); i++) {

						Map<String, Object> loan = new HashMap<String, Object>();
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						// Every loan element must hold all seven keys, because getString throws on
						// any missing one and the whole call becomes 101.
						loan.put("Amount", jsonObject2.getString("Amount"));
						loan.put("InAccount", jsonObject2.getString("InAccount"));
						loan.put("InMoneymoremore", jsonObject2.getString("InMoneymoremore"));
						loan.put("InName", jsonObject2.getString("InName"));
						loan.put("OutAccount", jsonObject2.getString("OutAccount"));
						loan.put("OutMoneymoremore", jsonObject2.getString("OutMoneymoremore"));
						loan.put("OutName", jsonObject2.getString("OutName"));

						list.add(loan);

					}
					// These reads run after the loop, so a missing top-level account or record id
					// discards the loans already parsed; the catch overwrites the status 888 with
					// 101.
					user.setMddAccount(jsonObject.getString("MoneymoremoreAccount"));
					user.setPlatformAccount(jsonObject.getString("PlatformAccount"));
					user.setRecordId(jsonObject.getString("RecordId"));
					user.setRid(ids);
					user.setLoanList(list);
					result.put("user", user);
					
				} else {
					result.put("status", rescode);
					result.put("message", jsonObject.optString("Message"));
				}
			} else {
				result.put("status", 100);
				result.put("message", "返回数据异常");
			}
		} catch (JSONException e) {
			result.put("status", 101);
			result.put("message", "返回数据解析异常");
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Has no separate success branch: status, message, AccountNumber and mddId are stored on every
	 * parse. A zero ResultCode becomes 102, so the caller decides success from status alone.
	 */
	public static Map parseBindData(String json) {
		
		Map<String, Object> result = new HashMap<String, Object>();
		
		try {
			if (!StringUtil.isEmpty(json)) {
				JSONObject jsonObject = new JSONObject(json);

				int status = jsonObject.optInt("ResultCode") == 0 ? 102 : jsonObject.optInt("ResultCode");
				String message = StringUtil.isEmpty(jsonObject.optString("Message")) ? "绑定失败" : jsonObject
						.optString("Message");
				result.put("status", status);
				result.put("message", message);
				result.put("AccountNumber",
						StringUtil.isEmpty(jsonObject.optString("AccountNumber")) ? ""
								: jsonObject.optString("AccountNumber"));
				result.put("mddId",
						StringUtil.isEmpty(jsonObject.optString("MoneymoremoreId")) ? ""
								: jsonObject.optString("MoneymoremoreId"));

			} else {
				result.put("status", 100);
				result.put("message", "绑定失败，请重试");

			}
		} catch (JSONException e) {
			result.put("status", 101);
			result.put("message", "返回数据解析异常");
		}
		return result;
	}
}

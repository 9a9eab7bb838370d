/*
 * Turns network replies, captcha image loads and countdown ticks for the registration screen into
 * UI changes. msg.what picks the kind of event. For replies, arg1 names the request: 200 for the
 * SMS code, 201 for the email code and 202 for opening the account. Code sends start or reset the
 * matching SmsCountDownTimer, whose ticks come back here as message 259 to relabel the buttons.
 * Account results either show a toast and keep the form open, or end the screen through back with
 * result code 100 and a map holding a message.
 */
package com.zentetec.more.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zentetec.more.R;
import com.zentetec.more.basil.Conts;
import com.zentetec.more.utils.JsonUtil;
import com.zentetec.more.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

final class RegisterHandler extends Handler {

    private RegisterActivity registerActivity;

    RegisterHandler(RegisterActivity registerActivity){
        this.registerActivity = registerActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Filled only on paths that end the screen, and passed to back as the data to return.
        Map<String, Object> backData = new HashMap<String, Object>();
        String result;
        switch (msg.what) {
        case Conts.MDD_ERROR_CODE:
            int failedType = msg.arg1;
            if (failedType == 200) {
                Toast.makeText(registerActivity, "短信验证码发送失败", Toast.LENGTH_SHORT).show();
                // onFinish is called directly to restore the button label, the send state and the
                // 60-second counter at once. cancel then stops further ticks.
                registerActivity.msgCodeTimer.onFinish();
                registerActivity.msgCodeTimer.cancel();
                break;
            } else if (failedType == 201) {
                Toast.makeText(registerActivity, "邮箱验证码发送失败", Toast.LENGTH_SHORT).show();
                registerActivity.emailCodeTimer.onFinish();
                break;
            } else if (failedType == 202) {
                backData.put("message", "开户失败，请重试");
                // A failed account request closes the screen with code 102, which keeps it apart
                // from the timeout's 101.
                registerActivity.back(100, 102, backData);
            }
            break;
        case Conts.MDD_TIMEOUT_CODE:
            backData.put("message", "请求超时，请重试");
            // Any timeout ends the screen with code 101, whichever request was pending.
            registerActivity.back(100, 101, backData);
            break;
        case Conts.MDD_SUCCESS_CODE:
            result = (String) msg.obj;
            int requestType = msg.arg1;
            if (requestType == 200) {
                // An SMS send counts as sent when the reply text contains "success". Only then
                // does the countdown start.
                if (result != null && result.indexOf("success") != -1) {
                    registerActivity.showToastString(registerActivity, "短信验证码发送成功", 1);
                    registerActivity.msgCodeTimer.start();
                } else if ("6".equals(result)) {
                    RegisterActivity.setMsgCodeState(registerActivity, -1);
                    registerActivity.sendMsgCodeButton.setText("发送短信验证码");
                    registerActivity.showToastString(registerActivity, "图形验证码错误，短信发送失败", 1);
                } else if ("2".equals(result)) {
                    RegisterActivity.setMsgCodeState(registerActivity, -1);
                    registerActivity.sendMsgCodeButton.setText("发送短信验证码");
                    registerActivity.showToastString(registerActivity, "您的手机验证码今天发送已超过10次，请明天再尝试发送", 1);
                } else if ("1".equals(result)) {
                    RegisterActivity.setMsgCodeState(registerActivity, -1);
                    registerActivity.sendMsgCodeButton.setText("发送短信验证码");
                    registerActivity.showToastString(registerActivity, "网络不稳定，5分钟后再次尝试，若问题依旧，请联系示例公司客服人员", 1);
                }
            } else if (requestType == 201) {
                // An email send counts as sent when StringUtil.isEmpty accepts the reply, unlike
                // the SMS check above.
                if (StringUtil.isEmpty(result)) {
                    registerActivity.showToastString(registerActivity, "邮箱验证码发送成功", 1);
                    registerActivity.emailCodeTimer.start();
                } else if ("6".equals(result)) {
                    RegisterActivity.setEmailCodeState(registerActivity, -1);
                    registerActivity.sendEmailCodeButton.setText("发送邮箱验证码");
                    registerActivity.showToastString(registerActivity, "图形验证码错误，邮箱发送失败", 1);
                } else if ("2".equals(result)) {
                    RegisterActivity.setEmailCodeState(registerActivity, -1);
                    registerActivity.sendEmailCodeButton.setText("发送邮箱验证码");
                    registerActivity.showToastString(registerActivity, "您的邮箱验证码今天发送已超过10次，请明天再尝试发送", 1);
                } else if ("1".equals(result)) {
                    RegisterActivity.setEmailCodeState(registerActivity, -1);
                    registerActivity.sendEmailCodeButton.setText("发送邮箱验证码");
                    registerActivity.showToastString(registerActivity, "网络不稳定，5分钟后再次尝试，若问题依旧，请联系示例公司客服人员", 1);
                }
            } else if (requestType == 202) {
                // The dialog and the register loading flag are cleared before the reply is parsed,
                // so the form is released whatever the status turns out to be.
                registerActivity.progressDialog.dismiss();
                RegisterActivity.setRegisterLoading(registerActivity, -1);
                Map<String, Object> registerResult = JsonUtil.parseBindData(result);
                // The parsed map must hold status as an Integer; unboxing a missing value would
                // throw.
                int status = (Integer) registerResult.get("status");

                // 88 is the success status. The account number and mddId are copied as strings
                // into the returned map, and the screen closes with 88 as its code.
                if (88 == status) {
                    backData.put("message", "开户成功");
                    backData.put("AccountNumber", registerResult.get("AccountNumber").toString());
                    backData.put("mddId", registerResult.get("mddId").toString());
                    registerActivity.back(100, status, backData);
                } else if (2 == status) {
                    // Each listed status from 2 to 32 shows its own toast and leaves the screen
                    // open for another attempt.
                    registerActivity.showToastString(registerActivity, "手机号码错误", 1);
                } else if (3 == status) {
                    registerActivity.showToastString(registerActivity, "邮箱错误", 1);
                } else if (4 == status) {
                    registerActivity.showToastString(registerActivity, "真实姓名错误", 1);
                } else if (5 == status) {
                    registerActivity.showToastString(registerActivity, "身份证号码错误", 1);
                } else if (9 == status) {
                    registerActivity.showToastString(registerActivity, "手机和邮箱已存在", 1);
                } else if (10 == status) {
                    registerActivity.showToastString(registerActivity, "邮箱已存在", 1);
                } else if (11 == status) {
                    registerActivity.showToastString(registerActivity, "手机已存在", 1);
                } else if (12 == status) {
                    registerActivity.showToastString(registerActivity, "登陆密码错误", 1);
                } else if (13 == status) {
                    registerActivity.showToastString(registerActivity, "支付密码错误", 1);
                } else if (14 == status) {
                    registerActivity.showToastString(registerActivity, "安保问题错误", 1);
                } else if (22 == status) {
                    registerActivity.showToastString(registerActivity, "手机或邮箱验证码输入错误", 1);
                } else if (32 == status) {
                    registerActivity.showToastString(registerActivity, "图形验证码错误", 1);
                } else {
                    // Any status not listed above ends the screen with the server's message and
                    // that status as the code.
                    backData.put("message", registerResult.get("message").toString());
                    registerActivity.back(100, status, backData);
                }
            }
            break;
        case Conts.IMAGE_SUCCESS_CODE:
            registerActivity.codeImage.setImageBitmap((Bitmap) msg.obj);
            RegisterActivity.setCodeLoading(registerActivity, -1);
            break;
        case Conts.IMAGE_ERROR_CODE:
            // setCodeLoading(-1) runs after both a loaded and a failed captcha image. On failure a
            // placeholder drawable replaces the image.
            registerActivity.codeImage.setImageResource(R.drawable.no_photo);
            Toast.makeText(registerActivity, "图形验证码获取失败，请点击重新获取", Toast.LENGTH_SHORT).show();
            RegisterActivity.setCodeLoading(registerActivity, -1);
            break;
        // Sent by SmsCountDownTimer.onTick: obj holds the seconds to show, and arg1 is the timer
        // type, with 1 for SMS and any other value for email. Example: obj 45 with arg1 1 labels
        // the SMS button "45秒后发送".
        case 259:
            result = msg.obj.toString();
            if (msg.arg1 == 1) {
                registerActivity.sendMsgCodeButton.setText(result + "秒后发送");
            } else {
                registerActivity.sendEmailCodeButton.setText(result + "秒后发送");
            }
            break;
        }
    }
}

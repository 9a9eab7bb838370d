/*
 * Handles the user lookup reply for the user info screen. The progress dialog is dismissed for
 * every message. A successful lookup opens either registration or binding for the returned user,
 * and an interface code other than 1 closes the screen with the server's message. Timeouts and
 * errors only show a toast and leave the screen open.
 */
package com.zentetec.more.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zentetec.more.basil.Conts;
import com.zentetec.more.bean.User;
import com.zentetec.more.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

final class UserInfoHandler extends Handler {

    private UserInfoActivity userInfoActivity;

    UserInfoHandler(UserInfoActivity userInfoActivity) {
        this.userInfoActivity = userInfoActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        userInfoActivity.progressDialog.dismiss();
        int code = msg.what;
        String json;
        if (Conts.MDD_SUCCESS_CODE == code) {
            // A success message with a null obj does nothing beyond dismissing the dialog.
            if (msg.obj != null) {
                json = msg.obj.toString();
                Map<String, Object> result = JsonUtil.parseRegister(json);
                int interfaceCode = (Integer) result.get("code");
                if (interfaceCode == 1) {
                    User user = (User) result.get("user");
                    // Flag 6 sends the user to RegisterActivity and any other flag to
                    // BindActivity. Both carry the user and the screen's paramMap and use request
                    // code 10, so the result returns to this activity.
                    if (user.getFlag() == 6) {
                        Intent intent = new Intent(userInfoActivity, RegisterActivity.class);
                        intent.putExtra("user", user);
                        intent.putExtra("params", userInfoActivity.paramMap);
                        userInfoActivity.startActivityForResult(intent, 10);
                    } else {
                        Intent intent = new Intent(userInfoActivity, BindActivity.class);
                        intent.putExtra("user", user);
                        intent.putExtra("params", userInfoActivity.paramMap);
                        userInfoActivity.startActivityForResult(intent, 10);
                    }
                } else {
                    Map<String, Object> backData = new HashMap<String, Object>();
                    backData.put("message", result.get("message").toString());
                    // Closes with result code 100, the interface code as the detail code, and the
                    // server message.
                    userInfoActivity.back(100, interfaceCode, backData);
                }
            }
        } else if (Conts.MDD_TIMEOUT_CODE == code) {
            Toast.makeText(userInfoActivity, "请求超时", Toast.LENGTH_SHORT).show();
        } else if (Conts.MDD_ERROR_CODE == code) {
            Toast.makeText(userInfoActivity, "服务器数据获取失败", Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Asks the server whether login is allowed in a simulator environment, sending a signed body built
 * from the fan channel, game id and agent id. getParams Base64-encodes the JSON of those ids, puts
 * a random prefix in front of it, and signs it with an MD5 over the Base64 text, the timestamp and
 * a key.
 */
package com.game.sdk.task;

import com.game.sdk.SDKAppService;
import com.game.sdk.bean.BuffInfo;
import com.game.sdk.bean.CheckSimulatorResult;
import com.game.sdk.domain.IBaseCallBack;
import com.game.sdk.networkRoute.Base64Util;
import com.game.sdk.util.Constants;
import com.game.sdk.util.KeFuUtil;
import com.game.sdk.util.RandomUtils;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckSimulatorEnvTask extends BaseNetTask<CheckSimulatorResult> {
    public CheckSimulatorEnvTask(IBaseCallBack<CheckSimulatorResult> callBack) {
        super(callBack);
    }

    @Override
    public String getParams() {
        //    body： timestamp=时间戳，data=[随机字符串][base64字符串]，sign=[随机数][MD5字符串]，随机数为0~9，随机字符串长度等于该随机数
        //    data参数为json对象的base64编码
        //    MD5字符串公式：MD5(base64字符串+时间戳+KEY)
        JSONObject json = new JSONObject();
        try {
            Random random = new Random();
            // nextInt(10) gives 0 to 9, so the leading digit of sign is a single character. For 3,
            // data is a 3-character prefix followed by the Base64 text, and sign is "3" followed
            // by the MD5.
            int randomNumber = random.nextInt(10);

            String randomString = RandomUtils.generateRandomString(randomNumber);

            JSONObject baseData = getBaseData();
            String baseDataStr = baseData.toString();
            String base64Result = base64Data(baseDataStr);
            String data = randomString + base64Result;
            // The same millisecond timestamp goes into both the signed string and the body, so
            // both must use this one value.
            long timestamp = System.currentTimeMillis();

            String sign = createSign(randomNumber, base64Result, timestamp);


            json.put("timestamp", timestamp);
            json.put("data", data);
            json.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return json.toString();

    }

    private String createSign(int randomNumber, String base64Result, long timestamp) {
        String kefu = "YOUR_SIGN_KEY";
        String stringToMd5 = KeFuUtil.stringToMD5((base64Result + timestamp + kefu));
        return randomNumber + stringToMd5;
    }

    private JSONObject getBaseData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fanChannel", BuffInfo.getFanChannel());
            jsonObject.put("gameId", SDKAppService.gameid);
            jsonObject.put("agent", SDKAppService.agentid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A failed put is only printed, so the returned object may lack later fields.
        return jsonObject;
    }

    @Override
    public String getUrl() {
        return Constants.CHECK_ENABLE_LOGIN_BY_SIMULATOR();
    }

    @Override
    public CheckSimulatorResult parse(String json) throws JSONException {
        return CheckSimulatorResult.parse(json);
    }

    public static String base64Data(String data) {
        //编码失败时返回原字符串
        byte[] bytes = data.getBytes();
        try {
            bytes = Base64Util.encode(data).getBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new String(bytes);
    }
}

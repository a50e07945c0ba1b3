/*
 * Static helpers that build the request for each login mode and start it. Account and token logins
 * go through LoginTask and return a NewLoginBean; phone token and SMS logins go through
 * LoginPhoneTask and return a NewPhoneLoginBean; the two buff calls send a parameter map through
 * BPTask. Each JSON builder appends network fields with NetStatusUtils and sends whatever was
 * built even when a put throws.
 */
package com.game.sdk.task;

import com.game.sdk.SDKAppService;
import com.game.sdk.domain.BuffPhoneRes;
import com.game.sdk.domain.IBaseCallBack;
import com.game.sdk.domain.NewLoginCallBack;
import com.game.sdk.domain.NewPhoneLoginCallBack;
import com.game.sdk.util.BffKit;
import com.game.sdk.util.Constants;
import com.game.sdk.util.Util;
import com.game.sdk.util.helper.NetStatusUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NewLoginNet {

     /**
      * Username and password login; fastLogin is added only when a preloaded buff token exists,
      * and is read from it.
      */
     public static void callLoginWith_UserName_PWD(String userName, String pwd, NewLoginCallBack callback)
     {
         JSONObject obj = new JSONObject();
         try {
             obj.put("username", userName);
             obj.put("password", pwd);
             obj.put("versionNumber", 50);
             if (Util.hasPreLoadBuffToken()) {
                 int fastLogin = SDKAppService.preLoadBuffToken.getData().getFastLogin();
                 obj.put("fastLogin", fastLogin);
             }
             NetStatusUtils.appendNetParams(obj);
         } catch (Exception e) {
             e.printStackTrace();
         }
         // Serialised after the catch, so a failure part way leaves a partial body that is still
         // sent.
         String paramsJson = obj.toString();

         String callUrl = Constants.NEW_ACC_PWD_LOGIN();

         LoginTask.Call(callUrl,paramsJson,callback);
     }


    public static void callLoginWith_UserName_Token(String userName, String mToken, NewLoginCallBack callback)
    {
        JSONObject obj = new JSONObject();
        try {
            obj.put("username", userName);
            obj.put("token", mToken);
            obj.put("versionNumber", 50);
            NetStatusUtils.appendNetParams(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String paramsJson = obj.toString();

        String callUrl = Constants.NEW_ACC_TOKEN_LOGIN();

        LoginTask.Call(callUrl,paramsJson,callback);
    }


    /**
     * Phone-token login for a chosen username; nameSrc records which path started it.
     */
    public static void callLoginWith_Phone_UserName_Token(String userName, String mToken, NewLoginCallBack callback)
    {
        JSONObject obj = new JSONObject();
        try {
            obj.put("username", userName);
            obj.put("phoneToken", mToken);
            obj.put("versionNumber", 50);
            if (SDKAppService.buffLogin && SDKAppService.sBuffData != null){
                int fastLogin = SDKAppService.sBuffData.getData().getFastLogin();
                obj.put("fastLogin", fastLogin);
            }
            // buffLogin is checked before isAutomatic, so when both are true nameSrc is 0;
            // otherwise it is 4 for automatic and 1 for the rest.
            if (SDKAppService.buffLogin){
                obj.put("nameSrc", "0");
            } else if (SDKAppService.isAutomatic){
                obj.put("nameSrc", "4");
            } else {
                obj.put("nameSrc", "1");
            }
            NetStatusUtils.appendNetParams(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String paramsJson = obj.toString();

        String callUrl = Constants.NEW_PHONE_TOKEN_LOGIN();

        LoginTask.Call(callUrl,paramsJson,callback);
    }

    public static void callLoginWith_Phone_Token(String phoneNumber, String mToken, NewPhoneLoginCallBack callback)
    {
        JSONObject obj = new JSONObject();
        try {
            // fastLogin comes from sBuffData, not the preload token used in
            // callLoginWith_UserName_PWD, and only when buffLogin is set.
            if (SDKAppService.buffLogin && SDKAppService.sBuffData != null){
                int fastLogin = SDKAppService.sBuffData.getData().getFastLogin();
                obj.put("fastLogin", fastLogin);
            }
            obj.put("mobile", phoneNumber);
            obj.put("phoneToken", mToken);
            NetStatusUtils.appendNetParams(obj);
        } catch (Exception e) {

        }

        String paramsJson = obj.toString();

        String callUrl = Constants.NEW_PHONE_LOGIN();

        LoginPhoneTask.Call(callUrl,paramsJson,callback);
    }

    public static void callLoginWith_Phone_SMS(String phoneNumber, String smsCode, NewPhoneLoginCallBack callback, boolean isBuffQuickLogin, String bufftoken)
    {
        JSONObject obj = new JSONObject();
        try {
            obj.put("mobile", phoneNumber);
            obj.put("code", smsCode);
            // src is 2 for a buff quick login and 1 otherwise; a null bufftoken leaves phoneToken
            // out, since JSONObject.put with a null value removes the key.
            obj.put("src", isBuffQuickLogin ? 2 : 1);
            obj.put("phoneToken", bufftoken);
            NetStatusUtils.appendNetParams(obj);
        } catch (Exception e) {

        }

        String paramsJson = obj.toString();

        String callUrl = Constants.NEW_PHONE_LOGIN_SMS();

        LoginPhoneTask.Call(callUrl,paramsJson,callback);
    }

    /**
     * Sends string parameters in a map rather than a JSON string; NetStatusUtils has a map
     * overload for the network fields.
     */
    public static void getBuffPhone(final String bufToken, final IBaseCallBack<BuffPhoneRes> callBack) {
        Map<String, String> params = new HashMap<>(8);
        params.put("bufToken", bufToken);
        params.put("guestid", BffKit.getGuestId());
        params.put("gameid", SDKAppService.gameid);
        NetStatusUtils.appendNetParams(params);
        BPTask.Call(Constants.GET_BUFF_PHONE(), params, callBack);
    }

    /**
     * Same map as getBuffPhone but without the network fields from NetStatusUtils.
     */
    public static void checkBuffToken(String bufToken, final IBaseCallBack<BuffPhoneRes> callBack) {
        Map<String, String> params = new HashMap<>(8);
        params.put("bufToken", bufToken);
        params.put("guestid", BffKit.getGuestId());
        params.put("gameid", SDKAppService.gameid);

        BPTask.Call(Constants.CHECK_BUFF_TOKEN(), params, callBack);
    }

}

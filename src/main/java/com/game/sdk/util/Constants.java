/*
 * Holds the SDK's shared string keys, version strings and event and orientation codes, plus
 * methods that build server endpoint URLs. Each endpoint method joins the current value of the
 * mutable LINK field with a fixed path at the moment it is called. Assigning LINK therefore
 * changes every URL built afterwards without touching the paths. The nested Resouce class groups
 * resource type names and a dialog style name used for identifier lookups.
 */
package com.game.sdk.util;

public class Constants {

    public static final String ISAUTOLOGIN = "is_auto_login_5.3";
    public static final String ISFIR_INST = "isfir_inst";
    public static final String ISSHOWFLOATORDER = "is_show_float_order";
    public static final String ISSHOWFLOATTIP = "is_show_float_tip";
    public static final String PERMISSION_STATUS = "permission_status";
    public static final String FLOAT_TIME = "float_time";
    public static final String CONFIG = "config";
    public static final String REQUEST_PERMISSION = "request_permission";
    public static final String CANSHOWFLOAT = "canshowfloat";
    /**
     * The version is kept in two separate forms: a dotted string and the integer 85 turned into
     * "85". A version change must update both.
     */
    public static final String SDK_VERSION_CODE = "8.5";//sdk版本
    public static final String SDK_CODE = String.valueOf(85);//sdk版本
    public static final String POPUP = "popup";
    public static final String CHANNEL = "yxfChannel";
    public static final String ZipCommentInfo = "zipCommentInfo";
    /**
     * Event codes 1 to 8, each distinct. Declaration order does not follow the numbers:
     * TYPE_SELECT_SERVER is 2 and TYPE_ENTER_GAME is 3.
     */
    public final static int TYPE_CREATE_ROLE = 1;
    public final static int TYPE_ENTER_GAME = 3;
    public final static int TYPE_SELECT_SERVER = 2;
    public final static int TYPE_LEVEL_UP = 4;
    public final static int TYPE_EXIT_GAME = 5;
    public final static int TYPE_LOGIN_SUCCESS = 6;
    public final static int TYPE_REGISTER_SUCCESS = 7;
    public final static int TYPE_INIT_SUCCESS = 8;
    /**
     * Compared as plain ints, so these two values must stay distinct.
     */
    public final static int ORIENTATION_PORTRAIT = 7; //竖屏
    public final static int ORIENTATION_LANDSPACE = 6; //横屏

    /**
     * A compile-time constant, so any branch on it is fixed when the code is compiled.
     */
    public static final boolean isTest = false;



    /**
     * Not final, so it can be reassigned at run time. It ends with an open query parameter, so the
     * string is complete only once a value is appended.
     */
    public static String GET_HOST_API = "http://203.0.113.7/GetSdkJson?pf=";
    /**
     * Base for every endpoint method below. Each path is appended without a leading slash, so this
     * value must keep its trailing slash.
     */
    public static String LINK = "https://sdkapiv2.example/";
    /**
     * Reassignable like LINK; no method in this class reads it.
     */
    public static  String WEBVIEWURL = "https://sdk4.example";


    /**
     * Built on each call rather than stored, so the result always reflects the current LINK.
     */
    public static  String GETVERTIFY(){
        return LINK + "sdkapi/members/sendSMS";
    }
    public static  String GETPWDVERTIFY(){
        return LINK + "sdkapi/password/sendSMS";
    }

    public static String QUICKACCOUNTPWD(){
        return LINK + "sdkapi/apiv2/newmembers";
    }
    public static String PWDCHECKACC(){
        return LINK + "sdkapi/members/getMember";
    }

    public static  String PWDBYPHONE(){
        return LINK + "sdkapi/password/findByMobile";
    }

    public static  String PWDBYEMAIL(){
        return LINK + "sdkapi/password/findByEmail";
    }



    /**
     * Marking a static method final only stops a subclass from hiding it; the URL is still built
     * on every call.
     */
    public static final String SUBMITIDENTITY(){
        return LINK + "sdkapi/members/realnameauth";
    }


    public static final String GAMEINFO(){
        return LINK + "sdkapi/members/addRoleInfo";
    }


    public static final String REDPOINT(){
        return LINK + "sdkapi/redPoint/redPointShow";
    }

    public static final String CLICKDATA(){
        return LINK + "sdkapi/statistics/sdkcollectdata";
    }

    public static final String LATESTVERSION(){
        return LINK + "sdkapi/proclamation/getLatestVersion";
    }
    public static final String SENDVOICEVERIFY(){
        return LINK + "sdkapi/members/sendVoiceVerifyCode";
    }

    public static final String ADDREADRECORD(){
        return LINK + "sdkapi/proclamation/addReadRecord";
    }

    public static final String LOGINSUCCESSPOPUP(){
        return LINK + "sdkapi/popup/getloginpopup";
    }


    public static final String LOGOUTPOPUP(){
        return LINK + "sdkapi/popup/getlogoutpopup";
    }

    public static final String POPUPCLICK(){
        return LINK + "sdkapi/popup/readpopup";
    }

    public static final String NEW_REGUSER(){
        return LINK + "sdkapi/apiv2/reguser";
    }

    public static final String NEW_ACC_PWD_LOGIN(){
        return LINK + "sdkapi/apiv2/loginbyusername";
    }

    public static final String NEW_ACC_TOKEN_LOGIN(){
        return LINK + "sdkapi/apiv2/loginbytoken";
    }

    public static final String NEW_PHONE_TOKEN_LOGIN(){
        return LINK + "sdkapi/apiv2/loginbyphonetoken";
    }

    public static final String NEW_PHONE_LOGIN(){
        return LINK + "sdkapi/apiv2/loginPhoneToken";
    }

    public static final String NEW_PHONE_LOGIN_SMS(){
        return LINK + "sdkapi/apiv2/loginPhoneCode";
    }

    public static final String NEW_IMG_CODE(){
        return LINK + "sdkapi/captcha/getcode";
    }

    public static final String COLLECT_BURIED_POINT(){
        return LINK + "sdkapi/statistics/collectburiedpoint";
    }

    public static final String GET_BUFF_PHONE(){
        return LINK + "sdkapi/apiv2/getbuffphone";
    }

    public static final String CHECK_BUFF_TOKEN(){
        return LINK + "sdkapi/apiv2/checkbufftoken";
    }


    /**
     * Its path sits under appdevice rather than apiv2, unlike INIT below.
     */
    public static String GET_GUESTID(){
        return LINK + "sdkapi/appdevice/sdk/init";
    }

    public static String INIT(){
        return LINK + "sdkapi/apiv2/init";
    }

    public static final String ONLINE(){
        return LINK + "sdkapi/apiv2/online";
    }

    public static final String ADD_SUB_ACCOUNT(){
        return LINK + "sdkapi/apiv2/bindingaccout";
    }

    public static final String IS_BUFF_ACCOUNT(){
        return LINK + "sdkapi/apiv2/checkmobile";
    }

    public static final String FLOAT_MESSAGE(){
        return LINK + "sdkapi/redPoint/floatball";
    }

    public static String GET_RISK_SOFT_LIST(){
        return LINK + "sdkapi/riskSoftware/allList";
    }

    public static String CHECK_ENABLE_LOGIN_BY_SIMULATOR(){
        return LINK + "sdkapi/simulatorConfine/check";
    }




    /**
     * An inner class rather than a static nested one. Its static final String constants can still
     * be read as Constants.Resouce.NAME without an instance.
     */
    public final class Resouce{
        public static final String STRING = "string";
        public static final String LAYOUT = "layout";
        public static final String DRAWABLE = "drawable";
        public static final String STYLE = "style";
        public static final String ID = "id";
        public static final String STYLEABLE = "styleable";
        public static final String ANIM = "anim";
        public static final String COLOR = "color";

        /**
         * Matches the style name DialogUtil passes as a literal when it looks up its dialog theme.
         */
        public static final String STYLE_NAME = "YXFcustomDialog";
    }


}

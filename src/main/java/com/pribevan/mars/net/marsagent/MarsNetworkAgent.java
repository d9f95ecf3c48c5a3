/*
 * Maps integer protocol ids to new NetRequest objects for an HttpRequestQueue subclass, and holds
 * the protocol ids, payload key names, status codes and bind choices that the request classes and
 * their callers share. A caller picks an id such as PROTOCOL_LOGIN_PLAYERID (4) and passes it to
 * buildRequest. It gets back a new LoginPlayerIdRequest, built with the constant 1002 and already
 * given its progress text through showProgress. Ids with no case come back as null.
 * PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS needs an extra integer, so it goes through
 * buildRequestWithParam instead. The constructor adds a fixed subset of ids, mostly login and
 * account flows, to the inherited activeIds.
 */
package com.pribevan.mars.net.marsagent;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetRequest;
import com.pribevan.mars.core.net.HttpRequestQueue;
import com.pribevan.mars.net.marsagent.request.AdditionalProtocolsRequest;
import com.pribevan.mars.net.marsagent.request.AskUserRuleInnerRequest;
import com.pribevan.mars.net.marsagent.request.AskUserRuleOuterRequest;
import com.pribevan.mars.net.marsagent.request.NicknameSetRequest;
import com.pribevan.mars.net.marsagent.request.SendLogToServerRequest;
import com.pribevan.mars.net.marsagent.request.SettingsRequest;
import com.pribevan.mars.net.marsagent.request.SyncPgsDataRequest;
import com.pribevan.mars.net.marsagent.request.UploadSessionKeyRequest;
import com.pribevan.mars.net.marsagent.order.account.BindPlatformRequest;
import com.pribevan.mars.net.marsagent.request.account.ForgotMobileMailAccountRequest;
import com.pribevan.mars.net.marsagent.request.account.LoginExistPlatformRequest;
import com.pribevan.mars.net.marsagent.order.account.LoginMobileMailRequest;
import com.pribevan.mars.net.marsagent.order.account.LoginOneClickRequest;
import com.pribevan.mars.net.marsagent.order.account.LoginOneClickV2Request;
import com.pribevan.mars.net.marsagent.order.account.LoginPlatformRequest;
import com.pribevan.mars.net.marsagent.request.account.LoginPlatformV2Request;
import com.pribevan.mars.net.marsagent.order.account.LoginPlayerIdRequest;
import com.pribevan.mars.net.marsagent.order.account.LoginQuickRequest;
import com.pribevan.mars.net.marsagent.request.account.ModifyMobileMailPasswordRequest;
import com.pribevan.mars.net.marsagent.request.account.ModifyPlayerIdPasswordRequest;
import com.pribevan.mars.net.marsagent.request.account.RegretResetAccountRequest;
import com.pribevan.mars.net.marsagent.request.account.RequestMobileMailAccountRequest;
import com.pribevan.mars.net.marsagent.request.account.ResetAccountRequest;
import com.pribevan.mars.net.marsagent.order.account.TlCheckRobotRequest;
import com.pribevan.mars.net.marsagent.request.account.TlVerifyMessageAndLoginRequest;
import com.pribevan.mars.net.marsagent.order.account.TlVerifySendMessageRequest;
import com.pribevan.mars.net.marsagent.request.account.UnbindPlatformRequest;
import com.pribevan.mars.net.marsagent.request.billing.BillingClientConsumeRequest;
import com.pribevan.mars.net.marsagent.request.billing.BillingClientVerifyRequest;
import com.pribevan.mars.net.marsagent.order.rest.BillingInitRequest;
import com.pribevan.mars.net.marsagent.request.billing.CreateBillingOrderRequest;
import com.pribevan.mars.net.marsagent.order.rest.CreateOrderRequest;
import com.pribevan.mars.net.marsagent.order.rest.FbCheckoutRequest;
import com.pribevan.mars.net.marsagent.order.rest.GetTokenRequest;
import com.pribevan.mars.net.marsagent.request.billing.GppClaimOrderRequest;
import com.pribevan.mars.net.marsagent.order.rest.OrderListRequest;
import com.pribevan.mars.net.marsagent.order.rest.OrderStateRequest;
import com.pribevan.mars.net.marsagent.order.rest.ReceiptRecheckRequest;
import com.pribevan.mars.net.marsagent.order.rest.SendOrderListRequest;
import com.pribevan.mars.net.marsagent.request.erolabs.EroLabsConfirmOrderRequest;
import com.pribevan.mars.net.marsagent.request.erolabs.EroLabsRequestOrderListRequest;
import com.pribevan.mars.net.marsagent.request.erolabs.EroLabsRequestPurchaseRequest;
import com.pribevan.mars.net.marsagent.request.erolabs.EroLabsUpdateEcoinRequest;
import com.pribevan.mars.net.marsagent.request.giftcode.GiftCodeCheckGiftListRequest;
import com.pribevan.mars.net.marsagent.gift.GiftCodeRequest;
import com.pribevan.mars.net.marsagent.request.mail.DoMailBindRequest;
import com.pribevan.mars.net.marsagent.request.mail.RequestMailContentDataRequest;
import com.pribevan.mars.net.marsagent.request.mail.RequestMailVerifyStatusRequest;
import com.pribevan.mars.net.marsagent.request.mail.SendMailBindRequest;
import com.pribevan.mars.net.marsagent.request.mojoymail.DoMoJoyMailBindRequest;
import com.pribevan.mars.net.marsagent.request.mojoymail.RequestMoJoyMailVerifyStatusRequest;
import com.pribevan.mars.net.marsagent.request.mojoymail.SendMoJoyMailBindRequest;
import com.pribevan.mars.net.marsagent.request.onestore.OneStoreCreateOrderRequest;
import com.pribevan.mars.net.marsagent.request.onestore.OneStoreRequestAllProductIdRequest;
import com.pribevan.mars.net.marsagent.request.onestore.OneStoreRequestUjOrderListRequest;
import com.pribevan.mars.net.marsagent.request.onestore.OneStoreVerifyOrderRequest;
import com.pribevan.mars.net.marsagent.request.telephone.DoTelephoneBindRequest;
import com.pribevan.mars.net.marsagent.request.telephone.DoTelephoneVerifyPassRequest;
import com.pribevan.mars.net.marsagent.request.telephone.RequestTelephoneSmsDataRequest;
import com.pribevan.mars.net.marsagent.request.telephone.RequestTelephoneVerifyAreaCodeRequest;
import com.pribevan.mars.net.marsagent.request.telephone.RequestTelephoneVerifyStatusRequest;
import com.pribevan.mars.net.marsagent.request.telephone.StartTelephoneBindRequest;
import com.pribevan.mars.net.marsagent.request.telephone.TelephoneVerifyPassRequest;

/**
 * Request factory for the queue. It turns a PROTOCOL_* id into the matching NetRequest and holds
 * the shared protocol ids, key names and status codes.
 */
public class MarsNetworkAgent extends HttpRequestQueue {
    /**
     * Operating-system codes. Only two are defined, Android as 1 and iOS as 2, so no other
     * platform has a code here.
     */
    public static final int OS_ANDROID = 1;
    public static final int OS_IOS = 2;

    /**
     * Protocol ids are the values buildRequest switches on. Any id that gets a case must differ
     * from every other case id, because Java rejects duplicate case labels at compile time. In
     * this first group, PROTOCOL_LOGIN_SESSION (9) has no case in buildRequest, so asking for it
     * returns null.
     */
    public static final int PROTOCOL_REQUEST_SETTINGS = 0, PROTOCOL_LOGIN_QUICKLOGIN = 1, PROTOCOL_LOGIN_ONECLICK = 2, PROTOCOL_LOGIN_ONECLICK_V2 = 3
            , PROTOCOL_LOGIN_PLAYERID = 4, PROTOCOL_LOGIN_PLATFORM = 5, PROTOCOL_SEND_LOGTOSERVER = 6, PROTOCOL_REQUEST_BINDPLATFORM = 7, PROTOCOL_LOGIN_PLATFORMV2 = 8
            , PROTOCOL_LOGIN_SESSION = 9;

    /**
     * Of these four ids, only PROTOCOL_REQUEST_UJ_ORDER_LIST (12) has a case, and it builds a
     * SendOrderListRequest. Ids 10, 11 and 13 make buildRequest return null.
     */
    public static final int PROTOCOL_REQUEST_UJORDER = 10, PROTOCOL_REQUEST_BILLING_VERIFY = 11, PROTOCOL_REQUEST_UJ_ORDER_LIST = 12
            , PROTOCOL_REQUEST_ALL_PRODUCT_ID = 13;

    /**
     * Builds a ModifyPlayerIdPasswordRequest with the PasswordModifying progress text. It is not
     * added to activeIds.
     */
    public static final int PROTOCOL_MODIFY_PLAYERID_PASSWORD = 14;
    /**
     * Id 15 builds a GetTokenRequest with the ujwebbillingCreate progress text. Id 16 builds a
     * NicknameSetRequest with no progress text.
     */
    public static final int PROTOCOL_REQUEST_WEB_BILLING_TOKEN_GET = 15, PROTOCOL_NICKNAME_SET = 16;
    /**
     * Has no case in buildRequest, so building this id returns null.
     */
    public static final int PROTOCOL_REQUEST_SUBSCRIPTION_VERIFY = 17;
    /**
     * Builds an UnbindPlatformRequest with the Authing text, the same text the bind request uses.
     */
    public static final int PROTOCOL_REQUEST_UNBINDPLATFORM = 18;
    /**
     * Builds a LoginExistPlatformRequest and is one of the login ids the constructor adds to
     * activeIds.
     */
    public static final int PROTOCOL_LOGIN_EXIST_PLATFORM = 19;

    /**
     * Phone registration ids. The start id is 26 and the status id is 25, so the numbers do not
     * follow the order of declaration, and ids 20 to 24 are not used anywhere in this class.
     */
    public static final int PROTOCOL_REQUEST_START_TELEPHONE_BIND = 26, PROTOCOL_REQUEST_TELEPHONE_VERIFY_STATUS = 25; /*電話註冊*/
    public static final int PROTOCOL_REQUEST_DO_TELEPHONE_BIND = 27; /*電話綁定*/
    /**
     * Password check step of phone login. Neither this id nor 29 shows progress text.
     */
    public static final int PROTOCOL_REQUEST_TELEPHONE_VERIFY_PASS = 28; /*電話登入驗證密碼*/
    public static final int PROTOCOL_REQUEST_DO_TELEPHONE_VERIFY_PASS = 29; /*電話登入*/

    /**
     * These two telephone ids sit at 83 and 84, inside the mail range 80 to 85. Only the SMS data
     * id (84) is added to activeIds, and its request shows a fixed English progress string instead
     * of a string resource.
     */
    public static final int PROTOCOL_REQUEST_TELEPHONE_VERIFY_AREA_CODE = 83,PROTOCOL_REQUEST_TELEPHONE_SMS_DATA = 84;
    /**
     * Builds an UploadSessionKeyRequest with no progress text and is not in activeIds.
     */
    public static final int PROTOCOL_REQUEST_UPLOAD_SESSION_KEY = 30;

    /**
     * Id 110 is in activeIds and shows no progress text. Id 111 shows NowLoading but is not in
     * activeIds, whereas its regret counterpart 119 is.
     */
    public static final int PROTOCOL_SYNC_PGS_DATA = 110, PROTOCOL_RESET_ACCOUNT = 111;

    /**
     * Plain mail bind ids use 80 to 82 and 85, and the MoJoy mail variants use 112 to 114. In both
     * families the send step shows NowLoading, the do step shows Authing, and the status check
     * shows nothing.
     */
    public static final int PROTOCOL_REQUEST_MOJOY_MAIL_VERIFY_STATUS = 112, PROTOCOL_REQUEST_SEND_MAIL_BIND = 81, PROTOCOL_REQUEST_SEND_MOJOY_MAIL_BIND = 113;
    public static final int PROTOCOL_REQUEST_MAIL_VERIFY_STATUS = 80, PROTOCOL_REQUEST_MAIL_CONTENT_DATA = 85;

    public static final int PROTOCOL_REQUEST_DO_MAIL_BIND = 82, PROTOCOL_REQUEST_DO_MOJOY_MAIL_BIND = 114;
    /**
     * EroLabs ids 115 to 118. Purchase shows Waiting and the ecoin update shows NowLoading, while
     * order list and confirm show no progress text.
     */
    public static final int PROTOCOL_EROLABS_REQUEST_PURCHASE = 115, PROTOCOL_EROLABS_REQUEST_ORDER_LIST = 116, PROTOCOL_EROLABS_UPDATE_ECOIN = 117, PROTOCOL_EROLABS_CONFIRM_ORDER = 118;
    public static final int PROTOCOL_REGRET_RESET_ACCOUNT = 119;

    /**
     * Billing client ids run 50 to 56 with 52 unused. The create id builds a CreateOrderRequest,
     * consume repair builds an FbCheckoutRequest, get order list builds an OrderListRequest, and
     * record pending purchase builds a ReceiptRecheckRequest.
     */
    public static final int PROTOCOL_BILLING_CLIENT_VERIFY = 50, PROTOCOL_BILLING_CLIENT_CONSUME = 51, PROTOCOL_BILLING_CLIENT_CREATE = 53
            , PROTOCOL_BILLING_CLIENT_GET_ORDER_LIST = 54, PROTOCOL_BILLING_CLIENT_CONSUME_REPAIR = 55,PROTOCOL_BILLING_CLIENT_RECORD_PENDING_PURCHASE = 56;

    /**
     * None of the StoreKit ids 60 to 64 has a case, so buildRequest returns null for each of them.
     */
    public static final int PROTOCOL_STOREKIT_VERIFY = 60, PROTOCOL_STOREKIT_CONSUME = 61, PROTOCOL_STOREKIT_PRODUCT_ID = 62
            , PROTOCOL_STOREKIT_CREATE = 63, PROTOCOL_STOREKIT_GET_ORDER_LIST = 64;

    /**
     * Mobile-mail account ids 101 to 104, declared in reverse order. Login (101), request (102)
     * and forgot (104) are in activeIds; modify password (103) is not. All four show NowLoading.
     */
    public static final int PROTOCOL_FORGOT_MOBILEMAILACCOUNT = 104, PROTOCOL_MODIFY_MOBILEMAILACCOUNT_PASSWORD = 103,PROTOCOL_REQUEST_MOBILEMAILACCOUNT = 102, PROTOCOL_LOGIN_MOBILEMAILACCOUNT = 101;

    /**
     * This id has no case in buildRequest, which returns null for it. Only buildRequestWithParam
     * turns it into a request.
     */
    public static final int PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS = 999;

    /**
     * Builds a BillingInitRequest with no progress text.
     */
    public static final int PROTOCOL_GET_GOODS_LIST = 70;

    /**
     * Both user-rule ids are in activeIds, and both requests show NowLoading.
     */
    public static final int PROTOCOL_ASK_USER_RULE_OUTER = 39;
    public static final int PROTOCOL_ASK_USER_RULE_INNER = 40;

    /**
     * Id 37 builds an OrderStateRequest with no progress text. Id 38 builds a GppClaimOrderRequest
     * with the VerifyOrder text.
     */
    public static final int PROTOCOL_GPP_CHECK_ORDER_INFO = 37;
    public static final int PROTOCOL_GPP_CLAIM_ORDER = 38;

    /**
     * Builds a CreateBillingOrderRequest with no progress text.
     */
    public static final int PROTOCOL_CREATE_BILLING_ORDER = 105;

    /**
     * The three ids 34 to 36 are all in activeIds, and none of their requests sets progress text.
     */
    public static final int PROTOCOL_TL_CHECK_IS_ROBOT = 34;
    public static final int PROTOCOL_TL_VERIFY_AND_SEND_MESSAGE = 35;
    public static final int PROTOCOL_TL_VERIFY_MESSAGE_AND_LOGIN = 36;

    // OneStore
    public static final int PROTOCOL_ONESTORE_CREATE_ORDER = 41, PROTOCOL_ONESTORE_VERIFY_ORDER = 42, PROTOCOL_ONESTORE_REQUEST_UJ_ORDER_LIST = 43, PROTOCOL_ONESTORE_REQUEST_ALL_PRODUCT_ID = 44;

    // 兌換序號
    public static final int PROTOCOL_GIFT_CODE_REDEEM = 75, PROTOCOL_GIFT_CODE_CHECK_GIFT_LIST = 76;

    /**
     * Key names shared by the request classes. A constant's name and its string can differ widely,
     * for example JDKEY_DEBUG_REQ_COUNTER is "drc", so search for uses by constant and not by the
     * text.
     */
    public static final String JDKEY_STATUS = "status", JDKEY_DATA = "data", JDKEY_OS = "os", JDKEY_SVRCB = "SVRCB",JDKEY_DEBUG_REQ_COUNTER = "drc";
    /**
     * JDKEY_PASSKEYS is "keys" and JDKEY_GMCMD is "cmdstr". The value is what goes on the wire,
     * not the constant name.
     */
    public static final String JDKEY_UJPASSWORD = "ujpassword", JDKEY_PASSKEYS = "keys", JDKEY_REPLY = "reply", JDKEY_GMCMD = "cmdstr";

    public static final String JDKEY_BUNDLE_NAME = "bundle_name", JDKEY_BUNDLE_VERSION = "bundle_version", JDKEY_SETTING_VERSION = "setting_version";
    /**
     * Three different password keys: JDKEY_UJPASSWORD is "ujpassword", JDKEY_PASSWORD is
     * "password" and JDKEY_NEWPASSWORD is "newujpassword". The mobile-mail account has its own old
     * and new password keys.
     */
    public static final String JDKEY_UJACCOUNT = "ujaccount", JDKEY_NEWPASSWORD = "newujpassword", JDKEY_PASSWORD = "password", JDKEY_MOBILEMAILACCOUNT = "mobilemailaccount", JDKEY_MOBILEMAILPASSWORD = "mobilemailpassword", JDKEY_NEW_MOBILEMAILPASSWORD = "newmobilemailpassword";
    public static final String JDKEY_BIGQ = "bigQuery";
    /**
     * Batch command keys: "count" for the number of commands, "cmds" for the list and "cmd" for
     * one entry.
     */
    public static final String JDKEY_BATCH_CMD_COUNT = "count", JDKEY_BATCH_CMD_LIST = "cmds", JDKEY_CMD = "cmd";
    public static final String JDKEY_SESSION = "session";
    public static final String JDKEY_PROFPHP = "profphp";
    public static final String JDKEY_USERIP = "ip";

    /**
     * Two one-letter key strings, "p" and "e", named POSTJS and PSOTEN.
     */
    public static final String POSTJS = "p", PSOTEN = "e";
    /**
     * NONE is -1, outside every protocol id and status code defined here, since all of those are 0
     * or greater.
     */
    public static final int NONE = -1;
    /**
     * Zero is the only success status. The nonzero codes fall into bands: 1 to 7 general, 190
     * Facebook, 36001 to 36011 bind, 41001 to 41010 player data, 42001 to 42003 reset, 61001 to
     * 61018 gift code, 67001 to 67048 billing, and 71001 to 71004 password.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_GET_PASSWORD_ENTITY_FAIL = 1;

    public static final int STATUS_CHECK_PASSWORD_FAIL = 2;
    public static final int STATUS_BLOCKED_TEMPORARILY = 3;
    public static final int STATUS_PARAM_ERROR = 4;
    public static final int STATUS_AUTH_FAIL = 5;
    public static final int STATUS_ACCOUNT_IS_LOCKED = 6;
    public static final int STATUS_ACCOUNT_IS_RESET = 7;

    /**
     * Stands alone between the general codes 1 to 7 and the bind band that starts at 36001.
     */
    public static final int STATUS_FACEBOOK_NOT_AUTH = 190;

    /**
     * Bind and unbind errors run from 36001 to 36011 with no gaps.
     */
    public static final int STATUS_INPUT_BIND_PARAMS_ERROR = 36001;
    public static final int STATUS_PARAM_BIND_COUNT_ERROR = 36002;

    public static final int STATUS_ALREADY_BIND = 36003;
    public static final int STATUS_UNKNOWN_BIND_OPTION = 36004;

    public static final int STATUS_CREATE_PLAYER_ENTITY_FAIL = 36005;
    public static final int STATUS_EXECUTE_FUNCTION_FAIL = 36006;

    public static final int STATUS_ALREADY_BIND_OTHER = 36007; // 代表綁定至之前已經綁過之帳號
    public static final int STATUS_UNBIND_ACCOUNT_NOT_MATCH = 36008;

    public static final int STATUS_UNBIND_UID_NOT_MATCH = 36009;
    public static final int STATUS_NOT_BIND = 36010;

    public static final int STATUS_BIND_ACCOUNT_ALREADY_BIND_OTHER_SNS = 36011;

    // 取得玩家資料時的錯誤碼
    public static final int STATUS_INPUT_PARAMS_ERROR = 41001;
    /**
     * The player-data band runs from 41001 to 41010 with no gaps.
     */
    public static final int STATUS_PARAM_COUNT_ERROR = 41002;

    public static final int STATUS_GET_ACCOUNT_ID_FAIL = 41003;
    public static final int STATUS_GET_PLATFORM_MGR_EXCEPTION = 41004;

    public static final int STATUS_GET_UNKNOWN_EXCEPTION = 41005;
    public static final int STATUS_GET_NETWORK_ERROR = 41006;

    public static final int STATUS_GET_NET_RESPONSE_ERROR = 41007;
    public static final int STATUS_GET_SERVICE_ERROR = 41008;

    public static final int STATUS_PLAYER_NOT_LOGIN = 41009;
    public static final int STATUS_TOO_MANY_REQUEST = 41010; // 太多請求

    // RESET ACCOUNT ERROR
    public static final int STATUS_ACCOUNT_NOT_RESET = 42001;
    /**
     * Errors from undoing an account reset; the band starts at 42001 with
     * STATUS_ACCOUNT_NOT_RESET.
     */
    public static final int STATUS_REGRET_RESET_TIMEOUT = 42002;
    public static final int STATUS_REGRET_PLAYERID_IS_EMPTY = 42003;


    /**
     * Gift-code errors run 61001 to 61018. 61016 is not defined, and 61018 is declared before
     * 61017.
     */
    public static final int STATUS_UNKNOWN_GIFT_CODE_TYPE = 61001; //未知的兌換序號類型
    public static final int STATUS_GIFT_CODE_LOT_IS_EXISTS = 61002; //該批號已存在
    public static final int STATUS_GIFT_CODE_IS_EXISTS = 61003; //該序號已存在
    public static final int STATUS_GIFT_CODE_USED = 61004; //該兌換序號已遭使用
    public static final int STATUS_GIFT_CODE_CHAR_REACHED_ENTER_TIME = 61005; //該角色已達可使用上限
    public static final int STATUS_GIFT_CODE_FORMAT_IS_NOT_CORRECT = 61006; //序號格式不正確
    public static final int STATUS_EXCHANGE_GIFT_CODE_COOL_DOWN = 61007; //兌換冷卻中
    public static final int STATUS_GIFT_CODE_LOT_NOT_FOUND = 61008; //查無兌換序號批號資料
    public static final int STATUS_GIFT_CODE_NOT_FOUND = 61009; //查無兌換序號
    public static final int STATUS_GIFT_CODE_NOT_ENABLED = 61010; //該兌換序號尚未被啟用
    public static final int STATUS_GIFT_CODE_RECEIVED = 61011;
    public static final int STATUS_GIFT_CODE_INVALID_INPUT_PARAMS = 61012; //無效的輸入參數
    public static final int STATUS_GIFT_CODE_EXPIRED = 61013; //該兌換序號已過期
    public static final int STATUS_GIFT_CODE_NOT_ELIGIBLE = 61014; //很抱歉，您不符合該兌換序號的資格
    public static final int STATUS_GIFT_CODE_EXCEEDED_AVAILABLE_COUNT = 61015; //批號所有序號已使用完畢
    /**
     * Declared ahead of 61017, so sorting by value puts STATUS_GIFT_CODE_WRONG_SERVER before this
     * one.
     */
    public static final int STATUS_GIFT_CODE_DUPLICATE = 61018; //兌換序號重複

    public static final int STATUS_GIFT_CODE_WRONG_SERVER = 61017; //該兌換券請於其專用伺服器進行兌換
    // 67000~67999 支歔的交易
    public static final int STATUS_UNKNOWN_ACTION = 67001;
    /**
     * Billing errors start at 67001 with STATUS_UNKNOWN_ACTION and run to 67048.
     */
    public static final int STATUS_GET_PARAMS_FOR_CREATE_ORDER_FAIL = 67002;
    public static final int STATUS_GET_ITEM_INFO_FAIL = 67003;
    public static final int STATUS_UNKNOWN_PLATFORM = 67004;
    public static final int STATUS_CREATE_UJ_ORDER_FAIL = 67005;
    public static final int STATUS_ORDER_ALREADY_EXISTS = 67006;
    public static final int STATUS_CREATE_ENTITY_FAIL = 67007;
    public static final int STATUS_GET_PARAMS_FOR_VERIFY_ANDROID_ORDER_FAIL = 67008;
    public static final int STATUS_ORDER_NOT_FOUND = 67009;
    public static final int STATUS_GET_ENTITY_FAIL = 67010;
    public static final int STATUS_PRODUCT_ID_NOT_MATCH = 67011;

    public static final int STATUS_BUYER_PLAYER_ID_NOT_MATCH = 67012;
    public static final int STATUS_UPDATE_UJ_ORDER_FAIL = 67013;
    public static final int STATUS_OFFER_PRODUCT_FAIL = 67014;
    public static final int STATUS_GET_PARAMS_FOR_VERIFY_IOS_ORDER_FAIL = 67015;
    public static final int STATUS_GET_PARAMS_FOR_UPDATE_ORDER_FAIL = 67016;
    public static final int STATUS_CHECK_SIGNATURE_FAIL = 67017;
    public static final int STATUS_ALREADY_OFFER_PRODUCT = 67018;
    public static final int STATUS_UJ_ORDER_ID_IS_EMPTY = 67019;
    public static final int STATUS_LOAD_ORDER_LIST_FAIL = 67020;
    public static final int STATUS_GET_ALL_PRODUCT_ID_FAIL = 67021;
    public static final int STATUS_GOOGLE_RSA_KEY_NOT_MATCH = 67022;
    public static final int STATUS_CHARACTER_NOT_EXIST = 67023;

    public static final int STATUS_LOAD_CHARACTER_DATA_LIST_FAIL = 67024;
    public static final int STATUS_GET_PARAMS_FOR_GET_ORDER_LIST_FAIL = 67025;
    public static final int STATUS_MISS_SOME_CHARACTER_DATA = 67026;
    public static final int STATUS_GET_PARAMS_FOR_VERIFY_IOS_SUBSCRIPTION_FAIL = 67027;
    public static final int STATUS_LOAD_SUBSCRIPTION_LIST_FAIL = 67028;
    public static final int STATUS_SUBSCRIPTION_ALREADY_EXISTS = 67029;
    public static final int STATUS_PAY_PRODUCT_ID_IS_EMPTY = 67030;
    public static final int STATUS_RENEWABLE_SUBSCRIPTION_NOT_FOUND = 67031;
    public static final int STATUS_PLAYER_ID_IS_EMPTY = 67032;
    public static final int STATUS_COME_FROM_BAN_COUNTRY = 67033;

    public static final int STATUS_GET_BILLING_ORDER_LIST_ENTITY_FAILED = 67034;
    public static final int STATUS_INVALID_ITEM = 67035;
    public static final int STATUS_ALREADY_IN_BILLING_LIST = 67036;
    public static final int STATUS_COME_FROM_BAN_IP = 67037;
    public static final int STATUS_SERVER_FORCE_CONSUME = 67038;

    public static final int STATUS_BILLING_NOT_READY = 67039;
    public static final int STATUS_GET_ITEM_ID_FAIL = 67040;
    public static final int STATUS_CREATE_HANDLE_LOST_GOLD_EVENT = 67041;

    /**
     * The codes jump from 67041 to 67044, so 67042 and 67043 are not defined here.
     */
    public static final int STATUS_THIRD_WEB_API_NO_RESPONSE = 67044;
    public static final int STATUS_THIRD_WEB_API_ERROR_RESPONSE = 67045;

    public static final int STATUS_BILLING_IS_NOT_SUPPORTED = 67046;
    public static final int STATUS_TP_ACCOUNT_IS_NOT_LOGIN = 67047;

    /**
     * The highest billing code defined in the band.
     */
    public static final int STATUS_GET_PARAMS_FOR_CHECK_ORDER_INFO = 67048;

    /**
     * Password errors run from 71001 to 71004.
     */
    public static final int STATUS_PASSWORD_FORMAT_INVALID = 71001;
    public static final int STATUS_PASSWORD_NOT_MATCH = 71002;
    public static final int STATUS_PASSWORD_IS_EMPTY = 71003;
    public static final int STATUS_PLAYER_ID_NOT_EXISTS = 71004;

    /**
     * Declared apart from the other JDKEY strings, but it is a key name like them.
     */
    public static final String JDKEY_ERROR = "error";


    public static final int BIND_NO_REPLACE = 0, BIND_OLD_ACCOUNT = 1, BIND_NEW_ACCOUNT = 2;
    public static final int NO_REPLACE = 0;
    /**
     * The SNS_* values 0 to 3 reuse the same numbers as the choice values, so a raw 1 reads as
     * SNS_BIND or CHOICE_OLD_ACCOUNT only by the field it came from.
     */
    public static final int CHOICE_OLD_ACCOUNT = 1, CHOICE_NOW_ACCOUNT = 2, SNS_LOGIN = 0, SNS_BIND = 1, SNS_UNBIND = 2, SNS_LOGIN_EXIST_ACCOUNT = 3;


    /**
     * Passes name to the HttpRequestQueue constructor first, because activeIds belongs to the
     * superclass. Then it adds nineteen ids to activeIds.
     */
    public MarsNetworkAgent(String name) {
        super(name);
        // All seven login ids go in: quick, one-click, one-click v2, player id, platform, platform
        // v2 and existing platform. Bind, unbind and session ids do not.
        activeIds.add(PROTOCOL_LOGIN_QUICKLOGIN);
        activeIds.add(PROTOCOL_LOGIN_ONECLICK);
        activeIds.add(PROTOCOL_LOGIN_ONECLICK_V2);
        activeIds.add(PROTOCOL_LOGIN_PLAYERID);
        activeIds.add(PROTOCOL_LOGIN_PLATFORM);
        activeIds.add(PROTOCOL_LOGIN_PLATFORMV2);
        activeIds.add(PROTOCOL_LOGIN_EXIST_PLATFORM);

        // Both user-rule prompts are added alongside the login ids.
        activeIds.add(PROTOCOL_ASK_USER_RULE_OUTER);
        activeIds.add(PROTOCOL_ASK_USER_RULE_INNER);

        // Three of the four mobile-mail account ids are added, along with the settings request.
        // Password change (103) is left out.
        activeIds.add(PROTOCOL_LOGIN_MOBILEMAILACCOUNT);
        activeIds.add(PROTOCOL_REQUEST_MOBILEMAILACCOUNT);
        activeIds.add(PROTOCOL_FORGOT_MOBILEMAILACCOUNT);
        activeIds.add(PROTOCOL_REQUEST_SETTINGS);

        // All three TL ids are added.
        activeIds.add(PROTOCOL_TL_CHECK_IS_ROBOT);
        activeIds.add(PROTOCOL_TL_VERIFY_AND_SEND_MESSAGE);
        activeIds.add(PROTOCOL_TL_VERIFY_MESSAGE_AND_LOGIN);

        // PGS sync and telephone SMS data are added, but none of the other telephone or mail ids
        // is.
        activeIds.add(PROTOCOL_SYNC_PGS_DATA);
        activeIds.add(PROTOCOL_REQUEST_TELEPHONE_SMS_DATA);

        // Regret reset (119) is added, but the reset request itself (111) is not.
        activeIds.add(PROTOCOL_REGRET_RESET_ACCOUNT);
    }

    /**
     * Builds a new request for methodId by switching on it, and optionally attaches progress text.
     * For example, 2 gives a LoginOneClickRequest showing GetingUserData, 6 gives a
     * SendLogToServerRequest with no text, and 60 matches no case and gives null. Callers must
     * check for null before using the result.
     */
    @Override
    public NetRequest buildRequest(int methodId) {
        // Stays null for any id without a case, including 999, which needs buildRequestWithParam.
        NetRequest req = null;
        switch (methodId) {
            case PROTOCOL_LOGIN_QUICKLOGIN:
                // Every case passes the same constant 1002 to its constructor, so changing it in
                // one case affects only that request type.
                req = new LoginQuickRequest(1002);
                // showProgress is called right after construction, so req is never null here.
                // Progress text comes from UjTools.GetStringResource by key, such as
                // "NowLogining".
                req.showProgress(UjTools.GetStringResource("NowLogining"));
                break;
            case PROTOCOL_LOGIN_ONECLICK:
                req = new LoginOneClickRequest(1002);
                req.showProgress(UjTools.GetStringResource("GetingUserData"));
                break;
            case PROTOCOL_LOGIN_ONECLICK_V2:
                req = new LoginOneClickV2Request(1002);
                req.showProgress(UjTools.GetStringResource("GetingUserData"));
                break;
            case PROTOCOL_LOGIN_PLAYERID:
                req = new LoginPlayerIdRequest(1002);
                req.showProgress(UjTools.GetStringResource("GetingUserData"));
                break;
            case PROTOCOL_LOGIN_PLATFORM:
                req = new LoginPlatformRequest(1002);
                req.showProgress(UjTools.GetStringResource("Authing"));
                break;
            case PROTOCOL_LOGIN_PLATFORMV2:
                req = new LoginPlatformV2Request(1002);
                req.showProgress(UjTools.GetStringResource("Authing"));
                break;
            case PROTOCOL_LOGIN_EXIST_PLATFORM:
                req = new LoginExistPlatformRequest(1002);
                req.showProgress(UjTools.GetStringResource("Authing"));
                break;
            // Log upload sets no progress text, unlike the login cases above.
            case PROTOCOL_SEND_LOGTOSERVER:
                req = new SendLogToServerRequest(1002);
                break;
            case PROTOCOL_REQUEST_BINDPLATFORM:
                req = new BindPlatformRequest(1002);
                req.showProgress(UjTools.GetStringResource("Authing"));
                break;
            case PROTOCOL_REQUEST_UNBINDPLATFORM:
                req = new UnbindPlatformRequest(1002);
                req.showProgress(UjTools.GetStringResource("Authing"));
                break;
            // The settings request sets no progress text, even though its id is in activeIds.
            case PROTOCOL_REQUEST_SETTINGS:
                req = new SettingsRequest(1002);
                break;
            case PROTOCOL_REQUEST_UPLOAD_SESSION_KEY:
                req = new UploadSessionKeyRequest(1002);
                break;

            case PROTOCOL_REQUEST_START_TELEPHONE_BIND:
                req = new StartTelephoneBindRequest(1002);
                req.showProgress(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_REQUEST_TELEPHONE_VERIFY_STATUS:
                req = new RequestTelephoneVerifyStatusRequest(1002);
                break;
            case PROTOCOL_REQUEST_DO_TELEPHONE_BIND:
                req = new DoTelephoneBindRequest(1002);
                req.showProgress(UjTools.GetStringResource("Authing"));
                break;
            case PROTOCOL_REQUEST_TELEPHONE_VERIFY_PASS:
                req = new TelephoneVerifyPassRequest(1002);
                break;
            case PROTOCOL_REQUEST_DO_TELEPHONE_VERIFY_PASS:
                req = new DoTelephoneVerifyPassRequest(1002);
                break;
            // Id 12 builds a SendOrderListRequest.
            case PROTOCOL_REQUEST_UJ_ORDER_LIST:
                req = new SendOrderListRequest(1002);
                break;
            // Id 70 builds a BillingInitRequest.
            case PROTOCOL_GET_GOODS_LIST:
                req = new BillingInitRequest(1002);
                break;
            case PROTOCOL_MODIFY_PLAYERID_PASSWORD:
                req = new ModifyPlayerIdPasswordRequest(1002);
                req.showProgress(UjTools.GetStringResource("PasswordModifying"));
                break;
            case PROTOCOL_REQUEST_WEB_BILLING_TOKEN_GET:
                req = new GetTokenRequest(1002);
                req.showProgress(UjTools.GetStringResource("ujwebbillingCreate"));
                break;

            case PROTOCOL_NICKNAME_SET:
                req = new NicknameSetRequest(1002);
                break;

            case PROTOCOL_REQUEST_TELEPHONE_VERIFY_AREA_CODE:
                req = new RequestTelephoneVerifyAreaCodeRequest(1002);
                req.showProgress(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_REQUEST_MAIL_VERIFY_STATUS:
                req = new RequestMailVerifyStatusRequest(1002);
                break;
            case PROTOCOL_REQUEST_SEND_MAIL_BIND:
                req = new SendMailBindRequest(1002);
                req.showProgress(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_REQUEST_DO_MAIL_BIND:
                req = new DoMailBindRequest(1002);
                req.showProgress(UjTools.GetStringResource("Authing"));
                break;
            case PROTOCOL_REQUEST_MAIL_CONTENT_DATA:
                req = new RequestMailContentDataRequest(1002);
                // This case and the telephone SMS case pass a fixed English string instead of a
                // resource key, so the text is not localized through GetStringResource.
                req.showProgress("Waiting for MSDK server ...");
                break;
            case PROTOCOL_REQUEST_TELEPHONE_SMS_DATA:
                req = new RequestTelephoneSmsDataRequest(1002);
                req.showProgress("Waiting for MSDK server ...");
                break;
            case PROTOCOL_REQUEST_MOJOY_MAIL_VERIFY_STATUS:
                req = new RequestMoJoyMailVerifyStatusRequest(1002);
                break;
            case PROTOCOL_REQUEST_SEND_MOJOY_MAIL_BIND:
                req = new SendMoJoyMailBindRequest(1002);
                req.showProgress(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_REQUEST_DO_MOJOY_MAIL_BIND:
                req = new DoMoJoyMailBindRequest(1002);
                req.showProgress(UjTools.GetStringResource("Authing"));
                break;
            // Waiting is also the text the billing consume request uses.
            case PROTOCOL_EROLABS_REQUEST_PURCHASE:
                req = new EroLabsRequestPurchaseRequest(1002);
                req.showProgress(UjTools.GetStringResource("Waiting"));
                break;
            case PROTOCOL_EROLABS_REQUEST_ORDER_LIST:
                req = new EroLabsRequestOrderListRequest(1002);
                break;
            case PROTOCOL_EROLABS_UPDATE_ECOIN:
                req = new EroLabsUpdateEcoinRequest(1002);
                req.showProgress(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_EROLABS_CONFIRM_ORDER:
                req = new EroLabsConfirmOrderRequest(1002);
                break;
            case PROTOCOL_SYNC_PGS_DATA:
                req = new SyncPgsDataRequest(1002);
                break;
            case PROTOCOL_RESET_ACCOUNT:
                req = new ResetAccountRequest(1002);
                req.showProgress(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_REGRET_RESET_ACCOUNT:
                req = new RegretResetAccountRequest(1002);
                req.showProgress(UjTools.GetStringResource("NowLoading"));
                break;

            case PROTOCOL_ASK_USER_RULE_OUTER:
                req = new AskUserRuleOuterRequest(1002);
                req.showProgress(UjTools.GetStringResource("NowLoading"));
                break;

            case PROTOCOL_ASK_USER_RULE_INNER:
                req = new AskUserRuleInnerRequest(1002);
                req.showProgress(UjTools.GetStringResource("NowLoading"));
                break;

            case PROTOCOL_LOGIN_MOBILEMAILACCOUNT:
                req = new LoginMobileMailRequest(1002);
                req.showProgress(UjTools.GetStringResource("NowLoading"));
                break;

            case PROTOCOL_REQUEST_MOBILEMAILACCOUNT:
                req = new RequestMobileMailAccountRequest(1002);
                req.showProgress(UjTools.GetStringResource("NowLoading"));
                break;

            case PROTOCOL_FORGOT_MOBILEMAILACCOUNT:
                req = new ForgotMobileMailAccountRequest(1002);
                req.showProgress(UjTools.GetStringResource("NowLoading"));
                break;

            case PROTOCOL_MODIFY_MOBILEMAILACCOUNT_PASSWORD:
                req = new ModifyMobileMailPasswordRequest(1002);
                req.showProgress(UjTools.GetStringResource("NowLoading"));
                break;

            // The RequestUJOrder text is shared with the OneStore create case. The class built
            // here is CreateOrderRequest.
            case PROTOCOL_BILLING_CLIENT_CREATE:
                req = new CreateOrderRequest(1002);
                req.showProgress(UjTools.GetStringResource("RequestUJOrder"));
                break;

            // VerifyOrder is shared by this case, the OneStore verify case and the GPP claim case.
            case PROTOCOL_BILLING_CLIENT_VERIFY:
                req = new BillingClientVerifyRequest(1002);
                req.showProgress(UjTools.GetStringResource("VerifyOrder"));
                break;

            case PROTOCOL_BILLING_CLIENT_CONSUME:
                req = new BillingClientConsumeRequest(1002);
                req.showProgress(UjTools.GetStringResource("Waiting"));
                break;

            // The consume-repair id builds an FbCheckoutRequest with no progress text.
            case PROTOCOL_BILLING_CLIENT_CONSUME_REPAIR:
                req = new FbCheckoutRequest(1002);
                break;
            case PROTOCOL_BILLING_CLIENT_GET_ORDER_LIST:
                req = new OrderListRequest(1002);
                break;
            // The pending-purchase id builds a ReceiptRecheckRequest with no progress text.
            case PROTOCOL_BILLING_CLIENT_RECORD_PENDING_PURCHASE:
                req = new ReceiptRecheckRequest(1002);
                break;

            case PROTOCOL_ONESTORE_CREATE_ORDER:
                req = new OneStoreCreateOrderRequest(1002);
                req.showProgress(UjTools.GetStringResource("RequestUJOrder"));
                break;

            case PROTOCOL_ONESTORE_VERIFY_ORDER:
                req = new OneStoreVerifyOrderRequest(1002);
                req.showProgress(UjTools.GetStringResource("VerifyOrder"));
                break;

            case PROTOCOL_ONESTORE_REQUEST_UJ_ORDER_LIST:
                req = new OneStoreRequestUjOrderListRequest(1002);
                break;

            case PROTOCOL_ONESTORE_REQUEST_ALL_PRODUCT_ID:
                req = new OneStoreRequestAllProductIdRequest(1002);
                break;

            // Gift-code redeem and gift-list check both build requests with no progress text.
            case PROTOCOL_GIFT_CODE_REDEEM:
                req = new GiftCodeRequest(1002);
                break;
            case PROTOCOL_GIFT_CODE_CHECK_GIFT_LIST:
                req = new GiftCodeCheckGiftListRequest(1002);
                break;

            // The check-order-info id builds an OrderStateRequest.
            case PROTOCOL_GPP_CHECK_ORDER_INFO:
                req = new OrderStateRequest(1002);
                break;

            // The braces only open a block scope and do not change how this case behaves.
            case PROTOCOL_CREATE_BILLING_ORDER: {
                req = new CreateBillingOrderRequest(1002);
                break;
            }

            case PROTOCOL_GPP_CLAIM_ORDER:
                req = new GppClaimOrderRequest(1002);
                req.showProgress(UjTools.GetStringResource("VerifyOrder"));
                break;


            // The three TL cases build requests without progress text.
            case PROTOCOL_TL_CHECK_IS_ROBOT:
                req = new TlCheckRobotRequest(1002);
                break;
            case PROTOCOL_TL_VERIFY_AND_SEND_MESSAGE:
                req = new TlVerifySendMessageRequest(1002);
                break;
            case PROTOCOL_TL_VERIFY_MESSAGE_AND_LOGIN:
                req = new TlVerifyMessageAndLoginRequest(1002);
                break;
        }
        // Returns null when no case matched, so for unmapped ids the caller gets nothing to send.
        return req;
    }

    /**
     * Handles only ids whose constructors need an extra integer, which here is just
     * PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS (999). Any other methodId returns null, even one
     * buildRequest would accept, such as 1.
     */
    @Override
    public NetRequest buildRequestWithParam(int methodId, int param) {
        NetRequest req = null;
        switch (methodId) {
            case PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS:
                // param is forwarded unchanged as the second constructor argument, after 1002. No
                // progress text is set.
                req = new AdditionalProtocolsRequest(1002, param);
                break;
        }
        // Null for every methodId except 999.
        return req;
    }


}

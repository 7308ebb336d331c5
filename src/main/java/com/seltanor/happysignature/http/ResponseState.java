/*
 * Lists the response codes the server puts in a reply's "code" field, each held as a string.
 * HttpUtil compares replies against RESULT_SUCCESS, RESULT_SIGN_FAIL and RESULT_SYSTEM_ERROR.
 */
package com.seltanor.happysignature.http;

public enum ResponseState {
    //操作成功
    RESULT_SUCCESS("0"),

    //操作异常
    RESULT_ERROR("-1"),

    //操作错误
    RESULT_SYSTEM_ERROR("500"),

    //签名异常
    RESULT_SIGN_FAIL("-2"),

    //锁定
    RESULT_LOCK("1"),

    //已操作
    RESULT_OPERATED("2"),

    //程序出错
    RESULT_PROCESS_ERROR("3"),

    //余量不足
    RESULT_ENOUGH_ERROR("4"),

    //无用户
    CLIENT_NONE("5"),

    CLIENT_LOGIN_ERROR("1001"),
    CLIENT_LOGIN_SUCCESS("1002"),
    CLIENT_REGISTER_PHONE_ERROR("1003"),
    CLIENT_REGISTER_NIKENAME_ERROR("1004"),
    CLIENT_REGISTER_SUCCESS("1005"),
    CLIENT_PHONE_NONE("10051"),

    SMS_SEND_SUCCESS("sms_200"),
    SMS_SEND_OFTEN("sms_416"),
    SMS_SEND_ERROR("sms_500"),

    SMS_CHECK_SUCCESS("sms_check_200"),
    SMS_CHECK_ERROR("sms_check_500"),
    
    CLIENT_RESETPASSWORD_SUCCESS("1006"),
    CLIENT_RESETPASSWORD_ERROR("1007"),

    END("9999");
    public String code;

    ResponseState(String code) {
        this.code = code;
    }

    /**
     * Linear scan over values() with String.equals, so the match is exact and case-sensitive. An
     * unknown or null code returns null, so callers must check the result before switching on it.
     */
    public static ResponseState get(String code) {
        for (ResponseState responseState : values()) {
            if (responseState.code.equals(code)) return responseState;
        }
        return null;
    }
}

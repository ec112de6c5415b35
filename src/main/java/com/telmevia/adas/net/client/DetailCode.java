/*
 * Integer result codes carried in the code field of a server response. HttpTemplate treats
 * SUCCESS_CODE (0) as success and sends every other code to the error path. The remaining
 * constants name specific server failures: registration, verification code, login and device
 * binding.
 */
package com.telmevia.adas.net.client;

public class DetailCode {

    /**
     * OK
     */
    public static final int SUCCESS_CODE = 0;

    /**
     * 手机号已注册
     */
    public static final int PHONE_NUMBER_EXIST=104;

    /**
     * 验证码已过期
     */
    public static final int VAILD_CODE_EXPIRE=105;

    /**
     * 验证码不正确
     */
    public static final int VAILD_CODE_NOT_EXPECT=106;

    /**
     * 用户不存在
     */
    public static final int VAILD_USER_NAME_NOT_EXIST=107;

    /**
     * 密码不正确
     */
    public static final int VAILD_USER_PASS_NOT_EXPECT=108;

    /**
     * 短信发送失败
     */
    public static final int SMS_FAIL=109;

    /**
     * 用户已经绑定
     */
    public static final int BIND_ERROR_USER_ALREADY_BIND = 110;

    /**
     * Adas已经绑定
     */
    public static final int BIND_ERROR_ADAS_ALREADY_BIND = 111;

    /**
     * 用户未绑定车机
     */
    public static final int BIND_ERROR_USER_NOT_BIND = 112;

    /**
     * 车机不存在
     */
    public static final int BIND_ERROR_ADAS_NOT_EXIST = 113;




}

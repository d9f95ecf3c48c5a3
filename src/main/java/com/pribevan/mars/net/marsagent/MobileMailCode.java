package com.pribevan.mars.net.marsagent;

/**
 * Values of the "code" field a mobile-mail reply carries beside status 0.
 */
public class MobileMailCode {
    /** The login, password change or password reset was done. */
    public static final String SUCCESS = "SUCCESS";
    /** The account was created and waits for the player to open the verification mail. */
    public static final String MAIL_VERIFY = "MAIL_VERIFY";
}

package com.pribevan.mars.view.rview.singledata;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.mail.MoJoyMailVerify;

/**
 * A row of the user center or account menu, by menu type: 0 link account, 1 account, 2 news,
 * 3 fan page, 4 customer service, 5 FAQ, 6 privacy policy, 7 terms, 8 change password, 9 switch
 * account, 10 phone verify, 11 email verify, 12 MoJoy email verify, 13 delete account.
 */
public class SingleUserCenterItem {
    /** The title's string key for each menu type. */
    private static final String[] TITLE_KEYS = {
            "title_bind_account", "title_acc_profile", "menu_title_news", "title_fan_page",
            "menu_title_custom_service", "menu_title_faq", "privacyPolicy", "provisiontext",
            "title_change_pwd", "main_changeaccount", "title_phone_vertify", "title_email_verify",
            "text_mojoyverify", "menu_title_delete_account"
    };

    public int menuType;
    /** Whether the row shows the linked or verified status icon. */
    public boolean enableLinkedStatus = false;

    public SingleUserCenterItem(int menuType) {
        this.menuType = menuType;
    }

    public String getMenuTitle() {
        if (menuType < 0 || menuType >= TITLE_KEYS.length) {
            return "";
        }
        return UjTools.GetStringResource(TITLE_KEYS[menuType]);
    }

    /**
     * Link account: any platform linked; the verify rows: that verification done.
     */
    public boolean isLinked() {
        switch (menuType) {
            case 0:
                return LoginMgr.Instance().IsBindAnyPlatform();
            case 10:
                return TelephoneVerify.Instance().IsVerified();
            case 11:
                return MailVerify.Instance().IsVerified();
            case 12:
                return MoJoyMailVerify.Instance().IsVerified();
            default:
                return false;
        }
    }
}

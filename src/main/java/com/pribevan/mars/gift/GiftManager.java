package com.pribevan.mars.gift;

import com.pribevan.mars.core.MarsMain;

/**
 * Hands the gift-code results (protocols 75 redeem and 76 count) to the host on the Mars
 * platform ("1"). The server decides; a failed request comes with its error code as the status.
 */
public class GiftManager {
    /** {status, giftToken, giftCount} */
    public static final String GIFT_CODE_RESULT = "75";
    /** {status, giftCount} */
    public static final String GIFT_COUNT_RESULT = "76";

    private static GiftManager instance = null;

    public static GiftManager Instance() {
        if (instance == null) {
            instance = new GiftManager();
        }
        return instance;
    }

    public void onGiftCodeResult(int status, String giftToken, int giftCount) {
        MarsMain.Instance().SendMessage("1", GIFT_CODE_RESULT,
                new String[]{String.valueOf(status), giftToken, String.valueOf(giftCount)});
    }

    public void onGiftCountResult(int status, int giftCount) {
        MarsMain.Instance().SendMessage("1", GIFT_COUNT_RESULT,
                new String[]{String.valueOf(status), String.valueOf(giftCount)});
    }
}

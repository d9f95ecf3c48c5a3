package com.pribevan.mars.erolabs;

import com.pribevan.mars.core.MarsMain;

/**
 * Hands the results of the EroLabs requests (protocols 115 to 118) to the host on the Pribevan
 * platform ("3"). A non-zero status has already gone to MarsAgentErrorHandler.
 */
public class EroLabsMgr {
    /** {status, erolabsResultCode, designId, count} */
    public static final String EROLABS_REQUEST_PURCHASE_RESULT = "115";
    /** {count} */
    public static final String EROLABS_ORDER_LIST_RESULT = "116";
    /** {status, erolabsResultCode, ecoin} */
    public static final String EROLABS_UPDATE_ECOIN_RESULT = "117";
    /** {} */
    public static final String EROLABS_FINISH_PURCHASE_RESULT = "118";
    /** {status, erolabsResultCode, ecoin, productCode, productCount}: the game may go on to buy */
    public static final String EROLABS_UPDATE_ECOIN_AND_PURCHASE_RESULT = "119";

    private static EroLabsMgr instance = null;

    public static EroLabsMgr Instance() {
        if (instance == null) {
            instance = new EroLabsMgr();
        }
        return instance;
    }

    public void SendRequestPurchaseResult(int status, String erolabsResultCode, String designId, int count) {
        send(EROLABS_REQUEST_PURCHASE_RESULT, String.valueOf(status), erolabsResultCode, designId, String.valueOf(count));
    }

    public void SendOrderListResult(int count) {
        send(EROLABS_ORDER_LIST_RESULT, String.valueOf(count));
    }

    public void SendUpdateEcoinResult(int status, String erolabsResultCode, int ecoin) {
        send(EROLABS_UPDATE_ECOIN_RESULT, String.valueOf(status), erolabsResultCode, String.valueOf(ecoin));
    }

    public void SendUpdateEcoinAndPurchaseResult(int status, String erolabsResultCode, int ecoin, String productCode, int productCount) {
        send(EROLABS_UPDATE_ECOIN_AND_PURCHASE_RESULT, String.valueOf(status), erolabsResultCode, String.valueOf(ecoin),
                productCode, String.valueOf(productCount));
    }

    public void SendFinishPurchaseResult() {
        send(EROLABS_FINISH_PURCHASE_RESULT);
    }

    private void send(String code, String... args) {
        MarsMain.Instance().SendMessage("3", code, args);
    }
}

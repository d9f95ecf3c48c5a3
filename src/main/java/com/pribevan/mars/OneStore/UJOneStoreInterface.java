package com.pribevan.mars.OneStore;

import com.pribevan.mars.core.MarsMain;

/**
 * Hands the results of the OneStore order requests (protocols 41 to 44) to the host on the
 * Pribevan platform ("3"). Each message holds the status first, then the request's values; a
 * failure's values are its status.
 */
public class UJOneStoreInterface {
    /** {status, productId, ujOrderId} */
    public static final String ONESTORE_CREATE_ORDER_RESULT = "41";
    /** {status, orderListCount} */
    public static final String ONESTORE_VERIFY_ORDER_RESULT = "42";
    /** {status, orderListCount} */
    public static final String ONESTORE_UJ_ORDER_LIST_RESULT = "43";
    /** {status, productId, ...} */
    public static final String ONESTORE_ALL_PRODUCT_ID_RESULT = "44";

    private static UJOneStoreInterface instance = null;

    public static UJOneStoreInterface Instance() {
        if (instance == null) {
            instance = new UJOneStoreInterface();
        }
        return instance;
    }

    public void PassCreateOrderResult(int status, String[] data) {
        pass(ONESTORE_CREATE_ORDER_RESULT, status, data);
    }

    public void PassVerifyOrderResult(int status, String[] data) {
        pass(ONESTORE_VERIFY_ORDER_RESULT, status, data);
    }

    public void PassRequestUJOrderListResult(int status, String[] data) {
        pass(ONESTORE_UJ_ORDER_LIST_RESULT, status, data);
    }

    public void PassRequestAllProductIDResult(int status, String[] data) {
        pass(ONESTORE_ALL_PRODUCT_ID_RESULT, status, data);
    }

    private void pass(String code, int status, String[] data) {
        String[] args = new String[data.length + 1];
        args[0] = String.valueOf(status);
        System.arraycopy(data, 0, args, 1, data.length);
        MarsMain.Instance().SendMessage("3", code, args);
    }
}

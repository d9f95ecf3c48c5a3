/*
 * Binds user center menu items to rows. Drawing, sizing and taps come from UJRViewAdapterBase and
 * its added delegates.
 */
package com.pribevan.mars.view.rview;

import android.content.Context;

import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

import java.util.List;

public class UJUserCenterItemAdapter extends UJRViewAdapterBase<SingleUserCenterItem> {
    public UJUserCenterItemAdapter(Context context, List<SingleUserCenterItem> items) {
        super(context, items);
    }
}

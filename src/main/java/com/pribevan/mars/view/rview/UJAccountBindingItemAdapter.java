/*
 * Binds sign-in platform items to rows. Drawing, sizing and taps all come from UJRViewAdapterBase
 * and the delegates added to it.
 */
package com.pribevan.mars.view.rview;

import android.content.Context;

import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.singledata.SinglePlatformItem;

import java.util.List;

public class UJAccountBindingItemAdapter extends UJRViewAdapterBase<SinglePlatformItem> {
    public UJAccountBindingItemAdapter(Context context, List<SinglePlatformItem> items) {
        super(context, items);
    }
}

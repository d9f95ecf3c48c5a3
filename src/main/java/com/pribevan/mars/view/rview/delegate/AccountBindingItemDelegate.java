package com.pribevan.mars.view.rview.delegate;

import com.pribevan.mars.view.rview.base.UJRViewItemDelegate;
import com.pribevan.mars.view.rview.singledata.SinglePlatformItem;

/**
 * Draws the platform rows of a UJAccountBindingItemAdapter; each list gives its own row.
 */
public abstract class AccountBindingItemDelegate extends UJRViewItemDelegate<SinglePlatformItem> {
}

package com.pribevan.mars.googlebilling.client;

import androidx.lifecycle.MutableLiveData;

/**
 * A value that observers watch: setValue (main thread only) hands each new value to them.
 */
public class ValueLiveData<T> extends MutableLiveData<T> {
}

package com.belronor.android.framework.ui.utils;

/**
 * An item of a list preference: string resource ids of its shown name and of its stored value.
 */
public interface IHaveNameAndValueIds {

    int getNameResId();

    int getValueResId();
}

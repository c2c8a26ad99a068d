package com.belronor.android.framework.ui.settings;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.belronor.android.framework.ui.utils.IHaveNameAndValueIds;

import java.util.List;

/**
 * A list preference over a list of elements, each giving the string resources of its shown name
 * and of its stored value. A stored value that matches no element is resolved by the subclass.
 *
 * @param <T> type of the elements
 */
public abstract class BaseListPreference<T extends IHaveNameAndValueIds> extends ListPreference {

    public BaseListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        final List<T> elements = getPreferenceElements();
        final CharSequence[] names = new CharSequence[elements.size()];
        final CharSequence[] values = new CharSequence[elements.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = context.getString(elements.get(i).getNameResId());
            values[i] = context.getString(elements.get(i).getValueResId());
        }
        setEntries(names);
        setEntryValues(values);
        setDefaultValue(context.getString(getInitiallySelectedElement().getValueResId()));
    }

    /**
     * @return the element selected while nothing is stored
     */
    protected abstract T getInitiallySelectedElement();

    /**
     * @return the elements to choose from, in the order shown
     */
    protected abstract List<T> getPreferenceElements();

    /**
     * @param value stored value that matches no element
     * @return index of the element to select instead
     */
    protected abstract int onValueUnresolved(String value);

    /**
     * @return index of the element with the given value, -1 if there is none
     */
    protected int resolveValueToIndex(String value) {
        return findIndexOfValue(value);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        super.onSetInitialValue(restoreValue, defaultValue);

        if (resolveValueToIndex(getValue()) == -1) {
            setValueIndex(onValueUnresolved(getValue()));
        }
    }
}

/*
 * A checkbox preference whose state, once set through setCheckedEx, is reapplied each time its
 * view is created or bound.
 */
package com.jallabex.youframeeditor;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.view.ViewGroup;

class CheckBoxPreferenceEx extends CheckBoxPreference
{
    /**
     * Stays false until setCheckedEx runs, so before that every view creation or bind unchecks the
     * box.
     */
    private boolean mChecked = false;

    public CheckBoxPreferenceEx(Context context)
    {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent)
    {
        View view = super.onCreateView(parent);
        setChecked(mChecked);
        return view;
    }

    @Override
    public void onBindView(View view)
    {
        super.onBindView(view);
        setChecked(mChecked);
    }

    public void setCheckedEx(boolean checked)
    {
        mChecked = checked;
        setChecked(mChecked);
    }
}

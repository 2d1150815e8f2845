package com.jallabex.youframeeditor.controls;

import android.content.Context;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallabex.youframeeditor.vgs5.R;

/**
 * Row showing a title, a value and an arrow, for the older property screens; an empty value
 * leaves only the title and the arrow. The type number is only kept: callers tell rows apart by
 * their key.
 */
public class ValuePreference extends Preference
{
  private FrameLayout mfloPref    = null;

  private TextView    mtvTitle    = null;

  private TextView    mtvValue    = null;

  private ImageView   mivArrow    = null;

  private int         mnType      = 0;

  private String      mTitle      = "";

  private String      mValue      = "";

  public ValuePreference(Context context, int type, String title, String value)
  {
    super(context);
    mnType = type;
    mTitle = title;
    mValue = value;
  }

  @Override
  protected View onCreateView(ViewGroup parent)
  {
    LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    if(mInflater != null)
    {
      mfloPref = (FrameLayout) mInflater.inflate(R.layout.pref_text_value, parent, false);

      if(mfloPref != null)
      {
        mtvTitle = (TextView) mfloPref.findViewById(R.id.pref_title);
        mtvValue = (TextView) mfloPref.findViewById(R.id.pref_value);
        mivArrow = (ImageView) mfloPref.findViewById(R.id.pref_arrow);

        // The layout also holds the font-value view of SgTextValuePreference; it stays hidden.
        View vpValue = mfloPref.findViewById(R.id.pref_txtvalue);
        if(vpValue != null) vpValue.setVisibility(View.INVISIBLE);
        if(mtvValue != null) mtvValue.setVisibility(View.VISIBLE);
      }
    }

    return mfloPref;
  }

  @Override
  public void onBindView(View view)
  {
    super.onBindView(view);

    // The list may hand over a row another preference created, so the views are those of this row.
    mfloPref = (FrameLayout) view;
    mtvTitle = (TextView) view.findViewById(R.id.pref_title);
    mtvValue = (TextView) view.findViewById(R.id.pref_value);
    mivArrow = (ImageView) view.findViewById(R.id.pref_arrow);

    if(mtvTitle != null) mtvTitle.setText(mTitle);
    if(mtvValue != null) mtvValue.setText(mValue);
    if(mivArrow != null) mivArrow.setVisibility(View.VISIBLE);
  }

  public FrameLayout getPreferenceFrameLayout()
  {
    return mfloPref;
  }

  public void applyNewData(String value)
  {
    mValue = value;

    // the row is bound again wherever the list shows this preference now
    notifyChanged();
  }
}

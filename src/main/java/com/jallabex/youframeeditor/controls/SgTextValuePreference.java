/*
 * Shows a settings row with a title, an optional arrow and a value that is either plain text or,
 * for a font row, a font's display name drawn in that font. State lives in the fields: the
 * constructor and setFontPreference set it, and updateTitle and applyNewData change it and ask the
 * list to rebind. onBindView copies that state into whatever row view the list hands over.
 * onCreateView inflates pref_text_value and shows one of the two value views according to
 * mbIsFontPref.
 */
package com.jallabex.youframeeditor.controls;

import android.content.Context;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.utils.YouFrameFontUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.util.Locale;

public class SgTextValuePreference extends Preference
{
  private Context     mContext;
  
  private FrameLayout mfloPref    = null;

  private TextView    mtvTitle    = null;

  private TextView    mtvValue    = null;
  private TextViewPlus mvpValue = null;

  private ImageView   mivArrow    = null;

  private String      mTitle      = "";

  private String      mValue      = "";

  private boolean     mbNeedArrow = true;
  private boolean     mbIsFontPref = false;

  private String msdCardPath;
  private String mLocale;
  
  public SgTextValuePreference(Context context, String title, String value, boolean bNeedArrow)
  {
    super(context);
    mContext = context;
    mTitle = title;
    mValue = value;
    mbNeedArrow = bNeedArrow;
  }

  /**
   * Must be called before the row is bound, since its value views pick their visibility from
   * mbIsFontPref.
   */
  public void setFontPreference(boolean bSet)
  {
    mbIsFontPref = bSet;

    mLocale = Locale.getDefault().getISO3Language();
    
    // The storage root is read here once, and applyFont builds the font file path under it.
    msdCardPath = SlideTagManager.getInstance().getStoragePath();
  }

  @Override
  protected View onCreateView(ViewGroup parent)
  {
    Context mContext = getContext();   
    LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    if(mInflater != null)
    {
      // View Setting
      mfloPref = (FrameLayout) mInflater.inflate(R.layout.pref_text_value, parent, false);

      if(mfloPref != null)
      {
        mtvTitle = (TextView) mfloPref.findViewById(R.id.pref_title);
        
        mvpValue = (TextViewPlus) mfloPref.findViewById(R.id.pref_txtvalue);
        mtvValue = (TextView) mfloPref.findViewById(R.id.pref_value);
        mivArrow = (ImageView) mfloPref.findViewById(R.id.pref_arrow);

        // The two value views share one slot: a font row shows the TextViewPlus and hides the
        // plain one, a plain row does the reverse, and INVISIBLE keeps the hidden view's space.
        mvpValue.setVisibility(mbIsFontPref ? View.VISIBLE:View.INVISIBLE);
        mtvValue.setVisibility(mbIsFontPref ? View.INVISIBLE:View.VISIBLE);
      }
    }
    
    return mfloPref;
  }
  
  @Override
  public void onBindView(View view)
  {
    super.onBindView(view);

    // The list may hand over a row another preference created, so the views are those of this row,
    // with the value view of this preference's kind shown.
    mfloPref = (FrameLayout) view;
    mtvTitle = (TextView) view.findViewById(R.id.pref_title);
    mvpValue = (TextViewPlus) view.findViewById(R.id.pref_txtvalue);
    mtvValue = (TextView) view.findViewById(R.id.pref_value);
    mivArrow = (ImageView) view.findViewById(R.id.pref_arrow);
    if(mvpValue != null) mvpValue.setVisibility(mbIsFontPref ? View.VISIBLE:View.INVISIBLE);
    if(mtvValue != null) mtvValue.setVisibility(mbIsFontPref ? View.INVISIBLE:View.VISIBLE);
    
    if(mtvTitle != null) mtvTitle.setText(mTitle);
    // Only the value view matching the row's kind gets new content; the hidden one keeps whatever
    // text it had.
    if(mtvValue != null && mbIsFontPref==false) mtvValue.setText(mValue);
    if(mvpValue != null && mbIsFontPref) applyFont();
    // INVISIBLE rather than GONE keeps the arrow's space, so rows with and without it keep the
    // same layout.
    if(mivArrow != null) mivArrow.setVisibility(mbNeedArrow ? View.VISIBLE: View.INVISIBLE);
  }
  
  
  public FrameLayout getPreferenceFrameLayout()
  {
    return mfloPref;
  }
  
  public void updateTitle(String value)
  {
    mTitle = value;
    
    // the row is bound again wherever the list shows this preference now
    notifyChanged();
  }

  public void applyNewData(String value)
  {
    mValue = value;
    
    // the row is bound again wherever the list shows this preference now
    notifyChanged();
  }

  /**
   * Shows the font's display name, or blank when mValue is null or empty, and loads the typeface
   * from YouFrameDevice/Fonts under the storage root read in setFontPreference.
   */
  private void applyFont()
  {
    
    
    // mfloPref is set only in onCreateView and onBindView, so nothing happens before a row view
    // exists.
    if(mfloPref != null && mvpValue != null)
    {
      if(mValue == null || mValue.length() == 0)
      {
        mvpValue.setText("");
      }
      else
      {
        mvpValue.setText(YouFrameFontUtils.getFontDisplayName2(mValue,mContext.getString(R.string.youframe_eng),
            mContext.getString(R.string.youframe_kor)));
      }
      
      mvpValue.setFont(msdCardPath+"/YouFrameDevice/Fonts/"+mValue);
    }
  }
}

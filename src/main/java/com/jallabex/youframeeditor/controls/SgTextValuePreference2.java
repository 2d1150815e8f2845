/*
 * Draws a settings row like the plain text-value row, but sizes every part from the screen width
 * and density, against a portrait screen 1080 wide or a landscape one 1920 wide. onCreateView
 * derives margins, box sizes, the underline and the row height from a scaled base unit. It picks
 * the two-line layout for a portrait font row and writes these sizes into the inflated layout's
 * frames. Title, value and color changes only update fields and call notifyChanged. onBindView
 * finds the views of the handed-over row and fills them, and a font row shows the font's display
 * name in its own typeface.
 */
package com.jallabex.youframeeditor.controls;

import android.content.Context;
import android.preference.Preference;
import android.text.TextUtils;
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

public class SgTextValuePreference2 extends Preference
{
  private Context     mContext;
  
  private FrameLayout mfloPref    = null;

  private TextView    mtvTitle    = null;

  private TextView    mtvValue    = null;
  private TextViewPlus mvpValue = null;

  private ImageView   mivArrow    = null;
  
  private boolean     mbLandscape = false;

  private int         mnWidth;
  private float       mfDensity;
  
  private String      mTitle      = "";

  private String      mValue      = "";

  private boolean     mbNeedArrow = true;
  private boolean     mbIsFontPref = false;

  private String msdCardPath;
  private String mLocale;

  /**
   * Value text color applied to a plain row at each bind; setValueTextColor replaces it.
   */
  private int        mnColor = 0xff0a74b9;

  public SgTextValuePreference2(Context context, String title, String value, boolean bNeedArrow,
      boolean landscape, int width, float density)
  {
    super(context);
    mContext = context;
    mTitle = title;
    mValue = value;
    mbNeedArrow = bNeedArrow;
    mbLandscape = landscape;
    mnWidth = width;
    mfDensity = density;
  }
  
  

  public void setFontPreference(boolean bSet)
  {
    mbIsFontPref = bSet;

    mLocale = Locale.getDefault().getISO3Language();
    
    msdCardPath = SlideTagManager.getInstance().getStoragePath();

    // A font row is built apart in onCreateView, so the list must not swap rows with plain ones.
    if(bSet) setLayoutResource(R.layout.pref_text_value_2line);
  }

  @Override
  protected View onCreateView(ViewGroup parent)
  {
    Context mContext = getContext();   
    LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    final int deviceW = mnWidth;
    // Every size below derives from this width-scaled base of 112, so at 1080 portrait the values
    // equal the written numbers.
    int nFontSize = getCurrentVlaue(112,deviceW);
    int nTxtvalueMgnT;
    int nTxtvalueMgnR;
    int nTxtvalueW;
    int nTxtvalueH;
    int nArrowMgnT;
    int nArrowMgnR;
    int nArrowW;
    int nArrowH;
    int nUnderBarH;
    int nPrefH;
    
    if(mbLandscape)
    {
      nTxtvalueMgnT = (int)((nFontSize*0.3392857f)+0.5f);
      // At 1920 landscape this gives a value box 858 wide with a right margin of 166, and an arrow
      // 34 wide that sits 67 from the right.
      nTxtvalueMgnR = getCurrentVlaue(166,deviceW);
      nTxtvalueW = getCurrentVlaue(858,deviceW);
      nTxtvalueH = (int)((nFontSize*0.4107143f)+0.5f);
      nArrowMgnT = (int)((nFontSize*0.30357143f)+0.5f);
      nArrowMgnR = getCurrentVlaue(67,deviceW);
      nArrowW = getCurrentVlaue(34,deviceW);
      nArrowH = (int)((nFontSize*0.5535714f)+0.5f);
      nUnderBarH = (int)((nFontSize*0.035714287f)+0.5f);
      nFontSize = getCurrentVlaue(112,deviceW);
      nPrefH = (int)(nFontSize*1.25f);
    }
    else
    {
      nTxtvalueMgnT = (int)((nFontSize*0.3392857f)+0.5f);
      nTxtvalueMgnR = getCurrentVlaue(166,deviceW);
      nTxtvalueW = getCurrentVlaue(483,deviceW);
      nTxtvalueH = (int)((nFontSize*0.42857143f)+0.5f);
      nArrowMgnT = (int)((nFontSize*0.30357143f)+0.5f);
      // The portrait arrow margin comes from the base unit, 67 at 1080 width, while the landscape
      // one scales 67 with the width directly.
      nArrowMgnR = (int)((nFontSize*0.59821427f)+0.5f);
      nArrowW = getCurrentVlaue(34,deviceW);
      nArrowH = (int)((nFontSize*0.5535714f)+0.5f);
      nUnderBarH = (int)((nFontSize*0.035714287f)+0.5f);
      // A portrait font row is taller, e.g. 205 px instead of 137 at 1080 width; a landscape row
      // is 1.25 base units either way.
      nPrefH = (int)((mbIsFontPref?205f:137f)/112f*nFontSize);
      nFontSize = getCurrentVlaue(112,deviceW);
    }
    

    if(mInflater != null)
    {
      // View Setting
      int nId = R.layout.pref_text_value2;
      // Only a portrait font row inflates the two-line layout; every other row uses
      // pref_text_value2.
      if(mbLandscape==false && mbIsFontPref) nId = R.layout.pref_text_value_2line;
      mfloPref = (FrameLayout) mInflater.inflate(nId, parent, false);

      if(mfloPref != null)
      {
        mtvTitle = (TextView) mfloPref.findViewById(R.id.pref_title);
        mtvTitle.setTextSize((float) (nFontSize*0.358/mfDensity));
        
        mvpValue = (TextViewPlus) mfloPref.findViewById(R.id.pref_txtvalue);
        // Value views use 0.318 of the base against 0.358 for the title, e.g. 35.6 and 40.1 px at
        // 1080 width before the density division.
        mvpValue.setTextSize((float) (nFontSize*0.318/mfDensity));
        
        mtvValue = (TextView) mfloPref.findViewById(R.id.pref_value);
        mtvValue.setTextSize((float) (nFontSize*0.318/mfDensity));
        mivArrow = (ImageView) mfloPref.findViewById(R.id.pref_arrow);
        
        mvpValue.setVisibility(mbIsFontPref ? View.VISIBLE:View.INVISIBLE);
        mtvValue.setVisibility(mbIsFontPref ? View.INVISIBLE:View.VISIBLE);

        
        
        {
          FrameLayout fLayout = (FrameLayout) mfloPref.findViewById(R.id.flo_bg);
          FrameLayout.LayoutParams floPrms_Height = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
          floPrms_Height.height = nPrefH;    
          fLayout.setLayoutParams(floPrms_Height);
        }
        
        {
          FrameLayout fLayout = (FrameLayout) mfloPref.findViewById(R.id.pref_txtvalue_pd);
          
          if(mbLandscape == false && mbIsFontPref)
          {
            // In the two-line font layout the value box gets no top margin, and its right padding
            // leaves out the arrow's margin and width: 166-(67+34) = 65 at 1080 portrait.
            fLayout.setPadding(0,0,
                nTxtvalueMgnR-(nArrowMgnR+nArrowW), 0);
          }
          else
          {
            fLayout.setPadding(0, nTxtvalueMgnT,
                nTxtvalueMgnR, 0);
          }
        }
        {
          FrameLayout fLayout = (FrameLayout) mfloPref.findViewById(R.id.pref_txtvalue_bg);       
          FrameLayout.LayoutParams floPrms_Txtvalue = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
          floPrms_Txtvalue.width = nTxtvalueW;
          floPrms_Txtvalue.height = nTxtvalueH;
          fLayout.setLayoutParams(floPrms_Txtvalue);
        }

        {
          FrameLayout fLayout = (FrameLayout) mfloPref.findViewById(R.id.pref_arrow_pd);
          if(mbLandscape == false && mbIsFontPref)
          {
            // The same layout keeps the arrow's right margin but drops its top margin.
            fLayout.setPadding( 0 , 0,
                nArrowMgnR , 0);
          }
          else
          {
            fLayout.setPadding( 0 , nArrowMgnT,
                nArrowMgnR , 0);
          }
        }
        {
          FrameLayout fLayout = (FrameLayout) mfloPref.findViewById(R.id.pref_arrow_bg);
          FrameLayout.LayoutParams floPrms_Arrow = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
          floPrms_Arrow.width = nArrowW;
          floPrms_Arrow.height = nArrowH;
          fLayout.setLayoutParams(floPrms_Arrow);
        }
        
        {
          FrameLayout fLayout = (FrameLayout) mfloPref.findViewById(R.id.flo_bottom_pd);       
          // Row height minus bar height puts the underline at the bottom, e.g. 205-4 = 201 px for
          // a portrait font row at 1080 width.
          fLayout.setPadding(0, nPrefH-nUnderBarH, 0, 0);   
        }
        {
          FrameLayout fLayout = (FrameLayout) mfloPref.findViewById(R.id.flo_bottom);  
          FrameLayout.LayoutParams floPrms_bar = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
          floPrms_bar.height = nUnderBarH;    
          fLayout.setLayoutParams(floPrms_bar);
        }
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
    mvpValue = (TextViewPlus) view.findViewById(R.id.pref_txtvalue);
    mtvValue = (TextView) view.findViewById(R.id.pref_value);
    mivArrow = (ImageView) view.findViewById(R.id.pref_arrow);
    
    if(mtvTitle != null) mtvTitle.setText(mTitle);
    // A long plain value is cut to one line ending in an ellipsis and drawn in the color last
    // given to setValueTextColor.
    if(mtvValue != null && mbIsFontPref==false)
    {
      mtvValue.setText(mValue);
      mtvValue.setTextColor(mnColor);
      mtvValue.setSingleLine(true);
      mtvValue.setEllipsize(TextUtils.TruncateAt.END);
    }
    if(mvpValue != null && mbIsFontPref) applyFont();
    if(mivArrow != null) mivArrow.setVisibility(mbNeedArrow ? View.VISIBLE: View.INVISIBLE);
  }
  
  
  public FrameLayout getPreferenceFrameLayout()
  {
    return mfloPref;
  }
  
  /**
   * Same scaling as in the size row: 858 stays 858 at 1920 landscape and becomes 572 at 1280.
   */
  public int getCurrentVlaue(int value, int deviceW)
  {
    if(mbLandscape)
    {
      return (int)((value * (float)deviceW / 1920.f) + 0.5f);
    }
    else
    {
      return (int)((value * (float)deviceW / 1080.f) + 0.5f);
    }  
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
   * Shows the font's display name, or blank for a null or empty value, in the typeface of the
   * matching file.
   */
  private void applyFont()
  {
    
    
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
      
      // The typeface file is named by the stored value under YouFrameDevice/Fonts of the storage
      // root, which setFontPreference reads, so it must run before binding.
      mvpValue.setFont(msdCardPath+"/YouFrameDevice/Fonts/"+mValue);
    }
  }
  
  /**
   * Stores the color and asks the list to rebind; only plain rows show it, because font rows skip
   * the plain value view.
   */
  public void setValueTextColor(int color)
  {
    mnColor = color;
    notifyChanged();
  }
}

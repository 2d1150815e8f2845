/*
 * TextView that loads its typeface from an asset or a file path and can draw an outline around its
 * text. Stroke settings come from the stroke constructor, from the setters or from XML attributes.
 * When the stroke is on, onDraw paints the text twice: first as an outline in the stroke color,
 * then normally on top. The view also keeps its own copy of text passed to setText(String) and
 * returns that copy from getText.
 */
package com.jallabex.youframeeditor.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jallabex.youframeeditor.vgs5.R;

public class TextViewPlus extends TextView {
	/**
	 * Holds only what setText(String) received and stays null until that overload is called, since
	 * the other setText overloads do not set it.
	 */
	protected String mText = null;
	private boolean m_stroke = false;
    private float m_strokeWidth = 0.0f;
    private int m_strokeColor = Color.WHITE;

    private static final String TAG = "TextViewPlus";
    
	public TextViewPlus(Context context) {
		super(context);
	}

	public TextViewPlus(Context context, float strokeWidth, int strokeColor, String fontName) {
		super(context);
		
        m_stroke = true;
        m_strokeWidth = strokeWidth;
        m_strokeColor = strokeColor;
        
		setAssetFont(context, fontName);
	}
	
	public TextViewPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface(context, attrs);
	}

	public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyTypeface(context, attrs);
	}
	
	private void applyTypeface(Context context, AttributeSet attrs) {
		// Styleable indexes: 0 is the font asset name, 1 turns the stroke on, 2 is the stroke
		// width and 3 is the stroke color, which defaults to white.
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
		m_stroke = arr.getBoolean(1, false);
		m_strokeWidth = arr.getFloat(2, 0.0f);
		m_strokeColor = arr.getColor(3, Color.WHITE);
		String typefaceName = arr.getString(0);
		setAssetFont(context, typefaceName);
		// recycle must come after the last attribute is read.
		arr.recycle();
	}
	
	public void setText(String text) {
		mText = text;
		super.setText(text);
	}
	
	@Override
	public String getText() {
		return mText;
	}
	
    public void setStrokeWidth(float width) {
        // Setting a width turns the outline on; setting only a color does not.
        m_stroke = true;
        m_strokeWidth = width;
    }
	
    public void setStrokeColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        m_strokeColor = Color.parseColor(color);
    }
    
	public void setAssetFont(Context context, String fontName) {
		// A null name, or an asset that fails to load, falls back to the default typeface.
		if (fontName == null) {
			setTypeface(Typeface.DEFAULT);
		}
		else {
			try {
				Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontName);
				setTypeface(typeface);
			} catch (Exception e) {
				setTypeface(Typeface.DEFAULT);
			}
		}
	}

	public void setAssetFont(Context context, String fontName, int style) {
		if (fontName == null) {
			setTypeface(Typeface.DEFAULT);
		}
		else {
			try {
				Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontName);
				setTypeface(typeface, style);
			} catch (Exception e) {
				setTypeface(Typeface.DEFAULT);
			}
		}
	}
	
	public void setFont(String fontName) {
	    // Here fontName is a file path, not an asset name; a path ending in chinese_black.ttf gets
	    // the default typeface instead of being loaded.
	    if (fontName.endsWith("chinese_black.ttf")) {
	        setTypeface(Typeface.DEFAULT);
	    }
	    else {
	        try {
	            Typeface typeface = Typeface.createFromFile(fontName);
	            setTypeface(typeface);
	        } catch (Exception e) {
	            setTypeface(Typeface.DEFAULT);
	        }
	    }
	}

    public void setFont(String fontName, int style) {
        if (fontName.endsWith("chinese_black.ttf")) {
            setTypeface(Typeface.DEFAULT);
        }
        else {
            try {
                Typeface typeface = Typeface.createFromFile(fontName);
                setTypeface(typeface, style);
            } catch (Exception e) {
                setTypeface(Typeface.DEFAULT);
            }
        }
    }
    
	@Override
    protected void onDraw(Canvas canvas) {
        if(m_stroke) {            
            // The current colors are saved so they can be restored after the outline pass.
            ColorStateList states = getTextColors();
            getPaint().setStyle(Paint.Style.STROKE);
            getPaint().setStrokeWidth(m_strokeWidth);
            setTextColor(m_strokeColor);
            super.onDraw(canvas);            
            getPaint().setStyle(Paint.Style.FILL);
            // Once the fill style and colors are restored, the second draw paints the fill over
            // the outline, so only the outer half of the stroke shows.
            setTextColor(states);            
        }
        super.onDraw(canvas);
    }
}

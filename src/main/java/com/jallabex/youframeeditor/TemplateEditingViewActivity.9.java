package com.jallabex.youframeeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallabex.youframeeditor.controls.CalendarAgendaView;
import com.jallabex.youframeeditor.controls.ImageExView;
import com.jallabex.youframeeditor.controls.WeatherTimeView;
import com.jallabex.youframeeditor.data.SrcUrlItem;
import com.jallabex.youframeeditor.data.TemplateBaseItemData;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateImageExItemData;
import com.jallabex.youframeeditor.data.TemplateImageItemData;
import com.jallabex.youframeeditor.data.TemplateWeatherItemData;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class TemplateEditingViewActivity extends Activity implements View.OnClickListener{
    
    private boolean mbPortraitMode = false;
    private boolean mbDftTmpltSize = true; // is default template size or not
    
    private ArrayList<TemplateBaseItemData> mTmpltItemDataList;
    private String msdCardPath;    
    private int m_nScreenHeight;
    private int m_nScreenWidth;
    private TemplateData mTmpltData;
    private TemplateData mTmpltItemData;
    private SocketClientThread mSocketThread = null;

	// WeatherTimeView
	private WeatherTimeView mWeatherTimeView = null;

    //
	// Image and Calendar View
	//    
	private ArrayList<ImageExView> mImageExViewList = null;
	private CalendarAgendaView mCalendarAgendaView1 = null;
	private CalendarAgendaView mCalendarAgendaView2 = null;
	private CalendarAgendaView mCalendarAgendaView3 = null;

    private boolean mbLandscape = false;
    
    private WeatherTimeView BuildWeatherViewLayout(  FrameLayout.LayoutParams params
            ,final TemplateBaseItemData ObjectData
            )
    {
    	// Only one weather view is kept. The old one is uninitialised and recycled before it is
    	// replaced.
    	if( mWeatherTimeView != null )
    	{
    		mWeatherTimeView.uninit();
    		YouFrameUtils.recursiveRecycle(mWeatherTimeView);
    		
    		mWeatherTimeView = null;
    	}
    	
    	mWeatherTimeView = new WeatherTimeView( getBaseContext(), msdCardPath );

    	if( params != null )
			mWeatherTimeView.setLayoutParams( params );
		
		TemplateWeatherItemData objWeather = (TemplateWeatherItemData)ObjectData;
		
		int nScreenWidth = (int)(m_nScreenWidth);
		int nScreenHeight = (int)(m_nScreenHeight);
		if( mbPortraitMode )
		{
			// In portrait mode the reference screen is scaled by 9/16. For example, 1280 becomes
			// 720.
			nScreenWidth = Math.round( m_nScreenWidth * 9 / 16.0f );
			nScreenHeight = Math.round( m_nScreenHeight * 9 / 16.0f );
		}

		// params is dereferenced here even though the null check above allows null, so callers
		// must always pass layout params.
		mWeatherTimeView.initView( nScreenWidth, nScreenHeight, 
				 params.width,
		         params.height,
		         objWeather, mTmpltItemData.strTemplateID, false );
		
    	return mWeatherTimeView;
    }

    private CalendarAgendaView BuildCalendarViewLayout(  FrameLayout.LayoutParams params
			                                            ,final TemplateBaseItemData ObjectData
			                                            )
	{
    	TemplateImageExItemData objImageEx = (TemplateImageExItemData)ObjectData;
    	
    	CalendarAgendaView currentCalendarView = null;
    	
    	// One view is kept per calendar type 1 to 3. Only the slot being rebuilt is torn down. For
    	// any other type, the new view is built but not stored.
    	if( objImageEx.nCalendarType == 1 && mCalendarAgendaView1 != null )
    	{
    		mCalendarAgendaView1.uninit();
    		YouFrameUtils.recursiveRecycle(mCalendarAgendaView1);
    	}
    	if( objImageEx.nCalendarType == 2 && mCalendarAgendaView2 != null )
    	{
    		mCalendarAgendaView2.uninit();
    		YouFrameUtils.recursiveRecycle(mCalendarAgendaView2);
    	}
    	if( objImageEx.nCalendarType == 3 && mCalendarAgendaView3 != null )
    	{
    		mCalendarAgendaView3.uninit();
    		YouFrameUtils.recursiveRecycle(mCalendarAgendaView3);
    	}
    	
    	CalendarAgendaView cav = new CalendarAgendaView( getBaseContext(), msdCardPath );

    	if( objImageEx.nCalendarType == 1 )
    		mCalendarAgendaView1 = cav;
    	else if( objImageEx.nCalendarType == 2 )
    		mCalendarAgendaView2 = cav;
    	else if( objImageEx.nCalendarType == 3 )
    		mCalendarAgendaView3 = cav;
    	
    	if( params != null )
    		cav.setLayoutParams( params );
    	
		int nScreenWidth = (int)(m_nScreenWidth);
		int nScreenHeight = (int)(m_nScreenHeight);
		if( mbPortraitMode )
		{
			nScreenWidth = Math.round( m_nScreenWidth * 9 / 16.0f );
			nScreenHeight = Math.round( m_nScreenHeight * 9 / 16.0f );
		}

    	cav.initViewData( nScreenWidth, nScreenHeight, 
    			          params.width,
    			          params.height,
    			          objImageEx, mTmpltItemData.strTemplateID, false );
    	cav.updateCalendarView();
    	
		if( ObjectData.fRotate != 0.0f )
		{
			// A rotate from the same angle to the same angle with fill-after holds the view at a
			// fixed angle.
			RotateAnimation ranim = new RotateAnimation(ObjectData.fRotate, ObjectData.fRotate);
			ranim.setFillAfter(true);
			
			cav.setAnimation( ranim );
		}

		currentCalendarView = cav;
		
    	return currentCalendarView;
	}
    
    private ImageExView BuildImageExViewLayout( FrameLayout.LayoutParams params
                                               ,final TemplateBaseItemData ObjectData
                                               )
    {
    	if( mImageExViewList == null )
    	{
    		mImageExViewList = new ArrayList<ImageExView>();
    	}

    	ImageExView imageExView = new ImageExView( getBaseContext(), msdCardPath, false );

    	if( params != null )
        	imageExView.setLayoutParams( params );
    	
    	// A custom template size replaces the view's resource size, and in portrait mode it also
    	// keeps the unscaled screen size.
    	if( mbDftTmpltSize == false && mTmpltData != null && mTmpltData.nTemplateWidth != 0 && mTmpltData.nTemplateHeight != 0 )
    	{
    		imageExView.RESOURCE_WIDTH = mTmpltData.nTemplateWidth;
    		imageExView.RESOURCE_HEIGHT = mTmpltData.nTemplateHeight;
    	}

    	TemplateImageExItemData objImageEx = (TemplateImageExItemData)ObjectData;

		int nScreenWidth = (int)(m_nScreenWidth);
		int nScreenHeight = (int)(m_nScreenHeight);
		if( mbPortraitMode )
		{
			nScreenWidth = Math.round( m_nScreenWidth * 9 / 16.0f );
			nScreenHeight = Math.round( m_nScreenHeight * 9 / 16.0f );
			
	    	if( mbDftTmpltSize == false && mTmpltData != null && mTmpltData.nTemplateWidth != 0 && mTmpltData.nTemplateHeight != 0 )
	    	{
	    		nScreenWidth = (int)(m_nScreenWidth);
	    		nScreenHeight = (int)(m_nScreenHeight);
	    	}
		}

    	imageExView.initView( nScreenWidth, nScreenHeight, 
    	 				 params.width,
    	                 params.height,
    	                 objImageEx, mTmpltItemData.strTemplateID, false );
    	// Views pile up in this list for the activity's lifetime, and this method never removes
    	// any.
    	mImageExViewList.add( imageExView );
    	
		if( ObjectData.fRotate != 0.0f )
		{
			RotateAnimation ranim = new RotateAnimation(ObjectData.fRotate, ObjectData.fRotate);
			ranim.setFillAfter(true);
			
			imageExView.setAnimation( ranim );
		}

    	return imageExView;
    }

    private Bitmap loadBorderImage( int nBdIndex, int nX, int nY )
	{
		// Border files are numbered from 1, with the number padded to two digits.
		int nIndex = nBdIndex + 1;
		Bitmap bmp = null;
		
		String strFile = msdCardPath + "/YouFrameDevice/DefaultResource/Image/Border_New/";
		String strFileTail = "";

		strFile += "Border";
		
		if( nIndex < 10 )
			strFile += "0";
		
		// nX and nY pick a 3x3 cell: 0 is left or top, 1 is middle, 2 is right or bottom. The
		// centre (1,1) and values out of range give no suffix, so the path names no piece image.
		switch( nX )
		{
		case 0:
			switch( nY )
			{
			case 0:
				strFileTail += nIndex + "_TL.png";
				break;
			case 1:
				strFileTail += nIndex + "_ML.png";
				break;
			case 2:
				strFileTail += nIndex + "_BL.png";
				break;
			}
			break;

		case 1:
			switch( nY )
			{
			case 0:
				strFileTail += nIndex + "_TM.png";
				break;
			case 2:
				strFileTail += nIndex + "_BM.png";
				break;
			}
			break;
			
		case 2:
			switch( nY )
			{
			case 0:
				strFileTail += nIndex + "_TR.png";
				break;
			case 1:
				strFileTail += nIndex + "_MR.png";
				break;
			case 2:
				strFileTail += nIndex + "_BR.png";
				break;
			}
			break;
		}

		strFile += strFileTail;
		bmp = YouFrameUtils.loadOrigianlPicture( strFile, 1 );

		return bmp;
	}

    private String makeBorderImage( int nBdIndex, int nBdWidth, int nBdHeight, int nInnerItem, int nIndex, boolean bCheckPath )
	{
    	final int nEdge = 66;
		String strFileFolder = this.msdCardPath + "/YouFrameDevice/Border/";
		String strFileName = "";
		
		String strImageSrcUrl = "";
		for( int i = 0; i < mTmpltItemDataList.size(); ++i )
		{
			TemplateBaseItemData itemData = mTmpltItemDataList.get( i );
			if( itemData == null ) continue;
			if( itemData.nItemID != nInnerItem ) continue;
			if( itemData.strItemType.equals( "Image" ) == false ) continue;
			
			TemplateImageItemData imgItem = (TemplateImageItemData)itemData;
			if( imgItem.listSrcUrl != null && imgItem.listSrcUrl.size() > 0 )
			{
				// nIndex is used without a bounds check against listSrcUrl. Only a non-default
				// source gets the cropped-border layout, otherwise the plain size name is used.
				SrcUrlItem srcItem = (SrcUrlItem)imgItem.listSrcUrl.get( nIndex );
				if( srcItem != null && srcItem.nIsDefault == 0 )
				{
					strImageSrcUrl = srcItem.strSrcUrl;
				}
			}

			// Only the first Image item whose id matches nInnerItem is used.
			break;
		}
		
		int nLeft = 0, nTop = 0;
		int nLeftMgn = 0, nTopMgn = 0;
		int nWidth = 0, nHeight = 0;
		int nOriWidth = 0, nOriHeight = 0;

		int nActualWidth = nBdWidth, nActualHeight = nBdHeight;
		
		if( strImageSrcUrl.length() > 0 )
		{
			boolean bParseOk = false;
			
			try
			{
				int a = 0, b = 0;
				// extract position, size and original size from url
				a = strImageSrcUrl.indexOf( "__" );
				if( a != -1 )
				{
					b = strImageSrcUrl.indexOf( "__", a + 2 );
					if( b != -1 )
					{
						String strLeftTop = strImageSrcUrl.substring( a + 2, b );
						a = strLeftTop.indexOf( "_" );
						if( a != -1 )
						{
							String strLeft = strLeftTop.substring( 0, a );
							String strTop = strLeftTop.substring( a + 1 );

							nLeft = Integer.parseInt( strLeft );
							nTop = Integer.parseInt( strTop );

							// The search starts at b, the closing "__" of the left/top part, so
							// that same marker opens the width/height part.
							a = strImageSrcUrl.indexOf( "__", b );
							if( a != -1 )
							{
								b = strImageSrcUrl.indexOf( "__", a + 2 );
								if( b != -1 )
								{
									String strWidthHeight = strImageSrcUrl.substring( a + 2, b );
									a = strWidthHeight.indexOf( "_" );
									if( a != -1 )
									{
										String strWidth = strWidthHeight.substring( 0, a );
										String strHeight = strWidthHeight.substring( a + 1 );

										nWidth = Integer.parseInt( strWidth );
										nHeight = Integer.parseInt( strHeight );

										// The search starts at the closing marker of width/height,
										// and the original size then ends at the first "." after
										// it, not at another "__".
										a = strImageSrcUrl.indexOf( "__", b );
										if( a != -1 )
										{
											b = strImageSrcUrl.indexOf( ".", a + 2 );
											if( b != -1 )
											{
												String strOriWidthHeight = strImageSrcUrl.substring( a + 2, b );
												a = strOriWidthHeight.indexOf( "_" );
												if( a != -1 )
												{
													String strOriWidth = strOriWidthHeight.substring( 0, a );
													String strOriHeight = strOriWidthHeight.substring( a + 1 );
	
													nOriWidth = Integer.parseInt( strOriWidth );
													nOriHeight = Integer.parseInt( strOriHeight );
													
													bParseOk = true;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			catch( NumberFormatException e )
			{
				DebugLog.ilog( e.toString() );
			}

			// On any parse failure, including NumberFormatException, the code falls back to the
			// plain border named by size alone.
			if( bParseOk == false )
			{
				strImageSrcUrl = "";
			}
		}

		// The file name holds every input to the drawing, so an existing file with the same name
		// is reused as-is, and bCheckPath returns the name without drawing anything.
		strFileName = "EditBorder_" + nBdIndex + "___";

		if( strImageSrcUrl.length() > 0 )
		{
			strFileName += nLeft + "_" + nTop + "___" + nWidth + "_" + nHeight + "____";
			strFileName += nOriWidth + "_" + nOriHeight + "_" + ".png";

			if( nLeft < 0 )
			{
				// Pixels of the source image clipped off the left edge, scaled into the
				// stretchable span of the border (its width minus the 66-pixel edge). For
				// nLeft=-50, nWidth=500, nBdWidth=566: 0.1*500 = 50, plus 0.5 and truncated, so
				// the frame is shifted 50 pixels right.
				nLeftMgn = (int)( 0.5f + ( (float)-nLeft / nWidth ) * ( nBdWidth - nEdge ));
			}
			if( nTop < 0 )
			{
				nTopMgn = (int)( 0.5f + ( (float)-nTop / nHeight ) * ( nBdHeight - nEdge )); 
			}

			if( nLeft < 0 || ( nWidth + nLeft ) > nOriWidth )
			{
				nActualWidth = 0;
				
				if( nLeft < 0 )
					nActualWidth += -nLeft;
				if( ( nWidth + nLeft ) > nOriWidth )
					nActualWidth += ( nWidth + nLeft - nOriWidth );
				
				// Shrinks the frame to the visible share of the image. Overhang is summed from
				// both sides, then the rest is scaled back over the stretchable span and the edge
				// is added again. For nWidth=500, overhang 100, nBdWidth=566: 0.8*500+66 = 466.
				nActualWidth = (int)( ( (float)( nWidth - nActualWidth ) / nWidth ) * ( nBdWidth - nEdge ) ) + nEdge;
			}

			if( nTop < 0 || ( nHeight + nTop ) > nOriHeight )
			{
				nActualHeight = 0;
				
				if( nTop < 0 )
					nActualHeight += -nTop;
				if( ( nHeight + nTop ) > nOriHeight )
					nActualHeight += ( nHeight + nTop - nOriHeight );
				
				// Same scaling for height. nActualHeight always stays at least nEdge, so the top
				// and bottom rows always fit.
				nActualHeight = (int)( ( (float)( nHeight - nActualHeight ) / nHeight ) * ( nBdHeight - nEdge ) ) + nEdge;
			}
		}
		else
		{
			strFileName += nBdWidth + "_" + nBdHeight + ".png";
		}

		// In name-only mode the name is returned before any disk access or bitmap work.
		if( bCheckPath == true )
			return strFileName;
		
		if( YouFrameUtils.FileExists( strFileFolder + strFileName ) == true )
			return strFileName;
		
		Bitmap bmpSave = null;
		Bitmap bmp11 = null, bmp12 = null, bmp13 = null;
		Bitmap bmp21 = null, bmp23 = null;
		Bitmap bmp31 = null, bmp32 = null, bmp33 = null;
		
		try
		{
			// The canvas keeps the full requested size. The cropped frame is drawn inside it at
			// (nLeftMgn, nTopMgn) with size nActualWidth by nActualHeight.
			bmpSave = Bitmap.createBitmap( nBdWidth, nBdHeight, Bitmap.Config.ARGB_8888 );
			Canvas canvas = new Canvas( bmpSave );
			Paint paint = new Paint();
			paint.setAntiAlias(true); 
			paint.setFilterBitmap(true); 
			paint.setDither(true); 
			
			// load the border pieces (corners and sides)
			bmp11 = loadBorderImage( nBdIndex, 0, 0 );
			bmp12 = loadBorderImage( nBdIndex, 1, 0 );
			bmp13 = loadBorderImage( nBdIndex, 2, 0 );
			bmp21 = loadBorderImage( nBdIndex, 0, 1 );
			bmp23 = loadBorderImage( nBdIndex, 2, 1 );
			bmp31 = loadBorderImage( nBdIndex, 0, 2 );
			bmp32 = loadBorderImage( nBdIndex, 1, 2 );
			bmp33 = loadBorderImage( nBdIndex, 2, 2 );
			
			// draw border region
			final int nMgn = 0;
			int nPosX = nMgn + nLeftMgn, nPosY = nMgn + nTopMgn;
			Rect rcSrc = new Rect();
			Rect rcDst = new Rect();

			// draw top-left corner
			rcSrc.left = 0;
			rcSrc.right = bmp11.getWidth();
			rcSrc.top = 0;
			rcSrc.bottom = bmp11.getHeight();
			rcDst.left = nPosX;
			rcDst.right = (int)( nPosX + bmp11.getWidth() );
			rcDst.top = nPosY;
			rcDst.bottom = (int)( nPosY + bmp11.getHeight() );
			canvas.drawBitmap( bmp11, rcSrc, rcDst, paint);

			// draw bottom-left corner
			rcSrc.left = 0;
			rcSrc.right = bmp11.getWidth();
			rcSrc.top = 0;
			rcSrc.bottom = bmp11.getHeight();
			// rcSrc still holds bmp11's size, so the bottom-left piece is read with the top-left
			// corner's dimensions, and the bottom row is aligned using bmp11's height.
			rcDst.top = nTopMgn + nActualHeight - nMgn - bmp11.getHeight();
			rcDst.bottom = nTopMgn + nActualHeight - nMgn;
			canvas.drawBitmap( bmp31, rcSrc, rcDst, paint);

			// draw middle top and bottom with repeat
			nPosX += bmp11.getWidth();
			// The span between the two corners is tiled with the top and bottom middle pieces. The
			// last tile is cropped through rcSrc.right so nothing is drawn past the right corner.
			int nWidthLeft = nActualWidth - ( bmp11.getWidth() * 2 + 0 );
			while( nWidthLeft > 0 )
			{
				int nDrawWidth = bmp12.getWidth();
				if( nWidthLeft < nDrawWidth )
					nDrawWidth = nWidthLeft;

				rcSrc.right = nDrawWidth;
				rcDst.left = nPosX;
				rcDst.right = rcDst.left + nDrawWidth;
				rcDst.top = nPosY;
				rcDst.bottom = (int)( nPosY + bmp11.getHeight() );
				canvas.drawBitmap( bmp12, rcSrc, rcDst, paint);
				
				rcDst.top = nTopMgn + nActualHeight - nMgn - bmp11.getHeight();
				rcDst.bottom = nTopMgn + nActualHeight - nMgn;
				canvas.drawBitmap( bmp32, rcSrc, rcDst, paint);
				
				nWidthLeft -= nDrawWidth;
				nPosX += nDrawWidth;
			}
			
			// draw right corners
			rcSrc.right = bmp13.getWidth();
			rcDst.left = nPosX;
			rcDst.right = rcDst.left + (int)( bmp13.getWidth() );
			rcDst.top = nPosY;
			rcDst.bottom = (int)( nPosY + bmp13.getHeight() );
			canvas.drawBitmap( bmp13, rcSrc, rcDst, paint);

			rcDst.top = nTopMgn + nActualHeight - nMgn - bmp11.getHeight();
			rcDst.bottom = nTopMgn + nActualHeight - nMgn;
			canvas.drawBitmap( bmp33, rcSrc, rcDst, paint);
			
			// draw left and right sides with repeat
			nPosY += bmp11.getHeight();
			// Side tiling begins below the top corner. rcSrc.right keeps the right-corner width
			// from the step above.
			int nHeightLeft = nActualHeight - ( bmp11.getHeight() * 2 + 0 );
			while( nHeightLeft > 0 )
			{
				int nDrawHeight = bmp21.getHeight();
				if( nHeightLeft < nDrawHeight )
					nDrawHeight = nHeightLeft;

				rcSrc.bottom = nDrawHeight;
				rcDst.top = nPosY;
				rcDst.bottom = rcDst.top + nDrawHeight;

				rcDst.left = nMgn + nLeftMgn;
				rcDst.right = ( nMgn + nLeftMgn ) + bmp21.getWidth();
				
				canvas.drawBitmap( bmp21, rcSrc, rcDst, paint);
				rcDst.left = nLeftMgn + nActualWidth - nMgn - bmp23.getWidth();
				rcDst.right = nLeftMgn + nActualWidth - nMgn;
				
				canvas.drawBitmap( bmp23, rcSrc, rcDst, paint);
				
				nHeightLeft -= nDrawHeight;
				nPosY += nDrawHeight;
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		// The bitmap is saved even after a drawing failure, because bmpSave was already created.
		// The folder must already exist for createNewFile to succeed.
		if( bmpSave != null )
		{
			try
			{
				File f = new File( strFileFolder, strFileName );
				f.createNewFile();
				OutputStream fOut = new FileOutputStream( f );
				bmpSave.compress( Bitmap.CompressFormat.PNG, 100, fOut );
				fOut.close();
			}
			catch( IOException e )
			{
				e.printStackTrace();
			}
		}

		// release
		if( bmpSave != null )
		{
			bmpSave.recycle();
		}
		if( bmp11 != null )
		{
			bmp11.recycle();
		}
		if( bmp12 != null )
		{
			bmp12.recycle();
		}
		if( bmp13 != null )
		{
			bmp13.recycle();
		}
		if( bmp21 != null )
		{
			bmp21.recycle();
		}
		if( bmp23 != null )
		{
			bmp23.recycle();
		}
		if( bmp31 != null )
		{
			bmp31.recycle();
		}
		if( bmp32 != null )
		{
			bmp32.recycle();
		}
		if( bmp33 != null )
		{
			bmp33.recycle();
		}
		
		return strFileName;
	}

	/**
	 * When the positive and negative buttons are used, both hide the preview progress bar. The
	 * negative one also opens frame selection, and its result comes back under request code 1794.
	 */
	public void popNetworkConnectDlg()
    {
		LinearLayout loTitle = (LinearLayout)View.inflate( this, R.layout.popup_title, null );
		TextView tvTitle = (TextView)loTitle.findViewById( R.id.popup_title );
		if( tvTitle != null )
			tvTitle.setText( R.string.popup_yf_connection );

		LinearLayout loBody = (LinearLayout)View.inflate( this, R.layout.popup_body_text, null );
		TextView tvText = (TextView)loBody.findViewById( R.id.popup_title );
		if( tvText != null )
			tvText.setText( R.string.popup_wifi_text );

    	new AlertDialog.Builder( this )
        .setCustomTitle( loTitle )
        .setView( loBody )
        .setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
            	showHidePreviewProgressBar( false );
            }
        })
        .setNegativeButton(getResources().getString(R.string.popup_sel_youframe), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
            	showHidePreviewProgressBar( false );
            	Intent i = new Intent( getBaseContext(), YouFrameSelectActivity.class );
            	// request code for selecting a YouFrame
            	startActivityForResult( i, 1794 );
            	overridePendingTransition( mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out );
            }
        }).show();
    }

    public void popExistingClientDlg()
    {
		LinearLayout loTitle = (LinearLayout)View.inflate( this, R.layout.popup_title, null );
		TextView tvTitle = (TextView)loTitle.findViewById( R.id.popup_title );
		if( tvTitle != null )
			tvTitle.setText( R.string.popup_yf_connection );

		LinearLayout loBody = (LinearLayout)View.inflate( this, R.layout.popup_body_text, null );
		TextView tvText = (TextView)loBody.findViewById( R.id.popup_title );
		if( tvText != null )
			tvText.setText( R.string.popup_exist_msg );

    	new AlertDialog.Builder( this )
        .setCustomTitle( loTitle )
        .setView( loBody )
        .setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
            	// The UI is marked busy before the socket thread is asked to act. mSocketThread
            	// must not be null here.
            	m_BusyUiHandler.sendEmptyMessage( 1 );
            	// ask the socket thread to remove the existing client
            	mSocketThread.setThreadState( 983057, null, null );
            }
        })
        .setNegativeButton(getResources().getString(R.string.popup_cancel), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
        		// Cancel tears the connection down instead of keeping the existing client.
        		releaseSocketThread();
            }
        }).show();
    }
}

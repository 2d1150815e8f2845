/*
 * Builds one composite frame of images and styled text from a TemplateImageExItemData, placing
 * each part by coordinates given in a 1920x1080 resource space. initView picks one of three
 * builders: a not-addible mode that lays out every sub-item group directly, a single-group mode
 * showing one full-size image, and a layout mode that creates views from group 1 and then fills
 * images and text from group mImgIdx. Without GIFs the tree in mfloImageEx1 is drawn once into
 * mbmpCapture, shown by an ImageView, and its sources released; with GIFs the live tree stays
 * attached. Callers construct, call initView, then uninit.
 */
package com.jallabex.youframeeditor.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.SubItemGroupData;
import com.jallabex.youframeeditor.data.SubItemImageData;
import com.jallabex.youframeeditor.data.SubItemTextData;
import com.jallabex.youframeeditor.data.TemplateImageExItemData;
import com.jallabex.youframeeditor.utils.YouFrameFontUtils;
import com.jallabex.youframeeditor.utils.YouFrameUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * Template positions and sizes are read against the two RESOURCE fields; everything else here is
 * state filled by initView and emptied by uninit or uninitFloImageEx1.
 */
public class ImageExView extends FrameLayout {
	/**
	 * Source scale for every horizontal conversion through res_px2device_px, including all three
	 * shadow values.
	 */
	public int RESOURCE_WIDTH = 1920;
	/**
	 * Source scale for vertical conversions, from which font pixel heights are also derived.
	 */
	public int RESOURCE_HEIGHT = 1080;	

	/**
	 * Target size of the composite in device pixels; every full-size wrapper, the capture bitmap
	 * and both top-level frames use these.
	 */
	private int mwidth;
	private int mheight;
	
	/**
	 * Container where all builders place their views; it is either drawn into mbmpCapture or
	 * attached directly when GIFs are present.
	 */
	private FrameLayout mfloImageEx1;
	/**
	 * Holds the ImageView that shows the captured snapshot; created only when no GIF view was
	 * made.
	 */
	private FrameLayout mfloImageEx1Ani;
	
	/**
	 * Group index whose images and text fill the layout built from group 1; with the value 1,
	 * layout and content come from the same group.
	 */
	private int mImgIdx = 1;
	/**
	 * One slot per image entry of the layout group, null where a shadow was skipped, a GIF was
	 * placed or the entry was null, so loadImageEx can index it with the same j.
	 */
	private ArrayList<ImageView> marImageView1 = null;
	/**
	 * Bitmaps currently shown in the layout mode; recycled by loadImageEx before each reload and
	 * by uninitFloImageEx1.
	 */
	private ArrayList<Bitmap> marBmpImage1 = null;
	/**
	 * The single text view used when texts share the parent rectangle.
	 */
	private TextViewPlus mtvpImage1;
	
	/**
	 * Device size that coordinate conversions scale to.
	 */
	private int m_nDeviceWidth;
	private int m_nDeviceHeight;
	
	/**
	 * Root folder under which YouFrameDevice fonts and image resources are resolved.
	 */
	private String msdCardPath;
	/**
	 * Template folder name used by getImagePath for non-default images.
	 */
	private String mTmpltId;
	
	private Context mContext;

	/**
	 * Width handed to breakText2 when wrapping; in the not-addible builder each text overwrites
	 * it, so it holds the width of the text being styled.
	 */
	private int mnTextWidth = 0;

	private boolean mbNotAddible = false; // 0: addible 1: not addible	
	private boolean mbNotTextParentRect = false; // 0: text parent rect 1: not text parent rect
	
	/**
	 * Parallel lists: a text view and its device width are appended together in
	 * initNotTextParentRectLayout and read by the same index in loadNotTextParentRectText.
	 */
	private ArrayList<TextViewPlus> marTextViewPlus1 = null;
	private ArrayList<Integer> marnTextWidth1;
	private ArrayList<FrameLayout> marfloTextView1 = null;
	
	/**
	 * Snapshot of mfloImageEx1 made in the non-GIF path; recycled in uninit.
	 */
	private Bitmap mbmpCapture = null;	
	private boolean mbFromThumbnail = false;
		
	/**
	 * Created lazily on the first GIF found, so a non-null value after building switches initView
	 * to live GIF mode; stopGifAnimation sets it back to null.
	 */
	private ArrayList<GifDecoderView> marGifDecoderView = null; // for gif image
	
	/**
	 * Set only when SlideTagManager's mnSpTransition is 1; otherwise it stays false.
	 */
	private boolean mbGroupWireAni = false; // 그룹에니메이션 와이어 활성화 유무	
	/**
	 * Replaced by the item's nGroupAniUnit whenever mnSpTransition is 1, but it limits loading
	 * only when mbGroupWireAni is true.
	 */
	private int mnGroupAniUnit = 3; // 그룹 에니메이션 와이어 작동 시 기본 핑퐁 유니트 (3개 영상 기본)
	
	private boolean mbThumb; // 씸네일 리소스를 위한 변수
	
	public ImageExView(Context context, String sdCardPath, boolean bFromThumbnail)
	{
		// Only stores the context, root path and flag; no views exist until initView runs.
		super(context);
		mContext = context;		
		msdCardPath = sdCardPath;
		mbFromThumbnail = bFromThumbnail;
	}
	
	public void initView(int nDeviceWidth, int nDeviceHeight, int width, int height, TemplateImageExItemData imgExItem, String templateID, boolean bThumb)
	{
		// Nothing is built when the item, its group list or that list is empty, so the view stays
		// childless.
		if (imgExItem == null || imgExItem.arSubItemGroupData == null || imgExItem.arSubItemGroupData.size() == 0) {
			return;
		}
		
		m_nDeviceWidth = nDeviceWidth;
		m_nDeviceHeight = nDeviceHeight;
		
		mwidth = width;
		mheight = height;		
		mTmpltId = templateID;
		mbThumb = bThumb;

		// Only the value 1 counts as true for either flag; any other number leaves it false.
		mbNotAddible = (imgExItem.nNotAddible == 1) ? true : false;
		mbNotTextParentRect = (imgExItem.nNotTextParentRect == 1) ? true : false;
		
		if (SlideTagManager.getInstance().mnSpTransition == 1)
		{
			// % 10 keeps the last decimal digit, so 20 and 30 both give 0 and 23 gives 3; only 0
			// allows group wire animation.
			int nPureSlideEffect = imgExItem.nSlideEffect % 10;
			
			// Group wire animation needs fade without template background, random fade position,
			// last effect digit 0 and the not-addible mode together; e.g., nSlideEffect 10 with
			// both fade flags 1 and nNotAddible 1 turns it on.
			boolean bFadeNoTempBg = imgExItem.nFadeNoTmpBg == 1 ? true : false;
      boolean bFadeRandomPos = imgExItem.nFadeRandomPos == 1 ? true : false;               
			
			// 슬라이드 이펙트, 트리거 3개가 조합이 맞으면 그룹에니메이션 가능.			
			mbGroupWireAni = (bFadeRandomPos && bFadeNoTempBg && ((nPureSlideEffect == 0) && mbNotAddible)) ? true : false;			
			
			// Read whenever the transition flag is 1, even if mbGroupWireAni ended up false.
			mnGroupAniUnit = imgExItem.nGroupAniUnit; // 그룹 에니메이션 와이어 작동 시 기본 핑퐁 유니트		
		}
		
		// Every builder below adds its views to this frame.
		mfloImageEx1 = new FrameLayout(mContext);
		LayoutParams floImageEx1Params = new LayoutParams(mwidth, mheight);

		// Not-addible takes precedence over the group count; otherwise exactly one group means one
		// full-size image, and two or more use group 1 as the layout.
		if (mbNotAddible)
		{
			initNotAddibleView(imgExItem);
		}
		else if(imgExItem.arSubItemGroupData.size() == 1) // dummy view 처리함.
		{
			makeAddDummyLayout(imgExItem);
		}
		else
		{
			// Views must exist before loadImageEx runs, because loadImageEx only sets content on
			// views already held in marImageView1.
			initImageLayoutLayout(imgExItem);

			loadImageEx(imgExItem, mImgIdx);
			
			if (mbNotTextParentRect)
			{
				initNotTextParentRectLayout(imgExItem);
			}
			else
			{
				// Parent-rect mode: one text view inside a full-size wrapper whose padding comes
				// from the first text's nX and nY in group mImgIdx.
				SubItemGroupData subItemGroupData = imgExItem.arSubItemGroupData.get(mImgIdx);

				if (subItemGroupData != null && subItemGroupData.arSubItemTextData.size() > 0)
				{
					SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(0);
					if( subItemTextData != null )
					{
						FrameLayout floDummy1 = new FrameLayout(mContext);
						FrameLayout.LayoutParams frmLytParam = new FrameLayout.LayoutParams(mwidth, mheight);
						mfloImageEx1.addView(floDummy1, frmLytParam);

						// Horizontal padding is the converted nX on both sides; vertical padding
						// is half the converted nY on top and bottom.
						int paddingX = YouFrameUtils.res_px2device_px(RESOURCE_WIDTH, subItemTextData.nX, m_nDeviceWidth);
						int paddingY = YouFrameUtils.res_px2device_px(RESOURCE_HEIGHT, subItemTextData.nY, m_nDeviceHeight)/2;	
						floDummy1.setPadding(paddingX, paddingY, paddingX, paddingY);
						
						// e.g., mwidth 800 with paddingX 100 leaves a 600 px text box, which
						// loadImageExText later uses as the wrapping width.
						mnTextWidth = mwidth-paddingX*2; // 텍스트 foreground width
						
						mtvpImage1 = new TextViewPlus(mContext);					
						FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(mnTextWidth, mheight-paddingY*2);
						floDummy1.addView(mtvpImage1, param);
					}
				}
			}
			
			// Runs for both text modes; it hands over to loadNotTextParentRectText when
			// mbNotTextParentRect is set.
			loadImageExText(imgExItem, mImgIdx);
		}
		
		// A non-null GIF list means at least one GifDecoderView was placed, so the live tree is
		// attached, since a single captured bitmap would hold only one frame.
		if (marGifDecoderView != null)
		{
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(mwidth, mheight);			
			this.addView(mfloImageEx1, param);
		}
		else
		{
			mfloImageEx1Ani = new FrameLayout(mContext);
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(mwidth, mheight);
			this.addView(mfloImageEx1Ani, param);
			
			// mfloImageEx1 is not attached to a window, so it gets an exact measure and layout at
			// the target size before drawing; without this its children would have no size and
			// draw nothing.
			mfloImageEx1.measure(View.MeasureSpec.makeMeasureSpec(mwidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(mheight, View.MeasureSpec.EXACTLY));
			mfloImageEx1.layout(0, 0, mwidth, mheight);
			// The snapshot takes mwidth*mheight*4 bytes in ARGB_8888; e.g., 1280x720 needs about
			// 3.7 MB.
			mbmpCapture = Bitmap.createBitmap(mwidth, mheight, Bitmap.Config.ARGB_8888);
			if (mbmpCapture != null)
			{
				Canvas canvas = new Canvas(mbmpCapture);
				mfloImageEx1.draw(canvas);
			}
			
			ImageView iv = new ImageView(mContext);
			if (iv != null)
			{
				FrameLayout.LayoutParams paramiv = new FrameLayout.LayoutParams(mwidth, mheight);
				
				if (mbmpCapture != null)
				{
					iv.setImageBitmap(mbmpCapture);
				}
				
				// The snapshot no longer depends on the source views, so their bitmaps are
				// recycled and the frame torn down before the ImageView is attached.
				uninitFloImageEx1(); // 모든 it ch01 subitem 리소스를 uninit함.
				
				mfloImageEx1Ani.addView(iv, paramiv);
			}
		}
	}

	/**
	 * 이미지 확장자 gif 인지 검사하여 gif이면 gif viewer를 리턴하는 것
	 */
	private GifDecoderView checkGifImage(SubItemImageData subItemImageData)
	{
		// Returns null for an empty URL, a non-GIF extension, a missing file or an unopenable
		// stream; otherwise the decoder receives the open stream and is registered in
		// marGifDecoderView so it can be stopped later.
		GifDecoderView gdv = null;
		
		if (subItemImageData != null && !YouFrameUtils.isEmpty(subItemImageData.strSrcUrl))
		{
			String fileExt = YouFrameUtils.getFileExtFromPath(subItemImageData.strSrcUrl);
			// The comparison ignores case, so "GIF" and "gif" both match.
			if (fileExt.equalsIgnoreCase("gif"))
			{
				String imgPath = getImagePath(subItemImageData.strSrcUrl, subItemImageData.nIsDefault);
				if (!YouFrameUtils.isEmpty(imgPath) && YouFrameUtils.FileExists(imgPath))
				{
					FileInputStream fis = null;
					try
					{
						fis = new FileInputStream(new File(imgPath));
					}
					catch (FileNotFoundException e)
					{
					}
					
					// The swallowed FileNotFoundException leaves fis null, so no decoder is made
					// and the caller falls back to its non-GIF path.
					if (fis != null)
					{
						gdv = new GifDecoderView(mContext, fis);

						if (marGifDecoderView == null)
						{
							marGifDecoderView = new ArrayList<GifDecoderView>();
						}
						
						marGifDecoderView.add(gdv);						
					}
				}
			}
		}
		
		return gdv;			
	}
	
	public void stopGifAnimation(boolean bFinal)
	{
		// With bFinal each decoder also clears its bitmap; in both cases the list is emptied and
		// set to null, so a second call does nothing.
		if (marGifDecoderView != null)
		{
			for (int i = 0; i < marGifDecoderView.size(); i++)
			{
				GifDecoderView gdv = marGifDecoderView.get(i);
				if (gdv != null)
				{
					gdv.stopGifAnimation(bFinal);
					if (bFinal)
					{
						gdv.clearGifBitmap();
					}
				}
			}
			
			marGifDecoderView.clear();
			marGifDecoderView = null;
		}
	}
	
	private void initNotAddibleView(TemplateImageExItemData imgExItem)
	{
		// Builds every group's images and texts straight into mfloImageEx1, each in its own
		// full-size wrapper so padding or margins place it absolutely; this mode never reloads
		// content later.
		if (imgExItem != null && imgExItem.arSubItemGroupData != null)
		{
			for (int i = 0; i < imgExItem.arSubItemGroupData.size(); i++)
			{
				// e.g., with mnGroupAniUnit 3 and five groups, only groups 0 to 2 are built.
				if (mbGroupWireAni) // 그룹에니메이션 모드이면 그룹 에니메이션 기본 유니트 개수만큼만 리소스 로딩함.
				{
					if (i >= mnGroupAniUnit)
					{
						break;
					}
				}
				
				SubItemGroupData subItemGroupData = imgExItem.arSubItemGroupData.get(i);
				
				if (subItemGroupData != null)
				{				
					// These record wrappers and text views in creation order so the attach passes
					// below can find them by index; they are cleared at the end of each group.
					ArrayList<FrameLayout> arImageFlo = new ArrayList<FrameLayout>();
					ArrayList<FrameLayout> arTextFlo = new ArrayList<FrameLayout>();
					ArrayList<TextViewPlus> arTextView = new ArrayList<TextViewPlus>();
					
					for (int j = 0; j < subItemGroupData.arSubItemImageData.size(); j++)
					{
						SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(j);
						
						if (subItemImageData != null)
						{
							int nWidth = YouFrameUtils.res_px2device_px(RESOURCE_WIDTH, subItemImageData.nWidth, m_nDeviceWidth);
							int nHeight = YouFrameUtils.res_px2device_px(RESOURCE_HEIGHT, subItemImageData.nHeight, m_nDeviceHeight);
							
							int nTransX = YouFrameUtils.res_px2device_px(RESOURCE_WIDTH, subItemImageData.nX, m_nDeviceWidth);
							int nTransY = YouFrameUtils.res_px2device_px(RESOURCE_HEIGHT, subItemImageData.nY, m_nDeviceHeight);
							
							// The wrapper covers the whole composite; the child's offset comes
							// from the wrapper's padding, or from the child's margins when
							// rotated.
							FrameLayout floDummy = new FrameLayout(mContext);
							FrameLayout.LayoutParams frmLytParam = new FrameLayout.LayoutParams(mwidth, mheight);
							mfloImageEx1.addView(floDummy, frmLytParam);
							
							FrameLayout.LayoutParams child_params = new FrameLayout.LayoutParams(nWidth, nHeight);
							
							GifDecoderView gdv = checkGifImage(subItemImageData);
							if (gdv != null)
							{
								floDummy.setPadding(nTransX, nTransY, 0, 0);
								floDummy.addView(gdv, child_params);
								
								arImageFlo.add(floDummy);
							}
							else
							{
								ImageView iv = new ImageView(mContext);
								
								// A RotateAnimation with equal start and end angles plus fillAfter
								// holds the view at a fixed angle about its top-left pivot; in
								// that case margins rather than wrapper padding set its position.
								if (subItemImageData != null && subItemImageData.fRotate != 0)
								{
									RotateAnimation ranim = new RotateAnimation(subItemImageData.fRotate, subItemImageData.fRotate);
									ranim.setFillAfter(true);
									
									iv.setAnimation(ranim);
									
									child_params.leftMargin = nTransX;
									child_params.topMargin = nTransY;
								}
								else
								{
									floDummy.setPadding(nTransX, nTransY, 0, 0);
								}
								
								floDummy.addView(iv, child_params);
								
								arImageFlo.add(floDummy);
								
								// FIT_XY stretches the bitmap to the converted nWidth x nHeight
								// box regardless of aspect ratio.
								iv.setScaleType(ImageView.ScaleType.FIT_XY);
								if (subItemImageData.strBGColor != null)
								{
									// Color.parseColor throws IllegalArgumentException for a
									// string it cannot parse.
									iv.setBackgroundColor(Color.parseColor(subItemImageData.strBGColor));
								}
								
								Bitmap bm = null;
								
								if (subItemImageData.strSrcUrl != null)
								{
									String imgPath = getImagePath(subItemImageData.strSrcUrl, subItemImageData.nIsDefault);		

									bm = YouFrameUtils.loadBitmap(imgPath, false);
									if (bm != null)
									{					
										BitmapDrawable drawable = new BitmapDrawable(getResources(), bm);
										drawable.setFilterBitmap(true);
										drawable.setAntiAlias(true);
										drawable.setDither(true);
										iv.setImageDrawable(drawable);
									}
								}
							}
						}
					}
					
					for (int j = 0; j < subItemGroupData.arSubItemTextData.size(); j++)
					{
						SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(j);
						if( subItemTextData  != null )
						{
							int nWidth = YouFrameUtils.res_px2device_px(RESOURCE_WIDTH, subItemTextData.nWidth, m_nDeviceWidth);
							int nHeight = YouFrameUtils.res_px2device_px(RESOURCE_HEIGHT, subItemTextData.nHeight, m_nDeviceHeight);
							
							int nTransX = YouFrameUtils.res_px2device_px(RESOURCE_WIDTH, subItemTextData.nX, m_nDeviceWidth);
							int nTransY = YouFrameUtils.res_px2device_px(RESOURCE_HEIGHT, subItemTextData.nY, m_nDeviceHeight);
							
							TextViewPlus tvp = new TextViewPlus(mContext);
							
							FrameLayout floDummy = new FrameLayout(mContext);
							FrameLayout.LayoutParams frmLytParam = new FrameLayout.LayoutParams(mwidth, mheight);
							mfloImageEx1.addView(floDummy, frmLytParam);
							
							FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(nWidth, nHeight);
							
							if (subItemTextData != null && subItemTextData.fRotate != 0)
							{
								RotateAnimation ranim = new RotateAnimation(subItemTextData.fRotate, subItemTextData.fRotate);
								ranim.setFillAfter(true);
								
								tvp.setAnimation(ranim);
								
								param.leftMargin = nTransX;
								param.topMargin = nTransY;
							}
							else
							{
								floDummy.setPadding(nTransX, nTransY, 0, 0);
							}
							
							floDummy.addView(tvp, param);
							
							arTextFlo.add(floDummy);
							
							arTextView.add(tvp);
							
							// Each text overwrites mnTextWidth, so wrapping below uses this text's
							// own box width.
							mnTextWidth = nWidth; // 텍스트 foreground width
							
							if (subItemTextData.strStrokeColor != null && subItemTextData.fStrokeWidth > 0.0f)
							{
								tvp.setStrokeWidth(subItemTextData.fStrokeWidth);
								tvp.setStrokeColor(subItemTextData.strStrokeColor);
							}
							
							// The same font path feeds both setFont and findActualFontSize.
							String ttfPath = msdCardPath + "/YouFrameDevice/Fonts/" + subItemTextData.strFontType;
							tvp.setFont(ttfPath, subItemTextData.nFontStyle);							
							
							boolean bRightAlignItalic = false;
							if (subItemTextData.strAlign != null)
							{
								// Right alignment together with the italic bit marks the text for
								// a trailing space on each line, added either by breakText2 or by
								// addRightSpace.
								if (subItemTextData.strAlign.indexOf("right") >= 0 && (subItemTextData.nFontStyle&Typeface.ITALIC) == Typeface.ITALIC) 
								{
									bRightAlignItalic = true;
								}
								tvp.setGravity(YouFrameUtils.getGravity(subItemTextData.strAlign));
							}
							
							// Font pixel height is nFontSize percent of the converted box height
							// with integer division; e.g., a 200 px box and nFontSize 45 give 90
							// px, which is then converted to sp.
							int fontHeight = YouFrameUtils.res_px2device_px(RESOURCE_HEIGHT, subItemTextData.nHeight, m_nDeviceHeight)*subItemTextData.nFontSize/100;
							int fontsize = YouFrameFontUtils.findActualFontSize(fontHeight, ttfPath);
							tvp.setTextSize(YouFrameUtils.pixelsToSp(mContext, (float)fontsize));
							
							if (subItemTextData.strFontColor != null)
							{
								tvp.setTextColor(Color.parseColor(subItemTextData.strFontColor));
							}

							if (subItemTextData.strBGColor != null)
							{
								tvp.setBackgroundColor(Color.parseColor(subItemTextData.strBGColor));
							}
								
							if (subItemTextData.fTextLineSpacing > 0.0f)
							{
								tvp.setLineSpacing(0.0f, subItemTextData.fTextLineSpacing);
							}
							
							if (subItemTextData.strShadowColor != null && subItemTextData.fShadowRadius > 0.0f)
							{
								// All three shadow values are scaled against RESOURCE_WIDTH and
								// the device width, the vertical offset included.
								float shadowRadius = YouFrameUtils.res_px2device_px(RESOURCE_WIDTH, subItemTextData.fShadowRadius, m_nDeviceWidth);
								float shadowOffsetX = YouFrameUtils.res_px2device_px(RESOURCE_WIDTH, subItemTextData.fShadowDX, m_nDeviceWidth);
								float shadowOffsetY = YouFrameUtils.res_px2device_px(RESOURCE_WIDTH, subItemTextData.fShadowDY, m_nDeviceWidth);
								tvp.setShadowLayer(shadowRadius, shadowOffsetX, shadowOffsetY, Color.parseColor(subItemTextData.strShadowColor));
							}
							
							tvp.setSingleLine(false);
							
							// A null text becomes empty so wrapping and addRightSpace always
							// receive a string.
							String strText = subItemTextData.strText;
							if (strText == null)
								strText = "";
							
							// Word break takes priority; only without it does right-aligned italic
							// text go through addRightSpace.
							if (subItemTextData.nWordBreak == 1)
							{
								strText = YouFrameUtils.breakText2(tvp.getPaint(), strText, mnTextWidth, bRightAlignItalic);
							}							
							else if (bRightAlignItalic)
							{
								strText = addRightSpace(strText);
							}
														
							tvp.setText(strText);
							
							// 이미지 붙일때 텍스트에 뒷쪽에 붙임.							
							if (subItemTextData.nAttachSubImageDir == 1 && subItemTextData.nAttachSubImageIdx < arImageFlo.size())
							{
								// The attached image's wrapper gets left padding equal to this
								// text's left margin plus its measured width plus 10 px; the
								// image-attach pass further down recomputes the same padding.
								FrameLayout flo = arImageFlo.get(subItemTextData.nAttachSubImageIdx);								
								if (flo != null)
								{
									int nLeft = param.leftMargin + YouFrameFontUtils.getTextWidth(strText, tvp.getPaint()) + 10;
									flo.setPadding(nLeft, flo.getPaddingTop(), flo.getPaddingRight(), flo.getPaddingBottom());
								}
							}
						}
					}

					// 텍스트 뒷쪽에 다른 텍스트를 붙일 때 텍스트 길이에 따라서 영역 레이아웃이 변경된다.
					for (int j = 0; j < subItemGroupData.arSubItemTextData.size(); j++)
					{
						SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(j);
						if( subItemTextData  != null )
						{
							// The attached text's wrapper padding becomes the main wrapper's left
							// margin plus its left padding plus the main text width plus 10; e.g.,
							// padding 120 and a 300 px wide text give 430. It runs after all texts
							// exist, so the index may point to a later text.
							if (subItemTextData.nAttachSubTextDir == 1 && j < arTextFlo.size() && j < arTextView.size() && subItemTextData.nAttachSubTextIdx < arTextFlo.size())
							{
								FrameLayout floMain = arTextFlo.get(j);
								FrameLayout floSub = arTextFlo.get(subItemTextData.nAttachSubTextIdx);
								TextViewPlus tvpMain = arTextView.get(j);
								
								if (floMain != null && floSub != null && tvpMain != null)
								{
									FrameLayout.LayoutParams params_floMain = (FrameLayout.LayoutParams)floMain.getLayoutParams();
									int nLeft = params_floMain.leftMargin + floMain.getPaddingLeft() + YouFrameFontUtils.getTextWidth(tvpMain.getText(), tvpMain.getPaint()) + 10;
									floSub.setPadding(nLeft, floSub.getPaddingTop(), floSub.getPaddingRight(), floSub.getPaddingBottom());
								}
							}
						}
					}
					
					// 텍스트 뒷쪽에 이미지를 붙일 때 텍스트 길이에 따라서 영역 레이아웃이 변경된다.
					for (int j = 0; j < subItemGroupData.arSubItemTextData.size(); j++)
					{
						SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(j);
						if( subItemTextData  != null )
						{
							// Same calculation for attached images, based on the wrapper padding
							// instead of the text view's margin; it overrides the padding set
							// inside the text loop.
							if (subItemTextData.nAttachSubImageDir == 1 && j < arTextFlo.size() && j < arTextView.size() && subItemTextData.nAttachSubImageIdx < arImageFlo.size())
							{
								FrameLayout floMain = arTextFlo.get(j);
								FrameLayout floSub = arImageFlo.get(subItemTextData.nAttachSubImageIdx);
								TextViewPlus tvpMain = arTextView.get(j);
								
								if (floMain != null && floSub != null && tvpMain != null)
								{
									FrameLayout.LayoutParams params_floMain = (FrameLayout.LayoutParams)floMain.getLayoutParams();
									int nLeft = params_floMain.leftMargin + floMain.getPaddingLeft() + YouFrameFontUtils.getTextWidth(tvpMain.getText(), tvpMain.getPaint()) + 10;
									floSub.setPadding(nLeft, floSub.getPaddingTop(), floSub.getPaddingRight(), floSub.getPaddingBottom());
								}
							}
						}
					}
					
					// Only the per-group lookup lists are emptied; the views stay in mfloImageEx1.
					arTextFlo.clear();
					arTextView.clear();
					arImageFlo.clear();
				}
			}
		}
	}

	private void makeAddDummyLayout(TemplateImageExItemData imgExItem)
	{
		// Shows only the first image of group 0 stretched over the whole frame, keeping its bitmap
		// in marBmpImage1 so uninitFloImageEx1 recycles it after the snapshot; with no images the
		// lists stay null and nothing is added.
		if (imgExItem == null || imgExItem.arSubItemGroupData == null)
		{
			return;
		}

		SubItemGroupData subItemGroupData = imgExItem.arSubItemGroupData.get(0);
		
		if (subItemGroupData != null && subItemGroupData.arSubItemImageData.size() != 0)
		{
			SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(0);
			
			if (subItemImageData != null)
			{
				marImageView1 = new ArrayList<ImageView>();
				marBmpImage1 = new ArrayList<Bitmap>();
				
				ImageView iv = new ImageView(mContext);
				FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(mwidth, mheight);
				
				mfloImageEx1.addView(iv, param);
				
				if (subItemImageData.strBGColor != null)
				{
					iv.setBackgroundColor(Color.parseColor(subItemImageData.strBGColor));
				}
				
				if (subItemImageData.strSrcUrl != null)
				{
					String imgPath = getImagePath(subItemImageData.strSrcUrl, subItemImageData.nIsDefault);		

					Bitmap bm = YouFrameUtils.loadBitmap(imgPath, false);
					if (bm != null)
					{					
						BitmapDrawable drawable = new BitmapDrawable(getResources(), bm);
						if (drawable != null)
						{
							drawable.setFilterBitmap(true);
							drawable.setAntiAlias(true);
							drawable.setDither(true);
							
							iv.setImageDrawable(drawable);
						}
	
						marBmpImage1.add(bm);
					}
				}
				
				marImageView1.add(iv);
			}
		}
	}
		
	private void initImageLayoutLayout(TemplateImageExItemData imgExItem)
	{
		// Creates empty image views from group 1 only; bitmaps come later from loadImageEx, so
		// both must apply the same shadow and GIF skips to keep the slots matching.
		if (imgExItem != null && imgExItem.arSubItemGroupData != null && imgExItem.arSubItemGroupData.size() > 1)
		{
			SubItemGroupData subItemGroupData = imgExItem.arSubItemGroupData.get(1);			
			if (subItemGroupData != null)
			{
				marImageView1 = new ArrayList<ImageView>();
				marBmpImage1 = new ArrayList<Bitmap>();
				
				boolean bShowShadow = true;
				
				for (int j = 0; j < subItemGroupData.arSubItemImageData.size(); j++)
				{
					ImageView iv = null;
					
					SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(j);
					if (subItemImageData != null)
					{
						// Once an entry with nonzero nShadowIdx has neither a source nor a
						// background, bShowShadow stays false for the rest of the group, so every
						// later entry with nIsShadow 1 is skipped.
						if (subItemImageData.nShadowIdx != 0 && (YouFrameUtils.isEmpty(subItemImageData.strSrcUrl) && YouFrameUtils.isEmpty(subItemImageData.strBGColor)))
							bShowShadow = false;

						// A skipped shadow adds a null slot to marImageView1, so index j still
						// lines up with later images after a skip.
						if (subItemImageData.nIsShadow == 1 && !bShowShadow)
						{
							marImageView1.add(null);
							continue;
						}
						
						int nWidth = YouFrameUtils.res_px2device_px(RESOURCE_WIDTH, subItemImageData.nWidth, m_nDeviceWidth);
						int nHeight = YouFrameUtils.res_px2device_px(RESOURCE_HEIGHT, subItemImageData.nHeight, m_nDeviceHeight);
						int nTransX = YouFrameUtils.res_px2device_px(RESOURCE_WIDTH, subItemImageData.nX, m_nDeviceWidth);
						int nTransY = YouFrameUtils.res_px2device_px(RESOURCE_HEIGHT, subItemImageData.nY, m_nDeviceHeight);
						
						LinearLayout loDummy = YouFrameUtils.getPaddedLayout(mContext, mfloImageEx1, mwidth, mheight, nTransX, nTransY); 
						FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(nWidth, nHeight);
						
						GifDecoderView gdv = checkGifImage(subItemImageData);
						if (gdv != null)
						{
							loDummy.addView(gdv, param);
							
							// The GIF view shows its own content; the null slot keeps loadImageEx
							// from setting a bitmap there.
							marImageView1.add(null);
							continue;
						}
						else
						{
							iv = new ImageView(mContext);							
							
							if (subItemImageData != null && subItemImageData.fRotate != 0)
							{
								RotateAnimation ranim = new RotateAnimation(subItemImageData.fRotate, subItemImageData.fRotate);
								ranim.setFillAfter(true);
								
								iv.setAnimation(ranim);
							}
							
							loDummy.addView(iv, param);
							
							iv.setScaleType(ImageView.ScaleType.FIT_XY);
						}
					}
					
					// A null data entry reaches here with iv still null, so each j adds exactly
					// one slot.
					marImageView1.add(iv);
				}				
			}
		}
	}

	private void initNotTextParentRectLayout(TemplateImageExItemData imgExItem)
	{
		// Creates text views from group 1 placed by padded layouts and records each width; styling
		// and text are left to loadNotTextParentRectText.
		if (imgExItem != null && imgExItem.arSubItemGroupData != null && imgExItem.arSubItemGroupData.size() > 1)
		{
			SubItemGroupData subItemGroupData = imgExItem.arSubItemGroupData.get(1);			
			if (subItemGroupData != null)
			{
				marTextViewPlus1 = new ArrayList<TextViewPlus>();
				marnTextWidth1 = new ArrayList<Integer>();
								
				for (int j = 0; j < subItemGroupData.arSubItemTextData.size(); j++)
				{
					SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(j);
					if( subItemTextData  != null )
					{
						int nWidth = YouFrameUtils.res_px2device_px(RESOURCE_WIDTH, subItemTextData.nWidth, m_nDeviceWidth);
						int nHeight = YouFrameUtils.res_px2device_px(RESOURCE_HEIGHT, subItemTextData.nHeight, m_nDeviceHeight);
						
						int nTransX = YouFrameUtils.res_px2device_px(RESOURCE_WIDTH, subItemTextData.nX, m_nDeviceWidth);
						int nTransY = YouFrameUtils.res_px2device_px(RESOURCE_HEIGHT, subItemTextData.nY, m_nDeviceHeight);
						
						TextViewPlus tvp = new TextViewPlus(mContext);
						
						if (subItemTextData != null && subItemTextData.fRotate != 0)
						{
							RotateAnimation ranim = new RotateAnimation(subItemTextData.fRotate, subItemTextData.fRotate);
							ranim.setFillAfter(true);
							
							tvp.setAnimation(ranim);
						}
						
						LinearLayout loDummy = YouFrameUtils.getPaddedLayout(mContext, mfloImageEx1, mwidth, mheight, nTransX, nTransY); 
						FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(nWidth, nHeight);
						
						loDummy.addView(tvp, param);
						
						marTextViewPlus1.add(tvp);	
						marnTextWidth1.add(nWidth);
					}
				}
			}
		}
	}
	
	private void loadNotTextParentRectText(TemplateImageExItemData imgExItem, int gisu)
	{
		// Returns if gisu has no group or the views were never built; a null group or one without
		// texts blanks every view instead.
		if (imgExItem == null || imgExItem.arSubItemGroupData == null || imgExItem.arSubItemGroupData.size() <= gisu || marTextViewPlus1 == null)
		{
			return;
		}

		SubItemGroupData subItemGroupData = imgExItem.arSubItemGroupData.get(gisu);

		if (subItemGroupData != null && subItemGroupData.arSubItemTextData.size() != 0)
		{
			for (int j = 0; j < subItemGroupData.arSubItemTextData.size(); j++)
			{
				SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(j);
				// Text j goes to view j, and texts beyond the number of built views are ignored.
				if( subItemTextData  != null && j < marTextViewPlus1.size())
				{
					TextViewPlus tvp = marTextViewPlus1.get(j);
					
					if (tvp != null)
					{
						if (subItemTextData.strStrokeColor != null && subItemTextData.fStrokeWidth > 0.0f)
						{
							tvp.setStrokeWidth(subItemTextData.fStrokeWidth);
							tvp.setStrokeColor(subItemTextData.strStrokeColor);
						}
						
						String ttfPath = msdCardPath + "/YouFrameDevice/Fonts/" + subItemTextData.strFontType;
						tvp.setFont(ttfPath, subItemTextData.nFontStyle);							
						
						boolean bRightAlignItalic = false;
						if (subItemTextData.strAlign != null)
						{
							if (subItemTextData.strAlign.indexOf("right") >= 0 && (subItemTextData.nFontStyle&Typeface.ITALIC) == Typeface.ITALIC) 
							{
								bRightAlignItalic = true;
							}
							tvp.setGravity(YouFrameUtils.getGravity(subItemTextData.strAlign));
						}

						int fontHeight = YouFrameUtils.res_px2device_px(RESOURCE_HEIGHT, subItemTextData.nHeight, m_nDeviceHeight)*subItemTextData.nFontSize/100;
						int fontsize = YouFrameFontUtils.findActualFontSize(fontHeight, ttfPath);
						tvp.setTextSize(YouFrameUtils.pixelsToSp(mContext, (float)fontsize));
						
						if (subItemTextData.strFontColor != null)
						{
							tvp.setTextColor(Color.parseColor(subItemTextData.strFontColor));
						}

						if (subItemTextData.strBGColor != null)
						{
							tvp.setBackgroundColor(Color.parseColor(subItemTextData.strBGColor));
						}
							
						if (subItemTextData.fTextLineSpacing > 0.0f)
						{
							tvp.setLineSpacing(0.0f, subItemTextData.fTextLineSpacing);
						}
						
						if (subItemTextData.strShadowColor != null && subItemTextData.fShadowRadius > 0.0f)
						{
							float shadowRadius = YouFrameUtils.res_px2device_px(RESOURCE_WIDTH, subItemTextData.fShadowRadius, m_nDeviceWidth);
							float shadowOffsetX = YouFrameUtils.res_px2device_px(RESOURCE_WIDTH, subItemTextData.fShadowDX, m_nDeviceWidth);
							float shadowOffsetY = YouFrameUtils.res_px2device_px(RESOURCE_WIDTH, subItemTextData.fShadowDY, m_nDeviceWidth);
							tvp.setShadowLayer(shadowRadius, shadowOffsetX, shadowOffsetY, Color.parseColor(subItemTextData.strShadowColor));
						}
						
						tvp.setSingleLine(false);
						
						// Falls back to a width of 0 when no width was recorded for this index.
						int nTextWidth = 0;
						if (marnTextWidth1 != null && j < marnTextWidth1.size())
						{
							nTextWidth = marnTextWidth1.get(j);
						}
						
						String strText = subItemTextData.strText;
						if (strText == null)
							strText = "";
						
						if (subItemTextData.nWordBreak == 1)
						{
							strText = YouFrameUtils.breakText2(tvp.getPaint(), strText, nTextWidth, bRightAlignItalic);
						}
						else if (bRightAlignItalic)
						{
							strText = addRightSpace(strText);
						}							
													
						tvp.setText(strText);
					}					
				}
			}
		}
		else
		{
			for (int j = 0; j < marTextViewPlus1.size(); j++)
			{
				TextViewPlus tvp = marTextViewPlus1.get(j);
				
				if (tvp != null)
				{
					tvp.setText("");
				}			
			}
		}
	}
	
	public void uninit()
	{
		// Order: release the source views and bitmaps, stop GIF decoders with full cleanup,
		// recycle the snapshot, then tear down the snapshot frame.
		uninitFloImageEx1();
		
		stopGifAnimation(true);
		
		if (mbmpCapture != null)
		{
			mbmpCapture.recycle();
			mbmpCapture = null;
		}
		
		YouFrameUtils.recursiveRecycle(mfloImageEx1Ani);
	}
	
	public void uninitFloImageEx1()
	{
		// Null entries that loadImageEx added are skipped; each list is emptied and nulled, so a
		// repeated call skips them.
		if (marBmpImage1 != null)
		{
			for (int i = 0; i < marBmpImage1.size(); i++)
			{
				Bitmap bm = marBmpImage1.get(i);
				
				if (bm != null)
				{
					bm.recycle();
				}
			}
			
			marBmpImage1.clear();
			
			marBmpImage1 = null;
		}

		if (marImageView1 != null)
		{
			marImageView1.clear();
			marImageView1 = null;			
		}
		
		if (marTextViewPlus1 != null)
		{
			marTextViewPlus1.clear();
			marTextViewPlus1 = null;
		}		
		
		if (marnTextWidth1 != null)
		{
			marnTextWidth1.clear();
			marnTextWidth1 = null;
		}		
		
		// initView calls this right after capturing, so in the snapshot path the live tree is
		// gone; in GIF mode it runs only through uninit.
		YouFrameUtils.recursiveRecycle(mfloImageEx1);
	}
	
	private void loadImageEx(TemplateImageExItemData imgExItem, int gisu) {
		// Previous bitmaps are recycled before gisu is checked, so an out-of-range index still
		// leaves the list empty.
		if (marBmpImage1 == null || marImageView1 == null) {
			return;
		}

		for (int i = 0; i < marBmpImage1.size(); i++) {
			Bitmap bm = marBmpImage1.get(i);

			if (bm != null) {
				bm.recycle();
			}
		}

		marBmpImage1.clear();

		if (imgExItem == null
				|| imgExItem.arSubItemGroupData == null
				|| gisu >= imgExItem.arSubItemGroupData.size()) {
			return;
		}

		SubItemGroupData subItemGroupData = imgExItem.arSubItemGroupData
				.get(gisu);
		if (subItemGroupData == null
				|| subItemGroupData.arSubItemImageData.size() == 0) {
			return;
		}

		boolean bShowShadow = true;

		for (int j = 0; j < subItemGroupData.arSubItemImageData.size(); j++) {
			SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData
					.get(j);
			// Repeats the shadow test from initImageLayoutLayout so the same entries are skipped
			// and j points at the matching slot.
			if (subItemImageData != null && j < marImageView1.size()) {
				if (subItemImageData.nShadowIdx != 0
						&& (YouFrameUtils.isEmpty(subItemImageData.strSrcUrl) && YouFrameUtils
								.isEmpty(subItemImageData.strBGColor)))
					bShowShadow = false;

				if (subItemImageData.nIsShadow == 1 && !bShowShadow)
					continue;

				ImageView iv = marImageView1.get(j);
				if (iv != null) {
					if (subItemImageData.strBGColor != null) {
						iv.setBackgroundColor(Color
								.parseColor(subItemImageData.strBGColor));
					}else
					{
						// Setting a transparent background, and clearing the drawable below,
						// removes what a previous load left on a view that now has none.
						iv.setBackgroundColor(Color.TRANSPARENT);
					}

					BitmapDrawable drawable = null;
					Bitmap bm = null;
					if (subItemImageData.strSrcUrl != null) {
						String imgPath = getImagePath(subItemImageData.strSrcUrl, subItemImageData.nIsDefault);

						bm = YouFrameUtils.loadBitmap(imgPath, false);
						if (bm != null) {
							drawable = new BitmapDrawable(getResources(), bm);
							if (drawable != null) {
								drawable.setFilterBitmap(true);
								drawable.setAntiAlias(true);
								drawable.setDither(true);

								iv.setImageDrawable(drawable);
							}
						}
					}

					if (drawable == null)
						iv.setImageDrawable(null);

					// The bitmap is added even when null so the list covers every filled view; the
					// recycle loops skip nulls.
					marBmpImage1.add(bm);
				}
			}
		}
	}
	
	private String getImagePath(String filename, int isDefault)
	{
		// Default images come from the fixed ETC folder; others try the template's Temp copy first
		// and fall back to SaveTemplate without checking that it exists, so a missing file shows
		// up only when loadBitmap runs.
		String imgPath = null;
		if (filename == null)
			return imgPath;
		
		if (isDefault == 1)
		{
			// 디폴트 리소스 폴더는 <sdcard>/YouFrameDevice/DefaultResource/Image/ETC/ 이다.
			imgPath = msdCardPath + "/YouFrameDevice/DefaultResource/Image/ETC/" + filename;
		}
		else
		{			
			imgPath = msdCardPath + "/YouFrameDevice/Temp/" + mTmpltId + "/resource/" + filename;
			if (!YouFrameUtils.FileExists(imgPath)) 
			{
				imgPath = msdCardPath + "/YouFrameDevice/SaveTemplate/" + mTmpltId + "/resource/" + filename;
			}
		}
		
		return imgPath;
	}
	
	private void loadImageExText(TemplateImageExItemData imgExItem, int imgIndex)
	{
		// In parent-rect mode, texts 0 and 1 of the group are joined with a newline into the
		// single view, and only text 0's settings style the result.
		if (mbNotTextParentRect)
		{
			loadNotTextParentRectText(imgExItem, imgIndex);
		}
		else if (imgExItem == null || imgExItem.arSubItemGroupData == null || imgIndex >= imgExItem.arSubItemGroupData.size())
		{
			return;
		}
		else
		{
			TextViewPlus tvp = mtvpImage1;
			if (tvp != null)
			{
				SubItemGroupData subItemGroupData = imgExItem.arSubItemGroupData.get(imgIndex);

				if (subItemGroupData == null || subItemGroupData.arSubItemTextData.size() == 0)
					return;

				SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(0);
				if(subItemTextData == null) 
				{
					return;
				}
				
				SubItemTextData subItemTextData2 = null;
				if (subItemGroupData.arSubItemTextData.size() > 1)
				{
					subItemTextData2 = subItemGroupData.arSubItemTextData.get(1);
				}
				
				String strText = subItemTextData.strText;
				if (strText == null)
					strText = "";

				if (subItemTextData2 != null && subItemTextData2.strText != null)
				{
					String crlf = "\n";
					strText += crlf + subItemTextData2.strText;
				}
				
				// This repeats the half-nY padding from initView, so objectDataH equals the text
				// box height (mheight - 2 * padding), already in device pixels.
				int objectDataH = YouFrameUtils.res_px2device_px(RESOURCE_HEIGHT, subItemTextData.nY, m_nDeviceHeight)/2;
				objectDataH = mheight - objectDataH*2;				
				int objH = objectDataH;
				
				// The font height is nFontSize percent of the box height. For example, a height
				// of 400 with nFontSize 50 gives 200 px, which findActualFontSize then turns into
				// a real size.
				int fontHeight = objH*subItemTextData.nFontSize/100;

				// Stroke is applied only when both a colour and a positive width are given.
				if (subItemTextData.strStrokeColor != null && subItemTextData.fStrokeWidth > 0.0f)
				{
					tvp.setStrokeWidth(subItemTextData.fStrokeWidth);
					tvp.setStrokeColor(subItemTextData.strStrokeColor);
				}
				
				String ttfPath = msdCardPath + "/YouFrameDevice/Fonts/" + subItemTextData.strFontType;				
				tvp.setFont(ttfPath, subItemTextData.nFontStyle);		
				
				boolean bRightAlignItalic = false;
				if (subItemTextData.strAlign != null)
				{
					if (subItemTextData.strAlign.indexOf("right") >= 0 && (subItemTextData.nFontStyle&Typeface.ITALIC) == Typeface.ITALIC) 
					{
						bRightAlignItalic = true;
					}
					tvp.setGravity(YouFrameUtils.getGravity(subItemTextData.strAlign));
				}

				int fontsize = YouFrameFontUtils.findActualFontSize(fontHeight, ttfPath);
				tvp.setTextSize(YouFrameUtils.pixelsToSp(mContext, (float)fontsize));
				
				if (subItemTextData.strFontColor != null)
				{
					tvp.setTextColor(Color.parseColor(subItemTextData.strFontColor));
				}

				if (subItemTextData.strBGColor != null)
				{
					tvp.setBackgroundColor(Color.parseColor(subItemTextData.strBGColor));
				}
				
				// Wrapping uses the text box width that initView stored in mnTextWidth.
				if (subItemTextData.nWordBreak == 1)
				{
					strText = YouFrameUtils.breakText2(tvp.getPaint(), strText, mnTextWidth, bRightAlignItalic);
				}				
				else if (bRightAlignItalic)
				{
					strText = addRightSpace(strText);
				}	

				tvp.setText(strText);
				
				if (subItemTextData.strShadowColor != null && subItemTextData.fShadowRadius > 0.0f)
				{
					float shadowRadius = YouFrameUtils.res_px2device_px(RESOURCE_WIDTH, subItemTextData.fShadowRadius, m_nDeviceWidth);
					float shadowOffsetX = YouFrameUtils.res_px2device_px(RESOURCE_WIDTH, subItemTextData.fShadowDX, m_nDeviceWidth);
					float shadowOffsetY = YouFrameUtils.res_px2device_px(RESOURCE_WIDTH, subItemTextData.fShadowDY, m_nDeviceWidth);
					tvp.setShadowLayer(shadowRadius, shadowOffsetX, shadowOffsetY, Color.parseColor(subItemTextData.strShadowColor));
				}

				tvp.setSingleLine(false);
				
				if (subItemTextData.fTextLineSpacing > 0.0f)
				{
					tvp.setLineSpacing(0.0f, subItemTextData.fTextLineSpacing);
				}
			}
		}
	}
	
	private String addRightSpace(String strText)
	{
		// Appends a space before every newline and at the end; e.g., "ab\ncd" becomes "ab \ncd ",
		// "ab\n" becomes "ab \n ", and "" becomes " ".
		String strNewText = "";
		String strLine;
		int nReturnIndex = strText.indexOf("\n");
		int nStartIndex = 0;
		if (nReturnIndex >= 0)
		{
			do
			{						
				strLine = strText.substring(nStartIndex, nReturnIndex);
				strNewText += strLine + " " + "\n";
						
				// The rest of the text is cut after each newline, so nStartIndex stays 0 and
				// indexOf searches the shortened string.
				strText = strText.substring(nReturnIndex+1);
				nStartIndex = 0;
								
				nReturnIndex = strText.indexOf("\n");	
				if (nReturnIndex < 0)
				{
					break;
				}
				
			} while (true);
			
			strNewText += strText + " ";
		}		
		else
		{
			strNewText += strText+" ";
		}
		
		return strNewText;
	}
}

/*
 * Builds and lays out a preference row that holds up to ten single- or multi-line text fields,
 * each with a hint, an underline bar, a clear button and an editor button. Field text is kept in
 * either a SubItemGroupData (preferred when set) or a TemplateTextItemData. onCreateView inflates
 * the layout once and calls repositionTextEditUI(true) to bind views and watchers, then schedules
 * a second pass without text binding 100 ms later. Each SgEditTextWatcher writes typed text back
 * into the model, re-runs the layout when the text changed and notifies CallBackTextChanged. It
 * also loads image thumbnails into marBmpThumb, which unitnit recycles.
 */
package com.jallabex.youframeeditor.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.preference.Preference;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jallabex.youframeeditor.data.SubItemGroupData;
import com.jallabex.youframeeditor.data.SubItemImageData;
import com.jallabex.youframeeditor.data.SubItemTextData;
import com.jallabex.youframeeditor.data.TemplateTextItemData;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.util.ArrayList;

/**
 * All view sizes are pixel values scaled from a 1080-wide portrait or 1920-wide landscape
 * reference through getCurrentVlaue, so mnWidth must be the real row width in pixels.
 */
public class Text10ExAddPreference extends Preference {
	/**
	 * Number of null slots created in marBmpThumb; updateThumbnail only stores thumbnails for
	 * indexes below this.
	 */
	private final int MAX_IMAGE_CNT = 5;
	/**
	 * Upper bound for mnTextEditCnt and the length of every per-row view-id table and view array
	 * below.
	 */
	private final int MAX_EDIT_CNT = 10;
	private Context mContext;
	
	private int mnWidth;
	private float mfDensity = 1.0f;
	private SubItemGroupData mSubItemGroupData = null;
	private TemplateTextItemData mTemplateTextItemData = null;
	private String mTemplateID;
	private int mnGroupIndex;
	private String msdCardPath;
	private ArrayList<Bitmap> marBmpThumb;
	private boolean mbLandscape = false;

	private FrameLayout mfloPref = null;

	private ArrayList<EditBgView> marEditBgView;

	private int mnCellW;
	private EditText[] martvpTitle;
	private EditText[] martvpTitleHint;
	private Button[] marbtnClear;
	private int mnSpace;
	private boolean mbNotAddible = false;
	private boolean mbNotTextParentRect = false;

	/**
	 * Each id table is indexed by row number 0 to 9, so entry m of every table belongs to the same
	 * text row.
	 */
	private static final int[] idfloTitlePd = { R.id.flo_title1_pd, R.id.flo_title2_pd, R.id.flo_title3_pd,
			R.id.flo_title4_pd, R.id.flo_title5_pd, R.id.flo_title6_pd, R.id.flo_title7_pd, R.id.flo_title8_pd,
			R.id.flo_title9_pd, R.id.flo_title10_pd };

	private static final int[] idfloTitleBg = { R.id.flo_title1_bg, R.id.flo_title2_bg, R.id.flo_title3_bg,
			R.id.flo_title4_bg, R.id.flo_title5_bg, R.id.flo_title6_bg, R.id.flo_title7_bg, R.id.flo_title8_bg,
			R.id.flo_title9_bg, R.id.flo_title10_bg };

	private static final int[] idfloTextDelPd = { R.id.flo_text_del1_pd, R.id.flo_text_del2_pd, R.id.flo_text_del3_pd,
			R.id.flo_text_del4_pd, R.id.flo_text_del5_pd, R.id.flo_text_del6_pd, R.id.flo_text_del7_pd,
			R.id.flo_text_del8_pd, R.id.flo_text_del9_pd, R.id.flo_text_del10_pd };
	private static final int[] idfloTextDelBg = { R.id.flo_text_del1_bg, R.id.flo_text_del2_bg, R.id.flo_text_del3_bg,
			R.id.flo_text_del4_bg, R.id.flo_text_del5_bg, R.id.flo_text_del6_bg, R.id.flo_text_del7_bg,
			R.id.flo_text_del8_bg, R.id.flo_text_del9_bg, R.id.flo_text_del10_bg };

	private static final int[] idtextEditorPd = { R.id.text_editor1_pd, R.id.text_editor2_pd, R.id.text_editor3_pd,
			R.id.text_editor4_pd, R.id.text_editor5_pd, R.id.text_editor6_pd, R.id.text_editor7_pd,
			R.id.text_editor8_pd, R.id.text_editor9_pd, R.id.text_editor10_pd };
	private static final int[] idtextEditorBg = { R.id.text_editor1_bg, R.id.text_editor2_bg, R.id.text_editor3_bg,
			R.id.text_editor4_bg, R.id.text_editor5_bg, R.id.text_editor6_bg, R.id.text_editor7_bg,
			R.id.text_editor8_bg, R.id.text_editor9_bg, R.id.text_editor10_bg };

	private static final int[] idfloAddTextBarPd = { R.id.flo_add_text_bar1_pd, R.id.flo_add_text_bar2_pd,
			R.id.flo_add_text_bar3_pd, R.id.flo_add_text_bar4_pd, R.id.flo_add_text_bar5_pd, R.id.flo_add_text_bar6_pd,
			R.id.flo_add_text_bar7_pd, R.id.flo_add_text_bar8_pd, R.id.flo_add_text_bar9_pd, R.id.flo_add_text_bar10_pd };

	private static final int[] idfloAddTextBar = { R.id.flo_add_text_bar1, R.id.flo_add_text_bar2,
			R.id.flo_add_text_bar3, R.id.flo_add_text_bar4, R.id.flo_add_text_bar5, R.id.flo_add_text_bar6,
			R.id.flo_add_text_bar7, R.id.flo_add_text_bar8, R.id.flo_add_text_bar9, R.id.flo_add_text_bar10 };

	private static final int[] idtextEditor = { R.id.text_editor1, R.id.text_editor2, R.id.text_editor3,
			R.id.text_editor4, R.id.text_editor5, R.id.text_editor6, R.id.text_editor7, R.id.text_editor8,
			R.id.text_editor9, R.id.text_editor10 };

	private static final int[] idFloTextFull = { R.id.flo_text1_full, R.id.flo_text2_full, R.id.flo_text3_full,
			R.id.flo_text4_full, R.id.flo_text5_full, R.id.flo_text6_full, R.id.flo_text7_full, R.id.flo_text8_full,
			R.id.flo_text9_full, R.id.flo_text10_full };
	
	private static final int[] idTxtTextHint = { R.id.txt_text1_hint, R.id.txt_text2_hint, R.id.txt_text3_hint,
			R.id.txt_text4_hint, R.id.txt_text5_hint, R.id.txt_text6_hint, R.id.txt_text7_hint, R.id.txt_text8_hint,
			R.id.txt_text9_hint, R.id.txt_text10_hint };
	
	private static final int[] idTxtText = { R.id.textView1, R.id.textView2, R.id.textView3,
			R.id.textView4, R.id.textView5, R.id.textView6, R.id.textView7, R.id.textView8,
			R.id.textView9, R.id.textView10 };
	
	private static final int[] idbtnTextDel = { R.id.btn_text_del1, R.id.btn_text_del2, R.id.btn_text_del3,
			R.id.btn_text_del4, R.id.btn_text_del5, R.id.btn_text_del6, R.id.btn_text_del7, R.id.btn_text_del8,
			R.id.btn_text_del9, R.id.btn_text_del10 };

	/**
	 * Number of rows shown; rows at or above it are made INVISIBLE by repositionTextEditUI.
	 */
	private int mnTextEditCnt = 1;
	
	/**
	 * Created in the constructor, so it posts to the looper of the thread that builds the
	 * preference.
	 */
	Handler mHandler = null;
	
	/**
	 * Binds the row to sub-item group data; imageCnt is accepted but not stored.
	 */
	public Text10ExAddPreference(Context context, String sdCardPath, int w, float density,
			SubItemGroupData subItemGroupData, String templateID, int groupIndex, boolean notAddible,
			boolean notTextParentRect, int imageCnt, int textCnt, boolean bLandscape) {
		super(context);

		mContext = context;
		mnWidth = w;
		mfDensity = density;
		mSubItemGroupData = subItemGroupData;
		mTemplateID = templateID;
		mnGroupIndex = groupIndex;
		msdCardPath = sdCardPath;
		mbNotAddible = notAddible;
		mbNotTextParentRect = notTextParentRect;
		mnTextEditCnt = textCnt;
		// Clamps the row count so the id tables can be indexed without going past their ten
		// entries.
		if (mnTextEditCnt > MAX_EDIT_CNT)
			mnTextEditCnt = MAX_EDIT_CNT;
		mbLandscape = bLandscape;
		
		mHandler = new Handler();
	}

	/**
	 * Binds the row to a single template text item instead of sub-item data; mTemplateID stays
	 * unset here.
	 */
	public Text10ExAddPreference(Context context, String sdCardPath, int w, float density,
			TemplateTextItemData templateTextItemData, int groupIndex, boolean notAddible,
			boolean notTextParentRect, int imageCnt, int textCnt, boolean bLandscape) {
		super(context);
		mContext = context;
		mnWidth = w;
		mfDensity = density;
		mTemplateTextItemData = templateTextItemData;
		mnGroupIndex = groupIndex;
		msdCardPath = sdCardPath;
		mbNotAddible = notAddible;
		mbNotTextParentRect = notTextParentRect;
		mnTextEditCnt = textCnt;
		if (mnTextEditCnt > MAX_EDIT_CNT)
			mnTextEditCnt = MAX_EDIT_CNT;
		mbLandscape = bLandscape;
		
		mHandler = new Handler();
	}

	public void setSubItemGroupData(SubItemGroupData subItemGroupData) {
		mSubItemGroupData = subItemGroupData;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// The inflated layout is cached, so later calls return the same view and the init pass
		// runs only once per instance.
		if (mfloPref == null) {
			marBmpThumb = new ArrayList<Bitmap>();
			for (int k = 0; k < MAX_IMAGE_CNT; k++) {
				marBmpThumb.add(null);
			}
			marEditBgView = new ArrayList<EditBgView>();

			martvpTitle = new EditText[MAX_EDIT_CNT];
			martvpTitleHint = new EditText[MAX_EDIT_CNT];
			marbtnClear = new Button[MAX_EDIT_CNT];
			
			int nLayout = R.layout.pref_add_text_10_2;
			try {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				mfloPref = (FrameLayout) inflater.inflate(nLayout,
						parent, false);

				// The init pass copies model text into the EditTexts, sets font sizes, attaches
				// watchers and renumbers the buttons.
				repositionTextEditUI(true);
				
				// The delayed pass recomputes heights without resetting text, using the line
				// counts the EditTexts report by then.
				mHandler.postDelayed(new Runnable()
				{
					@Override 
					public void run() { 
						repositionTextEditUI(false);
					}
				}, 100);
			} catch (Exception e) {
				e.toString();
				// If inflation throws, the error is only logged and mfloPref stays null, so null
				// is returned and the next call inflates again.
				DebugLog.elog("e = " + e);
			}
			return mfloPref;
		}
		return mfloPref;
	}

	
	/**
	 * Scales a reference-layout pixel value to deviceW with rounding. For example, 112 on a
	 * 720-pixel portrait width gives 112*720/1080 = 74.67, which becomes 75.
	 */
	public int getCurrentVlaue( int value, int deviceW){
		if( mbLandscape){
			return (int)((float)value * deviceW/1920.0f+0.5f);
		} 
		
		return (int)((float)value * deviceW/1080.0f+0.5f);
	}
	
	/**
	 * Sizes and places every visible row top to bottom, stacking rows by their line counts. With
	 * bInit true it also binds text views, watchers and button ids, so it must run with true once
	 * before the watchers and arrays exist.
	 */
	public void repositionTextEditUI(boolean bInit) {
		boolean bSetText = false;
		
		if (bInit)
			bSetText = true;

		int deviceW = mnWidth;

		// Most other sizes are fixed fractions of this base. On a 1080 portrait width it is 112,
		// giving nMgnB 51, nMgnT 87, nUnderBarH 4, nTextHBase 80, nTextMgnB 7 and nFirstMgnT 70.
		int nBtnWidth = getCurrentVlaue(112, deviceW);
		
		int nMgnL = getCurrentVlaue(78, deviceW);

		// 아래바와의 거리
		int nMgnB = (int) (nBtnWidth * 0.45535714285714f + 0.5f);
		// 위아래 간격
		int nMgnT = (int) (nBtnWidth * 0.7767857142857f + 0.5f);

		int nUnderBarH = (int) (nBtnWidth * 0.035714285714286f + 0.5f);
		int nUnderBarW = getCurrentVlaue( mbLandscape? 1564:905, deviceW);
		int nUnderBarManL = getCurrentVlaue( 47, deviceW);
		
		int nBtnMgnR = getCurrentVlaue( mbLandscape? 217:132, deviceW);
		
		int nSpaceA = (int) (nBtnWidth * 0.61607142857143f + 0.5f);
		int nSpaceB = (int) (nBtnWidth * 0.66071428571429f + 0.5f);
		int nBtnW = getCurrentVlaue( 66, deviceW);
		int nBtnH = (int) (nBtnWidth * 0.58928571428571f + 0.5f);

		// text
		int nTextW = getCurrentVlaue(mbLandscape? 1398:807, deviceW); 
		int nTextMgnL = getCurrentVlaue(64, deviceW);
		int nTextHBase = (int) (nBtnWidth * 0.71428571428571f + 0.5f);

		int nTextMgnB = (int) (nBtnWidth * 0.0625f + 0.5f); // 텍스트뷰 아래간격
		int nFirstMgnT = (int) (nBtnWidth * 0.625f + 0.5f);
		// 팝업 간격
		int nTextEditorMgnR = getCurrentVlaue(mbLandscape? 41:24, deviceW);
		int nTextEditorW = getCurrentVlaue( 75, deviceW);
		int nTextEditorH = (int) (nBtnWidth * 0.71428571428571f + 0.5f);

		int nSpaceC = (int) (nBtnWidth * 0.57142857142857f + 0.5f);
		int nSpaceD = (int) (nBtnWidth * 0.53571428571429f + 0.5f);
		
		// Each row with n lines adds n*0.8-1 base heights. Three lines add 1.4, or 112 extra
		// pixels when nTextHBase is 80.
		float fAdditionalRatio = 0.0f;
		for ( int k = 0; k < mnTextEditCnt; k++ ){
			int nLines = getEditTextLine( k, bSetText);
			if ( nLines > 1 ){
				fAdditionalRatio += nLines*0.8f-1;
			}
		}
		
		if (mfloPref != null) {
					
			FrameLayout fFloAddText = (FrameLayout) mfloPref.findViewById(R.id.flo_add_text);
			FrameLayout.LayoutParams prmsFloAddText = (FrameLayout.LayoutParams) fFloAddText.getLayoutParams();
			prmsFloAddText.width = mnWidth;
			// Container height is the first top margin plus one step per row, without the last
			// gap, plus the bottom margin and extra line height. With two single-line rows at 1080
			// portrait: 70 + 178*2 - 87 + 51 = 390.
			prmsFloAddText.height = nFirstMgnT + (nTextHBase + nTextMgnB + nUnderBarH + nMgnT) * (mnTextEditCnt) - nMgnT + nMgnB
					+ (int)(nTextHBase*fAdditionalRatio);

			fFloAddText.setLayoutParams(prmsFloAddText);

			// Running top edge of the current row; each row pads its views relative to this.
			int nOffsetY = nFirstMgnT;
			
			for (int m = 0; m < MAX_EDIT_CNT; m++) {
				FrameLayout fFloTextFull = (FrameLayout) mfloPref.findViewById(idFloTextFull[m]);

				// Unused rows stay in the layout but are hidden, and the loop skips their sizing.
				if (m >= mnTextEditCnt) {
					fFloTextFull.setVisibility(View.INVISIBLE);
					continue;
				} else
					fFloTextFull.setVisibility(View.VISIBLE);

				int nTextH = nTextHBase;

				// 여러 줄이면 줄 수만큼 높이를 늘린다.
				int nLines = getEditTextLine( m, bSetText);
				if ( nLines > 1) {
					// Uses the same n*0.8-1 growth as the container height, so the rows fill the
					// height computed above.
					nTextH += (int)((nLines*0.8f-1)*nTextHBase);
				}
				
				// add_text_left --------------------------------------------
				FrameLayout fTitlePd = (FrameLayout) mfloPref.findViewById(idfloTitlePd[m]);
				fTitlePd.setPadding(mbLandscape? nMgnL:nTextMgnL, nOffsetY, 0, 0);
				FrameLayout fTitleBg = (FrameLayout) mfloPref.findViewById(idfloTitleBg[m]);
				FrameLayout.LayoutParams prmsTitleBg = (FrameLayout.LayoutParams) fTitleBg.getLayoutParams();
				prmsTitleBg.width = nTextW;
				prmsTitleBg.height = nTextH;
				fTitleBg.setLayoutParams(prmsTitleBg);

				// In this mode only editor slots 0 and 1 are placed. Slot 1 first gets a two-row
				// offset at m == 0, which the m == 1 pass overwrites whenever at least two rows
				// are shown.
				if (!mbNotTextParentRect && !mbNotAddible) {
					FrameLayout fEditor1Pd = (FrameLayout) mfloPref.findViewById(idtextEditorPd[0]);
					if (m == 0)
						fEditor1Pd.setPadding(0, nTextH + nTextMgnB, mbLandscape? (nTextEditorMgnR+nBtnWidth):nTextEditorMgnR, 0);
					FrameLayout fEditor1Bg = (FrameLayout) mfloPref.findViewById(idtextEditorBg[0]);
					FrameLayout.LayoutParams prmsEditor1Bg = (FrameLayout.LayoutParams) fEditor1Bg.getLayoutParams();
					prmsEditor1Bg.width = nTextEditorW;
					prmsEditor1Bg.height = nTextEditorH;
					fEditor1Bg.setLayoutParams(prmsEditor1Bg);

					FrameLayout fEditor2Pd = (FrameLayout) mfloPref.findViewById(idtextEditorPd[1]);
					if (m <= 1)
						fEditor2Pd.setPadding(0, (m == 0) ? (nTextH + nTextMgnB + nMgnT) * 2 - nMgnT
								: nTextH + nTextMgnB + nOffsetY - nFirstMgnT,
								mbLandscape? (nTextEditorMgnR+nBtnWidth):nTextEditorMgnR, 0);
					FrameLayout fEditor2Bg = (FrameLayout) mfloPref.findViewById(idtextEditorBg[1]);
					FrameLayout.LayoutParams prmsEditor2Bg = (FrameLayout.LayoutParams) fEditor2Bg
							.getLayoutParams();
					prmsEditor2Bg.width = nTextEditorW;
					prmsEditor2Bg.height = nTextEditorH;
					fEditor2Bg.setLayoutParams(prmsEditor2Bg);

					// The second editor button is hidden and made unclickable, and the separate
					// text_editor2_hide view is shown in its place.
					Button btnEditor2 = (Button) mfloPref.findViewById(idtextEditor[1]);
					if (btnEditor2 != null) {
						btnEditor2.setClickable(false);
						btnEditor2.setVisibility(View.INVISIBLE);
					}

					Button btnEditor2Hide = (Button) mfloPref.findViewById(R.id.text_editor2_hide);
					btnEditor2Hide.setVisibility(View.VISIBLE);

				} else {
					// Otherwise every row gets its own editor button, aligned with its delete
					// button below the row text.
					FrameLayout fEditorPd = (FrameLayout) mfloPref.findViewById(idtextEditorPd[m]);
					fEditorPd.setPadding(0, nTextH + nTextMgnB + nOffsetY - nFirstMgnT, mbLandscape? (nTextEditorMgnR+nBtnWidth):nTextEditorMgnR, 0);
					FrameLayout fEditorBg = (FrameLayout) mfloPref.findViewById(idtextEditorBg[m]);
					FrameLayout.LayoutParams prmsEditor1Bg = (FrameLayout.LayoutParams) fEditorBg
							.getLayoutParams();
					prmsEditor1Bg.width = nTextEditorW;
					prmsEditor1Bg.height = nTextEditorH;
					fEditorBg.setLayoutParams(prmsEditor1Bg);
				}

				// 언더라인바
				FrameLayout fBarPd = (FrameLayout) mfloPref.findViewById(idfloAddTextBarPd[m]);
				// The underline sits just under the text box: row text height plus the text bottom
				// gap below the row top. For row 0 at 1080 portrait that is 80 + 7 + 70 = 157.
				fBarPd.setPadding( mbLandscape? nMgnL:nUnderBarManL, nTextH + nTextMgnB + nOffsetY, 0, 0);
				FrameLayout fBar = (FrameLayout) mfloPref.findViewById(idfloAddTextBar[m]);
				FrameLayout.LayoutParams prmsBar = (FrameLayout.LayoutParams) fBar.getLayoutParams();
				prmsBar.width = nUnderBarW;
				prmsBar.height = nUnderBarH;
				fBar.setLayoutParams(prmsBar);

				// text_del
				FrameLayout fDelPd = (FrameLayout) mfloPref.findViewById(idfloTextDelPd[m]);
				// The delete button's top padding is measured from the first row's margin, so
				// nFirstMgnT is subtracted. Row 0 gets 87.
				fDelPd.setPadding(0, nTextH + nTextMgnB + nOffsetY - nFirstMgnT,  mbLandscape? (nBtnMgnR+nBtnW):nBtnMgnR, 0);
				FrameLayout fDelBg = (FrameLayout) mfloPref.findViewById(idfloTextDelBg[m]);
				FrameLayout.LayoutParams prmsDelBg = (FrameLayout.LayoutParams) fDelBg.getLayoutParams();
				prmsDelBg.width = nBtnW;
				prmsDelBg.height = nBtnH;
				fDelBg.setLayoutParams(prmsDelBg);

				// Advances by text height, text gap and row gap. The underline height is not
				// added, so the next row starts at 70 + 174 = 244 in the example.
				nOffsetY += nTextH + nTextMgnB + nMgnT;
				
				if (bSetText) {
					EditText editTextHint = (EditText) mfloPref.findViewById(idTxtTextHint[m]);
					// setTextSize(float) takes scaled pixels, so dividing a pixel size by density
					// converts it. 112*0.375 = 42 px at density 3 gives 14.
					editTextHint.setTextSize((float)(nBtnWidth* 0.375f / mfDensity));
					martvpTitleHint[m] = editTextHint;
					
					EditText etTitle = (EditText) mfloPref.findViewById(idTxtText[m]);
					etTitle.setTextSize((float)(nBtnWidth* 0.375f / mfDensity));
					martvpTitle[m] = etTitle;

					Button textDelBtn = (Button) mfloPref.findViewById(idbtnTextDel[m]);
					
					// Keeps the first button found for each row; the array is filled only on the
					// init pass.
					if (marbtnClear[ m] == null) marbtnClear[ m] = textDelBtn;

					// A new watcher is added on every bInit pass; onCreateView runs that pass only
					// once.
					SgEditTextWatcher sgEditTextWatcher = new SgEditTextWatcher(m);
					etTitle.addTextChangedListener(sgEditTextWatcher);

					// 버튼 ID: 그룹 인덱스, 항목 인덱스, 버튼 종류를 합쳐서 만든다.
					Button btnEditor = (Button) mfloPref.findViewById(idtextEditor[m]);
					if (btnEditor != null) {
						// Packs the group index above bit 8, the row index in bits 4 to 7 and a
						// button kind in the low four bits (8 for editor, 3 for delete). Group 2,
						// row 1 gives 0x7FFF0218.
						int nButtonID = 0x7FFF0000 | (mnGroupIndex << 8) | (m << 4) | 8;
						btnEditor.setId( nButtonID);
					}

					Button btnTextDel = (Button) mfloPref.findViewById(idbtnTextDel[m]);
					if (btnTextDel != null) {
						int nButtonID = 0x7FFF0000 | (mnGroupIndex << 8) | (m << 4) | 3;
						btnTextDel.setId( nButtonID);
					}

					// The watcher is already attached here, so the setText inside updateTextEditUI
					// runs afterTextChanged for this row.
					updateTextEditUI(m);
				}				
			}
		}
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);
	}

	/**
	 * Shows the stored text for row m, the hint only when it is empty, and the clear button only
	 * when it is not. Indexes of ten or more are ignored.
	 */
	public void updateTextEditUI(int m) {
		if (m >= MAX_EDIT_CNT)
			return;

		String editText = "";
		
		boolean bEmptyEdit = false;
		
		// Default hint, replaced by a non-empty strHint from the row's SubItemTextData.
		String editHint = mContext.getString( R.string.type_contents);
		
		// Treated as empty when neither model has text for row m: template text is null or absent,
		// and sub-item data is missing or shorter than m+1.
		if ((mTemplateTextItemData == null || mTemplateTextItemData.strText == null)
				&& (mSubItemGroupData == null || mSubItemGroupData.arSubItemTextData == null
						|| mSubItemGroupData.arSubItemTextData.size() <= m)) {
			bEmptyEdit = true;
		} else if (mSubItemGroupData != null) {
			SubItemTextData subItemTextData = mSubItemGroupData.arSubItemTextData.get(m);
			if (subItemTextData == null || subItemTextData.strText == null
					|| subItemTextData.strText.length() <= 0) {
				bEmptyEdit = true;
			}
			else{
				editText = subItemTextData.strText;
			}
			// hint 값이 있다면
			if( subItemTextData != null && subItemTextData.strHint != null && subItemTextData.strHint.length() >0){
				editHint = subItemTextData.strHint;
			}
		} else if (mTemplateTextItemData != null) {
			TemplateTextItemData templateTextItemData = mTemplateTextItemData;
			if (templateTextItemData == null || templateTextItemData.strText == null
					|| templateTextItemData.strText.length() <= 0) {
				bEmptyEdit = true;
			}
			else{
				editText = templateTextItemData.strText;
			}
		}
		
		// Turns each two-character backslash-n sequence in stored text into a real newline before
		// display; the replacement's backslash escapes the newline character.
		editText = editText.replaceAll("\\\\n", "\\\n");		

		if( martvpTitle != null && martvpTitle[m] != null){
			martvpTitle[m].setVisibility(View.VISIBLE);
			martvpTitle[m].setText(editText);
		}
		
		if( martvpTitleHint != null && martvpTitleHint[m] != null){
			martvpTitleHint[m].setVisibility( bEmptyEdit? View.VISIBLE:View.INVISIBLE);
			martvpTitleHint[m].setText(editHint);
		}
		
		if( marbtnClear != null && marbtnClear[ m] != null){
			marbtnClear[ m].setVisibility( !bEmptyEdit? View.VISIBLE:View.INVISIBLE);
		}
	}

	/**
	 * Clears the model text and refreshes the row rather than clearing the EditText directly. With
	 * both models set, both are cleared. Once watchers are attached, the refresh's setText finds
	 * the stored text already empty, so no re-layout or callback follows.
	 */
	public void onClearButton(int m) {
		if (mSubItemGroupData != null) {
			SubItemTextData subItemTextData = mSubItemGroupData.arSubItemTextData.get(m);
			if (subItemTextData == null)
				return;

			subItemTextData.strText = "";
			updateTextEditUI(m);
		}
		
		if (mTemplateTextItemData != null) {
			TemplateTextItemData templateTextItemData = mTemplateTextItemData;
			if (templateTextItemData != null) {
				templateTextItemData.strText = "";
				updateTextEditUI(m);
			}
		}
	}

	public FrameLayout getPreferenceFrameLayout() {

		return mfloPref;
	}

	/**
	 * Recycles cached thumbnails and background bitmaps and drops the view arrays; methods that
	 * use those arrays check them for null afterwards.
	 */
	public void unitnit() {
		if (marBmpThumb != null) {
			for (int k = 0; k < marBmpThumb.size(); k++) {
				Bitmap bmp = marBmpThumb.get(k);
				if (bmp != null) {
					bmp.recycle();
					bmp = null;
				}
			}
			marBmpThumb.clear();
			marBmpThumb = null;
		}

		if (marEditBgView != null) {
			for (int k = 0; k < marEditBgView.size(); k++) {
				EditBgView editBgView = marEditBgView.get(k);
				if (editBgView != null) {
					editBgView.releaseView();
					editBgView = null;
				}
			}
			marEditBgView.clear();
			marEditBgView = null;
		}
		martvpTitle = null;
		martvpTitleHint = null;
		marbtnClear = null;
	}

	/**
	 * Draws a horizontally stretchable background from three bitmaps: fixed left and right caps
	 * and a middle piece that fills the rest of mnWidth.
	 */
	class EditBgView extends View {

		int mnWidth;
		int mnHeight;

		int mnBgLeftMgn;
		int mnBgTopMgn;
		int mnInfoW;
		int mnThumbRightMgn;
		int mnProgLeftMgn;
		int mnProgTopMgn;

		int _nProgPos = 0;
		int _nProgMin = 0;
		int _nProgMax = 0;

		public EditBgView(Context context, int w, int h) {
			super(context);

			mnWidth = w;
			mnHeight = h;

			Bitmap bmpProgBgL = BitmapFactory.decodeResource(getResources(), R.drawable.text_field_left);
			Bitmap bmpProgBgM = BitmapFactory.decodeResource(getResources(), R.drawable.text_field_center);
			Bitmap bmpProgBgR = BitmapFactory.decodeResource(getResources(), R.drawable.text_field_right);
			// Each piece is scaled to height h, keeping its aspect ratio by the left piece's scale
			// factor. A 30x60 left cap with h 90 becomes 45x90. The source bitmaps are then
			// recycled.
			if (bmpProgBgL != null && bmpProgBgM != null && bmpProgBgR != null) {
				float fRatio = 1.0f;
				if (bmpProgBgL.getHeight() > 0) {
					fRatio = (float) mnHeight / (float) bmpProgBgL.getHeight();
				}
				mBmpProgBgL = Bitmap.createScaledBitmap(bmpProgBgL, (int) (fRatio * bmpProgBgL.getWidth()), mnHeight,
						true);
				mBmpProgBgM = Bitmap.createScaledBitmap(bmpProgBgM, (int) (fRatio * bmpProgBgM.getWidth()), mnHeight,
						true);
				mBmpProgBgR = Bitmap.createScaledBitmap(bmpProgBgR, (int) (fRatio * bmpProgBgR.getWidth()), mnHeight,
						true);

				bmpProgBgL.recycle();
				bmpProgBgM.recycle();
				bmpProgBgR.recycle();
			}

			rcSrc = new Rect();
			rcDst = new Rect();
		}

		public void releaseView() {
			if (mBmpProgBgL != null) {
				mBmpProgBgL.recycle();
				mBmpProgBgL = null;
			}
			if (mBmpProgBgM != null) {
				mBmpProgBgM.recycle();
				mBmpProgBgM = null;
			}
			if (mBmpProgBgR != null) {
				mBmpProgBgR.recycle();
				mBmpProgBgR = null;
			}
		}

		Rect rcSrc;
		Rect rcDst;

		Bitmap mBmpProgBgL;
		Bitmap mBmpProgBgM;
		Bitmap mBmpProgBgR;

		/**
		 * If any piece failed to load, nothing is drawn.
		 */
		@Override
		public void onDraw(Canvas canvas) {

			try {
				if (mBmpProgBgL != null && mBmpProgBgM != null && mBmpProgBgR != null) {

					int nPosX = 0;

					rcSrc.left = 0;
					rcSrc.right = mBmpProgBgL.getWidth();
					rcSrc.top = 0;
					rcSrc.bottom = mBmpProgBgL.getHeight();

					rcDst.left = nPosX;
					rcDst.right = rcDst.left + mBmpProgBgL.getWidth();
					rcDst.top = 0;
					rcDst.bottom = rcDst.top + mBmpProgBgL.getHeight();
					canvas.drawBitmap(mBmpProgBgL, rcSrc, rcDst, null);

					nPosX += rcDst.width();

					// Middle width is the view width minus both caps; a 400-wide view with two
					// 20-pixel caps gets a 360-pixel middle.
					int nMidWidth = mnWidth - mBmpProgBgL.getWidth() - mBmpProgBgR.getWidth();

					rcSrc.left = 0;
					rcSrc.right = mBmpProgBgM.getWidth();
					rcSrc.top = 0;
					rcSrc.bottom = mBmpProgBgM.getHeight();

					rcDst.left = nPosX;
					rcDst.right = rcDst.left + nMidWidth;
					rcDst.top = 0;
					rcDst.bottom = rcDst.top + mBmpProgBgM.getHeight();
					canvas.drawBitmap(mBmpProgBgM, rcSrc, rcDst, null);

					nPosX += rcDst.width();

					rcSrc.left = 0;
					rcSrc.right = mBmpProgBgR.getWidth();
					rcSrc.top = 0;
					rcSrc.bottom = mBmpProgBgR.getHeight();

					rcDst.left = nPosX;
					rcDst.right = rcDst.left + mBmpProgBgR.getWidth();
					rcDst.top = 0;
					rcDst.bottom = rcDst.top + mBmpProgBgR.getHeight();
					canvas.drawBitmap(mBmpProgBgR, rcSrc, rcDst, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Returns 0 when no sub-item group data is set.
	 */
	public int getImageCount() {
		int nCnt = 0;

		if (mSubItemGroupData != null) {
			nCnt = mSubItemGroupData.arSubItemImageData.size();
		}
		return nCnt;
	}

	/**
	 * The argument indexes the group's image list. Returns an empty string for a missing entry,
	 * otherwise a path under the storage root given at construction.
	 */
	protected String getImagePath(int nGroupIndex) {
		if (mSubItemGroupData == null) {
			return "";
		} else if (nGroupIndex >= mSubItemGroupData.arSubItemImageData.size()) {
			return "";
		}

		SubItemImageData subItemImageData = mSubItemGroupData.arSubItemImageData.get(nGroupIndex);
		if (subItemImageData == null) {
			return "";
		}

		String sdPath = msdCardPath;
		String image_file = subItemImageData.strSrcUrl;

		String _path = "";
		// Images flagged as default come from the shared default-resource folder; the others come
		// from the template's Temp folder, or from SaveTemplate when the Temp file does not exist.
		if (subItemImageData.nIsDefault == 1) {
			_path = sdPath + "/YouFrameDevice/DefaultResource/Image/ETC/" + image_file;
		}
		else {
			_path = sdPath + "/YouFrameDevice/Temp/" + mTemplateID + "/resource/" + image_file;
			if (!YouFrameUtils.FileExists(_path)) {
				_path = msdCardPath + "/YouFrameDevice/SaveTemplate/" + mTemplateID + "/resource/" + image_file;
			}
		}
		return _path;
	}

	/**
	 * Recycles any thumbnail cached for this index, loads a new one scaled so its longer side
	 * equals mnCellW, caches it, and shows it in iv. A background colour from the image data is
	 * shown only when no bitmap was made.
	 */
	protected void updateThumbnail(ImageView iv, int nGroupIndex) {
		String imgPath = getImagePath(nGroupIndex);

		if (marBmpThumb != null && nGroupIndex < marBmpThumb.size()) {
			Bitmap bmp = marBmpThumb.get(nGroupIndex);
			if (bmp != null) {
				bmp.recycle();
				bmp = null;
			}
		}

		boolean bBmpFlag = false;
		Bitmap bmpThumbnail = null;
		if (imgPath.length() > 0 && YouFrameUtils.FileExists(imgPath)) {

			Bitmap bmpResize = null;
			int nWidth = mnCellW / 2;
			int nHeight = mnCellW / 2;

			// Sampling targets half the cell size, and the decoded bitmap is then scaled up or
			// down to the cell.
			int nMaxSize = nWidth > nHeight ? nWidth : nHeight;
			try {
				bmpResize = YouFrameUtils.loadSafeBitmap(imgPath,
						YouFrameUtils.getThumbnailSampleSize(imgPath, nMaxSize, nMaxSize));
			} catch (OutOfMemoryError e) {
				if (bBmpFlag) {
					bmpResize.recycle();
					bmpResize = null;
				}
				System.gc();
			}

			if (bmpResize != null) {
				float fThumbW = bmpResize.getWidth();
				float fThumbH = bmpResize.getHeight();
				float fViewW = 0;
				float fViewH = 0;
				if (fThumbW != 0 && fThumbH != 0) {

					// Keeps aspect ratio with the longer side at mnCellW; an 800x600 image with
					// mnCellW 200 becomes 200x150.
					if (fThumbW >= fThumbH) {
						fViewH = fThumbH * (float) mnCellW / fThumbW;
						fViewW = mnCellW;
					}
					else if (fThumbW < fThumbH) {
						fViewW = fThumbW * (float) mnCellW / fThumbH;
						fViewH = mnCellW;
					}

					// createScaledBitmap needs sizes of at least 1, which very thin images could
					// round below.
					if (fViewW < 1) {
						fViewW = 1;
					}
					if (fViewH < 1) {
						fViewH = 1;
					}
					try {
						bmpThumbnail = Bitmap.createScaledBitmap(bmpResize, (int) fViewW, (int) fViewH, true);
					} catch (OutOfMemoryError e) {
						if (bBmpFlag) {
							bmpThumbnail.recycle();
							bmpThumbnail = null;
						}
						System.gc();
					}
					// The intermediate bitmap is recycled only when scaling returned a different
					// object.
					if (bmpResize != null && bmpResize != bmpThumbnail) {
						bmpResize.recycle();
						bmpResize = null;
					}
				}
			}
		}

		// Stores null when loading failed, so the slot never keeps the bitmap recycled above.
		if (marBmpThumb != null && nGroupIndex < marBmpThumb.size()) {
			marBmpThumb.set(nGroupIndex, bmpThumbnail);
		}

		// image color
		String strBGColor = null;
		if (bmpThumbnail == null && mSubItemGroupData != null && nGroupIndex < mSubItemGroupData.arSubItemImageData.size()) {
			SubItemImageData subItemImageData = mSubItemGroupData.arSubItemImageData.get(nGroupIndex);
			if (subItemImageData != null) {
				strBGColor = subItemImageData.strBGColor;
			}
		}

		if (strBGColor != null) {
			iv.setVisibility(View.VISIBLE);
			iv.setImageDrawable(null);
			try {
				// parseColor throws IllegalArgumentException, a RuntimeException, for an
				// unparsable string, and white is used then.
				iv.setBackgroundColor(Color.parseColor(strBGColor));
			} catch (RuntimeException e) {
				iv.setBackgroundColor(Color.WHITE);
			}
		} else {
			iv.setVisibility((bmpThumbnail == null) ? View.INVISIBLE : View.VISIBLE);
			if (bmpThumbnail != null) {
				iv.setImageBitmap(bmpThumbnail);
				iv.setBackgroundColor(Color.TRANSPARENT);
			}
			iv.setBackgroundColor(Color.WHITE);
		}

	}

	/**
	 * Called by the watchers only when a field's stored text actually changes.
	 */
	private CallBackTextChanged mCallBackTextChanged = null;

	public void setCallBackTextChanged(CallBackTextChanged cb) {
		mCallBackTextChanged = cb;
	}

	public interface CallBackTextChanged {
		void onTextChanged();
	}

	/**
	 * One watcher per row; index selects the model entry and view slot it updates.
	 */
	class SgEditTextWatcher implements TextWatcher {
		SgEditTextWatcher(int nIndex) {
			index = nIndex;
		}

		public int index = -1;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// 입력하고 난 뒤
		@Override
		public void afterTextChanged(Editable s) {
			// Writes the new text into the model first, so a re-layout reads the updated line
			// count.
			String newData = s.toString();

			String oldData = "";
			// Returns early without touching the UI when the sub-item list has no entry for this
			// row.
			if (mSubItemGroupData != null) {
				if (mSubItemGroupData.arSubItemTextData.size() <= index)
					return;

				SubItemTextData subItemTextData = mSubItemGroupData.arSubItemTextData.get(index);
				if (subItemTextData != null) {
					oldData = subItemTextData.strText;

					subItemTextData.strText = newData;
				}
			} else if (mTemplateTextItemData != null) {
				TemplateTextItemData templateTextItemData = mTemplateTextItemData;
				if (templateTextItemData == null)
					return;

				oldData = templateTextItemData.strText;
				templateTextItemData.strText = newData;
			}

			// A null old value or unchanged text skips both the re-layout and the callback.
			if (oldData != null && !oldData.equals(newData)) {
				repositionTextEditUI(false);

				if (mCallBackTextChanged != null) {
					mCallBackTextChanged.onTextChanged();
				}

			}
			
			// Hint and clear-button visibility follow the current text even when the model was not
			// changed.
			if( martvpTitleHint != null && martvpTitleHint[index] != null){
				martvpTitleHint[index].setVisibility( newData.length() > 0? View.INVISIBLE:View.VISIBLE);
			}
			
			if( marbtnClear != null && marbtnClear[ index] != null){
				marbtnClear[ index].setVisibility( newData.length() > 0? View.VISIBLE:View.INVISIBLE);
			}


		}
	}
	/**
	 * Returns the EditText's current line count for the row, or 0 when the view, model entry or
	 * text is missing. With bSetText true it first copies the model text into the EditText. The
	 * count comes from the EditText's layout, so it can be 0 before the view is laid out.
	 */
	public int getEditTextLine( int index, boolean bSetText){
		int nLines = 0;
		if (mfloPref != null) {
			EditText editText = (EditText) mfloPref.findViewById(idTxtText[index]);

			// Sub-item data is checked first, like updateTextEditUI, so template data is used only
			// when no group data is set.
			if (mSubItemGroupData != null) {
				if (mSubItemGroupData.arSubItemTextData.size() <= index)
					return 0;

				SubItemTextData subItemTextData = mSubItemGroupData.arSubItemTextData.get(index);
				if (subItemTextData != null && subItemTextData.strText != null ) {
					if( editText != null ){
						if (bSetText == true)
							editText.setText(subItemTextData.strText);
							
						nLines = editText.getLineCount();
					}
				}
			} else if (mTemplateTextItemData != null) {
				TemplateTextItemData templateTextItemData = mTemplateTextItemData;
				if (templateTextItemData != null && templateTextItemData.strText != null ) {
					if( editText != null ){
						if (bSetText == true)
							editText.setText(templateTextItemData.strText);

						nLines = editText.getLineCount();
					}
				}
			}
		}
		return nLines;
	}
}

package com.jallabex.youframeeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.jallabex.youframeeditor.controls.ChoiceItemsAdapter;
import com.jallabex.youframeeditor.controls.TextViewPlus;
import com.jallabex.youframeeditor.data.SlideTagData;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.SubItemGroupData;
import com.jallabex.youframeeditor.data.SubItemTextData;
import com.jallabex.youframeeditor.data.TemplateBaseItemData;
import com.jallabex.youframeeditor.data.TemplateGroupData;
import com.jallabex.youframeeditor.data.TemplateImageExItemData;
import com.jallabex.youframeeditor.data.TemplateTypeData;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;
import java.util.ArrayList;
import java.util.Locale;

public class TemplateEditingViewActivity extends Activity implements View.OnClickListener
{
	private ArrayList<View> mViewObjectList;					// TemplateBoxImage Box의 array
	private ArrayList<FrameLayout.LayoutParams> mLoParamsList;	// 각 box의 위치/크기 정보
	private String mLocale;
	private TemplateTypeData mTmlptTypeData = null;
	private TemplateGroupData mTmlptGpData = null;
	private String mTmlptID;
	private ArrayList<TemplateBaseItemData> mTmpltDataList = null;
	private ArrayList<TemplateBaseItemData> mTmpltItemDataList = null;
	private float mDensity = 1.0f;
	private int m_nDeviceWidth;
	private int m_nDeviceHeight;
	private int m_nTitleHeight;
	private int mFocusEdgeW;
	private int mStepCnt = 0;
	private int mnSelectedGroupIdx = 0;
	private int mnSelectedSlideIdx = 0;
	private SlideTagData mSlideTagData = null;

	private Button mbtnBack;
	private Button mbtnGoogleSheet;
	private Button mbtnHideProgressBar;
	private Button mbtnPreview;
	private Button mbtnSave;
	private Button mbtnStepEdit;
	private Button mbtnStepMove;
	private Button mbtnStepNext;
	private Button mbtnStepPrev;

	private String msdCardPath;
	private TextViewPlus mtvpStepCount;
	private TextViewPlus mtvpStepTotal;
	private TextViewPlus mtvpTitle;

    private FrameLayout mfloProgBg = null;

	private FrameLayout mfloProgBar = null;

	private ProgressSeekBar mProgressBar = null;
	private int mnProgPos = 0;
	private int mnProgMax = 0;
	private int mnFileProg = 0;

	private SocketClientThread mSocketThread = null;
    private SocketCallback mSocketCB = null;
    
    private String msIPAddress = "";
    private int mnPort = 0;
    
    private boolean mbPreViewRequesting = false;
	private boolean mApplyAll = false;
	
    private BroadcastReceiver mBroadcast = null;
    private boolean mbRecreated = false;
    private int mStepCntBackup = 0;
    
    private boolean mbLandscape = false;
    
    private boolean mStopThread = false;

    // Socket 상태 메시지 처리. thread 중지 후에는 연결 실패(10) 메시지만 처리함.
    private Handler mSocketHandler = new Handler()
    {
        @Override
        public void handleMessage( Message msg )
        {
        	// After mStopThread is set, only the connection-failure message (10) still reaches the
        	// UI; progress and completion messages are dropped.
        	if( !mStopThread || msg.what == 10 )
        	{
        		if( msg.what == 1 )
        		{
        			// Message 3 to the busy handler is sent before each popup or pending job, so
        			// the busy indicator is cleared first.
        			m_BusyUiHandler.sendEmptyMessage(3);
        			doSocketPendingJob();
        		}
        		else if( msg.what == 2 )	// progress 표시
        		{
        			int nPos = 0;
        			// mnProgMax of 0 would divide by zero in the integer term, so the bar stays at
        			// 0 until a total is known.
        			if( mnProgMax > 0 )
        			{
        				// Integer division: mnFileProg / mnProgMax is whole-number, so it adds
        				// nothing until mnFileProg reaches mnProgMax. Example: 3 of 8 done, file
        				// progress 50 gives 3/8*100 = 37.5, plus 50/8 = 6, plus 0.5, which
        				// truncates to 44.
        				nPos = (int)( (float)mnProgPos / mnProgMax * 100.0f + mnFileProg / mnProgMax + 0.5f );
        			}
        			// The file-progress term can push the sum past 100, so it is clamped to the
        			// bar's range.
        			if( nPos > 100 )
        			{
        				nPos = 100;
        			}
        			mProgressBar.setPos100( nPos );
        			mProgressBar.invalidate();
        		}
        		else if( msg.what == 9 )
        		{
        			if( mSocketThread != null )
        			{
        				// The preview request is finished, so the socket is released from this
        				// activity and the bar is forced to 100 whatever the last computed
        				// position was.
        				mSocketThread.setUsingSocketInActivity( false );
        			}
        			mbPreViewRequesting = false;
        			mProgressBar.setPos100( 100 );
        			mProgressBar.invalidate();
        		}
        		else if( msg.what == 10 )
        		{
        			m_BusyUiHandler.sendEmptyMessage(3);
        			popNetworkConnectDlg();
        		}
        		else if( msg.what == 11 )
        		{
        			m_BusyUiHandler.sendEmptyMessage(3);
        			popExistingClientDlg();
        		}
        		else if( msg.what == 12 )
        		{
        			m_BusyUiHandler.sendEmptyMessage(3);
        			popViewerUpdate();
        		}
        		else if( msg.what == 15 )
        		{
        			m_BusyUiHandler.sendEmptyMessage(3);
        			popupTransferFail();
        		}
        		else if( msg.what == 17 )
        		{
        			// Unlike the other error paths this sends 2, not 3, to the busy handler before
        			// asking for the device password.
        			m_BusyUiHandler.sendEmptyMessage(2);
        			popDevicePassword();
        		}
        	}
        }
    };

    private AlertDialog mPopupOptDlg = null;
    private String mTmpltSheetId = null;
    private String mTmpltSheetName = null;
    private boolean mbWaitingGoogleDrive = false;
    private TextView mtvSheetName = null;
    private ChoiceItemsAdapter mGSheetAdapter = null;
    private int mnGSheetExtraCnt = 0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SlideTagManager.getInstance().mActiveActivity = this;
		
		setContentView(R.layout.template_editing_view);
		
		SharedPreferences pref = getSharedPreferences( "YouFrameEditor", 0 );
		
		// "EditImageEx" equal to 1 marks that this activity is being recreated, so the saved step
		// is restored and the temp folder is kept.
		int nRecreated = pref.getInt( "EditImageEx", 0 	);
		
		if( nRecreated == 1 )
		{
			mbRecreated = true;
			mStepCntBackup = pref.getInt( "StepCntBackup", 0 	);
			mStepCnt = mStepCntBackup;
		}
		
		
		msIPAddress = pref.getString( "ServerIp", "" );
		mnPort = pref.getInt( "ServerPort", 0 );
	
		Intent intentBase = getIntent();
    	Bundle bdl = intentBase.getExtras();
    	mTmlptTypeData = (TemplateTypeData)bdl.getParcelable("TemplateTypeData");
		// Group 999 marks a predefined template, and only then is the template ID read from the
		// intent.
		if ( mTmlptTypeData.nTemplateGroup == 999 )	// predefine template
		{
			mTmlptID = intentBase.getStringExtra( "TemplateID" );
		}
    	mTmlptGpData = (TemplateGroupData)bdl.getParcelable("TemplateGroupData");
		mSlideTagData = (SlideTagData)bdl.getParcelable( "SlideTagData" );
		mnSelectedGroupIdx = intentBase.getIntExtra( "SelectedGroupIdx", 0 );
		mnSelectedSlideIdx = intentBase.getIntExtra( "SelectedSlideIdx", 0 );

		
        /* Socket Thread 설정 */
		mSocketThread = SocketClientThread.getDefaultSocketThread();
		// Without a default socket thread no callback is set, and mSocketThread stays null.
		if( mSocketThread != null )
		{
            mSocketCB = new SocketCallback();
            mSocketThread.setCallBack(mSocketCB);
		}

		mBroadcast = new BroadcastReceiver() 
        { 
            @Override
            public void onReceive(Context context, Intent intent) 
            { 
                // getAction() returning null would throw here; the receiver is registered only for
                // these three actions.
                if( intent.getAction().equals( "apply_all" ))
                {
            		Bundle bunapply = intent.getExtras();

    				setSettingApply( (SubItemTextData)bunapply.getParcelable( "subitemtextdata" ) , intent.getIntExtra( "sildeeffect", 0 ) , intent.getIntExtra( "sildetime", 0 )  );
    				mApplyAll = true;
                }
                else if( intent.getAction().equals( "apply_effect" ))
                {
                	applyAllEffect( intent.getIntExtra( "sildeeffect", 0 ) , intent.getIntExtra( "sildetime", 0 ) );
                }
                else if( intent.getAction().equals( "apply_text_style" ))
                {
            		Bundle bunapply = intent.getExtras();
                	applyAllTextStyle( (TemplateImageExItemData)bunapply.getParcelable( "textstyle" ));
                	mApplyAll = true;
                }
            }
        };

        
        registerLocalReceiver(mBroadcast, new IntentFilter( "apply_all" ));
        registerLocalReceiver(mBroadcast, new IntentFilter( "apply_effect" ));
		registerLocalReceiver(mBroadcast, new IntentFilter( "apply_text_style" ));
        
		msdCardPath = SlideTagManager.getInstance().getStoragePath();
		
	    YouFrameUtils.changeLocaleConfiguration(getBaseContext(), pref.getInt( "LanguageCode", 0 ) );
	    
	    mLocale = Locale.getDefault().getISO3Language();

		boolean bAutoLockDisable = pref.getBoolean( "DisableAutoLock", true );
		if( bAutoLockDisable )
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		

		mViewObjectList = new ArrayList<View>();
		mLoParamsList = new ArrayList<FrameLayout.LayoutParams>();
		
		// These instances are replaced at once by the layout views below.
		mtvpTitle = new TextViewPlus( getBaseContext() );
		mtvpStepCount = new TextViewPlus( getBaseContext() );
		mtvpStepTotal = new TextViewPlus( getBaseContext() );

		mtvpTitle = (TextViewPlus)findViewById( R.id.textViewPlus_title1 );
		mtvpStepCount = (TextViewPlus)findViewById( R.id.textViewPlus_step_count );
		mtvpStepTotal =(TextViewPlus)findViewById( R.id.textViewPlus_step_total );

		String title;
		if( mLocale.equals( "kor" ))
			title = mTmlptTypeData.TemplateNameKor;
		else
			title = mTmlptTypeData.TemplateNameEng;
		
		title = YouFrameUtils.convertXmlString( title );

		mtvpTitle.setText( title );

		mbtnBack = (Button)findViewById( R.id.btn_back );
		mbtnBack.setOnClickListener( this );
		mbtnStepPrev = (Button)findViewById( R.id.btn_step_prev );
		mbtnStepPrev.setOnClickListener( this );
		mbtnStepMove = (Button)findViewById( R.id.btn_step_move );
		mbtnStepMove.setOnClickListener( this );
		mbtnStepNext = (Button)findViewById( R.id.btn_step_next );
		mbtnStepNext.setOnClickListener( this );

		mbtnSave = (Button)findViewById( R.id.btn_save );
		mbtnSave.setOnClickListener( this );
		mbtnPreview = (Button)findViewById( R.id.btn_previews );
		mbtnPreview.setOnClickListener( this );

		mbtnStepEdit = (Button)findViewById( R.id.btn_step_edit );
		mbtnStepEdit.setOnClickListener( this );
		mbtnGoogleSheet = (Button)findViewById( R.id.btn_google_sheet );
		mbtnGoogleSheet.setOnClickListener( this );
        
        // measure display size(in pixels)
        Display display = ( (WindowManager)getBaseContext().getSystemService(Context.WINDOW_SERVICE ) ).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        
        int nRotation = display.getRotation();
        int rotation = YouFrameUtils.getRealRotation( nRotation, getResources().getConfiguration() );

        {
        	// 1, 3: 90/270도 회전(가로 화면)
        	if( rotation == 1 || rotation == 3 )
        	{
        		mbLandscape = true;
        	}
        	else if( rotation == 2 || rotation == 4 )
        	{
        		mbLandscape = false;
        	}
        }            
        mDensity = dm.density;
        m_nDeviceWidth = dm.widthPixels;
        m_nDeviceHeight = dm.heightPixels;
        // Converts dp to pixels at 160 dpi baseline. Example: at 480 dpi the title is 42 * 3 +
        // 0.5, giving 126 px.
        m_nTitleHeight = (int)(42 * (dm.densityDpi / 160f) + 0.5f);
        mFocusEdgeW = (int)(20 * (dm.densityDpi / 160f) + 0.5f);
		
		mfloProgBg = (FrameLayout)findViewById( R.id.flo_prog_bg );
		mbtnHideProgressBar = (Button)findViewById( R.id.btn_hide_proressbar );
		mbtnHideProgressBar.setOnClickListener( this );

		mfloProgBar = (FrameLayout)findViewById( R.id.flo_prog_bar );
		// The progress bar gets the full screen height less the title bar.
		mProgressBar = new ProgressSeekBar( this, m_nDeviceWidth, m_nDeviceHeight - m_nTitleHeight, dm.densityDpi, dm.density );

		LinearLayout.LayoutParams loPrm = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
		mfloProgBar.addView( mProgressBar, loPrm );

		// On a fresh start the temp folder under the storage path is emptied by deleting and
		// recreating it. On recreation it is kept, because its files are still in use.
		if( !mbRecreated )
		{
			String path = msdCardPath + "/YouFrameDevice/Temp/";
			if( YouFrameUtils.isDirectory( path ))
			{
				YouFrameUtils.removeDir( path );        	    	    	
			}
			YouFrameUtils.CreateDirectory( path );
		}

		// The busy indicator is started before parsing is queued, so it shows during template
		// loading.
		m_BusyUiHandler.sendEmptyMessage(1);
		m_ParsingHandler.sendEmptyMessage(1);
	}
	
	private void registerLocalReceiver( BroadcastReceiver receiver, IntentFilter filter )
	{
		// From API 33 the receiver is registered as not exported. Earlier versions limit senders
		// with the app's internal-broadcast permission instead.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU )
			registerReceiver( receiver, filter, Context.RECEIVER_NOT_EXPORTED );
		else
			registerReceiver( receiver, filter, getPackageName() + ".permission.INTERNAL_BROADCAST", null );
	}

	public void applyAllEffect( int nSildeEffect , int nSlideTime ) 
	{
		for( int i=0; i < mTmpltDataList.size(); i++ )
		{
			// The loop bound comes from mTmpltDataList but elements are read from
			// mTmpltItemDataList; both lists must be the same length or get() throws.
			TemplateBaseItemData item = mTmpltItemDataList.get( i );
			
			if( item != null && item.strItemType != null )
			{
				if( item.strItemType.equals( "ImageEx" ) )
				{
					// Only items with nTextureFade 0 take the slide effect and time; faded items
					// keep their own values.
					if( item.nTextureFade == 0 )
					{
						((TemplateImageExItemData)item).nSlideEffect = nSildeEffect;
						((TemplateImageExItemData)item).nSlideTime = nSlideTime;
					}
				}
			}
						
		}
	}
	

	private void applyAllTextStyle( TemplateImageExItemData srcItemData )
	{
		// source text property 선택.
		if( srcItemData != null )
		{
			int idx = 0;
			// With more than one group and nNotAddible 0, group 0 is a title, so the source text
			// style is taken from group 1.
			if( srcItemData.arSubItemGroupData.size() > 1 )
			{
				if( srcItemData.nNotAddible == 0 )	// group title이 없음. 1번째 그룹이 조작 대상임.
					idx = 1;
			}

			// The index is not checked against the list size here, unlike in
			// isSameTypeImageExData; a source with no groups throws at this get().
			SubItemGroupData subItemGroupDataSrc = srcItemData.arSubItemGroupData.get( idx );
			if( subItemGroupDataSrc != null )
			{
				for( int i=0; i < mTmpltDataList.size(); i++ )
				{
					TemplateBaseItemData item = mTmpltItemDataList.get( i );
					if( item != null && item.strItemType != null )
					{
						if( item.strItemType.equals( "ImageEx" ) )
						{
							if( item.nTextureFade == 0 )
							{
								TemplateImageExItemData targetItemData = (TemplateImageExItemData)item;

								boolean bSameTypeData = false;
								// A failure in the comparison is logged and treated as "not the
								// same type", so one bad item does not stop the rest from being
								// styled.
								try {
									bSameTypeData = isSameTypeImageExData(srcItemData, targetItemData);
								} catch( Exception e ) {
									DebugLog.elog( "isSameTypeImageExData() " + e.toString() );
								}

								if( bSameTypeData )
								{
									ArrayList<SubItemTextData> arSubItemTextDataSrc = subItemGroupDataSrc.arSubItemTextData;
					
									// target 그룹 item 갯수는 동일한 것으로 간주함.(사전에 같은 target 그룹이라는 것을 검사함)
									for( int j=0; j < targetItemData.arSubItemGroupData.size(); j++ )
									{
										SubItemGroupData subItemGroupData = targetItemData.arSubItemGroupData.get( j );
					
										if( subItemGroupData != null )
										{
											// Source text items are matched to target text items
											// by position; target items beyond the source count
											// keep their font.
											for( int k=0; k < subItemGroupData.arSubItemTextData.size(); k++ )
											{
												SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get( k );
												SubItemTextData subItemTextDataSrc = null;
												if( k < arSubItemTextDataSrc.size() )
													subItemTextDataSrc = arSubItemTextDataSrc.get( k );
					
												if( subItemTextData != null && subItemTextDataSrc != null )
												{
													subItemTextData.copyFontProperty( subItemTextDataSrc );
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
		}
	}

	
	/**
	 * Returns true when the text style of srcItemData may be copied onto targetItemData. Both must
	 * agree on nNotAddible and nNotTextParentRect. A shared non-zero nStyleType is enough on its
	 * own. Otherwise the groups at the chosen index must exist and match in layout. Returns false
	 * on any null argument.
	 */
	private boolean isSameTypeImageExData( TemplateImageExItemData srcItemData, TemplateImageExItemData targetItemData )
	{
		boolean bRet = false;
		if( srcItemData != null && targetItemData != null )
		{
			if( srcItemData.nNotAddible == targetItemData.nNotAddible
					&& srcItemData.nNotTextParentRect == targetItemData.nNotTextParentRect )
			{
				// The detailed layout comparison runs when the source has no style type (0), or
				// when the two style types differ.
				if( srcItemData.nStyleType == 0 || srcItemData.nStyleType != targetItemData.nStyleType )
				{
					// source text property 선택.
					int idx = 0;
					if( srcItemData.arSubItemGroupData.size() > 1 )
					{
						if( srcItemData.nNotAddible == 0 )	// group title이 없음. 1번째 그룹이 조작 대상임.
							idx = 1;
					}
					
					if( idx < srcItemData.arSubItemGroupData.size() )
					{
						SubItemGroupData subItemGroupDataSrc = srcItemData.arSubItemGroupData.get( idx );
						if( subItemGroupDataSrc != null )
						{
							if( idx < targetItemData.arSubItemGroupData.size() )
							{
								SubItemGroupData subItemGroupDatatarget = targetItemData.arSubItemGroupData.get( idx );
								if( subItemGroupDatatarget != null )
								{
									// group title이 없는 경우는 text parent 의 타입만 같으면 됨.
									if( srcItemData.nNotAddible == 0 && srcItemData.nNotTextParentRect == 0 )
									{
										bRet = true;
									}
									else
									{
										// Image and text counts must match before text positions
										// are compared.
										if( subItemGroupDataSrc.arSubItemImageData.size() == subItemGroupDatatarget.arSubItemImageData.size()
												&& subItemGroupDataSrc.arSubItemTextData.size() == subItemGroupDatatarget.arSubItemTextData.size() )
										{
											// subItemText location data만 일치하면 동일 그룹임.
											boolean bDifferentFound = false;
											for( int j=0; j < subItemGroupDatatarget.arSubItemTextData.size(); j++ )
											{
												SubItemTextData subItemTextData = subItemGroupDatatarget.arSubItemTextData.get( j );
												SubItemTextData subItemTextDataSrc = null;
												if( j < subItemGroupDataSrc.arSubItemTextData.size() )
													subItemTextDataSrc = subItemGroupDataSrc.arSubItemTextData.get( j );

												if( subItemTextData != null && subItemTextDataSrc != null )
												{
													// Only position and size are compared; font
													// properties may differ, since they are what gets
													// copied.
													if( subItemTextData.nX != subItemTextDataSrc.nX ||
															subItemTextData.nY != subItemTextDataSrc.nY ||
															subItemTextData.nWidth != subItemTextDataSrc.nWidth ||
															subItemTextData.nHeight != subItemTextDataSrc.nHeight )
													{
														bDifferentFound = true;
														break;
													}
												}
											}
											
											if( !bDifferentFound )
												bRet = true;
										}
									}
								}
							}
						}
					}
				}
				else
				{
					// 같은 style type(0이 아님)이면 동일 타입으로 간주함.
					bRet = true;
				}
			}
		}
		
		return bRet;
	}

	/**
	 * Applies the effect, the slide time and the font of nSubItemTextData to every text item in
	 * all groups of each unfaded ImageEx item.
	 */
	public void setSettingApply( SubItemTextData nSubItemTextData , int nSildeEffect , int nSlideTime )
	{
			for( int i=0; i < mTmpltDataList.size(); i++ )
			{
				TemplateBaseItemData item = mTmpltItemDataList.get( i );
				
				if( item != null && item.strItemType != null )
				{
					if( item.strItemType.equals( "ImageEx" ) )
					{
						if( item.nTextureFade == 0 )
						{
							((TemplateImageExItemData)item).nSlideEffect = nSildeEffect;
							((TemplateImageExItemData)item).nSlideTime = nSlideTime;
							
							// 모든 그룹의 text item에 font property를 적용함.
							for( int j=0; j < ((TemplateImageExItemData)item).arSubItemGroupData.size(); j++ )
							{
								SubItemGroupData subItemGroupData = ((TemplateImageExItemData)item).arSubItemGroupData.get( j );
								if( subItemGroupData != null )
								{
									for( int k=0; k < subItemGroupData.arSubItemTextData.size(); k++ )
									{
										SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get( k );
										if( subItemTextData != null )
										{
											// Each text item is replaced by a modified copy rather
											// than changed in place, so other holders of the old
											// object keep the old font.
											SubItemTextData subItemTextDataApply = new SubItemTextData( subItemTextData );
	
											subItemTextDataApply.copyFontProperty( nSubItemTextData );
											subItemGroupData.arSubItemTextData.set( k, subItemTextDataApply );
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

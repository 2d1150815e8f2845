/*
 * Shows one grid at a time: slides, tag groups, images, videos, YouTube entries, fonts or update
 * packages, either stored on this phone (editor pages) or held by a device reached through
 * SocketClientThread (viewer pages). The user checks cells in the grid to upload, download, delete
 * or retag them. initGridView empties the adapter and, through m_ParsingHandler, runs the parse
 * method chosen by mPageType, mnSelectedTab and mnSlideSort. That parse fills TemplateSlideAdapter
 * and marTmpltId in step, then starts ThumbnailThread, which queues cells in marThumbnailItem for
 * ThumbnailMakeThread; that thread loads bitmaps and posts grid indexes to m_ThumbRefreshHandler
 * to be drawn or requested from the device. A removal on a viewer page sets mnSocketWaitMode and
 * sends the request once the socket is ready (message 1), and the reply is applied on message 9.
 * mStopThread is raised before another activity opens or the page pauses, and every worker and
 * handler checks it to stop early.
 */
package com.jallabex.youframeeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.jallabex.youframeeditor.controls.CustomerCodeManager;
import com.jallabex.youframeeditor.controls.IDSelectAdapter;
import com.jallabex.youframeeditor.controls.TransparentProgressDlg;
import com.jallabex.youframeeditor.data.CommandType;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateFolderData;
import com.jallabex.youframeeditor.data.TemplateGroupData;
import com.jallabex.youframeeditor.data.ViewerFileData;
import com.jallabex.youframeeditor.data.YouTubeVideoData;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.utils.YouFrameDefine;
import com.jallabex.youframeeditor.vgs5.R;
import java.util.ArrayList;
import com.jallabex.youframeeditor.controls.GridItemView2;
import com.jallabex.youframeeditor.data.FontData;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.utils.YouFrameFontUtils;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import com.google.android.apps.iosched.util.ImageLoader;
import com.jallabex.youframeeditor.data.TemplateTypeData;
import com.jallabex.youframeeditor.network.TransferSocketManager;
import java.lang.reflect.Method;
import java.util.Locale;
import android.widget.FrameLayout;
import com.jallabex.youframeeditor.data.SlideTagData;
import com.jallabex.youframeeditor.data.TagItemData;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import com.jallabex.youframeeditor.controls.SearchQueryAdapter;
import android.net.Uri;
import android.util.TypedValue;
import com.jallabex.youframeeditor.data.IDSelectData;
import com.jallabex.youframeeditor.data.SubItemFolderData;
import com.jallabex.youframeeditor.parser.TemplateMySlideParser;
import com.jallabex.youframeeditor.utils.DebugLog;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import android.content.ContentResolver;
import android.provider.MediaStore;
import com.jallabex.youframeeditor.controls.DynamicView;
import com.jallabex.youframeeditor.parser.TemplateGroupDefineParser;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import com.jallabex.youframeeditor.parser.FontInfoListXMLParser;
import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import java.text.SimpleDateFormat;
import java.util.Date;

//=============================================================================
//
//	Activity
//
//=============================================================================
/**
 * Handles tag slides for several page types (512, 528, 789, 790, 803), chosen by mPageType. It
 * keeps marTmpltId index-aligned with the adapter's items, so every insert or remove on the
 * adapter is mirrored at the same index.
 *
 * Activity that lists slides, images, videos, YouTube entries, fonts and updates in tabs, and
 * uploads, downloads or removes them through the shared SocketClientThread. The caller learns what
 * changed only through the result Intent built in returnData.
 *
 * Activity that lists template groups with check state, runs upload/download/delete/install
 * confirmations and picks YouTube accounts and playlists for sharing.
 *
 * This class is a activiy for tag and slide
 *
 * Activity holding a grid adapter for slides, groups, files, fonts and videos, plus the worker
 * threads that fill in its thumbnails.
 */
public class TagSlideManagementActicity extends Activity{
	public static final String TAG = "TemplateSlideActivity";
	
	private static final int ADDITIONAL_THUMB_CNT = 10;
	private static final int MAX_VALID_THUMB = 60;
	/**
	 * Same value as the request code 1001 used when a group's slide list is opened;
	 * onActivityResult compares against the literal value.
	 */
	private static final int SLIDE_LIST = 1001;
	/**
	 * Same value as the request code 1002 used when a slide is opened in the editor or an update
	 * list is opened; onActivityResult compares against the literal value.
	 */
	private static final int SLIDE_EDIT = 1002;
	private static final int THUMBNAIL_WIDTH = 480;
	private static final int THUMBNAIL_HEIGHT = 270;
	/**
	 * The "my slide" folder list. It stays null until loadMyForlderData reads it on the first
	 * local slide delete. deleteMyForlderData then edits it in place, and deleteLocalSlideData
	 * writes it back to myslidedata2.xml.
	 */
	private ArrayList<TemplateFolderData> marTemplateFolderData;
	//	Grid
	private TemplateSlideAdapter 	adapter = null;
	
	//	Current Information
	private float mfDensity;
	/**
	 * Raw display size. onCreate swaps the two values so that width is the longer side.
	 * fitPopupHeight then picks whichever side is vertical in the current orientation to cap
	 * dialog heights.
	 */
	private int m_nDeviceWidth;
	private int m_nDeviceHeight;
	
	/**
	 * Set just before a slide is opened in the editor. On PG_NEW_TEMPLATE_SL pages, returnData
	 * sends it to the caller as "EditViewEntered" with the value 1 or 0.
	 */
	private boolean mEditViewEntered;
	/**
	 * Grid of the current tab, picked in onCreate from six GridViews. Cells are looked up with
	 * findViewById(position) because the adapter's getView sets each cell's id to its position, so
	 * only cells now attached can be found.
	 */
	private GridView 				mGridView = null;
	/**
	 * When true on PG_NEW_TEMPLATE_GP pages, a CustomerCodeManager is created and the group list
	 * ends with a customer template cell whose group id is 65535.
	 */
	private boolean SUPPORT_CUSTOMER_CODE = true;
	
	private int mnFromEdit = 0;
	/**
	 * Template id for each grid index. The value is "" for built-in template types and for padding
	 * cells, and the saved slide id for group-999 entries. applySelectedItemTagData and
	 * onSelectTag do nothing when its length differs from adapter.getCount().
	 */
	private ArrayList<String> marTmpltId = null;
	/**
	 * Group position handed in by a parent and passed on to the editor. After a load on
	 * PG_NEW_TEMPLATE_GP it is scrolled to when above 4, then reset to 0.
	 */
	private int mnSelectedGroupIdx = 0;
	/**
	 * Slide position to scroll to after a load on PG_NEW_TEMPLATE_SL pages. It is used only when
	 * above 4 and is reset to 0 after scrolling.
	 */
	private int mnSelectedSlideIdx = 0;
	/**
	 * Busy indicator. Message 1 of m_BusyUiHandler shows it; message 2 or onPause dismisses it and
	 * sets the field back to null.
	 */
	private TransparentProgressDlg mBusyUiDlg;
	private BroadcastReceiver mBroadcast = null;
	private BroadcastReceiver mBroadcast2 = null;
	
	/**
	 * Last device type from preferences. In updateTitleText, 1 selects the TV title prefix and any
	 * other value selects the player prefix.
	 */
	private int mnYouFrameType = 1;
	/**
	 * The shared default socket thread, or null. releaseSocketThread terminates it and clears the
	 * shared default, so the next startSocketThread builds a new one.
	 */
	private SocketClientThread mSocketThread = null;
	/**
	 * Callback registered on the socket thread. When it is non-null, onResume registers it again
	 * on the current default thread, because the shared thread holds one callback at a time.
	 */
	private SocketCallback mSocketCB = null;
	
	/**
	 * True after SocketCallback.onReady, or when startSocketThread reuses a thread whose ready
	 * check has finished. It is copied into SocketClientThread's shared flag.
	 */
	private boolean mSocketReady = false;
	/**
	 * The removal kind (one of the SOCK_WAIT_* values) waiting on the socket. It picks the request
	 * sent in doPendingSocketJob, the only reply onReturnValue accepts, and the tag names
	 * parseResponse reads. It is not cleared after the job ends.
	 */
	private int mnSocketWaitMode = 0;
	/**
	 * Blocks a second viewer-side removal while one is waiting. It is cleared when the reply has
	 * been applied, or when doPendingSocketJob cannot send the request.
	 */
	private boolean mbRemoveRequesting = false;
	/**
	 * Raw reply text stored by onReturnValue just before message 9. For a YouTube removal, "1"
	 * counts as success; the other kinds are parsed as XML.
	 */
	private String mRemoveResponse = null;
	
	/**
	 * Page type from the "PageType" extra. Tab touches change the _SL variants back to their base
	 * page, and onPause writes the current value back into the Intent.
	 */
	private int mPageType = 0;
	private String mSrcFolderName = "";
	private String mDstFolderName = "";
	/**
	 * Screen width in pixels, given to the adapter's constructor.
	 */
	private int mnDisplayWidth;
	
	/**
	 * True while a parse is adding items to the adapter. Message 2 of m_ParsingHandler skips
	 * notifyDataSetChanged while it is set, so the grid is not redrawn halfway through a fill.
	 */
	private boolean mbAdapterAdding = false;
	/**
	 * Set from the display rotation. It chooses 4 grid columns instead of 3, the thumbnail scale,
	 * padding counts, popup offsets and the slide animations.
	 */
	private boolean mbLandscape = false;
 	/**
 	 * Storage root from SlideTagManager. Every YouFrameDevice path in this class is built on it,
 	 * so it must be read before any parse runs.
 	 */
 	private String msdCardPath = null;
	/**
	 * ISO 639-2 language code of the default locale, read after the saved language is applied.
	 * "kor" selects Korean group names and country code 1042.
	 */
	private String mLocale = null;
	private boolean mb2ColumnGrid;
	
	/**
	 * Window width in pixels. getCurrentVlaue scales every designed length against this value.
	 */
	private int mnWidth;
	private int mnHeight;
	
	/**
	 * Group handed in as "TemplateGroupData". PG_NEW_TEMPLATE_SL pages read it for the title, for
	 * the group-999 tests and to choose which slides parseTemplateTagSlide lists.
	 */
	private TemplateGroupData mTmlptGpData = null;
	/**
	 * Folder handed in as "ViewerFileData". parseFolderFileData lists the files in its
	 * file_folder, and the title shows its file_info_02.
	 */
	private ViewerFileData mFolderData = null;
	/**
	 * Files that child activities reported under "AddedSlideImageVideo", collected across results.
	 * They are passed back to the caller by returnData and stored in the Intent by onPause.
	 */
	private ArrayList<ViewerFileData> marAddedViewerFile;
	
	boolean mbKor = false;
	
	/**
	 * Country code sent with font thumbnail requests. It is 1033 unless onCreate maps mLocale to
	 * Korean, Chinese, Japanese, Thai or Spanish codes.
	 */
	private int mnCountryCode = 1033;
	/**
	 * Server address from preferences. Child results and onReady update it, and onErrorOccur
	 * clears it to "" with port 0.
	 */
	private String msIPAddress = "";
	private int mnPort = 0;
	/**
	 * Set when a child closes because of a network error. This page then finishes as well and
	 * passes the flag on through returnData.
	 */
	private boolean mbNetErrorClose = false;
	
	/**
	 * Set when a child result asks for the file manager to close. returnData passes it upward as
	 * "CloseFileManager".
	 */
	private boolean mbCloseFileManager = false;
	/**
	 * Position decoded from the id of the last clicked grid part in mOnClick.
	 */
	private int mnFolderIdx = 0;
	private Toast mToast = null;
    private int mnThumbWidth = 480;				// thumbnail width
 	private int mnThumbHeight = 270;			// thumbnail height
	
	/**
	 * Current tab: 0 slides, 1 images, 2 videos, 4 fonts, 5 update packages, 6 YouTube. No branch
	 * in this class uses 3.
	 */
	private int mnSelectedTab = 0;
	private int mnUpdateType = 0; //0:Viewer Update 1:Updater Name
	/**
	 * From preference "SlideSort", default 1. A value of 1 lists tag groups with four-image covers
	 * on tab 0; 0 lists slides flat by template type.
	 */
	private int mnSlideSort = 0;
	
	//  Popup Window
	private PopupWindow mPopupWindow = null;
	/**
	 * Check images indexed by check state: 0 unchecked, 1 checked, 2 partly checked.
	 * TagEditorAdapter indexes the array directly with the state, so it must have three entries.
	 */
	private Bitmap[] mBmpCheck = null;
	/**
	 * Created only on PG_NEW_TEMPLATE_GP pages while SUPPORT_CUSTOMER_CODE is true, and null
	 * otherwise, so every use checks for null first.
	 */
	private CustomerCodeManager mCustomerCodeManager = null;
	
	/**
	 * Set when a download also starts a thumbnail fetch for the transferred files. The next
	 * onPause clears it instead of aborting all transfers, so that fetch survives one pause.
	 */
	private boolean mbTransferThumbDownloading = false;
	
	/**
	 * Whether a child saved something. It comes in as "Saved", is updated from results, and on
	 * PG_NEW_TEMPLATE_SL pages is returned to the caller.
	 */
	private boolean mbSaved = false;
	/**
	 * Position of the slide opened in the editor. onActivityResult reloads its thumbnail and
	 * inserts any newly saved copy right after it.
	 */
	private int mnSelectPosition = 0;

	// YouTube
	private boolean mbParsingComplete = false;
	/**
	 * Playlist handed in as "YouTubeFileData". While it is set, the menu button does nothing and
	 * parseYouTube loads the playlist's videos through YouTubeListThread.
	 */
	private YouTubeVideoData mAddedYouTubeFile = null;
	/**
	 * Account name chosen in the YouTube dialogs. It stays unconfirmed until a playlist is fetched
	 * for it.
	 */
	private String mYouTubeAccountTmp = null;
	private String mYouTubeUserIdTmp = null;
	/**
	 * Playlist name and id chosen in the picker. ParsingThread reads both to add the share entry.
	 */
	private String mYouTubePlNameTmp = null;
	private String mYouTubePlIdTmp = null;
	private ParsingThread mParseThread = null;
	/**
	 * Set when onPause drops queued thumbnail requests, so that onResume starts a new thumbnail
	 * pass.
	 */
	private boolean mbNeedRefrshThumbnailOnResume = false;
	
	// While the threads are stopped, only the network error message (10) is handled
	private Handler mSocketHandler  = new Handler()
	{
        public void handleMessage(Message msg)
        {
        	if( mStopThread == true )
        	{
        		if( msg.what != 10 )
        			return ;
        	}
        	// Sent by SocketCallback.onReady and by the delete paths when startSocketThread
        	// reports the socket ready. It runs the request for the current wait mode.
        	if( msg.what == 1 )
        	{ 
        		doPendingSocketJob();
        	}
        	else if( msg.what == 9 )
        	{
        		// Sent by onReturnValue once the reply to the pending removal has been stored in
        		// mRemoveResponse.
        		doCompleteSocketJob();
        	}   
        	else if( msg.what == 10 )
        	{
        		// The socket was already released in onErrorOccur. This only clears the busy
        		// indicator and offers to pick a device again.
        		m_BusyUiHandler.sendEmptyMessage(2);
        		popNetworkConnectDlg();
        	}
        	else if( msg.what == 11 )
        	{
        		m_BusyUiHandler.sendEmptyMessage(3);
        		popExistingClientDlg();
        	}
        	else if( msg.what == 12 )
        	{
        		m_BusyUiHandler.sendEmptyMessage(2);
        		popViewerUpdate();
        	}
        	else if( msg.what == 17 )
        	{
        		m_BusyUiHandler.sendEmptyMessage(2);
        		// Posted when the socket callback reports type 6. The dialog stores the typed
        		// password and asks the device to check it.
        		popDevicePassword();
        	}
        	else if( msg.what == 3002 )
        	{
        		m_BusyUiHandler.sendEmptyMessage(2);
        		// Message 3002 reports that the YouTube user list has loaded. An empty list shows
        		// a failure message; otherwise the user picker of type 212 opens.
        		if( YouTubeManager.getInstance().marUserData.size() == 0 )
        			popUpMessageDlg(-1, getString(R.string.select_playlist), getString(R.string.msg_fail_youtube_pl));
        		else
        			popUpOptionDlg(212);        		
        	}
        	else if( msg.what == 3001 )
        	{
        		m_BusyUiHandler.sendEmptyMessage(2);
        		// When YouTubeManager reports the last load as a load-more, the picker that is
        		// already open only refreshes its adapter, so no second dialog opens.
        		if( YouTubeManager.getInstance().isLoadMoreLast() == true )
        		{
        			if( mIDSelectAdapter != null )
        				mIDSelectAdapter.notifyDataSetChanged();
        		}
        		else
        		{
	        		// An empty playlist list shows a message; otherwise the playlist picker of
	        		// type 211 opens.
	        		if( YouTubeManager.getInstance().marPlaylistData.size() == 0 )
	        			popUpMessageDlg(-1, getString(R.string.select_playlist), getString(R.string.msg_no_youtube_pl));
	        		else
	        			popUpOptionDlg(211);
        		}
        	}
        	else if( msg.what == 3003 )
        	{
        		// Message 3003 reports a failed playlist load. Unless it was a load-more, which
        		// only refreshes the open picker, a failure message is shown.
        		m_BusyUiHandler.sendEmptyMessage(2);
        		if( YouTubeManager.getInstance().isLoadMoreLast() == true )
        		{
        			if( mIDSelectAdapter != null )
        				mIDSelectAdapter.notifyDataSetChanged();
        		}
        		else
        			popUpMessageDlg(-1, getString(R.string.select_playlist), getString(R.string.msg_fail_youtube_pl));
        	}
        }
	};
	
	/**
	 * The dialog shown last by popUpTagEdit or popUpOptionDlg; each one replaces the field.
	 * onSelectTag and onModifyTag dismiss it.
	 */
	private AlertDialog mPopupOptDlg = null;
	/**
	 * Adapter of the tag edit dialog. It is rebuilt each time the dialog opens, after the old one
	 * is released.
	 */
	private TagEditorAdapter mTagEditAdapter = null;
	/**
	 * List of the tag edit dialog. onModifyTag reads edited names back from its rows by row id.
	 */
	private ListView mTagEditListView = null;
	/**
	 * Set when tags are added, applied, renamed or deleted. On _SL pages returnData reports it as
	 * "TagChanged", and the parent's onActivityResult then rebuilds its grid.
	 */
	private boolean mbTagChanged = false;
	// 0x2000 range carries an error code in the low 12 bits, 0x4000 and above refreshes the grid
	private Handler mCustomerCodeHandler  = new Handler()
	{
        public void handleMessage(Message msg)
        {
        	// Message 4097 comes from mOnClick when the customer template cell is tapped. It asks
        	// the manager for a code.
        	if( msg.what == 4097 )
        	{
        		if( mCustomerCodeManager != null )
					mCustomerCodeManager.popupCustomerCode();
        	}
        	else if( msg.what == 4098 )
        	{
        		if( mCustomerCodeManager != null )
				{
					// The code is read back from the manager after entry. An empty or missing code
					// shows error message 2 instead of starting the download.
					String sCustomerCode = mCustomerCodeManager.getCustomerCode();
					if( sCustomerCode != null && sCustomerCode.length() != 0 )
					{
						// Stops thumbnail work before the download activity covers this one;
						// onResume clears the flag again.
						mStopThread= true;
						Intent _intent = new Intent(getBaseContext(), DownUpProgressActivity.class);
		            	_intent.putExtra("PageType", YouFrameDefine.PG_CUSTOMER_TMPLT_DL);
		            	_intent.putExtra("CustomerCode", sCustomerCode);
		            	startActivityForResult(_intent, YouFrameDefine.PG_CUSTOMER_TMPLT_DL);
		            	overridePendingTransition(mbLandscape?R.anim.right_slide_in:R.anim.bottom_silde_in, R.anim.lefe_slide_out);
					}
					else
						popupCustomerCodeErrorMsg(2);
				}
        	}
        	else if( (msg.what&0xF000) == 0x2000 )
        	{
        		// The low 12 bits select the error text. For example, 0x2003 dismisses the busy
        		// indicator and shows customer_code_err3.
        		m_BusyUiHandler.sendEmptyMessage(2);
        		popupCustomerCodeErrorMsg(msg.what&0x0FFF);
        	}
        	else if( msg.what >= 0x4000 )
        	{
        		// getView asks isUpdateReleased for every group cell, so a redraw is enough to
        		// show the current release marks.
        		adapter.notifyDataSetChanged();
        	}
        }
	};
	
	
	//	YouTube playlist popup
	private AlertDialog mPopupPlDlg = null;
	/**
	 * Text views of the playlist dialog for the account and the playlist names.
	 */
	private TextView mtvVidAccount = null;
	private TextView mtvYouTubePl = null;
	private Button mButtonAdd = null;
	/**
	 * Enables mButtonOk only while the account query box has text. popUpCustomInput attaches it to
	 * that box.
	 */
	private TextWatcher mFileNameTextWatcher = new TextWatcher() 
	{
		   public void afterTextChanged(Editable s) {
			   if( mButtonOk != null )
				   mButtonOk.setEnabled(s.toString().length() > 0);
		   }
		   public void beforeTextChanged(CharSequence s, int start,
		     int count, int after) {
		   }
		   public void onTextChanged(CharSequence s, int start, int before,
		     int count) {
		   }
	};
	//	Custom input popup
	private String mResult = "";
	/**
	 * The account query dialog. Any of its three submit paths dismisses it and sets the field to
	 * null.
	 */
	private AlertDialog mPopupInputDlg = null;
	/**
	 * Positive button of the last dialog that stored it. popUpCustomInput and popUpOptionDlg both
	 * overwrite it.
	 */
	private Button mButtonOk = null;
	private IDSelectAdapter mIDSelectAdapter = null;		// for share 
	
	/**
	 * While true, m_ThumbRefreshHandler ignores every message, so no cell is drawn from bitmaps
	 * that are being removed.
	 */
	private boolean mbSlideDeleting = false;
	/**
	 * Slides picked for removal. The list is kept until the device replies so that
	 * onRemoveResponse can update the local data, and applyResponseFailedItem drops the entries
	 * that failed.
	 */
	private ArrayList<TemplateData> marTemplateDataDelete = null;
	/**
	 * Font file names picked for removal. They are kept until the reply so that saveViewerFontData
	 * can rewrite FontInfo.xml without them.
	 */
	private ArrayList<String> marFontNameDelete = null;
	/**
	 * Image, video or update file paths picked for removal. They are deleted locally on editor
	 * pages, or sent to the device on viewer pages.
	 */
	private ArrayList<String> marFilePathDelete = null;
	/**
	 * YouTube entries picked for removal on viewer pages. They are sent by doPendingSocketJob and
	 * removed locally once the reply is "1".
	 */
	private ArrayList<YouTubeVideoData> marYouTubeDataDelete = null;
	/**
	 * Set after slides or update files are removed or an APK download finishes. returnData reports
	 * it as "SlideFileAddDeleted", and on _SL pages also as "SlideDeleted".
	 */
	private boolean mbSlideFileAddDeleted = false;
	
	// 1: show the busy dialog, 2: dismiss it
	private Handler m_BusyUiHandler = new Handler()
	{
	    public void handleMessage(Message msg)
	    {
	    	if( msg.what == 1 )
	    	{
	    		mBusyUiDlg = TransparentProgressDlg.show(R.style.style_trans_prog_dlg, TagSlideManagementActicity.this, "", "", true, true, new DialogInterface.OnCancelListener() {
	    			public void onCancel(DialogInterface dialog) {
	    			}
	    		});
	    	}
	    	else if( msg.what == 2 && mBusyUiDlg != null )
	    	{
	    		mBusyUiDlg.dismiss();
	    		mBusyUiDlg = null;
	    	}
	    }
	};
	
 	private boolean mStopThread = false;        // thumbnail thread stopped
	/**
	 * False from the start of a load until MakeThumbnail reports message 5. onResume starts the
	 * thumbnail pass again while it is still false.
	 */
	private boolean mThreadCompleted = true;

	private Handler m_ParsingHandler = new Handler()
	{
	    public void handleMessage(Message msg)
	    {
	    	// While stopped, every parsing step is dropped, including a pending 101. onResume
	    	// starts only the thumbnail pass again, not a new parse.
	    	if (mStopThread)
	    		return ;

	        if( msg.what == 1 )
	        {
	        	mStopThread = false;
	        	mThreadCompleted = false;
	        	// startParsing runs on this same UI thread, so the 100 ms delay lets the busy
	        	// dialog shown just before be drawn before the parse takes over the thread.
	        	m_ParsingHandler.sendEmptyMessageDelayed(101, 100);
	        }
	        else if( msg.what == 2 )
	        {
	        	// Parses send message 2 only after clearing mbAdapterAdding. While
	        	// YouTubeListThread is still adding items, the redraw is skipped.
	        	if( !mbAdapterAdding )
	        	{
					adapter.notifyDataSetChanged();
					if( mPageType == YouFrameDefine.PG_NEW_TEMPLATE_GP )
					{
						// Scrolls only when the remembered index is past the first rows (above 4),
						// then forgets it so later refreshes keep the user's place.
						if( mnSelectedGroupIdx > 4 )
						{
							mGridView.smoothScrollToPosition(mnSelectedGroupIdx);
							mnSelectedGroupIdx = 0;
						}
					}
					else if( mPageType == YouFrameDefine.PG_NEW_TEMPLATE_SL )
					{
						if( mnSelectedSlideIdx > 4 )
						{
							mGridView.smoothScrollToPosition(mnSelectedSlideIdx);
							mnSelectedSlideIdx = 0;
						}
					}
	        	}
	        }
	        else if( msg.what == 101 )
	        {
	        	startParsing();
	        }        
	        else if( msg.what == 5 )
	        {
	        	// Sent when MakeThumbnail or MakeThumbnailViewerSlide has queued every index.
	        	// Queued items may still be running on ThumbnailMakeThread.
	        	mThreadCompleted = true;
	        	mnThumbThreadRunning = false;
	        }
	        else if( msg.what == 3 )
	        {
	        	if(!mStopThread)
	        	{
	        		// Sent at the end of each parse, by onResume and by
	        		// YouTubeListRefreshRunnable. Each message starts a new ThumbnailThread, which
	        		// queues the grid's cells again; cells already loaded are skipped.
	        		mThumbnailThread = new ThumbnailThread();
	        		mThumbnailThread.start();
	            }
	        }
	    }
	};
	
	// Refreshes the grid once the YouTube share info has been added
	private Handler m_YouTubeHandler = new Handler()
	{
	    public void handleMessage(Message msg)
	    {
	        if (mStopThread)
	        	return;
	        
	        if( msg.what == 1 )
	        {
	        	// Rebuilds the grid so that the playlist just added by ParsingThread appears.
	        	initGridView();
	        }
	    }
	};
	
	//---------------------------------------------------------------------
	//	YouTube Playlist Add Thread
	//---------------------------------------------------------------------
	class ParsingThread extends Thread{
		@Override
		public void run() {
			// Runs off the UI thread. It adds the chosen playlist as a share entry, then asks
			// m_YouTubeHandler to rebuild the grid after 100 ms.
			YouTubeShareVideoHelper.getInstance().__addYouTubeShareInfo(mYouTubePlIdTmp, mYouTubePlNameTmp, 1); 
			
			m_YouTubeHandler.sendEmptyMessageDelayed(1, 100);
		}
		
	};
	
	/**
	 * Latest ThumbnailThread. A new one is made for every message 3 of m_ParsingHandler.
	 */
	private ThumbnailThread mThumbnailThread = null;
	/**
	 * True while ThumbnailThread runs MakeThumbnail. Message 5 and resetSubThumbnailTread clear
	 * it.
	 */
	private boolean mnThumbThreadRunning = false;
	/**
	 * Number of main thumbnails loaded into the adapter. initGridView resets it to 0 through
	 * resetSubThumbnailTread.
	 */
	private int mnValidThumbCount = 0;
	/**
	 * Grid indexes whose thumbnails were already asked from the device, so the same cell is not
	 * asked twice. onPause and startParsing drop the list; a cancelled download removes its entry.
	 */
	ArrayList<Integer> marRequestIdx = null;
	class ThumbnailThread extends  Thread{
		public void run()
		{
			// Only queues work through requestMakeThumbnail. Decoding and scaling happen on
			// ThumbnailMakeThread.
			mnThumbThreadRunning = true;
			MakeThumbnail();
			mnThumbThreadRunning = false;
		}
	}

	// msg.what carries the message kind in the upper 16 bits and the grid index in the lower 16 bits
	private Handler m_ThumbRefreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg ) {
			if ( mStopThread )
				return ;
			
			if ( adapter == null )
	    		return ;
			if ( mbSlideDeleting )
				return ;
			
			// For example, 0xfff10005 gives key 0xfff10000 (-983040) and idx 5. A plain
			// sendEmptyMessage(12) gives key 0 and idx 12, which redraws cell 12.
			int key = msg.what & 0xffff0000;
			int idx = msg.what & 0x0000ffff;
			if ( key == 0 || key == -301989888 ) {	// draw the loaded bitmaps into the grid item
				if ( mGridView != null ) {	
					GridItemView2 giv = null;		
					try {
						// Works because getView sets each cell's id to its position. A cell
						// scrolled off screen is not found and the message is dropped, but the
						// bitmap stays in the adapter and getView shows it on the next bind.
						giv = (GridItemView2)mGridView.findViewById(idx);
					} catch ( Exception ex ) {
						giv = null;
					}
					
					if ( giv == null )
						return ;
					
					// Guards against a message queued before initGridView emptied the adapter.
					if ( idx >= adapter.getCount() )
						return ;
					
					// A group cell shows four quarter images taken from the adapter's four bitmap
					// lists.
					if ( giv.isGroupThumb() ) {
						giv.setThumbnailBitmap(adapter.getGpBitmapAt(idx, 0), 0);
						giv.setThumbnailBitmap(adapter.getGpBitmapAt(idx, 1), 1);
						giv.setThumbnailBitmap(adapter.getGpBitmapAt(idx, 2), 2);
						giv.setThumbnailBitmap(adapter.getGpBitmapAt(idx, 3), 3);
					} else {							
						giv.setThumbnailBitmap(adapter.getBitmapAt(idx));
					}					
					giv.invalidate();
				}
			} else if ( key == -917504 ) {	// load thumbnail files that already exist
				if ( adapter == null || mGridView == null)
					return ;
				if ( mbSlideDeleting == true )
					return ;				
				
				GridItemView2 giv = null;
				try {
					giv = (GridItemView2)mGridView.findViewById(idx);
				} catch ( Exception ex ) {
					giv = null;
				}
				if ( giv != null ) {				
					if ( giv.isGroupThumb() ) {					
						ArrayList<String> arPath = getThumbnailPathArray(idx);
						Bitmap bm = null;
						for ( int i = 0 ; i < arPath.size(); i++ ) {	
							if ( mStopThread )
								return ;
							
							bm = adapter.getGpBitmapAt(idx, i);
							// Slots that already hold a bitmap are kept. Only empty slots whose
							// file now exists are loaded.
							if ( bm != null )	continue;					
							String path = arPath.get(i);
							if ( YouFrameUtils.FileExists(path) ) {
								loadBitmapSetGpBitmapAt(idx, path, true, i);								
							}
						}
						// A plain index message then redraws the cell with the slots just filled.
						m_ThumbRefreshHandler.sendEmptyMessage(idx);
					} else {						
						// A single-thumbnail cell that already has a bitmap only needs redrawing.
						// Otherwise the file is loaded, and setBitmapAtToAdapter sends the redraw
						// itself.
						Bitmap bm = adapter.getBitmapAt(idx);
						if ( bm != null ) {
							m_ThumbRefreshHandler.sendEmptyMessage(idx);
						} else {
							String path = getThumbnailPath(idx);
							if ( YouFrameUtils.FileExists(path) ) {
								loadBitmapSetBitmapAt(idx, path, true);
							}
						}
					}
				}
			} else if ( key == -983040 ) {	// request missing thumbnails from the device
				if ( mSocketThread == null )	return ;
				// On the YouTube tab, thumbnails are fetched through YouTubeManager, never over
				// the device socket.
				if ( mnSelectedTab == 6 )
					return ;
				
				if ( marRequestIdx == null ) {
					marRequestIdx = new ArrayList<Integer>();
				}
				
				// An index already asked is skipped until marRequestIdx is dropped or the cancel
				// callback removes it.
				for(int i = 0 ; i < marRequestIdx.size() ; i++ ) {
					if ( marRequestIdx.get(i) == idx )
						return ;
				}
				
				
				if ( mnSelectedTab == 0 ) {
					if ( mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG && mnSlideSort == 1 ) {
						// Tag group cell: each of the tag's template ids (4 is passed, matching
						// the four quarter slots) whose Thumbnail.png is missing is requested with
						// type 19 and this cell's index, so the reply redraws this cell.
						TemplateGroupData data = (TemplateGroupData)adapter.getItem(idx);
						if ( data == null )
							return ;
						ArrayList<String> arTmpltId = SlideTagManager.getInstance().getMatchedTemplateIdArray(false, data.nGroupID, data.strGroupName, 4);
						if ( arTmpltId == null )
							return ;
						for ( int j = 0 ; j < arTmpltId.size(); j++ ) {
							String tmpltId = arTmpltId.get(j);
							if ( tmpltId == null )	continue;
							if ( tmpltId.length() == 0 )	continue;
							// test thumbnail exist
							String path = msdCardPath + "/YouFrameDevice/TemplateDownload/" + tmpltId + "/Thumbnail.png";
							if ( YouFrameUtils.FileExists(path) ) {
								continue;
							} else {
								mSocketThread.downloadViewerThumbnail(tmpltId, idx, 0, 19);
							}
						}
						arTmpltId.clear();
					} else {
						// In flat lists and on a tag's slide page, each cell maps to one id in
						// marTmpltId. Built-in and padding cells have "" and send nothing.
						if ( mnSlideSort == 0 || mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG_SL ) {
							String tmpltId = marTmpltId.get(idx);
							if ( tmpltId != null && tmpltId.length() != 0 ) {
								mSocketThread.downloadViewerThumbnail(tmpltId, idx, 0, 19);
							}
						}
					}
				} else if ( mnSelectedTab == 1 || mnSelectedTab == 2 ) {	// Image, Video
					ViewerFileData data = adapter.getFileDataItem(idx);
					if ( data == null )	return ;
					if ( mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG ) {
						// Folder cell on the viewer tag page: each of the folder's files whose
						// thumbnail is missing is requested, type 20 for images and 21 for videos.
						ArrayList<ViewerFileData> arViewerFileData = SlideTagManager.getInstance().getFileDataArray(false, mnSelectedTab, data.file_folder, 4);
						if ( arViewerFileData == null )		return ;
						for ( int j = 0 ; j < arViewerFileData.size(); j++ ) {
							ViewerFileData fdata = arViewerFileData.get(j);
							if ( fdata == null )	continue;
							String path = null;
							if ( mnSelectedTab == 1 ) {
								path = msdCardPath + "/YouFrameDevice/TemplateDownload/Image/" + fdata.file_thumbnail;
							} else if ( mnSelectedTab == 2 ) {
								path = msdCardPath + "/YouFrameDevice/TemplateDownload/Video/" + fdata.file_thumbnail;
							}
							if ( YouFrameUtils.FileExists(path) ) {
								continue;
							} else {
								if ( mnSelectedTab == 1 ) {
									mSocketThread.downloadViewerThumbnail(fdata.file_thumbnail, idx, 0, 20);
								} else if ( mnSelectedTab == 2 ) {
									mSocketThread.downloadViewerThumbnail(fdata.file_thumbnail, idx, 0, 21);
								}
							}
						}
						arViewerFileData.clear();
					} else {
						// Inside a folder, each cell is one file, so its own thumbnail id is
						// requested.
						if ( mnSelectedTab == 1 ) {
							mSocketThread.downloadViewerThumbnail(data.file_thumbnail, idx, 0, 20);
						} else if ( mnSelectedTab == 2 ) {
							mSocketThread.downloadViewerThumbnail(data.file_thumbnail, idx, 0, 21);
						}
					}
				} else if ( mnSelectedTab == 4 ) {
					FontData data = adapter.getFontDataItem(idx);
					if ( data == null )		return ;
					// The font thumbnail path is built for the current locale and sent with
					// mnCountryCode, type 22.
					String path = YouFrameFontUtils.getFontThumbnailPath(data.msFileName, mLocale,msdCardPath + "/YouFrameDevice/Fonts/Thumbnail/", true);
					mSocketThread.downloadViewerThumbnail( path, idx, mnCountryCode, 22 );
				}

				// The index is recorded even when nothing was sent, for example when every file
				// already existed, so the cell is not checked again.
				if ( marRequestIdx != null )
					marRequestIdx.add(idx);
			} 
		}
	};
	
	/**
	 * Pending thumbnail work for one grid index, with flags for a count check and a device
	 * request.
	 *
	 * One queued thumbnail request: the cell index plus the two flags passed on to
	 * onThumbnailMakeThread.
	 */
	private class ThumbnailItem {
		public int idx = 0;
		public boolean check_cnt = false;
		public boolean thumb_request = false;
		
		ThumbnailItem (int nIndex, boolean bCheckCnt, boolean bRequestThumb) {
			idx = nIndex;
			check_cnt = bCheckCnt;
			thumb_request = bRequestThumb;
		}
	}
	/**
	 * FIFO of pending thumbnail work, guarded by the activity's monitor. requestMakeThumbnail
	 * appends, ThumbnailMakeThread takes from the front and onPause clears it.
	 */
	ArrayList<ThumbnailItem> marThumbnailItem = new ArrayList<ThumbnailItem>();
	
	/**
	 * Latest draining thread. requestMakeThumbnail starts a new one only when none is running.
	 */
	private ThumbnailMakeThread mThumbnailMakeThread = null;
	/**
	 * True while a ThumbnailMakeThread drains the queue. It is set and cleared under the same lock
	 * as marThumbnailItem, so at most one drainer starts. onResume clears it to force a fresh
	 * thread after a pause.
	 */
	private boolean mbThumbnailMakeThreadRunning = false;

	/**
	 * Made on first use and reused, so removeCallbacks can cancel an earlier pending refresh.
	 */
	private YouTubeListRefreshRunnable mYouTubeListRefreshRunnable = null;
	/**
	 * Group definitions from TemplateGroupDefine.xml, with nTmpltCnt counted by
	 * parseTemplateGroupList. addGroupDataToAdapter reads it.
	 */
	private ArrayList<TemplateGroupData> marGroupData = null;
	/**
	 * Thread that loads the videos of mAddedYouTubeFile's playlist.
	 */
	private YouTubeListThread mYoutubeListThread = null;

	// Asks the parsing handler to refresh the YouTube list
	private class YouTubeListRefreshRunnable implements Runnable {
		@Override
		public void run() {
			// Message 3 starts a new thumbnail pass, so YouTube thumbnails downloaded since the
			// last pass get loaded.
			m_ParsingHandler.sendEmptyMessage(3);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Tells SlideTagManager which activity is current. onResume sets it again when a child
		// activity returns.
		SlideTagManager.getInstance().mActiveActivity = TagSlideManagementActicity.this;
		if(mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG ||
				mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG_SL){
			startSocketThread();
		}
		// Must be read before any path is built, because every parse and thumbnail path starts
		// with msdCardPath.
		msdCardPath = SlideTagManager.getInstance().getStoragePath();	

		Intent intent = getIntent();
		// The tab, update kind and saved flag come from the caller, or from this Intent as onPause
		// rewrote it.
		mPageType = intent.getIntExtra("PageType", 0);
		mnSelectedTab = intent.getIntExtra("TabIndex", 0);
		mnUpdateType = intent.getIntExtra("UpdateType", 0);
		mbSaved = intent.getBooleanExtra("Saved", false);
		mSrcFolderName = intent.getStringExtra("SrcFolderName");
		mDstFolderName = intent.getStringExtra("DstFolderName");

		if(mSrcFolderName == null) mSrcFolderName = "";
		if(mDstFolderName == null) mDstFolderName = "";

		Bundle bdl = intent.getExtras();

		// Server address, device type and language are shared preferences that other screens
		// write.
		SharedPreferences pref = getSharedPreferences("YouFrameEditor", TagSlideManagementActicity.MODE_PRIVATE);
		msIPAddress = pref.getString("ServerIp", "");
		mnPort = pref.getInt("ServerPort", 0);		
		int nDeviceType = pref.getInt("LastDeviceType", 0);

		mnYouFrameType = nDeviceType;
		int nLocaleType = pref.getInt("LanguageCode", 0);
		// mLocale is read after changeLocaleConfiguration, so it reflects the locale that call
		// leaves as the default.
		YouFrameUtils.changeLocaleConfiguration(getBaseContext(), nLocaleType);
		mLocale = Locale.getDefault().getISO3Language();
		mbKor = mLocale.equals("kor")?true:false;

		//lock off check
		boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
		// FLAG_KEEP_SCREEN_ON keeps the display on while this window is visible. The preference
		// defaults to true.
		if (bAutoLockDisable) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		mnSlideSort = pref.getInt("SlideSort", 1);

		// Maps the language to a country code. Any other language, for example "eng", keeps the
		// default 1033.
		if(mLocale.equals("kor"))
		{
			mnCountryCode = 1042; // korean
		}else if(mLocale.equals("zho"))
		{
			mnCountryCode = 2052; // Chineese
		}else if(mLocale.equals("jpn"))
		{
			mnCountryCode = 1041; // Japanese
		}else if(mLocale.equals("tha"))
		{
			mnCountryCode = 1054; // Thai
		}else if(mLocale.equals("spa")){
			mnCountryCode = 1034; //spanich
		}

		// Editor tag pages and new-template pages use the my-slide layout. Viewer pages use the
		// player layout.
		if(mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG || mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL ||
				mPageType == YouFrameDefine.PG_NEW_TEMPLATE_GP || mPageType == YouFrameDefine.PG_NEW_TEMPLATE_SL){
			setContentView(R.layout.template_tag_myslide);
		}else{
			setContentView(R.layout.template_tag_player);
		}

		// Created before any parse, which adds one entry per adapter item.
		marTmpltId = new ArrayList<String>();
		if(bdl != null){
			mTmlptGpData = bdl.getParcelable("TemplateGroupData");
			mFolderData = bdl.getParcelable("ViewerFileData");
			mAddedYouTubeFile = bdl.getParcelable("YouTubeFileData");
		}

		// Reads mTmlptGpData on PG_NEW_TEMPLATE_SL pages, so the extras are read first.
		updateTitleText();

		// Starts a fresh backup of deleted file paths for this page. Local file deletes add to it.
		SlideTagManager.getInstance().resetFilePathDeleteBackup();

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		mfDensity = metrics.density; 
		mnWidth = metrics.widthPixels; ;
		mnHeight= metrics.heightPixels;
		mnDisplayWidth = metrics.widthPixels;

		// Rotation values 1 and 3 mean landscape, 2 and 4 portrait. Any other value leaves
		// mbLandscape false.
		int nRotation = YouFrameUtils.getRealRotation(display.getRotation(), getResources().getConfiguration());
		switch (nRotation) { 
		case 2: 
		case 4: 
			mbLandscape = false;
			break; 
		case 1: 
		case 3: 
			mbLandscape = true;
			break; 
		default: 
			break; 
		}
		// On newer SDKs the raw size is read through reflection. If that fails, the metrics size
		// is used; older SDKs use the deprecated getters.
		if(YouFrameUtils.sdkVersion > 11){
			try {
				Method mGetRawH = Display.class.getMethod("getRawHeight"); 
				Method mGetRawW = Display.class.getMethod("getRawWidth");

				m_nDeviceWidth = (Integer) mGetRawW.invoke(display); 
				m_nDeviceHeight = (Integer) mGetRawH.invoke(display); 
			} 
			catch (Exception e) { 
				m_nDeviceWidth = metrics.widthPixels;                 
				m_nDeviceHeight = metrics.heightPixels; 
			} 
		} 
		else{                 
			m_nDeviceWidth = display.getWidth(); 
			m_nDeviceHeight = display.getHeight(); 
		} 
		// After the swap, width is the longer side whatever the orientation.
		if(m_nDeviceHeight > m_nDeviceWidth){
			int tmp = m_nDeviceWidth;            
			m_nDeviceWidth = m_nDeviceHeight;            
			m_nDeviceHeight = tmp;
		}

		// The thumbnail is a fraction of the window width at 16:9. For a 1920 px landscape window:
		// (int)(0.177194862*1920+0.5)=340, height (int)(340*9/16+0.5)=191. For 1080 px portrait:
		// 325 by 183.
		if(mbLandscape){
			mnThumbWidth = (int) (0.177194862f * (float)mnWidth + 0.5f);
			mnThumbHeight = (int) (mnThumbWidth * 9.0f / 16.0f + 0.5f);
		}else{
			mnThumbWidth = (int) (0.300619840f * (float)mnWidth + 0.5f);
			mnThumbHeight = (int) (mnThumbWidth * 9.0f / 16.0f + 0.5f);

		}

		// The adapter keeps its own copy of the page type; initGridView updates it after tab
		// switches.
		adapter = new TemplateSlideAdapter(TagSlideManagementActicity.this, mPageType, mnDisplayWidth, mfDensity);
		// Decoded once here and recycled in onDestroy. The tag dialogs index the array by check
		// state.
		mBmpCheck = new Bitmap[3];
		mBmpCheck[0] = BitmapFactory.decodeResource(getResources(), R.drawable.check_box_n);
		mBmpCheck[1] = BitmapFactory.decodeResource(getResources(), R.drawable.check_box_s);
		mBmpCheck[2] = BitmapFactory.decodeResource(getResources(), R.drawable.check_box_h);

		// initGridView only posts the parse, so the parse runs after mGridView is assigned below.
		// At this point the adapter is empty, so initGridView's cell loop does not touch the grid.
		initViewUI();
		onTouchEvent();
		selectSildeSendBtnTouchEvent();
		onSelectAllBtnTouch();
		initTouchSelectTapBnt();
		initGridView();

		// One grid per tab. The others stay in the layout but never get the adapter.
		if(mnSelectedTab == 0){
			mGridView = (GridView) findViewById(R.id.tag_select_slide);
		}else if(mnSelectedTab == 1){
			mGridView = (GridView) findViewById(R.id.tag_select_image);
		}else if(mnSelectedTab == 2){
			mGridView = (GridView) findViewById(R.id.tag_select_video);
		}else if(mnSelectedTab == 4){
			mGridView = (GridView) findViewById(R.id.tag_select_font);
		}else if(mnSelectedTab == 5){
			mGridView = (GridView) findViewById(R.id.tag_select_update);
		}else if(mnSelectedTab == 6){
			mGridView = (GridView) findViewById(R.id.playlist_select_youtube_video);
		}

		mGridView.setVisibility(View.VISIBLE);
		// Four columns in landscape and three in portrait. The padding cells in the slide parses
		// assume the same counts.
		mGridView.setNumColumns(mbLandscape?4:3);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// A tap while the menu popup is open only closes it.
				if(mPopupWindow != null){
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}else	if(mnSelectedTab == 0 && 
						mnSlideSort == 1 &&
						(mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG || mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG)){
					// A tag group on an editor or viewer tag page opens this activity again for
					// that tag: page type 790 for the editor, 803 for the viewer, request code
					// 1001.
					TemplateGroupData templateGroupData = (TemplateGroupData)adapter.getItem(position);
					if(templateGroupData != null){
						// Thumbnail work stops while the child is in front; onResume clears the
						// flag.
						mStopThread = true;
						int page = 790;
						if(mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG){
							page = 803;
						}					
						Intent intent = new Intent(getBaseContext(), TagSlideManagementActicity.class);
						intent.putExtra("TemplateGroupData", templateGroupData);
						intent.putExtra("PageType", page);
						startActivityForResult(intent, 1001);
						overridePendingTransition(mbLandscape?R.anim.right_slide_in:R.anim.bottom_silde_in, R.anim.lefe_slide_out);

					}
				}else if(mPageType == YouFrameDefine.PG_NEW_TEMPLATE_SL){
					// A slide on PG_NEW_TEMPLATE_SL opens the editor with request code 1002 if its
					// type is editable. Saved slides (group 999) also pass their template id.
					TemplateTypeData data = (TemplateTypeData)adapter.getItem(position);
					mnSelectPosition = position;
					if(data != null){
						if(SlideTagManager.getInstance().checkEditableSlide(data.nTemplateType)){
							mStopThread = true;					
							Intent intent = new Intent(getBaseContext(), TemplateEditingViewActivity.class);
							intent.putExtra("TemplateTypeData", data);
							if(mTmlptGpData.nGroupID == 999 || data.nTemplateGroup == 999){
								intent.putExtra("TemplateID", marTmpltId.get(position));		  					
							}
							intent.putExtra("TemplateGroupData", mTmlptGpData);
							intent.putExtra("SlideTagData", data.slideTagData);
							intent.putExtra("SelectedGroupIdx", mnSelectedGroupIdx);
							intent.putExtra("SelectedSlideIdx", position);							
							intent.putExtra("PageType", YouFrameDefine.PG_NEW_TMPLT_SL_EDIT);
							mEditViewEntered = true;

							// Resets two editor preferences before the editor opens, so it does
							// not pick up state from a previous session.
							SharedPreferences pref = getSharedPreferences("YouFrameEditor", TagSlideManagementActicity.MODE_PRIVATE);
							SharedPreferences.Editor editor = pref.edit();
							editor.putInt("EditImageEx", 0);//reset image 
							editor.putInt("StepCntBackup", 0);
							editor.commit();
							startActivityForResult(intent, 1002);
							overridePendingTransition(mbLandscape?R.anim.right_slide_in:R.anim.bottom_silde_in, R.anim.lefe_slide_out);
						}else{							
							popuupNotEditablrSlide();							
						}
					}
				}else{
					// On other pages a tap toggles the cell's check. The state is stored in the
					// adapter so that it survives rebinding.
					GridItemView2 giv = (GridItemView2)mGridView.findViewById(position);
					if(giv != null){
						giv.ToggleCheck();
						adapter.setCheckedAt(position, giv.getChecked() ? 1 : 0);
					}
					Button btn = (Button)findViewById(R.id.tag_upload_btn);
					if(btn != null){						
						int nCount = adapter.getCheckedCount();
						// The update tab needs exactly one checked package. Other editor pages
						// need one or more for upload, viewer pages one or more for download.
						if(mnSelectedTab == 5){
							if(nCount == 1){
								btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_upload_n));
							}else{
								btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_upload_disable));
							}
						}else if(mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG || mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL){
							if(nCount > 0){
								btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_upload_n));
							}else{
								btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_upload_disable));
							}
						}else if(mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG || mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG_SL){
							if(nCount > 0){
								btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_download_n));
							}else{
								btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_download_disable));
							}					
						}
					}
				}
			}

		});	
		// The manager starts its check thread later, from the group or tag list parse.
		if(SUPPORT_CUSTOMER_CODE && mPageType == YouFrameDefine.PG_NEW_TEMPLATE_GP){
			mCustomerCodeManager = new CustomerCodeManager(this, mCustomerCodeHandler, msdCardPath);
		}

		// Sets up the shared image loader with a 333 ms fade.
		SlideTagManager.getInstance().initStreamImageLoader(this, getResources());
		ImageLoader.setAnimationDuration(333);
	}

	@Override
	protected void onDestroy() {

		if(mPopupWindow != null){
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		if(marRequestIdx != null){
			marRequestIdx.clear();
			marRequestIdx = null;
		}
		if(marTemplateDataDelete != null){
			marTemplateDataDelete.clear();
			marTemplateDataDelete = null;
		}
		if(marFontNameDelete != null){
			marFontNameDelete.clear();
			marFontNameDelete = null;
		}
		if(marFilePathDelete != null){
			marFilePathDelete.clear();
			marFilePathDelete = null;
		}
		// Recycles the cell views still attached, found by position id. This runs before
		// releaseAdapter clears the lists that getCount reads.
		int nIdx = adapter.getCount();
		for(int i = 0; i < nIdx; i++)
		{
			GridItemView2 giv = (GridItemView2)mGridView.findViewById(i);
			if(giv != null){
				YouFrameUtils.recursiveRecycle(giv);
			}
		}
		// Frees bitmaps held by the whole view tree before the activity is gone.
		YouFrameUtils.recursiveRecycle(getWindow().getDecorView());
		if(adapter != null){
			// releaseAdapter recycles every thumbnail bitmap the adapter holds.
			adapter.releaseAdapter();
		}
		if(marTmpltId != null){
			marTmpltId.clear();
		}
		if(mBmpCheck != null){
			if(mBmpCheck[0] != null){
				mBmpCheck[0].recycle();
				mBmpCheck[0] = null;
			}
			if(mBmpCheck[1] != null){
				mBmpCheck[1].recycle();
				mBmpCheck[1] = null;
			}
			if(mBmpCheck[2] != null){
				mBmpCheck[2].recycle();
				mBmpCheck[2] = null;
			}
			mBmpCheck = null;
		}
		// Asks for a collection after many bitmaps were recycled.
		System.gc();
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		// Writes state back into this activity's own Intent, so getIntent in a later onCreate
		// restores the page type, tab and saved flag.
		Intent intent = getIntent();
		intent.putExtra("PageType", mPageType);
		intent.putExtra("TabIndex", mnSelectedTab);
		intent.putExtra("Saved", mbSaved);

		// Added files go into the Intent too, so they are not lost if the activity is recreated.
		if(marAddedViewerFile != null){
			Bundle bdl = new Bundle();
			bdl.putParcelableArrayList("AddedViewerFile", marAddedViewerFile);
			intent.putExtras(bdl);
		}
		// A visible busy dialog is closed, because no handler message will close it while stopped.
		if(mBusyUiDlg != null){
			mBusyUiDlg.dismiss();
			mBusyUiDlg = null;
		}
		// Raised before the queue is cleared, so ThumbnailMakeThread exits at its next check
		// instead of taking new items.
		mStopThread = true;
		// Dropped requests are remembered in mbNeedRefrshThumbnailOnResume, so onResume queues the
		// cells again.
		synchronized(this)
		{
			if(marThumbnailItem != null){
				if(marThumbnailItem.size()>0){
					marThumbnailItem.clear();
					mbNeedRefrshThumbnailOnResume = true;
				}
			}
		}
		// A thumbnail fetch started by a download is allowed to continue once. Otherwise every
		// transfer is aborted while the page is hidden.
		if(mbTransferThumbDownloading){
			mbTransferThumbDownloading = false;
		}else{
			TransferSocketManager.getInstance().abortAllTransfer();
		}
		// Requests may be aborted, so the record of asked indexes is dropped and the cells can be
		// asked again later.
		if(marRequestIdx != null){
			marRequestIdx.clear();
			marRequestIdx = null;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Reopens the handlers and workers that onPause or a child launch stopped.
		mStopThread = false;
		SlideTagManager.getInstance().mActiveActivity = TagSlideManagementActicity.this;
		// The shared thread keeps one callback, and a child may have set its own, so this page's
		// callback is registered again. If this page had none but a default thread exists, a new
		// callback is created.
		if(mSocketCB != null){
			mSocketThread = SocketClientThread.getDefaultSocketThread();	
			if(mSocketThread != null){
				mSocketThread.setCallBack(mSocketCB);	
			}
		}else if (SocketClientThread.getDefaultSocketThread() != null){
			mSocketCB = new SocketCallback();
			mSocketThread = SocketClientThread.getDefaultSocketThread();
			mSocketThread.setCallBack(mSocketCB);	
		}
		// Restarts the thumbnail pass when requests were dropped on pause or the last pass did not
		// report completion.
		if(mbNeedRefrshThumbnailOnResume || !mThreadCompleted){
			mbNeedRefrshThumbnailOnResume = false;
			mbThumbnailMakeThreadRunning = false;
			m_ParsingHandler.sendEmptyMessage(3);
		}

		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// nNewlySavedCnt and bModified come only from the editor's result on PG_NEW_TEMPLATE_SL
		// pages.
		int nNewlySavedCnt = 0;
		boolean bModified = false;
		if (data != null) {
			msIPAddress = data.getStringExtra("ServerIp");
			mnPort = data.getIntExtra("ServerPort", mnPort);
			mbNetErrorClose = data.getBooleanExtra("NetErrorClose", false);
			// A child closed because of a network error, so this page closes too and passes the
			// flag upward through returnData.
			if (mbNetErrorClose) {
				doFinish();
				return;
			}
			// Result from a group's slide list on the group page; only its saved flag is used.
			if (mPageType == YouFrameDefine.PG_NEW_TEMPLATE_GP && requestCode == 1001) {
				mbSaved = data.getBooleanExtra("Saved", false);
			} else if (mPageType == YouFrameDefine.PG_NEW_TEMPLATE_SL
					&& requestCode == 1002) {
				// Result from the editor: how many slides it newly saved and whether the opened
				// slide changed.
				nNewlySavedCnt = data.getIntExtra("NewlySavedCnt", 0);
				if (nNewlySavedCnt > 0) {
					mbSaved = true;
				}
				bModified = data.getBooleanExtra("Modified", false);
			}
		}

		// After a save, the counts in the group titles are rebuilt from tag data. The filter
		// (nonzero tagCount) matches parseTemplateTagList, so the nth counted tag maps to the nth
		// cell.
		if (mPageType == YouFrameDefine.PG_NEW_TEMPLATE_GP && requestCode == 1001) {
			if (mbSaved) {
				mbSaved = false;
				// The grid is rebuilt only when a parse has already happened on this page.
				if (mbParsingComplete)
					initGridView();
				final ArrayList<TagItemData> arTagItemData = SlideTagManager
						.getInstance().getGroupTagItemDataArray(true);
				int cnt = 0;
				for (int i = 0; i < arTagItemData.size(); i++) {
					final TagItemData tagItemData = arTagItemData.get(i);
					if (tagItemData != null && tagItemData.tagCount != 0) {
						String title = tagItemData.tagName;
						if (tagItemData.untagged == 1) {
							title = getString(R.string.untagged);
						}
						final String sDisplay = title + " " + "("
								+ tagItemData.tagCount + ")";
						adapter.setGpDisplayString(cnt++, sDisplay);
					}
				}
				adapter.notifyDataSetChanged();
			}
		} else if (mPageType == YouFrameDefine.PG_NEW_TEMPLATE_SL
				&& requestCode == 1002) {

			// The editor has closed, so thumbnail work may run again.
			mStopThread = false;

			// More than one new save cannot be patched in place, so the whole grid is rebuilt.
			if (nNewlySavedCnt > 1) {
				if (mbParsingComplete)
					initGridView();
				return;
			} else {
				// The edited slide's old bitmap is removed from the adapter before it is recycled,
				// then its Thumbnail.png is loaded again.
				if (bModified) {
					final String path = getThumbnailPath(mnSelectPosition);
					if (YouFrameUtils.FileExists(path)) {
						Bitmap bmp = adapter.getBitmapAt(mnSelectPosition);
						if (bmp != null) {
							adapter.setBitmapAt(mnSelectPosition, null);
							bmp.recycle();
						}
						loadBitmapSetBitmapAt(mnSelectPosition, path, true);
					}
				}
				// One new save: a copy of the opened cell is made as a saved slide (group 999) and
				// carries the same tags.
				if (nNewlySavedCnt > 0) {
					final TemplateTypeData templateTypeData = (TemplateTypeData) adapter
							.getItem(mnSelectPosition);
					if (templateTypeData != null) {
						final String strTemplateFileName = data
								.getStringExtra("TemplateFileName");
						final String strTemplateID = data
								.getStringExtra("TemplateID");
						final TemplateTypeData newTemplate = new TemplateTypeData(
								templateTypeData.nTemplateType,
								999,
								strTemplateFileName,
								templateTypeData.nTemplateSteps, "",
								strTemplateFileName, strTemplateFileName, 0, 0,
								0);
						newTemplate.slideTagData
								.copyTag(templateTypeData.slideTagData);
						// The adapter and marTmpltId get the same insert at the same index, so the
						// two stay aligned.
						adapter.insertItemAt(mnSelectPosition + 1,
								newTemplate);
						marTmpltId.add(mnSelectPosition + 1,
								strTemplateID);

						final String path = getThumbnailPath(mnSelectPosition + 1);
						if (YouFrameUtils.FileExists(path)) {
							loadBitmapSetBitmapAt(mnSelectPosition + 1, path, true);
						}

						// Drop one placeholder (998) cell of the same orientation block, or pad before the first portrait item
						boolean bFound = false;
						// Example with 3 columns: a landscape block of 4 slides padded by two 998
						// cells becomes 5 slides plus one placeholder, still 6 cells. If no
						// placeholder is found before the orientation changes, the landscape block
						// is padded below.
						final boolean bPortrait = SlideTagData
								.isPortraitTemplateType(templateTypeData.nTemplateType);
						int i = mnSelectPosition + 2;
						for (; i < adapter.getCount(); i++) {
							final TemplateTypeData tyeData = (TemplateTypeData) adapter
									.getItem(i);
							if (tyeData != null) {
								if (tyeData.nTemplateGroup == 998
										&& tyeData.nTemplateType == 998) {
									adapter.removeAt(i);
									marTmpltId.remove(i);
									bFound = true;
									break;
								} else {
									if (bPortrait != SlideTagData
											.isPortraitTemplateType(tyeData.nTemplateType))
										break;
								}
							}
						}
						// Inserting one landscape cell pushes the first portrait cell off column
						// 0. Adding columns-1 placeholders restores it: with 3 columns, 6
						// landscape cells plus 1 is 7, and 2 placeholders make 9.
						if (!bFound) {
							if (!bPortrait) {
								int firstPortraitIdx = -1;
								for (i = mnSelectPosition + 2; i < adapter
										.getCount(); i++) {
									final TemplateTypeData tyeData = (TemplateTypeData) adapter
											.getItem(i);
									if (tyeData != null && SlideTagData
											.isPortraitTemplateType(tyeData.nTemplateType)) {
										firstPortraitIdx = i;
										break;
									}
								}
								if (firstPortraitIdx != -1) {
									int nDummy;
									if (mbLandscape)
										nDummy = 3;
									else
										nDummy = 2;
									for (int j = 0; j < nDummy; j++) {
										adapter.insertItemAt(
												firstPortraitIdx,
												new TemplateTypeData(
														998,
														998,
														"", 0, "", "", "", 0, 0,
														0));
										marTmpltId.add(
												firstPortraitIdx,
												"");
									}
								}
							}
						}
					}
				}
				// Redraws only when a cell changed or was added.
				if (bModified || nNewlySavedCnt > 0) {
					adapter.notifyDataSetChanged();
				}
			}
		}

		else if (mPageType == YouFrameDefine.PG_NEW_TEMPLATE_GP
				&& requestCode == YouFrameDefine.PG_CUSTOMER_TMPLT_DL) {
			// After a customer template download, the type data and release flags are reloaded and
			// the group grid rebuilt.
			if (resultCode == RESULT_OK) {
				onCustomerTemplateUpdateFinished();
			}
		}

		if (resultCode == RESULT_OK) {
			final Bundle bdl = data.getExtras();
			// Files added by the child are appended to this page's list, so they reach the caller
			// through returnData.
			final ArrayList<ViewerFileData> arViewerFileData = bdl.getParcelableArrayList("AddedSlideImageVideo");
			if (arViewerFileData != null) {
				if (marAddedViewerFile == null)
					marAddedViewerFile = new ArrayList<ViewerFileData>();

				marAddedViewerFile.addAll(arViewerFileData);
			}

			// A child asking to close the file manager closes this page too, carrying the flag
			// upward.
			mbCloseFileManager = data.getBooleanExtra("CloseFileManager", false);
			if (mbCloseFileManager)
				doFinish();
			else {
				// On editor update tabs, an update file removed by the child is shown by
				// rebuilding the grid.
				if (data.getBooleanExtra("SlideDeleted", false)
						&& (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG
								|| mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL)
						&& mnSelectedTab == 5) {

					initGridView();
				}
				// An APK download counts as a change that returnData reports upward.
				if (requestCode == YouFrameDefine.PG_APK_FILE_DOWNLOAD) {
					mbSlideFileAddDeleted = true;
				}
				// Rebuilds after an APK download, or when a tag child (request 790 or 803) deleted
				// slides or changed tags. The thumbnail-only refresh on resume is cancelled
				// because the rebuild replaces it.
				if (requestCode == YouFrameDefine.PG_APK_FILE_DOWNLOAD
						|| ((requestCode == 790
								|| requestCode == 803) && data != null && (data
								.getBooleanExtra("SlideDeleted", false) || data
								.getBooleanExtra("TagChanged", false)))) {
					mbNeedRefrshThumbnailOnResume = false;
					if (mbParsingComplete)
						initGridView();
				}
			}
		}
	}

	/**
	 * Scales a length designed for a 1920 px wide landscape or 1080 px wide portrait screen to
	 * deviceW, rounding to nearest. For example, 112 at deviceW 720 in portrait gives
	 * (int)(112*720/1080+0.5)=75.
	 */
	public int getCurrentVlaue(int value, int deviceW) {
		if(mbLandscape)
			return (int)(((float)value*deviceW/1920f)+0.5f);
		else 
			return (int)(((float)value*deviceW/1080f)+0.5f);
			
	}

	private void updateTitleText() {
		final TextView tv = (TextView) findViewById(R.id.lo_title);
		if (tv != null) {
			String title = "";
			// Group page title: the group list or tag list heading, by sort mode.
			if (mPageType == YouFrameDefine.PG_NEW_TEMPLATE_GP) {
				if (mnSlideSort == 0) {
					tv.setText(R.string.template_group);
				} else if (mnSlideSort == 1) {
					tv.setText(R.string.template_tag);
				}
			} else if (mPageType == YouFrameDefine.PG_NEW_TEMPLATE_SL) {
				// A group's slide list is titled with the group's Korean or default name.
				if(mLocale.equals("kor")){
					tv.setText(mTmlptGpData.strGroupNameKor);
				} else {
					tv.setText(mTmlptGpData.strGroupName);
				}
			} else {
				// Inner _SL pages leave out the device prefix. Base pages start with the phone
				// heading on editor pages, or the TV or player heading on viewer pages, followed
				// by " > ".
				if (mPageType != YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL
						&& mPageType != YouFrameDefine.PG_SL_MGMT_VIEWER_TAG_SL) {
					int nTitleText = 0;
					if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG
							|| mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL) {
						nTitleText = R.string.select_smartphone;
					} else if (mnYouFrameType == 1)
						nTitleText = R.string.youframe_tv;
					else
						nTitleText = R.string.youframe_player;
					title = getString(nTitleText) + " > ";
				}
				switch (mnSelectedTab) {
				case 0:
					title += getString(R.string.random_slide);
					break;
				case 1:
					title += getString(R.string.image);
					break;
				case 2:
					title += getString(R.string.video);
					break;
				case 4:
					title += getString(R.string.font);
					break;
				case 5:
					title += getString(R.string.viewer_update);
					break;
				case 6:
					title += getString(R.string.youtube);
					break;
				default:
					break;
				}

				// Inner pages append the element they were opened for, for example "<random_slide>
				// > Travel" for a viewer tag page opened on a tag named Travel.
				if (mnSelectedTab == 0
						&& (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL || mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG_SL)) {
					if (mTmlptGpData != null)
						title += " > " + mTmlptGpData.strGroupName;
				} else if ((mnSelectedTab == 1 || mnSelectedTab == 2)
						&& (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL || mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG_SL)) {
					if (mFolderData != null)
						title += " > " + mFolderData.file_info_02;
				} else if (mnSelectedTab == 5
						&& mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL) {
					int nString = 0;
					if (mnUpdateType == 0)
						nString = R.string.youframe_viewer;
					else
						nString = R.string.youframe_updater;
					title += " > " + getString(nString);
				}
				tv.setText(title);
			}
		}
	}

	public void initViewUI() {
		// Every size below derives from the 112-unit button width. For example, at a 112 px button
		// the top bar offset is 1.5357143*112=172 px and the title bar 0.44642857*112=50 px.
		final int deviceW = mnWidth;
		final int nBtnWidth = getCurrentVlaue(112, deviceW);
		final int nBtnHeight = (int) (nBtnWidth * 1.0f);
		// Title bar height, background height, menu size and select bar size are fixed multiples
		// of the button width.
		final int nTopBar = (int) (nBtnWidth * 0.44642857f);
		final int nTopBarMgnT = (int) (nBtnWidth * 1.5357143f);
	    final int nTextMgnT = (int) (nBtnWidth * 0.5625f);
	    final int nTextMgnL = getCurrentVlaue(54, deviceW); 
	    final int nBtnMenuMgnR = getCurrentVlaue(31, deviceW);
	    final int nBtnMenuMgnT = (int) (nBtnWidth * 0.2857143f);
	    final int nBtnMenuW = getCurrentVlaue(108, deviceW);
	    final int nBtnMenuH = (int) (nBtnWidth * 0.96428573f);
	    final int videoTypeH = (int) (nBtnWidth * 0.71428573f);
	    final int applyVideoMgnR = getCurrentVlaue(30, deviceW);
	    final int nSelectBarH = (int) (nBtnWidth * 0.9285714f);
	    final int nSelectBarMgnT = (int) (nBtnWidth * 0.22321428f);
	    

		// The side bar is one button wide in landscape and one button tall in portrait.
		final FrameLayout fLayout = (FrameLayout) findViewById(R.id.silde_side_bar);
		final FrameLayout.LayoutParams floPrmsSideBar = (FrameLayout.LayoutParams) fLayout.getLayoutParams();
		if (mbLandscape)
			floPrmsSideBar.width = nBtnWidth;
		else
			floPrmsSideBar.height = nBtnHeight;
		fLayout.setLayoutParams(floPrmsSideBar);

		final FrameLayout fLayout1 = (FrameLayout) findViewById(R.id.lo_top_bar_pd);
		fLayout1.setPadding(0, 0, 0, 0);
	
		final FrameLayout fLayout2 = (FrameLayout) findViewById(R.id.lo_top_bar_bg);
		final FrameLayout.LayoutParams floPrms_TopBar = (FrameLayout.LayoutParams) fLayout2.getLayoutParams();
		floPrms_TopBar.height = nTopBarMgnT;
		fLayout2.setLayoutParams(floPrms_TopBar);

		final FrameLayout fLayout3 = (FrameLayout) findViewById(R.id.lo_title_bar_pd);
		fLayout3.setPadding(nTextMgnL, nTextMgnT, 0, 0);
		
		final FrameLayout fLayout4 = (FrameLayout) findViewById(R.id.lo_title_bar_bg);
		final FrameLayout.LayoutParams floPrmsNumberBar = (FrameLayout.LayoutParams) fLayout4.getLayoutParams();
		floPrmsNumberBar.height = nTopBar;
		fLayout4.setLayoutParams(floPrmsNumberBar);
		
		final TextView tv = (TextView) findViewById(R.id.lo_title);
		// Text size is a pixel length divided by density. For example, 172*0.235/3 comes to about
		// 13.5.
		tv.setTextSize((float) (nTopBarMgnT * 0.235 / mfDensity));

		final FrameLayout fLayout5 = (FrameLayout) findViewById(R.id.tag_upload_btn_pd);
		fLayout5.setPadding(0, 0, 2 * applyVideoMgnR + nBtnMenuW, 0);
		// New-template pages have no upload, select-all, menu or tab bar, so those frames are
		// hidden.
		if (mPageType == YouFrameDefine.PG_NEW_TEMPLATE_GP
				|| mPageType == YouFrameDefine.PG_NEW_TEMPLATE_SL) {
			fLayout5.setVisibility(FrameLayout.INVISIBLE);
		}

		final FrameLayout fLayout6 = (FrameLayout) findViewById(R.id.tag_upload_btn_bg);
		final FrameLayout.LayoutParams floUpLoad= (FrameLayout.LayoutParams) fLayout6.getLayoutParams();
		floUpLoad.width = videoTypeH;
		floUpLoad.height = videoTypeH;
		fLayout6.setLayoutParams(floUpLoad);

		final FrameLayout fLayout7 = (FrameLayout) findViewById(R.id.tag_upload_btn_range_bg);
		final FrameLayout.LayoutParams floUpLoadRange = (FrameLayout.LayoutParams) fLayout7.getLayoutParams();
		floUpLoadRange.width = videoTypeH;
		floUpLoadRange.height = videoTypeH*2;
		fLayout7.setLayoutParams(floUpLoadRange);
		
		final Button selectSendBtn = (Button) findViewById(R.id.tag_upload_btn_range);
		selectSendBtn.setWidth(videoTypeH);
		selectSendBtn.setHeight(videoTypeH*2);
		
		final Button selectUpLoadBtn = (Button) findViewById(R.id.tag_upload_btn);
		if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG
				|| mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL)
			selectUpLoadBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_upload_disable));
		else
			selectUpLoadBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_download_disable));
		selectUpLoadBtn.setWidth(videoTypeH);
		selectUpLoadBtn.setHeight(videoTypeH);
				
		final FrameLayout fLayout8 = (FrameLayout) findViewById(R.id.tag_select_all_btn_pd);
		fLayout8.setPadding(0, 0, 2 * nBtnMenuW + 2*applyVideoMgnR, 0);
		if (mPageType == YouFrameDefine.PG_NEW_TEMPLATE_GP
				|| mPageType == YouFrameDefine.PG_NEW_TEMPLATE_SL) {
			fLayout8.setVisibility(FrameLayout.INVISIBLE);
		}

		final FrameLayout fLayout9 = (FrameLayout) findViewById(R.id.tag_select_all_btn_bg);
		final FrameLayout.LayoutParams floSelectAll= (FrameLayout.LayoutParams) fLayout9.getLayoutParams();
		floSelectAll.width = videoTypeH;
		floSelectAll.height = videoTypeH;
		fLayout9.setLayoutParams(floSelectAll);
		
		final FrameLayout fLayout10 = (FrameLayout) findViewById(R.id.tag_select_all_btn_range_bg);
		final FrameLayout.LayoutParams floSelectAllRange= (FrameLayout.LayoutParams) fLayout10.getLayoutParams();
		floSelectAllRange.width = videoTypeH;
		floSelectAllRange.height= videoTypeH*2;
		fLayout10.setLayoutParams(floSelectAllRange);
		
		final Button selectAllbtnRange = (Button) findViewById(R.id.tag_select_all_btn_range);
		selectAllbtnRange.setWidth(videoTypeH);
		selectAllbtnRange.setHeight(videoTypeH*2);
		
		final Button selectAllBtn = (Button) findViewById(R.id.tag_select_all_btn);
		selectAllBtn.setWidth(videoTypeH);
		selectAllBtn.setHeight(videoTypeH);
		
		final FrameLayout fLayout11 = (FrameLayout) findViewById(R.id.menu_btn_pd);
		fLayout11.setPadding(0, nBtnMenuMgnT, nBtnMenuMgnR, 0);
		if (mPageType == YouFrameDefine.PG_NEW_TEMPLATE_GP
				|| mPageType == YouFrameDefine.PG_NEW_TEMPLATE_SL) {
			fLayout11.setVisibility(FrameLayout.INVISIBLE);
		}

		final FrameLayout fLayout12 = (FrameLayout) findViewById(R.id.menu_btn_bg);
		final FrameLayout.LayoutParams floprmsMeunuBtn = (FrameLayout.LayoutParams) fLayout12.getLayoutParams();
		floprmsMeunuBtn.height = nBtnMenuW;
		floprmsMeunuBtn.width = nBtnMenuH;
		fLayout12.setLayoutParams(floprmsMeunuBtn);
		
		final Button btnCreatePopup = (Button) findViewById(R.id.menu_btn);
		btnCreatePopup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAddedYouTubeFile == null)
					initiatePopupWindow();
			}

		});

		final FrameLayout fLayout13 = (FrameLayout) findViewById(R.id.select_bar_pd);
		fLayout13.setPadding(0, nTopBarMgnT+nSelectBarMgnT, 0, 0);
		if (mPageType == YouFrameDefine.PG_NEW_TEMPLATE_GP
				|| mPageType == YouFrameDefine.PG_NEW_TEMPLATE_SL) {
			fLayout13.setVisibility(FrameLayout.INVISIBLE);
		}
		
		final FrameLayout fLayout14 = (FrameLayout) findViewById(R.id.select_bar_bg);
		final FrameLayout.LayoutParams floPrms_selectBar = (FrameLayout.LayoutParams) fLayout14.getLayoutParams();
		floPrms_selectBar.height = nSelectBarH;
		fLayout14.setLayoutParams(floPrms_selectBar);

		// Narrow portrait windows (under 600 px) get the smaller title size on the tab labels.
		if (!mbLandscape && mnWidth < 600) {
			final TextView  textView1 = (TextView) findViewById(R.id.select_slide_text);
			if(textView1 != null)
				textView1.setTextSize((float)(nTopBarMgnT*0.235/mfDensity));
			final TextView textView2 = (TextView) findViewById(R.id.select_image_text);
			if(textView2 != null)
				textView2.setTextSize((float)(nTopBarMgnT*0.235/mfDensity));
			final TextView textView3 = (TextView) findViewById(R.id.select_video_text);
			if(textView3 != null)
				textView3.setTextSize((float)(nTopBarMgnT*0.235/mfDensity));
			final TextView textView4 = (TextView) findViewById(R.id.select_font_text);
			if(textView4 != null)
				textView4.setTextSize((float)(nTopBarMgnT*0.235/mfDensity));
			final TextView textView5 = (TextView) findViewById(R.id.select_update_text);
			if(textView5 != null)
				textView5.setTextSize((float)(nTopBarMgnT*0.235/mfDensity));
		
		}

		// In landscape the side bar takes one button width from the grid.
		int nSelectGridViewWidth;
		if (mbLandscape)
			nSelectGridViewWidth = mnWidth - nBtnWidth;
		else
			nSelectGridViewWidth = mnWidth;
		int nCell_W;
		int nGridViewMgnL_R;

		// Grid margin centres the columns. In portrait at 1080 px: cell 351, (1080-3*351)/2=13. In
		// landscape at 1920 px with a 112 px bar: cell 429, (1808-4*429)/2=46.
		nCell_W = getCurrentVlaue((mbLandscape ? 429 : 351), deviceW);
		
		if(mbLandscape){
			nGridViewMgnL_R = (nSelectGridViewWidth-(nCell_W*4))/2;
	    }
	    else {
	    	nGridViewMgnL_R = (nSelectGridViewWidth-(nCell_W*3))/2;
	       
	    }

		final FrameLayout fLayout15 = (FrameLayout) findViewById(R.id.lo_center);
		
		if(mPageType == YouFrameDefine.PG_NEW_TEMPLATE_GP
				|| mPageType == YouFrameDefine.PG_NEW_TEMPLATE_SL) {
			// Pages without the tab bar start the grid right under the top bar. The others also
			// leave room for the tab bar.
			fLayout15.setPadding(nGridViewMgnL_R, nTopBarMgnT, nGridViewMgnL_R, 0);
		} else {
			fLayout15.setPadding(nGridViewMgnL_R, nTopBarMgnT+nSelectBarMgnT+nSelectBarH, nGridViewMgnL_R, 0);
		}
	}

    

	public void selectSildeSendBtnTouchEvent() {
		// The same button uploads on editor pages and downloads on viewer pages.
		if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG
				|| mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL) {
			selectUpLoadBtnTouchEvent();
		} else {
			selectDownLoadBtnTouchEvent();
		}
	}

	public void selectTepBtnUI() {
		// Marks the current tab. The update tab exists only on editor tag pages.
		FrameLayout fl = (FrameLayout) findViewById(R.id.select_slide);
		fl.setBackgroundDrawable(getResources().getDrawable((mnSelectedTab == 0) ? R.drawable.tab_s : R.drawable.tab_n));
		fl = (FrameLayout) findViewById(R.id.select_image);
		fl.setBackgroundDrawable(getResources().getDrawable((mnSelectedTab == 1) ? R.drawable.tab_s : R.drawable.tab_n));
		fl = (FrameLayout) findViewById(R.id.select_video);
		fl.setBackgroundDrawable(getResources().getDrawable((mnSelectedTab == 2) ? R.drawable.tab_s : R.drawable.tab_n));
		fl = (FrameLayout) findViewById(R.id.select_youtube_video);
		fl.setBackgroundDrawable(getResources().getDrawable((mnSelectedTab == 6) ? R.drawable.tab_s : R.drawable.tab_n));
		fl = (FrameLayout) findViewById(R.id.select_font);
		fl.setBackgroundDrawable(getResources().getDrawable((mnSelectedTab == 4) ? R.drawable.tab_s : R.drawable.tab_n));

		if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG || mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL) {
			fl = (FrameLayout) findViewById(R.id.select_update);
			fl.setBackgroundDrawable(getResources().getDrawable((mnSelectedTab == 5) ? R.drawable.tab_s : R.drawable.tab_n));
		}
	}

	public void initTouchSelectTapBnt() {
		FrameLayout fl = (FrameLayout) findViewById(R.id.select_slide);
		fl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The slide tab does nothing on the file manager page.
				if (mPageType == YouFrameDefine.PG_FILE_MANAGER)
					return false;

				// Only ACTION_DOWN switches tabs. Returning false lets the rest of the gesture
				// pass on.
				int k = event.getAction();
				if (k != MotionEvent.ACTION_DOWN)
					return false;
				
				// Touching the current tab does not reload it.
				if (mnSelectedTab == 0)
					return false;

				// The grid is hidden until initGridView shows it again with the new tab's items.
				mGridView.setVisibility(View.INVISIBLE);
				mnSelectedTab = 0;

				// A tab switch leaves the inner folder or tag page for its base page, since the
				// inner list belongs to one folder or tag of the old tab.
				if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL)
					mPageType = YouFrameDefine.PG_SL_MGMT_EDTR_TAG;
				else if (mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG_SL)
					mPageType = YouFrameDefine.PG_SL_MGMT_VIEWER_TAG;

				// Reloads the grid for the new tab and page type.
				initGridView();

				return false;
			}
		});
		fl = (FrameLayout) findViewById(R.id.select_image);
		fl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int k = event.getAction();
				if (k != MotionEvent.ACTION_DOWN)
					return false;

				if (mnSelectedTab == 1)
					return false;
				mGridView.setVisibility(View.INVISIBLE);
				mnSelectedTab = 1;

				if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL)
					mPageType = YouFrameDefine.PG_SL_MGMT_EDTR_TAG;
				else if (mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG_SL)
					mPageType = YouFrameDefine.PG_SL_MGMT_VIEWER_TAG;

				initGridView();

				return false;
			}
		});
		fl = (FrameLayout) findViewById(R.id.select_video);
		fl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int k = event.getAction();
				if (k != MotionEvent.ACTION_DOWN)
					return false;

				if (mnSelectedTab == 2)
					return false;
				mGridView.setVisibility(View.INVISIBLE);
				mnSelectedTab = 2;

				if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL)
					mPageType = YouFrameDefine.PG_SL_MGMT_EDTR_TAG;
				else if (mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG_SL)
					mPageType = YouFrameDefine.PG_SL_MGMT_VIEWER_TAG;

				initGridView();

				return false;
			}
		});
		fl = (FrameLayout) findViewById(R.id.select_youtube_video);
		fl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int k = event.getAction();
				if (k != MotionEvent.ACTION_DOWN)
					return false;

				if (mnSelectedTab == 6)
					return false;
				mGridView.setVisibility(View.INVISIBLE);
				mnSelectedTab = 6;

				if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL)
					mPageType = YouFrameDefine.PG_SL_MGMT_EDTR_TAG;
				else if (mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG_SL)
					mPageType = YouFrameDefine.PG_SL_MGMT_VIEWER_TAG;

				initGridView();

				return false;
			}
		});
		// The font tab switches without changing the page type.
		fl = (FrameLayout) findViewById(R.id.select_font);
		fl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int k = event.getAction();
				if (k != MotionEvent.ACTION_DOWN)
					return false;

				if (mnSelectedTab == 4)
					return false;
				mGridView.setVisibility(View.INVISIBLE);
				mnSelectedTab = 4;

				initGridView();

				return false;
			}
		});

		// the update tab only exists on these page types
		if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG
				|| mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL) {
			fl = (FrameLayout) findViewById(R.id.select_update);

			fl.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int k = event.getAction();
					if (k != MotionEvent.ACTION_DOWN)
						return false;

					if (mnSelectedTab == 5)
						return false;
					mGridView.setVisibility(View.INVISIBLE);
					mnSelectedTab = 5;

					if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL)
						mPageType = YouFrameDefine.PG_SL_MGMT_EDTR_TAG;

					initGridView();

					return false;
				}
			});
		}
	}

	public void selectUpLoadBtnTouchEvent() {
		// The taller range button takes the touches, and the smaller button only shows the state.
		final Button Selected = (Button) findViewById(R.id.tag_upload_btn_range);
		final Button pressBtn = (Button) findViewById(R.id.tag_upload_btn);

		pressBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_upload_disable));

		Selected.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int k = event.getAction();
				// The checked count is read on every event, so the image follows check changes
				// made between down and up.
				int nCount = adapter.getCheckedCount();
				if (k == MotionEvent.ACTION_DOWN) {
					// The update tab accepts exactly one checked package, because one APK is
					// installed at a time.
					if (mnSelectedTab == 5) {
						if (nCount == 1) {
							pressBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_upload_n));
						} else {
							pressBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_upload_disable));
						}
					} else {
						if (nCount > 0)
							pressBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_upload_s));
						else
							pressBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_upload_disable));
					}
				} else if (k == MotionEvent.ACTION_UP) {
					if (nCount > 0)
						pressBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_upload_n));
					else
						pressBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_upload_disable));

					// Upload happens on release. uploadSelectedItems returns at once when nothing
					// valid is checked.
					uploadSelectedItems();
				}
				return false;
			}
		});
	}

	public void selectDownLoadBtnTouchEvent() {
		final Button Selected = (Button) findViewById(R.id.tag_upload_btn_range);
		final Button pressBtn = (Button) findViewById(R.id.tag_upload_btn);

		// Starts disabled, since a fresh grid has no checked cells.
		pressBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_download_disable));

		Selected.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int k = event.getAction();
				int nCount = adapter.getCheckedCount();
				if (k == MotionEvent.ACTION_DOWN) {
					if (nCount > 0)
						pressBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_download_s));
					else
						pressBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_download_disable));
				} else if (k == MotionEvent.ACTION_UP) {
					if (nCount > 0)
						pressBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_download_n));
					else
						pressBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_download_disable));

					// Download happens on release. downloadSelectedItems returns when nothing is
					// checked.
					downloadSelectedItems();
				}
				return false;
			}
		});
	}

	public void popuupNotEditablrSlide() {
		LinearLayout loTitle = (LinearLayout) View
				.inflate(TagSlideManagementActicity.this,
						R.layout.popup_title, null);
		TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null)
			tvTitle.setText(R.string.random_slide);

		LinearLayout loBody = (LinearLayout) View.inflate(
				TagSlideManagementActicity.this, R.layout.popup_body_text, null);
		TextView tvText = (TextView) loBody.findViewById(R.id.popup_title);
		if (tvText != null)
			tvText.setText(R.string.not_editable_msg);

		// Information only; OK just closes the dialog.
		new AlertDialog.Builder(TagSlideManagementActicity.this)
				.setCustomTitle(loTitle)
				.setView(loBody)
				.setPositiveButton(getResources().getString(R.string.popup_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	public void popNetworkConnectDlg() {
		LinearLayout loTitle = (LinearLayout) View
				.inflate(TagSlideManagementActicity.this,
						R.layout.popup_title, null);
		TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null)
			tvTitle.setText(R.string.popup_wifi_title);

		LinearLayout loBody = (LinearLayout) View.inflate(
				TagSlideManagementActicity.this, R.layout.popup_body_text, null);
		TextView tvText = (TextView) loBody.findViewById(R.id.popup_title);
		if (tvText != null)
			tvText.setText(R.string.popup_wifi_text);

		// The negative button opens the device picker with request code 1794. Its result carries
		// ServerIp and ServerPort, which onActivityResult stores.
		new AlertDialog.Builder(TagSlideManagementActicity.this)
				.setCustomTitle(loTitle)
				.setView(loBody)
				.setPositiveButton(getResources().getString(R.string.popup_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						})
				.setNegativeButton(
						getResources().getString(
								R.string.popup_sel_youframe),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Intent intent = new Intent(
										getBaseContext(),
										com.jallabex.youframeeditor.YouFrameSelectActivity.class);
								startActivityForResult(intent, 1794);
								overridePendingTransition(
										(mbLandscape == true) ? R.anim.right_slide_in
												: R.anim.bottom_silde_in,
										R.anim.lefe_slide_out);
							}
						}).show();
	}

	public void popExistingClientDlg() {
		LinearLayout loTitle = (LinearLayout) View
				.inflate(TagSlideManagementActicity.this,
						R.layout.popup_title, null);
		TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null)
			tvTitle.setText(R.string.popup_yf_connection);

		LinearLayout loBody = (LinearLayout) View.inflate(
				TagSlideManagementActicity.this, R.layout.popup_body_text, null);
		TextView tvText = (TextView) loBody.findViewById(R.id.popup_title);
		if (tvText != null)
			tvText.setText(R.string.popup_exist_msg);

		// OK asks the device to drop its other client and shows the busy indicator meanwhile.
		// Cancel releases this socket.
		new AlertDialog.Builder(TagSlideManagementActicity.this)
				.setCustomTitle(loTitle)
				.setView(loBody)
				.setPositiveButton(getResources().getString(R.string.popup_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Without a socket thread, OK just closes the dialog.
								if (mSocketThread != null) {
									m_BusyUiHandler.sendEmptyMessage(1);
									mSocketThread
											.setThreadState(
													CommandType.COMMAND_REQUEST_OTHER_CLIENT_DISCONNECT,
													null, null);
								}
							}
						})
				.setNegativeButton(
						getResources().getString(
								R.string.popup_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								releaseSocketThread();
							}
						}).show();
	}

	public void popViewerUpdate() {
	}

	public void popDevicePassword() {
		LinearLayout loTitle = (LinearLayout) View.inflate(
				TagSlideManagementActicity.this, R.layout.popup_title, null);
		TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null)
			tvTitle.setText(R.string.password);

		LinearLayout loBody = (LinearLayout) View.inflate(
				TagSlideManagementActicity.this, R.layout.popup_body_edit, null);
		final EditText edName = (EditText) loBody.findViewById(R.id.popup_edit);
		if (edName != null) {
			edName.setHint(getResources().getString(R.string.type_password));
			edName.setText("");
		}

		// Save stores the password and asks the device to check it. An empty password or Cancel
		// releases the socket.
		new AlertDialog.Builder(TagSlideManagementActicity.this)
				.setCustomTitle(loTitle)
				.setView(loBody)
				.setPositiveButton(
						getResources().getString(R.string.save),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String password = null;
								if (edName != null)
									password = edName.getText().toString();

								if (mSocketThread != null && password != null
										&& password.length() > 0) {
									SharedPreferences shared = getSharedPreferences(
											"YouFrameEditor",
											0);
									String sLoadServer = shared.getString(
											"LastPasswordQuery", "");
									SharedPreferences.Editor editor = shared
											.edit();
									// The password is kept per server key. For example, a
									// "LastPasswordQuery" of "abc" stores it under "Password_abc".
									String sPstData = "Password_" + sLoadServer;
									editor.putString(sPstData, password);
									editor.commit();

									m_BusyUiHandler.sendEmptyMessage(1);
									mSocketThread
											.setThreadState(
													CommandType.COMMAND_REQUEST_PASSWORD_CHECK,
													null, null);
								} else {
									releaseSocketThread();
								}
							}
						})
				.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								releaseSocketThread();
							}
						}).show();
	}

	private void releaseSocketThread() {
		// Clears the shared default too, so the next startSocketThread builds a new thread and
		// readiness starts over.
		if (mSocketThread != null)
			mSocketThread.TerminateThread();
		mSocketThread = null;
		mSocketCB = null;
		mSocketReady = false;
		SocketClientThread.setDefaultSocketThread(null);
		SocketClientThread.setSocketReady(mSocketReady);
	}

	private boolean startSocketThread() {
		// Returns true only when an existing thread is reused and has finished its ready check. A
		// new thread returns false, and its readiness comes later through onReady, which sends
		// message 1.
		if (mSocketCB == null)
			mSocketCB = new SocketCallback();

		// Reuses the shared thread when there is one, putting this page's callback on it.
		mSocketThread = SocketClientThread.getDefaultSocketThread();
		if (mSocketThread == null) {
			mSocketThread = new SocketClientThread(getApplicationContext(),
					msIPAddress, mnPort);
			mSocketThread.setCallBack(mSocketCB);
			mSocketThread.start();
			SocketClientThread.setDefaultSocketThread(mSocketThread);
			// a freshly started thread is never ready yet
			return false;
		} else {
			mSocketThread.setCallBack(mSocketCB);
			// Whether the reused thread is already ready decides if the caller may send message 1
			// at once.
			mSocketReady = mSocketThread.getSocketReadyInitCheckingFinished();
		}
		return mSocketReady;
	}

	private void saveServerInfo() {
		int nPort = mnPort;
		// Stores the address read back from the socket, so the next page connects to the same
		// server.
		SharedPreferences shared = getSharedPreferences("YouFrameEditor", 0);
		SharedPreferences.Editor editor = shared.edit();
		editor.putString("ServerIp", msIPAddress);
		editor.putInt("ServerPort", nPort);
		editor.commit();
	}

	public void doPendingSocketJob() {
		// Does nothing when no removal waits or the socket is gone.
		if (mnSocketWaitMode == 0 || mSocketThread == null)
			return;

		if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_REMOVE_SL) {
			// Marks the socket as used by this activity until doCompleteSocketJob clears the mark.
			mSocketThread.setUsingSocketInActivity(true);
			requestRemoveSlide();
		} else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_REMOVE_FILE) {
			// When the thread reports no multiple-socket support, mode 28 gives up at once: it
			// hides the busy indicator (message 2) and lets later removals be requested again.
			if (mSocketThread.isSupportMultipleSocket() == false) {
				m_BusyUiHandler.sendEmptyMessage(2);
				mbRemoveRequesting = false;
			} else {
				mSocketThread.setUsingSocketInActivity(true);
				// A false return means no request went out, so no completion will follow. The busy
				// indicator, the in-use flag and the pending-removal flag are cleared here instead.
				if (requestRemoveFile() == false) {
					m_BusyUiHandler.sendEmptyMessage(2);
					mSocketThread.setUsingSocketInActivity(false);
					mbRemoveRequesting = false;
				}
			}
		} else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_REMOVE_YOUTUBE) {
			// YouTube entries are removed in one call with the stored list.
			mSocketThread.setUsingSocketInActivity(true);
			mSocketThread.removeYoutubeVideoInfo(marYouTubeDataDelete);
		} else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_REMOVE_FONT) {
			mSocketThread.setUsingSocketInActivity(true);
			requestRemoveFont();
		}
	}

	public void doCompleteSocketJob() {
		// Always hides the busy indicator and releases the socket mark, even for a reply to an
		// unexpected mode.
		m_BusyUiHandler.sendEmptyMessage(2);
		if (mSocketThread != null)
			mSocketThread.setUsingSocketInActivity(false);

		// Only removal modes apply the reply; after that, new removals are allowed.
		if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_REMOVE_SL
				|| mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_REMOVE_FILE
				|| mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_REMOVE_YOUTUBE
				|| mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_REMOVE_FONT) {
			onRemoveResponse();

			mbRemoveRequesting = false;
		}
	}

	@Override
	public void onBackPressed() {
		// The result must be set before super finishes the activity, or the caller sees no data.
		returnData();

		super.onBackPressed();
		overridePendingTransition(R.anim.lefe_silde_in,
				(mbLandscape == true) ? R.anim.right_slide_out
						: R.anim.bottom_sile_out);
	}

	public void returnData() {
		Intent intent = new Intent();

		// Server details and the error flag go back on every exit, so the caller can keep or drop
		// its connection.
		intent.putExtra("ServerIp", msIPAddress);
		intent.putExtra("ServerPort", mnPort);
		intent.putExtra("NetErrorClose", mbNetErrorClose);
		intent.putExtra("SlideFileAddDeleted", mbSlideFileAddDeleted);

		// Only inner pages report deletions and tag changes. The parent's onActivityResult
		// rebuilds its grid on them for request codes 790 and 803.
		if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL
				|| mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG_SL) {
			if (mbSlideFileAddDeleted == true)
				intent.putExtra("SlideDeleted", mbSlideFileAddDeleted);
			if (mbTagChanged == true)
				intent.putExtra("TagChanged", mbTagChanged);
		}

		// Base tag pages and the font tab always ask the caller to close as well, so backing out
		// ends the whole chain. The caller's onActivityResult calls doFinish on this flag.
		if (mbCloseFileManager == true
				|| mnSelectedTab == 4
				|| mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG
				|| mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG)
			intent.putExtra("CloseFileManager", true);

		// A group's slide list reports whether the editor was entered and whether anything was
		// saved.
		if (mPageType == YouFrameDefine.PG_NEW_TEMPLATE_SL) {
			intent.putExtra("EditViewEntered", mEditViewEntered ? 1 : 0);
			intent.putExtra("Saved", mbSaved);
		}

		// Added files are attached only when there are any.
		Bundle bdl = new Bundle();
		if (marAddedViewerFile != null) {
			bdl.putParcelableArrayList("AddedSlideImageVideo", marAddedViewerFile);
			intent.putExtras(bdl);
		}

		setResult(RESULT_OK, intent);
	}

	public void doFinish() {
		// Shares returnData with the back key, so both exits give the caller the same result.
		returnData();

		finish();
		overridePendingTransition(R.anim.lefe_silde_in,
				(mbLandscape == true) ? R.anim.right_slide_out
						: R.anim.bottom_sile_out);
	}
	
	public void mOnClick(View v)  {
		// A click while the menu popup is open only closes it.
		if ( mPopupWindow != null ) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		else {
			int nId = v.getId();
			
			// The back button finishes the page. Any other id is tested as a grid part id.
			switch (nId) {
			case R.id.btn_back: {
				doFinish();
				break;
			}
			
			default:{
				// grid item ids carry the position in bits 8..15 and the touched part in bits 0..7
				if((nId & 0x7FFF0000) == 0x7FFF0000) {
					// For example, 0x7FFF0302 keeps 0x0302, giving position 3 and part 2, which
					// toggles cell 3's check. Part 1 opens the item.
					nId = nId & 0xFFFF;
					
					mnFolderIdx = nId >> 8;
					int type = nId & 0xFF;
					int position = mnFolderIdx ;
					
					// Folder-style cells: tag groups, image and video folders, YouTube playlists.
					if(((mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG) || (mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG)) &&
							((mnSelectedTab == 0 && mnSlideSort == 1) ||
								mnSelectedTab == 1 ||
								mnSelectedTab == 2 ||
								mnSelectedTab == 6)) {
						// Part 1 opens the folder in a new instance of this activity. The page
						// type doubles as the request code, so onActivityResult can match 790 or
						// 803.
						if(type == 1) {
							mStopThread = true;
							Intent intent = null;
							int page = 790;
							if(mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG) {
								page = 803;
							}
							intent = new Intent(getBaseContext(), TagSlideManagementActicity.class);
						
							if(mnSelectedTab == 0) {
								intent.putExtra("TemplateGroupData", (TemplateGroupData)adapter.getItem(position));
							}
							else if(mnSelectedTab == 1 || mnSelectedTab == 2) {
								intent.putExtra("ViewerFileData", adapter.getFileDataItem(position));
							}
							else if(mnSelectedTab == 6) {
								intent.putExtra("YouTubeFileData", adapter.getYouTubeDataItem(position));
							}
							intent.putExtra("PageType", page);
							intent.putExtra("TabIndex", mnSelectedTab);
							startActivityForResult(intent, page); 
							
							overridePendingTransition(mbLandscape ? 	R.anim.right_slide_in	 : R.anim.bottom_silde_in,
														R.anim.lefe_slide_out );
						}
						else if(type == 2 || type == 4) {
							// Parts 2 and 4 toggle the check and update the send button the same
							// way a grid tap does.
							GridItemView2 giv = (GridItemView2)mGridView.findViewById(position);
							if(giv != null) {
								giv.ToggleCheck();
								adapter.setCheckedAt(position, giv.getChecked() ? 1 : 0);
								
								Button btn = (Button)findViewById(R.id.tag_upload_btn);
								if(btn != null) {
									int nCount = adapter.getCheckedCount();
									if((mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG) || (mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG_SL)) {
										if(nCount > 0) btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_download_n));
										else btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_download_disable));
									}
									else if((mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG) || (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL)) {
										if(nCount > 0) btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_upload_n));
										else btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_upload_disable));
									}		
								}
							}
						}
					}
					else if(mPageType == YouFrameDefine.PG_NEW_TEMPLATE_GP) {
						TemplateGroupData tmpltGroupData = (TemplateGroupData)adapter.getItem(position);
						if(tmpltGroupData != null) {
							// The customer template cell asks for a code instead of opening a
							// list.
							if(SUPPORT_CUSTOMER_CODE && (tmpltGroupData.nGroupID == 65535)) {
								if(mCustomerCodeManager != null) {
									mCustomerCodeHandler.sendEmptyMessage(4097);
								}
								return;
							}
							// A group with a released update asks first whether to download it.
							if(mCustomerCodeManager != null) {
								if(mCustomerCodeManager.isUpdateReleased(tmpltGroupData.nGroupID)) {
									popUpdateReleasedDlg(position, tmpltGroupData.nGroupID);
									return;
								}
							}
							
							// Any other group opens its slide list with request code 1001.
							mStopThread = true;
							Intent intent = new Intent(getBaseContext(), TagSlideManagementActicity.class);
							
							intent.putExtra("TemplateGroupData", (TemplateGroupData)adapter.getItem(position));
							intent.putExtra("SelectedGroupIdx", position);
							intent.putExtra("PageType", YouFrameDefine.PG_NEW_TEMPLATE_SL);
							startActivityForResult(intent, 1001); 

							overridePendingTransition(	mbLandscape ? 	R.anim.right_slide_in	 : R.anim.bottom_silde_in,
														R.anim.lefe_slide_out );
						}
					}

					else if((mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG) && mnSelectedTab == 5 && type == 1) {
						mStopThread = true;
						Intent intent = new Intent(getBaseContext(), TagSlideManagementActicity.class);
					
						intent.putExtra("PageType", YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL);
						intent.putExtra("TabIndex", mnSelectedTab);
						intent.putExtra("UpdateType", position);
						startActivityForResult(intent, 1002); 
						
						overridePendingTransition(	mbLandscape ? 	R.anim.right_slide_in	 : R.anim.bottom_silde_in,
													R.anim.lefe_slide_out );
					}					
				}
				break;
			}
			}
		}
	}
	
	private void popUpTagEdit()
	{
		// Inner pages tag the checked slides, so without a checked slide there is nothing to edit.
		if( ((mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL) || (mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG_SL)) &&
			(adapter.getCheckedCount() == 0) ) {
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		final LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_tag_edit, null);
		
		
		// Editor pages use the editor tag set and viewer pages the viewer set. Inner pages tag
		// slides, base pages edit tag names.
		final boolean bEditorTag = ((mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG) || (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL)) ? true : false;
		final boolean bTagSlide = ((mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL) || (mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG_SL)) ? true : false;

		
		// Inner pages hide the separate add button; the delete button adds there instead.
		if(bTagSlide) {
			Button btnAdd = (Button) loBody.findViewById(R.id.popup_add);
			if(btnAdd != null) btnAdd.setVisibility(View.INVISIBLE) ;
			
			View view = loBody.findViewById(R.id.divider);
			if(view != null) view.setVisibility(View.INVISIBLE) ;
		}
		
		final EditText editTextTag = (EditText) loBody.findViewById(R.id.popup_edit);
		

		// Tag data is refreshed before its names are listed.
		if(bEditorTag) {
			SlideTagManager.getInstance().updateTagData(false);
		}
		else {
			SlideTagManager.getInstance().updateTagDataViewer();
		}
		
		
		ArrayList<TagItemData> arTagItemData = SlideTagManager.getInstance().getGroupTagItemDataArray(bEditorTag);
		
		ArrayList<String> arEntry = new ArrayList<String>();
		
		if(arTagItemData != null) {
			for(int j = 0; j < arTagItemData.size(); j++) {
				TagItemData tagItemData = arTagItemData.get(j);
				
				String entry = tagItemData.tagName;
				
				// Tags without a name are left out of the list.
				if(entry == null || entry.length() == 0) continue;
				
				arEntry.add(entry);
			}
		}
		
		// The old adapter's lists are cleared before a new one replaces it.
		if(mTagEditAdapter != null) mTagEditAdapter.releaseAdapter();
		mTagEditAdapter = new TagEditorAdapter(this, arEntry);

		// Inner pages start with checks showing which tags the checked slides already carry.
		if((mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL) || (mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG_SL)) {
			applySelectedItemTagData(bEditorTag);
		}
		
		final Button tagSelectAllBtn = (Button) loBody.findViewById(R.id.all_check_btn);
		if(tagSelectAllBtn != null) {
			tagSelectAllBtn.setClickable(true);
			tagSelectAllBtn.setBackgroundDrawable(new BitmapDrawable(getResources(), mBmpCheck[0]));
			tagSelectAllBtn.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					if(action == MotionEvent.ACTION_DOWN) {
						tagSelectAllBtn.setBackgroundDrawable(new BitmapDrawable(getResources(), mBmpCheck[1]));
					}
					else if(action == MotionEvent.ACTION_UP) {
						// Select-all clears every tag when all are checked, and checks every tag
						// otherwise. Either way it counts as a user change.
						boolean bAllChecked = true;
						int i;
						for(i = 0; i < mTagEditAdapter.getCount(); i++) {
							if(mTagEditAdapter.getCheckedAt(i) != 1) {
								bAllChecked = false;
								break;
							}
						}
						
						for(i = 0; i < mTagEditAdapter.getCount(); i++) {
							mTagEditAdapter.setCheckedAt(i, bAllChecked ? 0 : 1, true);
						}
						mTagEditAdapter.notifyDataSetChanged();
						
						tagSelectAllBtn.setBackgroundDrawable(new BitmapDrawable(getResources(), mBmpCheck[0]));
						
						return false;
					}
					
					return false;
				}
			});
		}

		final Button tagAddBtn = (Button) loBody.findViewById(R.id.popup_add);
		// Base pages add a typed tag with the add button.
		if((bTagSlide == false) && (tagAddBtn != null)) {
			tagAddBtn.setClickable(true);
			tagAddBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_plus_n));
			tagAddBtn.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	if(editTextTag != null) { 
		        		onAddTag(bEditorTag, editTextTag.getText().toString());
		        		editTextTag.setText("");
		        	}
		        } 
			});
		}
		
		
		final Button tagDeleteBtn = (Button) loBody.findViewById(R.id.popup_delete);
		if(tagDeleteBtn != null) {
			tagDeleteBtn.setClickable(true);
			// On tag pages this button uses the plus icon and reads Add because it adds the typed tag.
			tagDeleteBtn.setBackgroundDrawable(getResources().getDrawable((bTagSlide ? R.drawable.popup_plus_n : R.drawable.popup_delete_n)));
			tagDeleteBtn.setText(bTagSlide ? R.string.add : R.string.delete);
			tagDeleteBtn.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	if(bTagSlide) {
		        		if(editTextTag != null) {
			        		onAddTag(bEditorTag, editTextTag.getText().toString());
			        		editTextTag.setText("");
		        		}
		        	}
		        	else {
		        		// Delete asks for confirmation only when a tag is checked.
		        		if(mTagEditAdapter.getCheckedCount() > 0) {
		        			popupDeleteTag(bEditorTag);
		        		}
		        	}
		        } 
			});
		}
		
		final Button popupOkBtn = (Button) loBody.findViewById(R.id.popup_ok);
		popupOkBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_n));
		popupOkBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				
				if(action == MotionEvent.ACTION_DOWN) {
					popupOkBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_s));
				}
				else if(action == MotionEvent.ACTION_UP) {
					popupOkBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_n));
					
					// Base pages apply renamed tags, inner pages apply the checked tags to the
					// checked slides.
					if(	(mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG) ||
						(mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG)) {
						onModifyTag(bEditorTag);
					}
					else {
						onSelectTag(bEditorTag);
					}
				}
				return false;
			}
		});
		

		mTagEditListView = (ListView) loBody.findViewById(R.id.tag_list);
		mTagEditListView.setAdapter(mTagEditAdapter);
		// A row tap toggles its check as a user change.
		mTagEditListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> listView, View itemView, int position, long itemId) {
				mTagEditAdapter.toggleCheck(position, true);
				mTagEditAdapter.notifyDataSetChanged();
			}
		});

        builder.setView(loBody);
		mPopupOptDlg = builder.create();
		mPopupOptDlg.show();
	}

	private void applySelectedItemTagData(boolean bEditorTag) {
		// Needs the id list to stay aligned with the adapter, or checked positions would map to
		// the wrong slides.
		if(adapter == null || marTmpltId == null) return ;
		if(adapter.getCount() != marTmpltId.size()) return ;
		
		SlideTagData	slideTagData = new SlideTagData();

		// cnt counts checked slides that have an id and tag data. Each one's tags are merged into
		// slideTagData with counts.
		int cnt = 0;
		for(int i = 0; i < adapter.getCount(); i++) {
			int isChecked = adapter.getCheckedAt(i);
			if(isChecked != 1) continue;
			
			String tmpltId = marTmpltId.get(i);
			if(tmpltId == null || tmpltId.length() == 0) continue;
			SlideTagData data = SlideTagManager.getInstance().getSlideTagData(bEditorTag, tmpltId);
			if(data == null) continue;

			cnt++;
			slideTagData.addToTagArray(data, true);
		}
		
		// For example, with 3 counted slides, a tag with count 3 is set to 1 (all) and a tag with
		// count 1 to 2 (partly). Set without marking as a user change.
		ArrayList<TagItemData> arTagItemData = slideTagData.getTagItemDataArray(mbKor);
		for(int j = 0; j < arTagItemData.size(); j++) {
			TagItemData tagItemData = arTagItemData.get(j);
			if(tagItemData == null) continue;
			if(tagItemData.tagName == null || tagItemData.tagName.length() == 0) continue;
			
			// tags shared by every checked slide are fully checked, the others partly
			for(int k = 0; k < mTagEditAdapter.getCount(); k++) {
				if(tagItemData.tagName.equals(mTagEditAdapter.getItem(k))) {
					mTagEditAdapter.setCheckedAt(k, tagItemData.tagCount == cnt ? 1 : 2, false);
					break;
				}
			}
		}
	}
	
	private void onAddTag(boolean bEditorTag, String newTagName) {
		// Empty text adds nothing. A name already in use shows a message instead.
		if(newTagName == null || newTagName.length() == 0) return ;
		
		if(SlideTagManager.getInstance().isTagExist(bEditorTag, newTagName)) popupSameTagExist();
		else {
			if(SlideTagManager.getInstance().addTag(bEditorTag, newTagName)) {
		   		// On inner pages the new tag is inserted checked, so OK applies it to the checked
		   		// slides.
		   		mTagEditAdapter.insertItem(newTagName, (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL) || (mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG_SL));
		   		mTagEditAdapter.notifyDataSetChanged();
	
		   		mbTagChanged = true;
			}
		}
	}
    

	private void onSelectTag(boolean bEditorTag) {
		// Nothing is applied unless the user changed a check. OK then only closes the dialog.
		if(mTagEditAdapter != null && mTagEditAdapter.isCheckChanged()) {
			if(adapter != null && marTmpltId != null) {
				if(adapter.getCount() == marTmpltId.size()) {
					// State 1 tags and state 2 (partly) tags are passed as two lists for each
					// checked slide with an id. Unchecked tags are in neither list.
					ArrayList<String> arTagNameAdd = mTagEditAdapter.getCheckedItemStringArray(1);
					ArrayList<String> arTagNameAddExist = mTagEditAdapter.getCheckedItemStringArray(2);
					
					if(arTagNameAdd != null && arTagNameAddExist != null) {
						for(int i = 0; i < adapter.getCount(); i++) {
							int isChecked = adapter.getCheckedAt(i);
							if(isChecked != 1) continue;
							
							String tmpltId = marTmpltId.get(i);
							if(tmpltId == null || tmpltId.length() == 0) continue;
		    				SlideTagManager.getInstance().selectTag(bEditorTag, tmpltId, arTagNameAdd, arTagNameAddExist);
						}
						
						// Called once after all slides, so the tag data is rebuilt one time.
						SlideTagManager.getInstance().onAfterTagChange(bEditorTag);

						arTagNameAdd.clear();
						arTagNameAddExist.clear();
						
						mbTagChanged = true;
					}
				}
			}
		}

		// The dialog closes before the grid rebuild.
		mPopupOptDlg.dismiss();

		if( mbTagChanged ) {
			initGridView();
		}		
	}
	
	
	private void onModifyTag(boolean bEditorTag) {
		ArrayList<String> arTagNameOld = new ArrayList<String>();
		ArrayList<String> arTagNameNew = new ArrayList<String>();

		// Reads the edited names from the rows now built. Rows are found by the position id that
		// TagEditorAdapter.getView set.
		if(mTagEditAdapter != null && mTagEditListView != null) {
			for(int i = 0; i < mTagEditAdapter.getCount(); i++) {
				View itemView = mTagEditListView.findViewById(i);
				if(itemView == null) continue;
				
				
				EditText editText = (EditText) itemView.findViewById(R.id.tv_select_name);
				if(editText == null) continue;
				
				String tagNameNew = editText.getText().toString();
				if(tagNameNew != null && !tagNameNew.equals(mTagEditAdapter.getItem(i))) {
					// A new name already in use cancels all renames and leaves the dialog open.
					if(SlideTagManager.getInstance().isTagExist(bEditorTag, tagNameNew)) {
						popupSameTagExist();
						
						arTagNameOld.clear();
						arTagNameNew.clear();
						return ;
					}
					
					arTagNameOld.add(mTagEditAdapter.getItem(i));
					arTagNameNew.add(tagNameNew);
					
				}
			}
		}

		// Renames are applied only after every row passed the duplicate check.
		mPopupOptDlg.dismiss();

		if(arTagNameNew.size() > 0) {
			for(int i = 0; i < arTagNameNew.size(); i++) {
				SlideTagManager.getInstance().modifyTag(bEditorTag, arTagNameOld.get(i), arTagNameNew.get(i));     
			}
			
			SlideTagManager.getInstance().onAfterTagChange(bEditorTag);

			mbTagChanged = true;
		}
		// The flag is reset here, since a base page rebuilds its own grid right away.
		if(mbTagChanged) {
			mbTagChanged = false;

			initGridView();
		}
		
		arTagNameOld.clear();
		arTagNameNew.clear();
	}
	
	
    private void onCustomerTemplateUpdateFinished() {
		// Reloads template types after the download, then refreshes either the disk copy or the
		// viewer's type list, depending on whether a socket thread exists.
		SlideTagManager.getInstance().loadTmpltTypeData();
		
		SocketClientThread socketClientThread = SocketClientThread.getDefaultSocketThread();
		if(socketClientThread == null) {
			SocketClientThread.refreshTmpltTypeArray(msdCardPath);		//	refresh disk data
		}
		else {
			socketClientThread.updateTmpltTypeArrayForViewer();
		}
		
		// Release marks are refreshed so the grid no longer shows the downloaded update as new.
		if(mCustomerCodeManager != null) {
			mCustomerCodeManager.refreshUpdateReleased();
		}
		
		if(mbParsingComplete) {
			initGridView();
		}
	}	
	
	private void onDeleteTag(boolean bEditorTag) {
		boolean bDeleted = false; 

    	// Walks backwards so removing an item does not shift the indexes still to be visited.
    	for(int i = mTagEditAdapter.getCount() - 1; i >= 0; i--) {
    		if(mTagEditAdapter.getCheckedAt(i) != 1) continue;
    		
    		String tagName = mTagEditAdapter.getItem(i);
    		
    		SlideTagManager.getInstance().deleteTag(bEditorTag, tagName, false);
    		mTagEditAdapter.removeItem(i);
    		
    		bDeleted = true;
    	}
    	// The tag data is rebuilt once, only if something was deleted.
    	if(bDeleted) {
    		SlideTagManager.getInstance().onAfterTagChange(bEditorTag);
    		mbTagChanged = true;
    	}
		
		mTagEditAdapter.notifyDataSetChanged();		
    }	
	
	public void popupSameTagExist() {
		LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
		TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
		if(tvTitle != null) tvTitle.setText(R.string.tag);
		
		LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
		TextView tvText = (TextView) loBody.findViewById(R.id.popup_title);
		if(tvText != null) tvText.setText(R.string.popup_tag_exist_msg);
		
		new AlertDialog.Builder(this)
			.setCustomTitle(loTitle)
			.setView(loBody)
			.setPositiveButton(getResources().getString(R.string.popup_ok),
	        new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int whichButton) {
	        		return ;
	        	}
	        })
	        .show();   
	}
		
	private void popupDeleteTag(final boolean bEditorTag) {
		LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
		TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
		if(tvTitle != null) tvTitle.setText(R.string.tag);
		
		LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
		TextView tvText = (TextView) loBody.findViewById(R.id.popup_title);
		if(tvText != null) tvText.setText(R.string.popup_tag_delete_msg);
		
		new AlertDialog.Builder(this)
			.setCustomTitle(loTitle)
			.setView(loBody)
			.setPositiveButton(getResources().getString(R.string.popup_ok),
	        new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int whichButton) {
	        		// Confirmed deletes are applied to the checked tags.
	        		onDeleteTag(bEditorTag);
	        	}
	        })
	        .setNegativeButton(getResources().getString(R.string.popup_cancel),
	        new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int whichButton) {
	        		return ;
	        	}
	        })
	        .show();   
	}

	//*************************************************************************
	//
	//	Popup menu buttons' initialization
	//
	//*************************************************************************

	//---------------------------------------------------------------------
	//	initGridView
	//---------------------------------------------------------------------


	public void initGridView(){

		// Resets the loaded-thumbnail count, because every bitmap is about to be released.
		resetSubThumbnailTread();
		updateTitleText();

		// Attached cell views are recycled before releaseAdapter frees the bitmaps they drew.
		if(adapter != null)
		{
			for (int i = 0; i < adapter.getCount(); i++)
			{
				final GridItemView2 giv = (GridItemView2)mGridView.findViewById(i);
				if(giv != null)
					YouFrameUtils.recursiveRecycle(giv);
			}

			adapter.releaseAdapter();

			// Recycle Bitmap
			System.gc();

		}

		// Cleared with the adapter, so the next parse starts both lists from index 0.
		if(marTmpltId != null)
			marTmpltId.clear();

		// A tab touch may have changed mPageType; the adapter keeps its own copy, which is updated
		// here.
		if (adapter != null)
			adapter.setPageType(mPageType);

		selectTepBtnUI();

		if(mGridView != null) mGridView.setVisibility(View.VISIBLE);
		if(mPopupWindow!=null){
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		// The busy indicator is shown first. Message 1 then schedules the parse for the new page
		// and tab.
		m_BusyUiHandler.sendEmptyMessage(1);
		m_ParsingHandler.sendEmptyMessage(1);

	}

	//*****************************************************************************
	//
	//	PopUp Messages
	//
	//*****************************************************************************

	//---------------------------------------------------------------------
	//	PopUp a tag edit window
	//---------------------------------------------------------------------

	private void initiatePopupWindow() {

		// The menu button toggles: a second press closes the popup.
		if(mPopupWindow!=null)
		{
			mPopupWindow.dismiss();
			mPopupWindow=null;
		}
		else
		{

			int deviceW = mnWidth;

			final int nBtnWidth = getCurrentVlaue(112, deviceW);

			final int nTopBarMgnT = (int)(nBtnWidth * 1.5357143f);
			final int nTopBarMgnTCell = (int)(nBtnWidth * 0.08928572f);

			// Popup width and height come from designed sizes. A one-row popup uses half the
			// height.
			final int nPupupBgW = getCurrentVlaue(893, deviceW);
			int nPupupBgH = (int)(nBtnWidth * 2.544643f);
			int nLayoutId = R.layout.screen_popup_oneline;

			boolean bWinPopupSelect = false;
			// Two-row menu (action plus delete) for tag groups, the update tab and the editor
			// YouTube tab. Otherwise a single delete row.
			if ((mnSelectedTab == 0 && mnSlideSort == 1)
					|| mnSelectedTab == 5 || (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG && mnSelectedTab == 6)) {
				nLayoutId = R.layout.screen_popup_tag;
				bWinPopupSelect = true;
			}


			LayoutInflater inflater = null;

			try
			{
				inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(nLayoutId, (ViewGroup) findViewById(R.id.popup_element));

				if (bWinPopupSelect == false)
					nPupupBgH = nPupupBgH / 2;

				mPopupWindow = new PopupWindow(layout, nPupupBgW, nPupupBgH);
				// Anchored top right, below the top bar. The offset differs by orientation.
				mPopupWindow.showAtLocation(layout, Gravity.TOP | Gravity.RIGHT, 0, ((mbLandscape ? nTopBarMgnT + nTopBarMgnTCell : nBtnWidth + nTopBarMgnT)));


				// Text

				if(bWinPopupSelect)
				{
					TextView tagEditText = (TextView) layout.findViewById(R.id.tag_edit_text);
					tagEditText.setTextSize( (float)(nTopBarMgnT * 0.235 / mfDensity) );

					// First row label: download APK on the update tab, add on the YouTube tab, tag
					// edit on base pages, tag on inner pages.
					if (mnSelectedTab == 5)
						tagEditText.setText(R.string.download_apk);
					else if (mnSelectedTab == 6)
						tagEditText.setText(R.string.add);
					else if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG || mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG)
						tagEditText.setText(R.string.tag_edit);
					else if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL || mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG_SL)
						tagEditText.setText(R.string.tag);

				}
				else
				{
					TextView tagEditText = (TextView) layout.findViewById(R.id.apply_display_time_text);
					tagEditText.setTextSize( (float)(nTopBarMgnT * 0.235 / mfDensity) );
					tagEditText.setText(R.string.delete);

				}



				//
				//	Touch events
				//
				if(bWinPopupSelect)
				{
					LinearLayout tagEdit = (LinearLayout) layout.findViewById(R.id.tag_edit_bg);
					tagEdit.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {

							int action = event.getAction();
							// Acts on touch down and closes the popup.
							if (action == MotionEvent.ACTION_DOWN) {

								if (mnSelectedTab == 5)
									__downloadSelectedItems();
								else if (mnSelectedTab == 6)
									popUpCustomInput(6);
								else
									popUpTagEdit();

								if (mPopupWindow != null) {
									mPopupWindow.dismiss();
									mPopupWindow = null;
								}
							}
							return false;
						}
					});
				}

				if(bWinPopupSelect)
				{
					TextView slideDeleteText = (TextView) layout.findViewById(R.id.slide_delete_text);
					slideDeleteText.setTextSize( (float)(nTopBarMgnT * 0.235 / mfDensity) );
					slideDeleteText.setText(R.string.delete);

					LinearLayout selectAllBg = (LinearLayout) layout.findViewById(R.id.slide_delete_bg);
					selectAllBg.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {

							int action = event.getAction();
							if (action == MotionEvent.ACTION_DOWN) {
								deleteSelectedItems();

								if (mPopupWindow != null) {
									mPopupWindow.dismiss();
									mPopupWindow = null;
								}
							}
							return false;
						}
					});
				}
				else
				{
					TextView slideDeleteText = (TextView) layout.findViewById(R.id.apply_display_time_text);
					slideDeleteText.setTextSize( (float)(nTopBarMgnT * 0.235 / mfDensity) );
					slideDeleteText.setText(R.string.delete);

					LinearLayout tvbg = (LinearLayout) layout.findViewById(R.id.tv_bg);
					tvbg.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {

							int action = event.getAction();
							if (action == MotionEvent.ACTION_DOWN) {
								deleteSelectedItems();

								if (mPopupWindow != null) {
									mPopupWindow.dismiss();
									mPopupWindow = null;
								}
							}
							return false;
						}
					});
				}


				LinearLayout popupElement = (LinearLayout) layout.findViewById(R.id.popup_element);
				// A touch outside the content closes the popup.
				popupElement.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
							if (mPopupWindow != null) {
								mPopupWindow.dismiss();
								mPopupWindow = null;
							}
						}
						return false;
					}
				});


				// The interceptor also sees outside touches, so the popup closes however the
				// window routes them.
				mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
							if (mPopupWindow != null) {
								mPopupWindow.dismiss();
								mPopupWindow = null;
							}
						}
						return false;
					}
				});

			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	//---------------------------------------------------------------------
	//	PopUp a YouTube playlist add window
	//---------------------------------------------------------------------

	private void popUpOptionYouTubePlaylistAdd(final int type) {
		AlertDialog.Builder ab = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);

		LinearLayout loTitle = (LinearLayout) View.inflate(TagSlideManagementActicity.this, R.layout.popup_title2, null);
		TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null)
			tvTitle.setText(R.string.playlist);
		ab.setCustomTitle(loTitle);

		// The chosen playlist is reset, so adding needs a new pick.
		mYouTubePlNameTmp = "";
		mYouTubePlIdTmp = "";

		LinearLayout loBody_Video = (LinearLayout) View.inflate(TagSlideManagementActicity.this, R.layout.popup_video_pl, null);

		// Account
		TextView tvAccountTitle = (TextView) loBody_Video.findViewById(R.id.youtube_popup_title);
		tvAccountTitle.setText(getString(R.string.youtube_account));

		// Starts from the current account in YouTubeManager; a new query replaces it.
		mYouTubeAccountTmp = YouTubeManager.getInstance().mYouTubeAccount;
		mYouTubeUserIdTmp = YouTubeManager.getInstance().mYouTubeUserId;

		mtvVidAccount = (TextView) loBody_Video.findViewById(R.id.video_account_value);
		mtvVidAccount.setText(YouTubeManager.getInstance().mYouTubeAccount);

		LinearLayout accountLayout = (LinearLayout) loBody_Video.findViewById(R.id.video_account);
		// Tapping the account row opens the query dialog.
		accountLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popUpCustomInput(type);
			}
		});

		// Playlist
		TextView tvPlaylistTitle = (TextView) loBody_Video.findViewById(R.id.select_popup_title);
		tvPlaylistTitle.setText(getString(R.string.select_playlist));

		mtvYouTubePl = (TextView) loBody_Video.findViewById(R.id.select_popup_text_value);
		mtvYouTubePl.setText(YouTubeManager.getInstance().mYouTubePlName);

		LinearLayout playlistLayout = (LinearLayout) loBody_Video.findViewById(R.id.select_popup_llayout);
		playlistLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A playlist can be fetched only after an account is chosen. The result comes back
				// to mSocketHandler as message 3001 or 3003.
				if (YouFrameUtils.isEmpty(mYouTubeAccountTmp)) {
					popUpMessageDlg(-1, getString(R.string.select_playlist), getString(R.string.pt_device_youtube));
				} else {
					m_BusyUiHandler.sendEmptyMessage(1);
					YouTubeManager.getInstance().setNotifyHandler(mSocketHandler);
					YouTubeManager.getInstance().startGetYouTubePlaylistThread(mYouTubeUserIdTmp, false, false);
				}
			}
		});

		ab.setView(loBody_Video);

		// Button Add
		ab.setPositiveButton(getResources().getString(R.string.add), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Add starts ParsingThread, which adds the share entry and rebuilds the grid.
				if (!YouTubeShareVideoHelper.getInstance().isInited())
					YouTubeShareVideoHelper.getInstance().init(getBaseContext());

				mParseThread = new ParsingThread();
				mParseThread.start();
			}
		});

		// Button Cancel
		ab.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// Display the dialog
		mPopupPlDlg = ab.create();
		mPopupPlDlg.show();
		mPopupPlDlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// Disabled until a playlist is selected
		mButtonAdd = mPopupPlDlg.getButton(AlertDialog.BUTTON_POSITIVE);
		// Disabled when shown, until a playlist is selected.
		mButtonAdd.setEnabled(false);
	}

	/**
	 * Create an alert dialog builder with a theme suited to the platform version
	 */
	public AlertDialog.Builder getAlertDialogBuildert() {
		if (Build.VERSION.SDK_INT < 11)
			return new AlertDialog.Builder(this);
		return new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
	}

	/**
	 * Show custom alert dialog
	 */
	public void popUpCustomInput(int type) {
		AlertDialog.Builder ab = getAlertDialogBuildert();

		LinearLayout loTitle = (LinearLayout) View.inflate(TagSlideManagementActicity.this, R.layout.popup_title2, null);

		TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null)
			tvTitle.setText(R.string.youtube_account);
		ab.setCustomTitle(loTitle);

		// Query history is kept in the "SnsBoard" preferences as YouTubeQuery0..n with count
		// YouTubeQueryCnt.
		int nId = R.layout.popup_search_query;
		LinearLayout loBody = (LinearLayout) View.inflate(TagSlideManagementActicity.this, nId, null);

		// Filled from preferences below, before the adapter is built. The three submit paths
		// reorder it.
		ArrayList<String> arStringTitle = new ArrayList<String>();

		// Set an EditText view to get user input
		final EditText editText = (EditText) loBody.findViewById(R.id.popup_edit);
		// Set hint of edit box
		editText.setHint(R.string.type_query);
		// The watcher enables OK only while the box has text.
		editText.addTextChangedListener(mFileNameTextWatcher);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					mResult = editText.getText().toString();
					// The query goes first, and older copies of it (ignoring case) from index 1 on
					// are removed. For example, ["b","a"] and typing "A" gives ["A","b"], saved as
					// two entries.
					arStringTitle.add(0, mResult);
					// If same query with recent search
					for (int i = arStringTitle.size() - 1; i > 0; i--) {
						if (mResult.equalsIgnoreCase(arStringTitle.get(i))) {
							arStringTitle.remove(i);
						}
					}
					for (int i = 0; i < arStringTitle.size(); i++) {
						YouFrameUtils.setSharedPreferencesStringValue(getApplicationContext(), "SnsBoard", "YouTubeQuery" + i, arStringTitle.get(i));
	            	}
					YouFrameUtils.setSharedPreferencesIntValue(getApplicationContext(), "SnsBoard", "YouTubeQueryCnt", arStringTitle.size());

					// The typed query becomes the account to look up. Playlists load in the
					// background and report back to mSocketHandler.
					mYouTubeAccountTmp = mResult;

					m_BusyUiHandler.sendEmptyMessage(1);
	            	YouTubeManager.getInstance().setNotifyHandler(mSocketHandler);
					YouTubeManager.getInstance().startGetYouTubePlaylistThread(mYouTubeAccountTmp, true, false);
					if(mPopupInputDlg != null){
						mPopupInputDlg.dismiss();
						mPopupInputDlg = null;
					}
					return false;
				}
				return false;
			}
		});

		ListView layout = (ListView) loBody.findViewById(R.id.search_list);
		LinearLayout.LayoutParams layparam = (LinearLayout.LayoutParams)layout.getLayoutParams();
    	// The history list takes half the window height.
    	layparam.height = (int)(mnHeight * 0.5f);
		layout.setLayoutParams(layparam);

		editText.setText("");

		final ListView listView = (ListView) loBody.findViewById(R.id.search_list);
		// History is read in saved order, skipping empty entries.
		int nCnt = YouFrameUtils.getSharedPreferencesIntValue(getApplicationContext(), "SnsBoard", "YouTubeQueryCnt", 0);
		for (int i = 0; i < nCnt; i++) {

			String query = YouFrameUtils.getSharedPreferencesStringValue(getApplicationContext(), "SnsBoard", "YouTubeQuery" + i, "");
			if (YouFrameUtils.isEmpty(query) == false)
				arStringTitle.add(query);
		}

		final SearchQueryAdapter sqAdapter = new SearchQueryAdapter(getApplicationContext(), arStringTitle, type);
		listView.setAdapter(sqAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A tap beyond the history size is ignored.
					if (position < arStringTitle.size() == false)
						return;
					String title = arStringTitle.get(position);
					// If same query with recent search
					for (int i = arStringTitle.size() - 1; i >= 0; i--) {
						// Every copy of the tapped query is removed, including the tapped one. It
						// is then put back at the front, so it appears once.
						if (title.equalsIgnoreCase(arStringTitle.get(i))) {
							arStringTitle.remove(i);
						}
					}
					// Insert current query to first
					arStringTitle.add(0, title);
					// The reordered history is saved back in full.
					for (int i = 0; i < arStringTitle.size(); i++) {
						YouFrameUtils.setSharedPreferencesStringValue(getApplicationContext(), "SnsBoard", "YouTubeQuery" + i, arStringTitle.get(i));
	            	}
					YouFrameUtils.setSharedPreferencesIntValue(getApplicationContext(), "SnsBoard", "YouTubeQueryCnt", arStringTitle.size());

					mYouTubeAccountTmp = arStringTitle.get(0);

					m_BusyUiHandler.sendEmptyMessage(1);
		        	YouTubeManager.getInstance().setNotifyHandler(mSocketHandler);
					YouTubeManager.getInstance().startGetYouTubePlaylistThread(mYouTubeAccountTmp, true, false);
					if(mPopupInputDlg != null){
						mPopupInputDlg.dismiss();
						mPopupInputDlg = null;
					}
				}
			});

		ab.setView(loBody);

		// Button Cancel
		ab.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		  }
		});
		// The box was just cleared, so OK starts disabled.
		mResult = editText.getText().toString();

		// Button OK
		ab.setPositiveButton(getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			// OK does the same as the keyboard's done action.
			mResult = editText.getText().toString();
			arStringTitle.add(0, mResult);
			// If same query with recent search
			for (int i = arStringTitle.size() - 1; i > 0; i--) {
				if (mResult.equalsIgnoreCase(arStringTitle.get(i))) {
					arStringTitle.remove(i);
				}
			}
			for (int i = 0; i < arStringTitle.size(); i++) {
				YouFrameUtils.setSharedPreferencesStringValue(getApplicationContext(), "SnsBoard", "YouTubeQuery" + i, arStringTitle.get(i));
        	}
			YouFrameUtils.setSharedPreferencesIntValue(getApplicationContext(), "SnsBoard", "YouTubeQueryCnt", arStringTitle.size());

			mYouTubeAccountTmp = mResult;

			m_BusyUiHandler.sendEmptyMessage(1);
          	YouTubeManager.getInstance().setNotifyHandler(mSocketHandler);
			YouTubeManager.getInstance().startGetYouTubePlaylistThread(mYouTubeAccountTmp, true, false);
			if(mPopupInputDlg != null){
				mPopupInputDlg.dismiss();
				mPopupInputDlg = null;
			}
		  }
		});

		// Display the dialog
		mPopupInputDlg = ab.create();
		mPopupInputDlg.show();

		mButtonOk = mPopupInputDlg.getButton(AlertDialog.BUTTON_POSITIVE);

		if(YouFrameUtils.isEmpty(mResult) || mResult ==""){
			mButtonOk.setEnabled(false);
		}
	}

    private void popUpOptionDlg(final int type) 
    {
    	AlertDialog.Builder builder;

        
        builder = getAlertDialogBuildert();
        
        LinearLayout loTitle = (LinearLayout)View.inflate(this, R.layout.popup_title2, null);
        TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);

        if (tvTitle != null) {
            tvTitle.setText(R.string.select_user);
        }
        builder.setCustomTitle(loTitle);


        ArrayList<IDSelectData> arIdData = null;
        // Type 211 lists playlists and type 212 lists accounts.
        if (type == 211) {
        	arIdData = YouTubeManager.getInstance().marPlaylistData;
        }
        else if (type == 212) {
        	arIdData = YouTubeManager.getInstance().marUserData;
        }
        
        mIDSelectAdapter = new IDSelectAdapter(getApplicationContext(), arIdData, type);
        // No item is preselected. A tap picks and closes, unless it is the load-more entry.
        builder.setSingleChoiceItems(mIDSelectAdapter, -1, new DialogInterface.OnClickListener() 
        {
			public void onClick(DialogInterface dialog, int which) 
			{
				if (type == 211) 
				{
					// check "load_more"
					if (which < YouTubeManager.getInstance().marPlaylistData.size()) {
						// The playlist list may end with an entry whose id is "load_more". Tapping
						// it fetches more and keeps the dialog open.
						String plid = YouTubeManager.getInstance().getPlaylistId(which);
					
						if (plid != null && plid.equals("load_more")) {
							// start thread to retrieve more data
							m_BusyUiHandler.sendEmptyMessage(1);
						
							YouTubeManager.getInstance().setNotifyHandler(mSocketHandler);
							YouTubeManager.getInstance().startGetYouTubePlaylistThread(mYouTubeUserIdTmp, false, true);
							return;
						}
					}
				}
				
				// Any other pick is applied, then the dialog is closed.
				onPopUpOk(type, which);
				if (mPopupOptDlg != null) {
	    			mPopupOptDlg.dismiss();
	    			mPopupOptDlg = null;
	    		}
			}
		});
        
        // The item count limits the dialog height below.
        int nArraySize = arIdData.size();
        
		
		builder.setNegativeButton(
        		getResources().getString(R.string.cancel),
        		new DialogInterface.OnClickListener() 
        		{
        			public void onClick(DialogInterface dialog, int whichButton) 
        			{
        				return;
        			}
        		}
        );
        
        mPopupOptDlg = builder.create();
        mPopupOptDlg.show();
        
        mButtonOk = mPopupOptDlg.getButton(AlertDialog.BUTTON_POSITIVE);

    	// Caps the height so a long list scrolls inside the screen.
    	fitPopupHeight(mPopupOptDlg, nArraySize);
    }
    
    private void onPopUpOk(int type, int position) {
        switch(type) {
        case 211 :
        		// 선택된 youtube로 share
        		if (position < YouTubeManager.getInstance().marPlaylistData.size()) {
        			// Ids starting with "upload_video" get the localized uploads title instead of
        			// their own.
        			mYouTubePlNameTmp = YouTubeManager.getInstance().getPlaylistTitle(position);
        			mYouTubePlIdTmp = YouTubeManager.getInstance().getPlaylistId(position);
        			
        			if (mYouTubePlIdTmp != null && mYouTubePlIdTmp.startsWith("upload_video")) {
        				mYouTubePlNameTmp = getString(R.string.upload_video);
        			}
        			
        			// The share helper is set up on first use, before ParsingThread uses it.
        			if (!YouTubeShareVideoHelper.getInstance().isInited()) {
		    			// init
		    			YouTubeShareVideoHelper.getInstance().init(getBaseContext());
		    		}
	        	    
	        		// add share info and retrieve data
		    		mParseThread = new ParsingThread();
		    		mParseThread.start();
	    		}
        		break;
        case 212 :
        	// user account
    		if ( position < YouTubeManager.getInstance().marUserData.size()) {
        		// Picking an account stores its id and name and fetches its playlists. A nameless
        		// account shows an error instead.
        		mYouTubeUserIdTmp = YouTubeManager.getInstance().getUserId(position);
        		mYouTubeAccountTmp = YouTubeManager.getInstance().getUserName(position);
                        
                if (YouFrameUtils.isEmpty(mYouTubeAccountTmp)) {
                	// error alert
                    popUpMessageDlg(-1, getString(R.string.select_playlist), getString(R.string.pt_device_youtube));
                }
                else {
                	m_BusyUiHandler.sendEmptyMessage(1);
        		
                	YouTubeManager.getInstance().setNotifyHandler(mSocketHandler);
                	YouTubeManager.getInstance().startGetYouTubePlaylistThread(mYouTubeUserIdTmp, false, false);
                }
        	}
        	break;
        }
	}
    
    private void fitPopupHeight(AlertDialog dlg, int nArraySize) 
    {
		// An empty list keeps its default height.
		if (dlg != null && nArraySize != 0) 
		{			
			TypedValue typedValue = new TypedValue();
			this.getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = this.getWindowManager();
			wm.getDefaultDisplay().getMetrics(metrics);
			// Preferred list row height in pixels. For example, 48 dp at density 3 is 144 px.
			int h = (int)typedValue.getDimension(metrics);
			int maxH=0, deviceW=0;
			if(mbLandscape)
				deviceW = m_nDeviceHeight;
			else
				deviceW = m_nDeviceWidth;
			
			// The cap is 90% of the screen's vertical extent. For example, 1920 gives 1728, so 20
			// rows need (20+2)*144=3168 and are capped.
			maxH = deviceW*9/10;
			
			if((nArraySize+2)*h > maxH)
			{
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(dlg.getWindow().getAttributes());
				lp.height = maxH;
				dlg.getWindow().setAttributes(lp);		
			}
		 }
	}

	private void popUpMessageDlg(final int type, String title, String message)
    {
    	AlertDialog.Builder builder;
        
        builder = getAlertDialogBuildert();
        
        LinearLayout loTitle = (LinearLayout)View.inflate(this, R.layout.popup_title, null);
        TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);

        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        builder.setCustomTitle(loTitle);

        LinearLayout loBody = (LinearLayout)View.inflate(this, R.layout.popup_body_msg, null);
        TextView tvMsg = (TextView)loBody.findViewById(R.id.popup_title);
        if (tvMsg != null) {
        	// Older platforms get white text and newer ones dark grey, to fit their dialog
        	// backgrounds.
        	if (Build.VERSION.SDK_INT < 11)
            	tvMsg.setTextColor(0xffffffff);
            else
            	tvMsg.setTextColor(0xff646464);
            tvMsg.setText(message);
        }
        builder.setView(loBody);
        
        builder.setPositiveButton(getResources().getString(R.string.popup_ok), 
            		  new DialogInterface.OnClickListener() 
            		  {
            			public void onClick(DialogInterface dialog, int whichButton)
              		    {
            				// Type 999 opens a store page on OK and then ends the process. Every
            				// other type only closes the dialog.
            				if (type == 999) {
		        				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.jallabex.snsboard.editor"));
		        				startActivity(intent);
		        	    			
		        	    		System.exit(0);
            				}
              		    }
            		  });
        
        AlertDialog popupOptDlg = builder.create();
        popupOptDlg.show();
        
        return;
    }
    
    private void popupCustomerCodeErrorMsg( int nError )
    {
    	LinearLayout loTitle = (LinearLayout)View.inflate(this, R.layout.popup_title, null);
        TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
        if(tvTitle != null)
        {
        	tvTitle.setText(R.string.customer_code);
        }
        LinearLayout loBody = (LinearLayout)View.inflate(this, R.layout.popup_body_text, null);
        TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
        if(tvText != null)
        {
        	int stringID = 0;
        	// Codes 1 to 6 have messages. Any other code shows no dialog.
        	switch(nError)
        	{
        	case 1:
        		stringID = R.string.customer_code_err1;
        		break;
        	case 2:
        		stringID = R.string.customer_code_err2;
        		break;
        	case 3:
        		stringID = R.string.customer_code_err3;
        		break;
        	case 4:
        		stringID = R.string.customer_code_err4;
        		break;
        	case 5:
        		stringID = R.string.customer_code_err5;
        		break;
        	case 6:
        		stringID = R.string.customer_code_err6;
        		break;
        	default:
        		return;
        	}
        	
        	tvText.setText(stringID);
        }
        
        new AlertDialog.Builder(this).setCustomTitle(loTitle).setView(loBody)
        .setPositiveButton(
    	  		getResources().getString(R.string.popup_ok), 
    	  		  new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton){
    				
    			}
    		  }		  
    	  ).show();
    }
    
    public void popupTemplateUpDownDel(final int poupType/* 0:Upload, 1:Download, 2:Delete, 3:install */)
	{
		String title ="";
		// Titles and bodies depend on the action: 0 upload, 1 download, 2 delete, 3 install.
		if(poupType == 0)
			title =getString(R.string.upload);
		else if(poupType == 1)
			title =getString(R.string.download);
		else if(poupType == 2)
			title =getString(R.string.delete);
		else if(poupType == 3)
			title =getString(R.string.install);
		
		LinearLayout loTitle = (LinearLayout)View.inflate(this, R.layout.popup_title, null);
        TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
        if(tvTitle != null)
        {
        	tvTitle.setText(title);
        }
        LinearLayout loBody = (LinearLayout)View.inflate(this, R.layout.popup_body_text, null);
        TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
        if(tvText != null)
        {
        	// The slide tab speaks of slides, the others of files. Install appears only outside
        	// the slide tab.
        	if(mnSelectedTab  == 0)
        	{	
        		if(poupType == 0)
    				title = getString(R.string.select_upload_slide);
    			else if(poupType == 1)
    				title = getString(R.string.select_download_slide);
    			else if(poupType == 2)
    				title = getString(R.string.select_delete_slide);
        	}
        	else
        	{
        		if(poupType == 0)
    				title = getString(R.string.select_upload_file);
    			else if(poupType == 1)
    				title = getString(R.string.select_download_file);
    			else if(poupType == 2)
    				title = getString(R.string.select_delete_file);
        		else if(poupType == 3)
    				title = getString(R.string.select_install);
        	}
    		tvText.setText(title);
        }
        
        new AlertDialog.Builder(this)
        .setCustomTitle(loTitle)
        .setView(loBody)
        .setPositiveButton(getResources().getString(R.string.popup_ok), 
        		  new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton)
              {
              	// Install shares the upload path, which on tab 5 sends the checked APK.
              	if(poupType == 0 || poupType == 3)
            		__uploadSelectedItems();
            	else if(poupType == 1)
            		__downloadSelectedItems();
            	else if(poupType == 2)
            		__deleteSelectedItems();
              }
            })
          .setNegativeButton(getResources().getString(R.string.popup_cancel), 
            		  new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int whichButton){}
            	
              }).show();
        
	}
    
    public void popUpdateReleasedDlg(final int position, final int nGroupID)
    {
    	LinearLayout loTitle = (LinearLayout)View.inflate(this, R.layout.popup_title, null);
        TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
        if(tvTitle != null)
        {
        	tvTitle.setText(R.string.customer_template);
        }
        LinearLayout loBody = (LinearLayout)View.inflate(this, R.layout.popup_body_text, null);
        TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
        if(tvText != null)
        {
        	tvText.setText(R.string.new_custom_tmplt_msg);
        }
        // Remembers which group's update is pending before the user decides.
        if(mCustomerCodeManager != null)
        	mCustomerCodeManager.setPendingCustomerCode(nGroupID);
        
        new AlertDialog.Builder(this)
        .setCustomTitle(loTitle)
        .setView(loBody)
        .setPositiveButton(getResources().getString(R.string.popup_ok), 
        		  new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton)
              {
           	  		// OK downloads with the entered code. An empty code shows error 2.
           	  		String strCustomerCode = "";
              	  	if(mCustomerCodeManager != null)
              	  	{
              	  		strCustomerCode = mCustomerCodeManager.getCustomerCode();
              	  	}
              	  	
              	  if( strCustomerCode== null || strCustomerCode.length() == 0 )
          	  		{
          	  			popupCustomerCodeErrorMsg(2);
              	  		return;
          	  		}
              	  mStopThread = true;
              	  Intent intent = new Intent(getBaseContext(), DownUpProgressActivity.class);
	      	      intent.putExtra("PageType", YouFrameDefine.PG_CUSTOMER_TMPLT_DL);
	      	      intent.putExtra("CustomerCode", strCustomerCode);
	      	      startActivityForResult(intent, YouFrameDefine.PG_CUSTOMER_TMPLT_DL);
	      	      overridePendingTransition(
                		  (mbLandscape== true)?R.anim.right_slide_in:R.anim.bottom_silde_in, 
                		  R.anim.lefe_slide_out);
              }
            })
          .setNegativeButton(getResources().getString(R.string.popup_cancel), 
            		  new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int whichButton){
            		
             	  	mStopThread = true;
             	  	// Cancel opens the group's current slides without updating.
             	  	Intent intent = new Intent(getBaseContext(), TemplateSlideActivity.class);
       				intent.putExtra("TemplateGroupData", (TemplateGroupData)adapter.getItem(position));
       				intent.putExtra("SelectedGroupIdx", position);
       				intent.putExtra("PageType", YouFrameDefine.PG_NEW_TEMPLATE_SL);
       				startActivityForResult(intent, 1001);
    	      	  	overridePendingTransition(
                		  (mbLandscape== true)?R.anim.right_slide_in:R.anim.bottom_silde_in, 
                		  R.anim.lefe_slide_out);
            	  }
              }).show();
        
    }
	
    public void popDelTemplate() 
    {
    	boolean bFound = false;   	
    	// The confirmation appears only when some cell is checked.
    	for(int i = 0; i < adapter.getCount(); i++)
    	{
    		if(adapter.getCheckedAt(i) == 1)
    		{
    			bFound = true;
    			break;
    		}
    	}
    	
    	if(bFound){   	
	    	String title = getString(R.string.delete);	    
	        LinearLayout loTitle = (LinearLayout)View.inflate(this, R.layout.popup_title, null);
	        TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
	        if(tvTitle != null)
	        {
	        	tvTitle.setText(title);
	        }
	        LinearLayout loBody = (LinearLayout)View.inflate(this, R.layout.popup_body_text, null);
	        TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
	        if(tvText != null)
	        {
	        	title = getString(R.string.slides);
	    		title = String.format(getString(R.string.delete), title);
	    		tvText.setText(title);
	        }
	        
	        new AlertDialog.Builder(this)
	        .setCustomTitle(loTitle)
	        .setView(loBody)
	        .setPositiveButton(getResources().getString(R.string.popup_ok), 
	        		  new DialogInterface.OnClickListener() {
	              public void onClick(DialogInterface dialog, int whichButton)
	              {
	            	 
	              }
	            })
	          .setNegativeButton(getResources().getString(R.string.popup_cancel), 
	            		  new DialogInterface.OnClickListener() {
	            	public void onClick(DialogInterface dialog, int whichButton){}
	              }).show();
    	}
    }
	
	public void onSelectAllBtnTouch()
    {
        final Button selectBtn = (Button)findViewById(R.id.tag_select_all_btn_range); 
        final Button selectAllBtn = (Button)findViewById(R.id.tag_select_all_btn);
        
        selectAllBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_all_n));
       
        selectBtn.setOnTouchListener(new View.OnTouchListener() 
		{			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				int action = event.getAction();     
				if(action == MotionEvent.ACTION_DOWN)
				{
					selectAllBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_all_s));
				}
				else if(action == MotionEvent.ACTION_UP)
				{
					// Toggles all checks, then updates the send button the same way a single tap
					// does.
					selectAllItems();
					selectAllBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_all_n));
					
					Button btn = (Button)findViewById(R.id.tag_upload_btn);
					if(btn != null)
				    {
						int nCount = adapter.getCheckedCount();
						// The update tab enables the button only for exactly one checked package.
						if(mnSelectedTab == 5)
						{
							// Upload button
							if( nCount == 1 )
							{
								btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_upload_n));
							}
							else
							{
								btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_upload_disable));
							}
						}
						else if(mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG || mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL)
						{
							if( nCount > 0 )
							{
								btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_upload_n));
							}
							else
							{
								btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_upload_disable));
							}
						}	
						else if(mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG || mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG_SL)
						{
							if( nCount > 0 )
							{
								btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_download_n));
							}
							else
							{
								btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_download_disable));
							}
						}
				    }
				}
				
				if(mPopupWindow != null)
				{
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}
				return false;
			}
		});
    }

	private void selectAllItems() 
	{
		int nCount = 0;
		
		for(int i = 0; i < adapter.getCount(); i++)
		{
			if(adapter.getCheckedAt(i) == 1)
				nCount ++;
		}
		
		boolean bEnable = true;
		// Example: with 5 cells all checked, every cell is cleared. With 3 of 5 checked, all 5 are
		// checked.
		if(nCount ==  adapter.getCount())
			bEnable = false;
		
		for(int i = 0; i < adapter.getCount(); i++)
		{
			adapter.setCheckedAt(i, bEnable==true?1:0);
		}
		
		adapter.notifyDataSetChanged();
	}
	
	public void onTouchEvent()
    {
        final Button backBtn = (Button)findViewById(R.id.btn_back);
        backBtn.setOnTouchListener(new View.OnTouchListener() 
		{			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				int deviceW = mnWidth;	
				
				// The button size is recomputed at each touch from the same 112-unit design.
				int nBtnWidth = getCurrentVlaue(84+28 , deviceW);
				int nBtnHeight = (int)(nBtnWidth * 1.0f);
																		
				int action = event.getAction();     
				float end_x;
				float end_y;
				if(	action == MotionEvent.ACTION_DOWN || 
						action == MotionEvent.ACTION_MOVE)
				{
					
				}
				else if(action == MotionEvent.ACTION_UP)
				{
					// Finishes when the finger is lifted at least two button sizes along the bar,
					// in the button's own coordinates. For example, a 75 px button needs x ≥ 150
					// in landscape.
					end_x = event.getX();
					end_y = event.getY();
					if(mbLandscape== true)
					{
						if(end_x >= nBtnWidth*2)
						{
							doFinish();
						}
					}
					else
					{
						if(end_y >= nBtnHeight*2)
						{
							doFinish();
						}
					}
				}
				return false;
			}
		});
    }
	
	private boolean isUpdateReleased(int group)
	{
		// Only group ids from 100 to 900 can have released updates. Any other group returns false
		// without asking the manager.
		if(mCustomerCodeManager != null && group >= 100 && group <= 900)
		{
			return mCustomerCodeManager.isUpdateReleased(group);
		}
		
		return false;
	}
	
	private void uploadSelectedItems()
	{	
		int nCount = adapter.getCheckedCount();
		// Nothing checked, or more than one package on the update tab, does nothing.
		if(nCount ==  0 || (mnSelectedTab == 5 && nCount > 1)) {
			return;
		}
		// The update tab confirms as install (type 3), the other tabs as upload (type 0).
		popupTemplateUpDownDel((mnSelectedTab == 5)?3:0);
	}

    private void __uploadSelectedItems() {
        // Checked slides become parallel id, title and step lists for the transfer page.
        if (mnSelectedTab == 0) {	//Template
            ArrayList<String> arsTmpltIdTrans = new ArrayList<String>();
            ArrayList<String> arsTitleTrans = new ArrayList<String>();
            ArrayList<Integer> arnSteps = new ArrayList<Integer>();
            ArrayList<TemplateData> arTemplateData;
            // On the editor tag page, checked tag groups are expanded into their slides, without
            // duplicates.
            if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG && mnSlideSort == 1) arTemplateData = getSelectedTagGroupSlideData(true);
            else arTemplateData = getSelectedTagSlideData();

            for (int i=0; i<arTemplateData.size(); i++) {
                TemplateData templateData = arTemplateData.get(i);
                if (templateData != null) {
                    arsTmpltIdTrans.add(templateData.strTemplateID);
                    arsTitleTrans.add(templateData.strTemplateName);
                    // Steps come from the type table when the type is known, or else from the
                    // slide itself.
                    arnSteps.add(getActualTmpltStep(templateData.nTemplateType, templateData.nTemplateSteps));
                }
            }

            if (arsTmpltIdTrans.size() > 0) {
                // Tag info of the uploaded slides is saved before the transfer starts.
                SlideTagManager.getInstance().saveUploadTagInfo(arsTmpltIdTrans);
                Intent intent = new Intent(getBaseContext(), DownUpProgressActivity.class);
                intent.putExtra("PageType", YouFrameDefine.PG_SL_MGMT_SL_UPLOAD);
                Bundle bdl = new Bundle();
                bdl.putStringArrayList("TmpltIdList", arsTmpltIdTrans);
                bdl.putStringArrayList("TmpltTitleList", arsTitleTrans);
                bdl.putIntegerArrayList("TmpltStepList", arnSteps);
                intent.putExtras(bdl);
                startActivityForResult(intent, YouFrameDefine.PG_SL_MGMT_SL_UPLOAD);
                overridePendingTransition(mbLandscape ? R.anim.right_slide_in:R.anim.bottom_silde_in, R.anim.lefe_slide_out);
            }
        } else if (mnSelectedTab ==1 || mnSelectedTab ==2)	{	//Image, Video
            ArrayList<String> arPath = new ArrayList<String>();
            ArrayList<String> arFileId = new ArrayList<String>();

            for (int i=0; i<adapter.getCount(); i++) {
                if (adapter.getCheckedAt(i) == 1) {
                    ViewerFileData fileData = adapter.getFileDataItem(i);
                    if (fileData != null) {
                        // Inside a folder each checked cell is one file. On base pages a checked
                        // folder expands to all its files (-1).
                        if (mPageType != YouFrameDefine.PG_SL_MGMT_EDTR_TAG && mPageType != YouFrameDefine.PG_SL_MGMT_VIEWER_TAG) {
                            arPath.add(fileData.file_folder + fileData.file_name);
                            arFileId.add(fileData.file_thumbnail);
                        } else {
                            ArrayList<ViewerFileData> arViewerFileData = SlideTagManager.getInstance().getFileDataArray(mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG, mnSelectedTab, fileData.file_folder, -1);
                            if (arViewerFileData != null) {
                                for (int j=0; j<arViewerFileData.size(); j++) {
                                    ViewerFileData subFileData = arViewerFileData.get(j);
                                    if (subFileData != null) {
                                        arPath.add(subFileData.file_folder + subFileData.file_name);
                                        arFileId.add(subFileData.file_thumbnail);
                                    }
                                }
                                arViewerFileData.clear();
                            }
                        }
                    }
                }
            }

            // The transfer page starts only when a file was gathered.
            if (arPath.size() > 0) {
                Intent intent = new Intent(getBaseContext(), DownUpProgressActivity.class);
                intent.putExtra("PageType", YouFrameDefine.PG_FILE_MGR_UPLOAD);
                intent.putExtra("FileType", mnSelectedTab);
                intent.putStringArrayListExtra("PathArray", arPath);
                intent.putStringArrayListExtra("FileIdArray", arFileId);
                startActivityForResult(intent, YouFrameDefine.PG_FILE_MGR_UPLOAD);
                overridePendingTransition(mbLandscape ? R.anim.right_slide_in:R.anim.bottom_silde_in, R.anim.lefe_slide_out);
            }
        } else if (mnSelectedTab == 4)	{	//Font
            ArrayList<FontData> arFontData = new ArrayList<FontData>();

            // Checked fonts are passed whole, as parcelables.
            for (int i=0; i<adapter.getCount(); i++) {
                if (adapter.getCheckedAt(i) == 1) {
                    arFontData.add(adapter.getFontDataItem(i));
                }
            }

            if (arFontData.size() > 0) {
                Intent intent = new Intent(getBaseContext(), DownUpProgressActivity.class);
                intent.putExtra("PageType", YouFrameDefine.PG_FONT_MGR_UPLOAD);
                Bundle bdl = new Bundle();
                bdl.putParcelableArrayList("FontList", arFontData);
                intent.putExtras(bdl);

                startActivityForResult(intent, YouFrameDefine.PG_FONT_MGR_UPLOAD);
                overridePendingTransition(mbLandscape ? R.anim.right_slide_in:R.anim.bottom_silde_in, R.anim.lefe_slide_out);
            }
        } else if (mnSelectedTab == 5) {//Update
            String filename = null;
            // Only the first checked package is sent. uploadSelectedItems allows exactly one.
            for (int i=0; i<adapter.getCount(); i++) {
                if (adapter.getCheckedAt(i) == 1) {
                    ViewerFileData fileData = adapter.getFileDataItem(i);
                    if (fileData != null) {
                        filename = fileData.file_name;
                        break;
                    }
                }
            }

            if (filename != null) {
                Intent intent = new Intent(getBaseContext(), DownUpProgressActivity.class);
                intent.putExtra("PageType", YouFrameDefine.PG_APK_FILE_UPLOAD);
                intent.putExtra("UpdateFile", filename);
                intent.putExtra("UpdateType", mnUpdateType);
                startActivityForResult(intent, YouFrameDefine.PG_APK_FILE_UPLOAD);
                overridePendingTransition(mbLandscape ? R.anim.right_slide_in:R.anim.bottom_silde_in, R.anim.lefe_slide_out);
            }
        } else if (mnSelectedTab == 6)	{ //YouTube
            ArrayList<YouTubeVideoData> arYouTubeData = new ArrayList<YouTubeVideoData>();
            // Checked YouTube entries go through the file upload page with tab 6 as the file type.
            for (int i=0; i<adapter.getCount(); i++) {
                if (adapter.getCheckedAt(i) == 1) {
                    YouTubeVideoData youtubeData = adapter.getYouTubeDataItem(i);
                    if (youtubeData != null) {
                        arYouTubeData.add(youtubeData);
                    }
                }
            }

            if (arYouTubeData.size() > 0) {
                Intent intent = new Intent(getBaseContext(), DownUpProgressActivity.class);
                intent.putExtra("PageType", YouFrameDefine.PG_FILE_MGR_UPLOAD);
                intent.putExtra("FileType", mnSelectedTab);
                Bundle bdl = new Bundle();
                bdl.putParcelableArrayList("YouTubeDataArray", arYouTubeData);
                intent.putExtras(bdl);
                startActivityForResult(intent, YouFrameDefine.PG_FILE_MGR_UPLOAD);
                overridePendingTransition(mbLandscape ? R.anim.right_slide_in:R.anim.bottom_silde_in, R.anim.lefe_slide_out);
            }
        }
    }

    private void downloadSelectedItems() {
        // A confirmation is shown only when something is checked.
        if (adapter.getCheckedCount()!=0) {
            popupTemplateUpDownDel(1);
        }
    }
    private void __downloadSelectedItems() {
        if (mnSelectedTab == 0) {	//Template
            ArrayList<String> arsTmpltIdTrans = new ArrayList<String>();
            ArrayList<String> arsTitleTrans = new ArrayList<String>();
            ArrayList<Integer> arnSteps = new ArrayList<Integer>();
            ArrayList<TemplateData> arTemplateData;
            // On the viewer tag page, checked tag groups expand into the viewer's slides for
            // download.
            if (mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG && mnSlideSort == 1) arTemplateData = getSelectedTagGroupSlideData(false);
            else arTemplateData = getSelectedTagSlideData();

            for (int i=0; i<arTemplateData.size(); i++) {
                TemplateData templateData = arTemplateData.get(i);
                if (templateData != null) {
                    arsTmpltIdTrans.add(templateData.strTemplateID);
                    arsTitleTrans.add(templateData.strTemplateName);
                    arnSteps.add(getActualTmpltStep(templateData.nTemplateType, templateData.nTemplateSteps));
                }
            }

            if (arsTmpltIdTrans.size() > 0) {
                Intent intent = new Intent(getBaseContext(), DownUpProgressActivity.class);
                intent.putExtra("PageType", YouFrameDefine.PG_SL_MGMT_SL_DOWNLOAD);
                Bundle bdl = new Bundle();
                bdl.putStringArrayList("TmpltIdList", arsTmpltIdTrans);
                bdl.putStringArrayList("TmpltTitleList", arsTitleTrans);
                bdl.putIntegerArrayList("TmpltStepList", arnSteps);
                intent.putExtras(bdl);
                startActivityForResult(intent, YouFrameDefine.PG_SL_MGMT_SL_DOWNLOAD);
                overridePendingTransition(mbLandscape ? R.anim.right_slide_in:R.anim.bottom_silde_in, R.anim.lefe_slide_out);
            }
        } else if (mnSelectedTab ==1 || mnSelectedTab ==2)	{	//Image, Video
            ArrayList<String> arPath = new ArrayList<String>();
            ArrayList<String> arFileId = new ArrayList<String>();

            for (int i=0; i<adapter.getCount(); i++) {
                if (adapter.getCheckedAt(i) == 1) {
                    ViewerFileData fileData = adapter.getFileDataItem(i);
                    if (fileData != null) {
                        if (mPageType != YouFrameDefine.PG_SL_MGMT_EDTR_TAG && mPageType != YouFrameDefine.PG_SL_MGMT_VIEWER_TAG) {
                            arPath.add(fileData.file_folder + fileData.file_name);
                            arFileId.add(fileData.file_thumbnail);
                            // Each downloaded file's thumbnail is fetched now if missing, so it is
                            // on disk once the file arrives.
                            checkFileThumnailExist(fileData.file_thumbnail);
                        } else {
                            ArrayList<ViewerFileData> arViewerFileData = SlideTagManager.getInstance().getFileDataArray(mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG, mnSelectedTab, fileData.file_folder, -1);
                            if (arViewerFileData != null) {
                                for (int j=0; j<arViewerFileData.size(); j++) {
                                    ViewerFileData subFileData = arViewerFileData.get(j);
                                    if (subFileData != null) {
                                        arPath.add(subFileData.file_folder + subFileData.file_name);
                                        arFileId.add(subFileData.file_thumbnail);
                                        checkFileThumnailExist(subFileData.file_thumbnail);
                                    }
                                }
                                arViewerFileData.clear();
                            }
                        }
                    }
                }
            }

            if (arPath.size() > 0) {
                Intent intent = new Intent(getBaseContext(), DownUpProgressActivity.class);
                intent.putExtra("PageType", YouFrameDefine.PG_FILE_MGR_DOWNLOAD);
                intent.putExtra("FileType", mnSelectedTab);
                intent.putStringArrayListExtra("PathArray", arPath);
                intent.putStringArrayListExtra("FileIdArray", arFileId);
                startActivityForResult(intent, YouFrameDefine.PG_FILE_MGR_DOWNLOAD);
                overridePendingTransition(mbLandscape ? R.anim.right_slide_in:R.anim.bottom_silde_in, R.anim.lefe_slide_out);
            }
        } else if (mnSelectedTab == 4)	{	//Font
            ArrayList<FontData> arFontData = new ArrayList<FontData>();

            for (int i=0; i<adapter.getCount(); i++) {
                if (adapter.getCheckedAt(i) == 1) {
                    FontData fontData = adapter.getFontDataItem(i);
                    if (fontData != null) {
                        arFontData.add(fontData);
                        checkFontThumnailExist(fontData.msFileName);
                    }
                }
            }

            if (arFontData.size() > 0) {
                Intent intent = new Intent(getBaseContext(), DownUpProgressActivity.class);
                intent.putExtra("PageType", YouFrameDefine.PG_FONT_MGR_DOWNLOAD);
                Bundle bdl = new Bundle();
                bdl.putParcelableArrayList("FontList", arFontData);
                intent.putExtras(bdl);

                startActivityForResult(intent, YouFrameDefine.PG_FONT_MGR_DOWNLOAD);
                overridePendingTransition(mbLandscape ? R.anim.right_slide_in:R.anim.bottom_silde_in, R.anim.lefe_slide_out);
            }
        } else if (mnSelectedTab == 5) {//Update
            // The update tab downloads without any selection. The progress page decides what to
            // fetch.
            Intent intent = new Intent(getBaseContext(), DownUpProgressActivity.class);
            intent.putExtra("PageType", YouFrameDefine.PG_APK_FILE_DOWNLOAD);
            startActivityForResult(intent, YouFrameDefine.PG_APK_FILE_DOWNLOAD);
            overridePendingTransition(mbLandscape ? R.anim.right_slide_in:R.anim.bottom_silde_in, R.anim.lefe_slide_out);
        } else if (mnSelectedTab == 6)	{ //YouTube
            ArrayList<YouTubeVideoData> arYouTubeData = new ArrayList<YouTubeVideoData>();
            for (int i=0; i<adapter.getCount(); i++) {
                if (adapter.getCheckedAt(i) == 1) {
                    YouTubeVideoData youtubeData = adapter.getYouTubeDataItem(i);
                    if (youtubeData != null) {
                        arYouTubeData.add(youtubeData);
                    }
                }
            }

            if (arYouTubeData.size() > 0) {
                Intent intent = new Intent(getBaseContext(), DownUpProgressActivity.class);
                intent.putExtra("PageType", YouFrameDefine.PG_FILE_MGR_DOWNLOAD);
                intent.putExtra("FileType", mnSelectedTab);
                Bundle bdl = new Bundle();
                bdl.putParcelableArrayList("YouTubeDataArray", arYouTubeData);
                intent.putExtras(bdl);
                startActivityForResult(intent, YouFrameDefine.PG_FILE_MGR_DOWNLOAD);
                overridePendingTransition(mbLandscape ? R.anim.right_slide_in:R.anim.bottom_silde_in, R.anim.lefe_slide_out);
            }
        }
    }

    private void checkFileThumnailExist(String msThumbnail) {
        String transferFilePath = null;
        // Image and video thumbnails live in separate download folders.
        if (mnSelectedTab == 1) {	//Image
            transferFilePath = msdCardPath + "/YouFrameDevice/TemplateDownload/Image/" + msThumbnail;
        } else if (mnSelectedTab == 2){ //Video
            transferFilePath = msdCardPath + "/YouFrameDevice/TemplateDownload/Video/" + msThumbnail;
        }

        // Only missing thumbnails are requested. The flag keeps the fetch alive through the next
        // onPause.
        if (YouFrameUtils.FileExists(transferFilePath) == false) {
            if (mSocketThread != null) {
                mbTransferThumbDownloading = true;

                if (mnSelectedTab == 1) {	//Image
                    // 65535 goes in place of a grid index, since no cell waits for this file.
                    mSocketThread.downloadViewerThumbnail(msThumbnail, 65535, 0, 20);
                } else if (mnSelectedTab == 2){ //Video
                    mSocketThread.downloadViewerThumbnail(msThumbnail, 65535, 0, 21);
                }
            }
        }
    }

    private void checkFontThumnailExist(String msThumbnail) {
        // Font thumbnails are requested by their local path and country code, type 22.
        String transferFilePath = YouFrameFontUtils.getFontThumbnailPath(msThumbnail, mLocale, msdCardPath + "/YouFrameDevice/Fonts/Thumbnail/", true);
        if (YouFrameUtils.FileExists(transferFilePath) == false) {
            if (mSocketThread != null) {
                mbTransferThumbDownloading = true;
                mSocketThread.downloadViewerThumbnail(transferFilePath, 65535, mnCountryCode, 22);
            }
        }
    }

    private void deleteSelectedItems() {
        // A confirmation is shown only when something is checked.
        if (adapter.getCheckedCount()!=0) {
            popupTemplateUpDownDel(2);
        }
    }

    private void __deleteSelectedItems() {
        if (mnSelectedTab == 0) {        // Template
            // The previous list is cleared before it is replaced.
            if (marTemplateDataDelete != null) {
                marTemplateDataDelete.clear();
            }

            // On tag pages, checked groups expand into their slides. Elsewhere, checked cells with
            // ids are taken.
            if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG && mnSlideSort == 1) marTemplateDataDelete = getSelectedTagGroupSlideData(true);
            else if (mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG && mnSlideSort == 1) marTemplateDataDelete = getSelectedTagGroupSlideData(false);
            else marTemplateDataDelete = getSelectedTagSlideData();
            // No slide with an id was checked, so nothing is done.
            if (marTemplateDataDelete.size() == 0) {
                return;
            }

            // Deleting tag groups also deletes those tags, applied once afterwards.
            if ((mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG || mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG) && mnSlideSort == 1) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (adapter.getCheckedAt(i) == 1) {
                        TemplateGroupData groupData = (TemplateGroupData) adapter.getItem(i);
                        if (groupData != null) {
                            SlideTagManager.getInstance().deleteTag(mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG, groupData.strGroupName, false);
                        }
                    }
                }
                SlideTagManager.getInstance().onAfterTagChange(mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG);
            }

            // Editor pages delete on the phone and rebuild at once.
            if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG || mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL) {
                deleteLocalSlideData(marTemplateDataDelete);
                mbSlideFileAddDeleted = true;
                initGridView();
            } else {
                // Viewer pages ask the device. The request goes out now if the socket is ready, or
                // later through onReady's message 1.
                if (mbRemoveRequesting == false) {
                    mbRemoveRequesting = true;
                    m_BusyUiHandler.sendEmptyMessage(1);
                    mnSocketWaitMode = YouFrameDefine.SOCK_WAIT_REMOVE_SL;

                    if (startSocketThread()) {
                        mSocketHandler.sendEmptyMessage(1);
                    }
                }
            }
        } else if (mnSelectedTab ==1 || mnSelectedTab ==2)	{	//Image , Video
            // The list is reused between deletes and filled with the full path of each file.
            if (marFilePathDelete == null) {
                marFilePathDelete = new ArrayList<String>();
            } else {
                marFilePathDelete.clear();
            }

            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getCheckedAt(i) == 1) {
                    ViewerFileData fileData = adapter.getFileDataItem(i);
                    if (fileData != null) {
                        if (mPageType != YouFrameDefine.PG_SL_MGMT_EDTR_TAG && mPageType != YouFrameDefine.PG_SL_MGMT_VIEWER_TAG) {
                            marFilePathDelete.add(fileData.file_folder + fileData.file_name);
                        } else {
                            ArrayList<ViewerFileData> arViewerFileData = SlideTagManager.getInstance().getFileDataArray(mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG, mnSelectedTab, fileData.file_folder, -1);
                            if (arViewerFileData != null) {
                                for (int j=0; j<arViewerFileData.size(); j++) {
                                    ViewerFileData subFileData = arViewerFileData.get(j);
                                    if (subFileData != null) {
                                        marFilePathDelete.add(subFileData.file_folder + subFileData.file_name);
                                    }
                                }
                                arViewerFileData.clear();
                            }
                        }
                    }
                }
            }

            // Nothing gathered, so nothing is done.
            if (marFilePathDelete.size() == 0) {
                return;
            }

            if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG || mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL) {
                deleteLocalFileData(marFilePathDelete);
                // Local deletes are also recorded in SlideTagManager's backup of deleted paths.
                SlideTagManager.getInstance().addAllToFilePathDeleteBackup(marFilePathDelete);
                initGridView();
            } else {
                // Viewer files go through the socket, like slide removals.
                if (mbRemoveRequesting == false) {
                    mbRemoveRequesting = true;
                    m_BusyUiHandler.sendEmptyMessage(1);
                    mnSocketWaitMode = YouFrameDefine.SOCK_WAIT_REMOVE_FILE;

                    if (startSocketThread()) {
                        mSocketHandler.sendEmptyMessage(1);
                    }
                }
            }
        } else if (mnSelectedTab == 6) {	//YouTube
            // Checked YouTube entries are gathered for either path.
            ArrayList<YouTubeVideoData> arNewYouTubeVideoData = new ArrayList<YouTubeVideoData>();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getCheckedAt(i) == 1) {
                    arNewYouTubeVideoData.add(adapter.getYouTubeDataItem(i));
                }
            }

            if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG || mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL) {
                if (YouTubeShareVideoHelper.getInstance().isInited() == false) {
                    YouTubeShareVideoHelper.getInstance().init(getBaseContext());
                }

                // On editor pages the share info is removed locally and the grid rebuilt.
                YouTubeShareVideoHelper.getInstance().removeYouTubeShareInfo(arNewYouTubeVideoData);
                initGridView();
            } else {
                if (mbRemoveRequesting == false) {
                    mbRemoveRequesting = true;
                    m_BusyUiHandler.sendEmptyMessage(1);
                    // Viewer pages keep the list until the reply, which removes it locally on
                    // success.
                    marYouTubeDataDelete = arNewYouTubeVideoData;
                    mnSocketWaitMode = YouFrameDefine.SOCK_WAIT_REMOVE_YOUTUBE;

                    if (startSocketThread()) {
                        mSocketHandler.sendEmptyMessage(1);
                    }
                }
            }
        } else if (mnSelectedTab == 4) {	//Font
            if (marFontNameDelete != null) {
                marFontNameDelete.clear();
            } else {
                marFontNameDelete = new ArrayList<String>();
            }

            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getCheckedAt(i) == 1) {
                    FontData fontData = adapter.getFontDataItem(i);
                    if (fontData != null) {
                        marFontNameDelete.add(fontData.msFileName);
                    }
                }
            }

            if (marFontNameDelete.size() == 0) {
                return;
            }

            // Editor pages delete the font files directly.
            if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG || mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL) {
                deleteLocalFontData(marFontNameDelete);
                initGridView();
            } else {
                if (mbRemoveRequesting == false) {
                    mbRemoveRequesting = true;
                    m_BusyUiHandler.sendEmptyMessage(1);
                    mnSocketWaitMode = YouFrameDefine.SOCK_WAIT_REMOVE_FONT;

                    if (startSocketThread()) {
                        mSocketHandler.sendEmptyMessage(1);
                    }
                }
            }

        } else if (mnSelectedTab == 5) {	// Update
            if (marFilePathDelete == null) {
                marFilePathDelete = new ArrayList<String>();
            } else {
                marFilePathDelete.clear();
            }

            // Update packages live under the Update folder. Only checked items with a file name
            // are taken.
            String msFilePart = msdCardPath + "/YouFrameDevice/Update/";
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getCheckedAt(i) == 1) {
                    ViewerFileData fileData = adapter.getFileDataItem(i);
                    if (fileData != null && fileData.file_name != null) {
                        marFilePathDelete.add(msFilePart + fileData.file_name);
                    }
                }
            }

            if (marFilePathDelete.size() == 0) {
                return;
            }

            // Update deletes are always local. The layout is reapplied before the grid reloads.
            deleteLocalFileData(marFilePathDelete);
            mbSlideFileAddDeleted = true;
            initViewUI();
            initGridView();
        }
    }

	/**
	 * One entry of the device's removal reply: the item id and its ack, where 1 means removed.
	 */
	private class ResponseItem
	{
		public String item_id = null;
		public int item_ack = 0;
		public ResponseItem()
		{}
	};
	
	// 삭제한 슬라이드들의 YouFrameDevice/SaveTemplate 폴더안의 Slide데이터를 삭제한다
	private void deleteLocalSlideData(ArrayList<TemplateData> arTemplateDataDelete)
	{
		// An empty list changes nothing and does not touch the saved folder data.
		if (arTemplateDataDelete == null || arTemplateDataDelete.size() == 0)
			return;

		// "내 슬라이드" 목록을 로드한다
		loadMyForlderData();

		// The tag manager's editor slide list is updated and saved only if an entry was removed.
		SlideTagManager slideTagMan = SlideTagManager.getInstance();
		boolean bNeedSave = false;
		
		// Each slide has its own folder under SaveTemplate, named by template id.
		String strSaveTemplateFolder = msdCardPath + "/YouFrameDevice/SaveTemplate/";
		for (int i = 0; i < arTemplateDataDelete.size(); i++)
		{
			TemplateData templateData = arTemplateDataDelete.get(i);
			if (templateData != null && templateData.strTemplateID != null && templateData.strTemplateID.length() != 0)
			{
				String strSlidePath = strSaveTemplateFolder + templateData.strTemplateID;
				// Removes the slide's folder with its contents, then its folder list entries and
				// file manager record.
				YouFrameUtils.removeDir(strSlidePath);
				
				// "내 슬라이드" 목록에 templateData.strTemplateID로 된 요소들을 삭제한다
				deleteMyForlderData(templateData);

				// 뷰정보데이터 정보파일에서도 삭제한다
				if (slideTagMan.deleteEditorSlideFromFileManager(templateData.strTemplateID))
					bNeedSave = true;
			}
		}

		// The folder list is written back even when no entry matched.
		TemplateMySlideParser.saveMySlideFolderDataList(msdCardPath, marTemplateFolderData);
	
		if (bNeedSave)
			slideTagMan.saveSavedSlideDataEditor();
	}
	
	// "내 슬라이드" 목록을 로드한다
	private void loadMyForlderData()
	{
		// "내 슬라이드" 목록을 로드한다
		if (marTemplateFolderData == null)
		{
			// "내 슬라이드" 목록을 불러들인다
			String strFilePath = msdCardPath + "/YouFrameDevice/SaveTemplate/" + "myslidedata2.xml";
			// A missing or unreadable file leaves an empty list, so later edits and saves still
			// work.
			if (YouFrameUtils.FileExists(strFilePath))
			{
				TemplateMySlideParser templateMySlideParser = new TemplateMySlideParser();
				if (templateMySlideParser.Parse(strFilePath))
					marTemplateFolderData = templateMySlideParser.getTemplateFolderDataArray();
			}

			// "내 슬라이드" 목록을 불러들이지 못한 경우 비여있는 배렬을 얻는다
			if (marTemplateFolderData == null)
				marTemplateFolderData = new ArrayList<TemplateFolderData>();
		}
	}

	// TemplateData값과 부합되는 "내 슬라이드" 목록의 요소들을 삭제한다
	private void deleteMyForlderData(TemplateData templateData)
	{
		// Every folder is searched, since one slide may appear in several folders.
		if (marTemplateFolderData == null || templateData == null)
			return;
		
		for (int i = 0; i < marTemplateFolderData.size(); i++)
		{
			TemplateFolderData templateFolderData = marTemplateFolderData.get(i);
			if (templateFolderData == null)
				continue;
			
			// Walks backwards so removals do not skip the next entry.
			for (int j = templateFolderData.arSubItemFolderData.size() - 1; j >= 0; j--)
			{
				SubItemFolderData subItemFolderData = templateFolderData.arSubItemFolderData.get(j);
				if (subItemFolderData != null && templateData.strTemplateID.equals(subItemFolderData.strTemplateID))
					templateFolderData.arSubItemFolderData.remove(j);
			}
		}
	}
	
	// 글자체삭제를 적용한다
	private void deleteLocalFontData(ArrayList<String> arFontNameDelete)
	{
		// Each named font file under Fonts is removed if present; null or empty names are skipped.
		if (arFontNameDelete == null)
			return;

		// 단말기의 원천폰트파일들을 삭제한다
		String strFontFoler = msdCardPath + "/YouFrameDevice/Fonts/";
		for (int i = 0; i < arFontNameDelete.size(); i++)
		{
			String sFontName = arFontNameDelete.get(i);
			if (sFontName != null && sFontName.length() != 0)
			{
				String strFontSDPath = strFontFoler + sFontName;
				if (YouFrameUtils.FileExists(strFontSDPath))
					YouFrameUtils.removeFile(strFontSDPath);
			}
		}
	}

	// 파일삭제를 적용한다
	private void deleteLocalFileData(ArrayList<String> arFilePathDelete)
	{
		// Each path that exists is removed; null or empty paths are skipped.
		if (arFilePathDelete == null)
			return;

		// 단말기의 해당 파일들을 삭제한다
		for (int i = 0; i < arFilePathDelete.size(); i++)
		{
			String sFilePath = arFilePathDelete.get(i);
			if (sFilePath != null && sFilePath.length() != 0)
			{
				if (YouFrameUtils.FileExists(sFilePath))
					YouFrameUtils.removeFile(sFilePath);
			}
		}
	}

	private void requestRemoveSlide()
	{
		// Builds a request listing each template id, for example
		// <template><template_id>T1</template_id></template>, inside the YouFrame root.
		if (marTemplateDataDelete == null)
			return;
		
		StringBuffer strTemplateRemoveRequestListXML = new StringBuffer();
		strTemplateRemoveRequestListXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		strTemplateRemoveRequestListXML.append("<YouFrame version=\"0.1\" xmlns:jallabex=\"http://jallabex.com/\">\n");

		for (int i = 0; i < marTemplateDataDelete.size(); i++)
		{
			TemplateData templateData = marTemplateDataDelete.get(i);
			// Entries without an id are left out of the request.
			if (templateData != null && templateData.strTemplateID.length() != 0)
			{
				strTemplateRemoveRequestListXML.append("\t<template>\n");

				strTemplateRemoveRequestListXML.append("\t\t<template_id>");
				strTemplateRemoveRequestListXML.append(YouFrameUtils.makeXmlString(templateData.strTemplateID));
				strTemplateRemoveRequestListXML.append("</template_id>\n");

				strTemplateRemoveRequestListXML.append("\t</template>\n");
			}
		}
		
		strTemplateRemoveRequestListXML.append("</YouFrame>");
		final String strXML = strTemplateRemoveRequestListXML.toString();
		// The request is sent by switching the socket thread's state. The reply comes back through
		// onReturnValue.
		if (mSocketThread != null)
			mSocketThread.setThreadState(CommandType.COMMAND_REQUEST_REMOVE_TEMPLATE, strXML, null);
	}

	private boolean requestRemoveFile()
	{
		// Returns whether a request went out. doPendingSocketJob clears the busy state when it did
		// not.
		if (marFilePathDelete != null && mSocketThread != null)
			return mSocketThread.requestFileRemove(marFilePathDelete);
		
		return false;
	}
	
	private void requestRemoveFont()
	{
		// Does nothing without names or a socket.
		if (marFontNameDelete == null || mSocketThread == null)
			return;

		mSocketThread.requestFontRemove(marFontNameDelete);
	}
	
	// 자체구축서버에 대한 삭제요청후의 동작을 진행한다
	private void onRemoveResponse()
	{
		// The YouTube reply is a single flag: "1" removes the entries locally and rebuilds,
		// anything else shows the failure message.
		if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_REMOVE_YOUTUBE)
		{
			if (mRemoveResponse != null && mRemoveResponse.equals("1"))
			{
				SlideTagManager.getInstance().deleteViewerYouTube(marYouTubeDataDelete);
				initGridView();
			}
			else
				popupRemoveResponseMsg();
		}
		else
		{
			// Other replies list items with acks. A null or unreadable reply gives no list and
			// nothing is applied.
			ArrayList<ResponseItem> arResponseItem = parseResponse(mRemoveResponse);
			if (arResponseItem != null)
			{
				// Acked items are dropped, so the items left are the failures.
				for (int i = arResponseItem.size() - 1; i >= 0; i--)
				{
					ResponseItem item = arResponseItem.get(i);
					if (item != null && item.item_ack == 1)
						arResponseItem.remove(i);
				}
				
				// Failed items are taken out of the local lists. If nothing succeeded, the message
				// is shown and the method stops.
				if (arResponseItem.size() > 0)
				{
					// 자체구축서버로부터 돌려받은 응답에 근거하여 진행해야할것들을 진행한다
					if (applyResponseFailedItem(arResponseItem) == false)
					{
						arResponseItem.clear();
						return;
					}
				}
				
				// The local records then drop only the items the device removed.
				if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_REMOVE_SL)
				{
					SlideTagManager.getInstance().deleteViewerSlideFromFileManager(marTemplateDataDelete);
					mbSlideFileAddDeleted = true;
				}
				else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_REMOVE_FILE)
					SlideTagManager.getInstance().deleteViewerFileFromFileManager(marFilePathDelete, mnSelectedTab);
				else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_REMOVE_FONT)
					saveViewerFontData(marFontNameDelete);
				
				// 그리드뷰를 다시 띄운다
				initGridView();
				// Partial failure is reported after the grid is rebuilt.
				if (arResponseItem.size() > 0)
				{
					popupRemoveResponseMsg();
					arResponseItem.clear();
				}
			}
		}
	}
	
	private void popupRemoveResponseMsg()
	{
		LinearLayout loTitle = (LinearLayout)View.inflate(this, R.layout.popup_title, null);
		TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null)
			tvTitle.setText(R.string.remove_slides);

		LinearLayout loBody = (LinearLayout)View.inflate(this, R.layout.popup_body_text, null);
		TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
		if (tvText != null)
		{
			// The message names slides or files by the removal kind.
			if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_REMOVE_SL)
				tvText.setText(R.string.remove_slides_msg);
			else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_REMOVE_FILE ||
					mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_REMOVE_YOUTUBE ||
					mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_REMOVE_FONT)
				tvText.setText(R.string.remove_file_msg);
		}

		new AlertDialog.Builder(this).setCustomTitle(loTitle).setView(loBody)
		.setPositiveButton(getResources().getString(R.string.popup_ok),
			new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
        		{}
    		})
	    .show();
	}
	
	// 글자체를 삭제한 후 남은 글자체목록을 FontInfo.xml에 보관한다
	private void saveViewerFontData(ArrayList<String> arFontNameDelete)
	{
		// Nothing removed means the file is left as it is.
		if (arFontNameDelete == null || arFontNameDelete.size() == 0)
			return;
		
		// The current adapter's fonts, minus the removed ones, become the new FontInfo.xml.
		String sdXmlPath = msdCardPath + "/YouFrameDevice/Fonts/" + "FontInfo.xml";
		// ***** 글자체데재를 리용자료구조에서 구축한다 *****
		StringBuffer strFontListXML = new StringBuffer();
		strFontListXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		strFontListXML.append("<YouFrame version=\"0.1\" xmlns:jallabex=\"http://jallabex.com/\">\n");
		strFontListXML.append("<font_list_id></font_list_id>\n");

		// Items without a file name are left out.
		for (int i = 0; i < adapter.getCount(); i++)
		{
			FontData font = adapter.getFontDataItem(i);
			if (font == null || font.msFileName == null)
				continue;

			// Linear search. Each font is compared with every removed name.
			boolean bFound = false;
			for (int j = 0; j < arFontNameDelete.size(); j++)
			{
				if (font.msFileName.equals(arFontNameDelete.get(j)) == true)
				{
					bFound = true;
					break;
				}
			}
			
			if (bFound == false)
			{
				strFontListXML.append("\t<item>\n");

				// ***** font_name *****
				String strValLocal = YouFrameUtils.makeXmlString(font.msFileName);
				// font_name holds the file name and font_title the title, as in the viewer's list
				// that FontInfoListXMLParser reads back.
				strFontListXML.append("\t\t<" + "font_name" + ">" + strValLocal + "</" + "font_name" + ">\n");
		    			
				// ***** font_title *****
				strValLocal = YouFrameUtils.makeXmlString(font.msFontTitle);
				strFontListXML.append("\t\t<" + "font_title" + ">" + strValLocal + "</" + "font_title" + ">\n");
		    			
				// ***** font_size *******
				strValLocal = "" + font.msFileSize;
				// Size and date are written as the text the adapter holds.
				strFontListXML.append("\t\t<" + "font_size" + ">" + strValLocal + "</" + "font_size" + ">\n");
	    			    			
				// ***** font_date *******
				strValLocal = "" + font.msFileDate;
				strFontListXML.append("\t\t<" + "font_date" + ">" + strValLocal + "</" + "font_date" + ">\n");

				strFontListXML.append("\t</item>\n");
			}
		}

		strFontListXML.append("</YouFrame>");

		final String strXML = strFontListXML.toString();
		// The text is encoded as UTF-8 to match the XML declaration.
		byte[] xmlbyte = null;
		try {
			xmlbyte = strXML.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			DebugLog.elog(e.toString());
			return;
		}

		// The old file is removed first, then the new content is written in one buffered write.
		try{
			// 기존의 FontInfo.xml 파일을 삭제한다
			YouFrameUtils.removeFile(sdXmlPath);

			// ***** 글자체데재를 FontInfo.xml 파일에 보관한다 *****
			FileOutputStream fos = new FileOutputStream(new File(sdXmlPath));
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			bos.write(xmlbyte);
			bos.flush();
			bos.close();
		}catch (UnsupportedEncodingException e) {
			DebugLog.elog(e.toString());
		}catch (FileNotFoundException e) {
			DebugLog.elog(e.toString());
		}catch (IOException e) {
			DebugLog.elog(e.toString());
		}
	}
	
	// 자체구축서버로부터 돌려받은 응답에 근거하여 진행해야할것들을 진행한다
	private boolean applyResponseFailedItem(ArrayList<ResponseItem> arResponseItem)
	{
		// Called only with failed items. An empty list means nothing to apply.
		if (arResponseItem == null || arResponseItem.size() == 0)
			return false;
		
		if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_REMOVE_SL)
		{
			if (marTemplateDataDelete == null || marTemplateDataDelete.size() == 0)
				return false;
			
			// Removes each slide the device failed on. For example, deleting [A,B,C] with B failed
			// leaves [A,C] for the local update.
			for (int i = marTemplateDataDelete.size() - 1; i >= 0; i--)
			{
				TemplateData data = marTemplateDataDelete.get(i);
				if (data == null || data.strTemplateID == null)
					continue;
				
				boolean bFound = false;
				for (int j = 0; j < arResponseItem.size(); j++)
				{
					if (data.strTemplateID.equals(arResponseItem.get(j).item_id) == true)
					{
						bFound = true;
						break;
					}
				}

				if (bFound == true)
					marTemplateDataDelete.remove(i);
			}

			// When every slide failed there is nothing to apply locally, so only the message is
			// shown.
			if (marTemplateDataDelete.size() == 0)
			{
				popupRemoveResponseMsg();
				return false;
			}
		}
		else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_REMOVE_FILE)
		{
			if (marFilePathDelete == null || marFilePathDelete.size() == 0)
				return false;

			if (marFilePathDelete.size() == 0)
			{
				popupRemoveResponseMsg();
				return false;
			}
		}
		else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_REMOVE_FONT)
		{
			if (marFontNameDelete == null || marFontNameDelete.size() == 0)
				return false;

			// Fonts the device failed on are kept out of the local rewrite.
			for (int i = marFontNameDelete.size() - 1; i >= 0; i--)
			{
				String sFontName = marFontNameDelete.get(i);
				if (sFontName == null)
					continue;
				
				boolean bFound = false;
				for (int j = 0; j < arResponseItem.size(); j++)
				{
					if (sFontName.equals(arResponseItem.get(j).item_id) == true)
					{
						bFound = true;
						break;
					}
				}

				if (bFound == true)
					marFontNameDelete.remove(i);
			}

			if (marFontNameDelete.size() == 0)
			{
				popupRemoveResponseMsg();
				return false;
			}
		}
		
		return true;
	}
	
	// 자체구축서버로부터의 응답마당을 파식한다
	private ArrayList<ResponseItem> parseResponse(String strXML)
	{
		// Returns null for a null reply, and otherwise a list, which is empty if parsing failed.
		ArrayList<ResponseItem> arResponseItem = null;
		if (strXML == null)
			return arResponseItem;

		String item_tag = null;
		String id_tag = null;
		String ack_tag = null;

		// 요청종류에 따라 ack-tag와 id-tag를 설정한다
		if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_REMOVE_SL)
		{
			// Tag names depend on the removal kind, for example template, template_id and
			// template_remove_ack for slides.
			item_tag = "template";
			id_tag = "template_id";
			ack_tag = "template_remove_ack";
		}
		else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_REMOVE_FILE)
		{
			item_tag = "item";
			id_tag = "font_name";
			ack_tag = "font_remove_ack";
		}
		else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_REMOVE_FONT)
		{
			item_tag = "item";
			id_tag = "font_name";
			ack_tag = "font_remove_ack";
		}

        arResponseItem = new ArrayList<ResponseItem>();

        InputStream serverAddressInputStream = null;
		try{
			int eventType; 
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
  			XmlPullParser xpp = factory.newPullParser();

  			ResponseItem responseItem = null;
  			String id_name = null;
			// Parses the reply string as UTF-8 bytes.
			serverAddressInputStream = new ByteArrayInputStream(strXML.getBytes("UTF-8"));
			xpp.setInput(serverAddressInputStream, null);
			eventType = xpp.getEventType(); 
			// Walks events until the document ends. Only START_TAG and TEXT events carry meaning
			// here.
			while(eventType != XmlPullParser.END_DOCUMENT) 
			{ 
				switch(eventType)
				{
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				// Remembers the last opened tag. The next TEXT event is read as its content.
				case XmlPullParser.START_TAG:
					id_name = xpp.getName(); 
					break;
				// Text right after an item's start tag, such as the newline before its first
				// child, creates the item. This relies on whitespace or text following that tag.
				case XmlPullParser.TEXT:
					String strValue = xpp.getText();
					if (id_name != null && strValue != null)
					{
						// For example,
						// <template>\n<template_id>T1</template_id><template_remove_ack>1</template_remove_ack></template>
						// gives item T1 with ack 1.
						if (id_name.equals(item_tag) == true)
						{
			            	responseItem = new ResponseItem();
			            	arResponseItem.add(responseItem);
						}
						else if (id_name.equals(id_tag) == true)
						{
							if (responseItem != null)
							{
								// Only the first id text of an item is kept.
								if (responseItem.item_id == null)
			            			responseItem.item_id = strValue;
							}
						}
						else if (id_name.equals(ack_tag) == true)
						{
							// The ack closes the item, so later text cannot change it. An ack
							// before any id is ignored.
							if (responseItem != null && responseItem.item_id != null)
							{
		        				int nSafeValue = YouFrameUtils.getSafeInteger(strValue);
		        				responseItem.item_ack = nSafeValue;
		        				responseItem = null;
		        			}
						}
					}
					// Cleared after each text, so whitespace after an end tag is not read as
					// content.
					id_name = null;
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xpp.next(); 
			}
		}catch(Exception e){
			// A parse error keeps the items read so far.
			DebugLog.elog(e.toString());
		}finally
		{
			if (serverAddressInputStream != null)
			{
				try {
					serverAddressInputStream.close();
				} catch (IOException e) {
					DebugLog.elog(e.toString());
				}
			}
		}
		
		return arResponseItem;
	}
	
	// 그리드에서 사용자가 선택한 태그를 가지고있는 슬라이드데이터들을 얻는다
	private ArrayList<TemplateData> getSelectedTagGroupSlideData(boolean bEditorTag)
	{
        // Checked tag groups are expanded into their slides. A slide in several checked tags is
        // listed once.
        ArrayList<TemplateData> arTemplateData = new ArrayList<TemplateData>();
        
        for (int i = 0; i < adapter.getCount(); i++)
        {
        	// Unchecked cells are skipped.
        	if (adapter.getCheckedAt(i) != 1)
        		continue;
        	
        	TemplateGroupData tagGroupInfo = (TemplateGroupData)adapter.getItem(i);
        	if (tagGroupInfo == null)
        		continue;

            // Slides carrying this tag, from the editor or the viewer set.
            ArrayList<TemplateData> arTemplateDataTmp =
            	SlideTagManager.getInstance().getTagTemplateDataArray(bEditorTag, tagGroupInfo.nGroupID, tagGroupInfo.strGroupName);
            if (arTemplateDataTmp == null)
            	continue;
            
            // The first group is taken whole. Later groups add only ids not yet present.
            if (arTemplateData.size() == 0)
            	arTemplateData.addAll(arTemplateDataTmp);
            else
            {
                for (int j = 0; j < arTemplateDataTmp.size(); j++)
                {
                	TemplateData templateDataTmp = arTemplateDataTmp.get(j);
                	if (templateDataTmp == null)
                		continue;
                	
                	// 이미 포함된 슬라이드인가를 검사하여 중복되지 않도록 한다
                	boolean bFound = false;
                    // Linear search by template id.
                    for (int k = 0; k < arTemplateData.size(); k++)
                    {
                     	TemplateData templateData = arTemplateData.get(k);
                     	if (templateData != null && templateData.strTemplateID != null)
                     	{
                     		if (templateData.strTemplateID.equals(templateDataTmp.strTemplateID) == true)
                     		{
                     			bFound = true;
                     			break;
                     		}
                     	}
                    }
                    
                	if (bFound == false)
                    	arTemplateData.add(templateDataTmp);
                }
            }
        }
        
        return arTemplateData;
	}
	
	// 그리드에서 사용자가 선택한 슬라이드데이터들을 얻는다
	private ArrayList<TemplateData> getSelectedTagSlideData()
	{
        // Each checked cell that has an id becomes a TemplateData for transfer or deletion.
        ArrayList<TemplateData> arTemplateData = new ArrayList<TemplateData>();
        
        for (int i = 0; i < adapter.getCount(); i++)
        {
        	if (adapter.getCheckedAt(i) != 1)
        		continue;
        	
        	TemplateTypeData templateTypeData = (TemplateTypeData)adapter.getItem(i);
        	// Padding cells (998) are skipped.
        	if (templateTypeData == null || templateTypeData.nTemplateGroup == 998 || templateTypeData.nTemplateType == 998)
        		continue;
        	
        	// Built-in type cells have "" and are skipped, so only saved slides are taken.
        	String sId = marTmpltId.get(i);
        	if (sId == null || sId.length() == 0)
        		continue;
        	
        	// Name, dates and other fields stay empty. Only the id, type, group, steps and file
        	// name are filled.
        	TemplateData templateData = new TemplateData(marTmpltId.get(i), "", templateTypeData.nTemplateType,
            	templateTypeData.nTemplateGroup, 0, 0, templateTypeData.nTemplateSteps, "", templateTypeData.strTemplateFileName, "");
        	
        	arTemplateData.add(templateData);
        }
        
        return arTemplateData;
	}
	
	// 전개창의 오유화면슬라이드들의 축소화상들을 제작한다
	public void MakeThumbnailViewerSlide()
	{
		// Viewer pages with multiple sockets: every cell without a loaded thumbnail is queued,
		// asking the device for missing files and ignoring the 60 cap.
		for (int i = adapter.getCurAddedBmpSize(); i < adapter.getCount(); i++)
		{
			if (mStopThread == true)
				return;
			
			GridItemView2 stvResultSlide = null;
			try {
				stvResultSlide = (GridItemView2)mGridView.findViewById(i);
			} catch (Exception e) {
				continue;
			}
			
			// Cells on screen that already show a thumbnail are skipped. Cells off screen are
			// queued.
			if (stvResultSlide != null && stvResultSlide.isThumbnailLoaded() == true)
				continue;
			
			// The cap is skipped (false would apply it) and device requests are allowed.
			requestMakeThumbnail(i, true, true);
		}

		// 축소화상요청이 끝났음을 핸들러에 알린다
		m_ParsingHandler.sendEmptyMessage(5);
	}

	// 축소화상을 제작한다
	public void MakeThumbnail()
	{
		// Runs on ThumbnailThread, which may start after initGridView. Nothing is queued without
		// an adapter and grid.
		if (adapter == null || mGridView == null)
			return;

		// 다중소켓을 지원하는 전개창 페이지일때에는 다른 제작함수로 분기된다
		if ((mSocketThread != null) && (mSocketThread.isSupportMultipleSocket()) &&
			(mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG || mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG_SL))
		{
			MakeThumbnailViewerSlide();
			return;
		}

		// getCurAddedBmpSize returns 0, so the scan always starts at the first cell.
		for (int i = adapter.getCurAddedBmpSize(); i < adapter.getCount(); i++)
		{
			if (mStopThread == true)
				break;
			
			// Stops queuing once 60 thumbnails are loaded. Later cells load when getView asks for
			// them.
			if (mnValidThumbCount >= 60)
			{
				// 현재 생성된 bitmap객체수가 한계값에 이른 경우 축소화상제작을 끝낸다
				break;
			}
			
			GridItemView2 stvResultSlide = null;
			try {
				stvResultSlide = (GridItemView2)mGridView.findViewById(i);
			} catch (Exception e) {
				continue;
			}

			// Cells on screen that already show a thumbnail are skipped.
			if (stvResultSlide != null && stvResultSlide.isThumbnailLoaded() == true)
				continue;
			
			// Queued with the 60 cap and without device requests.
			requestMakeThumbnail(i, true, false);
		}

		// 축소화상요청이 끝났음을 핸들러에 알린다
		m_ParsingHandler.sendEmptyMessage(5);
	}

	private void loadBitmapSetBitmapAt(int idx, String sFileName, boolean bSearchThumb) {
		// Runs on ThumbnailMakeThread and on the UI thread. Each step checks mStopThread so a
		// pause ends it early.
		if(mStopThread == true) return;
		// A file that fails to decode gives null. On viewer pages such a file is removed, so it is
		// requested again next time.
		Bitmap bmp = YouFrameUtils.loadSafeBitmap(sFileName, 1);
		if(bmp == null) {
			DebugLog.ilog("loadBitmapSetBitmapAt bmp null " + sFileName);
			// drop the unreadable file
			if(mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG || mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG_SL) {
				YouFrameUtils.removeFile(sFileName);
			}
		} else {
			setBitmapAtToAdapter(bmp, idx, bSearchThumb);
		}
	}
		
	private void loadSdCardFileThumbnail(ViewerFileData viewerFileData, int idx, boolean bSearchThumb) {
		if(mStopThread == true) return;
		if(viewerFileData == null) return;
		// Editor images and videos use the platform's thumbnail store. file_thumbnail holds the
		// media id as text.
		ContentResolver crThumb = getContentResolver();
		if(crThumb == null) return;
		Bitmap bmp = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// A non-numeric id becomes whatever getSafeInteger returns for it.
		int nImageID = YouFrameUtils.getSafeInteger(viewerFileData.file_thumbnail);
		if (mnSelectedTab == 1) {
			bmp = MediaStore.Images.Thumbnails.getThumbnail(crThumb, nImageID, MediaStore.Images.Thumbnails.MINI_KIND, options);
		} else if (mnSelectedTab == 2) {
			bmp = MediaStore.Video.Thumbnails.getThumbnail(crThumb, nImageID, MediaStore.Video.Thumbnails.MINI_KIND, options);
		}
		
		setBitmapAtToAdapter(bmp, idx, bSearchThumb);
	}

	private void setBitmapAtToAdapter(Bitmap bmp, int idx, boolean bSearchThumb) {
		if(bmp == null) return;
		if(mStopThread == true) return;
		// resize to the thumbnail size, keeping the aspect ratio
    	int nDstWidth  = mnThumbWidth;
    	// Scales to the thumbnail box, keeping aspect. For example, with 325x183: a 1000x800 image
    	// becomes 325x260, and a 600x900 image becomes 122x183.
    	int nDstHeight = mnThumbHeight;
    	int w = bmp.getWidth();
    	int h = bmp.getHeight();
    	if(w < h && h > 0) {
    		nDstWidth = Math.round((float)(nDstHeight * w) / h);
    	} else if(w >= h && w > 0) {
    		// Images of exactly 480x270 or 960x540 keep the box height. Other landscape sizes get
    		// a height from their own ratio.
    		if((w != 480 || h != 270) && (w != 960 || h != 540)) {
		    	nDstHeight = Math.round((float)(nDstWidth * h) / w);
    		}
    	}
    	Bitmap bmpResize = null;
		try {
			// Running out of memory leaves bmpResize null, so the cell stays empty.
			bmpResize = Bitmap.createScaledBitmap(bmp, nDstWidth, nDstHeight, true);
		} catch (OutOfMemoryError e) {
			if (bmpResize != null) {
				bmpResize.recycle();
				bmpResize = null;
			}
			System.gc();
		}

		// The source is recycled unless createScaledBitmap returned the same object.
		if(bmp != bmpResize) {
			bmp.recycle();
		}

		// A pause during scaling drops the result instead of storing it.
		if(bmpResize == null) return;
		if(mStopThread == true) return;
    	
    	// The adapter owns the bitmap from here on, and releaseAdapter or recycleThumbnail frees
    	// it.
    	adapter.setBitmapAt(idx, bmpResize);
		// Counts loaded main thumbnails; recycleThumbnail and the bCheckCnt path use it to cap
		// loaded bitmaps at 60. The UI thread resets it, so it changes under the activity's lock.
		synchronized (this) { mnValidThumbCount++; }

		m_ThumbRefreshHandler.sendEmptyMessage(idx);
	}

	private void loadBitmapSetGpBitmapAt(int idx, String sFileName, boolean bSearchThumb, int nGpThumbIdx) {
		if(mStopThread == true) return;
		Bitmap bmp = YouFrameUtils.loadSafeBitmap(sFileName, 1);
		if(bmp == null) {
			DebugLog.ilog("loadBitmapSetGpBitmapAt bmp null " + sFileName);
			// drop the unreadable file
			if(mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG || mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG_SL) {
				YouFrameUtils.removeFile(sFileName);
			}
		} else {
			setGpBitmapAtToAdapter(bmp, idx, bSearchThumb, nGpThumbIdx);
		}
	}
	
	private void loadSdCardGpFileThumbnail(ViewerFileData viewerFileData, int idx, boolean bSearchThumb, int nGpThumbIdx) {
		if(mStopThread == true) return;
		if(viewerFileData == null) return;
		ContentResolver crThumb = getContentResolver();
		if(crThumb == null) return;
		Bitmap bmp = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		int nImageID = YouFrameUtils.getSafeInteger(viewerFileData.file_thumbnail);
		if (mnSelectedTab == 1) {
			bmp = MediaStore.Images.Thumbnails.getThumbnail(crThumb, nImageID, MediaStore.Images.Thumbnails.MINI_KIND, options);
		} else if (mnSelectedTab == 2) {
			bmp = MediaStore.Video.Thumbnails.getThumbnail(crThumb, nImageID, MediaStore.Video.Thumbnails.MINI_KIND, options);
		}
		
		setGpBitmapAtToAdapter(bmp, idx, bSearchThumb, nGpThumbIdx);
	}

	private void setGpBitmapAtToAdapter(Bitmap bmp, int idx, boolean bSearchThumb, int nGpThumbIdx) {
		if(bmp == null) return;
		if(mStopThread == true) return;
		// resize to half the thumbnail size, keeping the aspect ratio
    	int nDstWidth  = mnThumbWidth/2;
    	// Each of the four quarter slots is half the thumbnail size in both directions.
    	int nDstHeight = mnThumbHeight/2;
    	int w = bmp.getWidth();
    	int h = bmp.getHeight();
    	if(w < h && h > 0) {
    		nDstWidth = Math.round((float)(nDstHeight * w) / h);
    	} else if(w >= h && w > 0) {
    		if((w != 480 || h != 270) && (w != 960 || h != 540)) {
		    	nDstHeight = Math.round((float)(nDstWidth * h) / w);
    		}
    	}
		if(mStopThread == true) return;
		Bitmap bmpResize = null;
		try {
			bmpResize = Bitmap.createScaledBitmap(bmp, nDstWidth, nDstHeight, true);
		} catch (OutOfMemoryError e) {
			if (bmpResize != null) {
				bmpResize.recycle();
				bmpResize = null;
			}
			System.gc();
		}

		if(bmp != bmpResize) {
			bmp.recycle();
		}

		if(mStopThread == true) return;
		if(bmpResize == null) return;
    	
    	// Stores into one of the four slot lists. Slot 0 shares the list with main thumbnails.
    	adapter.setGpBitmapAt(idx, nGpThumbIdx, bmpResize);
	}
	
		
	/** Returns the bitmap of idx, or requests it and returns null when it is not loaded yet */
	private Bitmap getValidBitmap(int idx) {
		// Called from getView. A missing bitmap queues a load and the cell shows empty until the
		// redraw arrives.
		if(mStopThread == true) return null;
    	Bitmap bmp = adapter.getBitmapAt(idx);
    	if(bmp != null) {
    		return bmp;
    	}
		// Loads requested from getView have no cap, so a visible cell always gets its image.
		onSubThumbThreadLoad(idx);
    	return null;
	}
	
	private void resetSubThumbnailTread() {
 		// Called by initGridView before the adapter is emptied.
 		mnThumbThreadRunning = false;
		// Changed under the activity's lock, because the worker increments it.
		synchronized (this) { mnValidThumbCount = 0; }
    }
    
	private void onSubThumbThreadLoad(int idx)
	{
		// No cap. Device requests only on viewer pages.
		requestMakeThumbnail(idx, false, 
    		mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG 
    		|| mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG_SL);
	}
	
	private void requestMakeThumbnail(int idx, boolean bCheckCnt, boolean bRequestThumb) {
		boolean bRun = false;
	  	// Adding and the running check share one lock with the thread's exit. So either the
	  	// running thread takes the new item, or a new thread starts.
	  	synchronized (this) {
	  		marThumbnailItem.add(new ThumbnailItem(idx, bCheckCnt, bRequestThumb));
			// At most one drainer runs at a time.
			if(mbThumbnailMakeThreadRunning == false) {
				mbThumbnailMakeThreadRunning = true;
				bRun = true;
			}
	  	}
		// The thread starts outside the lock.
		if(bRun == true) {
			mThumbnailMakeThread = new ThumbnailMakeThread();
        	mThumbnailMakeThread.start();
		}  	
	}

	// frees thumbnails far from nCurIdx while more than 60 are loaded, passing over a cell on screen
    public void recycleThumbnail(int nCurIdx) {
    	// Finds the lowest and highest indexes that hold a main bitmap.
    	int nMinValid = adapter.getCount() - 1;
    	int nMaxValid = 0;
    	for(int i = 0; i < adapter.getCount(); i++) {
    		Bitmap bmp = adapter.getBitmapAt(i);
    		if(bmp != null) {
    			if(i < nMinValid) nMinValid = i;
    			if(i > nMaxValid) nMaxValid = i;
    		}
    	}
    	// Frees from whichever end is farther from nCurIdx, never within 30 cells of it.
    	while(mnValidThumbCount > 60) {
    		// An end within 30 cells of nCurIdx stops being a candidate. For example, at nCurIdx
    		// 100 with bitmaps 10..110, the low end is freed upward while the high end 110 is
    		// kept.
    		if(nMinValid > nCurIdx - 30) nMinValid = -1;
    		if(nMaxValid < nCurIdx + 30) nMaxValid = -1;
    		// Nothing more can be freed without touching cells near nCurIdx.
    		if(nMinValid == -1 && nMaxValid == -1) break;
    		// The low end is taken when the high end is out, or when the low end is farther away.
    		if(nMinValid != -1
    			&& (nMaxValid == -1 || nCurIdx - nMinValid > nMaxValid - nCurIdx)) {
    			Bitmap bmp = adapter.getBitmapAt(nMinValid);
    			// A cell on screen keeps its bitmap. The end still moves past it.
    			if(bmp != null && mGridView.findViewById(nMinValid) == null) {
	    			adapter.setBitmapAt(nMinValid, null);
		    		bmp.recycle();
					synchronized (this) { mnValidThumbCount--; }
    			}
    			nMinValid++;
    		} else if(nMaxValid != -1) {
    			Bitmap bmp = adapter.getBitmapAt(nMaxValid);
    			if(bmp != null && mGridView.findViewById(nMaxValid) == null) {
	    			adapter.setBitmapAt(nMaxValid, null);
		    		bmp.recycle();
					synchronized (this) { mnValidThumbCount--; }
    			}
    			nMaxValid--;
    		}
    	}
	}
    
	private void onThumbnailMakeThread(int idx, boolean bCheckCnt, boolean bRequestThumb) {
		// Runs on ThumbnailMakeThread for one queued index.
		if(mStopThread == true) return;
		// Group cells fill four quarter slots. Other cells fill one thumbnail.
		if(isGroupThumbnailNeeded(idx)) {
			if(mPageType == YouFrameDefine.PG_NEW_TEMPLATE_GP) {
				TemplateGroupData tmpltGpData = (TemplateGroupData)adapter.getItem(idx);
				if(tmpltGpData != null) {
					int nGpThumbIdx = 0; 
					// Tag sort: template types matching the tag are rendered first (4 passed),
					// then saved slides of the tag fill the slots left.
					if( mnSlideSort == 1 ) {
						ArrayList<TemplateTypeData> arTmpltType = 
							SlideTagManager.getInstance().getMatchedTemplateTypeArray(tmpltGpData.strGroupName, 4);
						if(arTmpltType != null) {
							for(int i = 0; i < arTmpltType.size(); i++) {
								TemplateTypeData tmpltData = arTmpltType.get(i);
								if(tmpltData != null) {
									// Renders the type's template and puts the image in the next
									// slot.
									DynamicView dynamicView = new DynamicView(getApplicationContext(), msdCardPath, 
										tmpltData.strTemplateFileName, tmpltData.nTemplateType);

									if(dynamicView != null) {
										Bitmap bmp = dynamicView.getImage();
										setGpBitmapAtToAdapter(bmp, idx, true, nGpThumbIdx++);
										dynamicView.release();
									}
								}
							}
							arTmpltType.clear();
						}
						// Remaining slots take saved slides. A missing Thumbnail.png leaves its
						// slot empty but still used.
						if(nGpThumbIdx < 4) {
						    ArrayList<String> arTmpltId = SlideTagManager.getInstance().getMatchedTemplateIdArray(
						    	true, tmpltGpData.nGroupID, tmpltGpData.strGroupName, 4 - nGpThumbIdx);

							if(arTmpltId != null) {
								for(int i = 0; i < arTmpltId.size(); i++) {
									if(mStopThread == true) break;
									String sTmpltId = arTmpltId.get(i);
									if(sTmpltId == null || sTmpltId.length() == 0) continue;
									
									String sFileName = msdCardPath + "/YouFrameDevice/SaveTemplate/"
										+ sTmpltId + "/Thumbnail.png";
									if (!YouFrameUtils.FileExists(sFileName)) {
										adapter.setGpBitmapAt(idx, nGpThumbIdx++, null);
									} else {
										loadBitmapSetGpBitmapAt(idx, sFileName, true, nGpThumbIdx++);
									}
								}
								arTmpltId.clear();
							}
						}
						
						if(mStopThread == true) return;
						// Slots not reached are emptied, so an old image does not stay.
						for(int i = nGpThumbIdx; i < 4; i++) {
							adapter.setGpBitmapAt(idx, i, null);
						}
					} else {
						// Group sort: template types of this group are rendered first (4 passed).
						ArrayList<TemplateTypeData> arTmpltType = 
							SlideTagManager.getInstance().getMatchedTemplateTypeArray(tmpltGpData.nGroupID, 4);
						if(arTmpltType != null) {
							for(int i = 0; i < arTmpltType.size(); i++) {
								if(mStopThread == true) break;
								TemplateTypeData tmpltData = arTmpltType.get(i);
								if(tmpltData != null) {
									DynamicView dynamicView = new DynamicView(getApplicationContext(), msdCardPath, 
										tmpltData.strTemplateFileName, tmpltData.nTemplateType);

									if(dynamicView != null) {
										Bitmap bmp = dynamicView.getImage();
										setGpBitmapAtToAdapter(bmp, idx, true, nGpThumbIdx++);
										dynamicView.release();
									}
								}
							}
							
							// fill the remaining slots with saved slides of the matched types
							if(nGpThumbIdx < 4) {
								// Remaining slots take saved slides whose type belongs to the
								// group, until all four are used.
								ArrayList<TemplateData> arTmpltData = SlideTagManager.getInstance().getSavedSlideDataEditor();
								if(arTmpltData != null) {
									for(int i = 0; i < arTmpltData.size(); i++) {
										if(mStopThread == true) break;
										TemplateData tmpltData = arTmpltData.get(i);
										if(tmpltData != null) {
											for(int j = 0; j < arTmpltType.size(); j++) {
												if(mStopThread == true) break;
												TemplateTypeData tmpltTypeData = arTmpltType.get(j);
												// A saved slide counts only if its type is one of
												// the group's types.
												if(tmpltTypeData != null && 
													tmpltTypeData.nTemplateType == tmpltData.nTemplateType) {
													String sFileName = msdCardPath + "/YouFrameDevice/SaveTemplate/"
													+ tmpltData.strTemplateID + "/Thumbnail.png";
													if (!YouFrameUtils.FileExists(sFileName)) {
														adapter.setGpBitmapAt(idx, nGpThumbIdx++, null);
													} else {
														loadBitmapSetGpBitmapAt(idx, sFileName, true, nGpThumbIdx++);
													}
													
													if(nGpThumbIdx >= 4) {
														break;
													}
												}
											}
											if(nGpThumbIdx >= 4) break;
										}
									}
								}
							}
							if(mStopThread == true) {
								return;
							}

							arTmpltType.clear();
						}
						if(mStopThread == true) return;
						// Slots not reached are emptied.
						for(int i = nGpThumbIdx; i < 4; i++) {
							adapter.setGpBitmapAt(idx, i, null);
						}
					}
					if(mStopThread == true) return;
					// Asks the UI thread to draw the four slots.
					m_ThumbRefreshHandler.sendEmptyMessage(idx);
				}
	    	} else if(mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG && (mnSelectedTab == 1 || mnSelectedTab == 2)) {
				// Editor folder cells: the first files of the folder (4 passed) come from the
				// thumbnail store.
				ViewerFileData data = (ViewerFileData) adapter.getFileDataItem(idx);
				if(data != null) {
					ArrayList<ViewerFileData> arViewerFileData = 
						SlideTagManager.getInstance().getFileDataArray(
							mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG, 
							mnSelectedTab, data.file_folder, 4);
					if(arViewerFileData != null) {
						// Slots past the file count are emptied.
						for(int i = 0; i < 4; i++) {
							if(mStopThread == true) break;
							if(i >= arViewerFileData.size()) {
								adapter.setGpBitmapAt(idx, i, null);
							} else {
								ViewerFileData viewerFileData = arViewerFileData.get(i);
								if(viewerFileData != null) {
									// Each file's store thumbnail goes into its slot.
									loadSdCardGpFileThumbnail(viewerFileData, idx, true, i);
								}
							}
						}
						arViewerFileData.clear();
						if(mStopThread == true) return;
						m_ThumbRefreshHandler.sendEmptyMessage(idx);
					}
				}
	    	} else {
				// Other group cells: tag groups and folders on viewer pages, and YouTube
				// playlists.
				ArrayList<String> arFileName = getThumbnailPathArray(idx);

				for(int i = 0; i < 4; i++) {
					if(mStopThread == true) break;
					if(i >= arFileName.size()) {
						adapter.setGpBitmapAt(idx, i, null);
					} else {
						// Slots that already hold a bitmap are kept.
						Bitmap bmp = adapter.getGpBitmapAt(idx, i);
						if(bmp == null) {
							String sFileName = arFileName.get(i);
							if(YouFrameUtils.FileExists(sFileName)) {
								loadBitmapSetGpBitmapAt(idx, sFileName, true, i);
							} else {
								// YouTube thumbnail
								if(mnSelectedTab == 6) {
									// A missing YouTube thumbnail is downloaded, and a refresh is
									// scheduled to load it.
									YouTubeManager.getInstance().onDownloadYouTubeThumbnail(YouFrameUtils.getFileTitle(sFileName));
									startYouTubeListRefreshRunnable();
								} else {
									// On viewer pages, when device requests are allowed,
									// m_ThumbRefreshHandler asks the device. Otherwise the slot is
									// left empty.
									if(sFileName != null && bRequestThumb && (mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG
										|| mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG_SL)) {
										// let the handler request the missing thumbnail
										m_ThumbRefreshHandler.sendEmptyMessage(0xfff10000 | idx);
									} else {
										adapter.setGpBitmapAt(idx, i, null);
									}
								}
							}
						}
					}
				}
				// The temporary path list is cleared after use.
				arFileName.clear();
				
				if(mStopThread == true) return;
				m_ThumbRefreshHandler.sendEmptyMessage(idx);
	    	}
		} else {
			// Single-thumbnail cell: an existing bitmap only needs drawing.
			Bitmap bmp = adapter.getBitmapAt(idx);
			if(bmp != null) {
				m_ThumbRefreshHandler.sendEmptyMessage(idx);
			} else {
				// Special cells (icons, rendered templates, store thumbnails) are handled by
				// doThumbnailException. Only other cells read a file.
				if(!doThumbnailException(idx, bCheckCnt) && !mStopThread) {
					String sFileName = getThumbnailPath(idx);
					if(YouFrameUtils.FileExists(sFileName)) {
						// The 60 cap applies only to requests queued with bCheckCnt.
						if(bCheckCnt == false || (bCheckCnt == true && mnValidThumbCount < 60)) {
							loadBitmapSetBitmapAt(idx, sFileName, true);
						}
					} else {
						// YouTube thumbnail
						if(mnSelectedTab == 6) {
							// Single YouTube videos download their thumbnail by video id.
							YouTubeVideoData tubeData = adapter.getYouTubeDataItem(idx);
							if(tubeData != null && tubeData.youtube_play_list == 0) {
								YouTubeManager.getInstance().onDownloadYouTubeThumbnail(tubeData.youtube_id);
								startYouTubeListRefreshRunnable();
							}
						} else {
							// On viewer pages a missing file is requested from the device, when
							// allowed.
							if(sFileName != null && bRequestThumb 
								&& (mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG
								|| mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG_SL)) {
								// let the handler request the missing thumbnail
								m_ThumbRefreshHandler.sendEmptyMessage(0xfff10000 | idx);
							} else {
								// Otherwise the cell stays empty.
								adapter.setBitmapAt(idx, null);
							}
						}
					}
				}
			}
		}
	}
										
	private String getThumbnailPath(int idx) {
		// Returns the file that holds the cell's thumbnail, or null when the cell has none on
		// disk.
		String sFileName = null;
		if(mnSelectedTab == 0) {
			String sTmpltId = null;

			// Group cells take the thumbnail of the group's first template.
			if(mPageType == YouFrameDefine.PG_NEW_TEMPLATE_GP
			|| ((mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG || mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG)
				&& mnSlideSort == 1)) {
		    	TemplateGroupData tmpltGpData = (TemplateGroupData)adapter.getItem(idx);
		    	if(tmpltGpData != null) {
					// The untagged group (65534) has no file thumbnail; doThumbnailException gives
					// it an icon.
					if(tmpltGpData.nGroupID == 65534) return null;
					if(mPageType == YouFrameDefine.PG_NEW_TEMPLATE_GP) {
		    			// The customer cell (65535) uses an icon.
		    			if(tmpltGpData.nGroupID == 65535) return null;

						// By group sort, and when the tag has a matching template type, the image
						// is rendered rather than read.
						if(mnSlideSort != 1) {
							return null;
						} else {
							// check if any template exists
							TemplateTypeData tmpltTypeData = SlideTagManager.getInstance().getFirstTemplateType(tmpltGpData.strGroupName);
							// A tag with a template type is rendered by doThumbnailException, so
							// no file is used.
							if(tmpltTypeData != null) {
								return null;
							}
						}
					}
			    	// First template id of the group. The editor set is used unless this is the
			    	// viewer tag page.
			    	sTmpltId = SlideTagManager.getInstance().getFirstTemplateId(
			    		mPageType != YouFrameDefine.PG_SL_MGMT_VIEWER_TAG, 
			    		tmpltGpData.nGroupID, tmpltGpData.strGroupName);
				}  
			} else {
		    	TemplateTypeData tmpltTypeData = (TemplateTypeData)adapter.getItem(idx);
		    	if(tmpltTypeData != null) {
		    		if(mTmlptGpData != null) {
						// Only saved slides (group 999) have a file. Built-in types are rendered.
						if(mTmlptGpData.nGroupID == 999 
							|| tmpltTypeData.nTemplateGroup == 999) {
			    			sTmpltId = marTmpltId.get(idx);
						}
		    		}
		    	}
			}
			
			if(sTmpltId != null) {
			    // Editor and new-template pages read SaveTemplate. Viewer pages read
			    // TemplateDownload.
			    if(mPageType == YouFrameDefine.PG_NEW_TEMPLATE_SL 
				|| mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG
				|| mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL) {
			    	sFileName =  msdCardPath + "/YouFrameDevice/SaveTemplate/" + sTmpltId + "/Thumbnail.png";
			    } else {
			    	sFileName =  msdCardPath + "/YouFrameDevice/TemplateDownload/" + sTmpltId + "/Thumbnail.png";
			    }
			}

		} else if(mnSelectedTab == 1
			|| mnSelectedTab == 2) {
	    	ViewerFileData viewerFileData = (ViewerFileData)adapter.getFileDataItem(idx);
	    	if(viewerFileData != null) {
			    // Editor images and videos use the thumbnail store, so there is no path.
			    if(mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG
				|| mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL) {
			    	sFileName = null;
		    	} else if(mnSelectedTab == 1) {
			    	sFileName =  msdCardPath + "/YouFrameDevice/TemplateDownload/Image/" + viewerFileData.file_thumbnail;
		    	} else if(mnSelectedTab == 2) {
			    	sFileName =  msdCardPath + "/YouFrameDevice/TemplateDownload/Video/" + viewerFileData.file_thumbnail;
		    	}
	    	}
		} else if(mnSelectedTab == 6) {
			YouTubeVideoData tubeData = (YouTubeVideoData)adapter.getYouTubeDataItem(idx);
			// Only single videos have a file named by video id. Playlists use
			// getThumbnailPathArray.
			if(tubeData != null && tubeData.youtube_play_list == 0) {
				sFileName =  msdCardPath + "/YouFrameDevice/TemplateDownload/Video/" + tubeData.youtube_id + ".jpg";
			}
		} else if(mnSelectedTab == 4) {
			FontData fontData = (FontData)adapter.getFontDataItem(idx);
			if(fontData != null) {
				// Viewer pages use downloaded image thumbnails. Editor pages render the thumbnail
				// from the font file if it is missing.
				boolean bImageThumb = 
					mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG
				    || mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG_SL;

				sFileName = YouFrameFontUtils.getFontThumbnailPath(
					fontData.msFileName, 
					mLocale, 
					msdCardPath + "/YouFrameDevice/Fonts/Thumbnail/", 
					bImageThumb);
				// If rendering or saving fails, the path is dropped so the cell stays empty.
				if(!bImageThumb && !makeFontThumbnail(sFileName, fontData.msFileName)) {
					sFileName = null;
				}
			}
		}

		return sFileName;
	}

	private ArrayList<String> getThumbnailPathArray(int idx) {
		// Returns up to one path per quarter slot for a group cell. The list may be empty.
		ArrayList<String> arPath = new ArrayList<String>();
		String path = null;

		// Tag groups on tag pages: paths of the tag's template thumbnails (4 passed).
		if (mnSelectedTab == 0
				&& mPageType != YouFrameDefine.PG_NEW_TEMPLATE_GP) {
			TemplateGroupData data = (TemplateGroupData) adapter.getItem(idx);
			if (data != null) {
				// The editor tag page reads the editor set and SaveTemplate. Other pages read the
				// viewer set and TemplateDownload.
				boolean bEditorTag = mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG;
				ArrayList<String> arTmpltId = SlideTagManager.getInstance()
						.getMatchedTemplateIdArray(bEditorTag, data.nGroupID,
								data.strGroupName, 4);
				if (arTmpltId != null) {
					for (int i = 0; i < arTmpltId.size(); i++) {
						String tmpltId = arTmpltId.get(i);
						if (tmpltId != null && tmpltId.length() != 0) {
							if (mPageType == YouFrameDefine.PG_NEW_TEMPLATE_GP
									|| mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG) {
								path = msdCardPath
										+ "/YouFrameDevice/SaveTemplate/"
										+ tmpltId
										+ "/Thumbnail.png";
							} else {
								path = msdCardPath
										+ "/YouFrameDevice/TemplateDownload/"
										+ tmpltId
										+ "/Thumbnail.png";
							}
							arPath.add(path);
						}
					}
					arTmpltId.clear();
				}
			}
		} else if (mnSelectedTab == 1
				|| mnSelectedTab == 2) {
			ViewerFileData data = adapter.getFileDataItem(idx);
			if (data != null) {
				// Folder cells: thumbnails of the folder's first files (4 passed).
				boolean bEditorTag = mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG;
				ArrayList<ViewerFileData> arViewerFileData = SlideTagManager.getInstance()
						.getFileDataArray(bEditorTag, mnSelectedTab,
								data.file_folder, 4);
				if (arViewerFileData != null) {
					for (int i = 0; i < arViewerFileData.size(); i++) {
						ViewerFileData viewerFileData = arViewerFileData.get(i);
						if (viewerFileData != null) {
							if (mnSelectedTab == 1)
								path = msdCardPath
										+ "/YouFrameDevice/TemplateDownload/Image/"
										+ viewerFileData.file_thumbnail;
							else if (mnSelectedTab == 2)
								path = msdCardPath
										+ "/YouFrameDevice/TemplateDownload/Video/"
										+ viewerFileData.file_thumbnail;
							arPath.add(path);
						}
					}
					arViewerFileData.clear();
				}
			}
		} else if (mnSelectedTab == 6) {
			YouTubeVideoData data = adapter.getYouTubeDataItem(idx);
			// Playlist cells: video ids are cached in preferences under the playlist id, comma
			// separated. For example, "a,b" gives a.jpg and b.jpg.
			if (data != null && data.youtube_play_list != 0) {
				String ids = YouFrameUtils.getSharedPreferencesStringValue(
						getApplicationContext(), "YouFrameEditor",
						data.youtube_id, "");
				// Nothing cached yet: the ids are fetched in the background and a refresh is
				// scheduled if that succeeds. This call returns no paths.
				if (YouFrameUtils.isEmpty(ids)) {
					// Fetch the playlist's video ids in the background, then refresh the list
					new Thread(new Runnable() {
						public void run() {
							// Runs off the UI thread. A successful fetch is expected to fill the
							// cached ids for the next pass.
							if (YouTubeManager.getInstance()
									.onGetYouTubePlVideoInfoThread(
											data.youtube_id, "", "")) {
								startYouTubeListRefreshRunnable();
							}
						}
					}).start();
				} else {
					// Empty ids between commas are skipped.
					List<String> liComma = Arrays.asList(ids.split(","));
					if (liComma != null) {
						for (int i = 0; i < liComma.size(); i++) {
							String id = liComma.get(i);
							if (!YouFrameUtils.isEmpty(id)) {
								path = msdCardPath
										+ "/YouFrameDevice/TemplateDownload/Video/"
										+ id + ".jpg";
								arPath.add(path);
							}
						}
					}
				}
			}
		}
		return arPath;
	}

	private void startYouTubeListRefreshRunnable() {
		// Created once and reused, so removeCallbacks can find it.
		if (mYouTubeListRefreshRunnable == null)
			mYouTubeListRefreshRunnable = new YouTubeListRefreshRunnable();

		// Cancels any pending refresh, so a burst of downloads triggers one refresh 500 ms after
		// the last.
		m_ParsingHandler.removeCallbacks(mYouTubeListRefreshRunnable);
		m_ParsingHandler.postDelayed(mYouTubeListRefreshRunnable, 500);
	}

	private boolean doThumbnailException(int idx, boolean bCheckCnt) {
		// Returns true when the cell's thumbnail was handled here, so the caller does not look for
		// a file.
		boolean bExcepted = false;
		DynamicView dv = null;

		int nId = 0;
		if (mnSelectedTab == 0) {
			if (mPageType == YouFrameDefine.PG_NEW_TEMPLATE_GP
					|| ((mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG || mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG) && mnSlideSort == 1)) {
				TemplateGroupData data = (TemplateGroupData) adapter.getItem(idx);
				if (data == null)
					return false;
				// The untagged group shows a fixed icon, within the 60 cap when one applies.
				if (data.nGroupID == 65534) {
					// Even over the cap the cell counts as handled.
					if (!bCheckCnt || (bCheckCnt && mnValidThumbCount < 60)) {
						Bitmap bm = BitmapFactory.decodeResource(getResources(),
								R.drawable.tag_untaggede);
						setBitmapAtToAdapter(bm, idx, true);
					}
					return true;
				} else if (mPageType == YouFrameDefine.PG_NEW_TEMPLATE_GP) {
					// The customer template cell shows its own icon.
					if (data.nGroupID == 65535) {
						if (!bCheckCnt || (bCheckCnt && mnValidThumbCount < 60)) {
							Bitmap bm = BitmapFactory.decodeResource(getResources(),
									R.drawable.icon_custom_template);
							setBitmapAtToAdapter(bm, idx, true);
						}
						return true;
					} else {
						// Other groups render a template: the first of the group by group sort, or
						// the tag's first template type.
						if (isGroupThumbnailNeeded(idx)) {
							// The untagged and customer cells were handled above.
							if (mnSlideSort != 1) {
								dv = new DynamicView(getApplicationContext(), msdCardPath, "", data.nGroupID, SlideTagManager.getInstance().getTemplateTypeDataArray());
							}
							else {
								TemplateTypeData typeData = SlideTagManager.getInstance().getFirstTemplateType(data.strGroupName);
								if (typeData != null)
									dv = new DynamicView(getApplicationContext(), msdCardPath, typeData.strTemplateFileName, typeData.nTemplateType);
							}
						}
					}
				}
			} else if (mPageType == YouFrameDefine.PG_NEW_TEMPLATE_SL) {
				TemplateTypeData data = (TemplateTypeData) adapter.getItem(idx);
				if (data == null)
					return false;
				// On a group's slide page, built-in types are rendered. Padding cells and saved
				// slides (999) are not.
				if (data.nTemplateGroup != 998
						&& data.nTemplateType != 998
						&& mTmlptGpData.nGroupID != 999
						&& data.nTemplateGroup != 999) {
					dv = new DynamicView(getApplicationContext(), msdCardPath,
							data.strTemplateFileName, data.nTemplateType);
				}
			}
		} else if (mnSelectedTab == 1
				|| mnSelectedTab == 2) {
			// Editor images and videos load from the thumbnail store.
			if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG
					|| mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL) {
				ViewerFileData data = adapter.getFileDataItem(idx);
				if (data != null) {
					if (!bCheckCnt || (bCheckCnt && mnValidThumbCount < 60)) {
						loadSdCardFileThumbnail(data, idx, true);
					}
					return true;
				}
			}
		} else if (mnSelectedTab == 5) {
			// Update cells show a fixed icon: on the base page by position (1 is updater), on
			// inner pages by mnUpdateType.
			boolean bUpdater = false;
			if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG) {
				bUpdater = idx == 1;
			} else if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL) {
				bUpdater = mnUpdateType == 1;
			}
			if ("102".equals("102"))
				nId = bUpdater ? R.drawable.icon_updater_vgs
						: R.drawable.icon_viewer_vgs;
			else
				nId = bUpdater ? R.drawable.icon_updater : R.drawable.icon_viewer;
			// Icons also count against the 60 cap when one applies.
			if (!bCheckCnt || (bCheckCnt && mnValidThumbCount < 60)) {
				Bitmap bm = BitmapFactory.decodeResource(getResources(), nId);
				setBitmapAtToAdapter(bm, idx, true);
			}
			return true;
		}
		// A rendered template is released after use, whether or not it was stored.
		if (dv != null) {
			if (!bCheckCnt || (bCheckCnt && mnValidThumbCount < 60)) {
				Bitmap bm = dv.getImage();
				setBitmapAtToAdapter(bm, idx, true);
			}
			// Rendering resources are freed even when the cap skipped storing the image.
			dv.release();
			bExcepted = true;
		}
		return bExcepted;
	}

	public void startParsing() {
		// Marks that a parse has run. Result handlers rebuild only after this.
		mbParsingComplete = true;
		// Transfers belong to the old list, so they are aborted before indexes change.
		TransferSocketManager.getInstance().abortAllTransfer();
		// Requested indexes refer to the old list and are dropped.
		if (marRequestIdx != null) {
			marRequestIdx.clear();
			marRequestIdx = null;
		}
		// The slide tab picks a parser by sort mode and page. Group sort lists groups or types;
		// tag sort lists tags or a tag's slides.
		if (mnSelectedTab == 0) {
			if (mnSlideSort == 0) {
				switch (mPageType) {
				case YouFrameDefine.PG_NEW_TEMPLATE_GP:
					parseTemplateGroupList();
					break;
				case YouFrameDefine.PG_NEW_TEMPLATE_SL:
					parseTemplateGroupSlide();
					break;
				case YouFrameDefine.PG_SL_MGMT_EDTR_TAG:
				case YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL:
					parseTemplateSlide(true);
					break;
				case YouFrameDefine.PG_SL_MGMT_VIEWER_TAG:
				case YouFrameDefine.PG_SL_MGMT_VIEWER_TAG_SL:
					parseTemplateSlide(false);
					break;
				}
			}
			else if (mnSlideSort == 1) {
				switch (mPageType) {
				case YouFrameDefine.PG_NEW_TEMPLATE_GP:
					parseTemplateTagList(true);
					break;
				case YouFrameDefine.PG_NEW_TEMPLATE_SL:
					parseTemplateTagSlide(true);
					break;
				case YouFrameDefine.PG_SL_MGMT_EDTR_TAG:
					parseTemplateTagList(true);
					break;
				case YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL:
					parseTemplateTagSlide(true);
					break;
				case YouFrameDefine.PG_SL_MGMT_VIEWER_TAG:
					parseTemplateTagList(false);
					break;
				case YouFrameDefine.PG_SL_MGMT_VIEWER_TAG_SL:
					parseTemplateTagSlide(false);
					break;
				}
			}
		} else if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG
				|| mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL) {
			// Editor pages read phone storage, YouTube share info, local fonts or update files.
			if (mnSelectedTab == 1)
				parseSdCardImage();
			else if (mnSelectedTab == 2)
				parseSdCardVideo();
			else if (mnSelectedTab == 6)
				parseYouTube(true);
			else if (mnSelectedTab == 4)
				parseEditorFont();
			else if (mnSelectedTab == 5)
				parseUpdateFiles();
		} else {
			// Viewer pages read the device's data from the TemplateDownload records. Viewer pages
			// have no update tab.
			if (mnSelectedTab == 1)
				parseViewerImage();
			else if (mnSelectedTab == 2)
				parseViewerVideo();
			else if (mnSelectedTab == 6)
				parseYouTube(false);
			else if (mnSelectedTab == 4)
				parseViewerFont();
		}
	}

	/**
	 * Adds one to the count of the group with this id. Unknown ids are ignored.
	 */
	private void incrementTmpltToGroupData(int group) {
		if (marGroupData == null)
			return;
		for (int i = 0; i < marGroupData.size(); i++) {
			TemplateGroupData templateGroupData = marGroupData.get(i);
			if (templateGroupData != null && templateGroupData.nGroupID == group) {
				templateGroupData.nTmpltCnt++;
				break;
			}
		}
	}

	/**
	 * Count of the group with this id, or 0 when it is unknown.
	 */
	private int getTmpltCnt(int group) {
		int nCount = 0;
		if (marGroupData == null)
			return nCount;
		for (int i = 0; i < marGroupData.size(); i++) {
			TemplateGroupData templateGroupData = marGroupData.get(i);
			if (templateGroupData != null && templateGroupData.nGroupID == group) {
				nCount = templateGroupData.nTmpltCnt;
				break;
			}
		}
		return nCount;
	}

	private void addGroupDataToAdapter(int group, int compare) {
		// For example, with group 9 and compare -1, only group 9 is added, with the summed counts
		// of groups 0 to 8.
		for (int i = 0; i < marGroupData.size(); i++) {
			TemplateGroupData gpData = marGroupData.get(i);
			if (gpData != null) {
				// compare == 0: only this group, > 0: groups from this id up, < 0: only this group with the counts of all lower groups
				if ((compare == 0 && gpData.nGroupID != group)
						|| (compare > 0 && gpData.nGroupID < group)
						|| (compare < 0 && gpData.nGroupID > group)
						|| (compare < 0 && gpData.nGroupID < group))
					continue;

				String sDisplay;
				// Korean locales show the Korean group name.
				if(mLocale.equals("kor")){
					sDisplay = gpData.strGroupNameKor;
				}
				else{
					sDisplay = gpData.strGroupName;
				}
				int nCnt = 0;
				// Sums groups 0 to group-1, so a combined group can show the total of the groups
				// it stands for.
				if (compare < 0 && gpData.nGroupID == group) {
					for (int j = 0; j < group; j++) {
						nCnt += getTmpltCnt(j);
					}
				} else
					nCnt = getTmpltCnt(gpData.nGroupID);
				// Groups with no templates are not listed.
				if (nCnt != 0) {
					sDisplay = sDisplay + " (" + nCnt + ")";
					adapter.addItem(gpData);
					adapter.addGpDisplayString(sDisplay);
				}
			}
		}
	}

	private void parseTemplateGroupList() {
		// Lists template groups with counts: built-in types plus saved slides of each type.
		ArrayList<TemplateTypeData> typeDataList = SlideTagManager.getInstance()
				.getTemplateTypeDataArray();
		if (typeDataList == null)
			return;
		// Loads saved slides and refreshes tags before counting.
		SlideTagManager.getInstance().loadSavedSlideDataEditor();
		SlideTagManager.getInstance().updateTagData(true);
		TemplateGroupDefineParser groupDefineParsr = new TemplateGroupDefineParser();
		String path = msdCardPath + "/YouFrameDevice/Template/"
				+ "TemplateGroupDefine.xml";
		boolean bSucceed = false;
		if (groupDefineParsr.Parse(path)) {
			marGroupData = groupDefineParsr.getTemplateGroupDataList();
			// Groups are sorted by their own ordering before counting.
			Collections.sort(marGroupData);

			// Each built-in type adds one to its group.
			for (int i = 0; i < typeDataList.size(); i++) {
				TemplateTypeData tData = typeDataList.get(i);
				incrementTmpltToGroupData(tData.nTemplateGroup);
			}
			// Each saved slide adds one to the group of its type.
			ArrayList<TemplateData> arTemplateData = SlideTagManager.getInstance()
					.getSavedSlideDataEditor();
			if (arTemplateData != null) {
				for (int i = 0; i < arTemplateData.size(); i++) {
					TemplateData tData = arTemplateData.get(i);
					if (tData == null)
						continue;
					for (int j = 0; j < typeDataList.size(); j++) {
						TemplateTypeData typeData = typeDataList.get(j);
						if (tData.nTemplateType == typeData.nTemplateType) {
							incrementTmpltToGroupData(typeData.nTemplateGroup);
						}
					}
				}
			}
			// While adding, redraws are held off.
			mbAdapterAdding = true;
			// Groups from id 100 up are listed first.
			addGroupDataToAdapter(100, 1);
			if (!"102".equals("102")) {
				addGroupDataToAdapter(18, 0);
				addGroupDataToAdapter(17, 0);
				addGroupDataToAdapter(16, 0);
				
				addGroupDataToAdapter(15, 0);
				addGroupDataToAdapter(10, 0);
				addGroupDataToAdapter(11, 0);
				addGroupDataToAdapter(12, 0);
				addGroupDataToAdapter(13, 0);
				addGroupDataToAdapter(14, 0);
			}
			// Group 9 comes next, carrying the counts of groups 0 to 8.
			addGroupDataToAdapter(9, -1);
			// The customer template cell is always last.
			if (SUPPORT_CUSTOMER_CODE) {
				String title = getString(R.string.customer_template);
				adapter.addItem(new TemplateGroupData(
						65535, title, title, 0));
				adapter.addGpDisplayString(title);
			}
			mbAdapterAdding = false;
			m_ParsingHandler.sendEmptyMessage(2);
			m_BusyUiHandler.sendEmptyMessage(2);
			// Redraw, hide the busy indicator, then start thumbnails.
			m_ParsingHandler.sendEmptyMessage(3);
			bSucceed = true;
		}
		if (groupDefineParsr != null) {
			groupDefineParsr.releaseParser();
		}
		// A missing or unreadable definition file still hides the busy indicator.
		if (!bSucceed)
			m_BusyUiHandler.sendEmptyMessage(2);
		// The manager checks for customer template updates after the list is built.
		if (SUPPORT_CUSTOMER_CODE && mCustomerCodeManager != null) {
			mCustomerCodeManager.startCustomerTemplateCheckThread();
		}
	}

	private void parseTemplateGroupSlide() {
		// Group 9 collects groups 6, 5 and 0 to 4 in that order. Other groups list only their own
		// types.
		mbAdapterAdding = true;
		// Requires mTmlptGpData, which the group page always passes.
		if (mTmlptGpData.nGroupID == 9) {
			__parseTemplateSlide(6);
			__parseTemplateSlide(5);
			__parseTemplateSlide(0);
			__parseTemplateSlide(1);
			__parseTemplateSlide(2);
			__parseTemplateSlide(3);
			__parseTemplateSlide(4);
		} else
			__parseTemplateSlide(mTmlptGpData.nGroupID);
		mbAdapterAdding = false;
		m_ParsingHandler.sendEmptyMessage(2);
		m_BusyUiHandler.sendEmptyMessage(2);
		m_ParsingHandler.sendEmptyMessage(3);
	}

	private void __parseTemplateSlide(int group_id) {
		// Group 12 lists types 200 to 300 before 100 to 200.
		if (group_id == 12) {
			addTemplateSlideToAdapter(group_id, 200, 300);
			addTemplateSlideToAdapter(group_id, 100, 200);
		} else {
			ArrayList<TemplateTypeData> typeDataList = SlideTagManager.getInstance()
					.getTemplateTypeDataArray();
			if (typeDataList != null) {
				for (int i = 0; i < typeDataList.size(); i++) {
					TemplateTypeData typeData = typeDataList.get(i);
					if (typeData == null)
						continue;
					if (typeData.nTemplateGroup != group_id)
						continue;
					// Each built-in type cell is followed by the saved slides of that type. Both
					// lists grow together.
					adapter.addItem(typeData);
					marTmpltId.add("");
					// Appends saved slides of this type with their ids.
					__addTemplateSlideToAdapter(typeData.nTemplateType);
				}
			}
		}
	}

	private void addTemplateSlideToAdapter(int group_id, int nMinType,
			int nMaxType) {
		// Adds the group's types whose number lies in the inclusive range, each followed by its
		// saved slides.
		ArrayList<TemplateTypeData> typeDataList = SlideTagManager.getInstance()
				.getTemplateTypeDataArray();
		if (typeDataList != null) {
			for (int i = 0; i < typeDataList.size(); i++) {
				TemplateTypeData typeData = typeDataList.get(i);
				// Both bounds are inclusive.
				if (typeData != null && typeData.nTemplateGroup == group_id
						&& typeData.nTemplateType >= nMinType
						&& typeData.nTemplateType <= nMaxType) {
					adapter.addItem(typeData);
					marTmpltId.add("");
					__addTemplateSlideToAdapter(typeData.nTemplateType);
				}
			}
		}
	}

	private void __addTemplateSlideToAdapter(int nTemplateType) {
		// Every saved slide of the type becomes a group-999 cell with its id.
		ArrayList<TemplateData> arTemplateData = SlideTagManager.getInstance()
				.getSavedSlideDataEditor();
		if (arTemplateData != null) {
			for (int i = 0; i < arTemplateData.size(); i++) {
				TemplateData templateData = arTemplateData.get(i);
				if (templateData != null
						&& templateData.nTemplateType == nTemplateType) {
					// Saved slides reuse the type cell with their own name and steps. Group 999
					// marks them as saved.
					TemplateTypeData data = new TemplateTypeData(
							templateData.nTemplateType,
							999,
							templateData.strTemplateName,
							templateData.nTemplateSteps, "",
							templateData.strTemplateName,
							templateData.strTemplateName, 0, 0, 0);
					data.slideTagData.copyTag(templateData.slideTagData);
					adapter.addItem(data);
					// The id keeps this cell aligned with the adapter.
					marTmpltId.add(templateData.strTemplateID);
				}
			}
		}
	}

	private void parseTemplateSlide(boolean bEditorTag) {
		ArrayList<TemplateData> arTemplateData;
		SlideTagManager slideTagManager = SlideTagManager.getInstance();
		// The editor page lists saved slides. The viewer page loads editor tags first if needed,
		// then the viewer's slides.
		if (bEditorTag) {
			slideTagManager.loadSavedSlideDataEditor();
			arTemplateData = slideTagManager.getSavedSlideDataEditor();
		}
		else {
			// Viewer tag handling needs editor tag data, so it is loaded once when missing.
			if (!slideTagManager.isEditorTagDataLoaded()) {
				slideTagManager.loadSavedSlideDataEditor();
				slideTagManager.updateTagData(false);
			}
			slideTagManager.loadSavedSlideDataViewer();
			arTemplateData = slideTagManager.getSavedSlideDataViewer();
		}
		mbAdapterAdding = true;
		// Landscape slides first (pass 0), then portrait (pass 1). Each pass ends on a full row.
		for (int nPortrait = 0; nPortrait < 2; nPortrait++) {
			addTagSlideDataToAdapter(arTemplateData, 100, 1, nPortrait);
			if (!"102".equals("102")) {
				addTagSlideDataToAdapter(arTemplateData, 18, 0, nPortrait);
				addTagSlideDataToAdapter(arTemplateData, 17, 0, nPortrait);
				addTagSlideDataToAdapter(arTemplateData, 16, 0, nPortrait);
				if(nPortrait==1){
					addTagSlideDataToAdapter(arTemplateData, 15, 0, nPortrait);
				}
				
				addTagSlideDataToAdapter(arTemplateData, 10, 0, nPortrait);
				addTagSlideDataToAdapter(arTemplateData, 11, 0, nPortrait);
				addTagSlideDataToAdapter(arTemplateData, 12, 0, nPortrait);
				addTagSlideDataToAdapter(arTemplateData, 13, 0, nPortrait);
				addTagSlideDataToAdapter(arTemplateData, 14, 0, nPortrait);
			}
			// Groups 6 and 5, then everything up to group 4, including saved types missing from
			// the table.
			addTagSlideDataToAdapter(arTemplateData, 6, 0, nPortrait);
			addTagSlideDataToAdapter(arTemplateData, 5, 0, nPortrait);
			addTagSlideDataToAdapter(arTemplateData, 4, -1, nPortrait);
			// Fill the last row with empty cells
			int nDummy;
			// For example, with 3 columns and 7 cells, (3-7%3)%3=2 padding cells are added; with 9
			// cells none are.
			if (mbLandscape)
				nDummy = (4 - adapter.getCount()
						% 4)
						% 4;
			else
				nDummy = (3 - adapter.getCount()
						% 3)
						% 3;
			// Padding cells (998) have empty ids, so alignment holds.
			for (int i = 0; i < nDummy; i++) {
				adapter.addItem(new TemplateTypeData(998,
						998, "", 0, "", "", "", 0, 0, 0));
				marTmpltId.add("");
			}
		}
		// Redraw, hide the busy indicator, start thumbnails.
		mbAdapterAdding = false;
		m_ParsingHandler.sendEmptyMessage(2);
		m_BusyUiHandler.sendEmptyMessage(2);
		m_ParsingHandler.sendEmptyMessage(3);
	}
	
	private void parseTemplateTagList(boolean bEditorTag){
			ArrayList<TagItemData> arTagItemData = null;
			
			// Editor tags come from saved slides. The group page refreshes with a different flag
			// from the tag pages.
			if (bEditorTag){
					SlideTagManager.getInstance().loadSavedSlideDataEditor();
					if(mPageType == YouFrameDefine.PG_NEW_TEMPLATE_GP)
					SlideTagManager.getInstance().updateTagData(true);
					else
					SlideTagManager.getInstance().updateTagData(false);
					arTagItemData = SlideTagManager.getInstance().getGroupTagItemDataArray(true);
			}	
			else{
					// Viewer tags need the editor tags loaded first, then the viewer slides and
					// tags.
					if (!SlideTagManager.getInstance().isEditorTagDataLoaded()){
							SlideTagManager.getInstance().loadSavedSlideDataEditor();
							SlideTagManager.getInstance().updateTagData(false);
					}
					
					SlideTagManager.getInstance().loadSavedSlideDataViewer();
					SlideTagManager.getInstance().updateTagDataViewer();
					
					arTagItemData = SlideTagManager.getInstance().getGroupTagItemDataArray(false);
			}

			if (arTagItemData != null){
					mbAdapterAdding = true;
					for (int i=0; i<arTagItemData.size(); i++){
							TagItemData data = arTagItemData.get(i);
							
							// Tags with no slides are not listed.
							if (data!=null && data.tagCount!=0){
									// Cell ids: 65533 for a tag, 65534 for untagged, 65532 for the
									// default tag.
									int gp_id = 65533;
									String gp_name = data.tagName;
									// The untagged cell shows a localized name. The default tag
									// keeps its name.
									if (data.untagged==1){
											gp_id = 65534;
											gp_name = getString(R.string.untagged);
									}	else if (data.defaultTag==1)
											gp_id = 65532;
									
									// The title shows the slide count, for example "Travel (5)".
									String sDisplay = gp_name + " (" + data.tagCount + ")";
									adapter.addItem(new TemplateGroupData(gp_id, gp_name, gp_name, 0));
									adapter.addGpDisplayString(sDisplay);
							}
					}
					
					// The group page also offers the customer template cell at the end.
					if(mPageType == YouFrameDefine.PG_NEW_TEMPLATE_GP)
					{
						String string = getString(R.string.customer_template);
						adapter.addItem(new TemplateGroupData(65535, string, string, 0));
						adapter.addGpDisplayString(string);
					}
					
					mbAdapterAdding = false;
					
					m_ParsingHandler.sendEmptyMessage(2);
					m_BusyUiHandler.sendEmptyMessage(2);
					m_ParsingHandler.sendEmptyMessage(3);
					
					if(SUPPORT_CUSTOMER_CODE && mCustomerCodeManager!=null)
						mCustomerCodeManager.startCustomerTemplateCheckThread();
					
			}
	}
	
	private void parseTemplateTagSlide(boolean bEditorTag){
			// Lists a tag's slides. Without a tag, nothing is listed and the busy indicator stays.
			if (mTmlptGpData != null){
					// Template types carrying the tag, used as heading cells on new-template
					// pages.
					ArrayList<TemplateTypeData> arTemplateTypeData = 
						SlideTagManager.getInstance().getTagTemplateTypeDataArray(mTmlptGpData.nGroupID, 
																																						  mTmlptGpData.strGroupName);
					
					// Slides carrying the tag, from the editor or the viewer set.
					ArrayList<TemplateData> arTemplateData = 
						SlideTagManager.getInstance().getTagTemplateDataArray(bEditorTag, mTmlptGpData.nGroupID, 
																																					mTmlptGpData.strGroupName);
					
							mbAdapterAdding = true;								
							// Landscape slides first (pass 0), then portrait (pass 1), each padded
							// to a full row.
							for (int nPortrait=0; nPortrait<2; nPortrait++){
									// Tag pages list only slides. New-template pages also show a
									// cell for each tagged type.
									if(mPageType != YouFrameDefine.PG_NEW_TEMPLATE_GP && mPageType != YouFrameDefine.PG_NEW_TEMPLATE_SL)
									{
											addTagSlideDataToAdapter(arTemplateData, 100, 1, nPortrait);
										if (!"102".equals("102")){
												addTagSlideDataToAdapter(arTemplateData, 18, 0, nPortrait);
												addTagSlideDataToAdapter(arTemplateData, 17, 0, nPortrait);
												addTagSlideDataToAdapter(arTemplateData, 16, 0, nPortrait);
												if (nPortrait == 1)
														addTagSlideDataToAdapter(arTemplateData, 15, 0, nPortrait);
												
												addTagSlideDataToAdapter(arTemplateData, 10, 0, nPortrait);
												addTagSlideDataToAdapter(arTemplateData, 11, 0, nPortrait);
												addTagSlideDataToAdapter(arTemplateData, 12, 0, nPortrait);
												addTagSlideDataToAdapter(arTemplateData, 13, 0, nPortrait);
												addTagSlideDataToAdapter(arTemplateData, 14, 0, nPortrait);
										}
												addTagSlideDataToAdapter(arTemplateData, 6, 0, nPortrait);
												addTagSlideDataToAdapter(arTemplateData, 5, 0, nPortrait);
												addTagSlideDataToAdapter(arTemplateData, 4, -1, nPortrait);
									} else{
											// Each type cell is followed by its saved slides.
											addTagSlideDataToAdapter(arTemplateTypeData, arTemplateData, 100, 1, nPortrait);
											if (!"102".equals("102")){
													addTagSlideDataToAdapter(arTemplateTypeData, arTemplateData, 18, 0, nPortrait);
													addTagSlideDataToAdapter(arTemplateTypeData, arTemplateData, 17, 0, nPortrait);
													addTagSlideDataToAdapter(arTemplateTypeData, arTemplateData, 16, 0, nPortrait);
													if (nPortrait == 1)
															addTagSlideDataToAdapter(arTemplateTypeData, arTemplateData, 15, 0, nPortrait);
													
													addTagSlideDataToAdapter(arTemplateTypeData, arTemplateData, 10, 0, nPortrait);
													addTagSlideDataToAdapter(arTemplateTypeData, arTemplateData, 11, 0, nPortrait);
													addTagSlideDataToAdapter(arTemplateTypeData, arTemplateData, 12, 0, nPortrait);
													addTagSlideDataToAdapter(arTemplateTypeData, arTemplateData, 13, 0, nPortrait);
													addTagSlideDataToAdapter(arTemplateTypeData, arTemplateData, 14, 0, nPortrait);
											}
											
											addTagSlideDataToAdapter(arTemplateTypeData, arTemplateData, 6, 0, nPortrait);
											addTagSlideDataToAdapter(arTemplateTypeData, arTemplateData, 5, 0, nPortrait);
											addTagSlideDataToAdapter(arTemplateTypeData, arTemplateData, 4, -1, nPortrait);
									}

									// pad the last row with spare items
									if(mbLandscape) 
										while(adapter.getCount()%4 != 0){
											// Pads until the count is a multiple of the column
											// count. Padding ids are "", so both lists stay
											// aligned.
											adapter.addItem(new TemplateTypeData(998, 998, "", 0, "", "", "", 0, 0, 0));
											marTmpltId.add("");
									}
									else
										while(adapter.getCount()%3 != 0){
											adapter.addItem(new TemplateTypeData(998, 998, "", 0, "", "", "", 0, 0, 0));
											marTmpltId.add("");
											}
									
							}
							
							mbAdapterAdding = false;
					m_ParsingHandler.sendEmptyMessage(2);
					m_BusyUiHandler.sendEmptyMessage(2);
					m_ParsingHandler.sendEmptyMessage(3);
			}
	}
	
	private void addTagSlideDataToAdapter(ArrayList<TemplateTypeData> arTemplateTypeData, 
																	ArrayList<TemplateData> arViewerSlideData, int group, int compare, int nPortrait){
			// Both lists are needed. When either is null, nothing is added.
			if (arTemplateTypeData != null && arViewerSlideData != null){
					ArrayList<Integer> arTmpltType = new ArrayList<Integer>();
					int prev_tmplt_type;					
					
					// Collects the tagged types of this orientation and group range.
					for (int i=0; i<arTemplateTypeData.size(); i++){
							TemplateTypeData data = arTemplateTypeData.get(i);
							if (data != null){
									int isPortrait = data.nIsPortrait;
									// Types without a portrait flag are also checked by type
									// number.
									if (isPortrait==0 && SlideTagData.isPortraitTemplateType(data.nTemplateType))
											isPortrait = 1;
									
									if (isPortrait==nPortrait){
											// compare 0: this group only; above 0: this group or
											// higher; below 0: this group or lower.
											if ((compare==0 && data.nTemplateGroup==group) ||
												(compare>0 && data.nTemplateGroup>=group) ||
												(compare<0 && data.nTemplateGroup<=group)){
													arTmpltType.add(data.nTemplateType);
											}
									}
							}
					}
					
					// For the lowest range, types of the slides that the table lacks are added
					// too, so those slides still appear.
					if (compare<0){
							for (int i=0; i<arViewerSlideData.size(); i++){
									TemplateData data = arViewerSlideData.get(i);
									if (data != null){
											// Slide orientation comes from its type number.
											boolean bPortrait = SlideTagData.isPortraitTemplateType(data.nTemplateType);
											if (bPortrait ? (nPortrait==1) : (nPortrait==0)){
													boolean bFound = false;
													// Linear search of the table for the slide's type.
													for (int j=0; j<arTemplateTypeData.size(); j++){
															TemplateTypeData data2 = arTemplateTypeData.get(j);
															if (data2 != null){
																if (data2.nTemplateType == data.nTemplateType){
																		bFound = true;
																    break;
																}
															}
													}
													if (!bFound)
															arTmpltType.add(data.nTemplateType);
											}
									}
							}
					}
					
					// Types are sorted, and a repeat is skipped through prev_tmplt_type, so each
					// type appears once.
					if (arTmpltType.size() != 0){
							Collections.sort(arTmpltType);
							
							prev_tmplt_type = -1;
							for (int i=0; i<arTmpltType.size(); i++){
									int tmplt_type = arTmpltType.get(i);
									if (tmplt_type != prev_tmplt_type){										
											// The first table entry of the type becomes its
											// heading cell, with id "".
											for (int j=0; j<arTemplateTypeData.size(); j++){
													TemplateTypeData data = arTemplateTypeData.get(j);
													if (data != null){
															if (data.nTemplateType == tmplt_type){
																	adapter.addItem(data);
																	marTmpltId.add("");
																	break;
															}
													}
											}
											
											// The type's slides follow their heading.
											__addTagSlideDataToAdapter(arViewerSlideData, tmplt_type);
										prev_tmplt_type = tmplt_type;
									}
							}
					}
			}
	}

	private void addTagSlideDataToAdapter(ArrayList<TemplateData> arViewerSlideData, int group, int compare, int nPortrait){
			if (arViewerSlideData != null){
					ArrayList<Integer> arTmpltType = new ArrayList<Integer>();
					int prev_tmplt_type;
					
					// Same type collection as the other overload, over the full type table. Only
					// slides are added, with no heading cells.
					ArrayList<TemplateTypeData> arTemplateTypeData = SlideTagManager.getInstance().getTemplateTypeDataArray();
							
					if(arTemplateTypeData == null)return;
					
					// Types of this orientation and group range.
					for (int i=0; i<arTemplateTypeData.size(); i++){
							TemplateTypeData data = arTemplateTypeData.get(i);
							if (data != null){
									int isPortrait = data.nIsPortrait;
									if (isPortrait==0 && SlideTagData.isPortraitTemplateType(data.nTemplateType))
											isPortrait = 1;
									
									if (isPortrait==nPortrait){
											if ((compare==0 && data.nTemplateGroup==group) ||
												(compare>0 && data.nTemplateGroup>=group) ||
												(compare<0 && data.nTemplateGroup<=group)){
													arTmpltType.add(data.nTemplateType);
											}
									}
							}
					}
					
					// For the lowest range, types of the slides that the table lacks are added
					// too.
					if (compare<0){
							for (int i=0; i<arViewerSlideData.size(); i++){
									TemplateData data = arViewerSlideData.get(i);
									if (data != null){
											boolean bPortrait = SlideTagData.isPortraitTemplateType(data.nTemplateType);
											if (bPortrait ? (nPortrait==1) : (nPortrait==0)){
													boolean bFound = false;
													for (int j=0; j<arTemplateTypeData.size(); j++){
															TemplateTypeData data2 = arTemplateTypeData.get(j);
															if (data2 != null){
																if (data2.nTemplateType == data.nTemplateType){
																		bFound = true;
																    break;
																}
															}
													}
													if (!bFound)
															arTmpltType.add(data.nTemplateType);
											}
									}
							}
					}
					
					// Sorted, and each type taken once.
					if (arTmpltType.size() != 0){
							Collections.sort(arTmpltType);
							
							prev_tmplt_type = -1;
							for (int i=0; i<arTmpltType.size(); i++){
									int tmplt_type = arTmpltType.get(i);
									if (tmplt_type != prev_tmplt_type){										
											// Adds all slides of the type.
											__addTagSlideDataToAdapter(arViewerSlideData, tmplt_type);
										prev_tmplt_type = tmplt_type;
									}
							}
					}
			}
	}
	
	private void __addTagSlideDataToAdapter(ArrayList<TemplateData> arViewerSlideData, int tmplt_type){
			// Every slide of the type becomes a group-999 cell with its id, keeping both lists
			// aligned.
			for (int j=0; j<arViewerSlideData.size(); j++){
					TemplateData data = arViewerSlideData.get(j);
					if (data != null){
							if (data.nTemplateType == tmplt_type){
									// Copies the slide's tags, so the cell keeps them.
									TemplateTypeData data2 = 
										new TemplateTypeData(data.nTemplateType, 999, 
																					data.strTemplateName, data.nTemplateSteps, "",
																					data.strTemplateName, 
																					data.strTemplateName, 0, 0, 0);
									data2.slideTagData.copyTag(data.slideTagData);
									
									adapter.addItem(data2);
									
									// The id lines up with the cell just added.
									marTmpltId.add(data.strTemplateID);
							}
					}
			}
	}
	
	private void parseSdCardImage(){
			// Loads the phone's images into SlideTagManager, then lists them as folders or files.
			SlideTagManager.getInstance().loadSdCardImageData(this);
			
			parseFolderFileData(true, true);
	}
	
	private void parseSdCardVideo(){
			SlideTagManager.getInstance().loadSdCardVideoData(this);
			
			parseFolderFileData(true, true);
	}
	private void parseYouTube(boolean bEditorTag){
			ArrayList<YouTubeVideoData> arYouTubeVideoData = null;
			// Editor pages read the local share list. Viewer pages read the device's records.
			if (bEditorTag){
				if(!YouTubeShareVideoHelper.getInstance().isInited())
					YouTubeShareVideoHelper.getInstance().init(getBaseContext());
				arYouTubeVideoData = YouTubeShareVideoHelper.getInstance().getYouTubeVideoData();
			}	
			else{
					// Viewer YouTube entries come from the viewer slide records.
					SlideTagManager.getInstance().loadSavedSlideDataViewer();
					arYouTubeVideoData = SlideTagManager.getInstance().getViewerYouTubeVideoDataArray();
			}
			
			// Only base pages fill this list. On inner pages YouTubeListThread adds the playlist's
			// videos.
			ArrayList<YouTubeVideoData> arNewYouTubeVideoData = new ArrayList<YouTubeVideoData>();
			if (arYouTubeVideoData != null && arYouTubeVideoData.size()!=0){
					Collections.sort(arYouTubeVideoData);
					
					// Base pages list playlists first, then single videos, after sorting.
					if (mPageType==YouFrameDefine.PG_SL_MGMT_EDTR_TAG ||
						mPageType==YouFrameDefine.PG_SL_MGMT_VIEWER_TAG){ // put list to the first
							int i;
						for (i=0; i<arYouTubeVideoData.size(); i++)
								if (arYouTubeVideoData.get(i).youtube_play_list==1)
										arNewYouTubeVideoData.add(arYouTubeVideoData.get(i));
						for (i=0; i<arYouTubeVideoData.size(); i++)
								if (arYouTubeVideoData.get(i).youtube_play_list==0)
										arNewYouTubeVideoData.add(arYouTubeVideoData.get(i));
					}
					else if (mAddedYouTubeFile != null)	{
						// An inner playlist page loads its videos in the background.
						if(!YouTubeShareVideoHelper.getInstance().isInited()) YouTubeShareVideoHelper.getInstance().init(getBaseContext());
						// The thread adds to the adapter itself and sends its own redraw and
						// thumbnail start.
						mYoutubeListThread = new YouTubeListThread();
						mYoutubeListThread.start();
					}
						
					// On inner playlist pages nothing is added here. The refresh below still runs.
					mbAdapterAdding = true;
					for (int i=0; i<arNewYouTubeVideoData.size(); i++){
							YouTubeVideoData data = arNewYouTubeVideoData.get(i);
							if (data != null){
									adapter.addItem(data);
							}
					}
					arNewYouTubeVideoData.clear();
					mbAdapterAdding = false;
					
					m_ParsingHandler.sendEmptyMessage(2);
					m_BusyUiHandler.sendEmptyMessage(2);
					m_ParsingHandler.sendEmptyMessage(3);
			}	else
					m_BusyUiHandler.sendEmptyMessage(2);
	}

	private void parseFolderFileData(boolean bEditorFile, boolean bFolderData){
		ArrayList<ViewerFileData> arViewerFileData = null;
		// Inner pages list the files of mFolderData's folder. Base pages list the folders.
		if (mPageType!=YouFrameDefine.PG_SL_MGMT_EDTR_TAG &&
			mPageType!=YouFrameDefine.PG_SL_MGMT_VIEWER_TAG){
				if (mFolderData != null){		
						arViewerFileData = SlideTagManager.getInstance().getFileDataArray(bEditorFile, mnSelectedTab, mFolderData.file_folder, -1);
				}
		}	
		else{
			// Base pages list folders with their file counts.
			arViewerFileData = SlideTagManager.getInstance().getFolderDataArray(bEditorFile, mnSelectedTab);
		}
		// An empty list only hides the busy indicator.
		if (arViewerFileData != null && arViewerFileData.size()!=0){
			mbAdapterAdding = true;
			for (int i=0; i<arViewerFileData.size(); i++){
					ViewerFileData FileData = arViewerFileData.get(i);
					if (FileData != null){
						adapter.addItem(FileData);	
						if (mPageType==YouFrameDefine.PG_SL_MGMT_EDTR_TAG ||
							mPageType==YouFrameDefine.PG_SL_MGMT_VIEWER_TAG){
							// Folder titles show the count of that folder by index, for example
							// "Camera (12)".
							String sDisplay = FileData.file_info_02 + " (" + SlideTagManager.getInstance().getFolderItemCount(i) + ")";
						adapter.addGpDisplayString(sDisplay);
					}
				}
			}
			arViewerFileData.clear();
			mbAdapterAdding = false;
			
			m_ParsingHandler.sendEmptyMessage(2);
			m_BusyUiHandler.sendEmptyMessage(2);
			m_ParsingHandler.sendEmptyMessage(3);
		}else{
			m_BusyUiHandler.sendEmptyMessage(2);
		}
	}
	
	private void parseViewerImage(){
			// Viewer images come from the viewer records.
			SlideTagManager.getInstance().loadSavedSlideDataViewer();
				
			parseFolderFileData(false, true);
	}

	private void parseViewerVideo(){
			SlideTagManager.getInstance().loadSavedSlideDataViewer();
			
			parseFolderFileData(false, true);
	}
	
	private void parseEditorFont(){		
		// Default fonts font_eng_01..12 and font_kor_01..12 come first, if present.
		ArrayList<String> arDftFont = new ArrayList<String>();
		final int MAX_DFT_FONT = 12;
		for (int i=1; i<=MAX_DFT_FONT; i++){
			// For example, i=3 gives "font_eng_03.ttf".
			String strfont = "font_eng_" + String.format("%02d", i) + ".ttf";
			if (YouFrameUtils.FileExists(msdCardPath + "/YouFrameDevice/Fonts/" + strfont))
				arDftFont.add(strfont);
		}
		
		for (int i=1; i<=MAX_DFT_FONT; i++){
			String strfont = "font_kor_" + String.format("%02d", i) + ".ttf";
			if (YouFrameUtils.FileExists(msdCardPath + "/YouFrameDevice/Fonts/" + strfont))
				arDftFont.add(strfont);
		}
		
		// Other fonts are inserted in case-insensitive order.
		ArrayList<String> arAdditionalFont = new ArrayList<String>();
		ArrayList<String> arFontPath = YouFrameFontUtils.getFontsList(false,true, msdCardPath + "/YouFrameDevice/Fonts/");		
		for (int i=0; i<arFontPath.size(); i++){
			String strfont = arFontPath.get(i);
			if (strfont != null){
				// Default fonts are already listed, so names containing the default prefixes are
				// skipped.
				if (strfont.indexOf("font_eng_") == -1){
					if (strfont.indexOf("font_kor_") == -1){
						int j;
						boolean bAdded = false;
						for (j=0; j<arAdditionalFont.size(); j++){
							String strfont_add = arAdditionalFont.get(j);
							if (strfont_add != null){
								// Inserted before the first name that sorts after it, for example
								// "b.ttf" goes between "a.ttf" and "C.ttf".
								if (strfont.compareToIgnoreCase(strfont_add) < 0){
									arAdditionalFont.add(j, strfont);
									
									bAdded = true;
									
									break;
								}
							}
						}
						
						// A name that sorts after all others goes last.
						if (!bAdded)
							arAdditionalFont.add(strfont);
					}
				}
			}
		}
		arFontPath.clear();
		
		// Fonts that cannot be read are not listed.
		mbAdapterAdding = true;
		
    // Defaults first, then the sorted others.
    for (int i=0; i<arDftFont.size(); i++){
			String strfont = arDftFont.get(i);
			if (strfont != null){	
				FontData font_data = getFontData(msdCardPath + "/YouFrameDevice/Fonts/" + strfont, strfont);
				if (font_data != null)
					adapter.addItem(font_data);
			}
    }
    arDftFont.clear();
    
    for (int i=0; i<arAdditionalFont.size(); i++){
			String strfont = arAdditionalFont.get(i);
			if (strfont != null){	
				FontData font_data = getFontData(msdCardPath + "/YouFrameDevice/Fonts/" + strfont, strfont);
				if (font_data != null)
					adapter.addItem(font_data);
			}
    }
    arAdditionalFont.clear();
    
    mbAdapterAdding = false;
    
    // Redraw, hide the busy indicator, start thumbnails.
    m_ParsingHandler.sendEmptyMessage(2);
		m_BusyUiHandler.sendEmptyMessage(2);
		m_ParsingHandler.sendEmptyMessage(3);
	}
	
	private void parseViewerFont(){
		// Viewer fonts come from the FontInfo.xml kept for the device.
		FontInfoListXMLParser parser = new FontInfoListXMLParser();
		String file = msdCardPath + "/YouFrameDevice/Fonts/" + "FontInfo.xml";
		boolean bSucceed = false;
		// A missing or unreadable file only hides the busy indicator.
		if (parser.Parse(file)){				
			mbAdapterAdding = true;	
			
			ArrayList<FontData> arData = parser.getFontDataList();
			if (arData != null){
				for (int i=0; i<arData.size(); i++){
					FontData Data = arData.get(i);
					if (Data != null)
						adapter.addItem(Data);	
				}
			}
			
			mbAdapterAdding = false;	
			
			m_ParsingHandler.sendEmptyMessage(2);
			m_BusyUiHandler.sendEmptyMessage(2);
			m_ParsingHandler.sendEmptyMessage(3);
		
			bSucceed = true;
		}
		
		if (!bSucceed)
			m_BusyUiHandler.sendEmptyMessage(2);
		
	}

	private FontData getFontData(String path, String filename) {
		FontData data = null;
		// Returns null when the file is missing or cannot be read.
		if (YouFrameUtils.FileExists(path)) {
			try {
				File file = new File(path);
				String sFontName = YouFrameFontUtils.getFontDisplayName2(filename,
						getString(R.string.youframe_eng), getString(R.string.youframe_kor));
				long length = file.length();
				String sFontSize;
				// Over 1 MiB shows MB, otherwise KB. For example, 2,500,000 bytes gives "2.384
				// MB".
				if (length > 1048576L) {
					sFontSize = String.format("%5.3f MB", length / 1048576.0f);
				} else {
					sFontSize = String.format("%5.3f KB", length / 1024.0f);
				}
				// Last-modified date as month/day/year.
				SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
				String sFontDate = formatter.format(new Date(file.lastModified()));
				data = new FontData(sFontName, filename, sFontSize, sFontDate);
			} catch (Exception e) {
				DebugLog.elog(e.toString());
			}
		}
		return data;
	}

	private boolean makeFontThumbnail(String thumbPath, String fileName) {
		// An existing thumbnail is used as is.
		if (YouFrameUtils.FileExists(thumbPath)) {
			return true;
		}
		// Renders a sample of the font. A failure means no thumbnail.
		Bitmap bmpCapture = makeFontThumbnailBitmap(fileName);
		if (bmpCapture == null) {
			return false;
		}
		try {
			// Saved as PNG at the requested path, then the bitmap is recycled.
			FileOutputStream out = new FileOutputStream(thumbPath);
			bmpCapture.compress(Bitmap.CompressFormat.PNG, 100, out);
			bmpCapture.recycle();
		} catch (FileNotFoundException e) {
			DebugLog.elog(e.toString() + " " + thumbPath);
			return false;
		}
		return true;
	}

	private Bitmap makeFontThumbnailBitmap(String fileName) {
		// Renders at 480x270, the thumbnail size of the other tabs.
		return YouFrameUtils.makeFontThumbnailBitmap(this, fileName,
				msdCardPath + "/YouFrameDevice/Fonts/" + fileName, 480, 270);
	}

	private void parseUpdateFiles() {
		mbAdapterAdding = true;
		// Lists APK files in the Update folder.
		String baseFolder = msdCardPath + "/YouFrameDevice/Update/";
		File folder = new File(baseFolder);
		String[] filelist = null;
		if (folder != null) {
			// A missing folder gives a null list and no files.
			filelist = folder.list();
		}
		// The base page only counts viewer and updater packages for its two summary cells.
		int nViewerCnt = 0;
		int nUpdaterCnt = 0;
		if (filelist != null && filelist.length > 0) {
			for (int i=0; i<filelist.length; i++) {
				String filename = filelist[i];
				if (filename == null) {
					continue;
				}
				// Names are compared in lower case.
				filename = filename.toLowerCase();
				if (!filename.endsWith(".apk")) {
					continue;
				}
				// The base page counts by name prefix.
				if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG) {
					// Only count the viewer and updater packages
					if ("102".equals("102")) {
						if (filename.startsWith("vgssimplicitymobileviewer_")) {
							nViewerCnt++;
						} else if (filename.startsWith("vgssimplicitymobileupdater_")) {
							nUpdaterCnt++;
						}
					} else if (filename.startsWith("youframeviewer_")) {
						nViewerCnt++;
					} else if (filename.startsWith("youframeupdater_")) {
						nUpdaterCnt++;
					}
				} else {
					// An inner page keeps only its kind: viewer packages for mnUpdateType 0,
					// updater packages for 1.
					boolean bMatch;
					if ("102".equals("102")) {
						bMatch = (mnUpdateType != 0 || filename.startsWith("vgssimplicitymobileviewer_"))
								&& (mnUpdateType != 1 || filename.startsWith("vgssimplicitymobileupdater_"));
					} else {
						bMatch = (mnUpdateType != 0 || filename.startsWith("youframeviewer_"))
								&& (mnUpdateType != 1 || filename.startsWith("youframeupdater_"));
					}
					if (bMatch) {
						ViewerFileData data = new ViewerFileData();
						// Kind 5 marks an update package.
						data.file_type = 5;
						data.file_name = filelist[i];
						// The version text is the lowercased title minus its fixed-length prefix.
						filename = YouFrameUtils.getFileTitle(filename);
						if ("102".equals("102")) {
							filename = filename.substring(26);
						} else {
							filename = filename.substring(15);
						}
						data.file_info_01 = "Version " + filename;
						// Size in whole KB.
						data.file_info_02 = Long.toString(YouFrameUtils.getFileSize(baseFolder + data.file_name) / 1024L) + "KB";
						adapter.addItem(data);
					}
				}
			}
		}
		// Two summary cells, viewer then updater. mOnClick uses this order as the update kind.
		if (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG) {
			ViewerFileData data = new ViewerFileData();
			data.file_type = 5;
			data.file_name = "";
			data.file_info_01 = getString(R.string.youframe_viewer) + " (" + nViewerCnt + ")";
			data.file_info_02 = "";
			adapter.addItem(data);
			ViewerFileData data1 = new ViewerFileData();
			data1.file_type = 5;
			data1.file_name = "";
			data1.file_info_01 = getString(R.string.youframe_updater) + " (" + nUpdaterCnt + ")";
			data1.file_info_02 = "";
			adapter.addItem(data1);
		}
		mbAdapterAdding = false;
		m_ParsingHandler.sendEmptyMessage(2);
		m_BusyUiHandler.sendEmptyMessage(2);
		m_ParsingHandler.sendEmptyMessage(3);
	}

	private int getActualTmpltStep(int nType, int dft) {
		// Returns the table's step count for the type, or dft when the type is unknown.
		ArrayList<TemplateTypeData> typeDataList = SlideTagManager.getInstance().getTemplateTypeDataArray();
		if (typeDataList != null) {
			for (int j=0; j<typeDataList.size(); j++) {
				TemplateTypeData data = typeDataList.get(j);
				if (data != null && data.nTemplateType == nType) {
					return data.nTemplateSteps;
				}
			}
		}
		return dft;
	}

	private boolean isGroupThumbnailNeeded(int idx) {
		// True when the cell shows four quarter images instead of one.
		boolean z = false;
		// On the group page every group except untagged and customer uses four images.
		if (mPageType == YouFrameDefine.PG_NEW_TEMPLATE_GP) {
			TemplateGroupData data = (TemplateGroupData) adapter.getItem(idx);
			// A missing item also counts as a group cell.
			if (data == null || (data.nGroupID != 65534 && data.nGroupID != 65535)) {
				z = true;
			}
		} else if ((mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG || mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG) && ((mnSelectedTab == 0 && mnSlideSort == 1)
				|| mnSelectedTab == 1 || mnSelectedTab == 2 || mnSelectedTab == 6)) {
			// The untagged tag group uses one icon.
			if (mnSelectedTab == 0 && mnSlideSort == 1) {
				TemplateGroupData data = (TemplateGroupData) adapter.getItem(idx);
				if (data != null && data.nGroupID == 65534) {
					return z;
				}
			} else if (mnSelectedTab == 6) {
				// Single videos use one image. Playlists use four.
				YouTubeVideoData data = adapter.getYouTubeDataItem(idx);
				if (data != null && data.youtube_play_list == 0) {
					return z;
				}
			}
			// Other tag groups, folders and playlists on base tag pages use four images.
			z = true;
		}
		return z;
	}

	/**
	 * Tag list of the tag dialog with per-row check state 0, 1 or 2, kept in parallel lists.
	 */
	public class TagEditorAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private ArrayList<String> arItem = null;
		private ArrayList<Integer> arChecked = null;
		/**
		 * Set by user actions only, so onSelectTag applies nothing when the user changed no check.
		 */
		private boolean mbCheckChanged = false;

        /**
         * Every tag starts unchecked.
         */
        public TagEditorAdapter(Context context, ArrayList<String> arData) {
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // generate arItem, arChecked data
            arItem = new ArrayList<String>();
            arChecked = new ArrayList<Integer>();
            // A null list gives an empty adapter.
            if (arData != null) {
                for (int i=0; i<arData.size(); i++) {
                    arItem.add(arData.get(i));
                    arChecked.add(0);
                }
            }
		}
		
		public boolean isCheckChanged() {
			return mbCheckChanged;
		}

		/**
		 * Returns the names whose state equals value, or null if the lists are out of step.
		 */
		public ArrayList<String> getCheckedItemStringArray(int value) {
			ArrayList<String> arCheckdItem = null;
			
			if (arItem.size() != arChecked.size()) {
				return null;
			}

			arCheckdItem = new ArrayList<String>();
			
			for (int i=0; i<arItem.size(); i++) {
				if (arChecked.get(i) == value) {
					arCheckdItem.add(arItem.get(i));
				}
			}
			
			return arCheckdItem;
		}
		
		/**
		 * A partly checked tag (2) toggles to 0, like a checked one.
		 */
		public void toggleCheck(int position, boolean bUserAction) {
			if (position < arChecked.size()) {
				if (arChecked.get(position) == 0) {
					arChecked.set(position, 1);
				} else {
					arChecked.set(position, 0);
				}
				if (bUserAction == true)
					mbCheckChanged = true;
			}
		}

		public void addItem(String item) {
			arItem.add(item);
			if (arChecked != null) arChecked.add(0);
		}

		/**
		 * Inserted in case-insensitive order. When checked, it marks a change, so OK applies it.
		 */
		public void insertItem(String item, boolean bCheck) {
			boolean bInsert = false;
			for (int i=0; i<arItem.size(); i++) {
				if (item.compareToIgnoreCase(arItem.get(i)) < 0) {
					bInsert = true;
					arItem.add(i, item);
					if (arChecked != null) {
						arChecked.add(i, bCheck == true ? 1 : 0);
						if (bCheck == true)
							mbCheckChanged = true;
					}
					break;
				}
			}
			
			// If we can't find appropriate position, add as last
			if (bInsert == false) {
				// A name that sorts last is appended.
				arItem.add(item);
				if (arChecked != null) {
					arChecked.add(bCheck == true ? 1 : 0);
					if (bCheck == true)
						mbCheckChanged = true;
				}
			}
		}
		
		/**
		 * Removes from both lists, so they stay in step.
		 */
		public void removeItem(int idx) {
			if (idx >= 0 && idx < arItem.size()) {
				arItem.remove(idx);
			}
			
			if (idx >= 0 && idx < arChecked.size()) {
				arChecked.remove(idx);
			}
		}
		
		@Override
		public int getCount() {
			return arItem.size();
		}

		public int getCheckedCount() {
			int nCount = 0;
			for (int i=0; i<arChecked.size(); i++) {
				if (arChecked.get(i) == 1) {
					nCount++;
				}
			}
			return nCount;
		}
		
		/**
		 * An index out of range returns "", which matches no tag name.
		 */
		@Override
		public String getItem(int idx) {
			if (idx >= 0 && idx < arItem.size())
				return arItem.get(idx);
			else
				return "";
		}

		public void setItem(String title, int idx) {
			if (idx >= 0 && idx < arItem.size()) {
				arItem.set(idx, title);
			}
		}
		
		@Override
		public long getItemId(int idx) {
			return idx;
		}
		
		/**
		 * An index out of range reads as unchecked.
		 */
		public int getCheckedAt(int idx) {
			if (idx >=0 && idx < arChecked.size()) {
				return arChecked.get(idx);
			} else {
				return 0;
			}
		}
		
		/**
		 * Programmatic presets pass false, so they do not count as changes.
		 */
		public void setCheckedAt(int idx, int value, boolean bUserAction) {
			if (idx >=0 && idx < arChecked.size()) {
				arChecked.set(idx, value);
			}
			if (bUserAction == true)
				mbCheckChanged = true;
		}
		
		public void releaseAdapter() {
			if (arItem != null) arItem.clear();
			if (arChecked != null) arChecked.clear();
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, and only inflated when there is none.
			if (convertView == null) {
				int nLayout = R.layout.tag_edit_select_li;
				convertView = mInflater.inflate(nLayout, parent, false);
			}
			
			ImageView iv = (ImageView)convertView.findViewById(R.id.img_check);
			if (iv != null) {
				iv.setVisibility(View.VISIBLE);
				// The check image is chosen by state: 0, 1 or 2.
				iv.setImageBitmap(mBmpCheck[getCheckedAt(position)]);
				iv.setClickable(true);
				int nId = 0x7ff30000;	// code to identify	0x7ff30000: Check
				// The tag holds the marker in the high 16 bits and the position in the low 16, for
				// example 0x7ff30004 for row 4.
				nId = nId | position;
				iv.setTag(nId);
				iv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// A tap toggles between checked and unchecked. A partly checked tag
						// becomes checked.
						int nId = (Integer)v.getTag();
						if ((nId & 0xffff0000) == 0x7ff30000) {
							int nChecked = getCheckedAt(nId & 0x0000ffff);
							if (nChecked == 1) {
								nChecked = 0;
							} else {
								nChecked = 1;
							}
							ImageView iv = (ImageView)v;
							iv.setImageBitmap(mBmpCheck[nChecked]);
							// Records the change as a user action.
							setCheckedAt(nId & 0x0000ffff, nChecked, true);
						}
					}
				});
			}
		    
			// Base pages show an editable name for renaming. Inner pages show plain text.
			EditText et = (EditText)convertView.findViewById(R.id.tv_select_name);
			TextView tv = (TextView)convertView.findViewById(R.id.tv_tag_name);
			// Show either the editable or the read-only name depending on the page type.
			if (mPageType != YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL && mPageType != YouFrameDefine.PG_SL_MGMT_VIEWER_TAG_SL) {
				if (et != null) et.setVisibility(View.VISIBLE);
				if (tv != null) tv.setVisibility(View.INVISIBLE);
				if (et != null) et.setText(arItem.get(position));
			} else {
				if (et != null) et.setVisibility(View.INVISIBLE);
				if (tv != null) tv.setVisibility(View.VISIBLE);
				if (tv != null) tv.setText(arItem.get(position));
			}

			// The row id is its position, so onModifyTag can find the row.
			convertView.setId(position);
			return convertView;
		}
	}

	/**
	 * Socket events arrive on the socket thread and are passed to the UI thread as handler
	 * messages.
	 */
	private class SocketCallback implements SocketClientThread.CallBack {

        @Override
        public void onPopupNotify(int nType) {
            // Type 0 shows the existing-client dialog (11), type 1 the viewer update (12), type 6
            // the password dialog (17).
            if (nType == 0)		// Connection retrying
                mSocketHandler.sendEmptyMessage(11);
            else if (nType == 1)	// Invalid connection
                mSocketHandler.sendEmptyMessage(12);
            else if (nType == 6)
                mSocketHandler.sendEmptyMessage(17);
        }

		@Override
		public void onReady() {
			// Marks the socket ready for this page and for the shared flag.
			mSocketReady = true;
            SocketClientThread.setSocketReady(mSocketReady);

			// Stores and saves the connected address, so later pages reuse it.
			msIPAddress = mSocketThread.getServerIpAddress();
			mnPort = mSocketThread.getServerPort();
			saveServerInfo();

			// Sends any pending removal now that the socket is ready.
			mSocketHandler.sendEmptyMessage(1);
		}

		@Override
		public void onUploadProgress(int nCount, int nTotCount) {
            if(mSocketThread != null && mSocketThread.isSupportMultipleSocket() == true) {
                // A total of 65535 signals a cancelled thumbnail download: the pending index is
                // dropped from marRequestIdx on the UI thread, which owns that list and may have
                // dropped it (onPause, startParsing), and no refresh is sent. Only the first
                // matching entry is removed.
                if(nTotCount == 65535){      // delete thumbnail in marRequestIdx array after canceling thumbnail download.
                    final int nCancelIdx = nCount;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            for (int i=0; marRequestIdx != null && i<marRequestIdx.size(); i++){
                                if (marRequestIdx.get(i) == nCancelIdx){
                                    marRequestIdx.remove(i);
                                    break;
                                }
                            }
                        }
                    });
                    return;
                }
                // 0xfff20000 with the finished index makes m_ThumbRefreshHandler load the
                // delivered thumbnails.
                m_ThumbRefreshHandler.sendEmptyMessage(0xfff20000 | nCount);
            }
		}

		@Override
		public void onDownloadProgress(int nCount, int nTotal) {
			// Nothing
		}

        @Override
        public void onAllTransmissionComplete() {
            // Nothing
        }

		@Override
		public void onTransmissionComplete() {
			// Nothing
		}

		@Override
		public boolean onReturnValue(int nCommand, Object objReturn) {
			// Only the reply matching the pending mode is taken. Any other returns false.
			if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_REMOVE_SL && nCommand == CommandType.COMMAND_RESPONSE_REMOVE_TEMPLATE) {
				mRemoveResponse = (String)objReturn;
				mSocketHandler.sendEmptyMessage(9);
                return true;
			}	else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_REMOVE_FILE && nCommand == CommandType.COMMAND_RESPONSE_REMOVE_FILE) {
				mRemoveResponse = (String)objReturn;
				mSocketHandler.sendEmptyMessage(9);
				return true;
			}	else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_REMOVE_YOUTUBE && nCommand == CommandType.COMMAND_RESPONSE_REMOVE_YOUTUBE) {
                mRemoveResponse = (String) objReturn;
                mSocketHandler.sendEmptyMessage(9);
                return true;
            }	else if (mnSocketWaitMode == YouFrameDefine.SOCK_WAIT_REMOVE_FONT && nCommand == CommandType.COMMAND_RESPONSE_REMOVE_FONT) {
                mRemoveResponse = (String)objReturn;
                mSocketHandler.sendEmptyMessage(9);
                return true;
            }

            // Replies not for this page are left to the caller.
            return false;
        }

		@Override
		public void onErrorOccur(int nErrorCode) {
			// Releases the socket and forgets the address, then shows the network dialog on the UI
			// thread.
			releaseSocketThread();
			msIPAddress = "";
			mnPort = 0;
			saveServerInfo();

			mSocketHandler.sendEmptyMessage(10);
		}
	}
	
	/**
	 * Holds every grid kind in separate lists. Counts, checks and bitmaps use parallel lists,
	 * grown together by addSubItem.
	 */
	class TemplateSlideAdapter extends BaseAdapter {
		
		private Context maincon;
		/**
		 * Group items of group and tag pages, with display titles in arGpDisplay.
		 */
		private ArrayList<TemplateGroupData> arGroupItems;
		private ArrayList<String> arGpDisplay;
		private ArrayList<TemplateTypeData> arSlideItems;
		private ArrayList<ViewerFileData> arViewerFileItems;
		private ArrayList<FontData> arFontItems;
		private ArrayList<YouTubeVideoData> arYouTubeVideoItems;
		/**
		 * Main thumbnail, which is also quarter slot 0. arBitmaps2 to arBitmaps4 hold slots 1 to
		 * 3.
		 */
		private ArrayList<Bitmap> arBitmaps;
		private ArrayList<Bitmap> arBitmaps2;
		private ArrayList<Bitmap> arBitmaps3;
		private ArrayList<Bitmap> arBitmaps4;
		/**
		 * Per-cell check state: 1 checked, 0 not.
		 */
		private ArrayList<Integer> arChecked;
		private int mcell_width;
		private int mcell_height;
		
		private int mdisplay_width;
		private float mDensity;
		private int mPageType;
		/**
		 * Scaling base, read from the activity when the adapter is built.
		 */
		private int deviceW = mnWidth;
		
		/**
		 * Last index given a bitmap; reset by releaseAdapter.
		 */
		private int mnLastBmpAddedIdx = -1;
		
		public TemplateSlideAdapter(Context c, int pagetype, int display_width, float density) {
			maincon = c;
			mPageType = pagetype;
			mdisplay_width = display_width;
			mDensity = density;
			// Cell size from the design. For example, 351 in portrait at 1080 px, with height
			// (int)(351*1.4662005)=514.
			mcell_width =  getCurrentVlaue(mbLandscape ? 429 : 351, deviceW);
			mcell_height =  (int)(mcell_width * 1.4662005f);
			arGroupItems = new ArrayList<TemplateGroupData>();
			arGpDisplay = new ArrayList<String>();
			arSlideItems = new ArrayList<TemplateTypeData>();
			arViewerFileItems = new ArrayList<ViewerFileData>();
			arFontItems = new ArrayList<FontData>();
			arYouTubeVideoItems = new ArrayList<YouTubeVideoData>();
			arBitmaps = new ArrayList<Bitmap>();
			arBitmaps2 = new ArrayList<Bitmap>();
			arBitmaps3 = new ArrayList<Bitmap>();
			arBitmaps4 = new ArrayList<Bitmap>();
			arChecked = new ArrayList<Integer>();
		}
		
		/**
		 * Lets initGridView follow page changes made by tab touches.
		 */
		public void setPageType( int pagetype )
		{
			mPageType = pagetype;
		}
		
		/**
		 * Inserts a slide cell and its bitmap and check entries. An index out of range appends the
		 * item only.
		 */
		public void insertItemAt( int idx, TemplateTypeData itemdata )
		{
			// if idx < 0 or idx >= size then append item.
			if( arSlideItems != null )
			{
				if(idx >= 0 && idx < arSlideItems.size())
					arSlideItems.add(idx, itemdata);
				else
					arSlideItems.add(itemdata);
			}
			// The size is read after the item was added.
			if (arBitmaps != null && idx >= 0 && idx < arSlideItems.size()) {
				arBitmaps.add(idx, null);
			}
			if (arChecked != null && idx >= 0 && idx < arSlideItems.size()) {
				arChecked.add(idx, 0);
			}
		}
		
		/**
		 * Removes the slide cell with its bitmap and check entries.
		 */
		public void removeAt( int idx )
		{
			if( arSlideItems != null && idx >= 0 && idx < arSlideItems.size())
				arSlideItems.remove(idx);
			if (arBitmaps != null && idx >= 0 && idx < arBitmaps.size()) {
				arBitmaps.remove(idx);
			}
			if (arChecked != null && idx >= 0 && idx < arChecked.size()) {
				arChecked.remove(idx);
			}
		}
		
		/**
		 * Every addItem also adds empty bitmap and check entries, so getCount counts it.
		 */
		public void addItem( TemplateGroupData itemdata )
		{
			if( arGroupItems != null )
				arGroupItems.add(itemdata);
			// Grows the parallel lists by one.
			addSubItem();
		}
		
		public void addGpDisplayString( String sDsp)
		{
			if( arGpDisplay != null )
				arGpDisplay.add(sDsp);
		}
		
		public void setGpDisplayString( int idx, String sDsp)
		{
			if( arGpDisplay != null && idx >= 0 && idx < arGpDisplay.size() )
				arGpDisplay.set(idx, sDsp);
		}
		
		public void addItem( TemplateTypeData itemdata )
		{
			if( arSlideItems != null )
				arSlideItems.add(itemdata);
			addSubItem();
		}
		
		public void addItem( ViewerFileData itemdata )
		{
			if( arViewerFileItems != null )
				arViewerFileItems.add(itemdata);
			addSubItem();
		}
		
		public void addItem( FontData itemdata )
		{
			if( arFontItems != null )
				arFontItems.add(itemdata);
			addSubItem();
		}
		
		public void addItem( YouTubeVideoData itemdata )
		{
			if( arFontItems != null )
				arYouTubeVideoItems.add(itemdata);
			addSubItem();
		}

		/**
		 * Synchronized with the bitmap getters and setters, which run on the worker thread.
		 */
		public synchronized void addSubItem()
		{
			if( arBitmaps != null)
				arBitmaps.add(null);
			if( arBitmaps2 != null)
				arBitmaps2.add(null);
			if( arBitmaps3 != null)
				arBitmaps3.add(null);
			if( arBitmaps4 != null)
				arBitmaps4.add(null);
			if( arChecked != null)
				arChecked.add(0);
		}
		
		public int getCount()
		{
			// The count comes from the bitmap list, which grows for every kind of item.
			return arBitmaps != null ? arBitmaps.size() : 0;
		}
		
		/**
		 * Counts state 1 only.
		 */
		public int getCheckedCount()
		{
			int cnt = 0;
			if( arChecked != null )
			{
				for( int i=0;i<arChecked.size();i++ )
					if( arChecked.get(i) == 1 )
						cnt++;
			}
			
			return cnt;
		}
		
		public long getItemId(int position)
		{
			return position;
		}
		
		public Object getItem( int idx )
		{
			// Group and tag pages return groups, other pages slide type cells. Files, fonts and
			// videos have their own getters.
			if( mPageType == YouFrameDefine.PG_NEW_TEMPLATE_GP || (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG && mnSlideSort == 1) || (mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG && mnSlideSort == 1) )
			{
				if( arGroupItems != null && idx >= 0 && idx < arGroupItems.size() )
					return arGroupItems.get(idx);
				else
					return null;
			}
			else
			{
				if( arSlideItems != null && idx >= 0 && idx < arSlideItems.size() )
					return arSlideItems.get(idx);
				else
					return null;
			}
		}
		
		public YouTubeVideoData getYouTubeDataItem( int idx )
		{
			if( arGpDisplay != null && idx >= 0 && idx < arYouTubeVideoItems.size() )
				return arYouTubeVideoItems.get(idx);
			else
				return null;
		}
		
		public String getGpDisplayStringAt( int idx )
		{
			if( arGpDisplay != null && idx >= 0 && idx < arGpDisplay.size() )
				return arGpDisplay.get(idx);
			else
				return null;
		}
		
		public ViewerFileData getFileDataItem( int idx )
		{
			if( arViewerFileItems != null && idx >= 0 && idx < arViewerFileItems.size() )
				return arViewerFileItems.get(idx);
			else
				return null;
		}
		
		public FontData getFontDataItem( int idx )
		{
			if( arFontItems != null && idx >= 0 && idx < arFontItems.size() )
				return arFontItems.get(idx);
			else
				return null;
		}
		
		/**
		 * Always 0, so the thumbnail scans start at the first cell.
		 */
		public int getCurAddedBmpSize()
		{
			return 0;
		}
		
		/**
		 * Synchronized with the worker thread, which sets bitmaps.
		 */
		public synchronized Bitmap getBitmapAt( int idx )
		{
			if( arBitmaps != null && idx >= 0 && idx < arBitmaps.size() )
				return arBitmaps.get(idx);
			else
				return null;
		}
		
		public synchronized void setBitmapAt( int idx, Bitmap bitmap )
		{
			if( arBitmaps != null && idx >= 0 && idx < arBitmaps.size() )
			{
				arBitmaps.set(idx, bitmap);
				// Records the index of the last bitmap set.
				mnLastBmpAddedIdx = idx;
			}
		}
		
		public synchronized Bitmap getGpBitmapAt( int idx, int thumbidx )
		{
			// Slot 0 shares the main thumbnail list.
			if( thumbidx == 0 && arBitmaps != null && idx >= 0 && idx < arBitmaps.size() )
				return arBitmaps.get(idx);
			else if( thumbidx == 1 && arBitmaps2 != null && idx >= 0 && idx < arBitmaps2.size() )
				return arBitmaps2.get(idx);
			else if( thumbidx == 2 && arBitmaps3 != null && idx >= 0 && idx < arBitmaps3.size() )
				return arBitmaps3.get(idx);
			else if( thumbidx == 3 && arBitmaps4 != null && idx >= 0 && idx < arBitmaps4.size() )
				return arBitmaps4.get(idx);
			else
				return null;
		}
		
		public synchronized void setGpBitmapAt( int idx, int thumbidx, Bitmap bitmap )
		{
			if( thumbidx == 0 && arBitmaps != null && idx >= 0 && idx < arBitmaps.size() )
				arBitmaps.set(idx, bitmap);
			else if( thumbidx == 1 && arBitmaps2 != null && idx >= 0 && idx < arBitmaps2.size() )
				arBitmaps2.set(idx, bitmap);
			else if( thumbidx == 2 && arBitmaps3 != null && idx >= 0 && idx < arBitmaps3.size() )
				arBitmaps3.set(idx, bitmap);
			else if( thumbidx == 3 && arBitmaps4 != null && idx >= 0 && idx < arBitmaps4.size() )
				arBitmaps4.set(idx, bitmap);
		}
		
		public int getCheckedAt( int idx )
		{
			if( arChecked != null && idx >= 0 && idx < arChecked.size() )
				return arChecked.get(idx);
			else
				return 0;
		}
		
		/**
		 * Check states are set only on the UI thread.
		 */
		public void setCheckedAt( int idx, int value )
		{
			if( arChecked != null && idx >= 0 && idx < arChecked.size() )
			{
				arChecked.set(idx, value);
			}
		}
		
		/**
		 * Empties every list and recycles every bitmap. Cell views must be recycled first, or they
		 * would draw freed bitmaps.
		 */
		public synchronized void releaseAdapter()
		{
			if( arGroupItems != null )
				arGroupItems.clear();
			if( arGpDisplay != null )
				arGpDisplay.clear();
			if( arSlideItems != null )
				arSlideItems.clear();
			if( arViewerFileItems != null )
				arViewerFileItems.clear();
			if( arYouTubeVideoItems != null )
				arYouTubeVideoItems.clear();
			if( arFontItems != null )
				arFontItems.clear();
			if( arChecked != null )
				arChecked.clear();
			if( arBitmaps != null )
			{
				for( int i=0;i<arBitmaps.size();i++ )
				{
					Bitmap bitmap = arBitmaps.get(i);
					if( bitmap != null )
					{
						bitmap.recycle();
					}
				}
				arBitmaps.clear();
			}
			if( arBitmaps2 != null )
			{
				for( int i=0;i<arBitmaps2.size();i++ )
				{
					Bitmap bitmap = arBitmaps2.get(i);
					if( bitmap != null )
					{
						bitmap.recycle();
					}
				}
				arBitmaps2.clear();
			}
			if( arBitmaps3 != null )
			{
				for( int i=0;i<arBitmaps3.size();i++ )
				{
					Bitmap bitmap = arBitmaps3.get(i);
					if( bitmap != null )
					{
						bitmap.recycle();
					}
				}
				arBitmaps3.clear();
			}
			if( arBitmaps4 != null )
			{
				for( int i=0;i<arBitmaps4.size();i++ )
				{
					Bitmap bitmap = arBitmaps4.get(i);
					if( bitmap != null )
					{
						bitmap.recycle();
					}
				}
				arBitmaps4.clear();
			}
			mnLastBmpAddedIdx = -1;
		}

		public View getView(int position, View convertview, ViewGroup parent) {
			
			// Folder-style cells: groups on the group page, and tag groups, folders, update items
			// and playlists on base tag pages.
			boolean bFolder = false;
			if( mPageType == YouFrameDefine.PG_NEW_TEMPLATE_GP )
				bFolder = true;
			else if( mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG || mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG )
			{
				if( (mnSelectedTab == 0 && mnSlideSort == 1) || 
					(mnSelectedTab == 1) ||
					(mnSelectedTab == 2) ||
					(mnSelectedTab == 5) ||
					(mnSelectedTab == 6) )
				{
					if( mnSelectedTab == 6 )
					{
						// On the YouTube tab only playlists use the folder style.
						if( arYouTubeVideoItems.get(position).youtube_play_list == 1 )
							bFolder = true;
						else
							bFolder = false;
					}
					else
						bFolder = true;
				}
				else
				{
					bFolder = false;
				}
			}
			// Group thumbnail style is chosen per position.
			boolean bGroupThumbnail = isGroupThumbnailNeeded( position );
			boolean bHideCheck = false;
			// The editor update tab hides check boxes.
			if( mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG && mnSelectedTab == 5 )
				bHideCheck = true;
			
			GridItemView2 giv = null;
			if( convertview != null )
				giv = (GridItemView2)convertview;

			// A reused cell is replaced when its folder style or check box setting differs.
			if( giv == null || giv.isMySlideFolder() != bFolder || giv.isHideCheckBox() != bHideCheck )
			{
				if( !bFolder )
					giv = new GridItemView2(maincon, mPageType, mnWidth, mDensity, mcell_width, mcell_height, mbLandscape, bGroupThumbnail, bHideCheck);
				else
					giv = new GridItemView2(maincon, mPageType, mnWidth, mDensity, mcell_width, mcell_height, true, position, mbLandscape, bGroupThumbnail, bHideCheck);
			}
			// Folder cells keep their position to build the click id.
			if( bFolder )
				giv.setFolderIdx(position);
			
			giv.setGroupThumb(bGroupThumbnail);
			if( mnSelectedTab == 0 )
			{
				if( mPageType == YouFrameDefine.PG_NEW_TEMPLATE_GP )
				{
					// Group cells show a release mark and the title with count.
					TemplateGroupData item = (TemplateGroupData)adapter.getItem(position);
					if( item != null )
						giv.showUpdateReleased( isUpdateReleased(item.nGroupID ));
					String title = "";
					if( position < arGpDisplay.size() )
						title = arGpDisplay.get(position);
					
					giv.setTitle(title);
				}
				else if( mnSlideSort == 1 && (mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG || mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG) )
				{
					giv.setVisibility(View.VISIBLE);
					String title = "";
					if( position < arGpDisplay.size() )
						title = arGpDisplay.get(position);
					
					giv.setTitle(title);
				}
				else if( mnSlideSort == 0 || mPageType == YouFrameDefine.PG_NEW_TEMPLATE_SL || mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL || mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG_SL )
				{
					// Slide cells show name and steps. Padding cells are hidden and returned at
					// once.
					TemplateTypeData item = (TemplateTypeData)adapter.getItem(position);
					if( item != null )
					{
						// placeholder entries stay hidden
						if( item.nTemplateGroup == 998 || item.nTemplateType == 998 )
						{
							giv.setVisibility(View.INVISIBLE);
							return giv;
						}
						else
							giv.setVisibility(View.VISIBLE);
						
						// On a group's slide page, built-in types show the template icon and saved
						// slides do not.
						if( mPageType == YouFrameDefine.PG_NEW_TEMPLATE_SL )
						{
							giv.showTemplateIcon( item.nTemplateGroup == 999 ? false : true );
						}
						// The English name, or the Korean name on Korean new-template pages,
						// unescaped for display.
						String sTitle = item.TemplateNameEng;

						if( mPageType == YouFrameDefine.PG_NEW_TEMPLATE_SL )
						{
							if( mLocale.equals( "kor") )
								sTitle = item.TemplateNameKor;
						}
						sTitle = YouFrameUtils.convertXmlString(sTitle);
						giv.setTitle(sTitle );
	
						// Saved slides show steps from the type table and their template id on the
						// date line.
						if( item.nTemplateGroup == 999 )
						{
							giv.setStepInfo( getActualTmpltStep( item.nTemplateType, item.nTemplateSteps ) );
							String title = "";
							if( position < marTmpltId.size() )
								title = marTmpltId.get(position);
							giv.setDateInfo(title);
						}
						else
							giv.setStepInfo(item.nTemplateSteps);
					}
				}
			}
			else if( mnSelectedTab == 1 || mnSelectedTab == 2 )
			{
				// Folder cells show title and count. File cells show the name and size, or the
				// file info.
				ViewerFileData item = (ViewerFileData)adapter.getFileDataItem(position);
				if( item != null )
				{
					giv.setVisibility(View.VISIBLE);
					
					if( mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG || mPageType == YouFrameDefine.PG_SL_MGMT_VIEWER_TAG )
					{
						String title = "";
						if( position < arGpDisplay.size() )
							title = arGpDisplay.get(position);
						
						giv.setTitle(title);
					}
					else
					{
						String title = item.file_name;
						
						title = YouFrameUtils.convertXmlString(title);
						giv.setTitle(title);
						
						if( mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG || mPageType == YouFrameDefine.PG_SL_MGMT_EDTR_TAG_SL )
						{
							// Editor files show their size in KB from file_info_01.
							giv.setInfo01( new StringBuilder(Long.toString(YouFrameUtils.getSafeLong(item.file_info_01)/1024)).append("KB").toString() );
							giv.setInfo02( "" );
						}
						else
						{
							giv.setInfo01( item.file_info_01 );
							
							// Viewer videos leave the second info line empty.
							if( mnSelectedTab == 2 )
								giv.setInfo02( "" );
							else
								giv.setInfo02( item.file_info_02 );
						}
					}
				}
			}
			else if( mnSelectedTab == 6 )
			{
				YouTubeVideoData item = (YouTubeVideoData)adapter.getYouTubeDataItem(position);
				if( item != null )
				{
					if( item.youtube_play_list == 0 )
					{
						giv.setTitle(item.youtube_title);
						// Play time as hh:mm:ss. For example, 3725 s gives 01:02:05.
						int h = item.youtube_play_time / 3600;
						int m = (item.youtube_play_time %3600) / 60;
						int s = (item.youtube_play_time %3600) % 60;
						giv.setInfo01( new StringBuilder().append(h <= 9 ? "0" + h : h).append(":").append(m <= 9 ? "0" + m : m).append(":").append(s <= 9 ? "0" + s : s).toString() );
					}
					else
					{
						// Playlists show the video count held in youtube_play_time.
						giv.setTitle(new StringBuilder(String.valueOf(item.youtube_title)).append(" (").append(item.youtube_play_time).append(")").toString());
					}
					
				}
			}
			else if( mnSelectedTab == 4 )
			{
				FontData item = (FontData)adapter.getFontDataItem(position);
				if( item != null )
				{
					giv.setVisibility(View.VISIBLE);
					giv.setTitle(item.msFontTitle);
					giv.setFontFileSize(item.msFileSize);
					giv.setFontFileDate(item.msFileDate);
				}
			}
			else if( mnSelectedTab == 5 )
			{
				ViewerFileData item = (ViewerFileData)adapter.getFileDataItem(position);
				if( item != null )
				{
					giv.setVisibility(View.VISIBLE);
					giv.setTitle(item.file_info_01);
					giv.setInfo01( item.file_info_02 );
				}
			}

			// Binds whatever bitmaps exist. Missing main bitmaps are queued by getValidBitmap.
			if( bGroupThumbnail )
			{
				giv.setThumbnailBitmap( getGpBitmapAt(position, 0), 0 );
				giv.setThumbnailBitmap( getGpBitmapAt(position, 1), 1 );
				giv.setThumbnailBitmap( getGpBitmapAt(position, 2), 2 );
				giv.setThumbnailBitmap( getGpBitmapAt(position, 3), 3 );
			}
			else
				giv.setThumbnailBitmap( getValidBitmap(position) );
			
			// YouTube thumbnails fill the cell by cropping. The others fit inside it.
			giv.setThumbnailScaleType( mnSelectedTab == 6 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.CENTER_INSIDE );

			// Check state is restored on every bind, so reused views show the right state.
			giv.setChecked( getCheckedAt(position) == 1 );

			// The position id lets handlers find the cell with findViewById.
			giv.setId(position);
			return giv;
		}
		
	}
	
	/**
	 * Drains marThumbnailItem one item at a time until it is empty or the page stops.
	 */
	private class ThumbnailMakeThread extends Thread
	{
		@Override
		public void run()
		{
			// A stop between items ends the loop.
			while(!mStopThread) 
			{
				ThumbnailItem item = null;
				
				// Takes the front item under the same lock requestMakeThumbnail uses.
				synchronized(TagSlideManagementActicity.this)
				{
					// An empty queue ends the thread and clears the flag under the lock, so the
					// next request starts a new one.
					if( marThumbnailItem.size() == 0 )
					{
						mbThumbnailMakeThreadRunning = false;
						return;
					}
					item = marThumbnailItem.get(0);
					marThumbnailItem.remove(0);
				}
				
				if( item == null )
					continue;

				// Count before the item, to tell whether it loaded a main bitmap.
				int nLast = mnValidThumbCount;
				// Loads the item's images. The drawing is posted to m_ThumbRefreshHandler.
				onThumbnailMakeThread(item.idx, item.check_cnt, item.thumb_request);
				
				if( !mStopThread )
				{
					// Recycles only when this request changed the count, more than 70 thumbnails
					// are held, and the index is not 0.
					// The trim runs on the UI thread, where cells are bound, so that it can keep the
					// bitmaps that cells on screen draw.
					if( item.idx != 0 && nLast != mnValidThumbCount && mnValidThumbCount > 70 )
					{
						// The index is copied, since the item may be reused.
						final int nIdx = item.idx;
						m_ThumbRefreshHandler.post(new Runnable() {
							public void run() {
								recycleThumbnail(nIdx);
							}
						});
					}
				}
				else
				{
					// A stop exits and clears the running flag under the lock.
					synchronized(TagSlideManagementActicity.this) {

						mbThumbnailMakeThreadRunning = false;
					}
				
					return;
				}
			}
			
			// Also cleared when the loop ends because of a stop.
			synchronized(TagSlideManagementActicity.this) {
				mbThumbnailMakeThreadRunning = false;
			}
		}
	}

    // Loads the videos of the added playlist in the background and adds them to the adapter.
    class YouTubeListThread extends Thread {

        @Override
        public void run() {
            // Videos of mAddedYouTubeFile's playlist, fetched through YouTubeManager.
            ArrayList<IDSelectData> arPlVideoData = null;

            // Shows the busy indicator through the handler, since this runs off the UI thread.
            m_BusyUiHandler.sendEmptyMessage(1);
            // Fetches the playlist's videos into YouTubeManager's list.
            YouTubeManager.getInstance().onGetYouTubePlVideoInfoThread(
                    mAddedYouTubeFile.youtube_id, "", "");

            ArrayList<YouTubeVideoData> arNewYouTubeVideoData = new ArrayList<YouTubeVideoData>();

            // An empty result adds nothing and only hides the busy indicator.
            if (YouTubeManager.getInstance().marPlVideoData != null
                    && YouTubeManager.getInstance().marPlVideoData.size() != 0) {
                arPlVideoData = YouTubeManager.getInstance().marPlVideoData;
                int i = 0;
                for (i = 0; i < YouTubeManager.getInstance().marPlVideoData.size(); i++) {
                    YouTubeVideoData newPlVideoData = new YouTubeVideoData();
                    // Each entry becomes a single video: id, title, play time as an integer and
                    // playlist flag 0.
                    newPlVideoData.youtube_id = arPlVideoData.get(i).item_id;
                    newPlVideoData.youtube_title = arPlVideoData.get(i).item_title;
                    newPlVideoData.youtube_play_time = YouFrameUtils
                            .getSafeInteger(arPlVideoData.get(i).item_info);
                    newPlVideoData.youtube_play_list = 0;
                    arNewYouTubeVideoData.add(newPlVideoData);
                }

                for (i = 0; i < arNewYouTubeVideoData.size(); i++) {
                    YouTubeVideoData viewerFileData = null;
                    viewerFileData = arNewYouTubeVideoData.get(i);
                    if (viewerFileData != null) {
                        // Adds each video to the adapter.
                        adapter.addItem(viewerFileData);
                    }
                }
                arNewYouTubeVideoData.clear();
                // Clears the adding flag, so message 2 redraws the grid.
                mbAdapterAdding = false;

                // Redraws and starts thumbnails for the new cells.
                m_ParsingHandler.sendEmptyMessage(2);
                m_ParsingHandler.sendEmptyMessage(3);
            }

            // Hides the busy indicator, whether or not videos were found.
            m_BusyUiHandler.sendEmptyMessage(2);
        }
    }

}

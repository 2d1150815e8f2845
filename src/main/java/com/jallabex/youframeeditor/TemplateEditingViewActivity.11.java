package com.jallabex.youframeeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.jallabex.youframeeditor.controls.ChoiceItemsAdapter;
import com.jallabex.youframeeditor.controls.TransparentProgressDlg;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.SubItemFolderData;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateFolderData;
import com.jallabex.youframeeditor.googlesheet.GoogleSheetManager;
import com.jallabex.youframeeditor.parser.TemplateMySlideParser;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class TemplateEditingViewActivity extends Activity implements View.OnClickListener
{
	private TemplateData mTmpltData;
	private TemplateData mTmpltItemData;

	private int m_nDeviceHeight ;
	private String msdCardPath;

	private void saveMyForlderData()
	{

		// save new slide data for slide tab
		SlideTagManager.getInstance().addNewSlideAfterSave(mTmpltItemData) ;

		String mFolderDirPath = msdCardPath + "/YouFrameDevice/SaveTemplate/" ;
		// save new slide data
		String mFileDirPath = mFolderDirPath ;
		mFileDirPath += "myslidedata2.xml" ;
		// The new entry is added only to the first root folder (nFolderRoot == 1). If no root
		// folder exists, nothing is written to the file.
		if ( YouFrameUtils.FileExists(mFileDirPath) )
		{
			TemplateMySlideParser mySlideparser = new TemplateMySlideParser() ;
			if ( mySlideparser.Parse(mFileDirPath) )
			{
				ArrayList<TemplateFolderData> monthlist = mySlideparser.getTemplateFolderDataArray() ;
				if ( monthlist != null )
				{
					TemplateFolderData dayData = null ;
					for ( int i = 0 ; i < monthlist.size() ; i++ )
					{
						dayData = monthlist.get( i ) ;
						if ( dayData != null
								&& dayData.nFolderRoot == 1)
						{
							dayData.arSubItemFolderData.add(new SubItemFolderData( mTmpltItemData.nTemplateType,
									mTmpltItemData.nTemplateGroup, mTmpltItemData.strTemplateName,
									getActualTmpltStep(mTmpltItemData.nTemplateSteps,0), mTmpltItemData.strTemplateID, 0, 0, 0 ));
							TemplateMySlideParser.saveMySlideFolderDataList( msdCardPath,monthlist ) ;
							break ;
						}
					}
				}
			}
		}
	}

	private void copyFilesInFolder( String sSrcFilePath,String sDestFilePath )
	{
		// copy every file of the source folder
		File file = new File( sSrcFilePath );
		if ( file != null && file.isDirectory() )
		{
			String[] sfileList = null ;
			if ( file != null )
			sfileList = file.list() ;
			if ( sfileList != null && sfileList.length > 0 )
			{
				for ( int i = 0 ; i < sfileList.length ; i++ )
				{
					// File names are appended directly to both paths, so each path must end with a
					// separator. Subfolders are passed to copyFile like plain files.
					YouFrameUtils.copyFile( sSrcFilePath + sfileList[i] ,sDestFilePath + sfileList[i] ) ;
				}
			}
		}
	}

	public void screenshot( View view, String filePath ) {
		view.setDrawingCacheEnabled(true);
		//get the bitmap of screen.
		Bitmap origin_bitmap = view.getDrawingCache();
		int dst_w = 480 ;
		int dst_h = 270 ;
		if ( mbPortraitMode )
		{
			dst_w = 270 ;
			dst_h = 480 ;
		}

		// A zero width or height would make a ratio divide by zero, so the fixed 480x270 thumbnail
		// size is used instead.
		if(mTmpltData != null && mTmpltData.nTemplateWidth != 0 && mTmpltData.nTemplateHeight != 0) {
			float fx_ratio = 1.0f;
			float fy_ratio = 1.0f;
			if (mbPortraitMode) {
				if (mTmpltData.nTemplateWidth != 1080)
					fx_ratio = 1080.0f / mTmpltData.nTemplateWidth;
				if (mTmpltData.nTemplateHeight != 1920)
					fy_ratio = 1920.0f / mTmpltData.nTemplateHeight;
			} else {
				if (mTmpltData.nTemplateWidth != 1920)
					fx_ratio = 1920.0f / mTmpltData.nTemplateWidth;
				if (mTmpltData.nTemplateHeight != 1080)
					fy_ratio = 1080.0f / mTmpltData.nTemplateHeight;
			}

			if (fx_ratio != 1.0f || fy_ratio != 1.0f) {
				// Undo the template's scale against the 1920x1080 (or 1080x1920) reference frame,
				// then refit so the longer side is 480. Example: a landscape template of 1280x720
				// gives ratios of 1.5 each, so 480x270 becomes 320x180, which is scaled back up to
				// 480x270.
				dst_w = (int) (dst_w / fx_ratio + 0.5f);
				dst_h = (int) (dst_h / fy_ratio + 0.5f);
				// A square or wider result is fitted to a width of 480. Otherwise the height is
				// set to 480 and the width is kept in proportion.
				if (dst_w >= dst_h && dst_w != 480) {
					dst_h = (int) (dst_h * 480.0f / dst_w + 0.5f);
					dst_w = 480;
				} else if (dst_w < dst_h && dst_h != 480) {
					dst_w = (int) (dst_w * 480.0f / dst_h + 0.5f);
					dst_h = 480;
				}
			}
		}

		Bitmap resize_bitmap = null ;
		if ( origin_bitmap != null )
		{
			try
			{
				resize_bitmap = Bitmap.createScaledBitmap( origin_bitmap, dst_w, dst_h, true);

			}catch (Exception e) {
				e.printStackTrace();
				System.gc();
			}

			if ( resize_bitmap != null )
			{
				File file = null ;
				OutputStream outStream = null;
				try
				{
					// An existing Thumbnail.png in filePath is overwritten.
					file = new File(filePath, "Thumbnail.png" ) ;
					file.createNewFile();
					outStream = new FileOutputStream(file);
					resize_bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream );
					outStream.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// The drawing cache is turned off again on every path, including when the capture or the
		// save fails, so the view does not keep the cached bitmap.
		view.setDrawingCacheEnabled(false);
	}

	private void onGoogleSheetOption()
	{
		if ( mTmpltItemData != null )
			popupGoogleSheetSelect() ;
	}

	private void onGoogleSheetMessage( int nMsg )
	{
		// 3014: the sheet title could not be fetched, 3015: the sheet title is ready
		if ( nMsg == 3014 )
		{
			if ( mBusyUiDlg != null )
			{
				mBusyUiDlg.dismiss();
				mBusyUiDlg = null ;
			}
			// On a failed fetch the name is cleared, but the sheet id itself is kept.
			mTmpltSheetName = "" ;
			if (mtvSheetName != null) {
				mtvSheetName.setText(mTmpltSheetName);
			}
			Toast.makeText( getApplicationContext(),
					getString(R.string.msg_fail_get_google_sheet_title), Toast.LENGTH_SHORT).show();
		}
		else if ( nMsg == 3015 )
		{
			if ( mBusyUiDlg != null )
			{
				mBusyUiDlg.dismiss();
				mBusyUiDlg = null ;
			}
			mTmpltSheetName = GoogleSheetManager.getInstance().getSheetTitle() ;
			if (mtvSheetName != null) {
				mtvSheetName.setText(mTmpltSheetName);
			}
		}
	}

	private String mTmpltSheetId = null ;
	private String mTmpltSheetName = null ;
	private boolean mbWaitingGoogleDrive = false ;
	private TextView mtvSheetName = null ;
	private ChoiceItemsAdapter mGSheetAdapter = null ;
	private int mnGSheetExtraCnt = 0 ;
	private void popupGoogleSheetSelect()
	{
		// Devices shorter than 500 get the compact layout and a smaller list font.
		boolean bSmall = ( m_nDeviceHeight < 500 ) ;

		AlertDialog.Builder builder ;

		int nVer = Build.VERSION.SDK_INT ;
		// The Holo light theme constructor is only available from API 11 onward.
		if ( nVer < 11 )
			builder = new AlertDialog.Builder( this );
		else
			builder = new AlertDialog.Builder( this, AlertDialog.THEME_HOLO_LIGHT );

		LinearLayout loTitle = (LinearLayout)View.inflate(this, R.layout.popup_title2, null);
		TextView tvTitle = (TextView)loTitle.findViewById( R.id.popup_title );
		if ( tvTitle != null )
		{
			tvTitle.setText(R.string.template_sheet);
			tvTitle.setTextColor(0xff34b4e3);
		}
		builder.setCustomTitle(loTitle);

		// A null sheet id is changed to "" here so the equals() check in the OK handler compares
		// like with like.
		mTmpltSheetId = (mTmpltItemData.strGoogleSheetId != null
				&& mTmpltItemData.strGoogleSheetId.length() > 0 ) ? mTmpltItemData.strGoogleSheetId : "" ;
		// The id as it was when the dialog opened. The template is only marked for saving if the
		// confirmed id differs from this value.
		final String mTmpltSheetIdPrev = mTmpltSheetId ;

		LinearLayout loBody = (LinearLayout)View.inflate( this,
				bSmall ? R.layout.popup_google_sheet_opt_s : R.layout.popup_google_sheet_opt, null );

		mtvSheetName = (TextView) loBody.findViewById(R.id.tmplt_sheet_name_title);
		final TextView tvSheetId = (TextView) loBody.findViewById(R.id.tmplt_sheet_id_title);

		final CheckBox chkShow = (CheckBox) loBody.findViewById( R.id.use_tmplt_sheet_check );

		// The title is fetched asynchronously. The busy dialog stays up until onGoogleSheetMessage
		// receives 3014 or 3015.
		if ( YouFrameUtils.isEmpty(mTmpltSheetId) == false )
		{
			// show the busy dialog while the sheet title is fetched
			m_BusyUiHandler.sendEmptyMessage( 1 ) ;

			GoogleSheetManager.getInstance().setNotifyHandler(m_BusyUiHandler);
			GoogleSheetManager.getInstance().startGetGoogleSheetTitle( mTmpltSheetId ) ;
		}
		else
		{
			mTmpltSheetName = "" ;
		}
		mtvSheetName.setSingleLine(true);
		mtvSheetName.setEllipsize(TextUtils.TruncateAt.END);
		mtvSheetName.setClickable(true);
		mtvSheetName.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View arg0)
			{
				// Drive links only open while the sheet is enabled. mbWaitingGoogleDrive records
				// that the user left the app for Drive.
				if ( chkShow.isChecked() == false )
					return ;
				if ( YouFrameUtils.isEmpty(mTmpltSheetId) == false )
				{
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://drive.google.com/open?id=" + mTmpltSheetId ));
					startActivity(myIntent);
					overridePendingTransition( mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in,
							R.anim.lefe_slide_out ) ;
					mbWaitingGoogleDrive = true ;
				}
			}
		});
		tvSheetId.setText(mTmpltSheetId);
		tvSheetId.setSingleLine(true);
		tvSheetId.setEllipsize(TextUtils.TruncateAt.END);
		tvSheetId.setClickable(true);
		tvSheetId.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View arg0)
			{
				if ( chkShow.isChecked() == false )
					return ;
				if ( YouFrameUtils.isEmpty(mTmpltSheetId) == false )
				{
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://drive.google.com/open?id=" + mTmpltSheetId ));
					startActivity(myIntent);
					overridePendingTransition( mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in,
							R.anim.lefe_slide_out ) ;
					mbWaitingGoogleDrive = true ;
				}
			}
		});

		int id = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");
		chkShow.setButtonDrawable( id );
		chkShow.setChecked( YouFrameUtils.isEmpty(mTmpltSheetId) == false );

		LinearLayout lLayout = (LinearLayout) loBody.findViewById(R.id.use_tmplt_sheet);
		lLayout.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View arg0)
			{
				// This toggles the checkbox. Unchecking only blanks the labels and keeps
				// mTmpltSheetId, so checking again restores the same id and name.
				boolean bClickCheck = chkShow.isChecked() ? false : true ;
				chkShow.setChecked( bClickCheck );

				mtvSheetName.setText( bClickCheck ? mTmpltSheetName : "" );
				tvSheetId.setText( bClickCheck ? mTmpltSheetId : "" );
			}
		});

		ArrayList<String> arTemplate = new ArrayList<String>();

		int nSel = -1 ;
		int cnt = 0 ;
		// The list's only entry reads a sheet id from the clipboard. mnGSheetExtraCnt counts these
		// fixed leading entries.
		arTemplate.add( 0, getString(R.string.clipboard_data) ) ;
		cnt ++ ;

		// nSel is still -1 at this point, so no row starts out selected.
		if ( nSel != -1 )
			nSel ++ ;

		mnGSheetExtraCnt = cnt ;
		mGSheetAdapter = new ChoiceItemsAdapter(getApplicationContext(), arTemplate, false );
		mGSheetAdapter.setTitleFontSizeSp( bSmall ? 16 : 18 ) ;
		mGSheetAdapter.setSelectedIdx( nSel ) ;
		ListView listView = (ListView) loBody.findViewById( R.id.sheet_list );
		listView.setAdapter( mGSheetAdapter );
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				mGSheetAdapter.setSelectedIdx( position ) ;
				mGSheetAdapter.notifyDataSetChanged();

				// read clip board
				String sheetId = GoogleSheetManager.parseDriveId(getClipBoardText() ) ;
				if ( YouFrameUtils.isEmpty(sheetId) == false )
				{
					mTmpltSheetId = sheetId ;
					if ( chkShow.isChecked() == false )
						chkShow.setChecked( true ) ;
					tvSheetId.setText( mTmpltSheetId );

					m_BusyUiHandler.sendEmptyMessage( 1 ) ;

					GoogleSheetManager.getInstance().setNotifyHandler(m_BusyUiHandler);
					GoogleSheetManager.getInstance().startGetGoogleSheetTitle( mTmpltSheetId ) ;
				}
			}
		});

		builder.setView( loBody );

		builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// Unchecking the box clears the template's sheet id. Any change also drops the
				// stored sheet version, so that version is not kept for a different sheet.
				String sNewId = chkShow.isChecked() ? mTmpltSheetId : "" ;
				if ( sNewId != null && sNewId.equals(mTmpltSheetIdPrev) == false )
				{
					mTmpltItemData.strGoogleSheetId = sNewId ;
					mTmpltItemData.strGoogleSheetVer = null ;
					mNeedSave = true ;
				}
				// The adapter reference is released on both OK and Cancel.
				mGSheetAdapter = null ;
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				mGSheetAdapter = null ;
			}
		});

		mPopupOptDlg = builder.create();
		mPopupOptDlg.show();
	}

	private String getClipBoardText()
	{
		String pasteData = null ;
		try
		{
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// Only plain-text clips are read. Any exception, such as a clip item with no text,
			// makes this return null rather than fail the caller.
			if ( clipboard.hasPrimaryClip()
					&& clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
				ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
				pasteData = item.getText().toString();
			}
		}catch( Exception e )
		{
			DebugLog.elog( "getClipBoardText()" + e.toString() );
			pasteData = null ;
		}

        return pasteData ;
	}

	private AlertDialog mPopupOptDlg = null ;
	private boolean mbPortraitMode = false ;
	private boolean mNeedSave = false ;
	private boolean mbLandscape = false ;

	private TransparentProgressDlg mBusyUiDlg ;

	class ParsingThread extends Thread
	{
		@Override
		public void run()
		{
			// Message 2 is sent after parsing returns, whether or not it succeeded.
			startParsing() ;
			// tell the busy handler that parsing is done
			m_BusyUiHandler.sendEmptyMessage( 2 ) ;
		}
	}

	/*
	 * Custom progress bar view.
	 */
	class ProgressSeekBar extends View
	{
		int mnType ;
		int _nProgPos = 0 ;
		int _nProgMin = 0 ;
		int _nProgMax = 0 ;
		int mnWidth ;
		int mnBgLeftMgn ;
		int mnBgTopMgn ;
		int mnProgLeftMgn ;
		int mnProgTopMgn ;
		int mnInfoW ;
		Bitmap mBmpProgBgL ;
		Bitmap mBmpProgBgM ;
		Bitmap mBmpProgBgR ;
		Bitmap mBmpProgThumb1 ;
		Bitmap mBmpProgThumb2 ;
		int mnThumbRightMgn ;
		Bitmap mBmpProgL1 ;
		Bitmap mBmpProgM1 ;
		Bitmap mBmpProgR1 ;
		Bitmap mBmpProgL2 ;
		Bitmap mBmpProgM2 ;
		Bitmap mBmpProgR2 ;
		Bitmap mBmpInfoL1 ;
		Bitmap mBmpInfoM1 ;
		Bitmap mBmpInfoR1 ;
		Bitmap mBmpInfoB1 ;
		Bitmap mBmpInfoL2 ;
		Bitmap mBmpInfoM2 ;
		Bitmap mBmpInfoR2 ;
		Bitmap mBmpInfoB2 ;
		Rect rcSrc ;
		Rect rcDst ;
		Paint mPaint ;

		public ProgressSeekBar(Context context, int nType)
		{
			super(context);
			mnType = nType ;
		}
	}
}

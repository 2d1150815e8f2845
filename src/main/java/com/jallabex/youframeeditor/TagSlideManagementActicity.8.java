package com.jallabex.youframeeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.jallabex.youframeeditor.controls.CustomerCodeManager;
import com.jallabex.youframeeditor.controls.IDSelectAdapter;
import com.jallabex.youframeeditor.data.IDSelectData;
import com.jallabex.youframeeditor.data.TemplateGroupData;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;
import java.util.ArrayList;

/**
 * Activity that lists template groups with check state, runs upload/download/delete/install
 * confirmations and picks YouTube accounts and playlists for sharing.
 */
public class TagSlideManagementActicity extends Activity {	
	
	private TemplateSlideAdapter adapter;
	
	private boolean mbLandscape = false;
    private int m_nDeviceWidth;
    private int m_nDeviceHeight; 
    private int mnWidth;
    private int mPageType = 0;
    private int mnSelectedTab = 0;
	
	private PopupWindow mPopupWindow = null;
	
	private CustomerCodeManager mCustomerCodeManager = null;
	
	private String mYouTubeAccountTmp = null;
	private String mYouTubeUserIdTmp = null;
	private String mYouTubePlNameTmp = null;
	private String mYouTubePlIdTmp = null;
	
	private ParsingThread mParseThread = null;
	
	private AlertDialog mPopupOptDlg = null;
	
	private Button mButtonOk = null;
	private IDSelectAdapter mIDSelectAdapter = null;		// for share 
	
	private boolean mStopThread = false;
	
	/**
	 * Registers the chosen playlist id and name with the share helper off the UI thread, then
	 * posts message 1 to m_YouTubeHandler 100 ms later. It reads the playlist fields at run time,
	 * so those fields must be set before start().
	 */
	class ParsingThread extends Thread {
    	public void run(){
	    	YouTubeShareVideoHelper.getInstance().__addYouTubeShareInfo(mYouTubePlIdTmp, mYouTubePlNameTmp, 1);
    		m_YouTubeHandler.sendEmptyMessageDelayed(1, 100);
    	}
	}

    /**
     * Builds the single-choice picker. Type 211 lists playlists, type 212 lists user accounts. Any
     * other type leaves arIdData null, and arIdData.size() below then throws.
     */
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
        // The adapter gets the live list from YouTubeManager, so a later fetch that appends
        // entries shows through the same reference.
        if (type == 211) {
        	arIdData = YouTubeManager.getInstance().marPlaylistData;
        }
        else if (type == 212) {
        	arIdData = YouTubeManager.getInstance().marUserData;
        }
        
        mIDSelectAdapter = new IDSelectAdapter(getApplicationContext(), arIdData, type);
        builder.setSingleChoiceItems(mIDSelectAdapter, -1, new DialogInterface.OnClickListener() 
        {
			public void onClick(DialogInterface dialog, int which) 
			{
				if (type == 211) 
				{
					// check "load_more"
					if (which < YouTubeManager.getInstance().marPlaylistData.size()) {
						String plid = YouTubeManager.getInstance().getPlaylistId(which);
					
						if (plid != null && plid.equals("load_more")) {
							// start thread to retrieve more data
							m_BusyUiHandler.sendEmptyMessage(1);
						
							YouTubeManager.getInstance().setNotifyHandler(mSocketHandler);
							// The last argument is true only here, on the "load_more" path. The
							// account path passes false.
							YouTubeManager.getInstance().startGetYouTubePlaylistThread(mYouTubeUserIdTmp, false, true);
							return;
						}
					}
				}
				
				onPopUpOk(type, which);
				if (mPopupOptDlg != null) {
	    			mPopupOptDlg.dismiss();
	    			mPopupOptDlg = null;
	    		}
			}
		});
        
        // This size is read when the dialog is built, so fitPopupHeight sizes for the rows present
        // now, not rows a later "load_more" adds.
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
        
        // No positive button is set on this builder, so this lookup has no button to return.
        mButtonOk = mPopupOptDlg.getButton(AlertDialog.BUTTON_POSITIVE);

    	fitPopupHeight(mPopupOptDlg, nArraySize);
    }
    
    /**
     * Applies a picker choice. Position is checked against the current list size because the list
     * may change while the dialog is open.
     */
    private void onPopUpOk(int type, int position) {
        switch(type) {
        case 211 :
        		// 선택된 youtube로 share
        		if (position < YouTubeManager.getInstance().marPlaylistData.size()) {
        			mYouTubePlNameTmp = YouTubeManager.getInstance().getPlaylistTitle(position);
        			mYouTubePlIdTmp = YouTubeManager.getInstance().getPlaylistId(position);
        			
        			// Ids starting with "upload_video" get the localized label in place of the
        			// fetched title.
        			if (mYouTubePlIdTmp != null && mYouTubePlIdTmp.startsWith("upload_video")) {
        				mYouTubePlNameTmp = getString(R.string.upload_video);
        			}
        			
        			// The share helper is initialized lazily on first share, before the thread
        			// that uses it starts.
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
        		mYouTubeUserIdTmp = YouTubeManager.getInstance().getUserId(position);
        		mYouTubeAccountTmp = YouTubeManager.getInstance().getUserName(position);
                        
                // An account with an empty name shows an error instead of starting the playlist
                // fetch.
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
    
    /**
     * Caps the dialog height at 90% of the screen's short side when the rows would not fit. Each
     * row is listPreferredItemHeight, and 2 extra rows allow for title and buttons. Example: 10
     * rows at 64 px give (10+2)*64 = 768. With a width of 720, maxH = 648, so the height is
     * clamped to 648.
     */
    private void fitPopupHeight(AlertDialog dlg, int nArraySize) 
    {
		// An empty list or a null dialog leaves the default height.
		if (dlg != null && nArraySize != 0) 
		{			
			TypedValue typedValue = new TypedValue();
			this.getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = this.getWindowManager();
			wm.getDefaultDisplay().getMetrics(metrics);
			int h = (int)typedValue.getDimension(metrics);
			int maxH=0, deviceW=0;
			// In landscape the stored height is used as the short side. This assumes
			// m_nDeviceWidth and m_nDeviceHeight were captured in portrait.
			if(mbLandscape)
				deviceW = m_nDeviceHeight;
			else
				deviceW = m_nDeviceWidth;
			
			// Integer math truncates. For example, 1080*9/10 = 972.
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
        	// The message color depends on platform level. Below API 11 the older dark dialog
        	// theme needs white text.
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
            				// Type 999 opens the store page and then ends the whole process with
            				// System.exit, so nothing after it runs.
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
    
    /**
     * Maps customer-code error codes 1 to 6 to messages. Any other code returns with no dialog
     * shown.
     */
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
    
    /**
     * The title names the action. The body text depends on the tab: tab 0 speaks of slides, other
     * tabs of files. On tab 0, type 3 keeps the "install" title as its body.
     */
    public void popupTemplateUpDownDel(final int poupType/* 0:Upload, 1:Download, 2:Delete, 3:install */)
	{
		String title ="";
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
              	// Install (3) goes through the same upload routine as upload (0).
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
    
    /**
     * Records nGroupID as the pending customer code before asking. OK downloads with the stored
     * code, and Cancel opens the group's slides as they are.
     */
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
        if(mCustomerCodeManager != null)
        	mCustomerCodeManager.setPendingCustomerCode(nGroupID);
        
        new AlertDialog.Builder(this)
        .setCustomTitle(loTitle)
        .setView(loBody)
        .setPositiveButton(getResources().getString(R.string.popup_ok), 
        		  new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton)
              {
           	  		String strCustomerCode = "";
              	  	if(mCustomerCodeManager != null)
              	  	{
              	  		strCustomerCode = mCustomerCodeManager.getCustomerCode();
              	  	}
              	  	
              	  // A missing or empty code shows error 2 and leaves the dialog's choice
              	  // unapplied.
              	  if( strCustomerCode== null || strCustomerCode.length() == 0 )
          	  		{
          	  			popupCustomerCodeErrorMsg(2);
              	  		return;
          	  		}
              	  // Set on both paths before leaving, so background work in this activity can stop
              	  // while the next activity runs.
              	  mStopThread = true;
              	  Intent intent = new Intent(getBaseContext(), DownUpProgressActivity.class);
	      	      intent.putExtra("PageType", 513);
	      	      intent.putExtra("CustomerCode", strCustomerCode);
	      	      startActivityForResult(intent, 513);
	      	      overridePendingTransition(
                		  (mbLandscape== true)?R.anim.right_slide_in:R.anim.bottom_silde_in, 
                		  R.anim.lefe_slide_out);
              }
            })
          .setNegativeButton(getResources().getString(R.string.popup_cancel), 
            		  new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int whichButton){
            		
             	  	mStopThread = true;
             	  	Intent intent = new Intent(getBaseContext(), TemplateSlideActivity.class);
       				// The position indexes the adapter as it is when Cancel is pressed, not when
       				// the dialog opened.
       				intent.putExtra("TemplateGroupData", (TemplateGroupData)adapter.getItem(position));
       				intent.putExtra("SelectedGroupIdx", position);
       				intent.putExtra("PageType", 528);
       				startActivityForResult(intent, 1001);
    	      	  	overridePendingTransition(
                		  (mbLandscape== true)?R.anim.right_slide_in:R.anim.bottom_silde_in, 
                		  R.anim.lefe_slide_out);
            	  }
              }).show();
        
    }
	
    /**
     * Shows the delete confirmation only when at least one item is checked. With nothing checked,
     * no dialog appears.
     */
    public void popDelTemplate() 
    {
    	boolean bFound = false;   	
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
	    		// R.string.delete is used as a format with the slides label as its argument.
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
	
	/**
	 * Installs the touch handler on the wide range button. The visible select-all button only
	 * mirrors the pressed state.
	 */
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
					selectAllItems();
					selectAllBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_all_n));
					
					Button btn = (Button)findViewById(R.id.tag_upload_btn);
					if(btn != null)
				    {
						int nCount = adapter.getCheckedCount();
						// Tab 5 allows exactly one checked item. Page types 789/790 (upload) and
						// 802/803 (download) accept one or more.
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
						else if(mPageType == 789 || mPageType == 790)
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
						else if(mPageType == 802 || mPageType == 803)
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
				// Returning false lets the button's own click handling still see the event.
				return false;
			}
		});
    }

	/**
	 * Toggles between all and none. If every item is already checked, it clears all. Otherwise it
	 * checks all. An empty adapter counts as all checked, and that is harmless.
	 */
	private void selectAllItems() 
	{
		int nCount = 0;
		
		for(int i = 0; i < adapter.getCount(); i++)
		{
			if(adapter.getCheckedAt(i) == 1)
				nCount ++;
		}
		
		boolean bEnable = true;
		if(nCount ==  adapter.getCount())
			bEnable = false;
		
		for(int i = 0; i < adapter.getCount(); i++)
		{
			adapter.setCheckedAt(i, bEnable==true?1:0);
		}
		
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * The back button finishes only when the finger is lifted far enough away. In landscape that
	 * is at least twice the button width in x. In portrait it is twice the height in y, with the
	 * height taken as square to the width.
	 */
	public void onTouchEvent()
    {
        final Button backBtn = (Button)findViewById(R.id.btn_back);
        backBtn.setOnTouchListener(new View.OnTouchListener() 
		{			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				int deviceW = mnWidth;	
				
				// The button width is scaled from a 112-unit (84+28) design value to the current
				// width mnWidth.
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
	
	/**
	 * Only groups 100 to 900 inclusive are checked for released updates. Others, or no manager,
	 * return false.
	 */
	private boolean isUpdateReleased(int group)
	{
		if(mCustomerCodeManager != null && group >= 100 && group <= 900)
		{
			return mCustomerCodeManager.isUpdateReleased(group);
		}
		
		return false;
	}
	
	private void uploadSelectedItems()
	{	
		int nCount = adapter.getCheckedCount();
		// Nothing is done with no selection, or with more than one on tab 5, where install takes a
		// single item.
		if(nCount ==  0 || (mnSelectedTab == 5 && nCount > 1)) {
			return;
		}
		popupTemplateUpDownDel((mnSelectedTab == 5)?3:0);
	}
}

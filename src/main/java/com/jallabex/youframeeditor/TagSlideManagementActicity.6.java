package com.jallabex.youframeeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.jallabex.youframeeditor.controls.CustomerCodeManager;
import com.jallabex.youframeeditor.controls.GridItemView2;
import com.jallabex.youframeeditor.data.SlideTagData;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.TagItemData;
import com.jallabex.youframeeditor.data.TemplateGroupData;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.vgs5.R;
import java.util.ArrayList;

public class TagSlideManagementActicity extends Activity {
	private boolean SUPPORT_CUSTOMER_CODE = true;
	
	private String					msdCardPath;
	
	private int						mPageType = 0;
	private boolean					mbLandscape = false;
	boolean 						mbKor = false;

	
	private int						mnFolderIdx = 0;
	
	private int						mnSelectedTab = 0;
	
	private int						mnSlideSort = 0;
	
	private ArrayList<String>		marTmpltId;
	
	private TemplateSlideAdapter	adapter;
	private PopupWindow				mPopupWindow = null;
	private Bitmap[]				mBmpCheck = null;
	private CustomerCodeManager		mCustomerCodeManager = null;
	private GridView				mGridView;

	private boolean					mbParsingComplete = false;


	private AlertDialog 			mPopupOptDlg = null;

	
	private TagEditorAdapter		mTagEditAdapter = null;
	private ListView				mTagEditListView = null;
	private boolean					mbTagChanged = false;
	private boolean					mStopThread  = false;
	
	public void mOnClick(View v)  {
		// While a popup is showing, any click only dismisses it and is not handled as a button or
		// grid click.
		if ( mPopupWindow != null ) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		else {
			int nId = v.getId();
			
			switch (nId) {
			case R.id.btn_back: {
				doFinish();
				break;
			}
			
			default:{
				// grid item ids carry the position in bits 8..15 and the touched part in bits 0..7
				if((nId & 0x7FFF0000) == 0x7FFF0000) {
					nId = nId & 0xFFFF;
					
					mnFolderIdx = nId >> 8;
					int type = nId & 0xFF;
					int position = mnFolderIdx ;
					
					if(((mPageType == 789) || (mPageType == 802)) &&
							((mnSelectedTab == 0 && mnSlideSort == 1) ||
								mnSelectedTab == 1 ||
								mnSelectedTab == 2 ||
								mnSelectedTab == 6)) {
						// Part 1 opens the item in a new page of this activity: 790 from 789, or
						// 803 from 802. The page number is also the request code.
						if(type == 1) {
							mStopThread = true;
							Intent intent = null;
							int page = 790;
							if(mPageType == 802) {
								page = 803;
							}
							intent = new Intent(getBaseContext(), TagSlideManagementActicity.class);
						
							// Which extra is sent depends on the tab. Tab 0 sends the group, tabs
							// 1 and 2 send file data, and tab 6 sends YouTube data.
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
							// Grid item views are looked up with their position as the view id. If
							// the item is not on screen, the click is ignored.
							GridItemView2 giv = (GridItemView2)mGridView.findViewById(position);
							if(giv != null) {
								giv.ToggleCheck();
								adapter.setCheckedAt(position, giv.getChecked() ? 1 : 0);
								
								// The upload or download button shows its enabled drawable only
								// while at least one item is checked.
								Button btn = (Button)findViewById(R.id.tag_upload_btn);
								if(btn != null) {
									int nCount = adapter.getCheckedCount();
									if((mPageType == 802) || (mPageType == 803)) {
										if(nCount > 0) btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_download_n));
										else btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_download_disable));
									}
									else if((mPageType == 789) || (mPageType == 790)) {
										if(nCount > 0) btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_upload_n));
										else btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_upload_disable));
									}		
								}
							}
						}
					}
					else if(mPageType == 512) {
						TemplateGroupData tmpltGroupData = (TemplateGroupData)adapter.getItem(position);
						if(tmpltGroupData != null) {
							// Group 65535 is handed to the customer code handler and never opens a
							// page, even when no manager exists.
							if(SUPPORT_CUSTOMER_CODE && (tmpltGroupData.nGroupID == 65535)) {
								if(mCustomerCodeManager != null) {
									mCustomerCodeHandler.sendEmptyMessage(4097);
								}
								return;
							}
							if(mCustomerCodeManager != null) {
								// When an update has been released for the group, the update
								// dialog is shown instead of opening the group.
								if(mCustomerCodeManager.isUpdateReleased(tmpltGroupData.nGroupID)) {
									popUpdateReleasedDlg(position, tmpltGroupData.nGroupID);
									return;
								}
							}
							
							mStopThread = true;
							Intent intent = new Intent(getBaseContext(), TagSlideManagementActicity.class);
							
							intent.putExtra("TemplateGroupData", (TemplateGroupData)adapter.getItem(position));
							intent.putExtra("SelectedGroupIdx", position);
							intent.putExtra("PageType", 528);
							startActivityForResult(intent, 1001); 

							overridePendingTransition(	mbLandscape ? 	R.anim.right_slide_in	 : R.anim.bottom_silde_in,
														R.anim.lefe_slide_out );
						}
					}

					else if((mPageType == 789) && mnSelectedTab == 5 && type == 1) {
						mStopThread = true;
						Intent intent = new Intent(getBaseContext(), TagSlideManagementActicity.class);
					
						intent.putExtra("PageType", 790);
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
		// Tag pages 790 and 803 apply tags to the checked slides, so with nothing checked there is
		// nothing to edit.
		if( ((mPageType == 790) || (mPageType == 803)) &&
			(adapter.getCheckedCount() == 0) ) {
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		final LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_tag_edit, null);
		
		
		final boolean bEditorTag = ((mPageType == 789) || (mPageType == 790)) ? true : false;
		final boolean bTagSlide = ((mPageType == 790) || (mPageType == 803)) ? true : false;

		
		// On tag pages the add button is hidden and the delete button acts as add.
		if(bTagSlide) {
			Button btnAdd = (Button) loBody.findViewById(R.id.popup_add);
			if(btnAdd != null) btnAdd.setVisibility(View.INVISIBLE) ;
			
			View view = loBody.findViewById(R.id.divider);
			if(view != null) view.setVisibility(View.INVISIBLE) ;
		}
		
		final EditText editTextTag = (EditText) loBody.findViewById(R.id.popup_edit);
		

		// Tag data is refreshed before the list is built, so the popup reflects the current tags.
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
				
				// Tags with a null or empty name never appear in the list.
				if(entry == null || entry.length() == 0) continue;
				
				arEntry.add(entry);
			}
		}
		
		if(mTagEditAdapter != null) mTagEditAdapter.releaseAdapter();
		mTagEditAdapter = new TagEditorAdapter(this, arEntry);

		// On tag pages, the list starts with check states taken from the checked slides.
		if((mPageType == 790) || (mPageType == 803)) {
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
						// Select all toggles. If every row is already checked, all rows are
						// cleared; otherwise all rows are checked. An empty list counts as all
						// checked, and nothing changes.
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
						
						// Returning false leaves the touch unconsumed.
						return false;
					}
					
					return false;
				}
			});
		}

		final Button tagAddBtn = (Button) loBody.findViewById(R.id.popup_add);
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
			// On tag pages this button uses the plus icon because it adds the typed tag.
			tagDeleteBtn.setBackgroundDrawable(getResources().getDrawable((bTagSlide ? R.drawable.popup_plus_n : R.drawable.popup_delete_n)));
			tagDeleteBtn.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	if(bTagSlide) {
		        		if(editTextTag != null) {
			        		onAddTag(bEditorTag, editTextTag.getText().toString());
			        		editTextTag.setText("");
		        		}
		        	}
		        	else {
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
					
					// Pages 789 and 802 rename tags from the edited rows. The other pages apply
					// the checked tags to the checked slides.
					if(	(mPageType == 789) ||
						(mPageType == 802)) {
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
		// Slide i must match template id i, so a length mismatch skips the whole step.
		if(adapter == null || marTmpltId == null) return ;
		if(adapter.getCount() != marTmpltId.size()) return ;
		
		SlideTagData	slideTagData = new SlideTagData();

		// cnt counts only checked slides that have tag data. A tag's count is compared against it.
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
		
		ArrayList<TagItemData> arTagItemData = slideTagData.getTagItemDataArray(mbKor);
		for(int j = 0; j < arTagItemData.size(); j++) {
			TagItemData tagItemData = arTagItemData.get(j);
			if(tagItemData == null) continue;
			if(tagItemData.tagName == null || tagItemData.tagName.length() == 0) continue;
			
			// tags shared by every checked slide are fully checked, the others partly
			for(int k = 0; k < mTagEditAdapter.getCount(); k++) {
				if(tagItemData.tagName.equals(mTagEditAdapter.getItem(k))) {
					// Example: with 3 counted slides, a tag with count 3 becomes state 1
					// (checked), and a tag with count 2 becomes state 2 (partly checked).
					mTagEditAdapter.setCheckedAt(k, tagItemData.tagCount == cnt ? 1 : 2, false);
					break;
				}
			}
		}
	}
	
	private void onAddTag(boolean bEditorTag, String newTagName) {
		// Empty input is ignored. A name that already exists shows a message instead of being
		// added.
		if(newTagName == null || newTagName.length() == 0) return ;
		
		if(SlideTagManager.getInstance().isTagExist(bEditorTag, newTagName)) popupSameTagExist();
		else {
			if(SlideTagManager.getInstance().addTag(bEditorTag, newTagName)) {
		   		// On tag pages the new row is inserted in its own check state, and the flag passed
		   		// here is true.
		   		mTagEditAdapter.insertItem(newTagName, (mPageType == 790) || (mPageType == 803));
		   		mTagEditAdapter.notifyDataSetChanged();
	
		   		mbTagChanged = true;
			}
		}
	}
    

	private void onSelectTag(boolean bEditorTag) {
		// Nothing is written unless some check state changed. The dialog is still dismissed and
		// the grid rebuilt if any tag changed earlier.
		if(mTagEditAdapter != null && mTagEditAdapter.isCheckChanged()) {
			if(adapter != null && marTmpltId != null) {
				if(adapter.getCount() == marTmpltId.size()) {
					// State 1 rows are sent as fully selected tags, and state 2 rows as partly
					// selected ones, for every checked slide.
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
						
						SlideTagManager.getInstance().onAfterTagChange(bEditorTag);

						arTagNameAdd.clear();
						arTagNameAddExist.clear();
						
						mbTagChanged = true;
					}
				}
			}
		}

		mPopupOptDlg.dismiss();

		if( mbTagChanged ) {
			initGridView();
		}		
	}
	
	
	private void onModifyTag(boolean bEditorTag) {
		ArrayList<String> arTagNameOld = new ArrayList<String>();
		ArrayList<String> arTagNameNew = new ArrayList<String>();

		if(mTagEditAdapter != null && mTagEditListView != null) {
			for(int i = 0; i < mTagEditAdapter.getCount(); i++) {
				// Rows are found by using their index as the view id, so only rows that currently
				// have a view are read.
				View itemView = mTagEditListView.findViewById(i);
				if(itemView == null) continue;
				
				
				EditText editText = (EditText) itemView.findViewById(R.id.tv_select_name);
				if(editText == null) continue;
				
				String tagNameNew = editText.getText().toString();
				// Only rows whose text differs from the stored name are renamed. arTagNameOld and
				// arTagNameNew stay parallel by index.
				if(tagNameNew != null && !tagNameNew.equals(mTagEditAdapter.getItem(i))) {
					// A single clash with an existing name cancels every rename and leaves the
					// dialog open.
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

		mPopupOptDlg.dismiss();

		if(arTagNameNew.size() > 0) {
			for(int i = 0; i < arTagNameNew.size(); i++) {
				SlideTagManager.getInstance().modifyTag(bEditorTag, arTagNameOld.get(i), arTagNameNew.get(i));     
			}
			
			SlideTagManager.getInstance().onAfterTagChange(bEditorTag);

			mbTagChanged = true;
		}
		if(mbTagChanged) {
			// The flag is cleared here so a later popup does not rebuild the grid again without
			// cause.
			mbTagChanged = false;

			initGridView();
		}
		
		arTagNameOld.clear();
		arTagNameNew.clear();
	}
	
	
    private void onCustomerTemplateUpdateFinished() {
		SlideTagManager.getInstance().loadTmpltTypeData();
		
		SocketClientThread socketClientThread = SocketClientThread.getDefaultSocketThread();
		// Without a running socket thread, template types are reloaded from the card path.
		// Otherwise the thread refreshes them.
		if(socketClientThread == null) {
			SocketClientThread.refreshTmpltTypeArray(msdCardPath);		//	refresh disk data
		}
		else {
			socketClientThread.updateTmpltTypeArrayForViewer();
		}
		
		if(mCustomerCodeManager != null) {
			mCustomerCodeManager.refreshUpdateReleased();
		}
		
		// The grid is rebuilt only once parsing has finished.
		if(mbParsingComplete) {
			initGridView();
		}
	}	
	
	private void onDeleteTag(boolean bEditorTag) {
		boolean bDeleted = false; 

    	// Walking from the end keeps the unvisited indexes valid while rows are removed.
    	for(int i = mTagEditAdapter.getCount() - 1; i >= 0; i--) {
    		if(mTagEditAdapter.getCheckedAt(i) != 1) continue;
    		
    		String tagName = mTagEditAdapter.getItem(i);
    		
    		// Each delete passes false, and onAfterTagChange runs once after the loop, only when
    		// something was deleted.
    		SlideTagManager.getInstance().deleteTag(bEditorTag, tagName, false);
    		mTagEditAdapter.removeItem(i);
    		
    		bDeleted = true;
    	}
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
	        		onDeleteTag(bEditorTag);
	        	}
	        })
	        .setNegativeButton(getResources().getString(R.string.popup_cancel),
	        new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int whichButton) {
	        		releaseSocketThread();
	        	}
	        })
	        .show();   
	}
}

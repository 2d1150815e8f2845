package com.jallabex.youframeeditor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.jallabex.youframeeditor.data.FontData;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.TemplateGroupData;
import com.jallabex.youframeeditor.data.TemplateTypeData;
import com.jallabex.youframeeditor.data.ViewerFileData;
import com.jallabex.youframeeditor.data.YouTubeVideoData;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameFontUtils;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * This class is a activiy for tag and slide
 */
public class TagSlideManagementActicity extends Activity {

	private TemplateSlideAdapter adapter;

	private SocketClientThread mSocketThread = null;
	private boolean mSocketReady = false;
	private int mnSocketWaitMode = 0;
	private String mRemoveResponse = null;
	private int mPageType = 0;

	private boolean mbAdapterAdding = false;
	private String msdCardPath;
	private String msIPAddress = "";

	private int mnPort = 0;
	
	private int mnSelectedTab = 0;
	private int mnUpdateType = 0; //0:Viewer Update 1:Updater Name
	private int mnSlideSort = 0;

	private Bitmap[] mBmpCheck = null;

	private String mYouTubePlNameTmp = null;
	private String mYouTubePlIdTmp = null;

	// Refreshes the grid once the YouTube share info has been added
	private Handler m_YouTubeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Skipped once the activity has stopped its threads so the grid is not rebuilt after
			// teardown.
			if (!mStopThread && msg.what == 1) {
				initGridView();
			}
		}
	};

	ArrayList<Integer> marRequestIdx = null;

	private FontData getFontData(String path, String filename) {
		FontData data = null;
		if (YouFrameUtils.FileExists(path)) {
			try {
				File file = new File(path);
				String sFontName = YouFrameFontUtils.getFontDisplayName2(filename,
						getString(R.string.youframe_eng), getString(R.string.youframe_kor));
				long length = file.length();
				String sFontSize;
				// Files over 1 MiB are shown in MB, others in KB, e.g. 1572864 bytes gives "1.500
				// MB".
				if (length > 1048576L) {
					sFontSize = String.format("%5.3f MB", length / 1048576.0f);
				} else {
					sFontSize = String.format("%5.3f KB", length / 1024.0f);
				}
				SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
				String sFontDate = formatter.format(new Date(file.lastModified()));
				// Any failure while reading file details is logged and leaves the result null, as
				// it is when the file is missing.
				data = new FontData(sFontName, filename, sFontSize, sFontDate);
			} catch (Exception e) {
				DebugLog.elog(e.toString());
			}
		}
		return data;
	}

	private boolean makeFontThumbnail(String thumbPath, String fileName) {
		// An existing thumbnail is reused and never regenerated.
		if (YouFrameUtils.FileExists(thumbPath)) {
			return true;
		}
		Bitmap bmpCapture = makeFontThumbnailBitmap(fileName);
		if (bmpCapture == null) {
			return false;
		}
		try {
			FileOutputStream out = new FileOutputStream(thumbPath);
			bmpCapture.compress(Bitmap.CompressFormat.PNG, 100, out);
			// The bitmap is recycled only after a successful compress; the stream is not closed
			// here.
			bmpCapture.recycle();
		} catch (FileNotFoundException e) {
			DebugLog.elog(e.toString() + " " + thumbPath);
			return false;
		}
		return true;
	}

	private Bitmap makeFontThumbnailBitmap(String fileName) {
		return YouFrameUtils.makeFontThumbnailBitmap(this, fileName,
				msdCardPath + "/YouFrameDevice/Fonts/" + fileName, 480, 270);
	}

	private void parseUpdateFiles() {
		mbAdapterAdding = true;
		String baseFolder = msdCardPath + "/YouFrameDevice/Update/";
		File folder = new File(baseFolder);
		String[] filelist = null;
		if (folder != null) {
			filelist = folder.list();
		}
		int nViewerCnt = 0;
		int nUpdaterCnt = 0;
		if (filelist != null && filelist.length > 0) {
			for (int i=0; i<filelist.length; i++) {
				String filename = filelist[i];
				if (filename == null) {
					continue;
				}
				// Lower-cased so the extension and prefix checks ignore case; file_name keeps the
				// listed spelling for building the path.
				filename = filename.toLowerCase();
				if (!filename.endsWith(".apk")) {
					continue;
				}
				if (mPageType == 789) {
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
					boolean bMatch;
					if ("102".equals("102")) {
						// With mnUpdateType 0 only viewer packages match, with 1 only updater
						// packages; any other value matches every .apk.
						bMatch = (mnUpdateType != 0 || filename.startsWith("vgssimplicitymobileviewer_"))
								&& (mnUpdateType != 1 || filename.startsWith("vgssimplicitymobileupdater_"));
					} else {
						bMatch = (mnUpdateType != 0 || filename.startsWith("youframeviewer_"))
								&& (mnUpdateType != 1 || filename.startsWith("youframeupdater_"));
					}
					if (bMatch) {
						ViewerFileData data = new ViewerFileData();
						data.file_type = 5;
						data.file_name = filelist[i];
						filename = YouFrameUtils.getFileTitle(filename);
						if ("102".equals("102")) {
							// Drops the fixed 26-character package prefix so only the version part
							// of the file title remains; it assumes the name matched one of the
							// two prefixes, which have the same length.
							filename = filename.substring(26);
						} else {
							filename = filename.substring(15);
						}
						data.file_info_01 = "Version " + filename;
						// Size is shown in whole kilobytes, truncated by integer division, e.g.
						// 2047 bytes shows as 1KB.
						data.file_info_02 = Long.toString(YouFrameUtils.getFileSize(baseFolder + data.file_name) / 1024L) + "KB";
						adapter.addItem(data);
					}
				}
			}
		}
		// The summary page gets two extra rows with the viewer and updater counts instead of one
		// row per package.
		if (mPageType == 789) {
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
		// Messages are posted after mbAdapterAdding is cleared, so handlers see the adapter
		// complete.
		m_ParsingHandler.sendEmptyMessage(2);
		m_BusyUiHandler.sendEmptyMessage(2);
		m_ParsingHandler.sendEmptyMessage(3);
	}

	/**
	 * Returns the step count of the first template type matching nType, or dft when the list is
	 * null or has no match.
	 */
	private int getActualTmpltStep(int nType, int dft) {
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
		boolean z = false;
		if (mPageType == 512) {
			TemplateGroupData data = (TemplateGroupData) adapter.getItem(idx);
			// Groups 65534 and 65535 get no thumbnail on page 512; a null item still counts as
			// needing one.
			if (data == null || (data.nGroupID != 65534 && data.nGroupID != 65535)) {
				z = true;
			}
		} else if ((mPageType == 789 || mPageType == 802) && ((mnSelectedTab == 0 && mnSlideSort == 1)
				|| mnSelectedTab == 1 || mnSelectedTab == 2 || mnSelectedTab == 6)) {
			if (mnSelectedTab == 0 && mnSlideSort == 1) {
				TemplateGroupData data = (TemplateGroupData) adapter.getItem(idx);
				// In sorted slide view group 65534 has no thumbnail; on tab 6 entries with
				// youtube_play_list 0 have none.
				if (data != null && data.nGroupID == 65534) {
					return z;
				}
			} else if (mnSelectedTab == 6) {
				YouTubeVideoData data = adapter.getYouTubeDataItem(idx);
				if (data != null && data.youtube_play_list == 0) {
					return z;
				}
			}
			z = true;
		}
		return z;
	}

	class ParsingThread extends Thread {
		@Override
		public void run() {
			// Runs off the UI thread; the grid refresh is posted back through m_YouTubeHandler
			// after 100 ms.
			YouTubeShareVideoHelper.getInstance().__addYouTubeShareInfo(mYouTubePlIdTmp, mYouTubePlNameTmp, 1);
			m_YouTubeHandler.sendEmptyMessageDelayed(1, 100L);
		}
	}

	public class TagEditorAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private ArrayList<String> arItem = null;
		private ArrayList<Integer> arChecked = null;
		private boolean mbCheckChanged = false;

        public TagEditorAdapter(Context context, ArrayList<String> arData) {
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // generate arItem, arChecked data
            arItem = new ArrayList<String>();
            arChecked = new ArrayList<Integer>();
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

		public ArrayList<String> getCheckedItemStringArray(int value) {
			ArrayList<String> arCheckdItem = null;
			
			// Items and check states are parallel lists; if their sizes ever differ, null is
			// returned instead of a misaligned result.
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
		 * Positions past the end are ignored; only user actions mark the check state as changed.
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

		public void insertItem(String item, boolean bCheck) {
			boolean bInsert = false;
			for (int i=0; i<arItem.size(); i++) {
				// Inserts before the first item that sorts after it, ignoring case, so an already
				// sorted list stays sorted; equal names go after the existing ones.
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
				arItem.add(item);
				if (arChecked != null) {
					arChecked.add(bCheck == true ? 1 : 0);
					if (bCheck == true)
						mbCheckChanged = true;
				}
			}
		}
		
		public void removeItem(int idx) {
			if (idx >= 0 && idx < arItem.size()) {
				arItem.remove(idx);
			}
			
			// Both lists are bounds-checked separately so a mismatch cannot throw.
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
		
		@Override
		public String getItem(int idx) {
			// Out-of-range positions give an empty string rather than throwing.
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
		
		public int getCheckedAt(int idx) {
			if (idx >=0 && idx < arChecked.size()) {
				return arChecked.get(idx);
			} else {
				return 0;
			}
		}
		
		public void setCheckedAt(int idx, int value, boolean bUserAction) {
			if (idx >=0 && idx < arChecked.size()) {
				arChecked.set(idx, value);
			}
			// The change flag is set even when idx is out of range.
			if (bUserAction == true)
				mbCheckChanged = true;
		}
		
		public void releaseAdapter() {
			if (arItem != null) arItem.clear();
			if (arChecked != null) arChecked.clear();
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				int nLayout = R.layout.tag_edit_select_li;
				convertView = mInflater.inflate(nLayout, parent, false);
			}
			
			ImageView iv = (ImageView)convertView.findViewById(R.id.img_check);
			if (iv != null) {
				iv.setVisibility(View.VISIBLE);
				// The check state 0 or 1 indexes straight into mBmpCheck, which must hold both
				// images before rows are drawn.
				iv.setImageBitmap(mBmpCheck[getCheckedAt(position)]);
				iv.setClickable(true);
				// The upper 16 bits tag the view as a check image and the lower 16 bits carry the
				// row position, e.g. row 5 gives 0x7ff30005. Positions above 0xffff would spill
				// into the tag bits.
				int nId = 0x7ff30000;	// code to identify	0x7ff30000: Check
				nId = nId | position;
				iv.setTag(nId);
				iv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int nId = (Integer)v.getTag();
						// Only views tagged with the check code are handled; the row is recovered
						// from the lower 16 bits, so a recycled view always acts on the position
						// it was last bound to.
						if ((nId & 0xffff0000) == 0x7ff30000) {
							int nChecked = getCheckedAt(nId & 0x0000ffff);
							if (nChecked == 1) {
								nChecked = 0;
							} else {
								nChecked = 1;
							}
							ImageView iv = (ImageView)v;
							iv.setImageBitmap(mBmpCheck[nChecked]);
							// Flagged as a user action so isCheckChanged reports the edit; the
							// image is swapped first so the row updates without a full list
							// refresh.
							setCheckedAt(nId & 0x0000ffff, nChecked, true);
						}
					}
				});
			}
		    
			EditText et = (EditText)convertView.findViewById(R.id.tv_select_name);
			TextView tv = (TextView)convertView.findViewById(R.id.tv_tag_name);
			// Show either the editable or the read-only name depending on the page type.
			if (mPageType != 790 && mPageType != 803) {
				if (et != null) et.setVisibility(View.VISIBLE);
				if (tv != null) tv.setVisibility(View.INVISIBLE);
				if (et != null) et.setText(arItem.get(position));
			} else {
				if (et != null) et.setVisibility(View.INVISIBLE);
				if (tv != null) tv.setVisibility(View.VISIBLE);
				if (tv != null) tv.setText(arItem.get(position));
			}

			// The view id is set to its row so callers can map a view back to its position.
			convertView.setId(position);
			return convertView;
		}
	}

	private class ResponseItem {
		public String item_id = null;
		public int item_ack = 0;

		public ResponseItem() {
		}
	}

	private class SocketCallback implements SocketClientThread.CallBack {

        @Override
        public void onPopupNotify(int nType) {
            if (nType == 0)		// Connection retrying
                mSocketHandler.sendEmptyMessage(11);
            else if (nType == 1)	// Invalid connection
                mSocketHandler.sendEmptyMessage(12);
            else if (nType == 6)
                mSocketHandler.sendEmptyMessage(17);
        }

		@Override
		public void onReady() {
			// The ready flag is also pushed to SocketClientThread's shared state before the server
			// info is read back and saved.
			mSocketReady = true;
            SocketClientThread.setSocketReady(mSocketReady);

			msIPAddress = mSocketThread.getServerIpAddress();
			mnPort = mSocketThread.getServerPort();
			saveServerInfo();

			mSocketHandler.sendEmptyMessage(1);
		}

		@Override
		public void onUploadProgress(int nCount, int nTotCount) {
            if(mSocketThread != null && mSocketThread.isSupportMultipleSocket() == true) {
                // A total of 65535 signals a cancelled thumbnail download: the pending index is
                // dropped from marRequestIdx and no refresh is sent. Only the first matching entry
                // is removed.
                if(nTotCount == 65535){      // delete thumbnail in marRequestIdx array after canceling thumbnail download.
                    for (int i=0; i<marRequestIdx.size(); i++){
                        if (marRequestIdx.get(i) == nCount){
                            marRequestIdx.remove(i);
                            break;
                        }
                    }
                    return;
                }
                // The upper 16 bits mark the message as a thumbnail refresh and the lower bits
                // carry the finished item index.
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
			// A reply is accepted only when the command matches the current wait mode; any other
			// pair returns false so the socket thread keeps handling it.
			if (mnSocketWaitMode == 6 && nCommand == 262162) {
				mRemoveResponse = (String)objReturn;
				mSocketHandler.sendEmptyMessage(9);
                return true;
			}	else if (mnSocketWaitMode == 28 && nCommand == 458759) {
				mRemoveResponse = (String)objReturn;
				mSocketHandler.sendEmptyMessage(9);
				return true;
			}	else if (mnSocketWaitMode == 29 && nCommand == 458763) {
                mRemoveResponse = (String) objReturn;
                mSocketHandler.sendEmptyMessage(9);
                return true;
            }	else if (mnSocketWaitMode == 13 && nCommand == 327713) {
                mRemoveResponse = (String)objReturn;
                mSocketHandler.sendEmptyMessage(9);
                return true;
            }

            return false;
        }

		@Override
		public void onErrorOccur(int nErrorCode) {
			// On any error the stored server address and port are cleared and saved, so the next
			// start does not reconnect to a failed server.
			releaseSocketThread();
			msIPAddress = "";
			mnPort = 0;
			saveServerInfo();

			mSocketHandler.sendEmptyMessage(10);
		}
	}
}

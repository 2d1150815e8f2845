/*
 * Manages downloadable customer template packs: it checks a server customer list for newer
 * versions of packs already installed, and it downloads, unpacks and merges a pack chosen by
 * customer code into the device template folders. A check thread compares the server list with the
 * downloadinfo.xml record on the SD card and sets update flags, which the query methods read once
 * it has finished. An update thread fetches the list, picks the entry for the code, downloads the
 * zip into Temp, posts download statistics as an SQL insert, extracts it, copies and merges its
 * content, and then records the installed version. Both threads share the lists, error code, abort
 * flag and progress counters with the calling thread, and report each stage by sending message
 * codes to the notify handler.
 */
package com.jallabex.youframeeditor.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.TagItemData;
import com.jallabex.youframeeditor.data.TemplateGroupData;
import com.jallabex.youframeeditor.data.TemplateTypeData;
import com.jallabex.youframeeditor.parser.TemplateGroupDefineParser;
import com.jallabex.youframeeditor.parser.TemplateTypeXMLParser;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CustomerCodeManager
{
	/**
	 * One customer entry, read from a customer element of either the server list or
	 * downloadinfo.xml; every field starts as an empty string, so the equals and equalsIgnoreCase
	 * comparisons made on entries do not see null for an attribute that was never present.
	 */
	public class CustomerInfo
	{
		public String mTitle = "";
		public String mCode = "";
		public String mGroup = "";
		/**
		 * Compared with equals, together with code and group, to decide whether a server entry and
		 * a local entry describe the same pack.
		 */
		public String mEditorSe = "";
		/**
		 * Version string compared by isNewVersionReleased, which needs at least 9 characters laid
		 * out as one digit, a separator, two digits, a separator and four digits.
		 */
		public String mTmpltVer = "";
		public String mUrl = "";
		/**
		 * Set only on local entries, by the check thread, when the server holds a newer version;
		 * refreshUpdateReleased clears it for the current customer code.
		 */
		public boolean mUpdateReleased = false;
	}
	
	private Handler mNotifyHandler = null;
	private Context mContext = null;
	/**
	 * Root folder that every YouFrameDevice path in this class is built under.
	 */
	private String msdCardPath = "";	
	/**
	 * Filled by the code dialog, by setPendingCustomerCode or by
	 * startCustomerTemplateUpdateThread, and matched case-insensitively against server and local
	 * codes.
	 */
	private String mCustomerCode = "";
	
	public static final int MSG_POPUP_CUSTOMER_CODE = 0x1001;
	public static final int MSG_START_CUSTOMER_CODE = 0x1002;
	public static final int MSG_SUCCEED_CUSTOMER_CODE = 0x1003;
	/**
	 * Base of the error messages: the code sent is this base plus an ERR_ value, so a failed
	 * download is sent as 0x2000 + 4 = 0x2004.
	 */
	public static final int MSG_ERROR_CUSTOMER_CODE = 0x2000;
	public static final int ERR_SUCCEED = 0;
	public static final int ERR_PARSE_CUSTOMER_INFO = 1;
	public static final int ERR_NO_MATCHED_CODE = 2;
	public static final int ERR_ALREADY_INSTALLED = 3;
	public static final int ERR_FILE_DOWNLOAD = 4;
	public static final int ERR_FILE_UNZIP = 5;
	public static final int ERR_FILE_COPY = 6;
	/**
	 * Outcome of the last update run or dialog input; the update thread's run reads it to choose
	 * between the success message and the error message.
	 */
	private int mnErrorCode = ERR_SUCCEED;	
	public static final int MSG_STATE_UPDATE_RELEASED = 0x4000;
	/**
	 * True while any local entry has mUpdateReleased set; it gates setPendingCustomerCode,
	 * isUpdateReleased and refreshUpdateReleased.
	 */
	private boolean mbUpdateReleased = false;	
	public static final int MSG_STATE_CHECKING_VER = 0x3000;
	public static final int MSG_STATE_PREPARING_DOWNLOAD = 0x3001;
	public static final int MSG_STATE_DOWNLOAD = 0x3002;
	public static final int MSG_STATE_PREPARING_UNZIP = 0x3003;
	public static final int MSG_STATE_UNZIP = 0x3004;
	public static final int MSG_STATE_UPDATING_FILE = 0x3005;
	
	/**
	 * Entries parsed from the server customer list; it is cleared and refilled by each check or
	 * update run.
	 */
	private ArrayList<CustomerInfo> marCustomerCodeSvr = null;
	/**
	 * Installed packs as read from downloadinfo.xml and later written back; it is created on first
	 * load and kept for the life of this object.
	 */
	private ArrayList<CustomerInfo> marCustomerCodeLocal = null;
	/**
	 * Server entry chosen by compareCustomerInfo; its URL, title, group and version drive the
	 * download, the per-group folders and the saved record.
	 */
	private CustomerInfo mCustomerInfo = null;
	private String mDownloadPath = "";
	/**
	 * Extraction folder under Temp, named after the zip without its extension; it is deleted again
	 * when the update thread finishes.
	 */
	private String mDestFolder = "";
	/**
	 * Raised whenever the progress counters move; setNeedRefresh lets the reader lower it again
	 * after it has taken the new values.
	 */
	private boolean mbNeedRefresh = false;
	/**
	 * Progress counters are reused for each stage: bytes during download, uncompressed bytes
	 * during unzip, then 7 copy and merge steps.
	 */
	private long mnProgPos = 0;
	private long mnProgMax = 0;
	
	/**
	 * Makes startCustomerTemplateCheckThread start its thread only once for the life of this
	 * object.
	 */
	private boolean mbInitChecked = false;
	private CustomerTemplateCheckThread mCustomerTemplateCheckThread = null;
	
	/**
	 * True while the check thread compares lists; the query methods return early during that time
	 * rather than read the flags it is still writing.
	 */
	private boolean mbCustomerTemplateChecking = false;
	
	class CustomerTemplateCheckThread extends Thread
	{		
		/**
		 * The checking flag is dropped before the handler is notified, so a receiver that reacts
		 * to MSG_STATE_UPDATE_RELEASED can already query the flags.
		 */
		public void run()
		{
			// check presence of update released
			mbCustomerTemplateChecking = true;
			onCustomerTemplateCheckThread();
			mbCustomerTemplateChecking = false;
			if (mNotifyHandler != null && mbUpdateReleased)
				mNotifyHandler.sendEmptyMessage(MSG_STATE_UPDATE_RELEASED);
		}
	}
	
	private CustomerTemplateUpdateThread mCustomerTemplateUpdateThread = null;
	/**
	 * Guards against a second update thread; it is set before the thread starts and cleared as the
	 * last step of run.
	 */
	private boolean mbThreadRunning = false;
	/**
	 * Polled between stages and inside the download, unzip, parse and copy loops; once set, the
	 * stages stop early and no result message is sent.
	 */
	private boolean mbThreadAbort = false;

	class CustomerTemplateUpdateThread extends Thread
	{		
		public void run()
		{
			// The temporary zip and its extraction folder are removed on every outcome, including
			// errors and abort, before any result is reported.
			onCustomerTemplateUpdateThread();
			
			// clear
			if (YouFrameUtils.FileExists(mDownloadPath))
				YouFrameUtils.removeFile(mDownloadPath);	
			if (YouFrameUtils.isDirectory(mDestFolder))
				YouFrameUtils.removeDir(mDestFolder);	
			
			// An aborted run is silent: it neither records the version nor sends a success or
			// error message.
			if (!mbThreadAbort)
			{
				if (mnErrorCode == ERR_SUCCEED)
				{
					// save local version
					saveCustomerCodeVer();
					
					// notify success message
					if (mNotifyHandler != null)
						mNotifyHandler.sendEmptyMessage(MSG_SUCCEED_CUSTOMER_CODE);
				}
				else
				{
					// notify error message
					if (mNotifyHandler != null)
						mNotifyHandler.sendEmptyMessage(MSG_ERROR_CUSTOMER_CODE+mnErrorCode);
				}
			}
			
			// Cleared only after cleanup and notification, so a new update cannot start while the
			// temporary files of the last one are still being removed.
			mbThreadRunning = false;
		}	

	}
	
	// table(class)
	private static final String TABLE_CONTENT_INFO = "Distribution ";
	
	// sql command
	private static final String SQL_INSERT_INTO = "INSERT INTO ";
	private static final String SQL_VALUE = "VALUES ";
	
	// table column
	// Distribution table
	public static final int DSTINFO_CLONEID = 0;
	public static final int DSTINFO_TYPE = 1;
	public static final int DSTINFO_CONTENTVER = 2;
	public static final int DSTINFO_CONTENTMEMO = 3;
	public static final int DSTINFO_FINISHTIME= 4;
	public static final int DSTINFO_SCHEDULE = 5;
	public static final int DSTINFO_ENTRYNAME01 = 6;
	public static final int DSTINFO_ENTRYNAME02 = 7;
	public static final int DSTINFO_ENTRYNAME03 = 8;
	public static final int DSTINFO_ENTRYNAME04 = 9;
	public static final int DSTINFO_ENTRYNAME05 = 10;
	public static final int DSTINFO_CONTENTSIZE = 11;
	public static final int DSTINFO_NUMFILE = 12;
	public static final int DSTINFO_STATUS = 13;
	public static final int DSTINFO_RETRYCNT = 14;
	public static final int DSTINFO_STARTTIME = 15;
	public static final int DSTINFO_ELAPSED = 16;
	public static final int DSTINFO_NETSPEED = 17;
	/**
	 * Equals the number of column names in distribution_info_tag; the insert writes these 18
	 * values plus one further empty string.
	 */
	public static final int DSTINFO_TOTAL = 18;	
	private static final String[] distribution_info_tag =
		{
			"CloneID",
			"DistributionType",
			"ContentVer",
			"ContentMemo",
			"DateTime",
			"Schedule",
			"EntryName01",
			"EntryName02",
			"EntryName03",
			"EntryName04",
			"EntryName05",
			"ContentSize",
			"NoFiles",
			"Status",
			"RetryCount",
			"StartTime",
			"ElapsedTime",
			"NetSpeed"
		};
	
	public static final String CUSTOMER_INFO_URL = "http://www.vendor.example/Patch/YouFrame/CustomerInfo.xml";
	public static final String CUSTOMER_INFO_URL_VGS = "http://storage.vendor.example/customer_vgsi/CustomerInfo_vgsi.xml";

	/**
	 * The handler receives the progress, result and error messages; sdpath is the root of all
	 * YouFrameDevice folders used here.
	 */
	public CustomerCodeManager(Context context, Handler notifyhandler, String sdpath)
	{ 
		mContext = context;
		mNotifyHandler = notifyhandler;
		msdCardPath = sdpath;
	}
	
	public void setCustomerNotify(Handler notifyhandler)
	{
		mNotifyHandler = notifyhandler;
	}
	
	public String getCustomerCode()
	{
		return mCustomerCode;
	}
	
	/**
	 * Takes the code of the first local entry whose group string equals the decimal form of group,
	 * so group 105 matches an entry whose group is "105"; it does nothing unless the check has
	 * finished and found an update.
	 */
	public void setPendingCustomerCode(int group)
	{
		// set pending customer code for selected group
		if (marCustomerCodeLocal == null || !mbUpdateReleased || mbCustomerTemplateChecking)
			return;
			
		for (int j=0; j<marCustomerCodeLocal.size(); j++)
		{								
			CustomerInfo customerInfoLocal = marCustomerCodeLocal.get(j);
			if (customerInfoLocal != null && 
				customerInfoLocal.mGroup.equals(Integer.toString(group)))
			{
				// read customer code from cache
				mCustomerCode = customerInfoLocal.mCode;
				break;
			}
		}		
	}
	
	public String getDownloadUrl()
	{
		// Empty until compareCustomerInfo has selected a server entry.
		return (mCustomerInfo != null) ? mCustomerInfo.mUrl : "";
	}
	
	public String getDownloadPath()
	{
		return mDownloadPath;
	}
	
	public String getDownloadmTitle()
	{
		return (mCustomerInfo != null) ? mCustomerInfo.mTitle : "";
	}
	
	public boolean isNeedRefresh()
	{
		return mbNeedRefresh;
	}
	
	public void setNeedRefresh(boolean bSet)
	{
		mbNeedRefresh = bSet;
	}	
	
	public long getProgPos()
	{
		return mnProgPos;
	}
	
	public long getProgMax()
	{
		return mnProgMax;
	}
	
	/**
	 * Returns the live list, not a copy, so the caller sees later reloads and flag changes.
	 */
	public ArrayList<CustomerInfo> getDownloadedCustomerCodeArray()
	{
		return marCustomerCodeLocal;
	}
	
	/**
	 * Builds the dialog through the Android UI classes, so it must be called on a thread that can
	 * show dialogs; the result is reported only through handler messages.
	 */
	public void popupCustomerCode()
	{
		LinearLayout loTitle = (LinearLayout)View.inflate(mContext,
				R.layout.popup_title, null);

		TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
		if (tvTitle != null)
			tvTitle.setText(R.string.customer_code);

		final LinearLayout loBody = (LinearLayout) View.inflate(mContext, 
					R.layout.popup_body_edit, null);

		EditText edName = (EditText)loBody.findViewById(R.id.popup_edit);
		if (edName != null)
		{
			edName.setHint(mContext.getResources().getString(R.string.type_code));
			edName.setText("");
		}
		
		new AlertDialog.Builder(mContext)
			.setCustomTitle(loTitle)
			.setView(loBody)
			.setPositiveButton(mContext.getResources().getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					
					// The code is read from the inflated body view when OK is pressed; Cancel
					// leaves mCustomerCode and the error code as they were.
					EditText edPlName = (EditText)loBody.findViewById(R.id.popup_edit);
					if (edPlName != null)
						mCustomerCode = edPlName.getText().toString();
					
					// Empty input is reported as ERR_NO_MATCHED_CODE, the same message a code
					// missing from the server list produces.
					if (mCustomerCode == null || mCustomerCode.length() <= 0)
					{
						// notify error message
						mnErrorCode = ERR_NO_MATCHED_CODE;
						if (mNotifyHandler != null)
							mNotifyHandler.sendEmptyMessage(MSG_ERROR_CUSTOMER_CODE+mnErrorCode);						
					}
					else
					{					
						// notify code input finished
						if (mNotifyHandler != null)
							mNotifyHandler.sendEmptyMessage(MSG_START_CUSTOMER_CODE);
					}
				}
			})
			.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			
			}).show();
	}

	/**
	 * Runs the check in the background once per instance; later calls do nothing, even after the
	 * check has finished.
	 */
	public void startCustomerTemplateCheckThread()
	{		
		if (!mbInitChecked)
		{
			mbInitChecked = true;
			
			mbThreadAbort = false;
			mCustomerTemplateCheckThread = new CustomerTemplateCheckThread();
			mCustomerTemplateCheckThread.start();
		}
	}
	
	/**
	 * Ignored while an update thread is still running, so the given code is dropped in that case
	 * rather than queued.
	 */
	public void startCustomerTemplateUpdateThread(String customerCode)
	{		
		if (!mbThreadRunning)
		{
			mCustomerCode = customerCode;
			mbThreadRunning = true;
			
			mbThreadAbort = false;
			mCustomerTemplateUpdateThread = new CustomerTemplateUpdateThread();
			mCustomerTemplateUpdateThread.start();
		}
	}
	
	/**
	 * Only sets the flag; the running stages notice it at their next check, and the thread's run
	 * then cleans up without sending a result message.
	 */
	public void abortCustomerTemplateUpdateThread()
	{
		mbThreadAbort = true;
	}
	
	/**
	 * Groups below 100 always give false; for other groups the flag of the first local entry with
	 * that group string is returned, or false when none matches.
	 */
	public boolean isUpdateReleased(int group)
	{
		boolean bRet = false;
		// only customer groups (100 and above) can have updates
		if (marCustomerCodeLocal == null || group < 100 || 
			!mbUpdateReleased || mbCustomerTemplateChecking)
			return bRet;
		
		for (int j=0; j<marCustomerCodeLocal.size(); j++)
		{								
			CustomerInfo customerInfoLocal = marCustomerCodeLocal.get(j);
			if (customerInfoLocal != null && 
				customerInfoLocal.mGroup.equals(Integer.toString(group)))
			{
				// read update released flag from cache
				bRet = customerInfoLocal.mUpdateReleased;
				break;
			}
		}			
		return bRet;
	}
	
	/**
	 * Clears the per-entry flag of every entry whose code matches the current customer code and
	 * recomputes the overall flag from the rest: if two entries were flagged and one matches, the
	 * overall flag stays true, and if only the matching one was flagged it becomes false.
	 */
	public void refreshUpdateReleased()
	{		
		if (marCustomerCodeLocal == null || !mbUpdateReleased || mbCustomerTemplateChecking)
			return;
		
		// check presence of customer caching info for selected customer code
		boolean bUpdateReleased = false;
		for (int j=0; j<marCustomerCodeLocal.size(); j++)
		{								
			CustomerInfo customerInfoLocal = marCustomerCodeLocal.get(j);
			if (customerInfoLocal != null)
			{
				if (customerInfoLocal.mCode.equalsIgnoreCase(mCustomerCode))
				{
					// refresh list column
					customerInfoLocal.mUpdateReleased = false;
				}				
				if (customerInfoLocal.mUpdateReleased)
				{
					// get flag for whole(any customer) update released
					bUpdateReleased = true;
				}
			}
		}
	
		mbUpdateReleased = bUpdateReleased;		
	}
	
	/**
	 * With bReset false an existing list is kept as is; otherwise the list is emptied and
	 * refilled, and a missing or unreadable file leaves it empty because every exception is
	 * swallowed.
	 */
	public void loadDownloadedCustomerCodeVer(boolean bReset)
	{
		// load downloaded version for every customer
		if (bReset || marCustomerCodeLocal == null)
		{
			if (marCustomerCodeLocal == null)
				marCustomerCodeLocal = new ArrayList<CustomerInfo>();
			else
				marCustomerCodeLocal.clear();
			
			String path = msdCardPath + "/YouFrameDevice/CustomerTemplate/" + "downloadinfo.xml";
			try
			{
				InputStream is = new BufferedInputStream(new FileInputStream(path));
				parseCustomerInfo(is, marCustomerCodeLocal);
			}
			catch (MalformedURLException e)
			{
			}
			catch (IOException e)
			{
			}
			catch (Exception e)
			{
			}
		}
	}
	
	/**
	 * A match needs the same code (ignoring case), group and editor_se; then only the version is
	 * copied, otherwise the server entry object itself is appended to the local list.
	 */
	private void addDownloadedCustomerCodeVer(CustomerInfo customerInfoSvr)
	{
		// update installed version using download file
		if (marCustomerCodeLocal == null || customerInfoSvr == null)
			return;
			
		boolean bFound = false;
		for (int j=0; j<marCustomerCodeLocal.size(); j++)
		{								
			CustomerInfo customerInfoLocal = marCustomerCodeLocal.get(j);
			if (customerInfoLocal != null)
			{
				if (customerInfoSvr.mCode.equalsIgnoreCase(customerInfoLocal.mCode) &&
					customerInfoSvr.mGroup.equals(customerInfoLocal.mGroup) &&
					customerInfoSvr.mEditorSe.equals(customerInfoLocal.mEditorSe))
				{
					// save in local cache only version
					bFound = true;
					customerInfoLocal.mTmpltVer = customerInfoSvr.mTmpltVer;
					break;
				}
			}
		}
		if (!bFound)
		{
			marCustomerCodeLocal.add(customerInfoSvr);
		}
	}
	
	/**
	 * An empty or missing local list deletes downloadinfo.xml instead of writing an empty
	 * document.
	 */
	private void saveDownloadedCustomerCodeVer()
	{
		// save download info
		String path = msdCardPath + "/YouFrameDevice/CustomerTemplate/" + "downloadinfo.xml";		
		if (marCustomerCodeLocal == null || marCustomerCodeLocal.size() == 0)
		{
			if (YouFrameUtils.FileExists(path))
				YouFrameUtils.removeFile(path);
			return;
		}

		StringBuffer strBufXml = new StringBuffer();
		strBufXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		strBufXml.append("<YouFrame version=\"0.1\" xmlns:vendor=\"http://vendor.example/\">\n");
		
		for (int j=0; j<marCustomerCodeLocal.size(); j++)
		{								
			CustomerInfo customerInfo = marCustomerCodeLocal.get(j);
			if (customerInfo != null)
			{
				// Attributes are written in the order and under the names that parseCustomerInfo
				// reads back; only the title goes through makeXmlString, as element text.
				strBufXml.append("<customer ");
				strBufXml.append("code = \"" + customerInfo.mCode + "\" ");
				strBufXml.append("group = \"" + customerInfo.mGroup + "\" ");
				strBufXml.append("editor_se = \"" + customerInfo.mEditorSe + "\" ");				
				strBufXml.append("template_ver = \"" + customerInfo.mTmpltVer + "\" ");
				strBufXml.append("url = \"" + customerInfo.mUrl + "\">");
				
				String title = YouFrameUtils.makeXmlString(customerInfo.mTitle);				
				strBufXml.append(title + "</customer>\n");
			}
		}		
		strBufXml.append("</YouFrame>");

		// convert
		String strXML = strBufXml.toString();
		try
		{
			strXML.getBytes("utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			DebugLog.log(e.toString());
		}
		
		// save file
		BufferedOutputStream bos = null;
		// The whole record is rewritten from the list each time; write failures are only logged,
		// so the caller is not told the record was not saved.
		try
		{
			byte[] xmlbyte = strXML.getBytes("utf-8");
			FileOutputStream fos = new FileOutputStream(new File(path));
			bos = new BufferedOutputStream(fos);
			bos.write(xmlbyte);
			bos.flush();
			bos.close();	
		}
		catch (UnsupportedEncodingException e)
		{
			DebugLog.log(e.toString());
		}
		catch (FileNotFoundException e)
		{
			DebugLog.log(e.toString());
		}
		catch (IOException e)
		{
			DebugLog.log(e.toString());
		}
	}
	
	/**
	 * Runs on the check thread; with no installed packs it returns before any network access,
	 * leaving the overall flag false.
	 */
	private void onCustomerTemplateCheckThread()
	{
		// check presence of selected customer's template update released
		// do not check data connection
		mbUpdateReleased = false;
		
		// CustomerInfo.xml file from service web server		
		if (marCustomerCodeSvr == null)
			marCustomerCodeSvr = new ArrayList<CustomerInfo>();	
		else
			marCustomerCodeSvr.clear();
		// Loads the local record only if it has not been loaded yet, so flags already in memory
		// are kept.
		loadDownloadedCustomerCodeVer(false);
		
		// check installed customer list
		if (marCustomerCodeLocal == null || marCustomerCodeLocal.size() == 0)
			return;
		
		try
		{
			String strUrl = CUSTOMER_INFO_URL;
			// editor SE 102 uses the VGS customer list
			if ("102".equals("102"))
				strUrl = CUSTOMER_INFO_URL_VGS;
			URL url = new URL(strUrl);
			
			// Any network or parse failure falls to the catch blocks below and leaves the flags as
			// they stood, so no update is reported.
			parseCustomerInfo(url.openStream(), marCustomerCodeSvr);								
			
			if (marCustomerCodeSvr != null && marCustomerCodeSvr.size() > 0)
			{
				// check presence of customer caching info for selected customer code
				for (int j=0; j<marCustomerCodeLocal.size(); j++)
				{								
					CustomerInfo customerInfoLocal = marCustomerCodeLocal.get(j);
					if (customerInfoLocal != null)
					{
						// search in service customer table
						for (int i=0; i<marCustomerCodeSvr.size(); i++)
						{								
							CustomerInfo customerInfoSvr = marCustomerCodeSvr.get(i);
							if (customerInfoSvr != null)
							{
								// A local entry is flagged by the first server entry with the same
								// code, group and editor_se that carries a newer version; a match
								// with an equal or older version lets the search go on.
								if (customerInfoSvr.mCode.equalsIgnoreCase(customerInfoLocal.mCode) &&
									customerInfoSvr.mGroup.equals(customerInfoLocal.mGroup) &&
									customerInfoSvr.mEditorSe.equals(customerInfoLocal.mEditorSe))
								{
									// check only version mismatched
									// new files added and old files changed
									if (isNewVersionReleased(customerInfoLocal.mTmpltVer, customerInfoSvr.mTmpltVer))
									{
										mbUpdateReleased = true;
										
										// save in local cache list
										customerInfoLocal.mUpdateReleased = true;
										break;
									}
								}
							}
						}
					}
				}					
			}
		}
		catch (MalformedURLException e)
		{
		}
		catch (IOException e)
		{
		}
		catch (Exception e)
		{
		}	
	}
	
	/**
	 * Runs on the update thread; each stage sets mnErrorCode on failure, and every stage after the
	 * first returns early when an error is set or an abort was requested.
	 */
	private void onCustomerTemplateUpdateThread()
	{
		// CustomerInfo.xml file from service web server		
		if (marCustomerCodeSvr == null)
			marCustomerCodeSvr = new ArrayList<CustomerInfo>();	
		else
			marCustomerCodeSvr.clear();
		
		// stays a parse error unless the server list is read
		mnErrorCode = ERR_PARSE_CUSTOMER_INFO;
		// mnErrorCode becomes ERR_SUCCEED only when the list was read and holds at least one
		// entry; an unreachable server or an empty list both end as ERR_PARSE_CUSTOMER_INFO.
		try
		{
			String strUrl = CUSTOMER_INFO_URL;
			// editor SE 102 uses the VGS customer list
			if ("102".equals("102"))
				strUrl = CUSTOMER_INFO_URL_VGS;
			
			parseCustomerInfo(new URL(strUrl).openStream(), marCustomerCodeSvr);								
			
			if (marCustomerCodeSvr != null && marCustomerCodeSvr.size() > 0)
			{
				mnErrorCode = ERR_SUCCEED;
			}
		}
		catch (MalformedURLException e)
		{
		}
		catch (IOException e)
		{
		}
		catch (Exception e)
		{
		}		
		if (mnErrorCode != ERR_SUCCEED || mbThreadAbort)
			return;

		// compare download version
		loadDownloadedCustomerCodeVer(false);
		// Selects mCustomerInfo, or sets ERR_NO_MATCHED_CODE or ERR_ALREADY_INSTALLED; the local
		// record must be loaded first so installed versions can be compared.
		compareCustomerInfo();
		if (mnErrorCode != ERR_SUCCEED || mbThreadAbort)
			return;

		// notify prepairing download
		if (mNotifyHandler != null)
			mNotifyHandler.sendEmptyMessage(MSG_STATE_PREPARING_DOWNLOAD);
					
		// The zip keeps the last path segment of the pack URL, so a URL ending in /pack_105.zip is
		// saved as Temp/pack_105.zip; "customer.zip" is used only when the URL has no slash.
		String filename = "customer.zip";
		if (mCustomerInfo != null)
		{
			int idx = mCustomerInfo.mUrl.lastIndexOf("/");
			if (idx != -1)
				filename = mCustomerInfo.mUrl.substring(idx+1);
		}
		mDownloadPath = msdCardPath + "/YouFrameDevice/Temp/" + filename;
		
		// start time for speed measurement
		long startTime = System.currentTimeMillis();
		
		// download file
		downloadTmpltFile();
		if (mnErrorCode != ERR_SUCCEED || mbThreadAbort)
			return;
		
		// finish time for speed measurement
		long filesize = mnProgPos;
		long finishTime = System.currentTimeMillis();
		// Elapsed download time in whole seconds; a download of 3725 seconds later becomes the
		// text 01:02:05.
		int elapsedTime = (int)(finishTime-startTime)/1000;
		
		// Counters are reset so the unzip stage can report against its own total.
		mnProgPos = 0;
		mnProgMax = 0;
		
		// notify prepairing unzip
		if (mNotifyHandler != null)
			mNotifyHandler.sendEmptyMessage(MSG_STATE_PREPARING_UNZIP);
		
		if (mnErrorCode != ERR_SUCCEED || mbThreadAbort)
			return;
		
		if (mCustomerInfo != null)
		{
			// upload sql
			String content_ver = mCustomerInfo.mTmpltVer;
			String content_memo = "";		// optional
			String finish_time = Long.toString(finishTime);
			String schedule = "";			// optional
			// Size in megabytes: 2,097,152 downloaded bytes give "2.0".
			String content_size = Double.toString((double)filesize/(1024*1024));
			String entry_name_01 = "";		// optional
			String entry_name_02 = "";		// optional
			String entry_name_03 = "";		// optional
			String entry_name_04 = "";		// optional
			String entry_name_05 = "";		// optional
			String num_files = "1";
			String status = "0";
			String retry_cnt = "0";			// not used
			String start_time = Long.toString(startTime);
			String elapsed = String.format("%02d:%02d:%02d", elapsedTime/3600, (elapsedTime%3600)/60, elapsedTime%60);
			// Speed in kilobytes per second: 1,048,576 bytes over 4 seconds give "256.0".
			String net_speed = Double.toString((double)filesize/elapsedTime/1024);
			String sqlQuery = getContentUploadSqlQuery(content_ver, content_memo, finish_time, schedule, entry_name_01, entry_name_02, 
				entry_name_03, entry_name_04, entry_name_05, content_size, num_files, status, retry_cnt, start_time, elapsed, net_speed);
			// Statistics are posted before extraction, under the pack's customer code, whatever
			// the later stages do.
			YouFrameUtils.updateCloudSqlViaAppEngine(mCustomerInfo.mCode, sqlQuery);
		}
		if (mnErrorCode != ERR_SUCCEED || mbThreadAbort)
			return;
			
		// unzip downloaded file
		try
		{
			// An IOException thrown by unzip becomes ERR_FILE_UNZIP; other failures inside unzip
			// set that code themselves.
			unzip(mDownloadPath);
		}
		catch (IOException e)
		{
			mnErrorCode = ERR_FILE_UNZIP;		
		}
		if (mnErrorCode != ERR_SUCCEED || mbThreadAbort)
			return;

		mnProgPos = 0;
		// Seven matches the seven steps of copyTemplateFileMergeXml: five folder copies and two
		// XML merges, each raising the position by one.
		mnProgMax = 7;	//total number of files to insert into merge
		
		// notify updating material store file
		if (mNotifyHandler != null)
			mNotifyHandler.sendEmptyMessage(MSG_STATE_UPDATING_FILE);
		
		// move template files from temp to template folder by merging (updating xml)				
		copyTemplateFileMergeXml(mDestFolder);		
	}
	
	/**
	 * Appends one CustomerInfo per customer element to the given list; a null stream adds nothing,
	 * and an abort request stops the parse with the entries read so far kept.
	 */
	private void parseCustomerInfo(InputStream istream, ArrayList<CustomerInfo> arCustomerCode) throws Exception
	{
		if (istream == null)
			return;
		
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser xpp = factory.newPullParser();		
		xpp.setInput(istream, null);
		
		int eventType = xpp.getEventType();
		String key = null, value = null;
		CustomerInfo customerInfo = null;		
		
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			if (mbThreadAbort)
				break;

			switch (eventType)
			{
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					key = xpp.getName();
					if (key != null)
					{
						if (key.equals("customer"))
						{
							// code, group, editor_se, template_ver, url attributes; title as text
							customerInfo = new CustomerInfo();
							// The entry is added before its attributes are read, so it stays in
							// the list with empty fields for any attribute that is missing.
							arCustomerCode.add(customerInfo);
							
							// get attribute
							for (int i = 0; i < xpp.getAttributeCount(); i++)
							{
								String attr_key = xpp.getAttributeName(i);
								if (attr_key != null)
								{
									String attr_value = xpp.getAttributeValue(i);
									if (attr_key.equals("code"))
									{
										customerInfo.mCode = attr_value;
									}
									else if (attr_key.equals("group"))
									{
										customerInfo.mGroup = attr_value;
									}
									else if (attr_key.equals("editor_se"))
									{
										customerInfo.mEditorSe = attr_value;
									}
									else if (attr_key.equals("template_ver"))
									{
										customerInfo.mTmpltVer = attr_value;
									}
									else if (attr_key.equals("url"))
									{
										customerInfo.mUrl = attr_value;
									}
								}
							}
						}
					}
					break;

				case XmlPullParser.END_TAG:
					break;

				case XmlPullParser.TEXT:
					value = xpp.getText().trim();
					if (customerInfo != null && value != null)
					{
						// key holds the name of the last start tag, so only text read directly
						// after a customer start tag becomes the title; the reference is then
						// dropped, and later text cannot overwrite it.
						if ((value.length() > 0) && key.equals("customer"))
						{
							customerInfo.mTitle = value;
							customerInfo = null;
						}
					}
					break;
			}
			eventType = xpp.next();
		}
	}

	/**
	 * Uses the first server entry whose code matches mCustomerCode, ignoring case, and whose
	 * editor_se is "102"; later matches are never looked at.
	 */
	private void compareCustomerInfo()
	{
		// search in service customer table
		for (int i=0; i<marCustomerCodeSvr.size(); i++)
		{								
			CustomerInfo customerInfoSvr = marCustomerCodeSvr.get(i);
			if (customerInfoSvr != null)
			{								
				if (customerInfoSvr.mCode.equalsIgnoreCase(mCustomerCode) &&
					customerInfoSvr.mEditorSe.equals("102"))
				{
					// check installed version
					if (marCustomerCodeLocal != null)
					{
						for (int j=0; j<marCustomerCodeLocal.size(); j++)
						{								
							CustomerInfo customerInfoLocal = marCustomerCodeLocal.get(j);
							if (customerInfoLocal != null)
							{
								if (customerInfoSvr.mCode.equalsIgnoreCase(customerInfoLocal.mCode) &&
									customerInfoSvr.mGroup.equals(customerInfoLocal.mGroup) &&
									customerInfoSvr.mEditorSe.equals(customerInfoLocal.mEditorSe))
								{
									// Install is refused only when the installed version is not
									// older and the group already appears in
									// TemplateGroupDefine.xml, so a pack whose group is missing
									// from that file is installed again even at the same version.
									if (!isNewVersionReleased(customerInfoLocal.mTmpltVer, customerInfoSvr.mTmpltVer))
									{
										// check group number in exisiting template group list
										if (isExistingGroup(customerInfoSvr.mGroup))
										{
											mnErrorCode = ERR_ALREADY_INSTALLED;
											return;
										}
									}
								}
							}
						}
					}
				
					// Reached both for a new install and for a newer version; mnErrorCode keeps
					// ERR_SUCCEED from the list fetch.
					mCustomerInfo = customerInfoSvr;
					return;
				}
			}
		}

		// no matched customer code in server list
		mnErrorCode = ERR_NO_MATCHED_CODE;
	}
	
	/**
	 * A group string that is not a number, or a group file that is missing, unreadable or empty,
	 * counts as not existing.
	 */
	private boolean isExistingGroup(String group)
	{
		boolean bSet = false;
		int nGroup = 0;
		
		try
		{
			// parse group number
			nGroup = Integer.parseInt(group);
		}
		catch (NumberFormatException e)
		{
			return bSet;
		}
		
		// read current group file
		String path = msdCardPath + "/YouFrameDevice/Template/" + "TemplateGroupDefine.xml";
		TemplateGroupDefineParser groupParser = new TemplateGroupDefineParser();
		if (!groupParser.Parse(path))
			return bSet;
		
		// set group list
		ArrayList<TemplateGroupData> groupDataList = groupParser.getTemplateGroupDataList();
		if (groupDataList == null || groupDataList.size() == 0)
			return bSet;
		
		// compare group id
		bSet = false;
		for (int i=0; i<groupDataList.size(); i++)
		{
			TemplateGroupData groupData = groupDataList.get(i);
			if (groupData != null)
			{
				if (groupData.nGroupID == nGroup)
				{
					bSet = true;
					break;
				}
			}
		}		
		
		return bSet;
	}
		
	/**
	 * Records mCustomerInfo in the local list and rewrites downloadinfo.xml; with no selected
	 * entry the file is still rewritten from the list as it is.
	 */
	public void saveCustomerCodeVer()
	{
		// add downloaded version info to local list
		addDownloadedCustomerCodeVer(mCustomerInfo);
		// save for other customer info
		saveDownloadedCustomerCodeVer();		
	}
	
	/**
	 * Compares the parts at positions 0, 2-3 and 5-8 in that order, and the first part that
	 * differs decides; installed "1.02.0003" against released "1.02.0005" match on 1 and 02, then
	 * 3 < 5 gives true. Strings shorter than 9 characters, equal versions and non-numeric parts
	 * give false.
	 */
	private boolean isNewVersionReleased(String installedVer, String releasedVer)
	{
		boolean bSet = false;		
		if (installedVer == null || installedVer.length() < 9 ||
			releasedVer == null || releasedVer.length() < 9)
			return bSet;

		try
		{
			// compare customer group index
			int nCompare = compareVer(installedVer.substring(0, 1), releasedVer.substring(0, 1));
			// A negative result means the installed part is larger, so the installed copy is newer
			// than the released one.
			if (nCompare < 0)
			{
				bSet = false;
				return bSet;
			}
			else if (nCompare > 0)
			{
				bSet = true;
				return bSet;
			}
	
			// compare major
			nCompare = compareVer(installedVer.substring(2, 4), releasedVer.substring(2, 4));
			if (nCompare < 0)
			{
				bSet = false;
				return bSet;
			}
			else if (nCompare > 0)
			{
				bSet = true;
				return bSet;
			}
	
			// compare main(minor 1)
			nCompare = compareVer(installedVer.substring(5, 9), releasedVer.substring(5, 9));
			if (nCompare < 0)
			{
				bSet = false;
				return bSet;
			}
			else if (nCompare > 0)
			{
				bSet = true;
				return bSet;
			}
		}
		catch (NumberFormatException nfe)
		{
			DebugLog.log(nfe.toString());
		}
		catch (Exception nfe)
		{
			DebugLog.log(nfe.toString());
		}
	
		return bSet;
	}
	
	/**
	 * Returns 1 when newVer is numerically larger, -1 when oldVer is larger and 0 when equal; an
	 * empty part counts as 0, and a non-numeric part throws, which isNewVersionReleased catches.
	 */
	private int compareVer(String oldVer, String newVer) throws Exception
	{	
		int nOld = (oldVer.length() > 0) ? Integer.parseInt(oldVer) : 0;
		int nNew = (newVer.length() > 0) ? Integer.parseInt(newVer) : 0;
		
		return (nOld > nNew) ? -1 : ((nOld < nNew) ? 1 : 0);
	}
		
	/**
	 * Any failure, including a missing selected entry, sets ERR_FILE_DOWNLOAD; an abort stops the
	 * loop but keeps the error code unchanged.
	 */
	private void downloadTmpltFile()
	{
		try
		{
			URL url = new URL(mCustomerInfo.mUrl);
			// The length is taken from this connection, while the bytes are read over a second
			// request by openStream; getContentLength gives -1 when the server sends no length.
			URLConnection conection = url.openConnection();
			conection.connect();			
			
			// this will be useful so that you can show a typical 0-100% progress bar
			mnProgMax = conection.getContentLength();

			// download the file
			InputStream input = new BufferedInputStream(url.openStream());
			
			// save file to card
			OutputStream output = new FileOutputStream(mDownloadPath);
			
			// notify start downloading
			if (mNotifyHandler != null)
				mNotifyHandler.sendEmptyMessage(MSG_STATE_DOWNLOAD);

			byte data[] = new byte[4096];
			int count;
			// mnProgPos counts every byte written and is later read as the downloaded file size
			// for the statistics.
			while ((count = input.read(data)) != -1)
			{
				if (mbThreadAbort)
					break; // user selected cancel

				output.write(data, 0, count);
				
				mnProgPos += count;
				mbNeedRefresh = true;
			}

			// flushing output
			output.flush();

			// closing streams
			output.close();
			input.close();		
		}
		catch (Exception e)
		{
			mnErrorCode = ERR_FILE_DOWNLOAD;
		}
	}

	/**
	 * Both paths are made canonical, so ".." segments and links are resolved before the check; the
	 * prefix ends with a separator, so a sibling folder such as Temp/pack2 is not taken as inside
	 * Temp/pack.
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException
	{
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}

	private static final int BUFFER_SIZE = 8192;
	/**
	 * Reads the zip twice: first to add up the uncompressed entry sizes for the progress total,
	 * then to extract the entries into mDestFolder, which is derived from the zip's name.
	 */
	private void unzip(String zipFilePath) throws IOException
	{
		int size;
		byte[] buffer = new byte[BUFFER_SIZE];
		int nZippedTotalSize = 0;
		ZipInputStream zin = null;
		BufferedOutputStream fout = null;

		File file = new File(zipFilePath);

		String filename = "";
		int idx = zipFilePath.lastIndexOf("/");
		if (idx != -1)
		{
			filename = zipFilePath.substring(idx + 1);

			idx = filename.lastIndexOf(".");
			if (idx != -1)
				filename = filename.substring(0, idx);
		}
		// For Temp/pack_105.zip the extraction folder is Temp/pack_105/; its trailing slash lets
		// entry names be appended directly.
		mDestFolder = msdCardPath + "/YouFrameDevice/Temp/" + filename + "/";
		if (!YouFrameUtils.isDirectory(mDestFolder))
			YouFrameUtils.CreateDirectory(mDestFolder);
		
		// prepare unzipping
		if (mbThreadAbort)
			return;

		try
		{
			// first pass: total uncompressed size for progress
			zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(file.getAbsoluteFile()), BUFFER_SIZE));
			if (mbThreadAbort)
				return; // user selected cancel

			ZipEntry ze;
			while ((ze = zin.getNextEntry()) != null && !mbThreadAbort)
				nZippedTotalSize += ze.getSize();
			zin.close();
			zin = null;

			// The total is the sum of the sizes the zip headers report for each entry.
			mnProgMax = nZippedTotalSize;
			if (mbThreadAbort)
				return; // user selected cancel

			// second pass: extract entries
			zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(file.getAbsoluteFile()), BUFFER_SIZE));

			if (mNotifyHandler != null)
				mNotifyHandler.sendEmptyMessage(MSG_STATE_UNZIP);

			if (mbThreadAbort)
				return; // user selected cancel

			File destDir = new File(mDestFolder);
			while ((ze = zin.getNextEntry()) != null && !mbThreadAbort)
			{
				String path = mDestFolder + ze.getName();
				File unzipFile = new File(path);
				// An entry that resolves outside the extraction folder stops the extraction; the
				// exception is caught below and ends the stage with ERR_FILE_UNZIP.
				if (!isInsideFolder(destDir, unzipFile))
					throw new IOException("Zip entry outside destination folder: " + ze.getName());

				if (ze.isDirectory())
				{
					if (!unzipFile.isDirectory())
						unzipFile.mkdirs();
				}
				else
				{
					// Parent folders are created as needed, since an archive may list a file
					// before, or without, an entry for its folder.
					File parentDir = unzipFile.getParentFile();
					if (null != parentDir)
					{
						if (!parentDir.isDirectory())
							parentDir.mkdirs();
					}

					FileOutputStream out = new FileOutputStream(unzipFile, false);
					fout = new BufferedOutputStream(out, BUFFER_SIZE);

					// Progress counts uncompressed bytes, the same unit as the first-pass total.
					while ((size = zin.read(buffer, 0, BUFFER_SIZE)) != -1 && !mbThreadAbort)
					{
						fout.write(buffer, 0, size);
						
						mnProgPos += size;
						mbNeedRefresh = true;
					}
					zin.closeEntry();

					fout.flush();
					fout.close();
					fout = null;
				}
			}
		}
		catch (Exception e)
		{
			// Any failure, including an entry outside the folder, gives ERR_FILE_UNZIP; files
			// already extracted stay until the update thread's run deletes the folder.
			mnErrorCode = ERR_FILE_UNZIP;
		}
		finally
		{
			if (null != fout)
			{
				fout.flush();
				fout.close();
			}

			if (null != zin)
				zin.close();
		}
	}
	
	/**
	 * Each step copies one folder of the extracted pack or merges one XML file, then raises
	 * mnProgPos by one toward the total of 7; the group merge must run before the type merge,
	 * which reads the group list it leaves behind.
	 */
	private void copyTemplateFileMergeXml(String dstPath)
	{
		// 1. font 
		String dst = msdCardPath + "/YouFrameDevice/Fonts/";
		__copyFolder(dstPath + "font/", dst);
		if (mbThreadAbort)
			return; // user selected cancel
		
		mnProgPos++;
		mbNeedRefresh = true;
			
		// 2. system image (material)
		dst = msdCardPath + "/YouFrameDevice/DefaultResource/Image/ETC/";
		__copyFolder(dstPath + "image/", dst);
		if (mbThreadAbort)
			return; // user selected cancel
		
		mnProgPos++;
		mbNeedRefresh = true;
		
		// 3. template
		dst = msdCardPath + "/YouFrameDevice/Template/";
		__copyFolder(dstPath + "template/", dst);
		if (mbThreadAbort)
			return; // user selected cancel
		
		mnProgPos++;
		mbNeedRefresh = true;
		
		// customer image
		dst = msdCardPath + "/YouFrameDevice/DefaultResource/Image/CustomerImage/";
		if (!YouFrameUtils.isDirectory(dst))
			YouFrameUtils.CreateDirectory(dst);
		// Customer images and background textures go to a subfolder named after the pack's group,
		// so packs for different groups do not overwrite each other's files.
		if (mCustomerInfo != null && mCustomerInfo.mGroup != null)
		{
			dst += mCustomerInfo.mGroup + "/";
			if (!YouFrameUtils.isDirectory(dst))
				YouFrameUtils.CreateDirectory(dst);
		}
		__copyFolder(dstPath + "customer_image/", dst);
		if (mbThreadAbort)
			return; // user selected cancel
		
		mnProgPos++;
		mbNeedRefresh = true;
		
		// background textures
		dst = msdCardPath + "/YouFrameDevice/DefaultResource/Image/BackgroundTextures/";
		if (!YouFrameUtils.isDirectory(dst))
			YouFrameUtils.CreateDirectory(dst);
		if (mCustomerInfo != null && mCustomerInfo.mGroup != null)
		{
			dst += mCustomerInfo.mGroup + "/";
			if (!YouFrameUtils.isDirectory(dst))
				YouFrameUtils.CreateDirectory(dst);
		}
		__copyFolder(dstPath + "background_textures/", dst);
		if (mbThreadAbort)
			return; // user selected cancel

		mnProgPos++;
		mbNeedRefresh = true;

		// merge TemplateGroupDefine.xml
		if (!mergeGroupDefineXml(dstPath))
		{
			// A failed merge sets ERR_FILE_COPY and skips the remaining steps, while the folders
			// already copied stay in place.
			mnErrorCode = ERR_FILE_COPY;
			return;
		}
		
		mnProgPos++;
		mbNeedRefresh = true;
		
		// merge TemplateType2.xml
		if (!mergeTemplateTypeXml(dstPath))
		{
			mnErrorCode = ERR_FILE_COPY;
			return;
		}
		mnProgPos++;
		mbNeedRefresh = true;
	}
	
	/**
	 * Copies only the files directly inside srcPath into dstPath, skipping subfolders; dstPath is
	 * created first in every case, and false is returned when srcPath is not a folder.
	 */
	private boolean __copyFolder(String srcPath, String dstPath)
	{
		if (!YouFrameUtils.isDirectory(dstPath))
			YouFrameUtils.CreateDirectory(dstPath);
		
		boolean bSet = true;
		String sFolders[] = null;		
		File folder = new File(srcPath);
		if (folder == null || !folder.isDirectory())
		{
			bSet = false;
		}
		else
		{
			if (folder != null)
				sFolders = folder.list();
			
			if (sFolders != null && sFolders.length > 0)
			{
				for (int i = 0; i < sFolders.length; i++)
				{
					if (mbThreadAbort)
						break;
	
					if (YouFrameUtils.isDirectory(srcPath + sFolders[i]))
						continue;
					
					YouFrameUtils.copyFile(srcPath + sFolders[i], dstPath + sFolders[i]);
				}
			}
		}
		
		return bSet;
	}
	
	private ArrayList<TemplateGroupData> mGroupDataListAdded = null;
	
	/**
	 * Entries from TemplateGroupDefine_added.xml replace installed groups with the same ID in
	 * place or are appended, and the whole installed file is then written again; a missing or
	 * empty file on either side returns false before anything is changed.
	 */
	private boolean mergeGroupDefineXml(String dstPath)
	{
		// set added pcak group list
		TemplateGroupDefineParser groupParserAdded = new TemplateGroupDefineParser();
		
		// download path
		String path = dstPath + "TemplateGroupDefine_added.xml";
		if (!groupParserAdded.Parse(path))
			return false;

		mGroupDataListAdded = groupParserAdded.getTemplateGroupDataList();
		if (mGroupDataListAdded == null || mGroupDataListAdded.size() == 0)
			return false;
						
		// set current original group list
		path = msdCardPath + "/YouFrameDevice/Template/" + "TemplateGroupDefine.xml";
		TemplateGroupDefineParser groupParser = new TemplateGroupDefineParser();
		if (!groupParser.Parse(path))
			return false;
						
		ArrayList<TemplateGroupData> groupDataList = groupParser.getTemplateGroupDataList();
		if (groupDataList == null || groupDataList.size() == 0)
			return false;
						
		// merge group list
		boolean bFound = false; 
		for (int i=0; i<mGroupDataListAdded.size(); i++)
		{
			TemplateGroupData groupDataAdded = mGroupDataListAdded.get(i);
			if (groupDataAdded != null)
			{ 
				// search duplicate group
				bFound = false; 
				for (int j=0; j<groupDataList.size(); j++)
				{
					TemplateGroupData groupData = groupDataList.get(j);
					if (groupData != null)
					{
						// Group IDs are the merge key, so a pack can rename an existing group by
						// shipping an entry with the same ID.
						if (groupData.nGroupID == groupDataAdded.nGroupID)
						{
							// replace with new visible type data
							groupDataList.set(j, groupDataAdded);
							bFound = true;
							break;
						}
					}						
				}
							
				if (!bFound)
				{
					// add new group
					groupDataList.add(groupDataAdded);
				}
			}
		}

		// recreate TemplateGroupDefine.xml file
		path = msdCardPath + "/YouFrameDevice/Template/" + "TemplateGroupDefine.xml";
		// The old file is deleted before the new content is written; if the write then fails, it
		// is only logged and true is still returned.
		if (YouFrameUtils.FileExists(path))
			YouFrameUtils.removeFile(path);
				
		StringBuffer strBufXml = new StringBuffer();		
		strBufXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		strBufXml.append("<YouFrame version=\"0.1\" xmlns:vendor=\"http://vendor.example/\">\n");
		for (int j=0; j<groupDataList.size(); j++)
		{
			TemplateGroupData groupData = groupDataList.get(j);
			if (groupData != null)
			{ 
				strBufXml.append("\t<item>\n");
				strBufXml.append("\t\t<group_id>" + groupData.nGroupID + "</group_id>\n");
				String title = YouFrameUtils.makeXmlString(groupData.strGroupName);
				strBufXml.append("\t\t<group_name>" + title + "</group_name>\n");
				title = YouFrameUtils.makeXmlString(groupData.strGroupNameKor);
				strBufXml.append("\t\t<group_name_kor>" + title + "</group_name_kor>\n");				
				strBufXml.append("\t</item>\n");
			}
		}
		strBufXml.append("</YouFrame>");

		// convert
		String strXML = strBufXml.toString();
		try
		{
			strXML.getBytes("utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			DebugLog.log(e.toString());
		}

		// save file
		BufferedOutputStream bos = null;
		try
		{
			byte[] xmlbyte = strXML.getBytes("utf-8");
			FileOutputStream fos = new FileOutputStream(new File(path));
			bos = new BufferedOutputStream(fos);
			bos.write(xmlbyte);
			bos.flush();
			bos.close();
		}
		catch (UnsupportedEncodingException e)
		{
			DebugLog.log(e.toString());
		}
		catch (FileNotFoundException e)
		{
			DebugLog.log(e.toString());
		}
		catch (IOException e)
		{
			DebugLog.log(e.toString());
		}

		groupParser.releaseParser();
		
		return true;
	}
	
	/**
	 * Merges TemplateType_added.xml into TemplateType2.xml, keyed by group and type number; each
	 * added type first receives its group's name as a tag, then the list is sorted and saved
	 * through SlideTagManager.
	 */
	private boolean mergeTemplateTypeXml(String dstPath)
	{
		// set current original group list
		TemplateTypeXMLParser typeParserAdded = new TemplateTypeXMLParser();
		
		// download path
		String path = dstPath + "TemplateType_added.xml";
		if (!typeParserAdded.Parse(path))
			return false;
		
		ArrayList<TemplateTypeData> typeDataListAdded = typeParserAdded.getTemplateTypeDataList();
		if (typeDataListAdded == null || typeDataListAdded.size() == 0)
			return false;
							
		// set current original group list
		path = msdCardPath + "/YouFrameDevice/Template/" + "TemplateType2.xml";
		TemplateTypeXMLParser typeParser = new TemplateTypeXMLParser();
		if (!typeParser.Parse(path))
			return false;
							
		ArrayList<TemplateTypeData> typeDataList = typeParser.getTemplateTypeDataList();
		if (typeDataList == null || typeDataList.size() == 0)
			return false;
							
		// merge group list
		boolean bFound = false; 
		for (int i=0; i<typeDataListAdded.size(); i++)
		{
			TemplateTypeData typeDataAdded = typeDataListAdded.get(i);
			if (typeDataAdded != null)
			{ 
				// update pck group name
				if (mGroupDataListAdded != null)
				{
					for (int k=0; k<mGroupDataListAdded.size(); k++)
					{
						TemplateGroupData groupDataAdded = mGroupDataListAdded.get(k);
						if (groupDataAdded != null)
						{
							if (groupDataAdded.nGroupID == typeDataAdded.nTemplateGroup)
							{
								// The group name is added to both tag lists, each time from
								// strGroupName.
								typeDataAdded.slideTagData.arTagEng.add(new TagItemData(groupDataAdded.strGroupName));
								typeDataAdded.slideTagData.arTagKor.add(new TagItemData(groupDataAdded.strGroupName));
								break;
							}
						}
					}
				}
				
				// search duplicate group
				bFound = false; 
				for (int j=0; j<typeDataList.size(); j++)
				{
					TemplateTypeData typeData = typeDataList.get(j);
					if (typeData != null)
					{					 					
						// A type is the same only when both group and type numbers match; it is
						// then replaced as a whole, tags included, and otherwise appended.
						if (typeData.nTemplateGroup == typeDataAdded.nTemplateGroup &&
							typeData.nTemplateType == typeDataAdded.nTemplateType)
						{
							// replace with new visible type data
							typeDataList.set(j, typeDataAdded);
							bFound = true;
							break;
						}
					}						
				}
								
				if (!bFound)
				{
					// add new group
					typeDataList.add(typeDataAdded);
				}
			}
		}
							
		// recreate original TemplateType2.xml file
		Collections.sort(typeDataList);
		// Sorting relies on TemplateTypeData's own ordering, so appended types take their place
		// before the file is saved.
		SlideTagManager.saveTmpltTypeData(msdCardPath, typeDataList, mContext);
		
		typeParserAdded.releaseParser();
		typeParser.releaseParser();
		
		return true;
	}
	
	/**
	 * Produces one statement of the form INSERT INTO Distribution VALUES (...); for the posted
	 * statistics.
	 */
	private String getContentUploadSqlQuery(String content_ver, String content_memo, String finish_time, String schedule,
		String entry_name_01, String entry_name_02, String entry_name_03, String entry_name_04, String entry_name_05, 
		String content_size, String num_files, String status, String retry_cnt, 
		String start_time, String elapsed, String net_speed)
	{
		String sqlQuery = "";
		sqlQuery += SQL_INSERT_INTO + TABLE_CONTENT_INFO + SQL_VALUE;
		sqlQuery += getContentInfoSqlSubstringInsert(content_ver, content_memo, finish_time, schedule, 
			entry_name_01, entry_name_02, entry_name_03, entry_name_04, entry_name_05, 
			content_size, num_files, status, retry_cnt, start_time, elapsed, net_speed);
		sqlQuery += ";";
		return sqlQuery;
	}
	
	/**
	 * Emits the values in column order, each followed by a comma, and closes with one more empty
	 * string, so the row holds 19 values.
	 */
	private String getContentInfoSqlSubstringInsert(String content_ver, String content_memo, String finish_time, String schedule, 
		String entry_name_01, String entry_name_02, String entry_name_03, String entry_name_04, String entry_name_05, 
		String content_size, String num_files, String status, String retry_cnt, 
		String start_time, String elapsed, String net_speed)
	{
		String value = "";	
		value += "(";
		value += getActualContentInfoValueString(DSTINFO_CLONEID, null, true);
		value += getActualContentInfoValueString(DSTINFO_TYPE, null, true);
		value += getActualContentInfoValueString(DSTINFO_CONTENTVER, content_ver, true);
		value += getActualContentInfoValueString(DSTINFO_CONTENTMEMO, content_memo, true);
		value += getActualContentInfoValueString(DSTINFO_FINISHTIME, finish_time, true);
		value += getActualContentInfoValueString(DSTINFO_SCHEDULE, schedule, true);
		value += getActualContentInfoValueString(DSTINFO_ENTRYNAME01, entry_name_01, true);
		value += getActualContentInfoValueString(DSTINFO_ENTRYNAME02, entry_name_02, true);
		value += getActualContentInfoValueString(DSTINFO_ENTRYNAME03, entry_name_03, true);
		value += getActualContentInfoValueString(DSTINFO_ENTRYNAME04, entry_name_04, true);
		value += getActualContentInfoValueString(DSTINFO_ENTRYNAME05, entry_name_05, true);
		value += getActualContentInfoValueString(DSTINFO_CONTENTSIZE, content_size, true);
		value += getActualContentInfoValueString(DSTINFO_NUMFILE, num_files, true);
		value += getActualContentInfoValueString(DSTINFO_STATUS, status, true);
		value += getActualContentInfoValueString(DSTINFO_RETRYCNT, retry_cnt, true);
		value += getActualContentInfoValueString(DSTINFO_STARTTIME, start_time, true);
		value += getActualContentInfoValueString(DSTINFO_ELAPSED, elapsed, true);
		value += getActualContentInfoValueString(DSTINFO_NETSPEED, net_speed, true);
		value += "\"\"";
		value += ")";
		return value;
	}
	
	/**
	 * Chooses the SQL form by column: the clone ID and text columns are quoted, the type is the
	 * literal 2, the times become quoted date strings, and sizes, speeds and counts are left
	 * unquoted; null data gives 0, 0.0 or an empty quoted string.
	 */
	private String getActualContentInfoValueString(int idx, String data, boolean bAddComma)
	{
		String value = "";	
		if (idx == DSTINFO_CLONEID)
			value = "\"" + getCloneID() + "\"";
		else if (idx == DSTINFO_TYPE)	
			value = "2";
		else if (idx == DSTINFO_FINISHTIME || idx == DSTINFO_STARTTIME)
			value = (data == null) ? "0" : getActualDateTimeValueString(data);		
		else if (idx == DSTINFO_CONTENTSIZE || idx == DSTINFO_NETSPEED)
			value = (data == null) ? "0.0" : data;		
		else if (idx == DSTINFO_NUMFILE || idx == DSTINFO_STATUS || idx == DSTINFO_RETRYCNT)
			value = (data == null) ? "0" : data;		
		else
			value = (data == null) ? "\"\"" : "\"" + data + "\"";
		
		return (bAddComma) ? value + ", " : value;
	}
	
	/**
	 * Joins "YFED_" with the device MAC address, its colons removed, so "AA:BB:CC" gives
	 * "YFED_AABBCC"; it returns null when no address is available or nothing is left after
	 * removing the colons.
	 */
	private String getCloneID()
	{
		String cloneId = YouFrameUtils.getMacAddress(mContext);
		String strId = null;
		if (cloneId != null)
		{
			String strType = "YFED_";
			
			// remove ':'
			while (true)
			{
				int idx = cloneId.indexOf(":");
				if (idx == -1)
					break;
				
				cloneId = cloneId.substring(0, idx) + cloneId.substring(idx+1);			
			}
			
			if (cloneId.length() != 0)
				strId = strType + cloneId;
		}
		
		return strId;
	}
	
	/**
	 * Formats a millisecond value as "yyyy-MM-dd HH:mm:ss" in the device's default time zone and
	 * wraps it in double quotes for the SQL value list.
	 */
	private String getActualDateTimeValueString(String data)
	{
		String strValue = "\"";
		long timeval = YouFrameUtils.getSafeLong(data);
		
		Date timevalue = new Date(timeval);
		SimpleDateFormat timeformatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		String strTime = timeformatter.format(timevalue).toString();
		strValue += strTime + "\"";
		
		return strValue;
	}
}

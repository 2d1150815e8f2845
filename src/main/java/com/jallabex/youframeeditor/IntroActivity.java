/*
 * Shows a centred logo splash screen, prepares the app's working folders and default files on
 * external storage, and then hands off to YouFrameDeviceActivity. onCreate sizes the logo from the
 * screen metrics, registers a receiver that closes the screen, and posts message 1 after 300 ms;
 * the handler then runs init() on the main thread and posts message 2, which starts the device
 * screen for a result. init() builds the folder tree under msdCardPath, copies bundled assets, and
 * merges the bundled group and type XML files with the copies already on the card, so user-added
 * groups, removal flags, tags and imported custom templates survive. Both merges copy a fresh
 * bundled file into Temp/, so Temp/ must already exist when they run. The screen finishes when the
 * device screen returns or when a "kill_intro" broadcast arrives.
 */
package com.jallabex.youframeeditor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.SubItemImageData;
import com.jallabex.youframeeditor.data.SubItemTextData;
import com.jallabex.youframeeditor.data.TagItemData;
import com.jallabex.youframeeditor.data.TemplateBaseItemData;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateGroupData;
import com.jallabex.youframeeditor.data.TemplateTypeData;
import com.jallabex.youframeeditor.parser.TemplateGroupDefineParser;
import com.jallabex.youframeeditor.parser.TemplateTypeXMLParser;
import com.jallabex.youframeeditor.parser.TemplateXMLParser;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class IntroActivity extends Activity {

    /**
     * Log tag for this screen.
     */
    public static final String TAG = "IntroActivity";
    
    /**
     * Request code passed to startActivityForResult; onActivityResult matches on it to close this
     * screen.
     */
    private static final int INTRO = 1001;
    
    /**
     * Constant compared with the literal "102" in onCreate and init(); because it holds that
     * value, every such check is true, so the second logo layout, the added logo image and the
     * font and customer-image copies always apply.
     */
    private static final String ICON_TYPE = "102";
    
    /**
     * Storage root used for every path under YouFrameDevice/; it is set in onCreate, before the
     * delayed handler message that runs init(), so every helper here sees it set.
     */
    private String msdCardPath = null;
    /**
     * Receiver that closes this screen on a "kill_intro" broadcast; it is registered in onCreate
     * and unregistered and cleared in onDestroy.
     */
    private BroadcastReceiver mBroadcast = null;
    
    /**
     * Created on the main thread, so both messages run on the UI thread: what 1 runs the slow
     * setup in init(), and what 2, queued 10 ms after it, opens the device screen once setup has
     * returned.
     */
    private Handler m_Handler = new Handler()
    {
        // Message codes other than 1 and 2 are ignored.
        public void handleMessage(Message msg)
        {
            if(msg.what == 1)
            {
                init();
                // Posted only after init() returns, so the next screen always finds the folders
                // and merged template files already on the card.
                m_Handler.sendEmptyMessageDelayed(2, 10);
            }
            else if(msg.what == 2)
            {
                Intent mIntent = new Intent(getBaseContext(), YouFrameDeviceActivity.class);
                // Started for a result so that onActivityResult can finish this screen when the
                // device screen comes back.
                startActivityForResult(mIntent, INTRO);
            }
        }
    };
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.main_intro);
      
      // Read once here and reused by init() and the merge helpers for every path they build.
      msdCardPath = YouFrameUtils.findSDcardPath();
      
      DisplayMetrics metrics = new DisplayMetrics();
      Display display = getWindowManager().getDefaultDisplay();
      display.getMetrics(metrics);
      
      // centered logo area, sized relative to the screen width
      int w = (int)(metrics.widthPixels * 0.38f + 0.5f);
      // Left offset that centres the logo horizontally; adding 0.5 before the int cast rounds to
      // the nearest pixel, e.g. a 1920 px wide screen gives w = 730 and l = (1920 - 730) / 2 =
      // 595.
      int l = (int)((metrics.widthPixels - w) / 2f + 0.5f);
      // The logo height keeps one of two aspect ratios, picked by screen width: at 1920 px the
      // 325/365 ratio gives h = 730 * 325 / 365 = 650; at 800 px w is 304 and the 433/486 ratio
      // gives h = 271.
      int h;
      if(metrics.widthPixels < 1024)
         h = (int)(w * 433f / 486f + 0.5f);
      else
         h = (int)(w * 325f / 365f + 0.5f);
      // Top offset that centres the logo vertically, e.g. (1080 - 650) / 2 = 215 on a 1080 px tall
      // screen.
      int t = (int)((metrics.heightPixels - h) / 2f + 0.5f);
      
      // Each view is null-checked because this layout may lack it; the two backgrounds are shown
      // as a mutually exclusive pair chosen by ICON_TYPE.
      FrameLayout fLayout = (FrameLayout)findViewById(R.id.intro_bg);
      if(fLayout != null)
         fLayout.setVisibility("102".equals(ICON_TYPE) ? View.INVISIBLE : View.VISIBLE);
      
      FrameLayout fLayout1 = (FrameLayout)findViewById(R.id.vgs_intro_bg);
      if(fLayout1 != null)
         fLayout1.setVisibility("102".equals(ICON_TYPE) ? View.VISIBLE : View.INVISIBLE);
      
      if("102".equals(ICON_TYPE))
      {
         FrameLayout lloIntro = (FrameLayout)findViewById(R.id.llo_intro_body);
         // The left and top padding of the frame place the new image child at the centred offsets
         // worked out above.
         lloIntro.setPadding(l, t, 0, 0);
         ImageView iv = new ImageView(this);
         FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(w, h);
         lloIntro.addView(iv, param);
         int nLogoId = R.drawable.vgs_logo_intro;
         iv.setImageResource(nLogoId);
      }
      
      mBroadcast = new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter accepts only "kill_intro", so
            // only that action finishes the screen.
            if(intent.getAction().equals("kill_intro"))
               finish();
         }
      };
      // Paired with the unregisterReceiver call in onDestroy; registering without that call would
      // leave the receiver attached after the activity is gone.
      registerReceiver(mBroadcast, new IntentFilter("kill_intro"));
      
      // Message 1 triggers init() and then the hand-off; see the handler above.
      m_Handler.sendEmptyMessageDelayed(1, 300);
   }
   
   @Override
   protected void onDestroy() {
      YouFrameUtils.recursiveRecycle(getWindow().getDecorView());
      
      if (mBroadcast != null) {
         // mBroadcast is nulled after unregistering, so a second pass through this code cannot
         // unregister the same receiver twice.
         unregisterReceiver(mBroadcast);
         mBroadcast = null;
      }
      
      System.gc();
      
      super.onDestroy();
   }
   
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      if (requestCode == INTRO) {
         finish();
      }
   }
   
   /**
    * Makes sure every working folder exists, writes a .nomedia marker, copies the bundled images,
    * fonts and template XML files, and merges the group and type definition files; it runs on the
    * UI thread and blocks it until done.
    */
   public void init()
   {
       // Each folder is created only if missing, so user files from earlier runs are kept; only
       // Temp/ is wiped and rebuilt on every start.
       if(!YouFrameUtils.isDirectory(msdCardPath+"/YouFrameDevice/"))
           YouFrameUtils.CreateDirectory(msdCardPath+"/YouFrameDevice/");
       
       // Removes whatever an earlier run left in Temp/.
       if(YouFrameUtils.isDirectory(msdCardPath+"/YouFrameDevice/Temp/") )
       {
           YouFrameUtils.removeDir(msdCardPath+"/YouFrameDevice/Temp/");        
       }
       // Called without an existence check, unlike its neighbours; the merges below read and
       // rewrite files inside this folder.
       YouFrameUtils.CreateDirectory(msdCardPath+"/YouFrameDevice/Template/");
       
       if(!YouFrameUtils.isDirectory(msdCardPath+"/YouFrameDevice/SaveTemplate/"))          
           YouFrameUtils.CreateDirectory(msdCardPath+"/YouFrameDevice/SaveTemplate/");
       if(!YouFrameUtils.isDirectory(msdCardPath+"/YouFrameDevice/TemplateDownload/"))          
           YouFrameUtils.CreateDirectory(msdCardPath+"/YouFrameDevice/TemplateDownload/");
       if(!YouFrameUtils.isDirectory(msdCardPath+"/YouFrameDevice/TemplateDownload/Image/"))          
           YouFrameUtils.CreateDirectory(msdCardPath+"/YouFrameDevice/TemplateDownload/Image/");
       if(!YouFrameUtils.isDirectory(msdCardPath+"/YouFrameDevice/TemplateDownload/Video/"))          
           YouFrameUtils.CreateDirectory(msdCardPath+"/YouFrameDevice/TemplateDownload/Video/");
       if(!YouFrameUtils.isDirectory(msdCardPath+"/YouFrameDevice/PlayList/"))
           YouFrameUtils.CreateDirectory(msdCardPath+"/YouFrameDevice/PlayList/");
       if(!YouFrameUtils.isDirectory(msdCardPath+"/YouFrameDevice/Fonts/"))
           YouFrameUtils.CreateDirectory(msdCardPath+"/YouFrameDevice/Fonts/");
       if(!YouFrameUtils.isDirectory(msdCardPath+"/YouFrameDevice/Video/"))
           YouFrameUtils.CreateDirectory(msdCardPath+"/YouFrameDevice/Video/");
       
       if(!YouFrameUtils.isDirectory(msdCardPath+"/YouFrameDevice/DefaultResource/"))          
           YouFrameUtils.CreateDirectory(msdCardPath+"/YouFrameDevice/DefaultResource/");
       if(!YouFrameUtils.isDirectory(msdCardPath+"/YouFrameDevice/DefaultResource/Image/"))          
           YouFrameUtils.CreateDirectory(msdCardPath+"/YouFrameDevice/DefaultResource/Image/");
       
       if(!YouFrameUtils.isDirectory(msdCardPath+"/YouFrameDevice/DefaultResource/Image/BackGround/"))
           YouFrameUtils.CreateDirectory(msdCardPath+"/YouFrameDevice/DefaultResource/Image/BackGround/");
       if(!YouFrameUtils.isDirectory(msdCardPath+"/YouFrameDevice/DefaultResource/Image/Border/"))
           YouFrameUtils.CreateDirectory(msdCardPath+"/YouFrameDevice/DefaultResource/Image/Border/");
       if(!YouFrameUtils.isDirectory(msdCardPath+"/YouFrameDevice/DefaultResource/Image/Border_New/"))
           YouFrameUtils.CreateDirectory(msdCardPath+"/YouFrameDevice/DefaultResource/Image/Border_New/");
       if(!YouFrameUtils.isDirectory(msdCardPath+"/YouFrameDevice/DefaultResource/Image/ETC/"))
           YouFrameUtils.CreateDirectory(msdCardPath+"/YouFrameDevice/DefaultResource/Image/ETC/");
       
       if(!YouFrameUtils.isDirectory(msdCardPath+"/YouFrameDevice/DefaultResource/Video/"))          
           YouFrameUtils.CreateDirectory(msdCardPath+"/YouFrameDevice/DefaultResource/Video/");
       
       // Temp/ is removed and made again here, so it is empty and present before the template
       // merges copy fresh bundled XML files into it.
       if(YouFrameUtils.isDirectory(msdCardPath+"/YouFrameDevice/Temp/"))          
           YouFrameUtils.removeDir(msdCardPath+"/YouFrameDevice/Temp/");
       YouFrameUtils.CreateDirectory(msdCardPath+"/YouFrameDevice/Temp/");
       
       if(!YouFrameUtils.isDirectory(msdCardPath+"/YouFrameDevice/Thumbnail/"))          
           YouFrameUtils.CreateDirectory(msdCardPath+"/YouFrameDevice/Thumbnail/");
       
       if(!YouFrameUtils.isDirectory(msdCardPath+"/YouFrameDevice/Fonts/Thumbnail/"))          
           YouFrameUtils.CreateDirectory(msdCardPath+"/YouFrameDevice/Fonts/Thumbnail/");
       
       if(!YouFrameUtils.isDirectory(msdCardPath+"/YouFrameDevice/Border/")) 
           YouFrameUtils.CreateDirectory(msdCardPath+"/YouFrameDevice/Border/");
       
       if(!YouFrameUtils.isDirectory(msdCardPath+"/YouFrameDevice/Schedule/")) 
           YouFrameUtils.CreateDirectory(msdCardPath+"/YouFrameDevice/Schedule/");
       
       if(!YouFrameUtils.isDirectory(msdCardPath+"/YouFrameDevice/CustomerTemplate/")) 
           YouFrameUtils.CreateDirectory(msdCardPath+"/YouFrameDevice/CustomerTemplate/");
       if(!YouFrameUtils.isDirectory(msdCardPath+"/YouFrameDevice/DefaultResource/Image/CustomerImage/")) 
           YouFrameUtils.CreateDirectory(msdCardPath+"/YouFrameDevice/DefaultResource/Image/CustomerImage/");
       
       // Puts an empty .nomedia file in the root folder; if opening the stream fails, f stays null
       // and the finally block falls back to the utility helper.
       FileOutputStream f = null;
       try {
           f = new FileOutputStream(msdCardPath+"/YouFrameDevice/"+".nomedia");
       }
       catch (Exception e) {
       }
       finally {
           // Closing the stream leaves a zero-length file; a null stream means the first attempt
           // failed, so the fallback creates the marker instead.
           try {
               if(f!=null)
                   f.close();
               else
                   YouFrameUtils.CreateNoMediaFile(msdCardPath+"/YouFrameDevice/");
           }
           catch (IOException e) {
               
           }
       }
       
       String[] list;
       
       // Copies the top-level entries of the image asset folder; the asset list also names the
       // subfolders, so entries whose target is already a directory are skipped.
       list = YouFrameUtils.getAssetsFileList(getApplicationContext(), "image");
       if (list!=null){
           for(int i=0;i<list.length;i++){
               if(!YouFrameUtils.isDirectory(msdCardPath+"/YouFrameDevice/DefaultResource/Image/"+list[i])){
                   YouFrameUtils.copyAssertToSdcard(getApplicationContext(),"image/"+list[i], msdCardPath+"/YouFrameDevice/DefaultResource/Image/"+list[i], true);
               }
           }
       }
       // The background, border, border_new and etc asset folders are copied into their matching
       // DefaultResource/Image/ subfolders on every start, so these files follow the bundled
       // assets.
       list = YouFrameUtils.getAssetsFileList(getApplicationContext(), "image/background");
       if (list!=null){
           for(int i=0;i<list.length;i++){
               YouFrameUtils.copyAssertToSdcard(getApplicationContext(),"image/background/"+list[i], msdCardPath+"/YouFrameDevice/DefaultResource/Image/BackGround/"+list[i], true);
           }
       }
       list = YouFrameUtils.getAssetsFileList(getApplicationContext(), "image/border");
       if (list!=null){
           for(int i=0;i<list.length;i++){
               YouFrameUtils.copyAssertToSdcard(getApplicationContext(),"image/border/"+list[i], msdCardPath+"/YouFrameDevice/DefaultResource/Image/Border/"+list[i], true);
           }
       }             
       list = YouFrameUtils.getAssetsFileList(getApplicationContext(), "image/border_new");
       if (list!=null){
           for(int i=0;i<list.length;i++){
               YouFrameUtils.copyAssertToSdcard(getApplicationContext(),"image/border_new/"+list[i], msdCardPath+"/YouFrameDevice/DefaultResource/Image/Border_New/"+list[i], true);
           }
       }
       list = YouFrameUtils.getAssetsFileList(getApplicationContext(), "image/etc");
       if (list!=null){
           for(int i=0;i<list.length;i++){
               YouFrameUtils.copyAssertToSdcard(getApplicationContext(),"image/etc/"+list[i], msdCardPath+"/YouFrameDevice/DefaultResource/Image/ETC/"+list[i], true);
           }
       }
       
       // Never set to false, so the branch that copies every template file without merging is not
       // taken, and the two definition files below always go through their merge.
       boolean bTemplateInitCopied = true;
       list = YouFrameUtils.getAssetsFileList(getApplicationContext(), "template_xml");
       if (list!=null){
           for(int i=0;i<list.length;i++){
               // Null names are skipped before any equals call on the name.
               if(list[i] == null)
                   continue;
               
               if(!bTemplateInitCopied)
               {
                   YouFrameUtils.copyAssertToSdcard(getApplicationContext(),"template_xml/"+list[i], msdCardPath+"/YouFrameDevice/Template/"+list[i], false);
                   continue;
               }
               
               // The group definition file is merged with the card copy; when the merge returns
               // false (no usable card copy, or nothing to keep from it) the bundled file is
               // copied over it.
               if(list[i].equals("TemplateGroupDefine.xml"))
               {
                   if(!mergeGroupDefineXml(list[i]))
                   {
                       YouFrameUtils.copyAssertToSdcard(getApplicationContext(),"template_xml/"+list[i], msdCardPath+"/YouFrameDevice/Template/"+list[i], false);
                   }
               }
               else if(list[i].equals("TemplateType2.xml"))
               {
                   // The type definition file follows the same rule: its merge keeps user state
                   // and imports custom templates, and false means the bundled copy replaces the
                   // card file.
                   if(!mergeTemplateTypeXml(list[i]))
                   {
                       YouFrameUtils.copyAssertToSdcard(getApplicationContext(),"template_xml/"+list[i], msdCardPath+"/YouFrameDevice/Template/"+list[i], false);
                   }
               }
               else
               {
                   // Any other template file is copied from the bundle, with no merge.
                   YouFrameUtils.copyAssertToSdcard(getApplicationContext(),"template_xml/"+list[i], msdCardPath+"/YouFrameDevice/Template/"+list[i], false);
               }
           }
       }
       
       if("102".equals(ICON_TYPE))
       {
           // Copies every bundled font except the two named files below.
           list = YouFrameUtils.getAssetsFileList(getApplicationContext(), "fonts");
           if (list!=null){
               for(int i=0;i<list.length;i++){
                   // These two font files are left out of the copy into the Fonts/ folder.
                   if(list[i] != null && (list[i].equals("Helvetica.ttf") || list[i].equals("HelveticaNeue 75 Bold Outline.otf")))
                       continue;
                   
                   YouFrameUtils.copyAssertToSdcard(getApplicationContext(),"fonts/"+list[i], msdCardPath+"/YouFrameDevice/Fonts/"+list[i], true);
               }
           }
           
           // custom image
           list = YouFrameUtils.getAssetsFileList(getApplicationContext(), "image/customerimage");
           // Copies the bundled customer images into the folder created earlier in init().
           if (list!=null){
               for(int i=0;i<list.length;i++){
                   YouFrameUtils.copyAssertToSdcard(getApplicationContext(),"image/customerimage/"+list[i], msdCardPath+"/YouFrameDevice/DefaultResource/Image/CustomerImage/"+list[i], true);
               }
           }
       }
       
   }
   
   /**
    * Merges the bundled TemplateGroupDefine.xml with the card copy and rewrites the card file; it
    * returns true only when it rewrote the file, and false tells init() to copy the bundled file
    * instead.
    */
   private boolean mergeGroupDefineXml(String filename)
   {
       boolean bRet = false;
           
       // Both this card copy and the bundled copy in Temp/ are parsed; if the card copy is
       // missing, fails to parse or has no groups, the method returns false.
       String path = msdCardPath+"/YouFrameDevice/Template/"+filename;
       
       TemplateGroupDefineParser groupParserOld = new TemplateGroupDefineParser();
       
       if(groupParserOld.Parse(path))
       {
           ArrayList<TemplateGroupData> groupDataListOld = groupParserOld.getTemplateGroupDataList();
           if(groupDataListOld != null && groupDataListOld.size() != 0)
           {
               String pathTemp = msdCardPath+"/YouFrameDevice/Temp/"+filename;
               // Copies the bundled version into Temp/ so it can be parsed as a file from storage,
               // the same way the card copy is.
               YouFrameUtils.copyAssertToSdcard(getApplicationContext(),"template_xml/"+filename, pathTemp, false);
               
               TemplateGroupDefineParser groupParserNew = new TemplateGroupDefineParser();
               
               if(groupParserNew.Parse(pathTemp))
               {
                   ArrayList<TemplateGroupData> groupDataListNew = groupParserNew.getTemplateGroupDataList();
                   if(groupDataListNew != null && groupDataListNew.size() != 0)
                   {
                       int nCount = 0;
                       
                       // Keeps each old group whose ID is missing from the bundled list, but only
                       // IDs of 100 and above; e.g. old [1, 2, 150] with new [1, 3] gives [1, 3,
                       // 150] and nCount 1, while group 2 is dropped.
                       for(int i=0; i < groupDataListOld.size(); i++)
                       {
                           TemplateGroupData groupDataOld = groupDataListOld.get(i);
                           if(groupDataOld == null)
                               continue;
                           
                           boolean bFound = false;
                           
                           for(int j=0; j < groupDataListNew.size(); j++)
                           {
                               TemplateGroupData groupDataNew = groupDataListNew.get(j);
                               if(groupDataNew == null)
                                   continue;
                               
                               if(groupDataNew.nGroupID == groupDataOld.nGroupID)
                               {
                                   bFound = true;
                                   break;
                               }
                           }
                           
                           if(!bFound)
                           {
                               if(groupDataOld.nGroupID >= 100)
                               {
                                   groupDataListNew.add(groupDataOld);
                                   nCount++;
                               }
                           }
                       }
                       
                       // add custom tag when custom folder exist only
                       String customPath = msdCardPath+"/YouFrameDevice/Custom/";
                       // The custom group with ID 1000 is added only when Custom/ has at least one
                       // entry and the list does not already hold that ID, so it is never listed
                       // twice.
                       if(YouFrameUtils.isDirectory(customPath))
                       {
                           File fileCustom = new File(customPath);
                           if(fileCustom != null && fileCustom.list() != null && fileCustom.list().length > 0)
                           {
                               boolean bFound = false;
                               for(int j=0; j < groupDataListNew.size(); j++)
                               {
                                   TemplateGroupData groupDataNew = groupDataListNew.get(j);
                                   if(groupDataNew == null)
                                       continue;
                                   
                                   if(groupDataNew.nGroupID == 1000)
                                   {
                                       bFound = true;
                                       break;
                                   }
                               }
                               if(!bFound)
                               {
                                   groupDataListNew.add(new TemplateGroupData(1000, getString(R.string.custom_eng), getString(R.string.custom_kor), 0));
                                   nCount++;
                               }
                           }
                       }
                       
                       // Adding the custom group counts as a change. Without a kept old group or
                       // an added custom group, the caller copies the bundled file.
                       if(nCount == 0)
                           return false;
                       
                       // Puts kept and added groups in the natural order of TemplateGroupData
                       // before the list is written out.
                       Collections.sort(groupDataListNew);
                       
                       // save config
                       if(YouFrameUtils.FileExists(path))
                           YouFrameUtils.removeFile(path);
                       
                       // Builds the replacement XML by hand; each group name goes through
                       // makeXmlString before being placed between tags.
                       StringBuffer strBufXml = new StringBuffer();
                       
                       strBufXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
                       strBufXml.append("<YouFrame version=\"0.1\" xmlns:vendor=\"http://vendor.example/\">\n");
                       
                       for(int k=0; k < groupDataListNew.size(); k++)
                       {
                           TemplateGroupData groupData = groupDataListNew.get(k);
                           // Null entries are left out of the written file.
                           if(groupData == null)
                               continue;
                           
                           strBufXml.append("\t<item>\n");
                           strBufXml.append("\t\t<group_id>"+groupData.nGroupID+"</group_id>\n");
                           String title = YouFrameUtils.makeXmlString(groupData.strGroupName);
                           strBufXml.append("\t\t<group_name>" + title + "</group_name>\n");
                           title = YouFrameUtils.makeXmlString(groupData.strGroupNameKor);
                           strBufXml.append("\t\t<group_name_kor>" + title + "</group_name_kor>\n");
                           strBufXml.append("\t</item>\n");
                       }
                       
                       strBufXml.append("</YouFrame>");
                       
                       String strXML = strBufXml.toString();
                       
                       try
                       {strXML.getBytes("utf-8");}
                       catch(java.io.UnsupportedEncodingException ex)
                       {
                           DebugLog.log(ex.toString());
                       }
                       
                       try
                       {
                           // Writes the document as UTF-8 to match the encoding named in its XML
                           // header; each failure is logged.
                           byte[] xmlbyte = strXML.getBytes("utf-8");
                           FileOutputStream fos = new FileOutputStream(new File(path));
                           BufferedOutputStream bos = new BufferedOutputStream(fos);
                           bos.write(xmlbyte);
                           bos.flush();
                           bos.close();
                       }
                       catch(java.io.UnsupportedEncodingException ex)
                       {
                           DebugLog.log(ex.toString());
                       }
                       catch(java.io.FileNotFoundException ex) 
                       {
                           DebugLog.log(ex.toString());
                       }
                       catch(java.io.IOException ex) 
                       {
                           DebugLog.log(ex.toString());
                       }
                       
                       // Both parsers are released only on this path.
                       groupParserOld.releaseParser();
                       groupParserNew.releaseParser();
                              
                       bRet = true;
                   }
               }
           }
       }
       
       return bRet;
   }

   /**
    * Merges the bundled TemplateType2.xml with the card copy, keyed by template group and type; it
    * carries over removal flags, tags and entries in groups 100 and above, imports templates found
    * in Custom/, and returns false when init() should copy the bundled file instead.
    */
   private boolean mergeTemplateTypeXml(String filename)
   {
       boolean bRet = false;
           
       String path = msdCardPath+"/YouFrameDevice/Template/"+filename;
       
       TemplateTypeXMLParser typeParserOld = new TemplateTypeXMLParser();
       
       // A missing, unreadable or empty card copy makes the method return false, so the bundled
       // file is used as it is.
       if(typeParserOld.Parse(path))
       {
           ArrayList<TemplateTypeData> typeDataListOld = typeParserOld.getTemplateTypeDataList();
           if(typeDataListOld != null && typeDataListOld.size() != 0)
           {
               String pathTemp = msdCardPath+"/YouFrameDevice/Temp/"+filename;
               YouFrameUtils.copyAssertToSdcard(getApplicationContext(),"template_xml/"+filename, pathTemp, false);
               
               TemplateTypeXMLParser typeParserNew = new TemplateTypeXMLParser();
               
               if(typeParserNew.Parse(pathTemp))
               {
                   ArrayList<TemplateTypeData> typeDataListNew = typeParserNew.getTemplateTypeDataList();
                   if(typeDataListNew != null && typeDataListNew.size() != 0)
                   {
                       int nCount = 0;
                       
                       for(int i=0; i < typeDataListOld.size(); i++)
                       {
                           TemplateTypeData typeDataOld = typeDataListOld.get(i);
                           if(typeDataOld == null)
                               continue;
                               
                           boolean bFound = false;
                           
                           for(int j=0; j < typeDataListNew.size(); j++)
                           {
                               TemplateTypeData typeDataNew = typeDataListNew.get(j);
                               if(typeDataNew == null)
                                   continue;
                               
                               // Entries match only when both group and type are equal; a match
                               // takes the old removal flag and any old tags that differ from the
                               // bundled ones, and each change adds to nCount.
                               if(typeDataNew.nTemplateGroup == typeDataOld.nTemplateGroup && typeDataNew.nTemplateType == typeDataOld.nTemplateType)
                               {
                                   bFound = true;
                                   
                                   if(typeDataOld.nIsRemoved == 1)
                                   {
                                        typeDataNew.nIsRemoved = 1;
                                        nCount++;
                                   }
                                   
                                   // Tags are copied only when the old entry's tags were
                                   // initialised and are not the same as the new entry's.
                                   if(typeDataOld.slideTagData.isTagInited())
                                   {
                                       if(!typeDataNew.slideTagData.isSameTag(typeDataOld.slideTagData))
                                       {
                                           typeDataNew.slideTagData.copyTag(typeDataOld.slideTagData);
                                           nCount++;
                                       }
                                   }
                                   
                                    break;
                               }
                           }
                               
                           if(!bFound)
                           {
                               // Old entries with no bundled match are kept only for groups of 100
                               // and above, e.g. group 120 type 5 stays, while group 3 type 9 is
                               // dropped.
                               if(typeDataOld.nTemplateGroup >= 100)
                               {
                                    typeDataListNew.add(typeDataOld);
                                    nCount++;
                               }
                           }
                       }
                       
                       // add custom tag when custom folder exist only
                       ArrayList<String> arRemovePath = new ArrayList<String>();
                       
                       String customPath = msdCardPath+"/YouFrameDevice/Custom/";
                       if(YouFrameUtils.isDirectory(customPath))
                       {
                           File fileCustom = new File(customPath);
                           if(fileCustom != null && fileCustom.list() != null && fileCustom.list().length > 0)
                           {
                               for(int i=0; i < fileCustom.list().length; i++)
                               {
                                   if(fileCustom.list()[i] == null)
                                       continue;
                                   
                                   String tmpltPath = msdCardPath+"/YouFrameDevice/Custom/"+fileCustom.list()[i];
                                   
                                   TemplateXMLParser templateXMLParser = new TemplateXMLParser();
                                   // A file that fails to parse is tried once more after its UTF-8
                                   // byte order mark is stripped; if no mark was found or the
                                   // second parse also fails, the file is skipped and left in
                                   // place.
                                   if(!templateXMLParser.Parse(tmpltPath))
                                   {
                                       boolean bSucceed = false;
                                       if(removeUtf8Bom(tmpltPath))
                                       {
                                           if(templateXMLParser.Parse(tmpltPath))
                                               bSucceed = true;
                                       }
                                       
                                       if(!bSucceed)
                                           continue;
                                   }

                                   TemplateData templateData = templateXMLParser.getTemplateData();
                                   if(templateData != null)
                                   {
                                       boolean bFound = false;
                                       
                                       for(int j=0; j < typeDataListNew.size(); j++)
                                       {
                                           TemplateTypeData typeDataNew = typeDataListNew.get(j);
                                           if(typeDataNew == null)
                                               continue;
                                           
                                           // A file whose group and type are already listed is
                                           // queued for deletion and not imported again.
                                           if(typeDataNew.nTemplateGroup == templateData.nTemplateGroup && typeDataNew.nTemplateType == templateData.nTemplateType)
                                           {
                                               bFound = true;
                                               arRemovePath.add(tmpltPath);
                                               break;
                                           }
                                       }
                                       
                                       if(!bFound)
                                       {
                                           ArrayList<TemplateBaseItemData> arTemplateItemData = templateXMLParser.getTemplateBaseItemDataList();
                                           if(arTemplateItemData != null)
                                           {
                                               // Writes the frame and property files for the
                                               // template; a null result means a property file
                                               // could not be written, and then the file is neither
                                               // added nor deleted.
                                               TemplateTypeData typeDataCustom = makeCustomeFramePropertyXml(tmpltPath, templateData, arTemplateItemData);
                                               if(typeDataCustom != null)
                                               {
                                                   // Imported templates get the custom tag in both
                                                   // languages before being added to the list.
                                                   typeDataCustom.slideTagData.arTagEng.add(new TagItemData(getString(R.string.custom_eng)));
                                                   typeDataCustom.slideTagData.arTagKor.add(new TagItemData(getString(R.string.custom_kor)));
                                                   typeDataListNew.add(typeDataCustom);
                                                   nCount++;
                                                   arRemovePath.add(tmpltPath);
                                               }
                                               
                                               templateXMLParser.releaseParser();
                                           }
                                       }
                                   }
                               }
                           }
                       }
                       
                       // Deletion waits until the scan is done because the loop calls
                       // fileCustom.list() again on each pass, and deleting inside it would change
                       // that listing between calls.
                       for(int j=0; j < arRemovePath.size(); j++)
                       {
                           YouFrameUtils.removeFile(arRemovePath.get(j));
                       }
                       
                       // With no change from the card copy, false makes init() copy the bundled
                       // file over it.
                       if(nCount == 0)
                       {
                           typeParserOld.releaseParser();
                           typeParserNew.releaseParser();
                           return false;
                       }
                       
                       Collections.sort(typeDataListNew);
                       
                       // When the merged list has the same size as the old one and, once both are
                       // sorted, every position has the same group and type, the method returns
                       // true without saving, so the card file stays as it is.
                       if(typeDataListOld.size() == typeDataListNew.size())
                       {
                           Collections.sort(typeDataListOld);
                           
                           boolean bFoundDifferent = false;
                           
                           // Compared by position after both lists are sorted; the first null
                           // entry or key mismatch means the list must be saved.
                           for(int i=0; i < typeDataListOld.size(); i++)
                           {
                               TemplateTypeData typeDataOld = typeDataListOld.get(i);
                               TemplateTypeData typeDataNew = typeDataListNew.get(i);
                               
                               if(typeDataOld == null || typeDataNew == null)
                               {
                                   bFoundDifferent = true;
                                   break;
                               }
                               
                               if(typeDataNew.nTemplateGroup != typeDataOld.nTemplateGroup || typeDataNew.nTemplateType != typeDataOld.nTemplateType)
                               {
                                   bFoundDifferent = true;
                                   break;
                               }
                           }
                           
                           // This early return skips the parser release below.
                           if(!bFoundDifferent)
                               return true;
                       }
                       
                       // save slide data
                       SlideTagManager.saveTmpltTypeData(msdCardPath, typeDataListNew, getApplicationContext());
                       
                       typeParserOld.releaseParser();
                       typeParserNew.releaseParser();
                              
                       bRet = true;
                   }
               }
           }
       }
       
       return bRet;
   }
    /**
     * Returns true as soon as one Video item does not fill the whole template, e.g. a 1920x540
     * video at (0,0) in a 1920x1080 template, and false when there is no such item or the list is
     * empty.
     */
    private boolean isSectionTemplate(TemplateData templateData, ArrayList<TemplateBaseItemData> arTemplateItemData)
    {
        boolean bRet = false;
        
        for(int i=0; i < arTemplateItemData.size(); i++)
        {
            TemplateBaseItemData itemdata = arTemplateItemData.get(i);
            if(itemdata == null)
                continue;
            // Items with no type are skipped.
            if(itemdata.strItemType == null)
                continue;
           
            if(itemdata.strItemType.equals("Video"))
            {
                if(itemdata.nX != 0 || itemdata.nY != 0 || itemdata.nWidth != templateData.nTemplateWidth || itemdata.nHeight != templateData.nTemplateHeight)
                {
                    bRet = true;
                    break;
                }
            }
        }
        
        return bRet;
    }
    /**
     * Turns an imported custom template into a type entry: it copies the template to
     * Template/<type>_frame.xml and writes English and Korean property files beside it; it returns
     * null if a property file cannot be written.
     */
    private TemplateTypeData makeCustomeFramePropertyXml(String tmpltPath, TemplateData templateData, ArrayList<TemplateBaseItemData> arTemplateItemData)
    {
        // The frame file name is built from the template type number, e.g. type 312 gives
        // 312_frame.xml; the template name is passed twice, once for each language.
        TemplateTypeData typeDataCustom = new TemplateTypeData(templateData.nTemplateType, templateData.nTemplateGroup, templateData.nTemplateType + "_frame.xml", templateData.nTemplateSteps, "", templateData.strTemplateName, templateData.strTemplateName, 0, 0, 0);
        // Only the exact orientation text "portrait" sets the portrait flag.
        typeDataCustom.nIsPortrait = templateData.strTemplateOrientation.equals("portrait") ? 1 : 0;
        typeDataCustom.nIsSection = isSectionTemplate(templateData, arTemplateItemData) ? 1 : 0;
        // The flag depends only on the last two digits of the type, e.g. 312 % 100 == 12 sets it,
        // while 313 does not.
        typeDataCustom.nIsVideo = templateData.nTemplateType % 100 == 12 ? 1 : 0;
        
        // The template file is copied under the frame name, so the Custom/ source can be deleted
        // once the import has succeeded.
        String framePath = msdCardPath+"/YouFrameDevice/Template/"+templateData.nTemplateType + "_frame.xml";
        YouFrameUtils.copyFile(tmpltPath, framePath);
        
        String propertyEngPath = msdCardPath+"/YouFrameDevice/Template/"+templateData.nTemplateType + "_property_eng.xml";
        String propertyKorPath = msdCardPath+"/YouFrameDevice/Template/"+templateData.nTemplateType + "_property_kor.xml";
        
        // save config
        String xmlEng, xmlKor, xml;
        
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        // The template ID is the current local time as 14 digits, year to seconds, so imports made
        // in the same second get the same ID.
        String updateDate = formatter.format(new Date(System.currentTimeMillis()));
        
        // The name is escaped with makeXmlString before it is placed in the XML.
        String title = YouFrameUtils.makeXmlString(templateData.strTemplateName);
        
        xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + 
        "<YouFrame version=\"0.1\" xmlns:vendor=\"http://vendor.example/\">\n" + 
        "<template>\n" + 
        "  <template_id>"+updateDate+"</template_id>\n" + 
        "  <template_type>"+templateData.nTemplateType+"</template_type>\n" + 
        "  <template_group>"+templateData.nTemplateGroup+"</template_group>\n" + 
        "  <template_name>"+title+"</template_name>\n" + 
        "</template>\n\n";
        // Both language documents start from the same header and stay the same except for font
        // files, the news language ID and the placeholder text.
        xmlEng = xml;
        xmlKor = xml;
                
        for(int j=0; j < arTemplateItemData.size(); j++)
        {
            TemplateBaseItemData itemdata = arTemplateItemData.get(j);
            if(itemdata == null)
                continue;
            if(itemdata.strItemType == null)
                continue;
           
            // Border and Weather items get no entry in the property files.
            if(itemdata.strItemType.equals("Border"))
                continue;
            else if(itemdata.strItemType.equals("Weather"))
                continue;
            
            // Each item that remains opens an item element with its ID and type; type-specific
            // settings follow, and the element is closed at the end of the loop body.
            xml = "<item>\n"
            +"  <item_id>"+itemdata.nItemID+"</item_id>\n"
            +"  <item_type>"+itemdata.strItemType+"</item_type>\n";
           
            xmlEng = xmlEng + xml;
            xmlKor = xmlKor + xml;
          
            if(itemdata.strItemType.equals("Image"))
            {
                xml = "  <bg_color>#ffb0ff30</bg_color>\n";
                xmlEng = xmlEng + xml;
                xmlKor = xmlKor + xml;
            }
            else if(itemdata.strItemType.equals("Video"))
            {
            }
            else if(itemdata.strItemType.equals("Text"))
            {
                xml = "  <align>left|center_vertical</align>\n"
                + "  <text></text>\n"
                + " <font>\n";
                xmlEng = xmlEng + xml;
                xmlEng = xmlEng + "    <font_type>font_eng_07.ttf</font_type>\n";
                xmlKor = xmlKor + xml;
                xmlKor = xmlKor + "    <font_type>font_kor_04.ttf</font_type>\n";
                
                
                xml = "    <font_style>0</font_style>\n"
                + "    <font_size>70</font_size>\n"
                + "    <font_color>#ff000000</font_color>\n"
                + "  </font>\n";
               
                xmlEng = xmlEng + xml;
                xmlKor = xmlKor + xml;
            }
            else if(itemdata.strItemType.equals("News"))
            {
                // News items use fixed update and display intervals plus a language ID for each
                // file.
                xml = "  <update_interval>1800000</update_interval>\n"
                + "  <display_time>10000</display_time>\n";
               
                xmlEng = xmlEng + xml;
                xmlEng = xmlEng + "\t<lang_id>us</lang_id>\n";
                xmlKor = xmlKor + xml;
                xmlKor = xmlKor + "\t<lang_id>kr</lang_id>\n";
                
                // A square image of side nHeight sits at the left, and the text starts 40 px to
                // its right and ends 10 px before the item's right edge; e.g. an 800x100 item
                // gives a 100x100 image, text at x 140 and text width 650.
                xml = "  <feed_id>h</feed_id>\n"
                + "  <news_patch_cnt>10</news_patch_cnt>\n"
                + "  <news_dipaly_setting>0</news_dipaly_setting>\n\n"
                + "  <sub_item_group>\n"
                + "    <sub_image>\n"
                + "      <x>0</x>\n"
                + "      <y>0</y>\n"
                + "      <width>"+itemdata.nHeight+"</width>\n"
                + "      <height>"+itemdata.nHeight+"</height>\n"
                + "      <src_url>sg_qr.png</src_url>\n"
                + "      <is_default>1</is_default>\n"
                + "      <new_resource>0</new_resource>\n"
                + "    </sub_image>\n"
                + "    <sub_text>\n"
                + "      <x>"+(itemdata.nHeight+40)+"</x>\n"
                + "      <y>0</y>\n"
                + "      <width>"+(itemdata.nWidth-itemdata.nHeight-50)+"</width>\n"
                + "      <height>"+itemdata.nHeight+"</height>\n"
                + "      <align>left|center_vertical</align>\n";
                xmlEng = xmlEng + xml;
                xmlEng = xmlEng + "      <text>Connecting...</text>\n";
                xmlEng = xmlEng + "      <font>\n";
                xmlEng = xmlEng + "        <font_type>font_eng_07.ttf</font_type>\n";
                
                xmlKor = xmlKor + xml;
                // The Korean file takes its placeholder text from a string resource; the English
                // file uses a fixed literal.
                xmlKor = xmlKor + "      <text>"+getString(R.string.connecting_kor)+"</text>\n";
                xmlKor = xmlKor + "      <font>\n";
                xmlKor = xmlKor + "        <font_type>font_kor_04.ttf</font_type>\n";
                
                xml = "        <font_style>0</font_style>\n"
                + "        <font_size>40</font_size>\n"
                + "        <font_color>#ffffffff</font_color>\n"
                + "      </font>\n"
                + "      <effect_text>\n"
                + "        <shadow_dx>1.0</shadow_dx>\n"
                + "        <shadow_dy>1.0</shadow_dy>\n"
                + "        <shadow_radius>2.0</shadow_radius>\n"
                + "        <shadow_color>#7f000000</shadow_color>\n"
                + "      </effect_text>\n"
                + "    </sub_text>\n"
                + "  </sub_item_group>\n";
                
                xmlEng = xmlEng + xml;
                xmlKor = xmlKor + xml;
            }
            else if(itemdata.strItemType.equals("ImageEx"))
            {
                // nTextureFade picks both the slide effect flag and the slide time: 1 gives effect
                // 1 and 30000, any other value gives 0 and 10000.
                xml = "  <image_slide_effect>"+(itemdata.nTextureFade == 1 ? "1" : "0")+"</image_slide_effect>\n"
                    + "  <image_slide_time>"+(itemdata.nTextureFade == 1 ? "30000" : "10000")+"</image_slide_time>\n"
                    + "  <not_text_parent_rect>1</not_text_parent_rect>\n";
                xmlEng = xmlEng + xml;
                xmlKor = xmlKor + xml;
               
                // Colour priority: nTextureFade == 1 first, then nIsImageOnly == 1, else the
                // default value.
                String bgColor = "#ff00a650";
                if(itemdata.nTextureFade == 1)
                {
                    bgColor = "#fff5f5df";
                }
                else if(itemdata.nIsImageOnly == 1)
                    bgColor = "#ffb0ff30";
               
                // Adds a full-size sub image when either flag is set or the item has no sub items;
                // this changes the lists in the item data that the template parser returned.
                if(itemdata.nTextureFade == 1 || itemdata.nIsImageOnly == 1 || (itemdata.arSubItemImageData.size() == 0 && itemdata.arSubItemTextData.size() == 0))
                {
                    SubItemImageData subItemImageData = new SubItemImageData();
                    subItemImageData.nX = 0;
                    subItemImageData.nY = 0;
                    subItemImageData.nWidth = itemdata.nWidth;
                    subItemImageData.nHeight = itemdata.nHeight;
                    itemdata.arSubItemImageData.add(subItemImageData);
                   
                    // A text area is added only in the no-sub-items case, along the lower third;
                    // e.g. a 600x300 item gives text at (10, 190), 580 wide and 100 high.
                    if(itemdata.nTextureFade != 1 && itemdata.nIsImageOnly != 1)
                    {
                        SubItemTextData subItemTextData = new SubItemTextData();
                        subItemTextData.nX = 10;
                        subItemTextData.nY = itemdata.nHeight * 2 / 3 - 10;
                        subItemTextData.nWidth = itemdata.nWidth - 20;
                        subItemTextData.nHeight = itemdata.nHeight / 3;
                        itemdata.arSubItemTextData.add(subItemTextData);
                    }
                }
               
                // Writes two identical sub_item_group blocks from the same sub item lists.
                for(int repeat=0; repeat < 2; repeat++)
                {
                    xml = "  <sub_item_group>\n";
                    xmlEng = xmlEng + xml;
                    xmlKor = xmlKor + xml;
                   
                    for(int kk=0; kk < itemdata.arSubItemImageData.size(); kk++)
                    {
                        SubItemImageData subItemImageData = itemdata.arSubItemImageData.get(kk);
                        if(subItemImageData == null)
                            continue;
                       
                        xml = "    <sub_image>\n"
                        + "      <x>"+subItemImageData.nX+"</x>\n"
                        + "      <y>"+subItemImageData.nY+"</y>\n"
                        + "      <width>"+subItemImageData.nWidth+"</width>\n"
                        + "      <height>"+subItemImageData.nHeight+"</height>\n"
                        + "      <rotate>"+subItemImageData.fRotate+"</rotate>\n"
                        + "      <bg_color>"+bgColor+"</bg_color>\n"
                        + "    </sub_image>\n";
                       
                        xmlEng = xmlEng + xml;
                        xmlKor = xmlKor + xml;
                    }
                       
                        // Text sub items are written with right alignment, empty text and a fixed
                        // font size and colour; only the font file differs between the languages.
                        for(int kk=0; kk < itemdata.arSubItemTextData.size(); kk++)
                        {
                            SubItemTextData subItemTextData = itemdata.arSubItemTextData.get(kk);
                            if(subItemTextData == null)
                                continue;
                           
                            xml = "    <sub_text>\n"
                                + "      <x>"+subItemTextData.nX+"</x>\n"
                                + "      <y>"+subItemTextData.nY+"</y>\n"
                                + "      <width>"+subItemTextData.nWidth+"</width>\n"
                                + "      <height>"+subItemTextData.nHeight+"</height>\n"
                                + "      <rotate>"+subItemTextData.fRotate+"</rotate>\n"
                                + "      <align>right|center_vertical</align>\n"
                                + "      <text>"+""+"</text>\n"
                                + "      <font>\n";
                            xmlEng = xmlEng + xml;
                            xmlEng = xmlEng + "        <font_type>font_eng_07.ttf</font_type>\n";
                            xmlKor = xmlKor + xml;
                            xmlKor = xmlKor + "        <font_type>font_kor_04.ttf</font_type>\n";
                            
                            
                            xml = "        <font_style>0</font_style>\n"
                            + "        <font_size>70</font_size>\n"
                            + "        <font_color>#ffffffff</font_color>\n"
                            + "      </font>\n"
                            + "    </sub_text>\n";
                           
                            xmlEng = xmlEng + xml;
                            xmlKor = xmlKor + xml;
                        }
                   
                    xml = "  </sub_item_group>\n";
                    xmlEng = xmlEng + xml;
                    xmlKor = xmlKor + xml;
                }
               
            }
            
            // Closes the item element opened at the top of the loop body.
            xml = "</item>\n\n";
            xmlEng = xmlEng + xml;
            xmlKor = xmlKor + xml;

        }

        try
        {
            // Writes the English file; any failure logs the error and nulls the result, but the
            // Korean file is still attempted below.
            byte[] xmlbyte = xmlEng.getBytes("utf-8");
            FileOutputStream fos = new FileOutputStream(new File(propertyEngPath));
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            bos.write(xmlbyte);
            bos.flush();
            bos.close();
        }
        catch(java.io.UnsupportedEncodingException ex)
        {
            DebugLog.log(ex.toString());
            typeDataCustom = null;
        }
        catch(java.io.FileNotFoundException ex) 
        {
            DebugLog.log(ex.toString());
            typeDataCustom = null;
        }
        catch(java.io.IOException ex) 
        {
            DebugLog.log(ex.toString());
            typeDataCustom = null;
        }
        
        try
        {
            // Writes the Korean file with the same failure rule: a failed write here also makes
            // the method return null.
            byte[] xmlbyte = xmlKor.getBytes("utf-8");
            FileOutputStream fos = new FileOutputStream(new File(propertyKorPath));
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            bos.write(xmlbyte);
            bos.flush();
            bos.close();
        }
        catch(java.io.UnsupportedEncodingException ex)
        {
            DebugLog.log(ex.toString());
            typeDataCustom = null;
        }
        catch(java.io.FileNotFoundException ex) 
        {
            DebugLog.log(ex.toString());
            typeDataCustom = null;
        }
        catch(java.io.IOException ex) 
        {
            DebugLog.log(ex.toString());
            typeDataCustom = null;
        }
        
        return typeDataCustom;
    }
    
    /**
     * Removes a leading UTF-8 byte order mark (EF BB BF) by copying the rest of the file to path +
     * "__" and renaming it over the original; it returns false and leaves the file untouched when
     * there is no mark or an error occurs.
     */
    private boolean removeUtf8Bom(String path)
    {
        boolean bRet = false;
        
        String pathTmp = path + "__";
        // Clears any file left at the temporary path before it is used.
        YouFrameUtils.removeFile(pathTmp);
        
        File file = new File(path);
        File fileTmp = new File(pathTmp);
        
        long length = file.length();

        try
        {
            // The length is cast to int, so the copy loop works in int byte counts.
            int nFileSize = (int)length;            
            InputStream is = new FileInputStream(file);
           
            byte[] bom = new byte[3];
            
            // The first three bytes are read; a file shorter than three bytes, or one that does
            // not start with the mark, is not copied.
            int nTotReadSize = is.read(bom, 0, 3);
            
            if(nTotReadSize == 3)
            {
               if(bom[0] == (byte)0xef && bom[1] == (byte)0xbb && bom[2] == (byte)0xbf)
               {
                  FileOutputStream fos = new FileOutputStream(fileTmp);
                  BufferedOutputStream bos = new BufferedOutputStream(fos);
                  
                  byte[] buffer = new byte[4096];
                  
                  // Copies the rest in chunks of at most 4096 bytes; e.g. a 10,000-byte file,
                  // after its 3 mark bytes, is copied as 4096, 4096 and 1805 bytes.
                  while(nTotReadSize < nFileSize)
                  {
                       int chunkSize = nFileSize - nTotReadSize >  4096 ? 4096 : nFileSize - nTotReadSize;
                       
                       int readSize = is.read(buffer, 0, chunkSize);
                       
                       nTotReadSize += readSize;
                       
                       bos.write(buffer, 0, readSize);
                  }
                  
                  bRet = true;
                  
                  if(bos != null)
                     bos.close();
                  
                  if(fos != null)
                     fos.close();
           
               }
            }
            
            is.close();
           
        }
        catch(OutOfMemoryError e)
        {
            DebugLog.elog("removeUtf8Bom() " + e.toString());
        }
        catch(java.io.IOException e)
        {
            DebugLog.elog("removeUtf8Bom() " + e.toString());
        }
        catch(Exception e)
        {
            DebugLog.elog("removeUtf8Bom() " + e.toString());
        }
        
        // Only after a full copy is the original deleted and the copy renamed into its place; a
        // failed rename makes the method return false.
        if(bRet)
        {
            YouFrameUtils.removeFile(path);
            if(!fileTmp.renameTo(file))
                bRet = false;
        }
        
        return bRet;
    }

}

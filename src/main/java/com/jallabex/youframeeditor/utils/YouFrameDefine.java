/*
 * Gathers the editor's constants in one place: feature switches, numeric codes for pages, socket
 * errors, wait states and messages, asset and device directory paths, and lookup tables for border
 * and playlist drawables, playlist colors and time zones. The class has no methods, and other code
 * reads its public static final fields directly. Every boolean, int and String field here is set
 * from a constant expression, so Java copies its value into each class that reads it; changing one
 * means rebuilding those classes too. The same numbers repeat across prefix groups: 1 is
 * PARSEMSG_XML_THRD, BUSYUIMSG_SHOW and SCKHDL_DO_PENDING_JOB alike, so a bare number never says
 * which group it came from. The arrays are read by index, and some come in pairs whose entries
 * must stay aligned position by position.
 */
package com.jallabex.youframeeditor.utils;

import com.jallabex.youframeeditor.vgs5.R;

public class YouFrameDefine {
	// / DEFINE
	public static final boolean mbUseYouTubeApi_3_0 = true;
	
	public static final boolean mbUsePcTemplate = true;
	public static final int FILTER_NONE = 0;
	public static final int FILTER_BLACK = 2;
	public static final int FILTER_HASHTAG = 3;
	
	public static final boolean mbUseMySlideXmlOnly = true;
	public static final boolean mbThumbDownInPage = true;
	public static final boolean mbUseTagSort = true;
	
	public static final boolean mbNotWaitOnSelectYFP = true;
	public static final boolean mbNotUseDummyGridItem = true;
	public static final boolean mbUseMultipleSocket = true;
	

	
	public static final boolean ENABLE_ADD_IMAGES_GUI = true;	 
	public static final boolean ENABLE_LOAD_BITMAP_RESIZE = false;	
	public static final boolean ENABLE_STATIC_SOCKET_THREAD = true;	 
	public static final boolean SCHEDULE_SLEEPMODE = true;  	 

	public static final boolean mbDebugHeap = false;
	
	public static final boolean mbDddTabletEditor = false;
	public static final boolean mbPbTabletEditor = false;
	public static final boolean mbDemoTabletEditor = false;
	public static final boolean mbKioskTabletEditor = false;
	public static final boolean mbUseCWEditor = false;
	public static final boolean mbImageExOld = false;
	
	
	public static final int YOUTUBE_720P = 0;
	public static final int YOUTUBE_1080P = 1;

	/**
	 * Splits a 32-bit code into a tag in the high half and a value in the low half. For example,
	 * EDTAG_ENTRY_DELETE | 5 gives 0x7FF20005. Masking that with EDTAG_MASK gives back 0x7FF20000,
	 * which equals EDTAG_ENTRY_DELETE, and masking with EDTAG_VALUE_MASK gives 5. A value above
	 * 0xFFFF would spill into the tag half, so values must stay within 0 to 0xFFFF.
	 */
	public static final int EDTAG_MASK = 0xFFFF0000;
	public static final int EDTAG_VALUE_MASK = 0x0000FFFF;
	
	/**
	 * The tags keep their low 16 bits at zero so that a value can be ORed in. Their top bit is
	 * clear, so a combined code stays a positive int. EDTAG_MASK itself is negative as an int
	 * (-65536), which matters only if it is compared with signed arithmetic instead of used as a
	 * mask.
	 */
	public static final int EDTAG_ENTRY_RENAME = 0x7FF10000;
	public static final int EDTAG_ENTRY_DELETE = 0x7FF20000;
	
	public static final int EDTAG_SELECT_ALL = 0x7FF30000;
	
	/**
	 * The seven group IDs are distinct, and each fits in 16 bits, so any of them can sit in the
	 * value half of an EDTAG code. For example, EDTAG_ENTRY_RENAME | MY_SLIDE_GP_ID gives
	 * 0x7FF103E7, and masking with EDTAG_VALUE_MASK returns 0x03E7. They fall in two bands, 0xFFFC
	 * to 0xFFFF and 0x03E5 to 0x03E7, so a new ID should avoid both bands.
	 */
	public static final int CUSTOMER_ADD_GP_ID = 0xFFFF;
	public static final int DEFAULT_TAG_GP_ID = 0xFFFC;
	public static final int UNTAGFED_TAG_GP_ID = 0xFFFE;
	public static final int CUSTOM_TAG_GP_ID = 0xFFFD;
	public static final int DUMMY_ITEM_GP_ID = 0x03E6;	
	public static final int MY_SLIDE_GP_ID = 0x03E7;	
	public static final int FOLDER_ITEM_GP_ID = 0x03E5;	
	
	public static final int EDIT_INPUT_GROUP_NEW = 0;
	public static final int EDIT_INPUT_ENTRY_NEW = 1;
	public static final int EDIT_INPUT_GROUP_RENAME = 2;
	public static final int EDIT_INPUT_ENTRY_RENAME = 3;

	public static final int SORT_GROUP = 0;
	public static final int SORT_TAG = 1;

	public static final int TEMPLATE_GROUP_VIDEO_BACKGROUND = 3;
	
	public static final String EDITOR_SE = "102";
	
	public static final int SOCKET_COMMUNICATION = 1;
	public static final int SOCKET_TRANSFER = 4;
	
	public static final int SOCKET_ALIVE = 2;
	
	/**
	 * HW_YOUFRAME_ and HW_TYPE_ are separate numbering schemes that overlap. The value 1 is
	 * HW_YOUFRAME_TV in one scheme and HW_TYPE_PLAYER in the other. A value must be compared only
	 * with constants from the scheme that produced it.
	 */
	public static final int HW_YOUFRAME_PLAYER = 0;
	public static final int HW_YOUFRAME_TV = 1;
	
	public static final int HW_TYPE_NONE = 0;
	public static final int HW_TYPE_PLAYER = 1;
	public static final int HW_TYPE_TV = 2;
	public static final int HW_TYPE_INSIDE = 3;
	public static final int HW_TYPE_PLAYER_NEW = 4;
	public static final int HW_TYPE_TV_NEW = 5;

	/**
	 * The unknown marker sits at 99, apart from the run 0 to 5. A new type can therefore take 6 or
	 * higher without colliding with it.
	 */
	public static final int HW_TYPE_UNKNOWN = 99;	

	/**
	 * THUMB_ codes run from 0 to 6 and FILE_ codes from 10 to 25. The two ranges don't overlap, so
	 * a thumbnail kind and a file kind never share a number.
	 */
	public static final int THUMB_SLIDE = 0;
	public static final int THUMB_IMAGE = 1;
	public static final int THUMB_VIDEO = 2;
	public static final int THUMB_HDMI = 3;
	public static final int THUMB_FONT = 4;
	public static final int THUMB_UPDATE = 5;	
	public static final int THUMB_YOUTUBE = 6;	

	public static final int PLACEHOLDER_ID_THUMB = 0;
	public static final int PLACEHOLDER_PL_THUMB = 1;

	public static final int ADDITIONAL_THUMB_CNT = 10;
	public static final int MAX_VALID_THUMB = 40;	

	/**
	 * The four orientations alternate portrait and landscape, so value % 2 tells the axis apart
	 * from the direction. For example, RT_PORTRAIT_REVERSE (2) % 2 = 0, the same as RT_PORTRAIT,
	 * and RT_LANDSCAPE_REVERSE (3) % 2 = 1, the same as RT_LANDSCAPE.
	 */
	public static final int RT_PORTRAIT = 0;
	public static final int RT_LANDSCAPE = 1;
	public static final int RT_PORTRAIT_REVERSE = 2;
	public static final int RT_LANDSCAPE_REVERSE = 3;
	
	/**
	 * The reference resolution is landscape 16:9. A layout scaled to a 960-pixel-wide view uses a
	 * factor of 960 / 1920 = 0.5, which gives 1080 * 0.5 = 540 pixels of height.
	 */
	public static final int RESOURCE_WIDTH = 1920;
	public static final int RESOURCE_HEIGHT = 1080;

	public static final boolean mbFullHdImgCrop = true;		
	
	
	public static final int ANI_DURATION = 1000;

	/**
	 * This effect belongs with the EFT_SLIDE_ codes declared further down. Together they fill 0 to
	 * 5: the four directions are 0 to 3, this fade is 4 and random is 5. A new effect code must
	 * therefore skip all six.
	 */
	public static final int EFT_SLIDE_FADE_OUT = 4;		

	/**
	 * PARSEMSG_ codes 1 to 8 and BUSYUIMSG_ codes 1 to 5 use the same numbers, so a receiver has
	 * to know which of the two sets a message belongs to before it matches on the value.
	 */
	public static final int PARSEMSG_XML_THRD = 1;
	public static final int PARSEMSG_VIEW_REFRESH = 2;
	public static final int PARSEMSG_THUMB_THRD = 3;
	public static final int PARSEMSG_THUMB_REFRESH = 4;
	public static final int PARSEMSG_COMPLETE = 5;	
	public static final int PARSEMSG_REFILL = 6;
	public static final int PARSEMSG_TABLE_THRD = 7;	
	public static final int PARSEMSG_TABLE_REFRESH = 8;	

	public static final int BUSYUIMSG_SHOW = 1;
	public static final int BUSYUIMSG_HIDE = 2;
	public static final int BUSYUIMSG_HIDE2 = 3;
	public static final int BUSYUIMSG_INIT_DELAY = 4;	
	public static final int BUSYUIMSG_END_DELAY = 5;
	public static final int BUSYUIMSG_SET_LAYOUT = 10;	
	public static final int BUSYUIMSG_MAKE_SCR	= 11;
	
	public static final int BUSYUIMSG_CLOSE = 103;
	public static final int BUSYUIMSG_REFRESH = 102;				
	public static final int BUSYUIMSG_CONNECT_DELAY = 202;	

	
	public static final int BUSYUIMSG_DATA = 1000;	
	public static final int BUSYUIMSG_DATA2 = 2000;	
	
	/**
	 * Asset paths are relative, with no leading or trailing slash, as asset lookups expect. A file
	 * name needs a "/" between them, for example YOUFRAME_IMAGE_BORDER_ASSET_DIR + "/" + name.
	 * "image/border" and "image/border_new" are separate sibling folders under "image".
	 */
	public static final String YOUFRAME_FONT_ASSET_DIR = "fonts";
	public static final String YOUFRAME_TEMPLATE_ASSET_DIR = "template_xml";
	public static final String YOUFRAME_IMAGE_ASSET_DIR = "image";
	public static final String YOUFRAME_IMAGE_CUSTOMER_ASSET_DIR = "image/customerimage";
	public static final String YOUFRAME_IMAGE_BACKGROUND_ASSET_DIR = "image/background";
	public static final String YOUFRAME_IMAGE_BORDER_ASSET_DIR = "image/border";
	public static final String YOUFRAME_IMAGE_BORDER_NEW_ASSET_DIR = "image/border_new";
	public static final String YOUFRAME_IMAGE_ETC_ASSET_DIR = "image/etc";

	/**
	 * Device paths start and end with "/", so a file name can be appended directly. For example,
	 * YOUFRAME_THUMBNAIL_DIR + "a.png" gives "/YouFrameDevice/Thumbnail/a.png". Each path is
	 * written out in full rather than built from YOUFRAME_DIR, so renaming a parent folder means
	 * editing every literal that repeats it.
	 */
	public static final String YOUFRAME_THUMBNAIL_DIR = "/YouFrameDevice/Thumbnail/";
	/**
	 * These three folders sit inside YOUFRAME_TEMPLATE_DOWNLOAD_DIR, and the font one sits inside
	 * YOUFRAME_FONT_DIR. Clearing those parent folders also removes the thumbnails stored here.
	 */
	public static final String YOUFRAME_IMAGE_THUMBNAIL_DIR = "/YouFrameDevice/TemplateDownload/Image/";		
	public static final String YOUFRAME_VIDEO_THUMBNAIL_DIR = "/YouFrameDevice/TemplateDownload/Video/";	
	public static final String YOUFRAME_FONT_THUMBNAIL_DIR = "/YouFrameDevice/Fonts/Thumbnail/";			
	
	public static final String YOUFRAME_DIR = "/YouFrameDevice/";
	public static final String YOUFRAME_CUSTOME_DIR = "/YouFrameDevice/Custom/";	
	public static final String YOUFRAME_TEMPLATE_DIR = "/YouFrameDevice/Template/";
	public static final String YOUFRAME_BORDER_DIR = "/YouFrameDevice/Border/";
	public static final String YOUFRAME_TEMP_DIR = "/YouFrameDevice/Temp/";
	public static final String YOUFRAME_TEMPLATE_DOWNLOAD_DIR = "/YouFrameDevice/TemplateDownload/";		
	public static final String YOUFRAME_DEFAULT_RESOURCE = "/YouFrameDevice/DefaultResource/";
	/**
	 * The DefaultResource constants nest level by level: Image sits under DefaultResource, and
	 * BackGround, Border, Border_New, ETC, CustomerImage and BackgroundTextures sit under Image.
	 * Folder names are case-sensitive on the device, so "BackGround" and "BackgroundTextures" stay
	 * distinct.
	 */
	public static final String YOUFRAME_DEFAULT_RESOURCE_IMAGE = "/YouFrameDevice/DefaultResource/Image/";	
	public static final String YOUFRAME_DEFAULT_RESOURCE_IMAGE_BACKGROUND = "/YouFrameDevice/DefaultResource/Image/BackGround/";
	public static final String YOUFRAME_DEFAULT_RESOURCE_IMAGE_BORDER_NEW = "/YouFrameDevice/DefaultResource/Image/Border_New/";
	
	public static final String YOUFRAME_DEFAULT_RESOURCE_IMAGE_BORDER = "/YouFrameDevice/DefaultResource/Image/Border/";
	public static final String YOUFRAME_DEFAULT_RESOURCE_IMAGE_ETC = "/YouFrameDevice/DefaultResource/Image/ETC/";		
	public static final String YOUFRAME_DEFAULT_RESOURCE_VIDEO = "/YouFrameDevice/DefaultResource/Video/";
	public static final String YOUFRAME_CUSTOMER_IMAGE_DIR = "/YouFrameDevice/DefaultResource/Image/CustomerImage/";	
	public static final String YOUFRAME_BG_TEXTURES_IMAGE_DIR = "/YouFrameDevice/DefaultResource/Image/BackgroundTextures/";		
	public static final String YOUFRAME_SCHEDULE_DIR = "/YouFrameDevice/Schedule/";	
	public static final String YOUFRAME_PLAYLIST_DIR = "/YouFrameDevice/PlayList/";		
	public static final String YOUFRAME_YOUTUBE_VIDEO_DIR = "/YouFrameDevice/Youtube/";		
	public static final String YOUFRAME_VIDEO_DIR = "/YouFrameDevice/Video/";	
	public static final String YOUFRAME_FONT_DIR = "/YouFrameDevice/Fonts/";	
	public static final String YOUFRAME_FONT_IMAGE_DIR = "/YouFrameDevice/Fonts/Images/";		
	public static final String YOUFRAME_UPDATE_DIR = "/YouFrameDevice/Update/";			

	public static final String YOUFRAME_CUSTOMER_TMPLT_DIR = "/YouFrameDevice/CustomerTemplate/";
	/**
	 * YOUFRAME_SAVE_TEMPLATE_DIR and YOUFRAME_SAVE_TEMPLATE hold the same string, so code using
	 * either one reads and writes the same folder.
	 */
	public static final String YOUFRAME_SAVE_TEMPLATE_DIR = "/YouFrameDevice/SaveTemplate/";	
	public static final String YOUFRAME_SAVE_TEMPLATE = "/YouFrameDevice/SaveTemplate/";			

	/**
	 * Page codes put their section in the high hex digit: 0x2 templates, 0x3 slide management, 0x4
	 * playlists, 0x5 schedule, 0x6 help, 0x7 settings, 0x8 presentation, 0x9 fonts and 0xA files.
	 * For example, 0x323 & 0xF00 gives 0x300, which is PG_SLIDE_MGMT.
	 */
	public static final int PG_NEW_TEMPLATE_GP = 0x200;
	public static final int PG_CUSTOMER_TMPLT_DL = 0x201;

	public static final int PG_NEW_TEMPLATE_SL = 0x210;		// group to slide...

	public static final int PG_NEW_TMPLT_SL_EDIT = 0x220;


	/**
	 * Pages in this section use the middle hex digit for a sub-area: 0x310 to 0x316 form one run
	 * and 0x320 to 0x323 another, in the order the constants are declared.
	 */
	public static final int PG_SLIDE_MGMT = 0x300;

	public static final int PG_SL_MGMT_VIEWER_TAG = 0x322;
	public static final int PG_SL_MGMT_VIEWER_TAG_SL = 0x323;
	public static final int PG_SL_MGMT_VIEWER_SL = 0x320;

	public static final int PG_SL_MGMT_SL_DOWNLOAD = 0x321;
	public static final int PG_SL_MGMT_EDTR_SL = 0x310;
	public static final int PG_SL_MGMT_EDTR_SL_FLD_IN = 0x311;
	public static final int PG_SL_MGMT_EDTR_SL_SELECT_FLD = 0x312;
	public static final int PG_SL_MGMT_EDTR_SL_SELECT_SLD = 0x313;
	public static final int PG_SL_MGMT_SL_UPLOAD = 0x314;

	public static final int PG_SL_MGMT_EDTR_TAG = 0x315;
	public static final int PG_SL_MGMT_EDTR_TAG_SL = 0x316;

	public static final int PG_SCHEDULE = 0x500;
	public static final int PG_SCHEDULE_SEL_PL = 0x510;

	public static final int PG_PL_MGMT_PL_LIST = 0x400;
	public static final int PG_PL_MGMT_PL_NEW = 0x401;
	public static final int PG_PL_MGMT_PL_EDIT = 0x402;
	public static final int PG_PL_MGMT_PL_SELECT_VIDEO = 0x403;
	public static final int PG_PL_MGMT_SL_LIST = 0x410;

	/**
	 * PG_PL_MGMT_SL_ADD and PG_PL_MGMT_SL_ADD_TAG both hold 0x411. A switch can't carry separate
	 * case labels for the two, and a page value of 0x411 matches both names.
	 * PG_PL_MGMT_SL_ADD_TAG_SL is 0x421, in the 0x42_ run.
	 */
	public static final int PG_PL_MGMT_SL_ADD = 0x411;
	public static final int PG_PL_MGMT_SL_ADD_TAG = 0x411;
	public static final int PG_PL_MGMT_SL_ADD_TAG_SL = 0x421;
	public static final int PG_PL_MGMT_SL_DEL = 0x412;
	public static final int PG_PL_MGMT_SL_PLAYTIME = 0x413;	
	public static final int PG_PL_MGMT_VIDEO_FOLDER = 0x414;
	public static final int PG_PL_MGMT_VIDEO_SELECT = 0x415;

	public static final int PG_PRESENTATION = 0x800;

	/**
	 * Settings sub-pages run from 0x701 to 0x708 without gaps, each one above the section base
	 * 0x700.
	 */
	public static final int PG_SETTINGS = 0x700;		
	public static final int PG_STG_YF_DIRECTION = 0x701;	
	public static final int PG_STG_CONNECTED_YF = 0x702;		
	public static final int PG_STG_SL_EFFECT = 0x703;		
	public static final int PG_STG_LANGUAGE = 0x704;
	public static final int PG_STG_VERSION = 0x705;			
	public static final int PG_STG_SLIDE_SORT = 0x706;
	public static final int PG_STG_GMT_OFFSET = 0x707;			
	public static final int PG_STG_MULTI_VISION = 0x708;			



	public static final int PG_HELP = 0x600;	
	public static final int PG_QUICK_GUIDE = 0x601;	

	/**
	 * File-manager pages split by the middle digit, 0xA1_ and 0xA2_, and the low digit is 1 or 2
	 * in each run.
	 */
	public static final int PG_FILE_MANAGER = 0xA00;	

	public static final int PG_FILE_MGR_UPLOAD = 0xA11;
	public static final int PG_FILE_MGR_DOWNLOAD = 0xA12;
	public static final int PG_APK_FILE_UPLOAD = 0xA21;
	public static final int PG_APK_FILE_DOWNLOAD = 0xA22;

	/**
	 * Font pages split by the middle digit as well: 0x910 and 0x911 form one run, and 0x920 and
	 * 0x921 another.
	 */
	public static final int PG_FONT_MGR = 0x900;	
	public static final int PG_FONT_MGR_UPLOAD = 0x911;
	public static final int PG_FONT_MGR_EDTR = 0x910;		
	public static final int PG_FONT_MGR_VIEWER = 0x920;					
	public static final int PG_FONT_MGR_DOWNLOAD = 0x921;

	/**
	 * FILE_ codes run from 10 to 25 without gaps, so the next free code is 26.
	 */
	public static final int FILE_TMPLT_LIST = 10;	
	public static final int FILE_FONT = 11;
	public static final int FILE_THUMB = 12;			
	public static final int FILE_SLIDE = 13;
	public static final int FILE_SLIDE_FRAME_XML = 14;
	public static final int FILE_SLIDE_TMPLT_XML = 15;
	public static final int FILE_SLIDE_THUMBNAIL = 16;		
	public static final int FILE_SLIDE_RSC_IMG = 17;	
	public static final int FILE_SLIDE_FONT = 18;	

	public static final int FILE_LIST_THUMB_SLIDE = 19;
	public static final int FILE_LIST_THUMB_IMAGE = 20;			
	public static final int FILE_LIST_THUMB_VIDEO = 21;				
	public static final int FILE_LIST_THUMB_FONT = 22;

	public static final int FILE_UPDATE = 23;				

	public static final int FILE_SLIDE_TAG_INFO = 24;			
	public static final int FILE_UPDATE_UPDATER = 25;	


	/**
	 * OPT_ codes are sparse (211, 212, 214, 215, 222, 223, 226). A new option should take an
	 * unused value rather than the next integer after one of these.
	 */
	public static final int OPT_YOUTUBE_PLAYLIST = 211;
	public static final int OPT_YOUTUBE_USERLIST = 212;

	public static final int OPT_FACEBOOK_USERLIST = 214;	
	public static final int OPT_FACEBOOK_PAGELIST = 215;		

	public static final int OPT_INSTAGRAM_USERLIST = 222;		
	public static final int OPT_TWITTER_USERLIST = 223;	

	public static final int OPT_GD_FOLDERLIST = 226;		


	// tempalte xml ack message....
	public static final int TEMPLATE_XML_ACK_FAIL = 0;
	/**
	 * The acknowledgement codes run from 0 (TEMPLATE_XML_ACK_FAIL, the line above) to 4, so a
	 * received ack outside 0 to 4 matches none of them.
	 */
	public static final int TEMPLATE_XML_ACK_WAIT_FOR_NEW_DATA = 1;
	public static final int TEMPLATE_XML_ACK_CONTINUE_DATA = 2;
	public static final int TEMPLATE_XML_ACK_ALREADY_DOWN_COMPLETE = 3;
	public static final int TEMPLATE_XML_ACK_SWITCHING_SCREEN = 4;

	/**
	 * The AUTH_ values are distinct powers of two, so they combine as bit flags. For example,
	 * AUTH_TWITTER | AUTH_INSTAGRAM gives 5, and (5 & AUTH_FACEBOOK) == 0 shows that the second
	 * service is not in the set.
	 */
	public final static int AUTH_TWITTER = 1;
	public final static int AUTH_FACEBOOK = 2;
	public final static int AUTH_INSTAGRAM = 4;	
	public final static int AUTH_GOOGLE_PLUS2 = 8;

	/**
	 * Feed sources use 0 to 3, and FEED_NONE sits at 255, apart from that run. A new source can
	 * take 4 to 254 without meeting the "none" marker.
	 */
	public static final int FEED_GOOGLE_NEWS = 0;
	public static final int FEED_TWITTER = 1;
	public static final int FEED_FACEBOOK = 2;
	public static final int FEED_INSTAGRAM = 3;
	public static final int FEED_NONE = 255;


	/**
	 * FEED_TYPE_ codes run from 0 to 3 and form a separate set from the FEED_ source codes above,
	 * even though the two share numbers.
	 */
	public static final int FEED_TYPE_FROM = 0;
	public static final int FEED_TYPE_TO = 1;
	
	public static final int FEED_TYPE_SEARCH = 2;
	public static final int FEED_TYPE_TWEET_REPLY = 3;	

	public static final int FB_SRAECH_ID = 0;
	public static final int FB_SRAECH_PEOPLE = 1;
	public static final int FB_SRAECH_PAGE = 2;		



	public static final boolean mbNoYoutubeDownloadTest = false;		

	/**
	 * Each object kind has a string name and a number, matched by name rather than by position.
	 * For example, OBJECT_IMAGE pairs with OBJECT_NUM_IMAGE (1) and OBJECT_VIDEO with
	 * OBJECT_NUM_VIDEO (2), although the string for Video is declared first. There are nine names
	 * and nine numbers, 0 to 8.
	 */
	public static final String OBJECT_TEXT = "Text";
	public static final String OBJECT_VIDEO = "Video";
	public static final String OBJECT_IMAGE = "Image";
	public static final String OBJECT_IMAGE_EX = "ImageEx";	

	public static final String OBJECT_NEWS = "News";
	public static final String OBJECT_RSS = "RSS";
	public static final String OBJECT_WEATHER = "Weather";
	public static final String OBJECT_TIME = "Time";
	public static final String OBJECT_BORDER = "Border";

	public static final int OBJECT_NUM_TEXT = 0;
	public static final int OBJECT_NUM_IMAGE = 1;
	public static final int OBJECT_NUM_VIDEO = 2;
	
	public static final int OBJECT_NUM_NEWS = 3;
	public static final int OBJECT_NUM_WEATHER = 4;
	public static final int OBJECT_NUM_TIME = 5;
	public static final int OBJECT_NUM_RSS = 6;
	public static final int OBJECT_NUM_BORDER = 7;

	public static final int OBJECT_NUM_IMAGE_EX = 8;	
	
	/**
	 * The alignment strings use the lower-case keywords of Android's gravity attribute, such as
	 * "center_horizontal", so they must be compared case-sensitively and spelled exactly.
	 */
	public static final String ALIGN_LEFT = "left";
	public static final String ALIGN_RIGHT = "right";
	public static final String ALIGN_CENTER_HORIZONTAL = "center_horizontal";
	public static final String ALIGN_CENTER = "center";
	public static final String ALIGN_CENTER_VERTICAL = "center_vertical";
	public static final String ALIGN_TOP = "top";
	public static final String ALIGN_BOTTOM = "bottom";	

	/**
	 * The four directional slides take 0 to 3. Fade-out (4) is declared near the top of the class,
	 * and random is 5, so the effect set is 0 to 5 only when both places are counted.
	 */
	public static final int EFT_SLIDE_TO_LEFT = 0;
	public static final int EFT_SLIDE_TO_RIGHT = 1;
	public static final int EFT_SLIDE_TO_TOP = 2;
	public static final int EFT_SLIDE_TO_BOTTOM = 3;	
	
	public static final int EFT_SLIDE_RANDOM = 5;	

	
	public static final int SERVICE_ERROR_TEMPLATE_XML_PARSING = 99;

	/**
	 * The socket error codes are distinct but not declared in numeric order; for example, 8 and 9
	 * come before 7, and 13 and 14 before 12. Between 0 and 76 only 6 and 15 are unused, so a new
	 * code needs a check against the whole list before it is given a number.
	 */
	public static final int SOCKET_CLIENT_ERROR_UNKNOWN_COMMAND = 0;
	public static final int SOCKET_CLIENT_ERROR_RECEIVE_COMMAND = 1;
	public static final int SOCKET_CLIENT_ERROR_RECEIVE_SERVER_VERSION = 2;
	public static final int SOCKET_CLIENT_ERROR_RECEIVE_SERVER_ORIENTATION = 3;
	public static final int SOCKET_CLIENT_ERROR_SEND_SLIDE_EFFECT = 4;
	public static final int SOCKET_CLIENT_ERROR_RECEIVE_SLIDE_EFFECT_ACK = 5;
	public static final int SOCKET_CLIENT_ERROR_RECEIVE_PREVIEW_TEMPLATE_XML_ACK = 8;
	public static final int SOCKET_CLIENT_ERROR_PREVIEW_TEMPLATE_XML_PARSING = 9;	
	public static final int SOCKET_CLIENT_ERROR_SEND_PREVIEW_TEMPLATE_XML = 7;
	public static final int SOCKET_CLIENT_ERROR_SEND_TEMPLATE_XML = 10;
	public static final int SOCKET_CLIENT_ERROR_RECEIVE_TEMPLATE_XML_ACK = 11;
	public static final int SOCKET_CLIENT_ERROR_SEND_TEMPLATE_RESOURCE = 13;
	public static final int SOCKET_CLIENT_ERROR_RECEIVING_TEMPLATE_RESOURCE_DATA_ACK = 14;
	public static final int SOCKET_CLIENT_ERROR_TEMPLATE_XML_PARSING = 12;
	public static final int SOCKET_CLIENT_ERROR_RECEIVE_CONTINUE_DOWNLOAD_XML = 16;
	public static final int SOCKET_CLIENT_ERROR_RECEIVE_TEMPLATE_DOWNLOAD_LIST_XML = 17;
	public static final int SOCKET_CLIENT_ERROR_REQUEST_SERVER_TEMPLATE = 18;
	public static final int SOCKET_CLIENT_ERROR_RECEIVE_SERVER_TEMPLATE_XML = 19;
	public static final int SOCKET_CLIENT_ERROR_RECEIVE_SERVER_TEMPLATE_XML_PARSING = 20;
	public static final int SOCKET_CLIENT_ERROR_RECEIVE_SERVER_TEMPLATE_RESOURCE = 21;
	public static final int SOCKET_CLIENT_ERROR_SEND_CONTINUE_DOWNLOAD_XML = 22;
	public static final int SOCKET_CLIENT_ERROR_REQUEST_SERVER_TEMPLATE_THUMBNAILS = 23;
	public static final int SOCKET_CLIENT_ERROR_RECEIVE_SERVER_TEMPLATE_THUMBNAIL = 24;
	public static final int SOCKET_CLIENT_ERROR_REQUEST_REMOVE_SERVER_TEMPLATE = 25;
	public static final int SOCKET_CLIENT_ERROR_RECEIVE_RESPONSE_REMOVE_TEMPLATE = 26;
	public static final int SOCKET_CLIENT_ERROR_SEND_PLAYLIST_ITEM_XML = 27;
	public static final int SOCKET_CLIENT_ERROR_RECEIVE_PLAYLIST_ITEM_XML_ACK = 28;
	public static final int SOCKET_CLIENT_ERROR_RECEIVE_SERVER_PLAYLIST_XML = 29;
	public static final int SOCKET_CLIENT_ERROR_REQUEST_SERVER_PLAYLIST_ITEM_XML = 30;
	public static final int SOCKET_CLIENT_ERROR_RECEIVE_SERVER_PLAYLIST_ITEM_XML = 31;
	public static final int SOCKET_CLIENT_ERROR_REQUEST_PLAY_PLAYLIST = 32;
	public static final int SOCKET_CLIENT_ERROR_RECEIVE_RESPONSE_PLAY_PLAYLIST = 33;
	public static final int SOCKET_CLIENT_ERROR_REQUEST_STOP_PLAYLIST = 34;
	public static final int SOCKET_CLIENT_ERROR_RECEIVE_RESPONSE_STOP_PLAYLIST = 35;	
	public static final int SOCKET_CLIENT_ERROR_REQUEST_REMOVE_SERVER_PLAYLIST_ITEM = 36;
	public static final int SOCKET_CLIENT_ERROR_RECEIVE_RESPONSE_REMOVE_SERVER_PLAYLIST_ITEM = 37;
	public static final int SOCKET_CLIENT_ERROR_RECEIVE_RESPONSE_PREVIEW_CLOSE = 38;
	
	public static final int SOCKET_CLIENT_ERROR_RECEIVE_RESPONSE_SERVER_RESOURCE_LIST = 39;
	public static final int SOCKET_CLIENT_ERROR_RECEIVE_RESPONSE_SERVER_TEMPLATE_TYPE_XML = 40;
	public static final int SOCKET_CLIENT_ERROR_SEND_NEW_TEMPLATE_FRAME_XML = 41;
	public static final int SOCKET_CLIENT_ERROR_SEND_NEW_TEMPLATE_FRAME_XML_ACK = 42;
	
	public static final int SOCKET_CLIENT_ERROR_RECEIVE_RESPONSE_CONNECT = 43;
	public static final int SOCKET_CLIENT_ERROR_RECEIVE_RESPONSE_PLAYING_PLAYLIST_ID = 44;
	
	public static final int SOCKET_CLIENT_ERROR_SEND_SCHEDULE_XML = 45;	
	public static final int SOCKET_CLIENT_ERROR_SEND_SCHEDULE_XML_ACK = 46;	
	public static final int SOCKET_CLIENT_ERROR_RECEIVE_SERVER_SCHEDULE_XML = 47;		
	
	public static final int SOCKET_CLIENT_ERROR_SEND_PRESENTATION_DISPLAY = 48;
	public static final int SOCKET_CLIENT_ERROR_RECIEVE_RESPONSE_PRESENTATION_ACK = 49;
	
	public static final int SOCKET_CLIENT_ERROR_REQUEST_SYSTEM_TIME_CHANGE = 50;
	public static final int SOCKET_CLIENT_ERROR_RECEIVE_SYSTEM_TIME_CHANGE = 51;
	
	public static final int SOCKET_CLIENT_ERROR_RECEIVE_SYNC_FONT_LIST = 52;
	public static final int SOCKET_CLIENT_ERROR_REQUEST_SYNC_FONT_DOWNLOAD = 53;
	public static final int SOCKET_CLIENT_ERROR_RECEIVE_SYNC_FONT_DOWNLOAD = 54;
	public static final int SOCKET_CLIENT_ERROR_RECEIVE_SYNC_FONT_DL_COMPLETE = 55;
	
	public static final int SOCKET_CLIENT_ERROR_REQUEST_SYNC_FONT_UL_READY = 56;
	public static final int SOCKET_CLIENT_ERROR_SEND_SYNC_FONT_UPLOAD = 57;
	public static final int SOCKET_CLIENT_ERROR_RECEIVE_FONT_INFO_LIST_XML = 58;

	public static final int SOCKET_CLIENT_ERROR_REQUEST_FONT_THUMB_DOWNLOAD = 59;
	public static final int SOCKET_CLIENT_ERROR_RECEIVE_FONT_THUMB_DOWNLOAD = 60;
	public static final int SOCKET_CLIENT_ERROR_RECEIVE_FONT_THUMB_DL_COMPLETE = 61;

	public static final int SOCKET_CLIENT_ERROR_REQUEST_REMOVE_FONT = 62;
	public static final int SOCKET_CLIENT_ERROR_RECEIVE_RESPONSE_REMOVE_FONT = 63;

	public static final int SOCKET_CLIENT_ERROR_VIDEO_SRC = 64;
	public static final int SOCKET_CLIENT_ERROR_VIDEO_FOLDER_LIST = 65;
	public static final int SOCKET_CLIENT_ERROR_VIDEO_FOLDER_CHANGE = 66;
	public static final int SOCKET_CLIENT_ERROR_VIDEO_CONTROL = 67;
	public static final int SOCKET_CLIENT_ERROR_VIDEO_CONTINUOUS = 68;	
	public static final int SOCKET_CLIENT_ERROR_VIDEO_VOLUME = 69;
	
	public static final int SOCKET_CLIENT_ERROR_REQUEST_REMOVE_FILE = 70;	
	public static final int SOCKET_CLIENT_ERROR_RECEIVE_RESPONSE_REMOVE_FILE = 71;	

	public static final int SOCKET_CLIENT_ERROR_REQUEST_UPLOAD_YOUTUBE = 72;	
	public static final int SOCKET_CLIENT_ERROR_RECEIVE_RESPONSE_UPLOAD_YOUTUBE = 73;	
	
	public static final int SOCKET_CLIENT_ERROR_REQUEST_REMOVE_YOUTUBE = 74;	
	public static final int SOCKET_CLIENT_ERROR_RECEIVE_RESPONSE_REMOVE_YOUTUBE = 75;	

	public static final int SOCKET_CLIENT_ERROR_RECEIVE_DEVICE_MAPPING = 76;
	
	/**
	 * Failure codes outside the main run sit at 91 to 95, with 100 for the keep-alive send. A new
	 * code between 77 and 90 stays clear of both.
	 */
	public static final int SOCKET_CLIENT_ERROR_SEND_ALIVE = 100;		
	
	public static final int SOCKET_CLIENT_ERROR_NO_SERVER_FOUND = 93;
	public static final int SOCKET_CLIENT_ERROR_FAIL_LOOP = 94;		
	public static final int SOCKET_CLIENT_ERROR_FAIL_SOCKET = 95;	
	public static final int SOCKET_CLIENT_ERROR_WAIT_CMD_NULL = 92;	
	public static final int SOCKET_CLIENT_ERROR_WAIT_CMD_NOT_MATCHED = 91;	
	
	/**
	 * This is the only negative error code, so a test such as code < 0 singles it out from every
	 * other SOCKET_CLIENT_ERROR_ value.
	 */
	public static final int SOCKET_CLIENT_ERROR_ABNORMAL_CLOSE = -1;	

	/**
	 * SCKHDL_ codes are 1, 2 and 8 to 18. Values 3 to 7 are unused, and 19 is the next value after
	 * the run.
	 */
	public static final int SCKHDL_DO_PENDING_JOB = 1;
	public static final int SCKHDL_JOB_PROGRESS = 2;
	public static final int SCKHDL_PLAYLIST_ID = 8;
	public static final int SCKHDL_JOB_COMPLETE = 9;
	public static final int SCKHDL_POPUP_NET_WARN = 10;
	public static final int SCKHDL_POPUP_EXISTING_CLIENT = 11;
	public static final int SCKHDL_POPUP_VIEWER_UPDATE = 12;
	public static final int SCKHDL_POPUP_NO_PLAYING = 13;
	public static final int SCKHDL_PRES_CUR_INDEX = 14;	
	public static final int SCKHDL_POPUP_TRANSFER_FAIL = 15;
	public static final int SCKHDL_FALSE_SEQUENCE_RETRY = 16;
	public static final int SCKHDL_POPUP_DEVICE_PASSWORD = 17;
	public static final int SCKHDL_REFRESH_THUMBNAIL = 18;
	
	

	
	/**
	 * Wait states are distinct except for SOCK_WAIT_PL_LIST, which reuses SOCK_WAIT_PL_ADD. The
	 * numbers are scattered in the source, from 1 to 32, and 28 comes after 29.
	 */
	public static final int SOCK_WAIT_THUMB = 1;
	public static final int SOCK_WAIT_UPLOAD = 2;
	public static final int SOCK_WAIT_DOWNLOAD = 3;
	public static final int SOCK_WAIT_PL_PLAY = 4;
	public static final int SOCK_WAIT_PL_SAVE = 5;
	public static final int SOCK_WAIT_REMOVE_SL = 6;
	public static final int SOCK_WAIT_PRESENTATION = 9;	
	
	
	public static final int SOCK_WAIT_PL_ADD = 7;	
	public static final int SOCK_WAIT_FONT_SYNC = 10;
	public static final int SOCK_WAIT_PL_EDIT = 22;		
	/**
	 * Defined as SOCK_WAIT_PL_ADD, so both names hold 7 and a switch may use only one of them as a
	 * case label.
	 */
	public static final int SOCK_WAIT_PL_LIST = SOCK_WAIT_PL_ADD;			


	public static final int SOCK_WAIT_CLOSE_PREVIEW = 12;
	public static final int SOCK_WAIT_SEND_PREVIEW = 11;	
	public static final int SOCK_WAIT_TEMPLT_LIST = 19;		// for template...
	public static final int SOCK_WAIT_SCHEDULE = 8;			// for schedule...
	public static final int SOCK_WAIT_REMOVE_FONT = 13;
	public static final int SOCK_WAIT_VIDEO_MGR = 14;
	public static final int SOCK_WAIT_VIDEO_FOLDER = 15;
	public static final int SOCK_WAIT_VIDEO_CONTROL = 16;		

	public static final int SOCK_WAIT_VIDEO_TIME = 17;	
	public static final int SOCK_WAIT_VIDEO_SRC = 18;	

	public static final int SOCK_WAIT_FONT_LIST = 20;
	public static final int SOCK_WAIT_PL_DSIPLAY_TIME = 26;
	public static final int SOCK_WAIT_PL_ITEM = 21;

	public static final int SOCK_WAIT_SCHED_SAVE = 23;
	public static final int SOCK_WAIT_CONTINUOUS = 24;

	public static final int SOCK_WAIT_THUMB_FOR_SELECT_PAGE = 25;
	public static final int SOCK_WAIT_THUMB_FOR_DSIPLAY_TIME = 27;

	public static final int SOCK_WAIT_REMOVE_YOUTUBE = 29;	

	public static final int SOCK_WAIT_REMOVE_FILE = 28;	


	public static final int SOCK_WAIT_CW_REQUEST_MAPPING = 30;
	public static final int SOCK_WAIT_CW_SEND_PREVIEW = 31;
	public static final int SOCK_WAIT_CW_CLOSE_PREVIEW = 32;



	public static final int YOUTUBE_PARSEMSG_THRD = 1;
	

	public static final int VIEWER_IMAGE_TMPLT_TYPE = 9801;	// viewer image...	
	public static final int VIEWER_VIDEO_TMPLT_TYPE = 9828;	// viewer video...
	
	// Viewer version...
	public static final String VIEWER_VER_MIN = "1.00.0927";
	public static final String VIEWER_VER_CURPL_PRE = "1.01.1025";
	
	
	public static final String VIEWER_IMAGE_TMPLT_ID = "20000101000001";	// viewer image...
	public static final String VIEWER_VIDEO_TMPLT_ID = "20000101000002";	// viewer video...					
	

	// / Resource
	public static final String YOUFRAME_PREFS = "YouFrameSharedPreferences";

	/**
	 * A fully qualified class name held as a plain string, in the package com.jallabex.youframe
	 * rather than this editor's package. The compiler doesn't check it, so renaming that class
	 * leaves this string stale.
	 */
	public static final String YOUFRAME_TEMPLATE_SCREEN_ACTIVITY_NAME = "com.jallabex.youframe.TemplateScreenActivity";

	/**
	 * These are key names for stored values. Renaming a key makes values saved under the old key
	 * unreachable under the new one.
	 */
	public static final String YOUFRAME_PLAYING_PLAYLIST_ID			= "Playing_PlayList_ID";
	public static final String YOUFRAME_PLAYING_PLAYLIST_SEQUENCE	= "Playing_PlayList_Sequence";
	public static final String YOUFRAME_MAKING_TEMPLATE_SCREEN		= "Making_Template_Screen";

	public static final String YTD_V3_KEY	= "YOUR_YOUTUBE_API_KEY";
	

	// / Rc
	public static final int[] imgBorder = { R.drawable.border_01,
			R.drawable.border_02, R.drawable.border_03, R.drawable.border_04,
			R.drawable.border_05, R.drawable.border_06, R.drawable.border_07,
			R.drawable.border_08, R.drawable.border_09, R.drawable.border_10,
			R.drawable.border_11, R.drawable.border_12, R.drawable.border_13,
			R.drawable.border_14, R.drawable.border_15, R.drawable.border_16,
			R.drawable.border_17, R.drawable.border_18, R.drawable.border_19,
			R.drawable.border_20 };

	/**
	 * This array holds drawable resource IDs rather than images, with index i mapping to icon
	 * number i + 1; index 0 is _400_playlist_icon01 and index 19 is _400_playlist_icon20.
	 * imgBorder above follows the same pattern with border_01 to border_20. Each array has 20
	 * entries, so a valid index is 0 to 19.
	 */
	public static final int[] imgPlIcon = { R.drawable._400_playlist_icon01,
			R.drawable._400_playlist_icon02, R.drawable._400_playlist_icon03,
			R.drawable._400_playlist_icon04, R.drawable._400_playlist_icon05,
			R.drawable._400_playlist_icon06, R.drawable._400_playlist_icon07,
			R.drawable._400_playlist_icon08, R.drawable._400_playlist_icon09,
			R.drawable._400_playlist_icon10, R.drawable._400_playlist_icon11,
			R.drawable._400_playlist_icon12, R.drawable._400_playlist_icon13,
			R.drawable._400_playlist_icon14, R.drawable._400_playlist_icon15,
			R.drawable._400_playlist_icon16, R.drawable._400_playlist_icon17,
			R.drawable._400_playlist_icon18, R.drawable._400_playlist_icon19,
			R.drawable._400_playlist_icon20, };

	/**
	 * Each entry is an ARGB int with alpha 0xFF, so every color is fully opaque. There are 20
	 * entries, one for each playlist icon index above, and a valid index is 0 to 19.
	 */
	public static final int[] playlistColors = {0xFF9D72B9,0xFF85BEAE,0xFFDE6C6C,0xFFD8AD70,0xFF93D395,0xFF79B0CA,0xFFB98E72,0xFF888888,0xFFB97293,0xFFB0B972,0xFFE19B5E,0xFF8272B9,0xFF6B994F,0xFF6AB3B8,0xFFC27368,0xFF6384C8,0xFFE2A0C3,0xFFC2B482,0xFFE1D261,0xFFA99A8D};
	
	/**
	 * These are the same 20 colors, written as "#AARRGGBB" text in the same order, so entry i here
	 * and entry i of playlistColors describe one color. For example, index 0 is 0xFF9D72B9 and
	 * "#FF9D72B9". Editing one array without the other breaks that pairing.
	 */
	public static final String[] playlistColorsText = { "#FF9D72B9","#FF85BEAE","#FFDE6C6C","#FFD8AD70","#FF93D395","#FF79B0CA","#FFB98E72","#FF888888","#FFB97293","#FFB0B972","#FFE19B5E","#FF8272B9","#FF6B994F","#FF6AB3B8","#FFC27368","#FF6384C8","#FFE2A0C3","#FFC2B482","#FFE1D261","#FFA99A8D" };
	/**
	 * More compile-time switches follow. As with the flags at the top, each one decides at build
	 * time whether the code that tests it runs at all.
	 */
	public static final boolean COPY_DFT_IMAGE_TO_TMPLT_RSC = true;
	public static final boolean ENABLE_CHECK_CONNECTED_USER = true;
	
	public static final boolean ENABLE_TEMPLATE_THUMBNAIL_DOWNLOAD = true;
	public static final boolean ENABLE_UPDATE_RESOURCE = true;
	
	public static final boolean ENABLE_CONTINUE_DOWNLOAD =false;
	public static final boolean ENABLE_10_SUB_IMAGES = false;	
	
	// timezone offset실시간 계산을 위한 변수.....
	public static final int[] mnTimeZoneOffset = {};

	/**
	 * The display names form a table of 84 entries, aligned index for index with mTimeZoneID
	 * below. For example, index 69 is "(GMT+09:00) Seoul" here and "Asia/Seoul" there. The offset
	 * in each label is fixed text, and nothing in it changes with the zone's seasonal clock
	 * shifts.
	 */
	public static final String[] mTimeZoneDisplayName = {
		"(GMT-11:00) Midway Island",
		"(GMT-10:00) Hawaii",
		"(GMT-09:00) Alaska",
		"(GMT-08:00) Pacific Time",
		"(GMT-08:00) Tijuana",
		"(GMT-07:00) Arizona",
		"(GMT-07:00) Chihuahua",
		"(GMT-07:00) Mountain Time (US and Canada)",
		"(GMT-06:00) Central America",
		"(GMT-06:00) Central Time (US and Canada)",
		"(GMT-06:00) Mexico City",
		"(GMT-06:00) Saskatchewan",
		"(GMT-05:00) Bogota",
		"(GMT-05:00) Eastern Time (US and Canada)",		
		"(GMT-04:30) Venezuela",
		"(GMT-04:00) Atlantic Time (Barbados)",
		"(GMT-04:00) Atlantic Time (Canada)",	
		"(GMT-04:00) Manaus",
		"(GMT-03:30) Newfoundland",
		"(GMT-03:00) Santiago",
		"(GMT-03:00) Brasilia",
		"(GMT-03:00) Buenos Aires",
		"(GMT-03:00) Greenland",
		"(GMT-02:00) Montevideo",
		"(GMT-02:00) Mid-Atlantic",
		"(GMT-01:00) Azores",
		"(GMT-01:00) Cape Verde Islands",
		"(GMT+00:00) Casablanca",
		"(GMT+00:00) London, Dublin",		
		"(GMT+01:00) Amsterdam, Berlin",
		"(GMT+01:00) Belgrade",
		"(GMT+01:00) Brussels",	
		"(GMT+01:00) Sarajevo",
		"(GMT+01:00) W. Africa Time",
		"(GMT+02:00) Windhoek",
		"(GMT+02:00) Amman, Jordan",
		"(GMT+02:00) Athens, Istanbul",
		"(GMT+02:00) Beirut, Lebanon",
		"(GMT+02:00) Cairo",
		"(GMT+02:00) Helsinki",
		"(GMT+02:00) Jerusalem",
		"(GMT+02:00) Harare",
		"(GMT+03:00) Minsk",
		"(GMT+03:00) Baghdad",
		"(GMT+03:00) Kuwait",
		"(GMT+03:00) Nairobi",
		"(GMT+03:30) Tehran",
		"(GMT+04:00) Moscow",
		"(GMT+04:00) Baku",
		"(GMT+04:00) Tbilisi",
		"(GMT+04:00) Yerevan",
		"(GMT+04:00) Dubai",
		"(GMT+04:30) Kabul",
		"(GMT+05:00) Islamabad, Karachi",
		"(GMT+05:00) Ural'sk",
		"(GMT+05:30) Kolkata",
		"(GMT+05:30) Sri Lanka",
		"(GMT+05:45) Kathmandu",
		"(GMT+06:00) Yekaterinburg",
		"(GMT+06:00) Astana",
		"(GMT+06:30) Yangon",
		"(GMT+07:00) Bangkok",
		"(GMT+08:00) Krasnoyarsk",		
		"(GMT+08:00) Beijing",
		"(GMT+08:00) Hong Kong",
		"(GMT+08:00) Kuala Lumpur",
		"(GMT+08:00) Perth",
		"(GMT+08:00) Taipei",
		"(GMT+09:00) Irkutsk",
		"(GMT+09:00) Seoul",
		"(GMT+09:00) Tokyo, Osaka",
		"(GMT+09:30) Darwin",
		"(GMT+10:00) Yakutsk",
		"(GMT+10:00) Brisbane",
		"(GMT+10:00) Guam",
		"(GMT+10:30) Adelaide",
		"(GMT+11:00) Hobart",		
		"(GMT+11:00) Sydney, Canberra",
		"(GMT+11:00) Vladivostok",
		"(GMT+12:00) Marshall Islands",
		"(GMT+12:00) Magadan",
		"(GMT+12:00) Fiji",
		"(GMT+13:00) Auckland",
		"(GMT+13:00) Tonga"
	};	

	/**
	 * There are 84 zone IDs in the region/city form of the tz database, one for each display name
	 * above at the same index. An entry added, removed or reordered in either array has to be made
	 * at the same position in the other, or a chosen label will resolve to the wrong zone.
	 */
	public static final String[] mTimeZoneID = {
			"Pacific/Midway",
			"US/Hawaii",
			"US/Alaska",
			"US/Pacific",
			"America/Tijuana",
			"US/Arizona",
			"America/Chihuahua",			
			"US/Mountain",
			"America/Costa_Rica",
			"US/Central",
			"America/Mexico_City",
			"Canada/East-Saskatchewan",
			"America/Bogota",
			"Canada/Eastern",			
			"America/Caracas",	
			"America/Barbados",
			"Canada/Atlantic",
			"America/Manaus",
			"Canada/Newfoundland",	
			"America/Santiago",
			"America/Sao_Paulo",
			"America/Argentina/Buenos_Aires",
			"America/Godthab",
			"America/Montevideo",
			"Atlantic/South_Georgia", 
			"Atlantic/Azores",
			"Atlantic/Cape_Verde",
			"Africa/Casablanca",			
			"Europe/London",
			"Europe/Amsterdam",
			"Europe/Belgrade",
			"Europe/Brussels",
			"Europe/Sarajevo",
			"Africa/Brazzaville",
			"Africa/Windhoek",
			"Asia/Amman",
			"Europe/Athens",
			"Asia/Beirut",
			"Africa/Cairo",
			"Europe/Helsinki",
			"Asia/Jerusalem",
			"Africa/Harare",
			"Europe/Minsk",			
			"Asia/Baghdad",
			"Asia/Kuwait",
			"Africa/Nairobi",	
			"Asia/Tehran",
			"Europe/Moscow",
			"Asia/Baku",
			"Asia/Tbilisi",
			"Asia/Yerevan",
			"Asia/Dubai",	
			"Asia/Kabul",
			"Asia/Karachi",
			"Asia/Oral",
			"Asia/Kolkata",
			"Asia/Colombo",
			"Asia/Kathmandu",			
			"Asia/Yekaterinburg",
			"Asia/Almaty",
			"Asia/Rangoon",
			"Asia/Bangkok",
			"Asia/Krasnoyarsk",
			"Asia/Shanghai",
			"Asia/Hong_Kong",
			"Asia/Kuala_Lumpur",
			"Australia/Perth",
			"Asia/Taipei",			
			"Asia/Irkutsk",
			"Asia/Seoul",
			"Asia/Tokyo",
			"Australia/Darwin",
			"Asia/Yakutsk",
			"Australia/Brisbane",
			"Pacific/Guam",
			"Australia/Adelaide",
			"Australia/Hobart",		
			"Australia/Sydney",
			"Asia/Vladivostok",
			"Pacific/Majuro",
			"Asia/Magadan",
			"Pacific/Fiji",
			"Pacific/Auckland",
			"Pacific/Tongatapu"
	};
	
	

}

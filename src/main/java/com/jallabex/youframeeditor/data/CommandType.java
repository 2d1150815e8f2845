/*
 * Holds the integer command codes of the editor's socket protocol and builds the fixed headers
 * that go in front of each payload. Codes are grouped mostly by their high 16 bits: 0x0001 covers
 * version, settings and abort, 0x0002 template XML, 0x0003 resource data, 0x0004 template lists
 * and playlists, 0x0005 fonts and video folders, 0x0007 file transfer and 0x000F completion and
 * error. Most request codes are followed by a response or ACK code one higher. Both makeCommand
 * overloads begin with FOURCC, the command code and the payload size, four bytes each, taken from
 * YouFrameUtils.intToByteArray. The longer overload then appends template and item fields.
 */
package com.jallabex.youframeeditor.data;

import com.jallabex.youframeeditor.utils.YouFrameUtils;

import java.nio.ByteBuffer;

public class CommandType
{
	/**
	 * The 0x0004 family starts here with template list downloads.
	 * COMMAND_SEND_TEMPLATE_DOWNLOAD_THUBNAIL (…0004) comes after the thumbnail request (…0003) by
	 * value, although it is declared before it, so match codes by value and not by position.
	 */
	public static final int COMMAND_REQUEST_TEMPLATE_DOWNLOAD_LIST_XML		= 0x00040001;
	public static final int COMMAND_RESPONSE_TEMPLATE_DOWNLOAD_LIST_XML		= 0x00040002;	// download templatelist.xml
	public static final int COMMAND_SEND_TEMPLATE_DOWNLOAD_THUBNAIL			= 0x00040004;	// templatelist.xml
	public static final int COMMAND_REQUEST_TEMPLATE_DOWNLOAD_THUMBNAIL_XML	= 0x00040003;	// download [%s] templatelist_thumbnail

	/**
	 * Template XML codes in the 0x0002 family pair each send with an _ACK one higher, for example
	 * 0x00020001 and 0x00020002. The server and new-frame variants continue the same numbering up
	 * to 0x0002000B.
	 */
	public static final int COMMAND_SEND_TEMPLATE_XML						= 0x00020001;	// template.xml
	public static final int COMMAND_SEND_TEMPLATE_XML_ACK					= 0x00020002;	// template.xml + AnswerData
	public static final int COMMAND_SEND_PREVIEW_TEMPLATE_XML				= 0x00020003;	// preview.xml
	public static final int COMMAND_SEND_PREVIEW_TEMPLATE_XML_ACK			= 0x00020004;	// preview.xml + AnswerData
	public static final int COMMAND_SEND_CONTINUE_DOWNLOAD_XML				= 0x00020005;	// download [%s] template
	public static final int COMMAND_REQUEST_SERVER_TEMPLATE					= 0x00020006;
	public static final int COMMAND_SEND_SERVER_TEMPLATE_XML				= 0x00020007;	// server template.xml	2D 3D 인경우에 화면 사이즈 정보가 들어가고 파일 목록 xml 을 붙여야 한다.
	public static final int COMMAND_SEND_SERVER_TEMPLATE_XML_ACK			= 0x00020008;	// server template.xml + AnswerData	2D 3D 인경우에 화면 사이즈 정보가 들어가고 파일 목록 xml 을 붙여야 한다.
	public static final int COMMAND_SEND_SERVER_CONTINUE_DOWNLOAD_XML		= 0x00020009;	// server download [%s] template
	public static final int COMMAND_SEND_NEW_TEMPLATE_FRAME_XML			= 0x0002000A;	// server template frame.xml
	public static final int COMMAND_SEND_NEW_TEMPLATE_FRAME_XML_ACK			= 0x0002000B;	// server	+ AnswerData
	
	/**
	 * Sits in the 0x000F completion and error range, between COMMAND_SERVER_ERROR (…0006) and
	 * COMMAND_SEND_TEMPLATE_COMPLETE (…0008).
	 */
	public static final int COMMAND_SERVER_SCREEN_SWITCHING_END				= 0x000F0007;	// 서버에서 스크린 스위칭이 완료되었다는걸 알리기 위해 사용합니다.


	/**
	 * For resource data, send, ACK and receiving-ACK use …01 to …03, and the preview set uses …04
	 * to …06. The cancel pairs sit at …09/…0A and …0B/…0C, while …07/…08 go to the preview close
	 * codes further down.
	 */
	public static final int COMMAND_SEND_RESOURCE_DATA						= 0x00030001;
	public static final int COMMAND_SEND_RESOURCE_DATA_ACK					= 0x00030002;
	public static final int COMMAND_RECEIVING_RESOURCE_DATA_ACK				= 0x00030003;
	public static final int COMMAND_SEND_CANCEL_RESOURCE_DATA				= 0x00030009;
	public static final int COMMAND_SEND_CANCEL_RESOURCE_DATA_ACK			= 0x0003000A;
	public static final int COMMAND_SEND_PREVIEW_RESOURCE_DATA				= 0x00030004;
	public static final int COMMAND_SEND_PREVIEW_RESOURCE_DATA_ACK			= 0x00030005;
	public static final int COMMAND_RECEIVING_PREVIEW_RESOURCE_DATA_ACK		= 0x00030006;
	public static final int COMMAND_SEND_CANCEL_PREVIEW_RESOURCE_DATA		= 0x0003000B;
	public static final int COMMAND_SEND_CANCEL_PREVIEW_RESOURCE_DATA_ACK	= 0x0003000C;

	/**
	 * Server resource transfers repeat the send, ACK, receiving-ACK, cancel, cancel-ACK pattern at
	 * 0x00030010 to 0x00030014.
	 */
	public static final int COMMAND_SEND_SERVER_RESOURCE_DATA				= 0x00030010;
	public static final int COMMAND_SEND_SERVER_RESOURCE_DATA_ACK			= 0x00030011;
	public static final int COMMAND_RECEIVING_SERVER_RESOURCE_DATA_ACK		= 0x00030012;
	public static final int COMMAND_SEND_CANCEL_SERVER_RESOURCE_DATA		= 0x00030013;
	public static final int COMMAND_SEND_CANCEL_SERVER_RESOURCE_DATA_ACK	= 0x00030014;

	public static final int COMMAND_CLIENT_ERROR							= 0x000F0005;
	public static final int COMMAND_SERVER_ERROR							= 0x000F0006;
	public static final int COMMAND_REQUEST_OTHER_CLIENT_DISCONNECT			= 0x000F0011;
	public static final int COMMAND_RESPONSE_OTHER_CLIENT_DISCONNECT		= 0x000F0012;

	/**
	 * Each completion code here has an _ACK one higher, for example 0x000F0001 and 0x000F0002. The
	 * server one-template pair (…0A/…0B) is declared after the server template pair (…0C/…0D).
	 */
	public static final int COMMAND_SEND_ONE_TEMPLATE_COMPLETE				= 0x000F0001;
	public static final int COMMAND_SEND_ONE_TEMPLATE_COMPLETE_ACK			= 0x000F0002;
	public static final int COMMAND_SEND_PREVIEW_TEMPLATE_COMPLETE			= 0x000F0003;
	public static final int COMMAND_SEND_PREVIEW_TEMPLATE_COMPLETE_ACK		= 0x000F0004;
	public static final int COMMAND_SEND_TEMPLATE_COMPLETE					= 0x000F0008;
	public static final int COMMAND_SEND_TEMPLATE_COMPLETE_ACK				= 0x000F0009;
	/**
	 * No request code in this class pairs with this acknowledgement.
	 */
	public static final int COMMAND_CONNECTION_ACK							= 0x000F0010;
	public static final int COMMAND_SEND_SERVER_TEMPLATE_COMPLETE			= 0x000F000C;
	public static final int COMMAND_SEND_SERVER_TEMPLATE_COMPLETE_ACK		= 0x000F000D;
	public static final int COMMAND_SEND_SERVER_ONE_TEMPLATE_COMPLETE			= 0x000F000A;
	public static final int COMMAND_SEND_SERVER_ONE_TEMPLATE_COMPLETE_ACK		= 0x000F000B;

	public static final int COMMAND_REQUEST_FONT_LIST						= 0x0005_0001;
	public static final int COMMAND_SEND_FONT_LIST_XML						= 0x0005_0002;
	public static final int COMMAND_SEND_FONT_IMAGE							= 0x0005_0003;
	
	public static final int COMMAND_REQUEST_RESOURCE_LIST					= 0x0005_0004;
	public static final int COMMAND_RESPONSE_RESOURCE_LIST					= 0x0005_0005;
	
	public static final int COMMAND_REQUEST_SERVER_TEMPLATE_TYPE_XML		= 0x0005_0006;
	public static final int COMMAND_RESPONSE_SERVER_TEMPLATE_TYPE_XML		= 0x0005_0007;
	
	/**
	 * These setter requests, 0x0001_0020 to 0x0001_0025, have no response codes of their own in
	 * this class.
	 */
	public static final int COMMAND_REQUEST_SET_SHOW_WIDGET					= 0x0001_0020;
	public static final int COMMAND_REQUEST_PASSWORD_CHECK					= 0x0001_0021;
	public static final int COMMAND_REQUEST_SET_AUTO_UPDATE					= 0x0001_0022;
	public static final int COMMAND_REQUEST_SET_TIME_ZONE					= 0x0001_0023;
	public static final int COMMAND_REQUEST_SET_SYSTEM_TIME					= 0x0001_0024;
	public static final int COMMAND_REQUEST_SET_MULTI_VISION				= 0x0001_0025;

	public static final int COMMAND_REQUEST_VERSION							= 0x0001_0001;
	public static final int COMMAND_RESPONSE_VERSION						= 0x0001_0002;
	public static final int COMMAND_REQUEST_ORIENTATION						= 0x0001_0003;
	public static final int COMMAND_RESPONSE_ORIENTATION					= 0x0001_0004;
	public static final int COMMAND_REQUEST_SLIDE_EFFECT					= 0x0001_0005;
	public static final int COMMAND_RESPONSE_SLIDE_EFFECT					= 0x0001_0006;
	public static final int COMMAND_REQUEST_VIDEO_SRC						= 0x0001_0007;
	public static final int COMMAND_RESPONSE_VIDEO_SRC						= 0x0001_0008;
	public static final int COMMAND_REQUEST_VIDEO_CONTINUOUS				= 0x0001_0009;
	public static final int COMMAND_RESPONSE_VIDEO_CONTINUOUS				= 0x0001_000A;
	public static final int COMMAND_REQUEST_VIDEO_VOLUME					= 0x0001_000B;
	public static final int COMMAND_RESPONSE_VIDEO_VOLUME					= 0x0001_000C;
	public static final int COMMAND_REQUEST_SETTING_INFO					= 0x0001_000D;
	public static final int COMMAND_RESPONSE_SETTING_INFO					= 0x0001_000E;
	public static final int COMMAND_REQUEST_SET_SLIDE_EFFECT				= 0x0001_000F;
	/**
	 * Stands apart from the 0x0001_00xx version and settings sequence by the added 0x0100.
	 */
	public static final int COMMAND_REQUEST_VERSION2						= 0x0001_0101;

	/**
	 * Abort requests from either side take odd values, and their ACKs take the next even value.
	 */
	public static final int COMMAND_REQUEST_ABORT_FROM_VIEWER				= 0x0001_1001;
	public static final int COMMAND_REQUEST_ABORT_FROM_VIEWER_ACK			= 0x0001_1002;
	public static final int COMMAND_REQUEST_ABORT_FROM_EDITOR				= 0x0001_1003;
	public static final int COMMAND_REQUEST_ABORT_FROM_EDITOR_ACK			= 0x0001_1004;

	public static final int COMMAND_REQUEST_PREVIEW_CLOSE					= 0x0003_0007;
	public static final int COMMAND_RESPONSE_PREVIEW_CLOSE					= 0x0003_0008;

	/**
	 * The sync font codes are declared out of order. By low byte the sequence runs 0x12 list
	 * request, 0x13 list response, 0x14 download request, 0x15 download send and 0x16 download
	 * complete. It then continues with 0x17/0x18 upload ready, 0x19 upload send and 0x1A upload
	 * complete.
	 */
	public static final int COMMAND_SYNC_FONT_DOWNLOAD_COMPLETE				= 0x00050016;
	public static final int COMMAND_RESPONSE_SYNC_FONT_LIST_XML				= 0x00050013;
	public static final int COMMAND_REQUEST_SYNC_FONT_DOWNLOAD				= 0x00050014;
	public static final int COMMAND_SEND_SYNC_FONT_DOWNLOAD					= 0x00050015;
	/**
	 * YouTube upload and removal share the 0x0007 family with file transfer, at 0x08/0x09 and
	 * 0x0A/0x0B.
	 */
	public static final int COMMAND_REQUEST_UPLOAD_YOUTUBE					= 0x0007_0008;
	public static final int COMMAND_RESPONSE_UPLOAD_YOUTUBE					= 0x0007_0009;

	public static final int COMMAND_SEND_EDTR_ALL_FONT_LIST					= 0x0005_0022;
	public static final int COMMAND_RESPONSE_EDTR_ALL_FONT_LIST			= 0x0005_0023;
	public static final int COMMAND_REQUEST_SYNC_FONT_LIST_XML				= 0x0005_0012;
	public static final int COMMAND_SYNC_FONT_UPLOAD_COMPLETE				= 0x0005001A;
	public static final int COMMAND_REQUEST_SYNC_FONT_UPLOAD_READY			= 0x0005_0017;
	public static final int COMMAND_RESPONSE_SYNC_FONT_UPLOAD_READY			= 0x0005_0018;
	public static final int COMMAND_SEND_SYNC_FONT_UPLOAD					= 0x0005_0019;

	public static final int COMMAND_REQUEST_SYSTEM_TIME_CHANGE				= 0x0005_0010;	// system time 을 변경한다는 command를 받으면 변경한다.
	public static final int COMMAND_RESPONSE_SYSTEM_TIME_CHANGE			= 0x0005_0011;
																					//	---------------------------------------------------------------------------------------------------------------//
	// Font Download 관련
	public static final int COMMAND_SYNC_FONT_THUMB_DOWNLOAD_COMPLETE		= 0x0005_001F;	// 폰트 썸네일 다운로드 완료
	public static final int COMMAND_REQUEST_FONT_THUMB_DOWNLOAD				= 0x0005_001D;	// 폰트 썸네일 다운로드
	public static final int COMMAND_SEND_FONT_THUMB_DOWNLOAD				= 0x0005_001E;
	public static final int COMMAND_REQUEST_FONT_INFO_LIST_XML				= 0x0005_001B;	// info.xml 요청
	public static final int COMMAND_RESPONSE_FONT_INFO_LIST_XML			= 0x0005_001C;	// info.xml 전송

	public static final int COMMAND_RESPONSE_REMOVE_FONT					= 0x0005_0021;	// 폰트 삭제
	public static final int COMMAND_REQUEST_REMOVE_FONT					= 0x0005_0020;

	/**
	 * Written as the first four bytes of every header built by makeCommand, marking the start of a
	 * command frame.
	 */
	public static final int FOURCC											= 0x53475932;	// FRAME_START_FOUCC
	/**
	 * Neither makeCommand overload uses this value; they build 12-byte and 36-byte headers.
	 */
	public static final int COMMAND_HEADER_LENGTH							= 24;			// 커맨드 헤더 길이
	/**
	 * Equals the size of the short header: FOURCC, command code and payload size, four bytes each.
	 */
	public static final int COMMAND_LENGTH									= 12;
	// Slide-Videoplayer
	public static final int COMMAND_REQUEST_VIDEO_FOLDER_LIST				= 0x0005_1001;	// video play list를 request
	public static final int COMMAND_RESPONSE_VIDEO_FOLDER_LIST				= 0x0005_1002;	// video play list를 response
	public static final int COMMAND_REQUEST_CHANGE_VIDEO_FOLDER				= 0x0005_1003;
	public static final int COMMAND_RESPONSE_CHANGE_VIDEO_FOLDER			= 0x0005_1004;
	public static final int COMMAND_REQUEST_VIDEO_CONTROL					= 0x0005_1005;
	public static final int COMMAND_RESPONSE_VIDEO_STATUS					= 0x0005_1006;

	/**
	 * The broadcast IP/port request and response have a family of their own, 0x000A.
	 */
	public static final int COMMAND_REQUEST_BROADCAST_IP_PORT				= 0x000A_0001;
	public static final int COMMAND_RESPONSE_BROADCAST_IP_PORT				= 0x000A_0002;

	// File Transfer
	public static final int COMMAND_REQUEST_FILE_TRANSFER					= 0x0007_0001;
	/**
	 * By value the order is request 0x01, ACK 0x02, data 0x03, finished 0x04 and response 0x05,
	 * although the response is declared before finished.
	 */
	public static final int COMMAND_REQUEST_FILE_TRANSFER_ACK				= 0x0007_0002;
	public static final int COMMAND_SEND_FILE_TRANSFER_DATA				= 0x0007_0003;
	public static final int COMMAND_RESPONSE_FILE_TRANSFER					= 0x0007_0005;	// File 전송 요청에 대한 Response
	public static final int COMMAND_FILE_TRANSFER_FINISHED					= 0x0007_0004;
	public static final int COMMAND_REQUEST_REMOVE_FILE					= 0x0007_0006;	// File Delete 요청
	public static final int COMMAND_RESPONSE_REMOVE_FILE					= 0x0007_0007;

	public static final int COMMAND_REQUEST_REMOVE_YOUTUBE					= 0x0007_000A;
	public static final int COMMAND_RESPONSE_REMOVE_YOUTUBE					= 0x0007_000B;

	// Device mapping / preview
	public static final int COMMAND_CW_REQUEST_DEVICE_MAPPING				= 0x0008_0001;
	/**
	 * Device-mapping and preview codes in the 0x0008 family form request/response, send/ACK and
	 * close/ACK pairs at 0x01 to 0x06.
	 */
	public static final int COMMAND_CW_RESPONSE_DEVICE_MAPPING				= 0x0008_0002;
	public static final int COMMAND_CW_SEND_PREVIEW							= 0x0008_0003;
	public static final int COMMAND_CW_SEND_PREVIEW_ACK						= 0x0008_0004;
	public static final int COMMAND_CW_CLOSE_PREVIEW						= 0x0008_0005;
	public static final int COMMAND_CW_CLOSE_PREVIEW_ACK					= 0x0008_0006;

	// ROOM 별 초기 설정값 전송
	public static final int COMMAND_REQUEST_SERVER_SCHEDULE_XML			= 0x0006_0003;	// zone별 스케쥴 정보 저장된 파일 요청
	/**
	 * In the 0x0006 schedule family, the server request pair is 0x03/0x04 and the client send pair
	 * is 0x01/0x02.
	 */
	public static final int COMMAND_RESPONSE_SERVER_SCHEDULE_XML			= 0x0006_0004;
	public static final int COMMAND_SEND_CLIENT_SCHEDULE_XML				= 0x0006_0001;	// 초기 주기 정보
	public static final int COMMAND_SEND_CLIENT_SCHEDULE_XML_ACK			= 0x0006_0002;

	// Template Play Playlist Control
	public static final int COMMAND_REQUEST_SERVER_TEMPLATE_PLAYLIST_XML	= 0x0004_0007;	// 서버의 플레이리스트를 요청
	public static final int COMMAND_RESPONSE_SERVER_TEMPLATE_PLAYLIST_XML	= 0x0004_0008;	// 서버의 플레이리스트를 전송
	public static final int COMMAND_REQUEST_SERVER_TEMPLATE_PLAYLIST_ITEM_XML	= 0x0004_0009;
	public static final int COMMAND_RESPONSE_SERVER_TEMPLATE_PLAYLIST_ITEM_XML	= 0x0004_0010;
	public static final int COMMAND_SEND_CLIENT_TEMPLATE_PLAYLIST_ITEM_XML	= 0x0004_0005;	// 플레이리스트의 각 아이템(templates.xml)
	public static final int COMMAND_SEND_CLIENT_TEMPLATE_PLAYLIST_ITEM_XML_ACK	= 0x0004_0006;
	public static final int COMMAND_REQUEST_STOP_TEMPLATE_PLAYLIST				= 0x0004_0015;
	public static final int COMMAND_RESPONSE_STOP_TEMPLATE_PLAYLIST			= 0x0004_0016;
	public static final int COMMAND_REQUEST_PLAYING_PLAYLIST_ID				= 0x0004_000A;
	/**
	 * Differs from COMMAND_REQUEST_PLAYING_PLAYLIST_ID (0x0004_000A) only by the added 0x1000.
	 */
	public static final int COMMAND_REQUEST_PLAYING_PLAYLIST_ID2			= 0x0004_100A;
	public static final int COMMAND_RESPONSE_PLAYING_PLAYLIST_ID			= 0x0004_000B;
	public static final int COMMAND_REQUEST_PRESENTATION_START				= 0x0004_000C;
	public static final int COMMAND_REQUEST_PRESENTATION_END				= 0x0004_000D;
	public static final int COMMAND_REQUEST_PRESENTATION_DISPLAY			= 0x0004_000E;
	/**
	 * Only one response code follows the three presentation requests.
	 */
	public static final int COMMAND_RESPONSE_PRESENTATION_ACK				= 0x0004_000F;

	// Template Play SYS-Playlist
	public static final int COMMAND_REQUEST_SERVER_SECTION_INFO_XML			= 0x0004_0020;
	public static final int COMMAND_RESPONSE_SERVER_SECTION_INFO_XML		= 0x0004_0021;

	// Template Play
	public static final int COMMAND_REQUEST_PLAY_TEMPLATE_PLAYLIST			= 0x0004_0013;	// Playlist 재생
	public static final int COMMAND_RESPONSE_PLAY_TEMPLATE_PLAYLIST		= 0x0004_0014;

	// Template Remove Playlist
	public static final int COMMAND_REQUEST_REMOVE_PLAYLIST				= 0x0004_0017;
	public static final int COMMAND_RESPONSE_REMOVE_PLAYLIST				= 0x0004_0018;

	// Template Play
	public static final int COMMAND_REQUEST_PLAY_TEMPLATE_PLAYLIST_TMP		= 0x0004_1113;

	// Template Remove
	public static final int COMMAND_REQUEST_REMOVE_TEMPLATE				= 0x0004_0011;
	/**
	 * Differs from COMMAND_REQUEST_REMOVE_TEMPLATE only by the added 0x0100.
	 * COMMAND_REQUEST_PLAY_TEMPLATE_PLAYLIST_TMP likewise adds 0x1100 to the playlist play request
	 * 0x0004_0013.
	 */
	public static final int COMMAND_REQUEST_REMOVE_TEMPLATE2				= 0x0004_0111;
	public static final int COMMAND_RESPONSE_REMOVE_TEMPLATE				= 0x0004_0012;


	/**
	 * Builds the 12-byte header: FOURCC, command code and payload size, each the first four bytes
	 * of YouFrameUtils.intToByteArray, so byte order follows that helper. The buffer's backing
	 * array is returned, filled to its full length. For example,
	 * makeCommand(COMMAND_REQUEST_VERSION, 0) gives FOURCC, then 0x00010001, then 0.
	 */
	public static byte[] makeCommand(int commandType, int payloadSize) {
		ByteBuffer _buf = ByteBuffer.allocate(12);
		_buf.put(YouFrameUtils.intToByteArray(FOURCC),0,4);
		_buf.put(YouFrameUtils.intToByteArray(commandType),0,4);
		_buf.put(YouFrameUtils.intToByteArray(payloadSize),0,4);
		return _buf.array();
	}

	/**
	 * Builds the 36-byte header: the 12 bytes of the short form, then 14 bytes of template id, two
	 * 2-byte item fields, a 2-byte sequence and a 4-byte remaining size (12 + 14 + 2 + 2 + 2 + 4 =
	 * 36).
	 */
	public static byte[] makeCommand(int commandType, int payloadSize, String templateId, short itemId, short itemSubId, short dataSeq, int remainSize) {
		ByteBuffer _buf = ByteBuffer.allocate(36);
		_buf.put(YouFrameUtils.intToByteArray(FOURCC),0,4);
		_buf.put(YouFrameUtils.intToByteArray(commandType),0,4);
		_buf.put(YouFrameUtils.intToByteArray(payloadSize),0,4);
		// templateId is encoded with the platform default charset, and only its first 14 bytes are
		// copied. A shorter encoding makes put throw IndexOutOfBoundsException, so the id must
		// encode to at least 14 bytes.
		_buf.put(templateId.getBytes(),0,14);
		_buf.put(YouFrameUtils.shortToByteArray(itemId),0, 2);
		_buf.put(YouFrameUtils.shortToByteArray(itemSubId),0,2);
		_buf.put(YouFrameUtils.intToByteArray(dataSeq),0,2);
		_buf.put(YouFrameUtils.intToByteArray(remainSize),0,4);
		return _buf.array();
	}
}

/*
 * Records where one display sits on the wall: its device identity, a scene rectangle, its screen
 * rectangle and angle in wall coordinates, its axis-aligned bounds l/t/r/b, and its editor
 * position mfPosX/mfPosY. It can be written as XML and sorted by device_id ignoring case.
 */
package com.jallabex.connectedwall;

import com.jallabex.youframeeditor.utils.YouFrameUtils;

public class CWDisplayMatrix implements Comparable<CWDisplayMatrix> {
public String device_id;
public String mac_addr;
public float scene_l;
public float scene_t;
public float scene_w;
public float scene_h;
public float dp_l;
public float dp_t;
public float dp_w;
public float dp_h;
public float l;
public float t;
public float r;
public float b;
public float mfPosX = 0;
public float mfPosY = 0;
public float dp_angle;

/**
 * device_id and mac_addr are written only when non-empty, and the editor position goes out under
 * pos_x/pos_y. The bounds l, t, r and b are never written.
 */
public String getXmlDataString()
{
	String string = (YouFrameUtils.isEmpty(device_id)) ? "" : "<device_id>" + YouFrameUtils.makeXmlString(device_id) + "</device_id>\n";
	string += (YouFrameUtils.isEmpty(mac_addr)) ? "" : "<mac_addr>" + YouFrameUtils.makeXmlString(mac_addr) + "</mac_addr>\n";
	string += "<scene_l>" + scene_l + "</scene_l>\n";
	string += "<scene_t>" + scene_t + "</scene_t>\n";
	string += "<scene_w>" + scene_w + "</scene_w>\n";
	string += "<scene_h>" + scene_h + "</scene_h>\n";
	string += "<dp_l>" + dp_l + "</dp_l>\n";
	string += "<dp_t>" + dp_t + "</dp_t>\n";
	string += "<dp_w>" + dp_w + "</dp_w>\n";
	string += "<dp_h>" + dp_h + "</dp_h>\n";
	string += "<pos_x>" + mfPosX + "</pos_x>\n";
	string += "<pos_y>" + mfPosY + "</pos_y>\n";
	string += "<dp_angle>" + dp_angle + "</dp_angle>\n";
	return string;
}

@Override
public int compareTo(CWDisplayMatrix another) {
	// lower device_id comes first, null device_id last.
	int result = 1;
	if (device_id == null)
	{
		result = 1;
	}
	else
	{
		if(another.device_id == null)
		{
			result = -1;
		}
		else
		{
			if (device_id.compareToIgnoreCase(another.device_id) > 0) result = 1;
			else if (device_id.compareToIgnoreCase(another.device_id) >= 0) result = 0;
			else result = -1;
		}
	}
	return result;
}
}

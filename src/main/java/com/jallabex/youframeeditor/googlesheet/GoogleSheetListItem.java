/*
 * Plain holder for one template entry: its group id and name, its template name, and a sheet link
 * that GoogleSheetManager overwrites with the bare id.
 */
package com.jallabex.youframeeditor.googlesheet;

//------------------------------------------------------------------------------------------------
// GoogleSheetListItem Class
//------------------------------------------------------------------------------------------------
public class GoogleSheetListItem {
    public int group_id;
    public String group_name;
    public String tmplt_name;
    public String sheet_url;

    // other.
    public String content;

}

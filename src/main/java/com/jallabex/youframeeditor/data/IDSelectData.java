/*
 * Describes one selectable list entry (title, id, thumbnail URL, info text, a numeric value and an
 * enabled flag) and sorts entries by title, ignoring case.
 */
package com.jallabex.youframeeditor.data;

public class IDSelectData implements Comparable<IDSelectData> {
    public String item_title = null;
    public String item_id = null;
    public String thumb_url = null;
    public String item_info = null;
    public int item_value = 0;
    public boolean enabled = true;

    public IDSelectData() {

    }

    public IDSelectData(String title) {
        item_title = title;
    }

    /**
     * Reduces compareToIgnoreCase to 1, 0 or -1; for example, apple against Banana gives -1. Both
     * titles must be non-null, and the no-argument constructor leaves item_title null. A null
     * argument returns -1.
     */
    @Override
    public int compareTo(IDSelectData another) {
        int nRet = -1;
        if ( another != null ) {
            if ( this.item_title.compareToIgnoreCase(another.item_title) > 0 ) {
                nRet = 1;
            } else if ( this.item_title.compareToIgnoreCase(another.item_title) >= 0 ) {
                nRet = 0;
            } else {    ///< nRet = -1
                nRet = -1;
            }
        }
        return nRet;
    }
}

/*
 * Pairs an index with a title for one row of DeviceItemAdapter.
 */
package com.jallabex.youframeeditor;

class DeviceItem {
    int mnIndex = 0;
    String msTitle;

    DeviceItem(int idx, String title) {
        mnIndex = idx;
        msTitle = title;
    }
}

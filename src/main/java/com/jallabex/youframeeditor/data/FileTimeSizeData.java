/*
 * Pairs a file with its modification time and size, and orders instances by modification time
 * alone, so sorting a list of them puts the oldest first.
 */
package com.jallabex.youframeeditor.data;

import java.io.File;

public class FileTimeSizeData implements Comparable<FileTimeSizeData> {
    public File file = null;
    public long modified_time = 0;
    public long file_size = 0;

    public FileTimeSizeData() {
    }

    public FileTimeSizeData(File file, long modified_time, long file_size) {
        this.file = file;
        this.modified_time = modified_time;
        this.file_size = file_size;
    }

    /**
     * Returns 1, 0 or -1 by comparing modified_time only; file and size play no part. A null
     * argument gives -1 rather than an exception.
     */
    @Override
    public int compareTo(FileTimeSizeData another) {
        int nRet = -1;
        if ( another != null ) {
            if ( this.modified_time > another.modified_time ) {
                nRet = 1;
            } else if ( this.modified_time >= another.modified_time ) {
                nRet = 0;
            } else {    ///< nRet = -1
                nRet = -1;
            }
        }
        return nRet;
    }
}

/*
 * Holds public static final integer codes that any class can share by name; the seven values all
 * differ, from decimal 10 to 22, so no two names collide.
 */
package downloader.paige.com.idownloader.services;

public class ConstData {
    public static final int DETECT_FILE_URI = 0xb;
    public static final int NONE_FILE_URI = 0xc;
    public static final int FINISH_FILE_DOWNLOAD = 0xa;
    public static final int START_DOWNLOAD_TASK = 0xf;
    public static final int DELETE_LOCAL_FILE = 0x14;
    public static final int RENAME_LOCAL_FILE = 0x15;
    public static final int FRAGMENT_UPDATE_DOWNLOAD = 0x16;
}

/*
 * Uses binary units of 1024. Below 1024 the count is shown whole, with no decimals. Above that,
 * DecimalFormat rounds half to even, so 1536 bytes gives 1.50KB and 3221225472 bytes gives 3.00GB.
 */
package downloader.paige.com.idownloader.services;

import java.text.DecimalFormat;

public class StringTools {

    /**
     * A byte count as text in the largest unit that keeps it at 1 or more: "512B", "1.50KB",
     * "2.00MB", "1.25GB".
     */
    public static String computeFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}

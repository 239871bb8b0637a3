/*
 * Holds one permission name string as a constant that other code can reference.
 */
package downloader.paige.com.test01;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "downloader.paige.com.idownloader.permission.C2D_MESSAGE";
    }

}

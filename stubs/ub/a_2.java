/*
 * Stand-in for Matisse's CaptureStrategy (com.zhihu.matisse.internal.entity.CaptureStrategy,
 * Matisse is not served), under the name its caller uses: where a photo taken from the picker is
 * stored. Not public: in the app's own pictures folder, under directory; the camera app receives
 * it through the FileProvider of authority.
 */
package ub;

public class a_2 {
    public final boolean isPublic;
    public final String authority;
    public final String directory;

    public a_2(boolean isPublic, String authority, String directory) {
        this.isPublic = isPublic;
        this.authority = authority;
        this.directory = directory;
    }
}

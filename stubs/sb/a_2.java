/*
 * Stand-in for Matisse's GlideEngine (com.zhihu.matisse.engine.impl.GlideEngine, Matisse is not
 * served), under the name its caller uses: loads the picker's thumbnails with Glide.
 */
package sb;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class a_2 {
    public a_2() {
    }

    /**
     * Shows a square thumbnail of resize pixels of the picture or video at uri.
     */
    public void loadThumbnail(Context context, int resize, ImageView imageView, Uri uri) {
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(new RequestOptions().override(resize, resize).centerCrop())
                .into(imageView);
    }
}

/*
 * Owns the list of crop ratios, shows them in a horizontal strip and pushes the selected one into
 * the crop view's overlay. The display size must be set before initRatios so the free entry takes
 * its shape, and the maximum size must be set before getSaveConfig so the saved file is bounded.
 * Selection is shared by initialisation and taps, and it repaints only the old and new cells.
 */
package ratio;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.steelkiwi.cropiwa.CropIwaView;
import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.todolist.editor.crop.AspectRatioPreviewView;
import app.util.ScreenUtils;
import crop.CropRatio;

/**
 * Fills the ratio strip of the crop screen and keeps the crop view's frame on the chosen ratio.
 * The first entry is the free ratio, shaped like the display; then 1:1, 3:4, 4:3, 9:16 and 16:9.
 * The crop is saved as a JPEG in the cache folder, no larger than the maximum size.
 */
public class RatioController {

    private final CropIwaView cropView;
    private final RecyclerView recyclerView;
    private final List<CropRatio> ratios = new ArrayList<>();
    private int displayWidth;
    private int displayHeight;
    /**
     * Both stay -1 until setMaxSize is called, and they are passed to the save config as they are.
     */
    private int maxWidth = -1;
    private int maxHeight = -1;
    /**
     * -1 means nothing is selected yet, so the first select(0) is never skipped as a repeat.
     */
    private int selectedPosition = -1;

    public RatioController(CropIwaView cropView, RecyclerView recyclerView) {
        this.cropView = cropView;
        this.recyclerView = recyclerView;
    }

    public void setDisplaySize(int width, int height) {
        displayWidth = width;
        displayHeight = height;
    }

    public void setMaxSize(int width, int height) {
        maxWidth = width;
        maxHeight = height;
    }

    public void initRatios() {
        // Clearing lets initRatios run again without duplicating entries.
        ratios.clear();
        // The free ratio takes the display's own proportions, for instance 1080 by 2340; with no
        // display size set it falls back to 9 by 16.
        int freeWidth = displayWidth > 0 ? displayWidth : 9;
        int freeHeight = displayHeight > 0 ? displayHeight : 16;
        ratios.add(new CropRatio(freeWidth, freeHeight, true));
        ratios.add(new CropRatio(1, 1, false, true));
        ratios.add(new CropRatio(3, 4, false, true));
        ratios.add(new CropRatio(4, 3, false));
        ratios.add(new CropRatio(9, 16, false));
        ratios.add(new CropRatio(16, 9, false));

        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(),
                RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(new RatioAdapter());
        // Selecting the first entry applies the free ratio to the crop view as soon as the strip
        // is built.
        select(0);
    }

    public CropIwaSaveConfig getSaveConfig() {
        Context context = cropView.getContext();
        File dir = new File(context.getCacheDir(), "crop");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A millisecond timestamp names each file, so a new crop does not overwrite an earlier
        // one.
        File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        return new CropIwaSaveConfig.Builder(Uri.fromFile(file))
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                .setQuality(90)
                .setSize(maxWidth, maxHeight)
                .build();
    }

    private void select(int position) {
        // Out-of-range positions, such as -1 when a tapped cell has lost its adapter position, and
        // a repeat tap on the current ratio both do nothing.
        if (position < 0 || position >= ratios.size() || position == selectedPosition) {
            return;
        }
        int previous = selectedPosition;
        selectedPosition = position;
        CropRatio ratio = ratios.get(position);
        cropView.configureOverlay()
                .setAspectRatio(ratio)
                .setDynamicCrop(ratio.isFree())
                .apply();
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter != null) {
            // Refreshing just the previous and new cells moves the highlight without rebinding the
            // whole strip; on the first selection there is no previous cell.
            if (previous >= 0) {
                adapter.notifyItemChanged(previous);
            }
            adapter.notifyItemChanged(position);
        }
    }

    private final class RatioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            AspectRatioPreviewView view = new AspectRatioPreviewView(parent.getContext());
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    ScreenUtils.dpToPxRounded(64), ScreenUtils.dpToPxRounded(88));
            view.setLayoutParams(params);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            AspectRatioPreviewView view = (AspectRatioPreviewView) holder.itemView;
            view.setAspectRatio(ratios.get(position));
            view.setSelected(position == selectedPosition);
            // The position is read at click time rather than bind time, so a cell that has moved
            // since binding still selects its current entry.
            view.setOnClickListener((View v) -> select(holder.getBindingAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return ratios.size();
        }
    }
}

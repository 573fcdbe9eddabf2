/*
 * Lets the user crop the image given by the "image_uri" extra in a CropIwaView, with aspect ratio
 * choices handled by RatioController, and returns the crop as the activity result. The result
 * defaults to cancelled; tapping done shows a spinner and starts the crop with the controller's
 * save config, and the CropIwaResultReceiver registered in onCreate calls onCropSuccess or
 * onCropFailed. On success, the original uri, the image and crop rects and the ratio name go back
 * with RESULT_OK and the activity finishes. The receiver is unregistered in onDestroy.
 */
package app.todolist.activity;

import app.analytics.EventTracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import audio.AudioViewHolder;
import crop.CropRatio;
import ratio.RatioController;
import app.util.ScreenUtils;

import com.lorberio.resimpl.skin.view.SkinToolbar;
import com.steelkiwi.cropiwa.AspectRatio;
import com.steelkiwi.cropiwa.CropIwaView;
import com.steelkiwi.cropiwa.image.CropIwaResultReceiver;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

public class CropActivity extends BaseActivity implements CropIwaResultReceiver.Listener, View.OnClickListener {

    public CropIwaView cropView;
    public CropIwaResultReceiver resultReceiver;
    public RatioController ratioController;
    public ProgressBar progressBar;

    /**
     * Builds the launch intent, with the image uri under the same "image_uri" key that onCreate
     * reads.
     */
    public static Intent createIntent(Context context, Uri uri) {
        Intent intent = new Intent(context, CropActivity.class);
        intent.putExtra("image_uri", uri);
        return intent;
    }

    @Override
    public boolean isLightSkin() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so backing out or a failed crop leaves the caller with RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        setContentView(R.layout.activity_crop);
        setToolbarTitleRes(R.string.general_crop);

        progressBar = findViewById(R.id.progressBar);

        Uri imageUri = getIntent().getParcelableExtra("image_uri");

        cropView = (CropIwaView) findViewById(R.id.crop_view);
        cropView.setOverlayViewLinstener(new CropIwaView.OverlayViewListener() {
            @Override
            public void onOverlayShown() {
                // When the overlay appears, the background turns white and the loading spinner is
                // hidden.
                cropView.setBackgroundColor(getResources().getColor(R.color.white));
                progressBar.setVisibility(View.GONE);
            }
        });

        RecyclerView ratioRv = findViewById(R.id.rv_ratio);
        ratioController = new RatioController(cropView, ratioRv);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Passes the full display size in pixels to the ratio controller.
        ratioController.setDisplaySize(metrics.widthPixels, metrics.heightPixels);
        ratioController.initRatios();

        // Height is the screen height minus 56 dp; e.g. 1920 px at density 3 gives 1920 - 168 =
        // 1752.
        CropRatio ratio = new CropRatio(ScreenUtils.getScreenWidth(),
                ScreenUtils.getScreenHeight() - ScreenUtils.dpToPxRounded(56), true);
        ratioController.setMaxSize(ratio.getWidth(), ratio.getHeight());

        // The image is set 300 ms later rather than during onCreate.
        cropView.postDelayed(() -> setImageUri(imageUri), 300);

        resultReceiver = new CropIwaResultReceiver();
        // Registered with this activity and unregistered in onDestroy; the listener receives the
        // crop outcome.
        resultReceiver.register(this);
        resultReceiver.setListener(this);

        findViewById(R.id.toolbar_done).setOnClickListener(this);

        EventTracker.getInstance().logEvent("theme_custom_crop_show");
    }

    private void setImageUri(Uri imageUri) {
        cropView.setImageUri(imageUri);
    }

    @Override
    public void onCropFailed(Throwable e) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStateChanged(AudioViewHolder viewHolder) {
        super.onStateChanged(viewHolder);
    }

    @Override
    public void onCropSuccess(Uri originalUri, Rect imageRect, Rect cropRect) {
        // A null uri sets no result and does not finish; the spinner is still hidden below.
        if (originalUri != null) {
            EventTracker.getInstance().logEvent("theme_custom_crop_next");
            Intent intent = new Intent();
            intent.putExtra("image_uri", originalUri);
            intent.putExtra("extra_rect_image", imageRect);
            intent.putExtra("extra_rect_crop", cropRect);

            AspectRatio ratio = cropView.configureOverlay().getAspectRatio();
            if (ratio != null) {
                // The ratio name joins width and height with a dash, e.g. 4:3 gives "4-3"; it is
                // left out when the overlay has no ratio.
                intent.putExtra("crop_name", ratio.getWidth() + "-" + ratio.getHeight());
            }
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void handleBackPressed(SkinToolbar toolbar) {
        super.handleBackPressed(toolbar);
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before super.onDestroy, matching its registration in
        // onCreate.
        resultReceiver.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The spinner stays visible until onCropSuccess or onCropFailed hides it.
        if (R.id.toolbar_done == v.getId()) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            cropView.crop(ratioController.getSaveConfig());
        }
    }
}

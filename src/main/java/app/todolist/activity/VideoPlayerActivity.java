/*
 * Plays one video full screen from a MediaInfo passed in the launching intent, with back and share
 * toolbar buttons and a center play button. onCreate pads the top bars by the status bar height,
 * builds an ExoPlayer, loads the media's content URI through a progressive source and starts
 * playback at once. A player listener shows the center button whenever isPlayerActive is false.
 * onStop pauses the player and onDestroy stops and releases it.
 */
package app.todolist.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.todolist.entry.MediaInfo;
import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;
import app.todolist.util.ViewUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.gyf.immersionbar.ImmersionBar;

public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener {


    public SimpleExoPlayer player;
    public PlayerView playerView;
    public String fromPage2;

    public MediaInfo mediaInfo;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        ImmersionBar.with(this)
                .statusBarColorInt(getWindow().getStatusBarColor())
                .fullScreen(true)
                .init();

        fromPage2 = getIntent().getStringExtra("fromPage");

        mediaInfo = getIntent().getParcelableExtra("media_info");

        // Both the top bar and its background get top padding equal to the status bar height, so
        // their content sits below the status bar in full-screen mode.
        int statusBarHeight = ViewUtils.getStatusBarHeight(this);

        View llTop = findViewById(R.id.video_player_top);

        llTop.setPadding(0, statusBarHeight, 0, 0);
        View llTopBg = findViewById(R.id.video_player_top_bg);
        llTopBg.setPadding(0, statusBarHeight, 0, 0);

        View videoPlayCenter = findViewById(R.id.video_play_in_center);
        findViewById(R.id.video_player_toolbar_back).setOnClickListener(this);
        findViewById(R.id.video_player_toolbar_delete).setOnClickListener(this);
        findViewById(R.id.video_player_toolbar_share).setOnClickListener(this);
        findViewById(R.id.video_player_toolbar_back).setVisibility(View.VISIBLE);
        findViewById(R.id.video_player_toolbar_share).setVisibility(View.VISIBLE);
        findViewById(R.id.video_player_toolbar_delete).setVisibility(View.GONE);
        videoPlayCenter.setOnClickListener(this);

        playerView = findViewById(R.id.playerView);
        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // On each state change, the center button is hidden while the player is active and
                // shown when it is paused, ended or idle.
                boolean active = isPlayerActive();
                videoPlayCenter.setVisibility(active ? View.GONE : View.VISIBLE);
            }
        });
        Uri uri = mediaInfo.parseContentUri();
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, getPackageName()));
        // The URI is read as one progressive file through DefaultDataSourceFactory, with the
        // package name used to build the user agent.
        MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        try {
            player.prepare(videoSource);
            player.setPlayWhenReady(true);
        } catch (Exception e) {

        }
    }

    /**
     * True only when the player exists, play-when-ready is set, and the state is buffering or
     * ready; for example, a paused player in the ready state returns false.
     */
    public final boolean isPlayerActive() {
        return player != null && player.getPlaybackState() != Player.STATE_ENDED && player.getPlaybackState() != Player.STATE_IDLE && player.getPlayWhenReady();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // If the first stop-and-release throws, the same pair is tried once more and any
            // second failure is ignored.
            player.stop(true);
            player.release();
        } catch (Exception e) {
            try {
                player.stop(true);
                player.release();
            } catch (Exception e1) {
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Pausing rather than releasing keeps the player and its position, and the listener
            // then shows the center button again.
            player.setPlayWhenReady(false);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.video_player_toolbar_back:{
                onBackPressed();
            }
            break;
            case R.id.video_play_in_center: {
                try {
                    int playbackState = player.getPlaybackState();
                    if (playbackState == Player.STATE_ENDED) {
                        // Restart from the beginning once playback has finished
                        player.seekTo(player.getCurrentWindowIndex(), C.TIME_UNSET);
                    }
                    // When paused, this resumes from the current position; after the seek above,
                    // it plays again from the start.
                    player.setPlayWhenReady(true);
                } catch (Exception e) {
                }
            }
            break;
            case R.id.video_player_toolbar_share: {
                MediaInfo mediaInfo1 = this.mediaInfo;
                if(mediaInfo1 != null) {
                    // Sharing uses the same content URI as playback and is skipped when no media
                    // info was passed.
                    Uri uri = mediaInfo1.parseContentUri();
                    shareVideo(uri);
                }
            }
            break;
            default:
                break;
        }
    }
}

/*
 * Plays the tutorial video whose URL string arrives in the URL_KEY intent extra, using a VideoView
 * with standard MediaController playback controls, and starts playback as soon as the activity is
 * created.
 */
package com.solsanor.onesafe.settings;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.LBActivity;
import com.solsanor.onesafe.utils.ThemeUtils;

public class VideoPlayerActivity extends LBActivity {

    /**
     * UserGuideActivity puts the video URL under this key when starting this activity.
     */
    public static final String URL_KEY = "UrlKey";

    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        this.url = getIntent().getStringExtra(URL_KEY);
        bindView();
    }

    private void bindView() {
        VideoView videoView = findViewById(R.id.video_view);
        MediaController mediaController = new MediaController(this);
        // Anchoring the controller to the video view positions its playback controls over the
        // video.
        mediaController.setAnchorView(videoView);
        Uri videoUri = Uri.parse(url);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(videoUri);
        videoView.start();
    }
}

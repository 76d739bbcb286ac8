/*
 * Plays a help video streamed from a remote address, with its own play/pause button, seek bar and
 * time labels. The theme index from the arguments tints the loading spinner. Once the player is
 * prepared, the controls appear, the view is fitted to the screen, the seek bar's maximum is set
 * in seconds, and playback and the progress loop start. ProgressHandler re-posts itself every 500
 * ms to move the seek bar and refresh the mm:ss labels, and buffering events swap the controls for
 * the spinner and back.
 */
package app.backup;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.util.DrawableTinter;

import com.velradex.diary.R;
import com.velradex.diary.utils.ScreenUtils;
import com.velradex.diary.utils.ThemeColours;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Plays the help video with custom controls. Message 122 on progressHandler drives the seek bar
 * and time labels. It is sent on start and removed on pause, on completion and when the view is
 * destroyed.
 */
public class HelpVideoFragment extends Fragment {


    /**
     * Set in onAttach when the context is an Activity; the close button and the size calculation
     * both use it.
     */
    private Activity activity;
    private VideoView videoView;
    private ConstraintLayout videoControlsLayout;
    private AppCompatSeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private ImageButton playPauseButton;
    /**
     * Created in onCreateView on the main looper, so its messages run on the UI thread and may
     * touch the views.
     */
    private ProgressHandler progressHandler;


    /**
     * Index into ThemeColours.colourIds; it stays 0 when no arguments or no "theme_color_position"
     * entry is given.
     */
    private int themeColorPosition = 0;

    public static HelpVideoFragment newInstance() {
        return new HelpVideoFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity)
            this.activity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.info_video_layout, container, false);

        try {
            Bundle bundle = getArguments();
            if (bundle != null)
                themeColorPosition = bundle.getInt("theme_color_position", 0);

            // The handler is bound to the main looper because handleMessage updates the seek bar
            // and text views directly.
            progressHandler = new ProgressHandler(Looper.getMainLooper());

            videoView = view.findViewById(R.id.video_view);

            videoControlsLayout = view.findViewById(R.id.video_controls_layout);
            ProgressBar videoProgressBar = view.findViewById(R.id.video_progress_bar);
            // Tints the spinner shown while the video prepares or buffers with the theme colour.
            DrawableTinter.tint(videoProgressBar.getIndeterminateDrawable(), getResources().getColor(ThemeColours.colourIds[themeColorPosition]));
            videoView.requestFocus();

            ImageButton closeVideoImageButton = view.findViewById(R.id.close_video_image_button);
            seekBar = view.findViewById(R.id.video_seek_bar);

            currentTimeText = view.findViewById(R.id.video_current_playing_time_text_view);
            totalTimeText = view.findViewById(R.id.video_total_duration_text_view);
            playPauseButton = view.findViewById(R.id.video_pause_play_image_button);

            playPauseButton.setOnClickListener(v -> {


                try {
                    // A press while playing pauses and stops the progress loop; otherwise it
                    // starts playback and restarts the loop, with the icon and content description
                    // swapped to match.
                    if (videoView.isPlaying()) {
                        playPauseButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                        videoView.pause();
                        progressHandler.removeMessages(122);
                        playPauseButton.setContentDescription("play");
                    } else {
                        videoView.start();
                        playPauseButton.setImageResource(R.drawable.ic_pause_black_24dp);
                        progressHandler.sendEmptyMessage(122);
                        playPauseButton.setContentDescription("pause");
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }
            });

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        // Seek bar units are whole seconds, so progress 75 seeks to 75000 ms; the
                        // fromUser check keeps the handler's own setProgress calls from seeking.
                        videoView.seekTo(progress * 1000);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            closeVideoImageButton.setOnClickListener(v -> {
                try {
                    // The close button does nothing when the fragment is not attached to an
                    // Activity.
                    if (activity != null)
                        activity.onBackPressed();
                } catch (Exception err) {
                    err.printStackTrace();
                }
            });

            videoView.setVideoPath("https://media.example/help/help-video.mp4");
            videoView.setOnPreparedListener(mp -> {
                try {
                    // Runs once the stream is ready: the controls appear and the spinner hides.
                    if (videoControlsLayout.getVisibility() != View.VISIBLE) {
                        videoControlsLayout.setVisibility(View.VISIBLE);
                    }
                    videoProgressBar.setVisibility(View.GONE);

                    // The view is fitted into the full screen width and the screen height minus
                    // 150 dp. For example, on a 1080×2340 px screen where 150 dp is 450 px, dy is
                    // 1890; a 1280×720 video scales to 607.5 px tall, so it gets 1080×607. A
                    // 720×1280 video would scale to 1920 px tall, so its width shrinks to
                    // 1080×1890/1920 = 1063 with a height of 1890.
                    float boundBoxInDp = 150;
                    // Get the size of the screen
                    DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
                    // Get the actual video size
                    float videoWidth = mp.getVideoWidth();
                    float videoHeight = mp.getVideoHeight();
                    // Scale the video to the screen width, limited to the screen height minus the bound box
                    float dx = displaymetrics.widthPixels;
                    float dy = displaymetrics.heightPixels - ScreenUtils.dpToPx(boundBoxInDp, activity);
                    float scaledHeight = videoHeight / videoWidth * dx;

                    if (scaledHeight > dy) {
                        dx = dx * dy / scaledHeight;
                    } else {
                        dy = scaledHeight;
                    }

                    // Set the seek bar max
                    seekBar.setMax(videoView.getDuration() / 1000);
                    // The seek bar's maximum above is the duration in whole seconds, for example
                    // 95400 ms gives 95; the progress loop starts here.
                    progressHandler.sendEmptyMessage(122);
                    playPauseButton.setImageResource(R.drawable.ic_pause_black_24dp);

                    // The cast requires the video view's parent to be a ConstraintLayout.
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) videoView.getLayoutParams();
                    layoutParams.width = (int) dx;
                    layoutParams.height = (int) dy;
                    // The changed layout params are set back on the view before playback starts.
                    videoView.setLayoutParams(layoutParams);
                    videoView.start();

                    // Buffering start hides the controls behind the spinner, and buffering end
                    // reverses it; returning false leaves the event unconsumed.
                    mp.setOnInfoListener((mp1, what, extra) -> {

                        try {
                            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                                videoProgressBar.setVisibility(View.VISIBLE);
                                if (videoControlsLayout.getVisibility() == View.VISIBLE)
                                    videoControlsLayout.setVisibility(View.INVISIBLE);
                            }

                            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                                videoProgressBar.setVisibility(View.GONE);
                                if (videoControlsLayout.getVisibility() != View.VISIBLE) {
                                    videoControlsLayout.setVisibility(View.VISIBLE);
                                }

                            }
                        } catch (Exception err) {
                            err.printStackTrace();
                        }

                        return false;
                    });

                } catch (Exception err) {
                    err.printStackTrace();
                }
            });

            // At the end of the video, the loop stops and the button shows the play icon, so the
            // next press restarts playback.
            videoView.setOnCompletionListener(mp -> {
                try {
                    progressHandler.removeMessages(122);
                    // Change this to play button
                    playPauseButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                } catch (Exception err) {
                    err.printStackTrace();
                }
            });
        } catch (Exception err) {
            err.printStackTrace();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The progress loop stops with the views it updates.
        progressHandler.removeMessages(122);
    }

    /**
     * Each message updates the seek bar and both time labels from the player's current state.
     */
    private class ProgressHandler extends Handler {

        public ProgressHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                // The next tick is scheduled before the update, so a throwing update does not end
                // the loop; only removeMessages(122) stops it.
                sendEmptyMessageDelayed(122, 500);
                // The position is truncated to whole seconds to match the seek bar's units.
                int currentProgress = videoView.getCurrentPosition() / 1000;
                seekBar.setProgress(currentProgress);
                int duration = videoView.getDuration();
                int currentPosition = videoView.getCurrentPosition();
                // Formats as minutes:seconds without wrapping minutes into hours; for example,
                // 95400 ms gives 1 minute and 95 − 60 = 35 seconds, "01:35", and 3725000 ms gives
                // "62:05".
                String totalTimeStr = String.format(Locale.ENGLISH, "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration),
                        TimeUnit.MILLISECONDS.toSeconds(duration) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
                String currentTimeStr = String.format(Locale.ENGLISH, "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(currentPosition),
                        TimeUnit.MILLISECONDS.toSeconds(currentPosition) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentPosition)));
                currentTimeText.setText(currentTimeStr);
                totalTimeText.setText(totalTimeStr);
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }
}

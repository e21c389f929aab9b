/*
 * Consent screen that shows consent text, lets the user switch language through a spinner and
 * stream the consent audio, then returns a result to its caller. Helper classes such as
 * XmlLoadTask, ConsentItemSelectedListener and ProgressUpdater receive the activity itself, and
 * the static accessors are their way to its private fields, so those fields are state shared with
 * them. Audio uses one MediaPlayer, released on each stop or completion and rebuilt on the next
 * play, while a ProgressUpdater on its own thread moves the seek bar. Accept returns RESULT_OK;
 * back and the up arrow return RESULT_CANCELED.
 */
package com.dalvetix.emudhraesignaar.views;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;

import com.dalvetix.emudhraesignaar.R;
import com.dalvetix.emudhraesignaar.crypto.CryptoUtils;
import com.dalvetix.emudhraesignaar.models.request.validateversion.ReqMeta;
import com.dalvetix.emudhraesignaar.models.response.status.StatusValueResult;
import com.dalvetix.emudhraesignaar.network.NetworkUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * An activity for displaying and handling Aadhaar consent.
 * It allows the user to view consent content in different languages, listen to audio,
 * and accept the consent.
 */
public class AadhaarConsent extends AppCompatActivity {

    private AppCompatTextView contentText;
    private ContentLoadingProgressBar progressBar;
    private NestedScrollView scrollView;
    private AppCompatSpinner languageSpinner;
    private String audioPath;
    /**
     * Filled through setResultData and returned unchanged under an extra when the user accepts;
     * still null if nothing set it before the tap.
     */
    private String resultData;
    /**
     * Null after a stop or completion released it; the play branch rebuilds it only when
     * stoppedManually is true, so any path that releases it and keeps the screen open must also
     * set that flag.
     */
    private MediaPlayer mediaPlayer;
    private SeekBar seekBar;
    /**
     * A new instance is made on each play and started on a new Thread once the player is prepared;
     * every stop path calls stop() on it before the player is released.
     */
    private ProgressUpdater playbackTask = null;
    private String consentText;
    /**
     * Final and handed out by getParams, so helpers fill this one map rather than replacing it.
     */
    private final Map<String, String> params = new HashMap<>();
    /**
     * Starts empty, not null, so its length reads 0 before setLanguages runs.
     */
    private String[] languages = new String[]{};
    /**
     * Decides what the play/stop button does: true means the next tap stops. Set true as soon as
     * prepareAsync is called, before audio actually starts.
     */
    private boolean playing = false;
    /**
     * True once a stop or completion has released the player, telling the next play to create a
     * new one; reset to false on back and accept, which finish the screen.
     */
    private boolean stoppedManually = false;

    @Override
    public void onBackPressed() {
        // The progress task is stopped before the player is released. The player is released here
        // only while it is playing; an idle one is left for onDestroy, which releases any non-null
        // player.
        if (playbackTask != null) {
            playbackTask.stop();
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playing = false;
        stoppedManually = false;
        Intent intent = new Intent();
        // An empty intent with RESULT_CANCELED tells the caller no consent was given.
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aadhaar_consent);
        // FLAG_SECURE keeps the consent screen out of screenshots, screen recordings and the
        // recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Any exception in the setup below shows a generic toast and leaves the screen open with
        // whatever was wired before the failure.
        try {
            setupActionBar();
            progressBar = findViewById(R.id.pb_aadhaar_consent);
            scrollView = findViewById(R.id.nsv_aadhaar_consent);
            languageSpinner = findViewById(R.id.spinner_cac_consent_language);
            AppCompatImageView consentPlayStop = findViewById(R.id.iv_cac_consent_play_stop);
            seekBar = findViewById(R.id.consent_seek_bar);
            contentText = findViewById(R.id.tv_cac_consent_text);
            AppCompatButton btnAccept = findViewById(R.id.btn_cac_accept_consent);

            new XmlLoadTask(this).execute();

            // Player for the first play; later plays reuse this field unless stoppedManually says
            // a stop released it.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            languageSpinner.setOnItemSelectedListener(new ConsentItemSelectedListener(this, consentPlayStop));

            consentPlayStop.setOnClickListener(v -> {
                // Stop branch: releases the player even if it is only prepared, clears the seek
                // bar and sets stoppedManually so the next tap builds a new player.
                if (playing) {
                    consentPlayStop.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_play_consent, null));

                    if (playbackTask != null) {
                        playbackTask.stop();
                    }
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                        }
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    seekBar.setProgress(0);
                    playing = false;
                    stoppedManually = true;
                } else {
                    try {
                        // Check if connected to the internet
                        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                            consentPlayStop.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_stop_consent, null));

                            // After a stop or completion the field is null, so a new player must
                            // exist before setDataSource.
                            if (stoppedManually) {
                                mediaPlayer = new MediaPlayer();
                                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            }
                            // The stream address joins three parts with audioPath in the middle;
                            // audioPath is the value stored through setAudioPath.
                            mediaPlayer.setDataSource(ReqMeta.xorDecode("") + audioPath + StatusValueResult.xorDecode(""));
                            playbackTask = new ProgressUpdater(this);
                            // prepareAsync returns at once; playback starts in the prepared
                            // listener set below, not here.
                            mediaPlayer.prepareAsync();
                            playing = true;
                        } else {
                            CryptoUtils.showDarkToast(AadhaarConsent.this,
                                    getResources().getString(R.string.msg_connect_to_internet));
                        }
                    } catch (IOException e) {
                        // An IOException from setDataSource shows a toast and leaves playing
                        // false.
                        CryptoUtils.showDarkToast(AadhaarConsent.this,
                                getResources().getString(R.string.msg_exception));
                    }
                }

                // Listeners are attached on every tap after either branch; after a stop the player
                // is null and this is skipped.
                if (mediaPlayer != null) {
                    // percent is how much of the stream has buffered, 0 to 100, drawn as the bar's
                    // secondary progress.
                    mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> seekBar.setSecondaryProgress(percent));

                    // Starts audio and then the ProgressUpdater made at play time, on a fresh
                    // thread for each play.
                    mediaPlayer.setOnPreparedListener(mp -> {
                        mediaPlayer.start();
                        new Thread(playbackTask).start();
                    });

                    // A natural end mirrors a manual stop, including stoppedManually = true, so
                    // replaying builds a fresh player.
                    mediaPlayer.setOnCompletionListener(mp -> {
                        consentPlayStop.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_play_consent, null));

                        if (playbackTask != null) {
                            playbackTask.stop();
                        }
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                                mediaPlayer.reset();
                            }
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        seekBar.setProgress(0);
                        playing = false;
                        stoppedManually = true;
                    });
                }
            });

            btnAccept.setOnClickListener(v -> {
                if (playbackTask != null) {
                    playbackTask.stop();
                }
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                seekBar.setProgress(0);
                playing = false;
                stoppedManually = false;

                Intent intent = new Intent();
                // resultData goes back as the helpers set it, and may be null if nothing set it.
                intent.putExtra(ReqMeta.xorDecode(""), resultData);
                intent.putExtra(StatusValueResult.xorDecode(""),
                        CryptoUtils.encodeBase64(contentText.getText().toString().trim()
                                .getBytes(StandardCharsets.UTF_8)));
                setResult(RESULT_OK, intent);
                finish();
            });
        } catch (Exception e) {
            CryptoUtils.showDarkToast(AadhaarConsent.this,
                    getResources().getString(R.string.msg_exception));
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unlike back and accept, any non-null player is released here, playing or not.
        if (playbackTask != null) {
            playbackTask.stop();
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playing = false;
        stoppedManually = false;
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow goes through onBackPressed, so it stops audio and returns RESULT_CANCELED
        // like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    // Static accessors used by the activity's helper classes.

    public static String setAudioPath(AadhaarConsent consent, String audioPath) {
        // Each setter returns the value it stored, so a helper can assign and use it in one
        // expression.
        consent.audioPath = audioPath;
        return audioPath;
    }

    public static String getResultData(AadhaarConsent consent) {
        return consent.resultData;
    }

    public static String setResultData(AadhaarConsent consent, String resultData) {
        consent.resultData = resultData;
        return resultData;
    }

    public static boolean setStoppedManually(AadhaarConsent consent, boolean stoppedManually) {
        consent.stoppedManually = stoppedManually;
        return stoppedManually;
    }

    public static MediaPlayer getMediaPlayer(AadhaarConsent consent) {
        return consent.mediaPlayer;
    }

    public static MediaPlayer setMediaPlayer(AadhaarConsent consent, MediaPlayer mediaPlayer) {
        consent.mediaPlayer = mediaPlayer;
        return mediaPlayer;
    }

    public static SeekBar getSeekBar(AadhaarConsent consent) {
        return consent.seekBar;
    }

    public static AppCompatSpinner getLanguageSpinner(AadhaarConsent consent) {
        return consent.languageSpinner;
    }

    public static AppCompatTextView getContentText(AadhaarConsent consent) {
        return consent.contentText;
    }

    public static ContentLoadingProgressBar getProgressBar(AadhaarConsent consent) {
        return consent.progressBar;
    }

    public static NestedScrollView getScrollView(AadhaarConsent consent) {
        return consent.scrollView;
    }

    public static ProgressUpdater getPlaybackTask(AadhaarConsent consent) {
        return consent.playbackTask;
    }

    public static String getConsentText(AadhaarConsent consent) {
        return consent.consentText;
    }

    public static String setConsentText(AadhaarConsent consent, String consentText) {
        consent.consentText = consentText;
        return consentText;
    }

    public static Map<String, String> getParams(AadhaarConsent consent) {
        return consent.params;
    }

    public static boolean setPlaying(AadhaarConsent consent, boolean playing) {
        consent.playing = playing;
        return playing;
    }

    public static String[] getLanguages(AadhaarConsent consent) {
        return consent.languages;
    }

    public static String[] setLanguages(AadhaarConsent consent, String[] languages) {
        consent.languages = languages;
        return languages;
    }

    /**
     * Configures the toolbar's title, navigation icon and back navigation.
     *
     * @param toolbar The toolbar to be set up.
     */
    private void setupToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        toolbar.setNavigationOnClickListener(new ConsentBackClickListener(this));
    }

    /**
     * Sets up the toolbar from the layout, if present. When the theme already provides
     * an action bar, that bar is hidden and the toolbar is configured directly;
     * otherwise the toolbar is used as the support action bar.
     */
    private void setupActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar_aadhaar_consent);
        // Without this toolbar in the layout, setup ends here, so the title text, icon tint and
        // status bar colour below are skipped too.
        if (toolbar == null) {
            return;
        }

        TypedValue typedValue = new TypedValue();
        // windowActionBar resolving to a nonzero value means the theme supplies its own action
        // bar; AppCompat's setSupportActionBar throws IllegalStateException in that case, so that
        // bar is hidden and the toolbar is configured by hand instead.
        boolean hasActionBar = getTheme().resolveAttribute(androidx.appcompat.R.attr.windowActionBar, typedValue, true)
                && typedValue.data != 0;

        if (hasActionBar) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            setupToolbar(toolbar);
        } else {
            try {
                // If this still throws, the catch falls back to the manual setup. On this path the
                // up arrow arrives as android.R.id.home in onOptionsItemSelected.
                setSupportActionBar(toolbar);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle("");
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
            } catch (Exception ex) {
                setupToolbar(toolbar);
            }
        }

        // Set a custom title if a text view is present
        final AppCompatTextView titleView = findViewById(R.id.tv_toolbar_title);
        if (titleView != null) {
            titleView.setText(StatusValueResult.xorDecode(""));
        }

        if (toolbar.getNavigationIcon() != null) {
            // Tinted white with SRC_IN, which keeps the icon's shape and replaces its colour.
            toolbar.getNavigationIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }

        // Set status bar color
        TypedValue tv = new TypedValue();
        // The colour comes from the theme's statusBarColor, else from colorPrimaryDark; tv.data
        // holds the resolved ARGB value.
        if (getTheme().resolveAttribute(android.R.attr.statusBarColor, tv, true)) {
            getWindow().setStatusBarColor(tv.data);
        } else {
            getTheme().resolveAttribute(com.google.android.material.R.attr.colorPrimaryDark, tv, true);
            getWindow().setStatusBarColor(tv.data);
        }
    }
}

/*
 * Reacts to a new choice in the consent language list on the AadhaarConsent activity, working on
 * the activity's shared state through its static accessors. On each selection it puts the play
 * icon back, stops the playback task and releases the media player, zeroes the seek bar, and marks
 * playback as stopped by the user. It then uses the chosen language entry as a key into the
 * activity's params to fill the consent text, stores the entry as result data, and derives the
 * audio path from it. Entries matching either excluded value clear the text and the result data
 * instead.
 */
package com.dalvetix.emudhraesignaar.views;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;

import com.dalvetix.emudhraesignaar.R;
import com.dalvetix.emudhraesignaar.models.request.validateversion.ReqMeta;
import com.dalvetix.emudhraesignaar.models.response.status.StatusValueResult;

class ConsentItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final AadhaarConsent consentActivity;
    /**
     * Play button whose icon goes back to the play drawable whenever the selection changes.
     */
    final AppCompatImageView playIconView;

    public ConsentItemSelectedListener(AadhaarConsent activity, AppCompatImageView imageView) {
        this.consentActivity = activity;
        this.playIconView = imageView;
    }

    // Stops any running consent audio and shows the consent text for the selected entry.
    @Override
    public void onItemSelected(
            AdapterView<?> parent,
            View view,
            int position,
            long id
    ) {

        // The icon is reset first, so it no longer shows a playing state once the audio below is
        // torn down.
        playIconView.setImageDrawable(
                ResourcesCompat.getDrawable(
                        consentActivity.getResources(),
                        R.drawable.ic_play_consent,
                        null
                )
        );

        if (AadhaarConsent.getPlaybackTask(consentActivity) != null) {
            AadhaarConsent.getPlaybackTask(consentActivity).stop();
        }

        // stop and reset run only while the player is playing, but release and clearing the
        // reference always follow, so the next play must build a new player.
        if (AadhaarConsent.getMediaPlayer(consentActivity) != null) {
            if (AadhaarConsent.getMediaPlayer(consentActivity).isPlaying()) {
                AadhaarConsent.getMediaPlayer(consentActivity).stop();
                AadhaarConsent.getMediaPlayer(consentActivity).reset();
            }
            AadhaarConsent.getMediaPlayer(consentActivity).release();
            AadhaarConsent.setMediaPlayer(consentActivity, null);
        }

        AadhaarConsent.getSeekBar(consentActivity).setProgress(0);

        AadhaarConsent.setPlaying(consentActivity, false);
        AadhaarConsent.setStoppedManually(consentActivity, true);

        // position indexes the languages array directly, so that array must stay in the same order
        // as the spinner's entries.
        if (!AadhaarConsent.getLanguages(consentActivity)[position].equalsIgnoreCase("")
                && !AadhaarConsent.getLanguages(consentActivity)[position].equalsIgnoreCase(ReqMeta.xorDecode(""))) {
            // The same params lookup feeds both the visible text and the stored consent text, so
            // the two always match after a valid selection.
            AadhaarConsent.getContentText(consentActivity).setText(AadhaarConsent.getParams(consentActivity).get(AadhaarConsent.getLanguages(consentActivity)[position]));
            AadhaarConsent.setConsentText(this.consentActivity, AadhaarConsent.getParams(consentActivity).get(AadhaarConsent.getLanguages(consentActivity)[position]));
            AadhaarConsent.setResultData(consentActivity, AadhaarConsent.getLanguages(consentActivity)[position]);
            // When the entry contains the marker, the audio path is the entry up to the index of
            // ReqMeta's decoded marker; otherwise the whole entry becomes the path.
            if (AadhaarConsent.getResultData(consentActivity).contains(StatusValueResult.xorDecode(""))) {
                AadhaarConsent.setAudioPath(consentActivity, AadhaarConsent.getResultData(consentActivity).substring(0, AadhaarConsent.getResultData(consentActivity).indexOf(ReqMeta.xorDecode(""))));
            } else {
                AadhaarConsent.setAudioPath(consentActivity, AadhaarConsent.getResultData(consentActivity));
            }
        } else {
            // The audio path is not touched here, so it keeps the value from the last valid
            // selection.
            AadhaarConsent.getContentText(consentActivity).setText("");
            AadhaarConsent.setConsentText(this.consentActivity, "");
            AadhaarConsent.setResultData(consentActivity, "");
        }

    }

    /**
     * Clearing the selection leaves the text and audio state unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}

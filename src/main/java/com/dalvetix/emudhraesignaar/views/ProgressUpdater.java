/*
 * Polls the owner's media player and mirrors its playback position on a seek bar as a percentage,
 * repeating every 10 ms until stop() is called. The stop flag is atomic so a different thread can
 * end the loop.
 */
package com.dalvetix.emudhraesignaar.views;

import com.dalvetix.emudhraesignaar.R;
import com.dalvetix.emudhraesignaar.crypto.CryptoUtils;

import java.util.concurrent.atomic.AtomicBoolean;

class ProgressUpdater implements Runnable {
    final AadhaarConsent owner;
    private AtomicBoolean stopped;

    ProgressUpdater(AadhaarConsent owner) {
        this.owner = owner;
        this.stopped = new AtomicBoolean(false);
    }

    public void stop() { this.stopped.set(true); }

    @Override
    public void run() {
        while (!stopped.get()) {
            // The position is cast to double before dividing so the ratio is not cut to zero by
            // integer division; 1500 of 6000 ms gives 0.25, shown as 25.
            AadhaarConsent.getSeekBar(owner).setProgress((int) (((double) AadhaarConsent.getMediaPlayer(owner).getCurrentPosition() / AadhaarConsent.getMediaPlayer(owner).getDuration()) * 100));
            try {
                Thread.sleep(10);
            } catch (Exception e) {
                CryptoUtils.showDarkToast(owner, owner.getResources().getString(R.string.msg_exception));
            }
        }
    }
}

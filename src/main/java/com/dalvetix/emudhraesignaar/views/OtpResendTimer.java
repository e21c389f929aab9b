/*
 * Counts down the wait before another OTP may be requested, driving the owner's OTP button through
 * static accessors. On each tick the button is disabled and shows the remaining time. On finish it
 * is enabled again with the resend label, after the timer held by the owner is cancelled if one is
 * set.
 */
package com.dalvetix.emudhraesignaar.views;

import android.os.CountDownTimer;

import com.dalvetix.emudhraesignaar.R;

import java.util.concurrent.TimeUnit;

class OtpResendTimer extends CountDownTimer {
    final VerifyASPReqAndSign owner;

    public OtpResendTimer(VerifyASPReqAndSign owner, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
    }

    @Override
    public void onFinish() {
        if (VerifyASPReqAndSign.getCountDownTimer(owner) != null) {
            VerifyASPReqAndSign.getCountDownTimer(owner).cancel();
        }
        VerifyASPReqAndSign.getOtpButton(owner).setEnabled(true);
        VerifyASPReqAndSign.getOtpButton(owner).setText(owner.getResources().getString(R.string.title_resend_otp));
    }

    @Override
    public void onTick(long l) {
        // Disabling on every tick keeps the button unusable for the whole countdown.
        VerifyASPReqAndSign.getOtpButton(owner).setEnabled(false);
        // Splits the remaining milliseconds into whole minutes and leftover seconds. For example,
        // 95000 ms gives 1 minute and 95 − 60 = 35 seconds. That pair is formatted into one string
        // resource, and the result is formatted into another.
        VerifyASPReqAndSign.getOtpButton(owner).setText(String.format(owner.getResources().getString(R.string.title_resend_otp_timer_value), String.format(owner.getResources().getString(R.string.title_otp_timer_for_resend), TimeUnit.MILLISECONDS.toMinutes(l), (TimeUnit.MILLISECONDS.toSeconds(l) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(l))))));
    }
}

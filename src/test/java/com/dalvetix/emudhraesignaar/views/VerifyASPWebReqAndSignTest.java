package com.dalvetix.emudhraesignaar.views;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dalvetix.emudhraesignaar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VerifyASPWebReqAndSignTest {

    @Test
    public void deepLinkOpensTheWebSignScreenWithItsLayout() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("emudhraesignaar://sign?txn=T1"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Flags 0 resolve against the intent filters Robolectric reads from the manifest, so this
        // fails if the browsable filter for the scheme is removed.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(VerifyASPWebReqAndSign.class.getName(), target.activityInfo.name);

        // The same link intent is passed in, so the activity starts with the deep-link data,
        // including the txn query parameter.
        VerifyASPWebReqAndSign activity = Robolectric.buildActivity(VerifyASPWebReqAndSign.class, link).setup().get();
        assertEquals(activity.getString(R.string.title_vsri_info),
                ((TextView) activity.findViewById(R.id.tv_toolbar_title)).getText().toString());
    }

    @Test
    public void backWithNoAnswerToTheCancelShowsAnErrorInsteadOfWaiting() throws Exception {
        VerifyASPWebReqAndSign activity = Robolectric.buildActivity(VerifyASPWebReqAndSign.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("emudhraesignaar://sign?txn=T1"))).setup().get();
        // Applied before back is pressed, so the cancel made on back gets no answer.
        VerifyASPReqAndSignTest.cancelAnswersNothing(activity);
        activity.onBackPressed();
        // The error text is read from the latest dialog shown, so any dialog opened after the
        // alert would make this fail.
        assertEquals(activity.getString(R.string.msg_exception),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_msg)).getText().toString());
    }
}

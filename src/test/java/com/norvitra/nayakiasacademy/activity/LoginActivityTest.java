package com.norvitra.nayakiasacademy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.norvitra.nayakiasacademy.R;
import com.norvitra.nayakiasacademy.utilities.FontStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    static final String PACKAGE = "com.norvitra.nayakiasacademy";

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** This starts the activity that the manifest resolves the intent to, as the launcher does. */
    static LoginActivity start(Intent intent) {
        assertEquals(LoginActivity.class.getName(),
                context().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Intent launcher() {
        return context().getPackageManager().getLaunchIntentForPackage(PACKAGE);
    }

    static void fill(LoginActivity activity, String name, String mobile, String email) {
        ((EditText) activity.findViewById(R.id.et_name)).setText(name);
        ((EditText) activity.findViewById(R.id.et_mob)).setText(mobile);
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        ((EditText) activity.findViewById(R.id.et_city)).setText("Chennai");
        ((EditText) activity.findViewById(R.id.et_gpayno)).setText("9123456780");
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("a dialog is shown", dialog);
        return shadowOf(dialog).getMessage().toString();
    }

    @Test public void launcherShowsTheFormWithTheHiddenDefaultReferralCode() {
        LoginActivity activity = start(launcher());
        EditText referral = activity.findViewById(R.id.et_referralcode);
        assertEquals("181279", referral.getText().toString());
        assertEquals(View.GONE, referral.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
        for (int id : new int[]{R.id.imageView, R.id.tv_histud, R.id.et_name, R.id.et_mob, R.id.et_email,
                R.id.et_city, R.id.et_gpayno, R.id.btn_submit}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertSame(FontStyle.getFontLight(), ((EditText) activity.findViewById(R.id.et_name)).getTypeface());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test public void messageFlagOneShowsTheLoggedOutDialog() {
        start(launcher().putExtra("MessageFlag", "1"));
        assertEquals("You have been automatically logged out.", dialogMessage());
    }

    @Test public void anEmptyNameOrABadEmailMarksTheFieldAndSendsNothing() {
        LoginActivity activity = start(launcher());
        fill(activity, "", "9876543210", "not-an-address");
        activity.findViewById(R.id.btn_submit).performClick();
        assertNotNull(((EditText) activity.findViewById(R.id.et_name)).getError());
        assertNotNull(((EditText) activity.findViewById(R.id.et_email)).getError());
        assertNull(((EditText) activity.findViewById(R.id.et_mob)).getError());
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
    }

    @Test public void withoutAConnectionTheDialogIsShownAndNothingSent() {
        LoginActivity activity = start(launcher());
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        fill(activity, "Asha", "9876543210", "asha@example.com");
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please check your internet connection and try again with better connectivity.", dialogMessage());
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
    }

    @Test public void aReferralLinkFillsAndLocksTheReferralCode() {
        LoginActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://backend.example/r/AB12CD")));
        EditText referral = activity.findViewById(R.id.et_referralcode);
        assertEquals("AB12CD", referral.getText().toString());
        assertFalse(referral.isEnabled());
    }

    @Test public void longPressOnTheLogoListsTheSignatureHashes() throws Exception {
        Signature signature = new Signature("308201a2");
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(PACKAGE).signatures = new Signature[]{signature};
        LoginActivity activity = start(launcher());
        activity.findViewById(R.id.imageView).performLongClick();

        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest((PACKAGE + " " + signature.toCharsString()).getBytes(StandardCharsets.UTF_8));
        String hash = java.util.Base64.getEncoder().encodeToString(Arrays.copyOf(digest, 9)).substring(0, 11);
        assertEquals("[" + hash + "]", dialogMessage());
    }
}

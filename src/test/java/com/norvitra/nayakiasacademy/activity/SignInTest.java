package com.norvitra.nayakiasacademy.activity;

import static com.norvitra.nayakiasacademy.activity.LoginActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;
import com.norvitra.nayakiasacademy.R;
import com.norvitra.nayakiasacademy.utilities.Constants;
import com.norvitra.nayakiasacademy.utilities.SPHandler;
import com.norvitra.nayakiasacademy.utilities.ServiceHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import okhttp3.FormBody;

/** Sign-in against the backend stand-in; the README's start passes -Dbackend.url for the first test. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static final String GIVEN_BACKEND = System.getProperty("backend.url");
    private static final String DEVICE_ID = "a1b2c3d4e5f60718";

    private BackendServer backend;
    private final int sdk = Build.VERSION.SDK_INT;

    @Before public void setUp() throws Exception {
        backend = new BackendServer(0);
        System.setProperty("backend.url", backend.url());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        androidId(DEVICE_ID);
    }

    /** From Android 12 the app reads ANDROID_ID without asking; it holds no phone-state grant. */
    private static void androidId(String id) {
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    @After public void tearDown() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        backend.stop();
        System.clearProperty("backend.url");
    }

    private static LoginActivity submit(String name, String mobile) {
        LoginActivity activity = start(launcher());
        fill(activity, name, mobile, "asha@example.com");
        activity.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test public void aValidFormSignsInSavesTheStudentAndOpensOtp() throws Exception {
        if (GIVEN_BACKEND != null) {
            System.setProperty("backend.url", GIVEN_BACKEND);
        }
        String mobile = String.valueOf(9000000000L + System.nanoTime() % 1000000000L);
        LoginActivity activity = submit("Asha", mobile);

        JSONObject answer = new JSONObject(new ServiceHandler().makeServiceCall(
                "https://backend.example/apiV5/studentin_withreferral", ServiceHandler.POST, new FormBody.Builder()
                        .add("StudentMobileNo", mobile).add("StudentName", "Asha").add("DeviceIMEI", DEVICE_ID).build()))
                .getJSONArray("message_text").getJSONObject(0);
        assertEquals(answer.getString("StudentId"), SPHandler.getSP(Constants.STUDENT_ID));
        assertEquals(answer.getString("StudentReferralCode"), SPHandler.getSP(Constants.STUDENT_REFERRAL_CODE));
        assertEquals(answer.getString("StudentReferralLink"), SPHandler.getSP(Constants.STUDENT_REFERRAL_LINK));
        assertEquals("asha@example.com", SPHandler.getSP(Constants.STUDENT_EMAIL));
        assertEquals(mobile, SPHandler.getSP(Constants.STUDENT_MOBILE));
        assertEquals("Asha", SPHandler.getSP(Constants.STUDENT_NAME));
        assertEquals(DEVICE_ID, SPHandler.getSP(Constants.DeviceIMEI));
        assertEquals(OtpVarificationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test public void anotherCodeOrAFailedCallShowsItsTextInADialog() {
        androidId("");
        LoginActivity activity = submit("Asha", "9876543210");
        assertEquals("DeviceIMEI is required", dialogMessage());
        assertFalse(activity.isFinishing());

        backend.stop();
        androidId(DEVICE_ID);
        activity = submit("Asha", "9876543210");
        assertTrue(dialogMessage().startsWith("java.net.ConnectException"));
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test public void onQTheTapAsksForPhoneStateAndAGrantSendsTheAndroidId() {
        androidId("a1b2c3d4");
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        LoginActivity activity = submit("Asha", "9876543210");
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(backend.student("9876543210"));

        String[] permissions = {Manifest.permission.READ_PHONE_STATE};
        activity.onRequestPermissionsResult(LoginActivity.REQUEST_ID_MULTIPLE_PERMISSIONS, permissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(backend.student("9876543210"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.onRequestPermissionsResult(LoginActivity.REQUEST_ID_MULTIPLE_PERMISSIONS, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a1b2c3d4", backend.student("9876543210").get("DeviceIMEI"));
        assertEquals("9123456780", backend.student("9876543210").get("StudentGPayNo"));
    }

    @Test public void theServerHoldsTheSavedOrElseTheInstanceIdToken() {
        submit("Asha", "9876543210");
        assertEquals(FirebaseInstanceId.getInstance().getToken(), backend.student("9876543210").get("userToken"));

        SPHandler.setSP(Constants.FIREBASE_REG_TOKEN, "saved-token");
        submit("Ravi", "9876543211");
        assertEquals("saved-token", backend.student("9876543211").get("userToken"));
    }
}

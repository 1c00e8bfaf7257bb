/*
 * Collects a student's name, mobile, email, city, GPay number and referral code, derives a device
 * identifier, and registers the student with a backend over a form POST. The submit click
 * validates input and picks the identifier by platform level. Where the phone-state permission is
 * not yet held, it asks for it and resumes in the permission callback using the field values
 * captured before the request. The Login task posts the form, stores the returned student record
 * through SPHandler, starts a second task that sends the push token, then opens OTP verification.
 * A Firebase dynamic link, when present, fills and locks the referral field.
 */
package com.norvitra.nayakiasacademy.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.norvitra.nayakiasacademy.AppSignatureHelper;
import com.norvitra.nayakiasacademy.NetworkOperation.APIClient;
import com.norvitra.nayakiasacademy.NetworkOperation.APIInterface;
import com.norvitra.nayakiasacademy.R;
import com.norvitra.nayakiasacademy.utilities.Constants;
import com.norvitra.nayakiasacademy.utilities.FontStyle;
import com.norvitra.nayakiasacademy.utilities.SPHandler;
import com.norvitra.nayakiasacademy.utilities.ServiceHandler;
import com.norvitra.nayakiasacademy.utilities.Utils;
import com.norvitra.nayakiasacademy.utilities.Validation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * Passed to both requestPermissions calls and matched in onRequestPermissionsResult, so the
     * callback only resumes login for this request.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    private Handler handler;

    private Button btn_submit;
    private TextInputEditText  et_Username,et_mobile, et_email,et_city,et_referralcode,et_gpayno, et_classcode;
    private TextView tv_histud, tv_forstud , tv_passcode_msg;
    private ImageView img;
    private ProgressBar progressbar;

    private JSONObject jsonData;
    /**
     * Shared by the Login and sendTokenTOServerTask tasks, which both overwrite these fields.
     */
    private String jsonStr, responseSuccess, responseMsg;

    private String IMEI_CODE = "";
    /**
     * These inputs are copied from the form on submit before any permission request, so the
     * permission callback can start Login with the same values.
     */
    private String username = "";
    private String mobile = "";
    private String classcode = "";
    private String referralcode = "";
    private String gpayno = "";
    private String email = "";
    private String city = "";
    private String OTPPINString;
    private String MessageFlag = "0";
    /**
     * deviceTokenID comes from stored preferences in getDataFromSP; ReferralCode is set from the
     * dynamic link's last path segment.
     */
    private String deviceTokenID, ReferralCode = "";

    private APIInterface apiInterface;
    /**
     * Text form of the app signature list, shown by a long press on the image.
     */
    private String Signature;

    private TelephonyManager telephonyManager;

    private Uri deepLink = null;

    /**
     * Order matters: the SPHandler context is set before getDataFromSP reads from it, and
     * initAllViews runs before onclick and checkDeepLink because both use the view fields it
     * assigns.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        FontStyle.FontStyle(this);
        SPHandler.setApplicationContext(this);

        getDataFromSP();

        init();

        // The extra replaces the "0" default and is null when absent, which the null check
        // handles; only "1" shows the logout notice.
        MessageFlag = getIntent().getStringExtra("MessageFlag");
        if (MessageFlag != null && MessageFlag.equalsIgnoreCase("1")) {
            Utils.showDialog(LoginActivity.this, "You have been automatically logged out.", false, false);
        }

        ArrayList<String> list = new AppSignatureHelper(this).getAppSignatures();
        // ArrayList text form, so a single signature X becomes "[X]".
        Signature = String.valueOf(list);
        Log.d("list", String.valueOf(list));

        initAllViews();
        onclick();

        checkDeepLink();
    }

    /**
     * Resolves a dynamic link from the launching intent asynchronously; the success listener runs
     * after initAllViews, so it overrides the referral text set there.
     */
    private void checkDeepLink() {

        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // No pending link leaves the referral field as initAllViews left it.
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();


                            if (deepLink != null) {
                                // The last path segment of the link carries the referral code
                                ReferralCode = deepLink.getLastPathSegment();

                                // The link-supplied code is shown and disabled so it cannot be
                                // edited; a path a/b yields b.
                                et_referralcode.setText(ReferralCode);
                                et_referralcode.setEnabled(false);
                            }
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failed lookup is only logged; the form still works with the default
                        // referral code.
                        Log.w("", "getDynamicLink:onFailure", e);
                    }
                });
    }

    private void getDataFromSP() {
        deviceTokenID = SPHandler.getSP(Constants.FIREBASE_REG_TOKEN);
    }

    private void init() {

        // Builds the Retrofit-style interface with empty credentials.
        apiInterface = APIClient.createService(APIInterface.class, "", "");
    }

    /**
     * Wires the submit flow and the signature display.
     */
    private void onclick() {
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                try {

                    // Offline taps show a dialog and send nothing; failed validation sends nothing
                    // silently here.
                    if (Utils.isConnectedToInternet(LoginActivity.this)) {
                        if (checkValidation()) {


                            // All values are trimmed, so " 98" and "98" are sent alike.
                            username = et_Username.getText().toString().trim();
                            mobile = et_mobile.getText().toString().trim();
                            email= et_email.getText().toString().trim();
                            gpayno = et_gpayno.getText().toString().trim();
                            referralcode = et_referralcode.getText().toString().trim();
                            city = et_city.getText().toString().trim();


                            // The device identifier depends on the platform level. From M through
                            // P the telephony id is used, with ANDROID_ID as the fallback when it
                            // is null. On Q and R, ANDROID_ID is used, but READ_PHONE_STATE is
                            // still required first. From S, where the telephony id is refused,
                            // ANDROID_ID is read with no runtime check; below M the telephony id.
                            if (
                                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                                            Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                                // When the permission is missing, the request is made and this
                                // click ends; login resumes in onRequestPermissionsResult.
                                int permissionState = LoginActivity.this.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
                                if (permissionState != PackageManager.PERMISSION_GRANTED) {
                                    LoginActivity.this.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_ID_MULTIPLE_PERMISSIONS);

                                } else if (permissionState == PackageManager.PERMISSION_GRANTED) {
                                    TelephonyManager telephonyManager = ((TelephonyManager) LoginActivity.this.getSystemService(TELEPHONY_SERVICE));
                                    if (telephonyManager != null) {
                                        IMEI_CODE = telephonyManager.getDeviceId();

                                        // A null telephony id falls back to ANDROID_ID so the
                                        // DeviceIMEI form field still gets a value.
                                        if (IMEI_CODE == null) {
                                            IMEI_CODE = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                                                    Settings.Secure.ANDROID_ID);
                                        }

                                        // Stored before the request, and stored again by Login's
                                        // onPostExecute on success.
                                        SPHandler.setSP(Constants.DeviceIMEI, IMEI_CODE);


                                        // Argument order must match the params indexes read in
                                        // Login.doInBackground.
                                        new Login().execute(mobile, username, referralcode, gpayno, email, city, IMEI_CODE);

                                    }
                                }
                            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q || Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {

                                // Same permission gate as the branch above, though this branch
                                // only reads ANDROID_ID.
                                int permissionState = LoginActivity.this.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
                                if (permissionState != PackageManager.PERMISSION_GRANTED) {

                                    LoginActivity.this.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_ID_MULTIPLE_PERMISSIONS);

                                } else if (permissionState == PackageManager.PERMISSION_GRANTED) {


                                    IMEI_CODE = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                                            Settings.Secure.ANDROID_ID);

                                    SPHandler.setSP(Constants.DeviceIMEI, IMEI_CODE);

                                    new Login().execute(mobile, username, referralcode, gpayno, email, city, IMEI_CODE);
                                }
                            } else {
                                // Reached below M and from S upward; a null TelephonyManager here
                                // means no login is started.
                                TelephonyManager telephonyManager = ((TelephonyManager) LoginActivity.this.getSystemService(TELEPHONY_SERVICE));
                                if (telephonyManager != null) {
                                    // From S the ternary reads ANDROID_ID; below M it reads the
                                    // telephony id.
                                    IMEI_CODE = Build.VERSION.SDK_INT > Build.VERSION_CODES.R
                                            ? Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID)
                                            : telephonyManager.getDeviceId();

                                    SPHandler.setSP(Constants.DeviceIMEI, IMEI_CODE);

                                    new Login().execute(mobile, username, referralcode, gpayno, email, city, IMEI_CODE);

                                }

                            }


                        }
                    } else {
                        Utils.showDialog(LoginActivity.this, "Please check your internet connection and try again with better connectivity.", false, false);
                    }
                } catch (Exception e) {
                    // Any exception in the click path is only printed, with no dialog.
                    e.printStackTrace();
                }
            }
        });

        // Long press on the image shows the signature text in a dialog.
        img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                Utils.showDialog(LoginActivity.this, Signature ,false,false);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    /**
     * Continues the submit flow after the user answers the permission prompt, picking the
     * identifier with the same platform ranges as onclick.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // A denial or an empty result array ends here without a login; the user must tap
            // submit again.
            if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    // Returns without starting login if the permission is not held at this point.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {

                        IMEI_CODE = telephonyManager.getDeviceId();

                        if (IMEI_CODE == null) {
                            IMEI_CODE = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                        }

                    } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q || Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {

                        IMEI_CODE = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                                Settings.Secure.ANDROID_ID);

                    } else {

                        // Reached below M and from S upward; unlike onclick, this branch reads the
                        // telephony id in both cases.
                        IMEI_CODE = telephonyManager.getDeviceId();
                    }

                    SPHandler.setSP(Constants.DeviceIMEI, IMEI_CODE);

                    // Reuses the form values captured in onclick before the permission request.
                    new Login().execute(mobile, username, referralcode, gpayno, email, city, IMEI_CODE);

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds views, sets the referral field and applies fonts; runs before the dynamic link result
     * arrives.
     */
    private void initAllViews() {
        img = findViewById(R.id.imageView);
        btn_submit = findViewById(R.id.btn_submit);
        et_Username = findViewById(R.id.et_name);
        et_mobile = findViewById(R.id.et_mob);
        tv_histud = findViewById(R.id.tv_histud);
        progressbar = findViewById(R.id.progressbar);
        et_email = findViewById(R.id.et_email);
        et_city = findViewById(R.id.et_city);
        et_referralcode = findViewById(R.id.et_referralcode);
        et_gpayno = findViewById(R.id.et_gpayno);

        // With no link code yet, the fixed default code is used, so a referral value is always
        // posted.
        if (ReferralCode != "" && ReferralCode != null) {
            et_referralcode.setText(ReferralCode);
        } else {
            et_referralcode.setText("181279");
        }
        // The referral field is hidden; a dynamic link still writes and disables it.
        et_referralcode.setVisibility(View.GONE);

        et_Username.setTypeface(FontStyle.getFontLight());
        et_mobile.setTypeface(FontStyle.getFontLight());
        tv_histud.setTypeface(FontStyle.getFontLight());
        btn_submit.setTypeface(FontStyle.getFontRegular());
        et_email.setTypeface(FontStyle.getFontLight());
        et_city.setTypeface(FontStyle.getFontLight());
        et_referralcode.setTypeface(FontStyle.getFontLight());
        et_gpayno.setTypeface(FontStyle.getFontLight());
    }

    /**
     * Returns false if any of name, mobile or email fails.
     */
    private boolean checkValidation() {
        boolean ret = true;
        // Each check runs even after an earlier failure, since ret is only cleared, never returned
        // early.
        if (!Validation.hasText(et_Username))
            ret = false;
        if (!Validation.isPhoneNumber(et_mobile, true))
            ret = false;
        if (!Validation.isEmailAddress(et_email, true))
            ret = false;


        return ret;
    }

    /**
     * Posts the registration form off the UI thread and handles the result on it, showing the
     * progress bar between.
     */
    private class Login extends AsyncTask<String, Void, String> {
        /**
         * imeiCode keeps the identifier from params so onPostExecute can store the same value.
         */
        private String imeiCode, classCode;

        @Override protected void onPreExecute() {
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
        }

        /**
         * params are positional: mobile, name, referral, GPay, email, city, identifier.
         */
        @Override protected String doInBackground(String... params) {
            try {
                ServiceHandler serviceHandler = new ServiceHandler();
                String mobileNo = params[0];
                String studentName = params[1];
                String  referralCode = params[2];
                String gpayno = params[3];
                String email = params[4];
                String city = params[5];
                imeiCode = params[6];


                // Field names and AppId are the backend's form keys.
                RequestBody formBody = new FormBody.Builder()
                        .add("StudentMobileNo", mobileNo)
                        .add("StudentName", studentName)
                        .add("ReferralCode", referralCode)
                        .add("StudentGPayNo", gpayno)
                        .add("StudentEmail", email)
                        .add("StudentCity", city)
                        .add("AppId", "42")
                        .add("DeviceIMEI", imeiCode)
                        .build();
                jsonStr = serviceHandler.makeServiceCall("https://backend.example/apiV5/studentin_withreferral", ServiceHandler.POST, formBody);

                Log.d("Response: ", "> " + jsonStr);
            } catch (Exception e) {
                e.printStackTrace();
                jsonStr = null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showDialog(LoginActivity.this, e.toString(), false, false);
                    }
                });

                Log.e("ServiceHandler", e.toString());
            }
            return jsonStr;
        }

        /**
         * Success means message_code 1000 with message_text as an array; any other shape shows
         * message_text as an error.
         */
        @Override protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressbar.setVisibility(View.GONE);

            String jStudentId = "", jReferralCode = "" , jEmail = "" , jReferralLink = "" ;
            JSONArray userArray;

            // A null result leaves only the hidden progress bar, since doInBackground already
            // showed any error.
            if (result != null) {
                try {
                    jsonData = new JSONObject(result);

                    // A missing or non-integer message_code throws and lands in the catch, which
                    // shows the exception text.
                    responseSuccess = String.valueOf(jsonData.getInt("message_code"));
                    Log.d("isSuccess", "" + responseSuccess);
                    if (responseSuccess.equals("1000")) {

                        // A code of 1000 with a text message_text is shown as a message, not
                        // treated as success.
                        if (jsonData.get("message_text") instanceof JSONArray) {
                            userArray = jsonData.getJSONArray("message_text");
                            // Each element overwrites the previous values, so the last student
                            // wins; an empty array leaves all four as empty strings.
                            for (int i = 0; i < userArray.length(); i++) {
                                JSONObject student = userArray.getJSONObject(i);

                                jStudentId = student.getString("StudentId");
                                jReferralCode = student.getString("StudentReferralCode");
                                jEmail = student.getString("StudentEmail");
                                jReferralLink = student.getString("StudentReferralLink");

                            }

                            SPHandler.setSP(Constants.STUDENT_ID, jStudentId);
                            // Mobile and name come from the submitted form, not from the response.
                            SPHandler.setSP(Constants.STUDENT_MOBILE, mobile);
                            SPHandler.setSP(Constants.STUDENT_NAME, username);
                            SPHandler.setSP(Constants.STUDENT_EMAIL, jEmail);
                            SPHandler.setSP(Constants.STUDENT_REFERRAL_CODE, jReferralCode);
                            SPHandler.setSP(Constants.STUDENT_REFERRAL_LINK, jReferralLink);
                            SPHandler.setSP(Constants.DeviceIMEI, imeiCode);

                            // The token is sent only while online; navigation to OTP happens
                            // either way.
                            if (Utils.isConnectedToInternet(LoginActivity.this)) {
                                new sendTokenTOServerTask().execute(jStudentId);
                            }

                            Intent intent = new Intent(LoginActivity.this, OtpVarificationActivity.class);
                            startActivity(intent);
                            // Finishing removes login from the back stack after a successful
                            // registration.
                            finish();
                        } else {
                            responseMsg = jsonData.getString("message_text");
                            Utils.showDialog(LoginActivity.this, responseMsg, false, false);
                            Log.d("JSONStringer", responseMsg);
                        }

                    } else {
                        responseMsg = jsonData.getString("message_text");
                        Utils.showDialog(LoginActivity.this, responseMsg, false, false);
                        Log.d("JSONStringer", responseMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showDialog(LoginActivity.this, e.toString(), false, false);
                }
            }
        }
    }

    /**
     * Sends the push token for the new student id; the response is only logged and never shown.
     */
    private class sendTokenTOServerTask extends AsyncTask<String, Void, String> {
        @Override protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override protected String doInBackground(String... params) {
            try {
                ServiceHandler serviceHandler = new ServiceHandler();
                String studentID = params[0];

                // Falls back to a token fetched from FirebaseInstanceId when none was stored.
                if (deviceTokenID == null || deviceTokenID.equalsIgnoreCase(""))
                    deviceTokenID = FirebaseInstanceId.getInstance().getToken();

                // Uses the shared deviceTokenID field, which the fallback above may have just set.
                RequestBody formBody = new FormBody.Builder().add("StudentId", studentID).add("userToken", deviceTokenID).build();
                jsonStr = serviceHandler.makeServiceCall("https://backend.example/apiV5/studenttoken", ServiceHandler.POST, formBody);
                Log.d("Response: ", "> " + jsonStr);
                Log.d("deviceTokenID: ", "> " + deviceTokenID);
            } catch (Exception e) {
                e.printStackTrace();
                jsonStr = null;
                Log.e("ServiceHandler", "Json Error ");
            }
            return jsonStr;
        }

        /**
         * Parses the reply only to log it; parse errors are printed and ignored.
         */
        @Override protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    jsonData = new JSONObject(result);

                    responseSuccess = String.valueOf(jsonData.getInt("message_code"));
                    Log.d("isSuccess", "" + responseSuccess);
                    // Both branches log message_text alike; the code only changes the log order.
                    if (responseSuccess.equals("1000")) {
                        responseMsg = jsonData.getString("message_text");
                        Log.d("JSONStringer", responseMsg);
                    } else {
                        responseMsg = jsonData.getString("message_text");
                        Log.d("JSONStringer", responseMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

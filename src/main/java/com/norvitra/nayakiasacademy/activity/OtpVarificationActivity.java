package com.norvitra.nayakiasacademy.activity;

import androidx.appcompat.app.AppCompatActivity;

/** The OTP verification screen that a successful sign-in opens. */
public class OtpVarificationActivity extends AppCompatActivity {
}

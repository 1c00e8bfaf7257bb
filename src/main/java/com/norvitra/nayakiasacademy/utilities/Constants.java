package com.norvitra.nayakiasacademy.utilities;

/** The keys of the values kept in shared preferences through SPHandler. */
public class Constants {
    public static final String FIREBASE_REG_TOKEN = "FIREBASE_REG_TOKEN";
    public static final String DeviceIMEI = "DeviceIMEI";
    public static final String STUDENT_ID = "STUDENT_ID";
    public static final String STUDENT_MOBILE = "STUDENT_MOBILE";
    public static final String STUDENT_NAME = "STUDENT_NAME";
    public static final String STUDENT_EMAIL = "STUDENT_EMAIL";
    public static final String STUDENT_REFERRAL_CODE = "STUDENT_REFERRAL_CODE";
    public static final String STUDENT_REFERRAL_LINK = "STUDENT_REFERRAL_LINK";
}

package com.norvitra.nayakiasacademy.utilities;

import android.util.Patterns;
import android.widget.EditText;

import java.util.regex.Pattern;

/** Each check marks the field with an error and returns false when it fails. */
public class Validation {
    private static final Pattern PHONE = Pattern.compile("\\d{10}");

    public static boolean hasText(EditText editText) {
        editText.setError(null);
        if (editText.getText().toString().trim().isEmpty()) {
            editText.setError("Required");
            return false;
        }
        return true;
    }

    public static boolean isPhoneNumber(EditText editText, boolean required) {
        return isValid(editText, PHONE, "Enter a 10-digit mobile number", required);
    }

    public static boolean isEmailAddress(EditText editText, boolean required) {
        return isValid(editText, Patterns.EMAIL_ADDRESS, "Enter a valid e-mail address", required);
    }

    private static boolean isValid(EditText editText, Pattern pattern, String error, boolean required) {
        String text = editText.getText().toString().trim();
        editText.setError(null);
        if (required && !hasText(editText)) {
            return false;
        }
        if (!text.isEmpty() && !pattern.matcher(text).matches()) {
            editText.setError(error);
            return false;
        }
        return true;
    }
}

package com.norvitra.nayakiasacademy.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidationTest {

    private static EditText field(String text) {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setText(text);
        return editText;
    }

    /** This runs the check and asserts its result and whether the field was marked. */
    private static void check(boolean expected, EditText editText, boolean result) {
        assertEquals(editText.getText().toString(), expected, result);
        if (expected) {
            assertNull(editText.getError());
        } else {
            assertNotNull(editText.getError());
        }
    }

    @Test public void rules() {
        EditText e;
        check(false, e = field("   "), Validation.hasText(e));
        check(true, e = field("Asha"), Validation.hasText(e));

        check(true, e = field("9876543210"), Validation.isPhoneNumber(e, true));
        check(false, e = field("98765 4321"), Validation.isPhoneNumber(e, true));
        check(false, e = field("98765432101"), Validation.isPhoneNumber(e, true));
        check(false, e = field(""), Validation.isPhoneNumber(e, true));
        check(true, e = field(""), Validation.isPhoneNumber(e, false));

        check(true, e = field("asha@example.com"), Validation.isEmailAddress(e, true));
        check(false, e = field("asha@example"), Validation.isEmailAddress(e, true));
        check(false, e = field(""), Validation.isEmailAddress(e, true));
        check(true, e = field(""), Validation.isEmailAddress(e, false));
    }
}

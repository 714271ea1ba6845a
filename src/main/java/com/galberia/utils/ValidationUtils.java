package com.galberia.utils;

import android.util.Patterns;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * Form checks shared by the sign-up, profile and Facebook details screens.
 */
public class ValidationUtils {

    /** Letters, then letters, spaces, apostrophes, dots or hyphens: "Ann", "Ann Lee", "O'Neil". */
    private static final Pattern NAME = Pattern.compile("^\\p{L}[\\p{L} .'-]*$");

    public static boolean isValidName(String name) {
        return name != null && NAME.matcher(name).matches();
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * @return true when any of the fields is blank
     */
    public static boolean hasEmptyField(TextView... fields) {
        for (TextView field : fields) {
            if (field != null && field.getText().toString().trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }
}

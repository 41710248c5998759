/*
 * Reformats a numeric EditText as the user types, grouping the integer digits in threes with
 * spaces. afterTextChanged reads the text, fixes a leading dot or zero, strips old spaces and
 * writes back the result of getDecimalFormattedString. It detaches itself around its own setText
 * calls and puts the caret at the end.
 */
package com.valmera.andijon_blis;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.StringTokenizer;

/**
 * The same instance must be registered on the EditText it holds, since afterTextChanged removes
 * and re-adds this object on that field.
 */
public class Decimal_formatter implements TextWatcher {
    private EditText editText;

    public Decimal_formatter(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        try {
            // Detaching first stops the setText calls below from re-entering afterTextChanged.
            editText.removeTextChangedListener(this);
            String value = editText.getText().toString();

            if (value != null && !value.equals("")) {

                // A leading dot becomes "0."; a leading zero not followed by a dot clears the
                // field, so typing "05" leaves it empty.
                if (value.startsWith(".")) {
                    editText.setText("0.");
                }
                if (value.startsWith("0") && !value.startsWith("0.")) {
                    editText.setText("");
                }

                // Spaces from the previous pass are removed so grouping starts from bare digits,
                // e.g. "1 2345" becomes "12345" and then "12 345".
                String str = editText.getText().toString().replaceAll(" ", "");
                if (!value.equals(""))
                    editText.setText(getDecimalFormattedString(str));
                editText.setSelection(editText.getText().toString().length());
            }
            editText.addTextChangedListener(this);
            editText.setSelection(editText.getText().toString().length());
        } catch (Exception e) {
            e.printStackTrace();
            // Re-attaching here as well keeps later edits formatted after any exception in the
            // block above.
            editText.addTextChangedListener(this);
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }


    // Groups the integer part in threes separated by spaces, keeping the fractional part
    public static String getDecimalFormattedString(String value) {
        // Only the first two dot-separated pieces are used; with one piece the whole input,
        // trailing dot included, goes to str1.
        StringTokenizer lst = new StringTokenizer(value, ".");
        String str1 = value;
        String str2 = "";
        if (lst.countTokens() > 1) {
            str1 = lst.nextToken();
            str2 = lst.nextToken();
        }
        String str3 = "";
        int i = str1.length();
        int j = 0;
        // The input must be non-empty, since its last character is read here. A trailing dot, as
        // in "12345.", is skipped and seeded into the result, giving "12 345.".
        if (str1.charAt(str1.length() - 1) == '.') {
            i--;
            str3 = ".";
        }
        // Walks the digits right to left and puts a space before every fourth one, so "1234567"
        // gives "1 234 567".
        for (; ; ) {
            if (i <= 0)
                break;
            char get_char = str1.charAt(i - 1);
            if (j == 3) {
                str3 = " " + str3;
                j = 0;
            }
            str3 = get_char + str3;
            j++;
            i--;
        }
        if (str2.length() > 0)
            str3 = str3 + "." + str2;
        return str3;
    }
}

/*
 * Stand-in for MaskedEditText (not served): an EditText that shows its mask (attribute "mask"),
 * '*' marking a position not filled yet; typed characters fill the '*' positions in order.
 */
package com.github.pinball83.maskededittext;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class MaskedEditText extends EditText {
    private String mask = "";
    private String input = "";
    private boolean formatting;

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("mask".equals(attrs.getAttributeName(i))) mask = attrs.getAttributeValue(i);
        }
        addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (formatting) return;
                String inserted = s.subSequence(start, start + count).toString();
                if (start == 0 && before == mask.length()) input = fill(inserted, true).input;
                else if (count > 0) input = input + inserted.replace("*", "");
                else if (before > 0 && !input.isEmpty()) input = input.substring(0, input.length() - 1);
            }

            @Override public void afterTextChanged(Editable s) {
                if (formatting) return;
                Fill result = fill(input, false);
                input = result.input;
                formatting = true;
                s.replace(0, s.length(), result.text);
                formatting = false;
                setSelection(Math.min(result.cursor, s.length()));
            }
        });
        show("");
    }

    /** The characters filled into the mask, without the mask's own characters. */
    public String getUnmaskedText() { return input; }

    /** Fills the mask from value, e.g. "+7 (900) 123-45-67" or "79001234567" for the mask "+7 (***) ***-**-**". */
    public void setMaskedText(String value) {
        show(value);
    }

    private void show(String value) {
        Fill result = fill(value, true);
        input = result.input;
        formatting = true;
        setText(result.text);
        formatting = false;
    }

    private static final class Fill {
        final StringBuilder text = new StringBuilder();
        String input = "";
        int cursor;
    }

    /** Puts value into the '*' places; with skipLiterals, a character equal to the mask's own at its place is passed over. */
    private Fill fill(String value, boolean skipLiterals) {
        Fill result = new Fill();
        StringBuilder taken = new StringBuilder();
        int j = 0;
        for (int i = 0; i < mask.length(); i++) {
            char m = mask.charAt(i);
            if (m != '*') {
                result.text.append(m);
                if (skipLiterals && j < value.length() && value.charAt(j) == m) j++;
            } else if (j < value.length() && value.charAt(j) != '*') {
                taken.append(value.charAt(j++));
                result.text.append(taken.charAt(taken.length() - 1));
                result.cursor = i + 1;
            } else {
                if (j < value.length()) j++;
                result.text.append('*');
            }
        }
        result.input = taken.toString();
        return result;
    }
}

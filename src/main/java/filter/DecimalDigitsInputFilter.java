/*
 * Builds the text that the edit would produce, then rejects the whole edit if too many characters
 * follow the first dot.
 */
package filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an edit only if the result has at most the given number of digits after the '.'.
 */
public class DecimalDigitsInputFilter implements InputFilter {
    private final int digits;

    public DecimalDigitsInputFilter(int digits) {
        this.digits = digits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // This is dest with the range [dstart, dend) replaced by source[start, end), which is the
        // text the field would hold.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        int dot = result.indexOf('.');
        // Example: with digits 2, typing 5 after "12.34" gives 3 decimals and returns "", which
        // drops the input. Returning null keeps the edit as typed. Only the first '.' counts.
        if (dot >= 0 && result.length() - dot - 1 > digits)
            return "";
        return null;
    }
}

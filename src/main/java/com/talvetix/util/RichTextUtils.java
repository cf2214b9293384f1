/*
 * Helpers for styled text: replaceAll rebuilds a copy of a Spanned with every span of one type
 * swapped through a SpanConverter, and CustomUrlSpanConverter is one such converter, turning
 * URLSpans into CustomUrlSpans that route clicks to a listener. stringWithColor colors a whole
 * string, and trim strips whitespace from both ends of any CharSequence.
 */
package com.talvetix.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;

public class RichTextUtils
{
    public static <A extends CharacterStyle, B extends CharacterStyle>
    Spannable replaceAll(Spanned original,
                         Class<A> sourceType,
                         SpanConverter<A,B> converter)
    {
        // Works on a new SpannableString copy so the caller's Spanned keeps its spans; the spans
        // array is fetched once before the loop, so replacements added inside it are not
        // revisited.
        Spannable result = new SpannableString(original);
        A[] spans = result.getSpans(0, result.length(), sourceType);

        for (A span : spans)
        {
            int start = result.getSpanStart(span);
            int end = result.getSpanEnd(span);
            int flags = result.getSpanFlags(span);

            // The old span is removed first and its start, end and flags are reused, so the new
            // span covers exactly the same range with the same flags.
            result.removeSpan(span);
            result.setSpan(converter.convert(span), start, end, flags);
        }

        return result;
    }

    public interface SpanConverter<A extends CharacterStyle, B extends CharacterStyle>
    {
        public B convert(A original);
    }

    /**
     * Change the color of an entire piece of text.
     */
    public static CharSequence stringWithColor(String text, int color)
    {
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        spannableString.setSpan(foregroundColorSpan, 0,
                                spannableString.length(),
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * Trim leading and trailing whitespace.
     */
    public static CharSequence trim(CharSequence cs)
    {
        if (cs == null) return null;
        int start = -1, end = cs.length();

        // Scans back from the last char; e.g. "  ab " (length 5) stops at end 3 ('b'), and the
        // forward scan then stops at start 2, giving subSequence(2, 4) = "ab".
        while (--end >= 0 && Character.isWhitespace(cs.charAt(end))) {/* do nothing */}

        // Only whitespace or an empty input drives end to -1, so an empty subsequence is returned.
        if (end < 0) return cs.subSequence(0, 0);

        while (++start < end && Character.isWhitespace(cs.charAt(start))) {/* do nothing */}

        return cs.subSequence(start, end + 1);
    }

    public static class CustomUrlSpan
        extends ClickableSpan
    {
        public final String _url;
        public OnCustomUrlSpanClickListener _listener;

        public CustomUrlSpan(String url)
        {
            _url = url;
        }

        public CustomUrlSpan(String url, OnCustomUrlSpanClickListener listener)
        {
            _url = url;
            _listener = listener;
        }

        @Override
        public void onClick(View view)
        {
            // With no listener set, a click does nothing.
            if (null != _listener) _listener.onClick(view, _url);
        }

        public CustomUrlSpan setOnClickListener(OnCustomUrlSpanClickListener listener)
        {
            _listener = listener;
            return this;
        }

        public interface OnCustomUrlSpanClickListener
        {
            void onClick(View widget, String url);
        }
    }

    public static class CustomUrlSpanConverter
        implements SpanConverter<URLSpan, CustomUrlSpan>
    {
        public final CustomUrlSpan.OnCustomUrlSpanClickListener _listener;

        public CustomUrlSpanConverter(CustomUrlSpan.OnCustomUrlSpanClickListener listener)
        {
            _listener = listener;
        }

        @Override
        public CustomUrlSpan convert(URLSpan original)
        {
            // Keeps only the URL of the original span and attaches the shared listener; use with
            // replaceAll(text, URLSpan.class, converter).
            return new CustomUrlSpan(original.getURL())
                .setOnClickListener(_listener);
        }
    }
}

/*
 * Checks the util package's helpers under Robolectric: looking up an enum constant by its
 * converted key, replacing URL spans with spans that report clicks, colouring a whole text,
 * trimming whitespace, parcelling a sparse boolean array and generating view ids. Each test builds
 * its input directly and inspects what comes back, so the tests share no state.
 */
package com.talvetix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Parcel;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.talvetix.util.RichTextUtils.CustomUrlSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * Two constants with distinct codes give ReverseEnumMap one key each, and convert() returns
     * the code passed to the constructor.
     */
    enum Size implements EnumConverter<Size, String> {
        SMALL("s"), LARGE("l");

        final String code;

        Size(String code) {
            this.code = code;
        }

        @Override
        public String convert() {
            return code;
        }
    }

    @Test
    public void reverseEnumMapFindsConstantByConvertedValue() {
        // The map is built from the enum class and finds constants by their convert() value; an
        // unknown key gives null.
        ReverseEnumMap<Size, String> map = new ReverseEnumMap<>(Size.class);

        assertSame(Size.LARGE, map.get("l"));
        assertSame(Size.SMALL, map.get("s"));
        assertNull(map.get("x"));
    }

    @Test
    public void replaceAllSwapsUrlSpansForClickableOnes() {
        SpannableString text = new SpannableString("see the docs");
        // Offsets 8 to 12 cover the word "docs" in "see the docs".
        text.setSpan(new URLSpan("https://example.com/docs"), 8, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        List<String> clicked = new ArrayList<>();

        // The converter replaces each URLSpan with a CustomUrlSpan whose click passes the span's
        // URL to the lambda. The result must hold no URLSpan and exactly one CustomUrlSpan over
        // the same range.
        Spannable result = RichTextUtils.replaceAll(text, URLSpan.class,
                new RichTextUtils.CustomUrlSpanConverter((widget, url) -> clicked.add(url)));

        assertEquals(0, result.getSpans(0, result.length(), URLSpan.class).length);
        CustomUrlSpan[] spans = result.getSpans(0, result.length(), CustomUrlSpan.class);
        assertEquals(1, spans.length);
        assertEquals(8, result.getSpanStart(spans[0]));
        assertEquals(12, result.getSpanEnd(spans[0]));
        spans[0].onClick(new View(org.robolectric.RuntimeEnvironment.getApplication()));
        assertEquals(List.of("https://example.com/docs"), clicked);
    }

    @Test
    public void stringWithColorColorsTheWholeText() {
        // The single span runs from 0 to 3, the full length of "red".
        Spanned text = (Spanned) RichTextUtils.stringWithColor("red", Color.RED);

        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(Color.RED, spans[0].getForegroundColor());
        assertEquals(0, text.getSpanStart(spans[0]));
        assertEquals(3, text.getSpanEnd(spans[0]));
    }

    @Test
    public void trimDropsOuterWhitespace() {
        assertEquals("ab", RichTextUtils.trim("  ab ").toString());
        assertEquals("a b", RichTextUtils.trim("a b").toString());
        // Input made only of whitespace trims to an empty sequence, while null comes back as null.
        assertEquals("", RichTextUtils.trim(" \t\n").toString());
        assertNull(RichTextUtils.trim(null));
    }

    @Test
    public void sparseBooleanArraySurvivesParcel() {
        SparseBooleanArrayParcelable array = new SparseBooleanArrayParcelable();
        // The false entry at -2 must survive as well; reading it with a default of true proves it
        // was stored and not missing.
        array.put(7, true);
        array.put(-2, false);
        array.put(40, true);

        Parcel parcel = Parcel.obtain();
        array.writeToParcel(parcel, 0);
        // The read position is rewound so the creator starts from the first byte written.
        parcel.setDataPosition(0);
        SparseBooleanArrayParcelable copy = SparseBooleanArrayParcelable.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(3, copy.size());
        // Keys come back in ascending order, -2, 7, 40, whatever the order they were put in.
        assertArrayEquals(new int[] {-2, 7, 40}, new int[] {copy.keyAt(0), copy.keyAt(1), copy.keyAt(2)});
        assertEquals(false, copy.get(-2, true));
        assertTrue(copy.get(7) && copy.get(40));
    }

    @Test
    public void generateViewIdGivesFreshIds() {
        // Two calls in a row must give different positive ids.
        int first = ViewUtils.generateViewId();
        int second = ViewUtils.generateViewId();

        assertTrue(first > 0);
        assertNotEquals(first, second);
    }
}

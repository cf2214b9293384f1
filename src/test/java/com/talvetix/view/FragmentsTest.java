/*
 * Exercises the view package's dialog fragments, the list-with-progress fragment and
 * MatchWidthImageView inside FragmentActivity hosts built by Robolectric. Dialogs are shown
 * through the support FragmentManager, and the main looper is idled so the transaction and any
 * dismissal run. Buttons are then clicked on the real AlertDialog, DatePickerDialog or
 * TimePickerDialog. Every listener appends a string or list to the shared calls field, so each
 * test checks both which callbacks fired and in what order. JUnit creates a new test instance for
 * each method, so calls starts empty every time.
 */
package com.talvetix.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.talvetix.app.ListWithProgressFragment;
import com.talvetix.kzth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentsTest {
    /**
     * Host that implements SplashDialogFragment's drawable provider interface and always returns
     * the same drawable, so the test can check it by identity.
     */
    public static class ProviderActivity extends FragmentActivity
            implements SplashDialogFragment.SplashDialogFragmentDrawableProvider {
        final Drawable logo = new ColorDrawable(Color.RED);

        @Override
        public Drawable getSplashDialogFragmentDrawable() {
            return logo;
        }
    }

    /**
     * Concrete ListWithProgressFragment that passes the list_with_progress_fragment layout to its
     * superclass constructor.
     */
    public static class ItemsFragment extends ListWithProgressFragment {
        public ItemsFragment() {
            super(R.layout.list_with_progress_fragment);
        }
    }

    private final List<Object> calls = new ArrayList<>();

    /**
     * Implements only the first text listener interface, so a cancel is reported without the typed
     * text.
     */
    class TextCalls implements TextDialogFragment.TextDialogFragmentListener {
        @Override
        public void onTextDialogComplete(TextDialogFragment dialog, String text) {
            calls.add("ok " + text);
        }

        @Override
        public void onTextDialogCancelled(TextDialogFragment dialog) {
            calls.add("cancel");
        }
    }

    /**
     * Adds the second interface, with a cancel that carries the text and a neutral callback; the
     * test expects these to be used instead of the first interface's cancel.
     */
    class TextCalls2 extends TextCalls implements TextDialogFragment.TextDialogFragmentListener2 {
        @Override
        public void onTextDialogCancelled(TextDialogFragment dialog, String text) {
            calls.add("cancel " + text);
        }

        @Override
        public void onTextDialogNeutral(TextDialogFragment dialog, String text) {
            calls.add("neutral " + text);
        }
    }

    private static <A extends FragmentActivity> A host(Class<A> type) {
        // The AppCompat theme is set before setup() runs onCreate, because AppCompat's AlertDialog
        // requires an AppCompat theme on its context.
        ActivityController<A> controller = Robolectric.buildActivity(type);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        return controller.setup().get();
    }

    private static FragmentActivity host() {
        return host(FragmentActivity.class);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <F extends DialogFragment> F show(FragmentActivity host, F fragment) {
        // show() commits a fragment transaction asynchronously, so idling runs it and the dialog
        // exists when the fragment is returned.
        fragment.show(host.getSupportFragmentManager(), "dialog");
        idle();
        return fragment;
    }

    /** Clicks a button of the fragment's AppCompat or framework AlertDialog. */
    private static void click(DialogFragment fragment, int which) {
        // Date and time picker fragments produce framework dialogs while the others produce
        // AppCompat ones, so both AlertDialog classes are handled.
        Dialog dialog = fragment.getDialog();
        View button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        // Idling lets the dismissal and any posted listener calls run before the test's
        // assertions.
        idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void alertDialogButtonsReachTheListener() {
        FragmentActivity host = host();
        AlertDialogFragment.AlertDialogFragmentListener listener = new AlertDialogFragment.AlertDialogFragmentListener() {
            @Override
            public void onAlertDialogPositiveButton(AlertDialogFragment dialog) {
                calls.add("positive");
            }

            @Override
            public void onAlertDialogNegativeButton(AlertDialogFragment dialog) {
                calls.add("negative");
            }
        };
        // Each pass shows a new fragment, clicks one button and expects the fragment to be
        // removed. The listener has no neutral callback, so the three clicks leave only "positive"
        // and "negative" in calls.
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
                DialogInterface.BUTTON_NEUTRAL}) {
            AlertDialogFragment fragment = AlertDialogFragment.newInstance(android.R.string.dialog_alert_title,
                    android.R.string.unknownName, android.R.string.yes, android.R.string.no, android.R.string.copy);
            fragment.setAlertDialogFragmentListener(listener);
            Dialog dialog = show(host, fragment).getDialog();
            assertEquals(host.getString(android.R.string.dialog_alert_title), text(dialog, androidx.appcompat.R.id.alertTitle));
            assertEquals(host.getString(android.R.string.unknownName), text(dialog, android.R.id.message));
            // The fifth resource is the label of the neutral button.
            assertEquals(host.getString(android.R.string.copy),
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
            click(fragment, which);
            assertFalse(fragment.isAdded());
        }
        assertEquals(List.of("positive", "negative"), calls);

        // Passing true here gives the dialog a Cancel negative button. A back press then cancels
        // the dialog and reaches the cancel listener, which becomes the third entry in calls.
        AlertDialogFragment titled = show(host, AlertDialogFragment.newInstance("Title", "Message", true));
        AlertDialog dialog = (AlertDialog) titled.getDialog();
        assertEquals("Title", text(dialog, androidx.appcompat.R.id.alertTitle));
        assertEquals(host.getString(android.R.string.cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        titled.setAlertDialogFragmentCancelListener(d -> calls.add("cancelled"));
        dialog.onBackPressed();
        idle();
        assertEquals("cancelled", calls.get(2));

        // String labels for the positive and negative buttons replace the default ones.
        AlertDialogFragment labelled = AlertDialogFragment.newInstance("Delete?", "Delete", "Keep");
        labelled.setAlertDialogFragmentListener(listener);
        dialog = (AlertDialog) show(host, labelled).getDialog();
        assertEquals("Delete", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Keep", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(labelled, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("negative", calls.get(3));

        // With false, the negative button still exists but is GONE.
        dialog = (AlertDialog) show(host, AlertDialogFragment.newInstance(android.R.string.unknownName, false)).getDialog();
        assertEquals(host.getString(android.R.string.unknownName), text(dialog, android.R.id.message));
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void datePickerOpensOnDateAndReportsPick() {
        FragmentActivity host = host();
        // Months count from zero, so 5 is June; the title resource becomes the dialog title.
        DatePickerFragment fragment = DatePickerFragment.newInstance(android.R.string.untitled, 2020, 5, 15);
        fragment.setDatePickerFragmentListener((year, month, day) -> calls.add(List.of(year, month, day)));
        DatePickerDialog dialog = (DatePickerDialog) show(host, fragment).getDialog();
        DatePicker picker = dialog.getDatePicker();
        assertArrayEquals(new int[] {2020, 5, 15}, new int[] {picker.getYear(), picker.getMonth(), picker.getDayOfMonth()});
        assertEquals(host.getString(android.R.string.untitled), shadowOf(dialog).getTitle().toString());

        // The positive button reports the picker's current date, not the date it opened on.
        picker.updateDate(2021, 0, 3);
        click(fragment, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(List.of(2021, 0, 3)), calls);
        assertFalse(fragment.isAdded());

        // Month 0 is kept as January when a year is given.
        picker = ((DatePickerDialog) show(host, DatePickerFragment.newInstance(0, 2020, 0, 15)).getDialog()).getDatePicker();
        assertEquals(0, picker.getMonth());

        Calendar now = Calendar.getInstance();
        // A year, month and day of all zero open the picker on today's date.
        picker = ((DatePickerDialog) show(host, DatePickerFragment.newInstance(0, 0, 0, 0)).getDialog()).getDatePicker();
        assertArrayEquals(new int[] {now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)},
                new int[] {picker.getYear(), picker.getMonth(), picker.getDayOfMonth()});
    }

    @Test
    public void timePickerOpensOnTimeAndReportsPick() {
        FragmentActivity host = host();
        // The 24-hour mode defaults to the host's system setting.
        boolean system24h = DateFormat.is24HourFormat(host);
        TimePickerFragment fragment = TimePickerFragment.newInstance(android.R.string.untitled, 13, 45);
        fragment.setTimePickerFragmentListener((hour, minute) -> calls.add(List.of(hour, minute)));
        TimePickerDialog dialog = (TimePickerDialog) show(host, fragment).getDialog();
        ShadowTimePickerDialog shadow = shadowOf(dialog);
        assertArrayEquals(new int[] {13, 45}, new int[] {shadow.getHourOfDay(), shadow.getMinute()});
        assertEquals(system24h, shadow.getIs24HourView());
        assertEquals(host.getString(android.R.string.untitled), shadow.getTitle().toString());

        dialog.updateTime(8, 5);
        click(fragment, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(List.of(8, 5)), calls);
        assertFalse(fragment.isAdded());

        Calendar before = Calendar.getInstance();
        // An hour and minute of -1 open the dialog on the current time. The "twentyFourHourMode"
        // argument is set to the opposite of the system value to show that it overrides the
        // default.
        TimePickerFragment now = TimePickerFragment.newInstance(0, -1, -1);
        now.getArguments().putBoolean("twentyFourHourMode", !system24h);
        shadow = shadowOf((TimePickerDialog) show(host, now).getDialog());
        Calendar after = Calendar.getInstance();
        assertEquals(!system24h, shadow.getIs24HourView());
        // Times read before and after showing bracket the dialog's time, so the check still holds
        // if the clock ticks over during setup.
        assertTrue(shadow.getHourOfDay() == before.get(Calendar.HOUR_OF_DAY) || shadow.getHourOfDay() == after.get(Calendar.HOUR_OF_DAY));
        assertTrue(shadow.getMinute() == before.get(Calendar.MINUTE) || shadow.getMinute() == after.get(Calendar.MINUTE));
    }

    @Test
    public void listDialogReportsChoices() {
        FragmentActivity host = host();
        String[] items = {"red", "green", "blue"};

        // A plain list reports the index of the clicked item and dismisses itself.
        ListDialogFragment plain = ListDialogFragment.newInstance(android.R.string.untitled, items, false);
        plain.setListDialogFragmentListener((dialog, item) -> calls.add("item " + item));
        ListView list = ((AlertDialog) show(host, plain).getDialog()).getListView();
        assertEquals(3, list.getCount());
        list.performItemClick(null, 1, 1);
        idle();
        assertEquals(List.of("item 1"), calls);
        assertFalse(plain.isAdded());

        // Item 0 starts checked, clicking item 2 adds it, and the positive button reports the
        // checked indices [0, 2].
        ListDialogFragment multi = ListDialogFragment.newMultiChoiceInstance(0, items, new boolean[] {true, false, false}, true);
        multi.setListDialogFragmentMultiChoiceListener((dialog, selected) -> calls.add(new ArrayList<>(selected)));
        ((AlertDialog) show(host, multi).getDialog()).getListView().performItemClick(null, 2, 2);
        click(multi, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(0, 2), calls.get(1));

        ListDialogFragment single = ListDialogFragment.newInstance(0, items, false);
        // singleChoice with checkedItem 1 preselects the second row, and closeOnSelection
        // dismisses the dialog after a pick.
        single.getArguments().putBoolean("singleChoice", true);
        single.getArguments().putInt("checkedItem", 1);
        single.getArguments().putBoolean("closeOnSelection", true);
        single.setListDialogFragmentListener((dialog, item) -> calls.add("single " + item));
        list = ((AlertDialog) show(host, single).getDialog()).getListView();
        assertEquals(1, list.getCheckedItemPosition());
        list.performItemClick(null, 2, 2);
        idle();
        assertEquals("single 2", calls.get(2));
        assertFalse(single.isAdded());

        ListDialogFragment.ListDialogFragmentListener2 listener2 = new ListDialogFragment.ListDialogFragmentListener2() {
            @Override
            public void onListItemSelected(ListDialogFragment dialog, int item) {
                calls.add("item " + item);
            }

            @Override
            public void onListDialogPositiveButton(ListDialogFragment dialog) {
                calls.add("positive");
            }

            @Override
            public void onListDialogNegativeButton(ListDialogFragment dialog) {
                calls.add("negative");
            }
        };
        // Both passes check the label of the negative button. The ternary maps the positive pass
        // to BUTTON_NEGATIVE, and the negative pass uses which itself; listener2 gets each
        // button's callback.
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            ListDialogFragment buttons = ListDialogFragment.newInstance(0, items, true);
            buttons.getArguments().putString("title", "Colour");
            buttons.getArguments().putString("message", "Pick one");
            buttons.getArguments().putInt("positiveResource", android.R.string.yes);
            buttons.getArguments().putInt("negativeResource", android.R.string.no);
            buttons.setListDialogFragmentListener(listener2);
            AlertDialog dialog = (AlertDialog) show(host, buttons).getDialog();
            assertEquals("Colour", text(dialog, androidx.appcompat.R.id.alertTitle));
            assertEquals("Pick one", text(dialog, android.R.id.message));
            assertEquals(host.getString(android.R.string.no), dialog.getButton(which == DialogInterface.BUTTON_POSITIVE
                    ? DialogInterface.BUTTON_NEGATIVE : which).getText().toString());
            click(buttons, which);
        }
        assertEquals(List.of("positive", "negative"), calls.subList(3, 5));
    }

    @Test
    public void progressDialogShowsTitledBar() {
        // setIndeterminate is called before the dialog exists, and the test expects the value to
        // be kept and applied once the bar is created.
        ProgressDialogFragment fragment = ProgressDialogFragment.newInstance(android.R.string.untitled);
        fragment.setIndeterminate(true);
        FragmentActivity host = host();
        Dialog dialog = show(host, fragment).getDialog();

        ProgressBar bar = fragment._progressBar;
        assertTrue(bar.isShown());
        // The bar's maximum is 100.
        assertEquals(100, bar.getMax());
        assertTrue(bar.isIndeterminate());
        assertEquals(host.getString(android.R.string.untitled), text(dialog, androidx.appcompat.R.id.alertTitle));
        // Once the dialog is showing, the call updates the live bar directly.
        fragment.setIndeterminate(false);
        assertFalse(bar.isIndeterminate());
    }

    @Test
    public void splashDialogCoversTheScreen() {
        SplashDialogFragment splash = new SplashDialogFragment();
        Bundle args = new Bundle();
        // imageResource sets the logo and backgroundColor sets the root view's background; without
        // loadingColor there is no loading text view.
        args.putInt("imageResource", R.drawable.ic_launcher);
        args.putInt("backgroundColor", Color.BLUE);
        splash.setArguments(args);
        Dialog dialog = show(host(), splash).getDialog();

        View view = splash.getView();
        ImageView logo = view.findViewById(R.id.logoImageView);
        assertEquals(R.drawable.ic_launcher, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertNull(view.findViewById(R.id.loadingTextView));
        assertEquals(Color.BLUE, ((ColorDrawable) view.getBackground()).getColor());
        // The root view consumes touch events, so taps are not passed on past the splash.
        assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        assertFalse(splash.isCancelable());
        assertTrue((dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(R.style.SplashWindowAnimation, dialog.getWindow().getAttributes().windowAnimations);

        // Without imageResource the logo comes from the host's provider interface, and
        // loadingColor adds the loading text in that colour.
        ProviderActivity provider = host(ProviderActivity.class);
        SplashDialogFragment loading = new SplashDialogFragment();
        args = new Bundle();
        args.putInt("loadingColor", Color.GREEN);
        loading.setArguments(args);
        view = show(provider, loading).getView();
        assertSame(provider.logo, ((ImageView) view.findViewById(R.id.logoImageView)).getDrawable());
        assertEquals(Color.GREEN, ((TextView) view.findViewById(R.id.loadingTextView)).getCurrentTextColor());

        // A host without the provider interface makes showing fail with ClassCastException while
        // idle runs the transaction. The exception message starts with the host's toString().
        FragmentActivity without = host();
        SplashDialogFragment unprovided = new SplashDialogFragment();
        unprovided.setArguments(new Bundle());
        unprovided.show(without.getSupportFragmentManager(), "splash");
        ClassCastException error = assertThrows(ClassCastException.class, FragmentsTest::idle);
        assertTrue(error.getMessage().startsWith(without.toString()));
    }

    @Test
    public void textDialogReportsText() {
        FragmentActivity host = host();
        TextCalls listener = new TextCalls();
        TextCalls2 listener2 = new TextCalls2();

        // The configurator gets the created dialog and its text field before display, and here
        // presets the text.
        TextDialogFragment ok = TextDialogFragment.newInstance(android.R.string.untitled, android.R.string.unknownName,
                android.R.string.yes, android.R.string.no)
                .setConfigurator((dialog, field) -> field.setText("preset"))
                .setListener(listener);
        AlertDialog dialog = (AlertDialog) show(host, ok).getDialog();
        assertEquals(host.getString(android.R.string.untitled), text(dialog, androidx.appcompat.R.id.alertTitle));
        assertEquals(host.getString(android.R.string.unknownName), text(dialog, android.R.id.message));
        assertEquals(host.getString(android.R.string.no), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("preset", ok._textField.getText().toString());
        assertTrue(ok._textField.isShown());
        ok._textField.setText("typed");
        click(ok, DialogInterface.BUTTON_POSITIVE);

        // A listener that implements only the first interface gets a cancel without text.
        TextDialogFragment cancel = show(host, TextDialogFragment.newInstance("Name").setListener(listener));
        assertEquals("Name", text(cancel.getDialog(), androidx.appcompat.R.id.alertTitle));
        click(cancel, DialogInterface.BUTTON_NEGATIVE);

        // A listener that implements the second interface gets the field's text on cancel.
        TextDialogFragment cancel2 = show(host, TextDialogFragment.newInstance("Name").setListener(listener2));
        cancel2._textField.setText("draft");
        click(cancel2, DialogInterface.BUTTON_NEGATIVE);

        TextDialogFragment neutral = TextDialogFragment.newInstance("Name").setListener(listener2);
        // The "neu" argument adds a neutral button, and "ssi" leads to the soft keyboard's state
        // being always visible, as the soft input mode check shows.
        neutral.getArguments().putInt("neu", android.R.string.copy);
        neutral.getArguments().putBoolean("ssi", true);
        dialog = (AlertDialog) show(host, neutral).getDialog();
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE,
                dialog.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
        neutral._textField.setText("kept");
        click(neutral, DialogInterface.BUTTON_NEUTRAL);

        // The calls follow the four dialogs in the order they were used.
        assertEquals(List.of("ok typed", "cancel", "cancel draft", "neutral kept"), calls);
    }

    @Test
    public void errorDialogShows() {
        // Created with the default constructor and no arguments, the fragment still shows a
        // dialog.
        ErrorDialogFragment fragment = show(host(), new ErrorDialogFragment());

        assertTrue(fragment.getDialog().isShowing());
    }

    @Test
    public void listWithProgressSwapsProgressAndList() {
        FragmentActivity host = host();
        ItemsFragment fragment = new ItemsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View progress = fragment.getView().findViewById(R.id.progressContainer);
        View list = fragment.getView().findViewById(R.id.listContainer);

        // Hiding the list without animation shows the progress container and leaves the list
        // INVISIBLE rather than GONE, with no animation set.
        fragment.setListShownNoAnimation(false);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertNull(list.getAnimation());

        // Showing the list with animation makes the progress container GONE and sets an animation
        // on the list.
        fragment.setListShown(true);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertNotNull(list.getAnimation());

        // The empty text goes into the android.R.id.empty view, which is also the ListView's empty
        // view.
        fragment.setEmptyText("Nothing yet");
        TextView empty = fragment.getView().findViewById(android.R.id.empty);
        assertEquals("Nothing yet", empty.getText().toString());
        assertSame(empty, fragment.getListView().getEmptyView());
    }

    @Test
    public void matchWidthImageViewKeepsAspectRatio() {
        FragmentActivity host = host();
        ShapeDrawable image = new ShapeDrawable();
        // A 200 by 100 drawable has a 2:1 aspect ratio.
        image.setIntrinsicWidth(200);
        image.setIntrinsicHeight(100);
        int width = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // With the width fixed at 400, the height is 400 × 100 / 200 = 200.
        MatchWidthImageView free = new MatchWidthImageView(host, null);
        free.setImageDrawable(image);
        free.measure(width, height);
        assertArrayEquals(new int[] {400, 200}, new int[] {free.getMeasuredWidth(), free.getMeasuredHeight()});

        // maxWidth 300px caps the width, and the height follows at 300 / 2 = 150.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.maxWidth, "300px").build();
        MatchWidthImageView bounded = new MatchWidthImageView(host, attrs);
        bounded.setImageDrawable(image);
        bounded.measure(width, height);
        assertArrayEquals(new int[] {300, 150}, new int[] {bounded.getMeasuredWidth(), bounded.getMeasuredHeight()});

        // maxHeight 100 then caps the height, and the width is worked out again as 100 × 2 = 200,
        // so the tighter bound wins.
        bounded.setMaxHeight(100);
        bounded.measure(width, height);
        assertArrayEquals(new int[] {200, 100}, new int[] {bounded.getMeasuredWidth(), bounded.getMeasuredHeight()});
    }
}

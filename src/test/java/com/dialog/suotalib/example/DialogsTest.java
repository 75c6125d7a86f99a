/*
 * Robolectric tests that drive ExampleActivity and SupportCustomDialogFragment on the main looper,
 * then check listener calls, button labels, cancel rules and restored state. Each test shows a
 * dialog, and idle lets the queued fragment transaction run. shown then finds the fragment by its
 * class simple-name tag, and the test acts on that fragment's Dialog. The activity's heard list
 * records listener calls in order, so each assertion checks both which listeners ran and in what
 * sequence.
 */
package com.dialog.suotalib.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.dialog.suotalib.dialogs.SupportCustomDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private ActivityController<ExampleActivity> controller;
    private ExampleActivity activity;

    @Before
    public void setUp() {
        // setup takes the activity through create, start and resume, so dialogs can be committed
        // and shown right away.
        controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        activity = controller.get();
    }

    private static void idle() {
        // Runs every task queued on the main looper; fragment commits and dismissals are posted,
        // so their effects aren't visible until this runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Relies on showDialog adding the fragment under its class simple name, and returns null if no
     * such fragment is added.
     */
    private SupportCustomDialogFragment shown() {
        idle();
        return (SupportCustomDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SupportCustomDialogFragment.class.getSimpleName());
    }

    /**
     * Sends both key events because the dialog starts tracking the back key on down and acts on it
     * on up.
     */
    private static Dialog pressBack(Dialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        return dialog;
    }

    private static Dialog touchOutside(Dialog dialog) {
        // An ACTION_OUTSIDE event stands for a tap outside the window; whether it closes the
        // dialog depends on the flags passed to newInstance.
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        idle();
        return dialog;
    }

    @Test
    public void messageDialogButtonsCallTheirListeners() {
        activity.askToDelete();
        AlertDialog dialog = (AlertDialog) shown().getDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Collections.singletonList("keep"), activity.heard);

        activity.askToDelete();
        SupportCustomDialogFragment fragment = shown();
        // The listener is replaced after the dialog is already on screen, so the click must use
        // the listener current at click time and not the "delete" one set in askToDelete.
        fragment.setOnPositiveClickListener(() -> activity.heard.add("set later"));
        ((AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("keep", "set later"), activity.heard);
    }

    @Test
    public void emptyLabelsFallBackToYesAndNoNegativeButtonAndIconMinusOneShowsNone() {
        // An empty positive label, a null negative label and an icon of -1; the test expects the
        // text from android.R.string.yes, a hidden negative button and a hidden icon.
        SupportCustomDialogFragment.newInstance(3, "Title", "Message", "", null, -1, true, true)
                .showDialog(activity.getSupportFragmentManager());
        AlertDialog dialog = (AlertDialog) shown().getDialog();
        assertEquals(activity.getString(android.R.string.yes),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(android.R.id.icon).getVisibility());
    }

    @Test
    public void customLayoutIsBoundByTheCaller() {
        activity.greet("Ann");
        Dialog dialog = shown().getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Hello, Ann", ((TextView) dialog.findViewById(R.id.example_text)).getText().toString());
    }

    @Test
    public void showDialogRemovesTheDialogAlreadyShown() {
        activity.askToDelete();
        SupportCustomDialogFragment first = shown();
        activity.greet("Ann");
        SupportCustomDialogFragment second = shown();
        // The first fragment must be gone, leaving only the second in the manager.
        assertFalse(first.isAdded());
        assertEquals(Collections.singletonList(second), activity.getSupportFragmentManager().getFragments());
    }

    @Test
    public void backKeyAndOutsideTouchFollowTheCancelRules() {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // With the first flag false, back must leave both the message and the custom-layout dialog
        // open.
        SupportCustomDialogFragment.newInstance(1, "Title", "Message", "Yes", "No", -1, false, true)
                .showDialog(fragmentManager);
        assertTrue(pressBack(shown().getDialog()).isShowing());
        SupportCustomDialogFragment.newInstance(2, R.layout.example_dialog, false, true).showDialog(fragmentManager);
        assertTrue(pressBack(shown().getDialog()).isShowing());

        SupportCustomDialogFragment.newInstance(1, "Title", "Message", "Yes", "No", -1, true, false)
                .showDialog(fragmentManager);
        // Flags true then false: back now closes the message dialog.
        assertFalse(pressBack(shown().getDialog()).isShowing());

        // Same flags on a custom-layout dialog, but with a back listener set: back runs the
        // listener and the dialog stays open, and with the second flag false an outside touch does
        // not close it either.
        SupportCustomDialogFragment listened = SupportCustomDialogFragment.newInstance(2, R.layout.example_dialog, true, false);
        listened.setOnDialogBackPressedListener(() -> activity.heard.add("back"));
        listened.showDialog(fragmentManager);
        assertTrue(pressBack(shown().getDialog()).isShowing());
        assertEquals(Collections.singletonList("back"), activity.heard);
        assertTrue(touchOutside(listened.getDialog()).isShowing());

        // With both flags true, an outside touch closes the dialog.
        SupportCustomDialogFragment.newInstance(2, R.layout.example_dialog, true, true).showDialog(fragmentManager);
        assertFalse(touchOutside(shown().getDialog()).isShowing());
    }

    @Test
    public void dismissClosesAndTellsTheListenerOnlyWhenShowing() {
        activity.greet("Ann");
        Dialog dialog = shown().getDialog();
        dialog.findViewById(R.id.example_close).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(Collections.singletonList("closed"), activity.heard);

        activity.greet("Bob");
        SupportCustomDialogFragment hidden = shown();
        // hide leaves the fragment added but its dialog not showing; dismiss must then do nothing,
        // and the dismiss listener must not run a second time.
        hidden.getDialog().hide();
        hidden.dismiss();
        idle();
        assertTrue(hidden.isAdded());
        assertEquals(Collections.singletonList("closed"), activity.heard);
    }

    @Test
    public void typeSurvivesRecreationThroughAParcel() {
        activity.greet("Ann");
        shown();
        Bundle saved = new Bundle();
        // Writing the Bundle to a Parcel and reading it back forces real marshalling, so the
        // fragment's saved state must survive serialization and not just an in-memory Bundle.
        controller.saveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();

        // The rebuilt activity restores the dialog fragment from the saved state, and its type
        // must still read back as GREETING.
        controller = Robolectric.buildActivity(ExampleActivity.class).setup(restored);
        activity = controller.get();
        assertEquals(ExampleActivity.GREETING, shown().getType());
    }
}

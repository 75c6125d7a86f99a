/*
 * Each method builds a fragment with newInstance, attaches lambda listeners and calls showDialog
 * last, so every listener is set before the dialog appears. The first int passed is the type that
 * getType later returns.
 */
package com.dialog.suotalib.example;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dialog.suotalib.dialogs.SupportCustomDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A caller of the library: shows a message dialog and a custom-layout dialog and records what
 * their listeners hear. It runs only under Robolectric.
 */
public class ExampleActivity extends FragmentActivity {
    static final int QUESTION = 1;
    static final int GREETING = 2;
    /**
     * Tests read this list directly and nothing here clears it, so entries pile up across every
     * dialog shown during one test.
     */
    final List<String> heard = new ArrayList<>();

    void askToDelete() {
        // Icon -1 means no icon; with flags true then false the tests expect back to close this
        // dialog but not an outside touch.
        SupportCustomDialogFragment question = SupportCustomDialogFragment.newInstance(QUESTION,
                "Delete", "Delete this file?", "Delete", "Keep", -1, true, false);
        question.setOnPositiveClickListener(() -> heard.add("delete"));
        question.setOnNegativeClickListener(() -> heard.add("keep"));
        question.showDialog(getSupportFragmentManager());
    }

    void greet(String name) {
        final SupportCustomDialogFragment greeting = SupportCustomDialogFragment.newInstance(GREETING,
                R.layout.example_dialog, true, true);
        // Runs on the inflated layout: it fills in the name and wires the close button to dismiss
        // this same fragment.
        greeting.setOnViewCreatedListener(view -> {
            ((TextView) view.findViewById(R.id.example_text)).setText("Hello, " + name);
            view.findViewById(R.id.example_close).setOnClickListener(v -> greeting.dismiss());
        });
        greeting.setOnDismissListener(() -> heard.add("closed"));
        greeting.showDialog(getSupportFragmentManager());
    }
}

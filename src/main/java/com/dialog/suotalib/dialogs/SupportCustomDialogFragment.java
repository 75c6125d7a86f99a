/*
 * A support-library DialogFragment that shows either a custom layout or an AlertDialog message
 * dialog, handing the work to a DialogFragmentManager carried in its arguments. The factories put
 * the settings and a new manager into the arguments. The manager field is filled from those
 * arguments by onAttach, or earlier by any listener setter. onCreateView and onCreateDialog pick
 * their path by whether LAYOUT_KEY is present. onResume installs back-key handling, onDismiss
 * forwards to the dismiss callback and onDetach clears all callbacks.
 */
package com.dialog.suotalib.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class SupportCustomDialogFragment extends DialogFragment {
    private static final String TAG = "SupportDialogFragment";
    /**
     * Null until onAttach, a listener setter or setDialogFragmentManager fills it, and most
     * methods below dereference it without a check.
     */
    private DialogFragmentManager dialogFragmentManager;

    /**
     * Needs the manager to be resolved first, otherwise this throws a NullPointerException.
     */
    public int getType() {
        return dialogFragmentManager.getDialogType();
    }

    static SupportCustomDialogFragment newInstance(int type, int layoutId, boolean cancelable, boolean cancelableOnOutside, DialogFragmentManager dialogFragmentManager) {
        final SupportCustomDialogFragment fragment = new SupportCustomDialogFragment();
        fragment.setArguments(DialogFragmentManager.createArgumentsBundle(type, cancelableOnOutside, layoutId, cancelable, dialogFragmentManager));
        // Cancelable is set on the fragment as well as stored in the arguments, because onResume
        // checks the fragment's isCancelable before installing back handling.
        fragment.setCancelable(cancelable);
        return fragment;
    }

    /**
     * A dialog whose content is the given layout, with a new manager for the type and the
     * touch-outside flag.
     */
    public static SupportCustomDialogFragment newInstance(int type, int layoutId, boolean cancelable, boolean cancelableOnOutside) {
        return newInstance(type, layoutId, cancelable, cancelableOnOutside, new DialogFragmentManager(type, cancelableOnOutside));
    }

    static SupportCustomDialogFragment newInstance(int type, @NonNull String title, @NonNull String msg, String positive,
                                                   String negative, int icon, boolean cancelable, boolean cancelableOnOutside, DialogFragmentManager dialogFragmentManager) {
        final SupportCustomDialogFragment fragment = new SupportCustomDialogFragment();
        fragment.setArguments(DialogFragmentManager.createArgumentsBundle(type, cancelableOnOutside, title, msg, positive, negative, icon, cancelable, dialogFragmentManager));
        fragment.setCancelable(cancelable);
        return fragment;
    }

    /**
     * A message dialog built as an AlertDialog, with a new manager for the type and the
     * touch-outside flag.
     */
    public static SupportCustomDialogFragment newInstance(int type, @NonNull String title, @NonNull String msg, String positive,
                                                          String negative, int icon, boolean cancelable, boolean cancelableOnOutside) {
        return newInstance(type, title, msg, positive, negative, icon, cancelable, cancelableOnOutside, new DialogFragmentManager(type, cancelableOnOutside));
    }

    /**
     * The tag is always the class's simple name, so any fragment already shown under that tag is
     * removed in the same transaction that shows this one, and the new dialog replaces the old
     * one.
     */
    public void showDialog(FragmentManager fragmentManager) {
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        final Fragment fragment = fragmentManager.findFragmentByTag(SupportCustomDialogFragment.class.getSimpleName());
        if (fragment != null) fragmentTransaction.remove(fragment);

        this.show(fragmentTransaction, SupportCustomDialogFragment.class.getSimpleName());
    }

    /**
     * Listener setters can run before the fragment is attached, so they pull the manager out of
     * the arguments themselves; if the arguments hold no manager, the listener is silently
     * dropped.
     */
    public void setOnPositiveClickListener(DialogFragmentManager.OnResponseListener onPositiveClickListener) {
        if (dialogFragmentManager == null) {
            dialogFragmentManager = getArguments().getParcelable(DialogFragmentManager.DIALOG_MANAGER);
            if (dialogFragmentManager == null) return;
        }
        dialogFragmentManager.setOnPositiveClickListener(onPositiveClickListener);
    }

    public void setOnNegativeClickListener(DialogFragmentManager.OnResponseListener onNegativeClickListener) {
        if (dialogFragmentManager == null) {
            dialogFragmentManager = getArguments().getParcelable(DialogFragmentManager.DIALOG_MANAGER);
            if (dialogFragmentManager == null) return;
        }
        dialogFragmentManager.setOnNegativeClickListener(onNegativeClickListener);
    }

    public void setOnDismissListener(DialogFragmentManager.OnResponseListener onDismissListener) {
        if (dialogFragmentManager == null) {
            dialogFragmentManager = getArguments().getParcelable(DialogFragmentManager.DIALOG_MANAGER);
            if (dialogFragmentManager == null) return;
        }
        dialogFragmentManager.setOnDismissListener(onDismissListener);
    }

    public void setOnDialogBackPressedListener(DialogFragmentManager.OnResponseListener onDialogBackPressedListener) {
        if (dialogFragmentManager == null) {
            dialogFragmentManager = getArguments().getParcelable(DialogFragmentManager.DIALOG_MANAGER);
            if (dialogFragmentManager == null) return;
        }
        dialogFragmentManager.setOnDialogBackPressedListener(onDialogBackPressedListener);
    }

    public void setOnViewCreatedListener(DialogFragmentManager.OnViewCreatedListener onViewCreatedListener) {
        if (dialogFragmentManager == null) {
            dialogFragmentManager = getArguments().getParcelable(DialogFragmentManager.DIALOG_MANAGER);
            if (dialogFragmentManager == null) return;
        }

        dialogFragmentManager.setOnViewCreatedListener(onViewCreatedListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // LAYOUT_KEY is present only for fragments made by the layout factories, so message
        // dialogs fall through to the default view.
        if (getArguments().containsKey(DialogFragmentManager.LAYOUT_KEY)) {
            return dialogFragmentManager.onCreateView(inflater, container, getArguments().getInt(DialogFragmentManager.LAYOUT_KEY));
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // For the layout path a plain Dialog is used, with its title bar removed below API 23 (M),
        // and its content is the view from onCreateView.
        if (getArguments().containsKey(DialogFragmentManager.LAYOUT_KEY)) {
            final Dialog dialog = super.onCreateDialog(savedInstanceState);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            dialogFragmentManager.setCancellation(dialog, getArguments());
            return dialog;
        }
        // Message path: the whole AlertDialog, with its buttons, icon and cancel settings, is
        // built by the manager from the arguments.
        return dialogFragmentManager.onCreateDialog(getArguments(), getActivity());
    }


    @Override
    public void onResume() {
        super.onResume();
        // Back handling is installed only when a back listener exists and the fragment is
        // cancelable; it is reinstalled on every resume onto the current dialog.
        if (dialogFragmentManager.onBackPressedListenerHasBeenSet() && isCancelable()) {
            dialogFragmentManager.handleBackPressed(getDialog());
        }
    }

    @Override
    public void dismiss() {
        // Returns quietly when there is nothing showing or the fragment is already being removed.
        if (getDialog() == null || !getDialog().isShowing() || isRemoving()) {
            return;
        }
        // An IllegalStateException from the framework dismiss is logged at info level instead of
        // being thrown to the caller.
        try {
            super.dismiss();
        } catch (IllegalStateException e) {
            Log.i(TAG, e.getMessage());
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The dismiss callback runs after the framework's own dismiss handling.
        super.onDismiss(dialog);
        dialogFragmentManager.onDismiss();
    }

    public DialogFragmentManager getDialogFragmentManager() {
        return dialogFragmentManager;
    }

    public void setDialogFragmentManager(DialogFragmentManager dialogFragmentManager) {
        this.dialogFragmentManager = dialogFragmentManager;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A manager restored from the arguments after recreation carries only its type and
        // touch-outside flag, so its callbacks must be set again.
        if (dialogFragmentManager == null) {
            dialogFragmentManager = getArguments().getParcelable(DialogFragmentManager.DIALOG_MANAGER);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Because the callbacks are cleared here, a fragment that is attached again has no
        // callbacks until they are set once more.
        dialogFragmentManager.removeAllListeners();
    }
}

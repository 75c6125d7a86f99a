/*
 * Holds a dialog's type and its touch-outside flag, along with optional callbacks. It builds the
 * argument Bundles a dialog fragment is created with, and from those arguments produces either an
 * inflated custom layout or an AlertDialog whose buttons, dismissal and back key reach the
 * callbacks. Only the type and the touch-outside flag go into a Parcel, so a manager rebuilt from
 * its Parcel starts with no callbacks until they are set again. removeAllListeners drops every
 * callback at once.
 */
package com.dialog.suotalib.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DialogFragmentManager implements Parcelable {
    /**
     * These three keys are package-visible because the fragment reads them, and the presence of
     * LAYOUT_KEY is what selects the custom-layout path over the AlertDialog path.
     */
    static final String LAYOUT_KEY = "LAYOUT_KEY";
    static final String TYPE_KEY = "TYPE_KEY";
    static final String CANCELABLE_ON_OUTSIDE_KEY = "CANCELABLE_OUTSIDE_KEY";
    private static final String TITLE_KEY = "TITLE_KEY";
    private static final String MSG_KEY = "MSG_KEY";
    private static final String POSITIVE_KEY = "POSITIVE_KEY";
    private static final String NEGATIVE_KEY = "NEGATIVE_KEY";
    private static final String ICON_KEY = "ICON_KEY";
    private static final String CANCELABLE_KEY = "CANCELABLE_KEY";
    /**
     * Key under which the manager itself is stored in the arguments, so the fragment can recover
     * it later.
     */
    public static final String DIALOG_MANAGER = "MANAGER_KEY";
    private final int dialogType;
    private final boolean cancelableOnTouchOutside;
    /**
     * None of these callbacks is written by writeToParcel, so each stays null in a manager created
     * through CREATOR.
     */
    private OnViewCreatedListener onViewCreatedListener;
    private OnResponseListener onPositiveClickListener;
    private OnResponseListener onNegativeClickListener;
    private OnResponseListener onDismissListener;
    private OnResponseListener onDialogBackPressedListener;

    /**
     * Reads an int and then a byte, the same order writeToParcel writes them; changing one without
     * the other would misread the fields.
     */
    protected DialogFragmentManager(Parcel in) {
        dialogType = in.readInt();
        cancelableOnTouchOutside = in.readByte() != 0;
    }

    public static final Creator<DialogFragmentManager> CREATOR = new Creator<DialogFragmentManager>() {
        @Override
        public DialogFragmentManager createFromParcel(Parcel in) {
            return new DialogFragmentManager(in);
        }

        @Override
        public DialogFragmentManager[] newArray(int size) {
            return new DialogFragmentManager[size];
        }
    };

    int getDialogType() {
        return dialogType;
    }

    boolean isCancelableOnTouchOutside() {
        return cancelableOnTouchOutside;
    }

    DialogFragmentManager(int dialogType, boolean cancelableOnTouchOutside) {
        this.dialogType = dialogType;
        this.cancelableOnTouchOutside = cancelableOnTouchOutside;
    }

    void setOnPositiveClickListener(OnResponseListener onPositiveClickListener) {
        this.onPositiveClickListener = onPositiveClickListener;
    }

    void setOnNegativeClickListener(OnResponseListener onNegativeClickListener) {
        this.onNegativeClickListener = onNegativeClickListener;
    }

    void setOnDismissListener(OnResponseListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    void setOnDialogBackPressedListener(OnResponseListener onDialogBackPressedListener) {
        this.onDialogBackPressedListener = onDialogBackPressedListener;
    }

    void setOnViewCreatedListener(OnViewCreatedListener onViewCreatedListener) {
        this.onViewCreatedListener = onViewCreatedListener;
    }

    /**
     * Arguments for the custom-layout dialog; the Bundle holds no title, message or button text,
     * only the layout id under LAYOUT_KEY.
     */
    static Bundle createArgumentsBundle(int type, boolean cancelableOnOutside, int layoutResourceId, boolean cancelable, DialogFragmentManager dialogFragmentManager) {
        Bundle args = new Bundle();
        args.putInt(TYPE_KEY, type);
        args.putBoolean(CANCELABLE_ON_OUTSIDE_KEY, cancelableOnOutside);
        args.putInt(LAYOUT_KEY, layoutResourceId);
        args.putBoolean(CANCELABLE_KEY, cancelable);
        args.putParcelable(DIALOG_MANAGER, dialogFragmentManager);
        return args;
    }

    /**
     * Arguments for the message dialog; the optional entries are stored only when they carry a
     * value, and onCreateDialog treats a missing key as "use the default".
     */
    static Bundle createArgumentsBundle(int type, boolean cancelableOnOutside, @NonNull String title,
                                        @NonNull String message, String positive, String negative, int iconResourceId, boolean cancelable, DialogFragmentManager dialogFragmentManager) {
        Bundle args = new Bundle();
        args.putInt(TYPE_KEY, type);
        args.putBoolean(CANCELABLE_ON_OUTSIDE_KEY, cancelableOnOutside);
        args.putString(TITLE_KEY, title);
        args.putString(MSG_KEY, message);
        args.putParcelable(DialogFragmentManager.DIALOG_MANAGER, dialogFragmentManager);

        // An empty or null label leaves POSITIVE_KEY out, so the button falls back to the system
        // "yes" string; an empty negative label means no negative button at all.
        if (!TextUtils.isEmpty(positive)) {
            args.putString(POSITIVE_KEY, positive);
        }
        if (!TextUtils.isEmpty(negative)) {
            args.putString(NEGATIVE_KEY, negative);
        }
        // Here -1 means no icon, and the key is omitted in that case.
        if (iconResourceId != -1) {
            args.putInt(ICON_KEY, iconResourceId);
        }
        args.putBoolean(CANCELABLE_KEY, cancelable);
        return args;
    }

    void onDismiss() {
        if (onDismissListener != null) {
            onDismissListener.onActionPerformed();
        }
    }

    /**
     * Cancelable comes from the Bundle, but touch-outside comes from this manager's own field
     * rather than from CANCELABLE_ON_OUTSIDE_KEY.
     */
    void setCancellation(Dialog dialog, Bundle args) {
        dialog.setCancelable(args.getBoolean(CANCELABLE_KEY));
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
    }

    boolean onBackPressedListenerHasBeenSet() {
        return onDialogBackPressedListener != null;
    }

    /**
     * With a non-null container, inflate(int, ViewGroup) attaches the layout to the container and
     * returns the container, so the listener then receives the container rather than the layout's
     * own root.
     */
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, int resourceId) {
        final View root = inflater.inflate(resourceId, container);
        if (onViewCreatedListener != null) {
            onViewCreatedListener.onViewCreated(root);
        }
        return root;
    }

    /**
     * The positive button is always added, and each button's callback is looked up when the button
     * is clicked, so listeners set after the dialog is built are still called.
     */
    AlertDialog onCreateDialog(Bundle args, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(args.getString(TITLE_KEY))
                .setMessage(args.getString(MSG_KEY))
                .setPositiveButton(args.containsKey(POSITIVE_KEY) ? args.getString(POSITIVE_KEY)
                                : activity.getString(android.R.string.yes)
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (onPositiveClickListener != null) {
                                    onPositiveClickListener.onActionPerformed();
                                }
                            }
                        });


        if (args.containsKey(NEGATIVE_KEY)) {
            builder.setNegativeButton(args.getString(NEGATIVE_KEY), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (onNegativeClickListener != null) {
                        onNegativeClickListener.onActionPerformed();
                    }
                }
            });
        }

        if (args.getInt(ICON_KEY) != -1) {
            builder.setIcon(args.getInt(ICON_KEY));
        }
        builder.setCancelable(args.getBoolean(CANCELABLE_KEY));
        final AlertDialog dialog = builder.create();
        // AlertDialog.Builder has no touch-outside setter, so this flag is applied to the created
        // dialog.
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        return dialog;
    }

    /**
     * Installing this key listener replaces any key listener already on the dialog; a null dialog
     * is ignored.
     */
    void handleBackPressed(Dialog dialog) {
        if(dialog == null) return;
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back key is consumed here so the dialog is not cancelled by it; the listener is
                // called once a press, on the key-up.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (onDialogBackPressedListener != null && event.getAction() == KeyEvent.ACTION_UP) {
                        onDialogBackPressedListener.onActionPerformed();
                    }
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Clearing the callbacks leaves the manager holding no references to whatever supplied them;
     * they must be set again before they fire.
     */
    void removeAllListeners() {
        onViewCreatedListener = null;
        onPositiveClickListener = null;
        onNegativeClickListener = null;
        onDismissListener = null;
        onDialogBackPressedListener = null;
    }

    public interface OnResponseListener {
        void onActionPerformed();
    }

    public interface OnViewCreatedListener {
        void onViewCreated(View view);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the type and the touch-outside flag, as an int then a byte, matching the Parcel
     * constructor's read order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dialogType);
        dest.writeByte((byte) (cancelableOnTouchOutside ? 1 : 0));
    }
}

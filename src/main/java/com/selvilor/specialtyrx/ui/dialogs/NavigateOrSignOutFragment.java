package com.selvilor.specialtyrx.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.selvilor.specialtyrx.R;

/**
 * Asks the user to confirm leaving the current page (or signing out). On confirmation the target
 * fragment gets onConfirmationResult, or else the host activity gets onNavigateAway, with the
 * position given to newInstance (-1 means sign out).
 */
public class NavigateOrSignOutFragment extends DialogFragment {

    public interface SignOutConfirmationDialogListener {
        default void onConfirmationResult(int requestCode) {
        }

        default void onNavigateAway(int requestCode) {
        }
    }

    public static NavigateOrSignOutFragment newInstance(String title, String message, int position) {
        NavigateOrSignOutFragment fragment = new NavigateOrSignOutFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int position = requireArguments().getInt("position");
        return new AlertDialog.Builder(requireActivity())
                .setTitle(requireArguments().getString("title"))
                .setMessage(requireArguments().getString("message"))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Fragment target = getTargetFragment();
                        if (target instanceof SignOutConfirmationDialogListener) {
                            ((SignOutConfirmationDialogListener) target).onConfirmationResult(position);
                        } else if (getActivity() instanceof SignOutConfirmationDialogListener) {
                            ((SignOutConfirmationDialogListener) getActivity()).onNavigateAway(position);
                        }
                    }
                })
                .setNegativeButton(R.string.no, null)
                .create();
    }
}

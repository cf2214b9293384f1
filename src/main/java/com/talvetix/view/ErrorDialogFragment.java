package com.talvetix.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Builds no dialog of its own and adds nothing to cancel handling.
 */
public class ErrorDialogFragment
    extends DialogFragment
{
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
    {
        return null;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog)
    {
        super.onCancel(dialog);
    }
}

/*
 * Builds a modal consent dialog whose two buttons post a NotifyGDPR on the default EventBus. The
 * dialog stores nothing itself; whatever subscribes to that event acts on the answer.
 */
package com.norlavik.pvpskins.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.norlavik.pvpskins.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks for consent to personalised ads and posts the answer as NotifyGDPR.
 */
public class GdprFragment extends DialogFragment
{

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With cancelling off, the back key and outside touches cannot close the dialog, so it
        // only goes away through one of the two buttons, each of which dismisses it.
        setCancelable(false);
        return new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.gdpr_message)
                .setPositiveButton(R.string.gdpr_agree, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        EventBus.getDefault().post(new NotifyGDPR(1));
                    }
                })
                .setNegativeButton(R.string.gdpr_disagree, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        EventBus.getDefault().post(new NotifyGDPR(0));
                    }
                })
                .create();
    }
}

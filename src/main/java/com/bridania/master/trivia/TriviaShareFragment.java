package com.bridania.master.trivia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.bridania.master.R;

/**
 * Shows the score message and hands it to the share chooser.
 */
public class TriviaShareFragment extends DialogFragment {

    public static TriviaShareFragment newInstance(String message) {
        TriviaShareFragment fragment = new TriviaShareFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String message = getArguments().getString("message");
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.trivia_share, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT, message);
                        startActivity(Intent.createChooser(share, getString(R.string.trivia_share)));
                    }
                })
                .setNegativeButton(R.string.general_ok, null)
                .create();
    }
}

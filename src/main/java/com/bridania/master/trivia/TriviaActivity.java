/*
 * Hosts the trivia game. It sets drawer behaviour from the global menu mode and prepares a quit
 * confirmation dialog. On first creation only, it places into content_frame the fragment whose
 * class name comes from a string resource. Both the back key and the toolbar home button pass
 * through onBackPressed, which asks for confirmation only while a question page is showing.
 */
package com.bridania.master.trivia;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.config.GlobalPrefs;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.DialogUtils;
import com.bridania.master.util.ReflectionUtils;

public class TriviaActivity extends BaseActivity {
    private LinearLayout quitDialogLayout;
    Dialog quitDialog;

    private Button quitYesButton;
    private Button quitNoButton;

    public static Intent createIntent(Context context){
        return new Intent(context, TriviaActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.quiz_title);

        GlobalPrefs globalPrefs = PrefsRegistry.getConfig();

        // Drawers are enabled only in SLIDEIN menu mode; every other mode disables them.
        if (globalPrefs.getMenuMode() == GlobalPrefs.MenuMode.SLIDEIN) {
            setDrawersEnabled(true);
        } else{
            setDrawersEnabled(false);
        }

        //setup quit dialog
        quitDialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.trivia_quit_dialog, null);

        quitNoButton = (Button) quitDialogLayout.findViewById(R.id.trivia_quit_no_btn);
        quitNoButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                quitDialog.dismiss();
            }
        });

        quitYesButton = (Button) quitDialogLayout.findViewById(R.id.trivia_quit_yes_btn);
        quitYesButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                quitDialog.dismiss();
                finish();
            }
        });

        // Both quit buttons act on the dialog stored here: no only dismisses it, while yes
        // dismisses it and then finishes the activity.
        quitDialog = DialogUtils.createBackgroundlessDialog(quitDialogLayout, quitDialog, this);

        // On recreation the fragment manager restores the existing trivia fragment.
        if (savedInstanceState != null) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The fragment class is read from the launch_trivia_fragment string, so a different
        // Fragment subclass can be launched by changing that resource. Fragment.instantiate needs
        // a public no-argument constructor on that class.
        Class triviaFragmentClass = ReflectionUtils.loadClass(AppContext.context, AppContext.context.getString(R.string.launch_trivia_fragment));
        Fragment triviaFragment = Fragment.instantiate(this, triviaFragmentClass.getName());

        transaction.replace(R.id.content_frame, triviaFragment);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;

        switch (item.getItemId()) {
            // The home button goes through onBackPressed, so it gets the same quit confirmation as
            // the back key.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onBackPressed(){
        // The flipper belongs to the trivia fragment's layout. If it is not found, the press is
        // ignored and the activity stays open. On the question page the quit dialog is shown; any
        // other page finishes the activity without asking.
        ViewFlipper triviaViewFlip = (ViewFlipper) findViewById(R.id.trivia_view_flip);

        if(triviaViewFlip != null) {
            if (triviaViewFlip.getCurrentView().getId() == R.id.trivia_question_id) {
                quitDialog.show();
            } else{
                finish();
            }
        }
    }
}

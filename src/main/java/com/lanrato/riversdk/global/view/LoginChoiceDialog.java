/*
 * Shows the login choice list and passes the chosen type to BaseLoginManager.doLoginAction with
 * the caller's callback. CHOICES and TYPES are parallel arrays read by the clicked row index. The
 * migrate code row opens a second dialog instead, and its Login button passes the typed code and
 * password in a DataBundle.
 */
package com.lanrato.riversdk.global.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.global.login.base.BaseLoginManager;

import java.util.Map;

/**
 * The login screen: a plain list of the login choices. Migrate code asks for the code and its
 * password first.
 */
public class LoginChoiceDialog {
    /**
     * CHOICES[i] labels TYPES[i]; both arrays must keep the same length and order, since a click
     * reads TYPES at the clicked index, e.g. row 2 "Facebook" gives FACEBOOK_TYPE.
     */
    private static final String[] CHOICES = {"Guest", "Google", "Facebook", "Twitter", "Line", "Naver", "Migrate code"};
    private static final UserType[] TYPES = {UserType.ANYNOMOUS_TYPE, UserType.GOOGLE_TYPE, UserType.FACEBOOK_TYPE,
            UserType.TWITTER_TYPE, UserType.LINE_TYPE, UserType.NAVER_TYPE, UserType.MIGRATE_CODE};

    public static void show(final Activity activity, final BaseLoginManager loginManager, final ResultCallback<Map<String, String>> callback) {
        new AlertDialog.Builder(activity).setTitle("Login").setItems(CHOICES, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (TYPES[which] == UserType.MIGRATE_CODE) {
                    showMigrateCodeInput(activity, loginManager, callback);
                } else {
                    // Every type but migrate code logs in with a null data bundle.
                    loginManager.doLoginAction(activity, TYPES[which], null, callback);
                }
            }
        }).show();
    }

    private static void showMigrateCodeInput(final Activity activity, final BaseLoginManager loginManager, final ResultCallback<Map<String, String>> callback) {
        final EditText codeInput = new EditText(activity);
        codeInput.setHint("Migrate code");
        final EditText pwdInput = new EditText(activity);
        pwdInput.setHint("Password");
        // The password variation masks the typed characters.
        pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(codeInput);
        layout.addView(pwdInput);
        new AlertDialog.Builder(activity).setTitle("Migrate code").setView(layout)
                .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle bundle = new Bundle();
                        // The code and password are passed exactly as typed, empty when left
                        // blank; nothing is checked here before the login.
                        bundle.putString(BaseLoginManager.MIGRATE_CODE_KEY, codeInput.getText().toString());
                        bundle.putString(BaseLoginManager.MIGRATE_CODE_PWD_KEY, pwdInput.getText().toString());
                        loginManager.doLoginAction(activity, UserType.MIGRATE_CODE, new DataBundle(bundle), callback);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}

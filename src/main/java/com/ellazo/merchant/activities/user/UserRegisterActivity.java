/*
 * Collects sign-up fields, posts them as a USER_REGISTER request and reacts to the reply. Text
 * watchers on four of the inputs keep the register button disabled until username, password and
 * confirmation all hold text. A click shows a progress dialog and hands off to requestRegister,
 * which builds the parameters from the current field contents. The base activity's post delivers
 * the outcome to afterRequest or onRequestFailed, and both dismiss the dialog held in the shared
 * field; a successful registration opens the login screen.
 */
package com.ellazo.merchant.activities.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ellazo.merchant.R;
import com.ellazo.merchant.activities.BaseActivity;
import com.ellazo.merchant.models.BaseModel;
import com.ellazo.merchant.network.HTTPParams;
import com.ellazo.merchant.network.HTTPRestfulRequest;
import com.ellazo.merchant.ui.ActivityHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterActivity extends BaseActivity {

    private EditText etUsername;
    private EditText etPassword;
    private EditText etConfirm;
    private EditText etPhone;
    private Button btnRegister;
    /**
     * Holds the most recent progress dialog; each click replaces it, and cancelUI dismisses
     * whichever one is stored at that moment.
     */
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register);
        initView();
    }

    public void initView() {
        // The link text under this id opens the login screen without any request.
        ActivityHelper.setOnclickActivity(this, R.id.tv_register_to_login, UserLoginActivity.class);

        this.btnRegister = (Button) findViewById(R.id.btn_register);
        this.btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the request and is dismissed in afterRequest for
                // USER_REGISTER, or in onRequestFailed.
                showProgressDialog();
                requestRegister();
            }
        });

        this.etUsername = (EditText) findViewById(R.id.user_register_username);
        this.etPassword = (EditText) findViewById(R.id.user_register_password);
        this.etConfirm = (EditText) findViewById(R.id.user_register_password_confirm);
        this.etPhone = (EditText) findViewById(R.id.user_register_phone);

        // Each field gets its own watcher, but every watcher re-reads all four fields, so an edit
        // in any one of them re-evaluates the button. Until the first edit the button keeps
        // whatever state the layout gives it.
        this.etUsername.addTextChangedListener(new TextChange());
        this.etPassword.addTextChangedListener(new TextChange());
        this.etPhone.addTextChangedListener(new TextChange());
        this.etConfirm.addTextChangedListener(new TextChange());

    }

    protected void requestRegister() {
        HTTPParams params = this.getRegisterParams();

        if (params != null) {
            this.post(params, HTTPRestfulRequest.USER_REGISTER);
        }
    }

    protected HTTPParams getRegisterParams() {
        // Values are read from the views at click time, so the request carries exactly what is on
        // screen when the button is pressed; email is sent as well, though no watcher looks at it.
        String username = ActivityHelper.getEditText(this, R.id.user_register_username);
        String password = ActivityHelper.getEditText(this, R.id.user_register_password);
        String confirm = ActivityHelper.getEditText(this, R.id.user_register_password_confirm);
        String email = ActivityHelper.getEditText(this, R.id.user_register_email);
        String phone = ActivityHelper.getEditText(this, R.id.user_register_phone);

        HTTPParams params = new HTTPParams();
        params.register(username, password, confirm, email, phone);

        return params;
    }

    private void showProgressDialog() {
        // A new dialog is made per click and cannot be closed by touching outside it, so the user
        // waits for the reply or the failure callback.
        dialog = new ProgressDialog(this);
        dialog.setMessage("正在注册,请稍候...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void cancelUI() {
        // Copes with a callback arriving when no dialog has been created yet.
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    protected void onRequestFailed(int action) {
        cancelUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_user_register, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings)
            return true;
        return super.onOptionsItemSelected(item);
    }

    class TextChange implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            boolean flagUsername, flagPassword, flagConfirm, flagPhone;
            //向setTextColor传的都是含透明度的色值的int值
            if (etUsername.getText().length() > 0)
                flagUsername = true;
            else
                flagUsername = false;

            if (etPassword.getText().length() > 0)
                flagPassword = true;
            else
                flagPassword = false;

            if (etPhone.getText().length() > 0)
                flagPhone = true;

            if (etConfirm.getText().length() > 0)
                flagConfirm = true;
            else
                flagConfirm = false;
            // Only username, password and confirmation decide the state; for example username "a",
            // password "b" and an empty confirmation leave the button disabled with the second
            // colour until the confirmation gets one character, whatever the phone field holds.
            if (flagConfirm & flagPassword & flagUsername) {
                btnRegister.setTextColor(0xffffffff);
                btnRegister.setEnabled(true);
            } else {
                btnRegister.setTextColor(0xffd0efc6);
                btnRegister.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    @Override
    protected void afterRequest(int action, JSONObject response, JSONArray childResponse) {
        switch (action) {
            case HTTPRestfulRequest.USER_REGISTER:
                cancelUI();
                // On success the login screen opens while this screen stays on the back stack; a
                // refusal shows the server's message and stays here.
                if (BaseModel.isSuccess(response)) {
                    Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(this, UserLoginActivity.class));
                } else {
                    Toast.makeText(this, BaseModel.getMessage(response), Toast.LENGTH_SHORT).show();
                }

                try {
                    response.getJSONArray("data");

                } catch (JSONException e) {
                    Log.d("USER_REGISTER", "AFTER REQUEST:" + e.getStackTrace());
                }

                break;
        }

        // Runs for every action that reaches this callback, not only USER_REGISTER, and logs the
        // whole response.
        Log.d("USER_REGISTER", "HTTP AFTER REQUEST:" + response.toString());
    }
}

/*
 * Edits the intro text of a profile and saves it with a USER_UPDATE request. initView makes the
 * intro field multi-line, fills it from the "value" extra and keeps the merchant id and the launch
 * extras. update posts the id, the edited intro, and the phone and email copied from those extras,
 * so the whole set goes to the server while only the intro changes. On success the new intro is
 * returned to the caller as "value" with RESULT_OK and the screen finishes; a failed request only
 * dismisses the progress dialog.
 */
package com.ellazo.merchant.activities.user.profile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellazo.merchant.R;
import com.ellazo.merchant.activities.BaseActivity;
import com.ellazo.merchant.models.BaseModel;
import com.ellazo.merchant.network.HTTPParams;
import com.ellazo.merchant.network.HTTPRestfulRequest;
import com.ellazo.merchant.ui.ActivityHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfileUpdateIntroActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvSave;
    private String userId;
    private EditText etIntro;
    private ImageView ivBack;
    ProgressDialog dialog;
    /**
     * The launch extras, kept so update can resend the phone and email the caller passed in.
     */
    Bundle bundle = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_update_intro);
        initView();
    }

    @Override
    protected void onRequestFailed(int action, JSONObject response) {
        super.onRequestFailed(action, response);
        // Base handling first, then the dialog goes away and the screen stays open, so save can be
        // pressed again.
        cancelUI();
    }

    @Override
    protected void afterRequest(int action, JSONObject response, JSONArray childResponse) {
        switch (action) {
            // USER_UPDATE is the code update() posts with.
            case HTTPRestfulRequest.USER_UPDATE:
                if (BaseModel.isSuccess(response)) {
                    cancelUI();
                    Intent intent = new Intent();
                    // The value returned is re-read from the field at reply time, so it equals the
                    // posted intro unless the text was edited while the request ran.
                    intent.putExtra("value", ActivityHelper.getEditText(this, R.id.et_user_profile_update_intro));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    private void showProgressDialog() {
        // Each save creates a fresh dialog, and touches outside it do not close it.
        dialog = new ProgressDialog(this);
        dialog.setMessage("正在更新...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void cancelUI() {
        if (dialog != null)
            dialog.dismiss();
    }

    private void initView() {
        etIntro = (EditText) findViewById(R.id.et_user_profile_update_intro);
        // Multi-line text, so the intro can hold line breaks.
        etIntro.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        tvSave = (TextView) findViewById(R.id.tx_user_profile_update_save);
        tvSave.setOnClickListener(this);
        ivBack = (ImageView) findViewById(R.id.iv_update_user_profile_intro_back);
        ivBack.setOnClickListener(this);

        Intent intent = getIntent();
        bundle = intent.getExtras();
        // userId is only assigned when "value" is present; otherwise it stays null and update
        // closes the screen without posting.
        if (intent.hasExtra("value")) {

            userId = intent.getStringExtra("merchantId");
            String intro = intent.getStringExtra("value");
            ActivityHelper.setEditText(UserProfileUpdateIntroActivity.this, R.id.et_user_profile_update_intro, intro);
        }
    }

    private void update() {
        showProgressDialog();
        // Logs the id before the check below, so a null or "0" id shows up in the log when the
        // screen closes without saving.
        Log.d("userId:", "userId" + userId);

        // Null and "0" both mean no user; the constant-first equals accepts null. A non-null
        // userId means the intent carried extras, so bundle is non-null here.
        if (!"0".equals(userId) && userId != null) {
            HTTPParams params = new HTTPParams();

            params.addParam("id", userId);
            String intro = ActivityHelper.getEditText(this, R.id.et_user_profile_update_intro);
            params.addParam("intro", intro);
            params.addParam("phone", bundle.getString("phone"));
            params.addParam("email", bundle.getString("email"));

            post(params, HTTPRestfulRequest.USER_UPDATE);
        } else {
            // Dismisses the dialog shown a moment ago and closes the screen with no request and no
            // result.
            cancelUI();
            finish();
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_update_user_profile_intro, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_user_profile_update_save:
                update();
                break;
            case R.id.iv_update_user_profile_intro_back:
                // Leaves without setResult, so the caller gets RESULT_CANCELED and its stored
                // intro is not replaced.
                super.onBackPressed();
                break;
        }
    }
}

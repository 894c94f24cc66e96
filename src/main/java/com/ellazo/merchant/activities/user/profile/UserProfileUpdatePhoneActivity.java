/*
 * Edits the phone number of a profile and saves it with a USER_UPDATE request. initView fills the
 * phone field from the "value" extra and keeps the merchant id and all launch extras. update posts
 * the id, the edited phone, and the intro and email taken from those extras, so the request
 * carries all three fields while only the phone changes. A success returns the new phone as the
 * "value" extra with RESULT_OK and finishes; a failed request only dismisses the progress dialog.
 */
package com.ellazo.merchant.activities.user.profile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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

public class UserProfileUpdatePhoneActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvSave;
    private String userId;
    private ImageView ivBack;
    /**
     * The launch extras, kept so update can resend the intro and email the caller passed in.
     */
    Bundle bundle = null;
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_update_phone);
        initView();
    }

    @Override
    protected void onRequestFailed(int action, JSONObject response) {
        super.onRequestFailed(action, response);
        // After the base handling the dialog is dismissed and the screen stays, so save can be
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
                    // Re-reads the field when the reply arrives, so the returned phone matches the
                    // posted one unless it was edited while the request ran.
                    intent.putExtra("value", ActivityHelper.getEditText(this, R.id.et_user_profile_update_phone));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    private void showProgressDialog() {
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
        ivBack = (ImageView) findViewById(R.id.btn_update_user_profile_phone_back);
        ivBack.setOnClickListener(this);
        tvSave = (TextView) findViewById(R.id.tx_user_profile_update_save);
        tvSave.setOnClickListener(this);

        Intent intent = getIntent();
        bundle = intent.getExtras();
        // userId is only set when "value" is present; without it userId stays null and update
        // closes the screen instead of posting.
        if (intent.hasExtra("value")) {

            userId = intent.getStringExtra("merchantId");
            String phone = intent.getStringExtra("value");
            ActivityHelper.setEditText(UserProfileUpdatePhoneActivity.this, R.id.et_user_profile_update_phone, phone);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_update_user_profile_phone, menu);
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

    private void update() {
        showProgressDialog();
        // Null and "0" are both treated as no user, and the constant-first equals accepts null. A
        // non-null userId implies the intent carried extras, so bundle is non-null in this branch.
        if (!"0".equals(userId) && userId != null) {
            HTTPParams params = new HTTPParams();

            params.addParam("id", userId);
            String phone = ActivityHelper.getEditText(this, R.id.et_user_profile_update_phone);
            params.addParam("phone", phone);
            params.addParam("intro", bundle.getString("intro"));
            params.addParam("email", bundle.getString("email"));
            post(params, HTTPRestfulRequest.USER_UPDATE);
        } else {
            // The dialog just shown is dismissed and the screen closes without a request or a
            // result.
            cancelUI();
            finish();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_user_profile_update_save:
                update();
                break;
            case R.id.btn_update_user_profile_phone_back:
                // Leaves without setResult, so the caller sees RESULT_CANCELED and keeps its
                // current phone value.
                super.onBackPressed();
                break;
        }
    }
}

/*
 * Edits the description of one merchandise and reports the new text back to the caller. initView
 * reads the id from the "merchantId" extra and puts the current description from "value" into the
 * edit box, and hides Save when the id is null or "0". Save posts MERCHANDISE_UPDATE with the
 * edited description plus name, brand, price and category copied unchanged from the launch extras.
 * A success reply returns the edited text as "value" with RESULT_OK and closes the screen, while
 * the back icon leaves without setting a result.
 */
package com.ellazo.merchant.activities.merchandise.update;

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
import com.ellazo.merchant.app.AppManager;
import com.ellazo.merchant.models.BaseModel;
import com.ellazo.merchant.network.HTTPParams;
import com.ellazo.merchant.network.HTTPRestfulRequest;
import com.ellazo.merchant.ui.ActivityHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchandiseUpdateDescActivity extends BaseActivity implements View.OnClickListener {
    //商品id
    private String  merchandiseId;
    /**
     * Launch extras, kept so update can resend the fields this screen does not edit. merchandiseId
     * is only set when this is non-null, so update's id check also guards the bundle reads.
     */
    Bundle bundle = null;
    ProgressDialog dialog;

    private ImageView ivBack;
    private TextView tvSave;
    String  value;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchandise_update_desc);
        AppManager.getAppManager().addActivity(this);

        initView();

    }

    @Override
    protected void onRequestFailed(int action, JSONObject json) {
        super.onRequestFailed(action, json);
        cancelUI();

    }

    @Override
    protected void afterRequest(int action, JSONObject json, JSONArray extra) {
        switch (action) {
            // MERCHANDISE_UPDATE is the action code posted by update().
            case HTTPRestfulRequest.MERCHANDISE_UPDATE: // merchandise update
                // cancelUI runs only inside this branch. A reply that is not a success leaves the
                // screen open with the edited text still in the box.
                if(BaseModel.isSuccess(json)){
                    cancelUI();
                    Intent intent = new Intent();
                    // The returned value is read from the box when the reply arrives, not copied
                    // from the request that was sent.
                    intent.putExtra("value", ActivityHelper.getEditText(this, R.id.et_merchandise_update_desc));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }



    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_update_merchandise_desc_back);
        ivBack.setOnClickListener(this);

        tvSave = (TextView) findViewById(R.id.tx_update_save);
        tvSave.setOnClickListener(this);

        Intent intent = getIntent();
        bundle = intent.getExtras();
        if (bundle != null) {
            // The extra key is "merchantId", but its value is what update sends as the merchandise
            // "id".
            merchandiseId = intent.getStringExtra("merchantId");
            value = intent.getStringExtra("value");
            ActivityHelper.setEditText(this, R.id.et_merchandise_update_desc, value);
        }

        // Without a usable id there is nothing to update, so Save is hidden.
        if ("0".equals(merchandiseId) || merchandiseId == null) {
            tvSave.setVisibility(View.GONE);
        }

    }


    private void showProgressDialog() {
        dialog = new ProgressDialog(this);
        dialog.setMessage("正在更新...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void cancelUI() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_update_merchandise_desc, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void update() {

        // The dialog is shown before the id is checked.
        showProgressDialog();

        if (!"0".equals(merchandiseId) && merchandiseId != null) {

            HTTPParams params = new HTTPParams();
            params.addParam("id", merchandiseId);
            // Only desc comes from the box. The other fields are resent from the extras, so the
            // update carries the whole record with only the description changed, and a missing key
            // sends null.
            params.addParam("desc", ActivityHelper.getEditText(this, R.id.et_merchandise_update_desc));
            params.addParam("name",bundle.getString("name"));
            params.addParam("brand",bundle.getString("brand"));
            params.addParam("price",bundle.getString("price"));
            params.addParam("category",bundle.getString("category"));

            post(params, HTTPRestfulRequest.MERCHANDISE_UPDATE);
        } else {
            finish();
            super.onBackPressed();
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tx_update_save:
                update();
                break;
            case R.id.iv_update_merchandise_desc_back:
                // No setResult precedes this, so the caller receives RESULT_CANCELED and keeps its
                // old description.
                super.onBackPressed();
                break;
        }
    }
}

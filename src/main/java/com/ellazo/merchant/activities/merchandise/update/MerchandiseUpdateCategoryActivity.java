/*
 * Changes the category of one merchandise by choosing from a spinner filled from the server.
 * onCreate reads the id, the current category name ("value") and the category id from the extras,
 * then posts CATEGORY_LIST. afterRequest turns that reply into parallel name and id arrays, and
 * updateCategoryList binds the names to the spinner with the current name preselected. The
 * selection listener keeps category and value in step with the chosen row. Save posts
 * MERCHANDISE_UPDATE with the chosen id and the other fields copied from the extras, and a success
 * reply returns both name and id with RESULT_OK.
 */
package com.ellazo.merchant.activities.merchandise.update;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ellazo.merchant.R;
import com.ellazo.merchant.activities.BaseActivity;
import com.ellazo.merchant.app.AppManager;
import com.ellazo.merchant.models.BaseModel;
import com.ellazo.merchant.models.CategoryList;
import com.ellazo.merchant.network.HTTPParams;
import com.ellazo.merchant.network.HTTPRestfulRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchandiseUpdateCategoryActivity extends BaseActivity implements View.OnClickListener {
    //商品id
    private String merchandiseId;
    /**
     * Launch extras, kept so update can resend name, desc, brand and price unchanged. It is read
     * only after the id check, which can pass only when this was non-null.
     */
    Bundle bundle = null;
    ProgressDialog dialog;


    /**
     * Id of the category picked in the spinner. Until the selection listener runs, it is the
     * merchandise's current category from the extras.
     */
    private String category;
    private ArrayAdapter<String> adapter;
    /**
     * Name of the category currently chosen. It starts as the "value" extra, is the name the
     * spinner preselects, and is what is returned on success.
     */
    String value ;


    private ImageView ivBack;
    private TextView tvSave;


    //下拉列表
    private Spinner spinner;
    /**
     * Names and ids from the same reply, matched by index, so categoryArr[i] is the name of
     * categoryIdArr[i]. The listener relies on both arrays following the spinner's row order.
     */
    private String[] categoryArr;
    private String[] categoryIdArr;
    CategoryList categoryList = new CategoryList();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchandise_update_category);
        AppManager.getAppManager().addActivity(this);

        initView();
        // Runs after initView, so the spinner exists when the list reply arrives. Only page 1 of
        // the categories is requested.
        requestCategories(1);
    }

    @Override
    protected void onRequestFailed(int action, JSONObject json) {
        super.onRequestFailed(action, json);
        cancelUI();

    }

    @Override
    protected void afterRequest(int action, JSONObject json, JSONArray extra) {
        switch (action) {
            // CATEGORY_LIST is the category list request from requestCategories.
            case HTTPRestfulRequest.CATEGORY_LIST: // categories
                categoryList.parseJSON(json);
                // Both arrays are built from the same JSON so that their indexes line up.
                categoryArr = categoryList.parseCategoryArr(json);
                categoryIdArr = categoryList.parseCategoryIdArr(json);
                updateCategoryList();
                break;
            case HTTPRestfulRequest.MERCHANDISE_UPDATE: // merchandise update
                // cancelUI runs only inside this branch, and a reply that is not a success leaves
                // the screen open.
                if(BaseModel.isSuccess(json)){
                    cancelUI();
                    Intent intent = new Intent();
                    // Both the display name and the id are returned, so the caller can show the
                    // name and store the id.
                    intent.putExtra("value",value);
                    intent.putExtra("category", category);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }



    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_update_merchandise_category_back);
        ivBack.setOnClickListener(this);

        tvSave = (TextView) findViewById(R.id.tx_update_save);
        tvSave.setOnClickListener(this);

        spinner = (Spinner)findViewById(R.id.spinner_merchandise_update_category);

        Intent intent = getIntent();
        bundle = intent.getExtras();
        if (bundle != null) {
            merchandiseId = intent.getStringExtra("merchantId");
            value = intent.getStringExtra("value");
            category = intent.getStringExtra("category");

        }

        if ("0".equals(merchandiseId) || merchandiseId == null) {
            tvSave.setVisibility(View.GONE);
        }

    }


    private void updateCategoryList(){
        // If parsing gave no name array, the spinner gets no adapter or listener, and category
        // keeps the value from the extras.
        if (categoryArr != null) {
            adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,categoryArr);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinner.setAdapter(adapter);
            // getPosition looks for value among the names. For example, value "Tea" in
            // ["Food","Drink","Tea"] selects row 2.
            spinner.setSelection(adapter.getPosition(value));

            // Attached after the adapter and selection are set. From here on, each selection
            // rewrites category and value from the arrays.
            spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
        }
    }

    /**查询商品种类 */
    private void requestCategories(int page) {

        // Any page below 1 is sent as 1, and onCreate passes 1.
        if (page < 1) {
            page = 1;
        }

        HTTPParams params = new HTTPParams();

        params.addParam("page", String.valueOf(page));
        post(params, HTTPRestfulRequest.CATEGORY_LIST);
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
        getMenuInflater().inflate(R.menu.menu_merchandise_update_category, menu);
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

        // This is the same id test that hides Save in initView.
        if (!"0".equals(merchandiseId) && merchandiseId != null) {

            HTTPParams params = new HTTPParams();
            params.addParam("id", merchandiseId);
            params.addParam("name",bundle.getString("name"));
            params.addParam("desc",bundle.getString("desc"));
            params.addParam("brand",bundle.getString("brand"));
            params.addParam("price",bundle.getString("price"));
            // category is the id reported by the spinner, or the launch extra if no selection has
            // been reported yet.
            params.addParam("category",category);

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
            case R.id.iv_update_merchandise_category_back:
                // Leaves without calling setResult, so the caller keeps its old category.
                super.onBackPressed();
                break;
        }
    }



    /**
     * Inner class, so it writes directly to the activity's category and value fields that update
     * and afterRequest read.
     */
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, // The AdapterView where the selection happened
                                   View view, // The view within the AdapterView that was clicked
                                   int position, // The position of view in the adapter
                                   long id) { // The row id of the item that is selected

            // position indexes both arrays. For position 2, category becomes categoryIdArr[2] and
            // value becomes categoryArr[2].
            category = categoryIdArr[position];
            value = categoryArr[position];
            Log.d("CategoryList","id:"+category+",name:"+value);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // The AdapterView that now contains no selected item.
        }
    }

}

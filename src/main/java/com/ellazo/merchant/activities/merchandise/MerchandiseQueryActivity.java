/*
 * Lets the user search merchandise by keyword, page through the results and open one result in
 * MerchandiseInfoActivity. Typing shows a search row that echoes the trimmed text. Tapping that
 * row, or the prev or next label, clears merchandiseList, shows a loading dialog and calls
 * queryList, which posts the MERCHANDISE_QUERY action. afterRequest parses the reply into the same
 * merchandiseList the adapter reads, sets the empty alert, the page label and prev/next
 * visibility, then dismisses the dialog and refreshes the list. Each click path calls
 * showProgressDialog before queryList, because afterRequest and onRequestFailed both dismiss the
 * dialog field without a null check.
 */
package com.ellazo.merchant.activities.merchandise;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellazo.merchant.R;
import com.ellazo.merchant.activities.BaseActivity;
import com.ellazo.merchant.app.AppManager;
import com.ellazo.merchant.models.MerchandiseList;
import com.ellazo.merchant.network.HTTPParams;
import com.ellazo.merchant.network.HTTPRestfulRequest;
import com.ellazo.merchant.ui.ActivityHelper;
import com.ellazo.merchant.ui.LoadingDialog;
import com.ellazo.merchant.views.MerchandiseListAdapter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchandiseQueryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code sent with the info page launch, so a result from that page can be told apart
     * from other results.
     */
    public static final int INTENT_REQUEST_INFO = 0x50;
    ListView listView = null;
    /**
     * Built once and shared with merchandiseListAdapter. Rows change only when this instance is
     * cleared or parsed into and updateList is then called, so the field must not be replaced with
     * a new list.
     */
    MerchandiseList merchandiseList = new MerchandiseList();
    MerchandiseListAdapter merchandiseListAdapter;

    private ImageView ivBack;
    private TextView tvSearch,tvPrev,tvNext;
    private EditText etSearch;
    private RelativeLayout rlSearch,rlLoadMore;
    private LoadingDialog dialog;
    private TextView tvAlert;
    /**
     * Page sent by the next query. A new search sets it back to 1, prev and next change it before
     * the request, and queryList raises any value below 1 to 1 without writing it back here.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchandise_query);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView(){
        rlLoadMore = (RelativeLayout)findViewById(R.id.rl_merchandise_query_load_more);
        tvPrev = (TextView)findViewById(R.id.tv_merchandise_query_prev);
        tvNext = (TextView)findViewById(R.id.tv_merchandise_query_next);
        tvNext.setOnClickListener(this);
        tvPrev.setOnClickListener(this);

        tvAlert = (TextView) findViewById(R.id.tv_merchandise_query_alert);
        listView = (ListView)findViewById(R.id.lv_merchandise_search_list);
        merchandiseListAdapter = new MerchandiseListAdapter(getApplicationContext(),merchandiseList);
        listView.setAdapter(merchandiseListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row position is used as an index into getItems because the adapter is backed
                // by this same model. Each value is cast to the type the info page expects, and a
                // value of another type throws ClassCastException here.
                HashMap<String, Object> item = (HashMap<String, Object>) merchandiseList.getItems().get(position);
                Intent intent = new Intent(MerchandiseQueryActivity.this, MerchandiseInfoActivity.class);
                intent.putExtra("id", (String)item.get("id"));
                intent.putExtra("url", (String)item.get("url"));
                intent.putExtra("name", (String) item.get("name"));
                intent.putExtra("brand", (String) item.get("brand"));
                intent.putExtra("desc", (String)item.get("desc"));
                intent.putExtra("price", (String)item.get("price"));
                intent.putExtra("online", (Boolean) item.get("online"));
                intent.putExtra("category", (String)item.get("category"));
                intent.putExtra("categoryName", (String)item.get("categoryName"));
                // Opened for a result under INTENT_REQUEST_INFO rather than with startActivity.
                startActivityForResult(intent, INTENT_REQUEST_INFO);
            }
        });

        ivBack = (ImageView)findViewById(R.id.iv_merchandise_search_back);
        ivBack.setOnClickListener(this);
        rlSearch = (RelativeLayout)findViewById(R.id.rl_merchandise_search);
        rlSearch.setOnClickListener(this);

        tvSearch = (TextView)findViewById(R.id.tv_merchandise_search);
        etSearch = (EditText)findViewById(R.id.et_merchandise_search);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length counts spaces, so text of only spaces still shows the row with an empty
                // label. Tapping it then queries with an empty q, because queryList trims the text
                // too.
                if(s.length()>0){
                    rlSearch.setVisibility(View.VISIBLE);
                    tvSearch.setText(etSearch.getText().toString().trim());
                }else {
                    rlSearch.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    protected void onRequestFailed(int action, JSONObject json) {
        super.onRequestFailed(action, json);
        // Closes the dialog opened before the request, so a failed query does not leave the screen
        // blocked.
        dialog.dismiss();

    }

    @Override
    protected void afterRequest(int action, JSONObject json,JSONArray extra) { switch (action) {
        // MERCHANDISE_QUERY is the action code posted by queryList.
        case HTTPRestfulRequest.MERCHANDISE_QUERY: // merchandise query
            Log.d("MERCHANDISE_QUERY",json.toString());
            // 显示商品信息
            merchandiseList.parseJSON(json);
            // An empty page hides the list and shows the alert, and any other page does the
            // reverse, so after a reply exactly one of the two is visible.
            if(merchandiseList.getItems().size() == 0){
                tvAlert.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }else {
                tvAlert.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            // The paging bar appears only when total is greater than 1. Its label reads as page X
            // of total pages, for example page 2 of 5.
            if( merchandiseList.getTotal()<= 1){
                rlLoadMore.setVisibility(View.GONE);
            }else {
                rlLoadMore.setVisibility(View.VISIBLE);
                ActivityHelper.setTextView(this,R.id.tv_merchandise_query_page_info,"第"+merchandiseList.getPage()+"页/共"+merchandiseList.getTotal()+"页");

                // Tracing page 1 of 3 hides prev and shows next, page 3 of 3 hides next, and page
                // 2 of 3 shows both. This keeps the buttons from asking for a page outside
                // 1..total.
                if(merchandiseList.getPage()==1){
                    tvPrev.setVisibility(View.GONE);
                }else {
                    tvPrev.setVisibility(View.VISIBLE);
                }

                if(merchandiseList.getPage()==merchandiseList.getTotal()){
                    tvNext.setVisibility(View.GONE);
                }else {
                    tvNext.setVisibility(View.VISIBLE);
                }
            }
            // Both steps run only after the model holds the new page, so the adapter redraws from
            // parsed data.
            dialog.dismiss();
            updateList();

            break;
    }
      }

    private void updateList(){
        merchandiseListAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_merchandise_search, menu);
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

    private void showProgressDialog() {
        // Each request makes a new dialog, and the field keeps only the newest one, which is the
        // one afterRequest dismisses. Back cancels it, but a touch outside does not.
        dialog = new LoadingDialog(this, R.style.LoadingDialog);
        dialog.show();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

    }

    //请求商品列表
    protected void queryList(int page){
        if(page<1){page=1;}
        HTTPParams params = new HTTPParams();
        params.addParam("page", String.valueOf(page));
        // The keyword is read from the box at request time. Prev and next therefore use whatever
        // the box holds now, not the text of the search that produced the current page.
        params.addParam("q", etSearch.getText().toString().trim());
        // The reply comes back through afterRequest's MERCHANDISE_QUERY case.
        post(params, HTTPRestfulRequest.MERCHANDISE_QUERY);
    }




    private void loadMoreView(){
        rlLoadMore.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_merchandise_search_back:
                finish();
                super.onBackPressed();
                break;
            case R.id.rl_merchandise_search:
                // The model is cleared and the adapter told before the request, so the list never
                // holds rows the model no longer has.
                merchandiseList.clear();
                updateList();
                showProgressDialog();
                // A new search always starts at page 1, whatever page was shown before.
                pageIndex = 1;
                queryList(pageIndex);
                break;
            case R.id.tv_merchandise_query_prev:
                showProgressDialog();
                // Decremented before the request. Prev is hidden on page 1, so the result is
                // normally at least 1, and queryList raises any lower value to 1 anyway.
                pageIndex-- ;
                merchandiseList.clear();
                updateList();
                queryList(pageIndex);
                break;
            case R.id.tv_merchandise_query_next:
                showProgressDialog();
                // There is no upper clamp here. The next label is hidden on the last page, which
                // keeps pageIndex within total.
                pageIndex++;
                merchandiseList.clear();
                updateList();
                queryList(pageIndex);
                break;
        }

    }



}

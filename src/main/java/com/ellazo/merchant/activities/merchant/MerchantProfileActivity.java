/*
 * Shows a merchant's profile and sends each change the user makes back to the server. onCreate
 * finds the views, shows a loading dialog and posts MERCHANT_PROFILE; afterRequest then fills the
 * merchant model, the text views and a list of TextValueUpdateDialogs, one per editable row. The
 * logo goes through an ImageChooserDialog, the opening hours through TimePicker dialogs and
 * delivery through a two-choice dialog, and each change is posted as MERCHANT_UPDATE through the
 * inherited post. onActivityResult passes every OK result to the chooser and to each dialog, and
 * some returned values cause the profile to be fetched again.
 */
package com.ellazo.merchant.activities.merchant;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ellazo.merchant.R;
import com.ellazo.merchant.activities.BaseActivity;
import com.ellazo.merchant.app.AppManager;
import com.ellazo.merchant.models.BaseModel;
import com.ellazo.merchant.models.Merchant;
import com.ellazo.merchant.network.HTTPParams;
import com.ellazo.merchant.network.HTTPRestfulRequest;
import com.ellazo.merchant.ui.ActivityHelper;
import com.ellazo.merchant.ui.ImageChooserDialog;
import com.ellazo.merchant.ui.LoadingDialog;
import com.ellazo.merchant.ui.TextValueUpdateDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchantProfileActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Filled by parseJSON on every MERCHANT_PROFILE reply. Its id goes with every update request,
     * and onReceiveValue and the logo receiver write its fields directly.
     */
    Merchant merchant = new Merchant();
    ImageChooserDialog icd = null;
    /**
     * Path of the last image taken from the chooser. It stays null until one arrives, and
     * requestMerchantLogoUpdate only attaches a file when it is set.
     */
    String               logo = null;
    private ImageView ivBack;
    private TextView tvName,tvDesc,tvAddress,tvPhone,tvDelivery,tvFreight,tvOrderLimitedPrice,tvDistance,tvStartTime,
        tvEndTime;
    private RelativeLayout rlDelivery;
    /**
     * Set to true in updateProfile when the fetched delivery flag parses as true.
     */
    private boolean deliverySts;
    private int hour, minute;
    /**
     * Rebuilt by updateAfterProfileFetched after each fetch. It is empty until the first reply, so
     * earlier activity results reach only the image chooser.
     */
    private ArrayList<TextValueUpdateDialog> tvList = new ArrayList<TextValueUpdateDialog>();
    /**
     * The same Bundle object is handed to every TextValueUpdateDialog. updateProfile writes the
     * intro, name, phone and address keys into it from the views after each fetch.
     */
    Bundle                 bundle        = new Bundle();
    ProgressDialog dialog = null;
    private LoadingDialog mDialog;
    /**
     * Each row's edit activity is started with one of these codes. onReceiveValue matches the
     * reported value type against the same constants, so they also identify which field changed.
     */
    public static final int INTENT_REQUEST        = 0x30,
        INTENT_REQUEST_NAME                        = 0x31,
        INTENT_REQUEST_DESC                        = 0x32,
        INTENT_REQUEST_PHONE                       = 0x33,
        INTENT_REQUEST_ADDRESS                     = 0x34,
        INTENT_REQUEST_START_TIME = 0x35,
        INTENT_REQUEST_END_TIME = 0x36,
        INTENT_REQUEST_ORDER_LIMITED_PRICE = 0x37,
        INTENT_REQUEST_FREIGHT = 0x38,
        INTENT_REQUEST_DISTANCE = 0x39,
        INTENT_REQUEST_QRCODE = 0x3A;
    /**
     * Kept in a field so that the option handlers in showMyDialog can dismiss the dialog they
     * belong to.
     */
    AlertDialog alertDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_profile);
        // Registers this activity with the app-wide activity manager.
        AppManager.getAppManager().addActivity(this);
        // Must run before requestProfile, because the reply handlers read the views that initView
        // finds.
        initView();
        // The loading dialog is shown before the fetch starts, so both afterRequest (MERCHANT_PROFILE)
        // and onRequestFailed always have a non-null mDialog to dismiss.
        showProgressDialog();
        requestProfile();
    }

    /**
     * show the progress dialog
     */
    private void showProgressDialog() {
        mDialog = new LoadingDialog(this,R.style.LoadingDialog);
        mDialog.show();;
        // Back may dismiss the loading dialog, but touches outside it are ignored. Only onCreate
        // creates it, so later fetches show no new loading dialog.
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);
    }

    private void initView(){
        // Applies the icon font to each listed label.
        for (Integer id : new Integer[]{R.id.tv_right_logo,
                                        R.id.tv_right_name,
                                        R.id.tv_right_address,
                                        R.id.tv_right_delivery,
                                        R.id.tv_right_distance,
                                        R.id.tv_right_end_time,
                                        R.id.tv_right_freight,
                                        R.id.tv_right_intro,
                                        R.id.tv_right_price_limit,
                                        R.id.tv_right_start_time,
                                        R.id.tv_right_phone,
                                        R.id.tv_right_qrcode,
                                        R.id.et_merchant_profile_value_qrcode}) {
            ActivityHelper.setTextViewFont(this,"fontawesome-webfont.ttf",id);
        }
        tvDistance         = (TextView)findViewById(R.id.et_merchant_profile_distance_limit);
        rlDelivery         = (RelativeLayout)findViewById(R.id.rl_merchant_profile_delivery);
        // Bound to the logo ImageView. The image it yields comes back through onActivityResult.
        icd = new ImageChooserDialog(this,R.id.iv_merchant_profile_logo);
        tvName         = (TextView)findViewById(R.id.et_merchant_profile_value_name);
        tvAddress         = (TextView)findViewById(R.id.et_merchant_profile_value_address);
        tvPhone         = (TextView)findViewById(R.id.et_merchant_profile_value_phone);
        tvDesc         = (TextView)findViewById(R.id.et_merchant_profile_value_desc);
        tvEndTime = (TextView)findViewById(R.id.et_merchant_profile_value_end_time);
        tvStartTime = (TextView)findViewById(R.id.et_merchant_profile_value_start_time);
        tvDelivery = (TextView)findViewById(R.id.et_merchant_profile_delivery);
        tvOrderLimitedPrice = (TextView)findViewById(R.id.et_merchant_profile_order_price_limit);
        tvFreight = (TextView)findViewById(R.id.et_merchant_profile_freight);
        ivBack = (ImageView) findViewById(R.id.btn_merchant_profile_back);
        ivBack.setOnClickListener(this);
        // sdf and date are shared by both time dialogs. A positive button sets the hour and minute
        // on this one Date, and the format gives "HH:mm", so hour 9 and minute 5 become "09:05".
        final SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
        final Date date = new Date();
        ActivityHelper.setOnclickCallback(this,R.id.rl_logo,new ActivityHelper.ClickHandler() {
            @Override
            public void onClick(){
                icd.show();
            }
        });

        tvEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MerchantProfileActivity.this);
                LinearLayout ll = (LinearLayout) MerchantProfileActivity.this.getLayoutInflater().inflate( R.layout.time_dialog, null );
                final TimePicker timerPicker = (TimePicker)ll.findViewById( R.id.time_picker );
                timerPicker.setIs24HourView(true);
                // With no time shown, the picker opens at the current hour of day and minute 12.
                if (tvEndTime.getText().toString().trim() == null || "".equals(tvEndTime.getText().toString().trim())){
                    Calendar calendar= Calendar.getInstance();
                    timerPicker.setCurrentMinute(12);
                    timerPicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                }
                else{
                    // Reads the time shown, which the positive button below keeps current, as
                    // "HH:mm".
                    String[] timeStr = tvEndTime.getText().toString().trim().split(":");
                    timerPicker.setCurrentHour(Integer.parseInt(timeStr[0]));
                    timerPicker.setCurrentMinute(Integer.parseInt(timeStr[1]));
                }
                builder.setView( ll );
                builder.setTitle("设置结束营业时间");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        date.setHours(timerPicker.getCurrentHour());
                        date.setMinutes(timerPicker.getCurrentMinute());
                        String time = sdf.format(date);
                        tvEndTime.setText(time);
                        // The new time is shown at once and sent as an update (MERCHANT_UPDATE). The
                        // view is not reverted whatever the reply.
                        updateEndTime(time);
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }
        });
        // Works the same way as the end-time dialog but sends start_time instead.
        tvStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MerchantProfileActivity.this);
                LinearLayout ll = (LinearLayout) MerchantProfileActivity.this.getLayoutInflater().inflate( R.layout.time_dialog, null );
                final TimePicker timerPicker = (TimePicker)ll.findViewById( R.id.time_picker );
                timerPicker.setIs24HourView(true);
                if (tvStartTime.getText().toString().trim() == null || "".equals(tvStartTime.getText().toString().trim())){
                    Calendar calendar= Calendar.getInstance();
                    timerPicker.setCurrentMinute(12);
                    timerPicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                }
                else{
                    // Parses the time shown as "HH:mm".
                    String[] timeStr = tvStartTime.getText().toString().trim().split(":");
                    timerPicker.setCurrentHour(Integer.parseInt(timeStr[0]));
                    timerPicker.setCurrentMinute(Integer.parseInt(timeStr[1]));
                }
                builder.setView( ll );
                builder.setTitle("设置开始营业时间");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        date.setHours(timerPicker.getCurrentHour());
                        date.setMinutes(timerPicker.getCurrentMinute());
                        String time = sdf.format(date);
                        tvStartTime.setText(time);
                        // As with the end time, the view changes first and then only id and
                        // start_time are posted.
                        updateStartTime(time);
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }
        });
        // The delivery row opens the yes/no choice dialog.
        rlDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyDialog();
            }
        });
    }

    private void showMyDialog(){
        alertDialog = new AlertDialog.Builder(this).create();
        // show() comes first because the dialog builds its own content when it is first shown.
        // Setting the custom layout afterwards replaces that content.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.selection_dialog);
        window.findViewById(R.id.ll_title).setVisibility(View.VISIBLE);
        TextView tv_dialog_title = (TextView) window.findViewById(R.id.tv_title);
        tv_dialog_title.setText("订单是否支持配送?");
        TextView tv_content_1 = (TextView) window.findViewById(R.id.tv_content_1);
        tv_content_1.setText("是");
        tv_content_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Each option closes the dialog and then updates the view and the server through
                // requestDeliveryUpdate.
                requestDeliveryUpdate(true);
            }
        });
        TextView tv_content_2 = (TextView) window.findViewById(R.id.tv_content_2);
        tv_content_2.setText("否");
        tv_content_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                requestDeliveryUpdate(false);
            }
        });
    }

    /**
     * 跟新配送状态接口
     * @param deliveryStr
     */
    private void updateDeliveryDesire(String deliveryStr){
        // Posts the merchant id and the given value as MERCHANT_UPDATE. The reply is handled in
        // afterRequest like every other update.
        HTTPParams params = new HTTPParams();
        params.addParam("id", String.valueOf(merchant.id));
        params.addParam("" , deliveryStr);
        post(params, HTTPRestfulRequest.MERCHANT_UPDATE);
    }

    /**
     * 跟新配送费用接口
     * @param freight
     */
    private void updateFreight(String freight){
        // Built like updateDeliveryDesire, with the freight value.
        HTTPParams params = new HTTPParams();
        params.addParam("id", String.valueOf(merchant.id));
        params.addParam("" , freight);
        post(params, HTTPRestfulRequest.MERCHANT_UPDATE);
    }

    /**
     * 更新起送价接口
     */
    private void updateOrderLimitedPrice(String orderLimitedPrice){
        // Built like updateDeliveryDesire, with the minimum order price.
        HTTPParams params = new HTTPParams();
        params.addParam("id", String.valueOf(merchant.id));
        params.addParam("" , orderLimitedPrice);
        post(params, HTTPRestfulRequest.MERCHANT_UPDATE);
    }

    /**
     * 跟新结束营业时间
     * @param time
     */
    private void updateEndTime(String time){
        // Sends only id and end_time, for example id with end_time "18:30". The other profile
        // fields are left out of this request.
        HTTPParams params = new HTTPParams();
        params.addParam("id",String.valueOf(merchant.id));
        params.addParam("end_time", time);
        post(params, HTTPRestfulRequest.MERCHANT_UPDATE);
    }

    /**
     * 更新营业开始时间
     * @param time
     */
    private void updateStartTime(String time){
        HTTPParams params = new HTTPParams();
        params.addParam("id",String.valueOf(merchant.id));
        params.addParam("start_time", time);
        post(params, HTTPRestfulRequest.MERCHANT_UPDATE);
    }

    private TextValueUpdateDialog getTVUD(String  merchantId, int id, int tvId,Class<?> aClass,int requestCode,String value, Bundle bundle){
        // The dialog carries the merchant id, the target text view, the edit activity class, the
        // request code, the current value and the shared bundle. Clicking the row with the given
        // id calls start().
        final TextValueUpdateDialog tvud = new TextValueUpdateDialog(this,merchantId,tvId,aClass,requestCode,value, bundle);
        ActivityHelper.setOnclickCallback(this,id,new ActivityHelper.ClickHandler() {
            @Override
            public void onClick() {
                tvud.start();
            }
        });
        return tvud;
    }

    private void updateAfterProfileFetched(){
        // The dialogs of the last fetch replace the earlier ones; each receives every OK activity
        // result in onActivityResult.
        tvList.clear();
        // The initial values are read from the text views, which updateProfile has just filled.
        // afterRequest therefore calls updateProfile first.
        tvList.add(getTVUD(String.valueOf(merchant.id),R.id.rl_merchant_profile_name,R.id.et_merchant_profile_value_name, MerchantProfileUpdateNameActivity.class,INTENT_REQUEST_NAME,tvName.getText().toString(), bundle));
        tvList.add(getTVUD(String.valueOf(merchant.id),R.id.rl_merchant_profile_phone,R.id.et_merchant_profile_value_phone,MerchantProfileUpdatePhoneActivity.class,INTENT_REQUEST_PHONE,tvPhone.getText().toString(), bundle));
        tvList.add(getTVUD(String.valueOf(merchant.id),R.id.rl_merchant_profile_desc,R.id.et_merchant_profile_value_desc, MerchantProfileUpdateDescActivity.class ,INTENT_REQUEST_DESC,tvDesc.getText().toString(), bundle));
        tvList.add(getTVUD(String.valueOf(merchant.id),R.id.rl_merchant_profile_address,R.id.et_merchant_profile_value_address,MerchantProfileUpdateAddressActivity.class,INTENT_REQUEST_ADDRESS,tvAddress.getText().toString(), bundle));
        tvList.add(getTVUD(String.valueOf(merchant.id),R.id.rl_merchant_profile_order_price_limit,R.id.et_merchant_profile_order_price_limit,MerchantProfileUpdateLimitedPriceActivity.class,INTENT_REQUEST_ORDER_LIMITED_PRICE,tvOrderLimitedPrice.getText().toString(),bundle));
        tvList.add(getTVUD(String.valueOf(merchant.id),R.id.rl_merchant_profile_freight,R.id.et_merchant_profile_freight,MerchantProfileUpdateFreightActivity.class,INTENT_REQUEST_FREIGHT,tvFreight.getText().toString(),bundle));
        tvList.add(getTVUD(String.valueOf(merchant.id),R.id.rl_merchant_profile_distance_limit,R.id.et_merchant_profile_distance_limit, MerchantProfileUpdateDistributionDistanceActivity.class,INTENT_REQUEST_DISTANCE,tvDistance.getText().toString(), bundle));
        // The QR code row gets merchant.logo, or "" when it is null or empty, so the dialog never
        // receives null.
        if (merchant.logo != null && !"".equals(merchant.logo)){
            tvList.add(getTVUD(String.valueOf(merchant.id),R.id.rl_merchant_profile_qrcode,R.id.et_merchant_profile_value_qrcode, MerchantProfileQRCodeActivity.class,INTENT_REQUEST_QRCODE,merchant.logo,bundle));
        }
        else{
            tvList.add(getTVUD(String.valueOf(merchant.id),R.id.rl_merchant_profile_qrcode,R.id.et_merchant_profile_value_qrcode, MerchantProfileQRCodeActivity.class,INTENT_REQUEST_QRCODE,"",bundle));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_merchant_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action. Other items go to the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Action MERCHANT_PROFILE fetches the profile. The result is handled in afterRequest.
     */
    protected void requestProfile(){
        // The request carries no parameters. The merchant, including its id, is learned from the
        // reply.
        HTTPParams params = new HTTPParams();
        post(params, HTTPRestfulRequest.MERCHANT_PROFILE);
    }

    @Override
    protected void onRequestFailed(int action,JSONObject json){
        super.onRequestFailed(action, json);
        // Runs for any failed action, including MERCHANT_UPDATE, and closes the loading dialog
        // created in onCreate.
        mDialog.dismiss();
    }

    @Override
    protected void afterRequest(int action,JSONObject json, JSONArray extra){
    	switch(action){
	        case HTTPRestfulRequest.MERCHANT_PROFILE:
	            // parseJSON overwrites the model, so values set locally by onReceiveValue are
	            // replaced by what the server returns.
	            merchant.parseJSON(json);
	            updateProfile();
	            updateAfterProfileFetched();
                mDialog.dismiss();
	            break;
	        // MERCHANT_UPDATE is shared by every update request. A reply of either kind leaves the
	        // screen as it is.
	        case HTTPRestfulRequest.MERCHANT_UPDATE:
                if (BaseModel.isSuccess(json)) {

                }
	            break;
    	}
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK){
            // Every OK result is first offered, with its request code, to the image chooser and
            // then to each dialog in tvList.
            icd.handleRequestEnd(requestCode,intent, new ImageChooserDialog.FileReceiver() {
                @Override
                public void onFileReceived(String filename){
                    // The chosen path is stored both in logo and in the model before the upload
                    // reads it.
                    logo = filename;
                    merchant.logo = filename;
                    requestMerchantLogoUpdate();
                }
            });
            for (int i = 0; i < tvList.size();i++){
                TextValueUpdateDialog tvud = tvList.get(i);
                tvud.handleRequestEnd(requestCode,intent, new TextValueUpdateDialog.ValueReceiver() {
                    @Override
                    public void onValue(int valueType,String value){
                        onReceiveValue( valueType, value );
                    }
                });
            }
        }
    }

    public void onReceiveValue( int type,String value ) {
        // Only name, description, phone and address are handled. Any other type, such as price,
        // freight, distance or QR code, does nothing here. Each handled case sets the model field
        // and then fetches the whole profile again; for example, type 0x31 sets merchant.name,
        // posts MERCHANT_PROFILE, and the reply refills the views and rebuilds tvList.
        switch (type){
            case INTENT_REQUEST_NAME:
                merchant.name = value;
                requestProfile();
                break;
            case INTENT_REQUEST_DESC:
                merchant.desc = value;
                requestProfile();
                break;
            case INTENT_REQUEST_PHONE:
                merchant.phone = value;
                requestProfile();
                break;
            case INTENT_REQUEST_ADDRESS:
                merchant.address = value;
                requestProfile();
                break;
        }
    }

    public void updateProfile(){
        // The remote logo image is loaded only when the model has one. Otherwise the view keeps
        // its current image.
        if(merchant.logo != null){
            ActivityHelper.setRemoteImage(this,R.id.iv_merchant_profile_logo,merchant.logo);
        }
        ActivityHelper.setTextView(this,R.id.et_merchant_profile_value_desc,merchant.desc);
        ActivityHelper.setTextView(this,R.id.et_merchant_profile_value_name,merchant.name);
        ActivityHelper.setTextView(this,R.id.et_merchant_profile_value_phone,merchant.phone);
        ActivityHelper.setTextView(this,R.id.et_merchant_profile_value_address,merchant.address);
        ActivityHelper.setTextView(this,R.id.et_merchant_profile_value_start_time,merchant.startTime);
        ActivityHelper.setTextView(this,R.id.et_merchant_profile_value_end_time,merchant.endTime);
        ActivityHelper.setTextView(this,R.id.et_merchant_profile_distance_limit,merchant.distance);
        ActivityHelper.setTextView(this,R.id.et_merchant_profile_order_price_limit,merchant.deliveryLimited);
        ActivityHelper.setTextView(this,R.id.et_merchant_profile_freight,merchant.freight);
        // parseBoolean yields true only for the text "true" in any letter case. For example "TRUE"
        // gives true, while "1", "yes" or null give false.
        boolean deliveryStatus = Boolean.parseBoolean(merchant.delivery);
        if (deliveryStatus){
            ActivityHelper.setTextView(this, R.id.et_merchant_profile_delivery, "是");
            deliverySts = true;
            findViewById(R.id.ll_delivery).setVisibility(View.VISIBLE);
        }else{
            ActivityHelper.setTextView(this, R.id.et_merchant_profile_delivery, "否");
            // INVISIBLE hides the delivery details but keeps their space in the layout.
            findViewById(R.id.ll_delivery).setVisibility(View.INVISIBLE);
        }
        // The bundle is filled from the views just set, so it holds the fetched values rather than
        // the raw model fields.
        bundle.putString("intro", tvDesc.getText().toString());
        bundle.putString("name", tvName.getText().toString());
        bundle.putString("phone", tvPhone.getText().toString());
        bundle.putString("address", tvAddress.getText().toString());
    }

    //更新配送状态
    protected void requestDeliveryUpdate(boolean delivery){
        // Sends id, name, phone, address and intro from the current views along with delivery
        // "true" or "false".
        HTTPParams params = new HTTPParams();
        params.addParam("id", String.valueOf(merchant.id));
        params.addParam("name",tvName.getText().toString());
        params.addParam("phone",tvPhone.getText().toString());
        params.addParam("address",tvAddress.getText().toString());
        params.addParam("intro",tvDesc.getText().toString());
        // The label and the visibility of the delivery details change before the request is
        // posted, whatever the reply turns out to be.
        if (delivery) {
            ActivityHelper.setTextView(this, R.id.et_merchant_profile_delivery, "是");
            findViewById(R.id.ll_delivery).setVisibility(View.VISIBLE);
            params.addParam("delivery", "true");
        }
        else {
            params.addParam("delivery","false");
            findViewById(R.id.ll_delivery).setVisibility(View.INVISIBLE);
            ActivityHelper.setTextView(this, R.id.et_merchant_profile_delivery, "否");
        }
        post(params, HTTPRestfulRequest.MERCHANT_UPDATE);
    }

    protected void requestMerchantLogoUpdate(){
        // Sends the text fields and both times from the views, so the upload also rewrites those
        // fields with what is shown.
        HTTPParams params = new HTTPParams();
        params.addParam("id", String.valueOf(merchant.id));
        params.addParam("name",tvName.getText().toString());
        params.addParam("phone",tvPhone.getText().toString());
        params.addParam("address",tvAddress.getText().toString());
        params.addParam("intro",tvDesc.getText().toString());
        params.addParam("start_time",tvStartTime.getText().toString());
        params.addParam("end_time",tvEndTime.getText().toString());
        Log.d("profile logo id", String.valueOf(merchant.id));
        // A file is attached only when a path was chosen and a file exists there. Otherwise the
        // request goes out with the text fields alone.
        if (logo != null){
            File outFile;
            Bitmap bitmap = getImage(logo);
            BufferedOutputStream bos;
            outFile = new File(logo);
            if (outFile.exists()) {
                // re-encode the chosen image as JPEG before uploading
                try {
                    bos = new BufferedOutputStream(new FileOutputStream(outFile));
                    // Overwrites the chosen file in place with a JPEG at quality 80. addFile then
                    // attaches the rewritten file.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                    bos.flush();
                    bos.close();
                    // Frees the bitmap's pixels once it has been written, so the bitmap must not
                    // be drawn or used after this.
                    bitmap.recycle();
                } catch (IOException e) {

                }
                params.addFile("logo", logo);
            }
        }

        Log.d("MerchantProfile", "id:" + String.valueOf(merchant.id) + ",name:" + tvName.getText().toString() +
                ",phone:" + tvPhone.getText().toString() + ",address:" + tvAddress.getText().toString() +
                ",intro:" + tvDesc.getText().toString() + ",logo:" + logo);
        Log.d("USERPROFILE", "merchant image" + logo.length());
        post(params, HTTPRestfulRequest.MERCHANT_UPDATE);
    }

	@Override
	public void onClick(View v) {
		// initView registers this listener only on the back button, so only its id is matched
		// here.
		switch(v.getId()){
		case R.id.btn_merchant_profile_back:
			finish();
			super.onBackPressed();
			break;
		}
	}

}

/*
 * Logs a shop user in with a phone number and password against the login interface. On success it
 * stores the returned token and shop fields in preferences, then replaces itself with the main
 * screen. onCreate blanks "username", while "username2" keeps the last successful login so the
 * field can be prefilled. A touch outside the focused text field hides the soft keyboard and
 * re-centres the form container. Register opens a separate screen and forget-password opens a
 * phone dialog.
 */
package cn.com.talrenor.changxingbang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.talrenor.changxingbang.R;
import cn.com.talrenor.changxingbang.base.BaseActivity;
import cn.com.talrenor.changxingbang.utils.DialogUtils;
import cn.com.talrenor.changxingbang.utils.PreferenceUtils;
import cn.com.talrenor.changxingbang.utils.RequestParamsUtils;
import cn.com.talrenor.changxingbang.utils.StringUtils;
import cn.com.talrenor.changxingbang.utils.T;

import com.anjoyo.net.AsyncHttpClient;
import com.anjoyo.net.JsonHttpResponseHandler;
import com.anjoyo.net.RequestParams;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private EditText mUserNameEdit, mPasswordEdit;
	private TextView mRegisterTxt, mLoginTxt, mForgetTxt;
	
	private RelativeLayout relayout,main;
	boolean isUP=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// "username" is blanked each time this screen is created; a successful login writes it
		// back.
		PreferenceUtils.setPrefString(mContext, "username", "");
		init();
	}
	/**
	 * 初始化
	 */
	private void init(){
		main=(RelativeLayout)findViewById(R.id.main);
		mRegisterTxt = (TextView) findViewById(R.id.register);
		mLoginTxt = (TextView) findViewById(R.id.login);
		mForgetTxt = (TextView) findViewById(R.id.forget);
		mUserNameEdit = (EditText) findViewById(R.id.username);
		mPasswordEdit = (EditText) findViewById(R.id.password);
		
		// "username2" is not cleared above, so the last user to log in is filled in here.
		String userName2=PreferenceUtils.getPrefString(mContext, "username2", "");
		if (StringUtils.isNotEmpty(userName2)){
			mUserNameEdit.setText(userName2);
		}
		
		
		mLoginTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = mUserNameEdit.getText().toString();
				String password = mPasswordEdit.getText().toString();
				// Both fields only have to be non-empty before a request is sent; nothing else is
				// checked here.
				if (StringUtils.isNotEmpty(username)&&StringUtils.isNotEmpty(password)){
					login(username, password);
				}else{
					T.showShort(mContext, "手机号或密码不能为空");
				}
			}
		});
		mRegisterTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, RegisterActivity.class);
				startActivity(intent);
			}
		});
		mForgetTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtils.showPhoneDialog(LoginActivity.this);
			}
		});
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	       // Runs the check only on ACTION_DOWN, and always passes the event on so the touched
	       // view still receives it.
	       if (ev.getAction() == MotionEvent.ACTION_DOWN) {
	           View v = getCurrentFocus();
	           if (isShouldHideKeyboard(v, ev)) {   
	               hideKeyboard(v.getWindowToken());   
	           }
	       }
	       return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true when the focused view is an EditText and the touch lies outside its rectangle
	 * in window coordinates. Example: with the field at left 40, top 300, width 600 and height
	 * 100, a touch at (700, 350) falls outside x 40..640, so the result is true.
	 */
	private boolean isShouldHideKeyboard(View v, MotionEvent event) {
	   if (v != null && (v instanceof EditText)) {  
	       int[] l = { 0, 0 };  
	       v.getLocationInWindow(l);  
	       int left = l[0], top = l[1], bottom = top + v.getHeight(),  
	       right = left + v.getWidth();

	      // The comparisons are strict, so a touch exactly on an edge counts as outside.
	      return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
	   }
	  return false;
	}
	// 获取InputMethodManager，隐藏软键盘
	private void hideKeyboard(IBinder token){
	   if (token != null){
	       InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
	   }
	   // main becomes full width and content height, centred in its parent.
	   RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);  
	   lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);  
	   main.setLayoutParams(lp);
	}
	/**
	 * 登陆
	 * @param username
	 * @param password
	 */
	private void login(final String username,final String password){
		// The username and password are sent as request parameters of a GET to the login
		// interface.
		RequestParams requestParams = RequestParamsUtils.getRequestParams(mContext, R.string.interface_get_login, username,password);
		AsyncHttpClient client = new AsyncHttpClient();
		DialogUtils.showProgressDia(mContext, "正在登录", client);
		if (!isDestroy){
			client.get(getString(R.string.interface_get_login), requestParams, new JsonHttpResponseHandler() {
				public void onStart() {
					super.onStart();
				};
				public void onSuccess(JSONObject response) {
					DialogUtils.closeProgressDia();
					// For any state other than 1, only the progress dialog closes and no message
					// is shown.
					if(response.optInt("state")==1){
						
						PreferenceUtils.setPrefString(mContext, "acctoken", response.optString("acctoken"));
						
						// Copies the fields of the "shop" object into preferences; the "id" saved
						// here is the uid the settlement list sends.
						JSONObject object=response.optJSONObject("shop");
						PreferenceUtils.setPrefString(mContext, "shopname", object.optString("shop_name"));//商铺名字
						PreferenceUtils.setPrefString(mContext, "username", username);
						PreferenceUtils.setPrefString(mContext, "username2", username);
						PreferenceUtils.setPrefString(mContext, "shoplogo", object.optString("logo"));
						PreferenceUtils.setPrefString(mContext, "hot", object.optString("hot"));
						PreferenceUtils.setPrefString(mContext, "id", object.optString("id"));
						PreferenceUtils.setPrefString(mContext, "shopid", object.optString("shop_id"));//商铺ID
						
						PreferenceUtils.setPrefString(mContext, "nikeName", object.optString("nick"));
						PreferenceUtils.setPrefString(mContext, "hourstart", object.optString("hour_start"));
						PreferenceUtils.setPrefString(mContext, "hourend", object.optString("hour_end"));

						Intent intent=new Intent(mContext, MainActivity.class);
						startActivity(intent);
						// Closes the login screen so that Back from the main screen does not
						// return to it.
						finish();
					}
				};
				public void onFailure(Throwable error) {
					// A network failure closes the dialog and shows a toast, and the entered
					// fields stay as they are.
					DialogUtils.closeProgressDia();
					T.showShort(mContext, "网络异常，请稍后重试");
				};
			});
		}
	}
}

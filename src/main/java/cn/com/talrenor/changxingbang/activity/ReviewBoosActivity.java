/*
 * Lets the user write a reply to one review and posts it with the user id from preferences and the
 * review's "id" extra. A counter under the text box shows how many characters are left. On
 * success, the reply text and the "position" extra that launched this screen are returned with
 * result code 101, which ReviewActivity uses to update that row in place. An expired login sends
 * the user to the login screen instead.
 */
package cn.com.talrenor.changxingbang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.talrenor.changxingbang.R;
import cn.com.talrenor.changxingbang.base.BaseActivity;
import cn.com.talrenor.changxingbang.utils.BusinessUtils;
import cn.com.talrenor.changxingbang.utils.DialogUtils;
import cn.com.talrenor.changxingbang.utils.PreferenceUtils;
import cn.com.talrenor.changxingbang.utils.RequestParamsUtils;
import cn.com.talrenor.changxingbang.utils.StringUtils;
import cn.com.talrenor.changxingbang.utils.T;

import com.anjoyo.net.AsyncHttpClient;
import com.anjoyo.net.JsonHttpResponseHandler;
import com.anjoyo.net.RequestParams;

import org.json.JSONObject;

public class ReviewBoosActivity extends BaseActivity {
	private TextView num;
	private EditText editText;
	private TextView submit;
	private LinearLayout top;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review_boos);
		initView();
	}

	private void initView() {
		top = (LinearLayout) findViewById(R.id.top);
		BusinessUtils.showLeftAndTitle(mContext, top, "回复商家");
		editText = (EditText) findViewById(R.id.edittext);
		num = (TextView) findViewById(R.id.feedback_number);
		submit = (TextView) findViewById(R.id.submit);
		// The counter is refreshed on every edit; for example, 12 typed characters show "38/50".
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The layout's maxLength keeps the text at 50 characters at most, so the counter
				// runs from 50/50 down to 0/50.
				num.setText(50 - s.length() + "/50");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = editText.getText().toString().trim();
				// Blank or whitespace-only text does nothing: no request is sent and no message is
				// shown.
				if (StringUtils.isNotEmpty(content)) {
					// The launching intent must carry an "id" extra; it is read at click time, not
					// in onCreate.
					submit(PreferenceUtils.getPrefString(mContext, "id", ""),
							getIntent().getExtras().getString("id"), content);
				}
			}
		});
	}

	/**
	 * content is final so the handler can return it; it is the trimmed text, as sent.
	 */
	private void submit(String uid, String id, final String content) {
		RequestParams params = RequestParamsUtils.getRequestParams(mContext,
				R.string.interface_get_putReview3, uid, id, content);
		AsyncHttpClient client = new AsyncHttpClient();
		DialogUtils.showProgressDia(mContext, "正在提交", client);
		if (isDestroy) {
			return;
		}
		client.get(getString(R.string.interface_get_putReview3), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(JSONObject response) {
						DialogUtils.closeProgressDia();
						if (response.optInt("state") == 1) {
							T.showShort(mContext, "回复成功");

							// This intent serves only as result data for setResult. Code 101
							// matches the check in ReviewActivity.onActivityResult, and "position"
							// is passed through from this screen's own extras.
							Intent intent = new Intent(mContext,
									ReviewActivity.class);
							intent.putExtra("position", getIntent().getExtras()
									.getInt("position"));
							intent.putExtra("content", content);
							setResult(101, intent);
							finish();
						} else if (response.optInt("state") == -1) {
							T.showShort(mContext, "登录失效，请重新登录");
							Intent intent = new Intent(mContext,
									LoginActivity.class);
							PreferenceUtils
									.setPrefString(mContext, "username", "`");
							startActivity(intent);
							finish();
						}

					}

					@Override
					public void onFailure(Throwable error) {
						DialogUtils.closeProgressDia();
						// After a network failure the typed text stays, so the user can submit
						// again.
						T.showShort(mContext, "网络异常，请稍后重试");
					}
				});
	}

}

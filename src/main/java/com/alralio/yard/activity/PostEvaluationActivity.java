/*
 * Posts one evaluation. onCreate reads the order id and shows the yard name. onClick checks the
 * rating and the text. postEvaluation then sends them with the stored user id, keeping the submit
 * button disabled until the server answers.
 */
package com.alralio.yard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alralio.yard.R;
import com.alralio.yard.utils.RequestMethondUtils;
import com.alralio.yard.utils.SharePreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * Evaluation of the order in the "orderId" extra (yard name in "yardname"): a star rating and a
 * text, posted to the server. Success finishes with RESULT_OK.
 */
public class PostEvaluationActivity extends BaseActivity {
	private ImageButton mBack;
	private TextView mTitle;//小院名称
	private RatingBar mRatingBar;//星级
	private EditText mMessage;//评价内容
	private Button mSubmit;
	private long orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_evaluation);
		// Without the extra the id is 0, and that value is still sent.
		orderId = getIntent().getLongExtra("orderId", 0);
		initView();
		setListener();
		// A missing yardname extra gives null, which the TextView shows as empty text.
		mTitle.setText(getIntent().getStringExtra("yardname"));
	}

	private void initView() {
		mBack = (ImageButton) findViewById(R.id.post_evaluation_back);
		mTitle = (TextView) findViewById(R.id.post_evaluation_title);
		mRatingBar = (RatingBar) findViewById(R.id.post_evaluation_ratingbar);
		mMessage = (EditText) findViewById(R.id.post_evaluation_message);
		mSubmit = (Button) findViewById(R.id.post_evaluation_submit);
	}

	private void setListener() {
		mBack.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PostEvaluationActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PostEvaluationActivity");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.post_evaluation_back:
			finish();
			break;
		case R.id.post_evaluation_submit:
			// getRating returns a float and the cast drops the fraction: 0.5 becomes 0 and is
			// refused, and 3.5 becomes 3.
			if ((int) mRatingBar.getRating() < 1) {
				Toast.makeText(this, "请选择星级！", Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(mMessage.getText().toString().trim())) {
				Toast.makeText(this, "请输入评价内容！", Toast.LENGTH_LONG).show();
			} else {
				postEvaluation();
			}
			break;
		}
		super.onClick(v);
	}

	//提交评价
	private void postEvaluation() {
		mSubmit.setEnabled(false);
		// The same truncated star count is sent, so a 3.5 rating posts 3.
		RequestMethondUtils.postEvaluation(SharePreferenceUtils.getInstance(this).getUserId(), orderId,
				(int) mRatingBar.getRating(), mMessage.getText().toString().trim(),
				new RequestMethondUtils.CallBack() {

					@Override
					public void onSuccess(JSONObject response) {
						// Enabled again before the code check, so a refused post can be retried; a
						// success then closes the page.
						mSubmit.setEnabled(true);
						switch (response.optInt("code", 0)) {
						case 1:
							Toast.makeText(PostEvaluationActivity.this, "评价成功！", Toast.LENGTH_LONG).show();
							// The caller receives RESULT_OK with an empty Intent.
							setResult(RESULT_OK, new Intent());
							finish();
							break;
						default:
							Toast.makeText(PostEvaluationActivity.this, response.optString("message", ""),
									Toast.LENGTH_LONG).show();
							break;
						}
					}

					@Override
					public void onFailure() {
						// The typed text is kept for another try.
						mSubmit.setEnabled(true);
						Toast.makeText(PostEvaluationActivity.this, "请求网络失败！", Toast.LENGTH_LONG).show();
					}
				});
	}
}

/*
 * Logs the user in: a button tap posts the typed name and password as a form, and the OkHttp
 * callback hands the outcome to the handler. It sends message 1 with the parsed JSON, or message 2
 * for any failure. On success the handler saves the token pair and uid and closes the screen;
 * otherwise it shows a toast and leaves any stored session untouched.
 */
package activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wurenxiangwo.xiaoxueyuwen.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import utils.GetToken;
import utils.GetUid;

/**
 * 登录页
 */
public class MainActivity extends Activity {
	@BindView(R.id.login_username)
	EditText loginUsername;
	@BindView(R.id.login_password)
	EditText loginPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ButterKnife.bind(this);
		setTitle("登录");
	}

	@OnClick(R.id.login_button)
	public void onViewClicked(View view) {
		String url = "https://api.example/api/v1/Oauth/authorize";
		RequestBody body = new FormBody.Builder().add("login", loginUsername.getText().toString())
				.add("password", loginPassword.getText().toString()).build();
		OkHttpClient okHttpClient = new OkHttpClient();
		Request requset = new Request.Builder().url(url).post(body).build();
		Call call = okHttpClient.newCall(requset);
		// enqueue returns at once and the callbacks run on an OkHttp worker thread, which is why
		// results reach the UI only through the handler.
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					JSONObject jsonObject = new JSONObject(response.body().string());
					// A missing or non-numeric status makes getInt throw, and the catch below
					// turns that into the same failure message as a status other than 1.
					if (jsonObject.getInt("status") == 1) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = jsonObject;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(2);
				}
			}
		});
	}

	//创建Handler对象，用作接收消息
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					JSONObject jsonObject = (JSONObject) msg.obj;
					// optString and optInt give an empty string and 0 for absent keys, the same
					// values the getters return when nothing was saved.
					GetToken.setFirst(MainActivity.this, jsonObject.optString("oauth_token"),
							jsonObject.optString("oauth_token_secret"));
					GetUid.setFirst(MainActivity.this, jsonObject.optInt("uid"));
					finish();
					break;
				case 2:
					Toast.makeText(MainActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
}

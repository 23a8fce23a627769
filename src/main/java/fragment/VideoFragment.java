/*
 * Works the same way as PlayTheVideoFragment, for a different layout. Six image tiles each send an
 * iqiyi page URL to the parsing service; on success VideoViewActivity opens with the returned
 * address as videoName, and on network failure a toast is shown. One more tile opens
 * LearningTheWordActivity with a title and an index key. The request result flows from the OkHttp
 * worker thread to mhandler.
 */
package fragment;

import activity.LearningTheWordActivity;
import activity.VideoViewActivity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.wurenxiangwo.xiaoxueyuwen.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class VideoFragment extends Fragment {
	private View view;
	Unbinder unbinder;
	private Intent intent;
	private String requesturl;
	private String courseUrl;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_video, container, false);
		// Connects the @OnClick handler to this layout's views; onDestroyView calls unbind on the
		// result.
		unbinder = ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unbinder.unbind();
	}

	@OnClick({R.id.shipin_image1, R.id.shipin_image2, R.id.shipin_image3, R.id.shipin_image4, R.id.shipin_image5, R.id.shipin_image6, R.id.gengduo})
	public void onViewClicked(View view) {
		// Six cases hand a page URL to getCourseUrl and ignore what it returns; only gengduo opens
		// a screen directly.
		switch (view.getId()) {
			case R.id.gengduo:
				intent = new Intent(getActivity(), LearningTheWordActivity.class);
				intent.putExtra("title", "热门推荐");
				intent.putExtra("index", "JTOneChinese2");
				startActivity(intent);
				break;
			case R.id.shipin_image1:
				//视频1
				getCourseUrl("http://www.iqiyi.com/w_19rwlfgndx.html?list=19rrlbe8qy");
				break;
			case R.id.shipin_image2:
				//视频2
				getCourseUrl("http://www.iqiyi.com/w_19rwf2ju6h.html?list=19rrlbe8qy");
				break;
			case R.id.shipin_image3:
				//视频3
				getCourseUrl("http://www.iqiyi.com/w_19rwdofnil.html?list=19rrlbe8qy");
				break;
			case R.id.shipin_image4:
				//视频4
				getCourseUrl("http://www.iqiyi.com/w_19rwh455w5.html?list=19rrlbe8qy");
				break;
			case R.id.shipin_image5:
				//视频5
				getCourseUrl("http://www.iqiyi.com/w_19rwfwisrd.html?list=19rrlbe8qy");
				break;
			case R.id.shipin_image6:
				//视频6
				getCourseUrl("http://www.iqiyi.com/w_19ruto5hqd.html?list=19rrlbe8qy");
				break;
		}
	}

	/**
	 * 获取视频地址方法
	 */
	public String getCourseUrl(String urls) {
		//请求网址
		//拼接url
		String url = "https://api.videoparser.example/parse/url?purl=" + urls;
		//创建okhttpclient对象
		OkHttpClient okHttpClient = new OkHttpClient();
		//创建Request
		final Request requset = new Request.Builder().url(url).build();
		//创建call
		Call call = okHttpClient.newCall(requset);
		// Callbacks run off the UI thread, so both outcomes are posted to mhandler as a message
		// code.
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				mhandler.sendEmptyMessage(1);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Any parse or cast error is only logged, so the user gets no message for a bad
				// reply.
				try {
					//获取服务端返回的json数据
					String responseString = response.body().string();
					//解析json数据
					JSONObject jsonObject = new JSONObject(responseString);
					// The value must be a JSON string, or the cast throws into the catch above.
					requesturl = (String) jsonObject.get("data");
					Message msg = new Message();
					msg.obj = requesturl;
					msg.what = 2;
					mhandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Holds the address from an earlier response, or null, since this request is still in
		// flight.
		return requesturl;
	}

	private void skipActiviy(String videoName) {
		intent = new Intent(getActivity(), VideoViewActivity.class);
		intent.putExtra("videoName", videoName);
		startActivity(intent);
	}

	//创建Handler对象，用作接收消息
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Skips messages that arrive once the fragment is detached, since getActivity would
			// give no context for the toast or intent.
			if (getActivity() == null) return;
			switch (msg.what) {
				case 1:
					//获取服务器响应失败
					Toast.makeText(getActivity(), "获取失败", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					courseUrl = (String) msg.obj;
					//把课程地址传给VideoViewActivity,并跳转
					skipActiviy(courseUrl);
					break;
			}
		}
	};
}

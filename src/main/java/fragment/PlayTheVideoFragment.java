/*
 * Shows course tiles: ten of them turn an iqiyi page URL into a playable address through a parsing
 * web service, and seven open LearningTheWordActivity with a title and an index key. The lookup
 * runs on an OkHttp worker thread and reports back through mhandler. Message 1 shows a failure
 * toast. Message 2 carries the parsed "data" string, which skipActiviy passes to VideoViewActivity
 * as the videoName extra. ButterKnife wires the click handler in onCreateView, and onDestroyView
 * releases it.
 */
package fragment;

import activity.LearningTheWordActivity;
import activity.VideoViewActivity;

import android.annotation.SuppressLint;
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

@SuppressLint("ValidFragment")
public class PlayTheVideoFragment extends Fragment {


	Unbinder unbinder;
	private View view;
	/**
	 * Shared by every click branch and by skipActiviy; each use replaces it with a new Intent
	 * before startActivity, so no extras carry over between clicks.
	 */
	private Intent intent;
	private String courseUrl;
	/**
	 * Written on the OkHttp worker thread in onResponse and read on the calling thread when
	 * getCourseUrl returns.
	 */
	private String requesturl;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_playthevideo, container, false);
		// Binds the @OnClick method below to views in this layout; the Unbinder is kept so
		// onDestroyView can release the binding.
		unbinder = ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the click bindings so views of the destroyed layout no longer call into the
		// fragment; this relies on onCreateView having set unbinder first.
		unbinder.unbind();
	}


	/**
	 * All seventeen ids share one handler, and the switch gives each id its own case.
	 */
	@OnClick({R.id.fabu_rl1, R.id.fabu_rl2, R.id.fabu_rl3, R.id.fabu_rl4, R.id.remen_ll1, R.id.remen_ll2,
			R.id.remen_ll3, R.id.zhidao_ll1, R.id.zhidao_ll2, R.id.zhidao_ll3, R.id.playthevideo_shizi,
			R.id.playthevideo_yuedu, R.id.playthevideo_pinyin, R.id.playthevideo_kouyu, R.id.gengduo1,
			R.id.gengduo2, R.id.gengduo3})
	public void onViewClicked(View view) {
		// Video cases pass a page URL to getCourseUrl and ignore its return value, because the
		// player opens later from mhandler. List cases send a display title and an index key to
		// LearningTheWordActivity.
		switch (view.getId()) {
			case R.id.fabu_rl1:
				//视频1
				getCourseUrl("http://www.iqiyi.com/v_19rrkpraac.html");
				break;
			case R.id.fabu_rl2:
				//视频2
				getCourseUrl("http://www.iqiyi.com/v_19rrkpngh8.html");
				break;
			case R.id.fabu_rl3:
				//视频3
				getCourseUrl("http://www.iqiyi.com/v_19rrkpn850.html");
				break;
			case R.id.fabu_rl4:
				//视频4
				getCourseUrl("http://www.iqiyi.com/v_19rrkdsxt8.html");
				break;
			case R.id.remen_ll1:
				//视频5
				getCourseUrl("http://www.iqiyi.com/v_19rrjuswe8.html?list=19rrkmzwa2");
				break;
			case R.id.remen_ll2:
				//视频6
				getCourseUrl("http://www.iqiyi.com/v_19rrjusu30.html?list=19rrkmzwa2");
				break;
			case R.id.remen_ll3:
				//视频7
				getCourseUrl("http://www.iqiyi.com/v_19rrjusugw.html?list=19rrkmzwa2");
				break;
			case R.id.zhidao_ll1:
				getCourseUrl("http://www.iqiyi.com/w_19rt5v2izd.html?list=19rrle613u");
				break;
			case R.id.zhidao_ll2:
				getCourseUrl("http://www.iqiyi.com/w_19rz78jv39.html?list=19rrle613u");
				break;
			case R.id.zhidao_ll3:
				getCourseUrl("http://www.iqiyi.com/w_19ruy66yj1.html?list=19rrle613u");
				break;
			case R.id.playthevideo_shizi:
				intent = new Intent(getActivity(), LearningTheWordActivity.class);
				intent.putExtra("title", "识字");
				intent.putExtra("index", "firstGrageLanguage10");
				startActivity(intent);
				break;
			case R.id.playthevideo_yuedu:
				intent = new Intent(getActivity(), LearningTheWordActivity.class);
				intent.putExtra("title", "阅读");
				intent.putExtra("index", "firstGrageLanguage11");
				startActivity(intent);
				break;
			case R.id.playthevideo_pinyin:
				intent = new Intent(getActivity(), LearningTheWordActivity.class);
				intent.putExtra("title", "拼音");
				intent.putExtra("index", "firstGrageLanguage12");
				startActivity(intent);
				break;
			case R.id.playthevideo_kouyu:
				intent = new Intent(getActivity(), LearningTheWordActivity.class);
				intent.putExtra("title", "口语");
				intent.putExtra("index", "firstGrageLanguage13");
				startActivity(intent);
				break;
			case R.id.gengduo1:
				intent = new Intent(getActivity(), LearningTheWordActivity.class);
				intent.putExtra("title", "热门推荐");
				intent.putExtra("index", "firstGrageLanguage14");
				startActivity(intent);
				break;
			case R.id.gengduo2:
				intent = new Intent(getActivity(), LearningTheWordActivity.class);
				intent.putExtra("title", "最新发布");
				intent.putExtra("index", "JTOneChinese1");
				startActivity(intent);
				break;
			case R.id.gengduo3:
				intent = new Intent(getActivity(), LearningTheWordActivity.class);
				intent.putExtra("title", "名师指导");
				intent.putExtra("index", "JTOneChinese4");
				startActivity(intent);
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
		// enqueue returns at once and runs the callbacks on an OkHttp worker thread, so UI work is
		// posted to mhandler instead of being done here.
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// Reached on network or connection failure only; a reply with an error status
				// still goes to onResponse.
				mhandler.sendEmptyMessage(1);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// A body read error, a non-JSON body, a missing "data" key or a non-string "data"
				// value all land in the catch. The catch only logs, so the user sees neither a
				// toast nor a new screen.
				try {
					//获取服务端返回的json数据
					String responseString = response.body().string();
					//解析json数据
					JSONObject jsonObject = new JSONObject(responseString);
					requesturl = (String) jsonObject.get("data");
					// what = 2 makes handleMessage open the player, and what = 1 is used for
					// failures.
					Message msg = new Message();
					msg.obj = requesturl;
					msg.what = 2;
					mhandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Returned before the request completes, so this is the data string from an earlier
		// response, or null if none has arrived.
		return requesturl;
	}

	private void skipActiviy(String videoName) {
		// The resolved address travels under the key videoName.
		intent = new Intent(getActivity(), VideoViewActivity.class);
		intent.putExtra("videoName", videoName);
		startActivity(intent);
	}

	//创建Handler对象，用作接收消息
	Handler mhandler = new Handler() {
		// mhandler uses the no-argument Handler constructor, so these messages run on the looper
		// of the thread that creates the fragment. That is where the toast and startActivity are
		// called.
		@Override
		public void handleMessage(Message msg) {
			// A reply that arrives after the fragment has left its activity is dropped here,
			// because both the toast and the intent need the activity as context.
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

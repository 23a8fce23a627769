/*
 * Shows a channel's posts when a login token is stored, and a login prompt otherwise. Each
 * onResume checks the token, starts an asynchronous OkHttp request and attaches a new
 * CommunicationAdapter to a fresh list. The response is parsed off the main thread into a separate
 * list. That list is posted to the Handler with what 1 and copied into the shared list before the
 * adapter is notified. Tapping a row opens DetailsActivity with its feed id. The publish and
 * prompt buttons open ReleaseActivity or MainActivity depending on the token.
 */
package fragment;

import activity.DetailsActivity;
import activity.MainActivity;
import activity.ReleaseActivity;

import adapter.CommunicationAdapter;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import appInfo.Weibo;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.wurenxiangwo.xiaoxueyuwen.R;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.GetToken;

@SuppressLint("ValidFragment")
public class CommunityFragment extends Fragment {

    private View view;
    private Intent intent;
    private OkHttpClient okHttpClient;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread creating the
     * fragment; the list and adapter are changed only here, never on OkHttp's callback thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Refilling in place keeps the same list object the adapter holds, so
                    // notifyDataSetChanged shows the new rows.
                    weiboList.clear();
                    weiboList.addAll((ArrayList<Weibo>) msg.obj);
                    communicationAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    /**
     * Replaced by a new empty list on each request; the adapter created right after shares this
     * instance.
     */
    private ArrayList<Weibo> weiboList;
    private CommunicationAdapter communicationAdapter;
    private GetToken getToken;
    @BindView(R.id.communication_image)
    ImageView communicationImage;
    @BindView(R.id.communication_rl1)
    RelativeLayout communicationRl1;
    @BindView(R.id.community_lv)
    ListView communityLv;
    Unbinder unbinder;
    private String[] first;
    private JSONObject jsonObject;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_community, container, false);
        unbinder = ButterKnife.bind(this, view);
        /**
         * 点击Listview的自条目
         */
        communityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent(getActivity(), DetailsActivity.class);
                // position indexes weiboList directly, matching the adapter's one row per element.
                intent.putExtra("feedid", weiboList.get(position).getFeed_id());
                startActivity(intent);
            }
        });

        return view;
    }




    @Override
    public void onResume() {
        super.onResume();
        first = GetToken.getFirst(getActivity());
        // A non-null, non-empty token means logged in: the list is shown and reloaded, otherwise
        // it is hidden behind the login image and row. Running on every resume lets a return from
        // login switch the view.
        if (first[0] != null && !TextUtils.isEmpty(first[0]) && first[0] != "") {
            communicationImage.setVisibility(view.GONE);
            communicationRl1.setVisibility(view.GONE);
            communityLv.setVisibility(view.VISIBLE);
            initInfos();
        }else{
            communityLv.setVisibility(view.GONE);
            communicationImage.setVisibility(view.VISIBLE);
            communicationRl1.setVisibility(view.VISIBLE);
        }
    }

    private void initInfos() {
        // Requestnetwork must run first because it assigns the weiboList the adapter wraps; the
        // request is asynchronous, so the adapter starts empty and fills once the Handler gets the
        // result.
        Requestnetwork();
        communicationAdapter = new CommunicationAdapter(getActivity(), weiboList);
        communityLv.setAdapter(communicationAdapter);
    }

    public void Requestnetwork() {
        getToken = new GetToken();
        weiboList = new ArrayList<>();

        String[] first = GetToken.getFirst(getActivity());
        // Asks for up to ten posts, passing the stored token and secret as query parameters.
        String url = "https://api.example/api/v1/Channel/channel_detail?count=10&oauth_token=" + first[0] +
                "&oauth_token_secret=" + first[1] + "&channel_category_id=70";
        okHttpClient = new OkHttpClient();
        Request requset = new Request.Builder()
                .url(url)
                .build();
        Call call = okHttpClient.newCall(requset);
        call.enqueue(new okhttp3.Callback() {
            // A network failure posts nothing, so the newly created list stays empty.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Rows are collected locally on OkHttp's thread and handed over by message, so the
                // adapter's list is changed only on the Handler's thread.
                ArrayList<Weibo> list = new ArrayList<>();
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    JSONArray jsonArray = jsonObject.getJSONArray("feed_list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Weibo weibo = new Weibo();
                        JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                        weibo.setContent((String) jsonObject1.get("content"));
                        // These casts need integer JSON values; publish_time is later read as
                        // seconds by the adapter, while comment_count becomes a String through +
                        // "" whatever its type.
                        weibo.setFeed_id((Integer) jsonObject1.get("feed_id"));
                        weibo.setComment_count(jsonObject1.get("comment_count") + "");
                        weibo.setDigg_count((Integer) jsonObject1.get("digg_count"));
                        weibo.setPublish_time((Integer) jsonObject1.get("publish_time"));
                        JSONObject user_info = jsonObject1.getJSONObject("user_info");
                        weibo.setUname((String) user_info.get("uname"));
                        weibo.setAvatar_middle((String) user_info.getJSONObject("avatar").get("avatar_middle"));
                        list.add(weibo);
                    }
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = list;
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings from onCreateView, since the view is gone while the
        // fragment may live on.
        unbinder.unbind();
    }

    @OnClick({R.id.communication_rl1, R.id.community_publish})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.communication_rl1:
                intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                break;
            case R.id.community_publish:
                // A null or empty token sends the user to MainActivity; only a stored token opens
                // ReleaseActivity.
                String token = GetToken.getFirst(getActivity())[0];
                if (TextUtils.isEmpty(token)) {
                    intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), ReleaseActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }
}

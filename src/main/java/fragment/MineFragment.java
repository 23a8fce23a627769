/*
 * Shows the logged-in user's name, opens the profile editing and feedback screens, and logs the
 * user out. onResume fetches the name when a token is stored, and the logout row is shown only in
 * that case. OkHttp callbacks report back through the Handler by message code. Code 1 sets the
 * name, 2 shows a toast with the given text, 3 completes a logout by clearing the stored token,
 * secret and uid and resetting the header, and 4 reports a failed logout. The name received with
 * code 1 is kept and passed on to ModifyTheActivity.
 */
package fragment;

import activity.FeedBackActivity;
import activity.MainActivity;
import activity.ModifyTheActivity;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.wurenxiangwo.xiaoxueyuwen.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import utils.GetToken;
import utils.GetUid;

/**
 * The warning is suppressed because the class declares only a constructor that takes an argument.
 */
@SuppressLint("ValidFragment")
public class MineFragment extends Fragment {

    private View view;
    private Intent intent;
    @BindView(R.id.profile_image)
    CircleImageView profileImage;
    @BindView(R.id.mine_username)
    TextView mineUsername;
    Unbinder unbinder;
    @BindView(R.id.tuichu)
    RelativeLayout tuichu;
    /**
     * 用户的ID
     */
    private int uid;
    private JSONObject jsonObject;
    private String status;
    private String obj;


    public MineFragment(int uid) {
        this.uid = uid;
    }

    /**
     * Runs on the looper of the thread creating the fragment, so every widget and Toast call
     * happens here rather than in OkHttp callbacks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Kept so a later avatar tap can pass the name to ModifyTheActivity; until a
                    // reply arrives it is null.
                    obj = (String) msg.obj;
                    mineUsername.setText(obj);
                    break;
                case 2:
                    String msgname = (String) msg.obj;
                    Toast.makeText(getActivity(), msgname, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(getActivity(), "您已成功退出", Toast.LENGTH_SHORT).show();
                    // Storing empty strings makes every token check in this class treat the user
                    // as logged out from now on.
                    GetToken.setFirst(getActivity(), "", "");
                    GetUid.setFirst(getActivity(), 0);
                    mineUsername.setText("未登录");
                    profileImage.setImageResource(R.mipmap.default_top);
                    break;
                case 4:
                    Toast.makeText(getActivity(), "退出失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mine, container, false);
        unbinder = ButterKnife.bind(this, view);
        String token = GetToken.getFirst(getActivity())[0];
        // The logout row appears only with a non-empty token; onResume repeats the check because
        // login can change while the fragment is paused.
        if (token != null && !token.equals("")) {
            tuichu.setVisibility(view.VISIBLE);
        } else {
            tuichu.setVisibility(view.GONE);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        String token = GetToken.getFirst(getActivity())[0];
        // The name is requested only when logged in; otherwise the label keeps its current text.
        if (token != null && !token.equals("")) {
            getUserName();
        }
        if (token != null && !token.equals("")) {
            tuichu.setVisibility(view.VISIBLE);
        } else {
            tuichu.setVisibility(view.GONE);
        }
    }

    public void getUserName() {
        String[] first = GetToken.getFirst(getActivity());
        // The uid is read from GetUid's stored value, and this local shadows the field set by the
        // constructor.
        int uid = GetUid.getFirst(getActivity());
        final String url = "https://api.example/api/v1/Message/getUserInfo?uid=" + uid +
                "&oauth_token=" + first[0] + "&oauth_token_secret=" + first[1];

        OkHttpClient okHttpClient = new OkHttpClient();
        final Request requset = new Request.Builder()
                .url(url)
                .build();
        Call call = okHttpClient.newCall(requset);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read on OkHttp's thread; only the extracted name crosses to the
                    // Handler.
                    String responsestring = response.body().string();
                    jsonObject = new JSONObject(responsestring);
                    // status must be a String and uname present, or the exception is caught, no
                    // message is sent and the old name stays shown.
                    status = (String) jsonObject.get("status");
                    String uname = (String) jsonObject.get("uname");
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = uname;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view bindings made in onCreateView.
        unbinder.unbind();
    }

    @OnClick({R.id.profile_image, R.id.fankui, R.id.tuichu})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.profile_image:
                // With a token, the avatar opens ModifyTheActivity with the cached name, which may
                // be null if the name request has not answered; without one, it opens
                // MainActivity.
                String token = GetToken.getFirst(getActivity())[0];
                if (token != null && !token.equals("")) {
                    intent = new Intent(getActivity(), ModifyTheActivity.class);
                    intent.putExtra("username", obj);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.fankui:
                intent = new Intent(getActivity(), FeedBackActivity.class);
                startActivity(intent);
                break;
            case R.id.tuichu:
                // Logout is left to the server reply: nothing local changes until message 3
                // arrives.
                ReturnUid();
                break;
        }
    }

    /**
     * 返回uid  退出
     */

    private void ReturnUid() {
        // Sends the stored uid, token and secret to the logout endpoint.
        String[] first = GetToken.getFirst(getActivity());
        String url = "https://api.example/api/v1/Oauth/logout?uid=" + GetUid.getFirst(getActivity()) +
                "&oauth_token=" + first[0] + "&oauth_token_secret=" + first[1];
        OkHttpClient okHttpClient = new OkHttpClient();
        Request requset = new Request.Builder()
                .url(url)
                .build();
        Call call = okHttpClient.newCall(requset);
        call.enqueue(new okhttp3.Callback() {
            // A network failure sends no message, so the user stays logged in and no toast
            // appears.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responsestring = response.body().string();
                try {
                    jsonObject = new JSONObject(responsestring);
                    int code = (Integer) jsonObject.get("status");
                    // Here status is read as an integer: any value above zero, such as 1, posts
                    // message 3 and clears the credentials; zero or below posts 4 and keeps them.
                    if (code > 0) {
                        handler.sendEmptyMessage(3);
                    } else {
                        handler.sendEmptyMessage(4);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}

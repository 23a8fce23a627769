/*
 * Hosts the four bottom tabs. onCreate builds one fragment per tab up front, then shows the first
 * tab by calling the click handler itself. Each later tab click swaps the matching fragment into
 * the content area. The same fragment objects are reused on every switch, and the mine fragment
 * gets the uid as read once in onCreate.
 */
package activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wurenxiangwo.xiaoxueyuwen.R;

import fragment.CommunityFragment;
import fragment.MineFragment;
import fragment.PlayTheVideoFragment;
import fragment.VideoFragment;

import utils.GetUid;

/**
 * 启动页：底部四个标签切换视频、课程、社区、我的
 */
public class HomeActivity extends Activity {
	private Fragment[] fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		ButterKnife.bind(this);
		fragments = new Fragment[]{new VideoFragment(), new PlayTheVideoFragment(), new CommunityFragment(),
				new MineFragment(GetUid.getFirst(this))};
		onViewClicked(findViewById(R.id.home_video));
	}

	@OnClick({R.id.home_video, R.id.home_course, R.id.home_community, R.id.home_mine})
	public void onViewClicked(View view) {
		// The tab index is the clicked view's position among its parent's children, so the four
		// tab views must sit in one parent in the same order as the fragments array; for example,
		// the third child, community, picks fragments[2].
		int index = ((ViewGroup) view.getParent()).indexOfChild(view);
		getFragmentManager().beginTransaction().replace(R.id.home_content, fragments[index]).commit();
	}
}

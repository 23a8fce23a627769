/*
 * Shows the feedback screen with a fixed title and loads no layout.
 */
package activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 意见反馈页
 */
public class FeedBackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("意见反馈");
	}
}

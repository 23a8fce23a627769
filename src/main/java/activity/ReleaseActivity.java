/*
 * Shows the publish screen with a fixed title; nothing else is set up here.
 */
package activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 发布页
 */
public class ReleaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("发布");
	}
}

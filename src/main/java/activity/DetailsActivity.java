/*
 * Shows the detail screen with a fixed title; no intent extra is read here.
 */
package activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 详情页
 */
public class DetailsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("详情");
	}
}

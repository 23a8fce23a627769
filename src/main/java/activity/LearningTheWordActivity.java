/*
 * Shows the course list screen titled with the "title" extra; the "index" extra sent by callers is
 * not read here.
 */
package activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 课程分类页，标题为传来的title
 */
public class LearningTheWordActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
	}
}

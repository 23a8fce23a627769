/*
 * Shows the profile-edit screen as a single text view holding the "username" extra passed by the
 * caller.
 */
package activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 修改资料页，显示传来的username
 */
public class ModifyTheActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("修改资料");
		TextView username = new TextView(this);
		username.setText(getIntent().getStringExtra("username"));
		setContentView(username);
	}
}

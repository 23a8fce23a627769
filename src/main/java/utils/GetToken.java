/*
 * Keeps the login token and its secret in the private "token" preferences file; MainActivity
 * writes them after a successful login.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存登录得到的oauth_token和oauth_token_secret，未登录时为空
 */
public class GetToken {

	public static String[] getFirst(Context context) {
		SharedPreferences sp = context.getSharedPreferences("token", Context.MODE_PRIVATE);
		// Index 0 is the token and index 1 the secret; either is an empty string when nothing was
		// saved.
		return new String[]{sp.getString("oauth_token", ""), sp.getString("oauth_token_secret", "")};
	}

	public static void setFirst(Context context, String oauth_token, String oauth_token_secret) {
		context.getSharedPreferences("token", Context.MODE_PRIVATE).edit()
				.putString("oauth_token", oauth_token)
				.putString("oauth_token_secret", oauth_token_secret)
				.apply();
	}
}

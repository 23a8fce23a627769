/*
 * Keeps the logged-in user's uid in the private "uid" preferences file, giving 0 when none was
 * saved.
 */
package utils;

import android.content.Context;

/**
 * 保存登录用户的uid，未登录时为0
 */
public class GetUid {

	public static int getFirst(Context context) {
		return context.getSharedPreferences("uid", Context.MODE_PRIVATE).getInt("uid", 0);
	}

	public static void setFirst(Context context, int uid) {
		context.getSharedPreferences("uid", Context.MODE_PRIVATE).edit().putInt("uid", uid).apply();
	}
}

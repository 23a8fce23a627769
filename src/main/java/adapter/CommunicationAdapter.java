/*
 * Binds a list of Weibo posts to ListView rows, one row per list element. getView reuses recycled
 * rows through a ViewHolder kept in each view's tag. It then fills in the author name, the
 * formatted publish time, the content and the comment count, and loads the avatar from its URL
 * with Universal Image Loader. The adapter keeps the caller's list object, so the owner's later
 * changes show after notifyDataSetChanged.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import appInfo.Weibo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.wurenxiangwo.xiaoxueyuwen.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CommunicationAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Weibo> weiboList;

	private LayoutInflater inflater;
	/**
	 * Reassigned on every getView call to the holder of the row being bound; it carries nothing
	 * between rows.
	 */
	ViewHolder viewHolder;

	public CommunicationAdapter(Context context, ArrayList<Weibo> weiboList) {
		this.context = context;
		this.weiboList = weiboList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The row count follows the shared list's current size.
		return weiboList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A null convertView means no recycled row exists, so a row is inflated and its holder
		// cached in the tag; otherwise the cached holder spares repeated findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_communication, null);

			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 给item中的textView 赋值
		viewHolder.communication_tv1.setText(weiboList.get(position).getUname());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long publish_time = weiboList.get(position).getPublish_time();
		// publish_time is treated as seconds: appending three zeros turns 1500000000 into
		// 1500000000000 milliseconds, which is formatted in the device's default time zone.
		viewHolder.communication_tv2.setText(sdf.format(Long.parseLong(publish_time + "000")));
		viewHolder.communication_tv3.setText(weiboList.get(position).getContent());
		// The comment count is held as a String, so setText shows it as text rather than reading
		// it as a resource id.
		viewHolder.communication_tv4.setText(weiboList.get(position).getComment_count());

		String image_url = weiboList.get(position).getAvatar_middle();
		ImageLoader.getInstance().displayImage(image_url, viewHolder.communication_im1);

		return convertView;
	}

	class ViewHolder {
		TextView communication_tv1;
		TextView communication_tv2;
		TextView communication_tv3;
		TextView communication_tv4;
		CircleImageView communication_im1;

		ViewHolder(View view) {
			communication_tv1 = view.findViewById(R.id.communication_tv1);
			communication_tv2 = view.findViewById(R.id.communication_tv2);
			communication_tv3 = view.findViewById(R.id.communication_tv3);
			communication_tv4 = view.findViewById(R.id.communication_tv4);
			communication_im1 = view.findViewById(R.id.communication_im1);

			// Initialising here runs before displayImage below, because a holder is always built
			// before the first row is bound.
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));

		}
	}
}

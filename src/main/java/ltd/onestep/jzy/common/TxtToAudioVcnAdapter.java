/*
 * A RecyclerView adapter that shows one row per VcnModel, with a photo, a name, a play icon and a
 * selection mark. The selection mark comes from the "vcn" shared preference: when that preference
 * is empty, the first row is shown as chosen. Clicks are handled by VcnItemHolder, which receives
 * the listener when it is created.
 */
package ltd.onestep.jzy.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.model.VcnModel;

public class TxtToAudioVcnAdapter extends RecyclerView.Adapter {

	private Context mContext;
	private List<VcnModel> list;
	private VcnItemHolder.OnItemClickListener listener;
	private LayoutInflater mInflater;

	/**
	 * Holders capture the listener at creation, so it must be set before rows are first laid out
	 * or those holders keep the earlier value.
	 */
	public void setOnItemClickListener(VcnItemHolder.OnItemClickListener listener) {
		this.listener = listener;
	}

	public TxtToAudioVcnAdapter(Context context, List<VcnModel> data) {
		this.list = data;
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
	}

	public void setList(List<VcnModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// Each position is its own view type, so holders are never recycled between different
		// positions.
		return position;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new VcnItemHolder(mInflater.inflate(R.layout.activity_txttoaudio_vcn_item, parent, false), listener, mContext);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		VcnModel model = list.get(position);
		VcnItemHolder holder1 = (VcnItemHolder) holder;
		holder1.getPhoto_img().setImageResource(model.getPhotoId());
		holder1.getTxt_vcn_name().setText(model.getName());
		// The stored value is matched against each model's vcn, so only rows with an equal string
		// show the chosen mark.
		String defaultAduitoVcn = SharePreferenceUtils.getString("vcn", null);
		if (StringUtils.isEmpty(defaultAduitoVcn)) {
			if (position == 0) {
				holder1.getVcn_chose().setImageResource(R.drawable.ic_to_audio_chosed);
			} else {
				holder1.getVcn_chose().setImageResource(R.drawable.ic_to_audio_chose);
			}
		} else {
			if (defaultAduitoVcn.equals(model.getVcn())) {
				holder1.getVcn_chose().setImageResource(R.drawable.ic_to_audio_chosed);
			} else {
				holder1.getVcn_chose().setImageResource(R.drawable.ic_to_audio_chose);
			}
		}
		// The play icon is reset on every bind, which clears any state a listener may have set on
		// a reused holder.
		holder1.getVcn_play().setImageResource(R.drawable.ic_to_audio_play);
	}

	@Override
	public int getItemCount() {
		if (list == null) {
			return 0;
		}
		return list.size();
	}
}

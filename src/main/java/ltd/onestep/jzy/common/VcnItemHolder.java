/*
 * A row holder that looks up the row's views and sends clicks to a shared listener, using the
 * row's current layout position. A click on the row itself reports OnItemClick. Clicks on the play
 * icon, the choose icon or the relative_vcn container report OnViewClick with the view that was
 * clicked, so the listener can tell them apart by view id.
 */
package ltd.onestep.jzy.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

import ltd.onestep.jzy.R;

public class VcnItemHolder extends RecyclerView.ViewHolder {

	public interface OnItemClickListener {
		void OnItemClick(int position);

		void OnViewClick(View view, int position);
	}

	private TextView txt_vcn_name = null;
	private ImageView vcn_chose;
	private ImageView vcn_play;
	private QMUIRadiusImageView photo_img;

	/**
	 * The listener is captured by all four click handlers and must be non-null by the time any
	 * click arrives.
	 */
	public VcnItemHolder(View view, final VcnItemHolder.OnItemClickListener listener, Context context) {
		super(view);
		vcn_chose = view.findViewById(R.id.vcn_chose);
		vcn_play = view.findViewById(R.id.vcn_play);
		photo_img = view.findViewById(R.id.photo_img);
		txt_vcn_name = view.findViewById(R.id.txt_vcn_name);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getLayoutPosition is read when the click happens, so it reflects the row's
				// current place rather than its place at binding.
				listener.OnItemClick(getLayoutPosition());
			}
		});
		vcn_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.OnViewClick(v, getLayoutPosition());
			}
		});
		vcn_chose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.OnViewClick(v, getLayoutPosition());
			}
		});
		view.findViewById(R.id.relative_vcn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.OnViewClick(v, getLayoutPosition());
			}
		});
	}

	public TextView getTxt_vcn_name() {
		return txt_vcn_name;
	}

	/**
	 * The setters replace only the stored reference. The click handlers attached in the
	 * constructor stay on the original views.
	 */
	public void setTxt_vcn_name(TextView txt_vcn_name) {
		this.txt_vcn_name = txt_vcn_name;
	}

	public ImageView getVcn_chose() {
		return vcn_chose;
	}

	public void setVcn_chose(ImageView vcn_chose) {
		this.vcn_chose = vcn_chose;
	}

	public ImageView getVcn_play() {
		return vcn_play;
	}

	public void setVcn_play(ImageView vcn_play) {
		this.vcn_play = vcn_play;
	}

	public QMUIRadiusImageView getPhoto_img() {
		return photo_img;
	}

	public void setPhoto_img(QMUIRadiusImageView photo_img) {
		this.photo_img = photo_img;
	}
}

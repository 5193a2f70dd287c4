/*
 * Binds each Fileinfo to a FileListItemHolder: title, date, duration, category, cover and checkbox
 * state. It also marks the row whose file AudioPlayer is playing. Edit mode and the click listener
 * are adapter-wide state, and setEditmode rebinds every row.
 */
package ltd.onestep.jzy.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.database.models.Fileinfo;

/**
 * Shows Fileinfo rows (recent, search, recycle bin). Row i is file i of the list, which must not
 * be null. In edit mode each row shows its checkbox.
 */
public class FlieListAdapter extends RecyclerView.Adapter {
    /**
     * The list is held by reference, not copied, so changes to the caller's list show up after a
     * notify call.
     */
    private List<Fileinfo> list;
    private LayoutInflater mInflater;
    private Context mContext;
    private boolean editmode = false;
    /**
     * Passed to each holder when it is created. Set it before the list is first shown, because
     * existing holders keep the listener they were made with.
     */
    private FileListItemHolder.OnFileItemClickListener listener;

    public FlieListAdapter(Context context, List<Fileinfo> data) {
        list = data;
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    public void setOnFileItemClickListener(FileListItemHolder.OnFileItemClickListener listener) {
        this.listener = listener;
    }

    public boolean getEditmode() {
        return editmode;
    }

    public void setEditmode(boolean editmode) {
        this.editmode = editmode;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileListItemHolder(mInflater.inflate(R.layout.filelist_item_layout, parent, false), listener, mContext);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Fileinfo info = list.get(position);
        FileListItemHolder holder = (FileListItemHolder) viewHolder;
        holder.setTitle(info.getFilename());
        holder.setTime(info.getDateString(mContext));
        holder.setDuration(info.getTimeString(mContext));
        holder.setClstxt(info.getClassify().getClsname());
        holder.setCoverImg(info);
        holder.setCheckBox(info.isSelected());
        if (editmode) {
            holder.showCheck();
        } else {
            holder.hideCheck();
        }
        AudioPlayer player = AudioPlayer.getInstance(mContext);
        // Only a file that is actually playing counts. While the player is paused, playing is null
        // and equals returns false for every row.
        Fileinfo playing = player.isPlaying() ? player.getCurrentPlayFile() : null;
        if (info.equals(playing)) {
            // The playing row shows its playing state in place of the setOssStatus state.
            holder.setPlaying(true);
        } else {
            holder.setOssStatus(info.getOssstatus());
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}

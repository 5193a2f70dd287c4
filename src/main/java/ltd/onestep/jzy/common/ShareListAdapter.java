/*
 * Adapts a list of Share records to RecyclerView rows held by ShareListItemHolder. Each row shows
 * the title, a remaining-days label when expiry is positive, comment and upvote counts, and a
 * cover image. The click listener is handed to each holder when it is created, so it should be set
 * before rows are made, since existing holders keep the value they got. The static date helpers
 * convert between millisecond timestamps and yyyy-MM-dd strings.
 */
package ltd.onestep.jzy.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.model.Share;

public class ShareListAdapter extends RecyclerView.Adapter {
    private List<Share> list;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Captured by each holder in onCreateViewHolder, not read again at bind time.
     */
    private ShareListItemHolder.OnFileItemClickListener listener;
    public void setOnFileItemClickListener(ShareListItemHolder.OnFileItemClickListener listener){
        this.listener = listener;
    }
    public ShareListAdapter(Context context,List<Share> data) {
        list = data;
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * Stores the given list reference, then rebinds every row through notifyDataSetChanged.
     */
    public void setList(List<Share> list){
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        return new ShareListItemHolder(mInflater.inflate(R.layout.sharelist_item_layout, parent,false),listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Share share = list.get(position);
        ShareListItemHolder itemHolder = (ShareListItemHolder) holder;
        itemHolder.setTitle(share.getName());
        // Recycled rows can carry an earlier row's label, so visibility is set in both branches. A
        // positive day count is formatted into dis_day, and zero or below hides the label.
        if(share.getExpiredDay() > 0){
            Log.i("ybyAndroid","getExpiredDate = "+share.getExpiredDate());
            itemHolder.setTime(mContext.getResources().getString(R.string.dis_day,share.getExpiredDay()));

            itemHolder.getTimeView().setVisibility(View.VISIBLE);
        }else {
            itemHolder.getTimeView().setVisibility(View.GONE);
        }
        itemHolder.setCommont(share.getCommont());
        itemHolder.setUpvote(share.getUpvote());
        itemHolder.setCoverImg(share.getCoverfile());
    }

    @Override
    public int getItemCount() {
        // The list must not be null, or this call throws.
        return list.size();
    }
    /**
     * Cuts both timestamps to midnight in the default time zone by formatting to yyyy-MM-dd and
     * parsing back, then counts whole days. For example, 23:00 on one day to 01:00 the next gives
     * 1, not 0.
     */
    private int getDisDay(long start,long end){
        Log.i("ybyAndroid",start+","+end);
        long s = dateToStamp(stampToDate(start));
        long e = dateToStamp(stampToDate(end));
        return (int)((e-s)/(1000*60*60*24));
    }

    /**
     * Uses the device's default time zone, so the same timestamp can give different dates on
     * different devices.
     */
    public static String stampToDate(long s){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(s);
        String res = simpleDateFormat .format(date);
        return res;
    }

    /** 把日期转为时间戳
     */
    public static long dateToStamp(String  s)  {
        // Stays -1 when s cannot be parsed as yyyy-MM-dd.
        long res = -1;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = simpleDateFormat.parse(s);
            res = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            res = -1;
        }
        return res;

    }
}

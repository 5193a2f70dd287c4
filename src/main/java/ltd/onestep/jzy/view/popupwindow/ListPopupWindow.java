/*
 * Presents a tappable list of text-and-icon rows inside a BubblePopupWindow. Each row comes from a
 * map read through the keys "txt", "txtColorId" and "imgId". The constructor inflates the list
 * layout into the bubble, attaches the adapter and sets the ListView height to fit every row, so
 * the popup wraps the whole list. show and dismiss forward to the bubble, and row clicks reach the
 * listener passed to setOnItemClickListener.
 */
package ltd.onestep.jzy.view.popupwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.common.StringUtils;

public class ListPopupWindow {
	private BubblePopupWindow bubblePopupWindow = null;
	private ListView listView = null;
	private PopListAdapter adapter = null;
	
	/**
	 * A null list yields zero rows, but getView reads the list without a null check.
	 */
	private class PopListAdapter extends BaseAdapter{
		private List<Map<String,String>> list = null;
		private Context mContext = null;
		
		public PopListAdapter(Context mContext,List<Map<String,String>> list){
			this.mContext = mContext;
			this.list = list;
		}

		@Override
		public int getCount() {
			if(list!=null)
				return list.size();
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if(list!=null)
				return list.get(position);
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row and ignores convertView, so getHeightOfListView can
			// measure rows outside the list.
			View view = View.inflate(mContext, R.layout.pop_listview_item, null);
			TextView textView = (TextView) view.findViewById(R.id.txt);
			textView.setText(list.get(position).get("txt"));
			// The colour is a decimal ARGB int string; for example, "-16777216" is opaque black.
			// Any non-numeric text throws NumberFormatException.
			String txtColorId = list.get(position).get("txtColorId");
			if(!StringUtils.isEmpty(txtColorId))
				textView.setTextColor(Integer.valueOf(txtColorId));
			else 
				textView.setTextColor(mContext.getResources().getColor(R.color.qmui_config_color_black));
			// imgId holds a drawable resource id as a decimal string. When it is empty, the icon
			// is set to GONE and takes no space.
			String imgId = list.get(position).get("imgId");
			ImageView imageView = (ImageView) view.findViewById(R.id.img);
			if(!StringUtils.isEmpty(imgId)){
				imageView.setImageResource(Integer.valueOf(imgId));
				imageView.setVisibility(View.VISIBLE);
			}
			else
				imageView.setVisibility(View.GONE);
			// The text width follows the popup width. Before setWidth or setParam, that width is
			// WRAP_CONTENT.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(bubblePopupWindow.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParams.gravity = Gravity.CENTER;
			textView.setLayoutParams(layoutParams);
			return view;
		}
	}

	public ListPopupWindow(Context context,List<Map<String, String>> list){
		View rootView = View.inflate(context, R.layout.pop_listview, null);
		bubblePopupWindow = new BubblePopupWindow(context);
		bubblePopupWindow.setBubbleView(rootView);
		listView = (ListView) rootView.findViewById(R.id.listView);
		adapter = new PopListAdapter(context, list);
		listView.setAdapter(adapter);
		// The height is fixed once, here at construction. Changing the width later does not
		// recompute it.
		getHeightOfListView();
	}
	
	public void setWidth(int width){
		bubblePopupWindow.setParam(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * The row heights are measured unconstrained and summed, with one divider between each pair of
	 * rows. For example, three 120px rows with a 2px divider give 360 + 4 = 364.
	 */
	public int getHeightOfListView(){
        if (adapter == null)
            return 0;
        int totalHeight = 0;
        int adtCount = adapter.getCount();
        for (int i = 0; i < adtCount; i++) {
            View itemView = adapter.getView(i, null, listView);
            itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += itemView.getMeasuredHeight();
        }
        ViewGroup.LayoutParams listViewLayoutParams = listView.getLayoutParams();
        int heightOfListView = totalHeight + (listView.getDividerHeight() * (adtCount - 1));
        listViewLayoutParams.height = heightOfListView;
        listView.setLayoutParams(listViewLayoutParams);
        listView.requestLayout();
        return listViewLayoutParams.height;
    }
	
	public void setParam(int width,int height) {
		bubblePopupWindow.setParam(width, height);
	}
		
	public void show(View centerView){
		// Unlike BubblePopupWindow's own default of half the content width, the leg offset here
		// defaults to 0.
		show(centerView, Gravity.TOP,0);
	}
	
	public void show(View centerView,int gravity){
		show(centerView, gravity,0);
	}
	
	public void show(View centerView,int gravity,float bubbleOffsetPx){
		if(bubblePopupWindow!=null)
			bubblePopupWindow.show(centerView, gravity,bubbleOffsetPx);
	}	
	
	public void dismiss(){
		if(bubblePopupWindow!=null)
			bubblePopupWindow.dismiss();
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		// Because getItemId returns the position, the listener's id and position carry the same
		// list index.
		listView.setOnItemClickListener(listener);
	}
}

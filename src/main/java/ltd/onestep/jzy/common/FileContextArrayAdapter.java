/*
 * Adapter for a list of strings in which each row has its own text colour. Every colour starts as
 * black and can be changed per position through setItemColor.
 */
package ltd.onestep.jzy.common;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ltd.onestep.jzy.R;

public class FileContextArrayAdapter extends BaseAdapter {
    private List<String> listData;
    private List<Integer> listColor;

    private LayoutInflater inflater;

    public FileContextArrayAdapter(Context context, List<String> list) {
        inflater = LayoutInflater.from(context);
        listData = list;
        // listColor gets one entry per item, sized once here. Items added to the backing list
        // afterwards have no colour entry.
        listColor = new ArrayList<>();
        for (String item : list) {
            listColor.add(Color.BLACK) ;
        }
    }

    /**
     * Does not notify the list; the new colour appears the next time getView draws that row.
     */
    public void setItemColor(int position, Integer color) {
        listColor.set(position, color);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and because text and colour are set on every call, a reused
        // row never keeps a previous row's colour.
        if (convertView == null) {
            // Create a new view into the list.
            convertView = inflater.inflate(R.layout.filecontextitemlayout, parent, false);
        }
        TextView content = convertView.findViewById(R.id.text);
        String text = listData.get(position);
        content.setText(text);
        content.setTextColor(listColor.get(position));
        return convertView;
    }
}

/*
 * Builds a bottom-anchored dialog of icon-and-label items. BottomGridSheetBuilder collects items
 * into three row lists through addItem. build then lays out each non-empty row in its own
 * horizontal scroller under an optional title. Every item's click goes to the builder's one
 * listener, which receives the dialog and the item view, and through the view its tag.
 */
package ltd.onestep.jzy.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog at the bottom of the screen with a grid of icon items in up to three rows.
 */
public class BottomSheet extends Dialog {

    public BottomSheet(Context context) {
        super(context);
    }

    public static class BottomGridSheetBuilder {
        public interface OnSheetItemClickListener {
            void onClick(BottomSheet dialog, View itemView);
        }

        private Context context;
        private String title;
        private OnSheetItemClickListener listener;
        /**
         * There are always three lists, made in the constructor. addItem's line picks one of them,
         * so only 0, 1 and 2 are valid and any other value throws IndexOutOfBoundsException.
         */
        private List<List<View>> lines = new ArrayList<>();

        public BottomGridSheetBuilder(Context context) {
            this.context = context;
            for (int i = 0; i < 3; i++) {
                lines.add(new ArrayList<View>());
            }
        }

        public BottomGridSheetBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public BottomGridSheetBuilder setOnSheetItemClickListener(OnSheetItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The tag is set on the item view, where the click listener reads it.
         */
        public BottomGridSheetBuilder addItem(int imageRes, CharSequence text, Object tag, int line) {
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            // Sizes are given in dp and turned into pixels for the screen density: 8 dp of padding
            // and a 48 dp icon.
            int pad = QMUIDisplayHelper.dp2px(context, 8);
            item.setPadding(pad, pad, pad, pad);
            ImageView image = new ImageView(context);
            image.setImageResource(imageRes);
            int size = QMUIDisplayHelper.dp2px(context, 48);
            item.addView(image, new LinearLayout.LayoutParams(size, size));
            TextView textView = new TextView(context);
            textView.setText(text);
            textView.setTextSize(11);
            textView.setTextColor(Color.DKGRAY);
            item.addView(textView);
            item.setTag(tag);
            lines.get(line).add(item);
            return this;
        }

        public BottomSheet build() {
            // Call build once per builder. The item views are not copied, and adding them to a
            // second dialog would fail because they already have a parent.
            final BottomSheet dialog = new BottomSheet(context);
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setBackgroundColor(Color.WHITE);
            int pad = QMUIDisplayHelper.dp2px(context, 12);
            content.setPadding(0, pad, 0, pad);
            if (title != null) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setPadding(pad, 0, pad, pad);
                content.addView(titleView);
            }
            for (List<View> line : lines) {
                // Rows without items add nothing, so unused lines leave no gap.
                if (line.isEmpty()) {
                    continue;
                }
                LinearLayout row = new LinearLayout(context);
                for (View item : line) {
                    // The listener field is read at click time, so setOnSheetItemClickListener
                    // still takes effect after build. Nothing here dismisses the dialog; that is
                    // left to the listener.
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onClick(dialog, v);
                            }
                        }
                    });
                    row.addView(item);
                }
                HorizontalScrollView scroll = new HorizontalScrollView(context);
                scroll.setHorizontalScrollBarEnabled(false);
                scroll.addView(row);
                content.addView(scroll);
            }
            // Must come before setContentView, because Android requires window features to be
            // requested before content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(content);
            Window window = dialog.getWindow();
            // Anchors the window to the bottom and stretches it to full width, with its height
            // following the content.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return dialog;
        }
    }
}

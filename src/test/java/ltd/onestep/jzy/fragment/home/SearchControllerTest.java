/*
 * Robolectric test of the recent and search tabs with 20 files. The recent tab (index 1) lists
 * newest first in pages of 15 and loads the rest on scrolling, and its edit mode shares or deletes
 * the selected rows. The search tab (index 2) matches file names and relative date words and shows
 * older dates in full form. Counts are checked against the adapter and the RecordFileManager
 * singleton.
 */
package ltd.onestep.jzy.fragment.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

import ltd.onestep.jzy.Launch;
import ltd.onestep.jzy.R;
import ltd.onestep.jzy.activity.MainActivity;
import ltd.onestep.jzy.database.RecordFileManager;

@RunWith(RobolectricTestRunner.class)
public class SearchControllerTest {
    @Test
    public void recentPagesAndSearch() throws Exception {
        MainActivity a = Launch.start(20);
        RecordFileManager fm = RecordFileManager.getInstance();
        View page = a.getWindow().getDecorView();
        ViewGroup tabs = page.findViewById(R.id.tabs);
        tabs.getChildAt(1).performClick();
        Launch.settle(600);
        RecyclerView recent = page.findViewById(R.id.recentrecyclerView);
        // The first page holds 15 of the 20 files, with "Take 19" on top. Scrolling to row 14, the
        // last one loaded, brings in the remaining 5, for 20 in all.
        assertEquals(15, recent.getAdapter().getItemCount());
        assertEquals("Take 19", ((TextView) Launch.row(recent, 0).findViewById(R.id.filename_txt)).getText().toString());
        recent.smoothScrollToPosition(14);
        Launch.settle(2000);
        assertEquals(20, recent.getAdapter().getItemCount());

        recent.scrollToPosition(0);
        page.findViewById(R.id.recent_edit_btn).performClick();
        Launch.settle(300);
        Launch.row(recent, 0).performClick();
        Launch.row(recent, 1).performClick();
        // With the first two rows selected, left_btn starts a chooser. Its EXTRA_INTENT is an
        // ACTION_SEND_MULTIPLE carrying two streams.
        page.findViewById(R.id.left_btn).performClick();
        Launch.settle(1000);
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        page.findViewById(R.id.right_btn).performClick();
        Launch.dialogAction(a.getString(R.string.delete));
        Launch.settle(1000);
        // Deleting the two selected files leaves 20 − 2 = 18, and the list reloads to a first page
        // of 15. Edit mode is then switched off.
        assertEquals(18, fm.getAllFiles().size());
        assertEquals(15, recent.getAdapter().getItemCount());
        page.findViewById(R.id.recent_edit_btn).performClick();

        tabs.getChildAt(2).performClick();
        Launch.settle(600);
        SearchView search = page.findViewById(R.id.edit_query);
        RecyclerView found = page.findViewById(R.id.searchrecyclerView);
        search.setQuery("Take 1", false);
        Launch.settle(300);
        // "Take 1" matches Take 1 and Take 10 to Take 19, so 1 + 10 = 11 rows.
        assertEquals(11, found.getAdapter().getItemCount());
        fm.findAll("Take 2").get(0).setFilename("今天 Take 2"); // name and date both match: listed once
        search.setQuery("今天", false);
        Launch.settle(300);
        // "今天" (today) matches all 20 files by their creation date, and the renamed file still
        // counts once. "昨天" (yesterday) matches none.
        assertEquals(20, found.getAdapter().getItemCount());
        search.setQuery("昨天", false);
        Launch.settle(300);
        assertEquals(0, found.getAdapter().getItemCount());
        fm.findAll("Take 3").get(0).setCreatetime(new GregorianCalendar(2020, Calendar.MARCH, 5).getTime());
        search.setQuery("Take 3", false);
        Launch.settle(300);
        // A creation date in another year is shown in date_txt as a full year-month-day string
        // rather than as a relative word.
        assertEquals("2020年3月5日", ((TextView) Launch.row(found, 0).findViewById(R.id.date_txt)).getText().toString());

        search.setQuery("Take 19", false);
        Launch.settle(300);
        // Searching a single full name narrows the results, so row 0 is that file when menu entry
        // 0 is used.
        Launch.row(found, 0).performLongClick();
        Launch.menu(0);
        Launch.settle(1000);
        assertEquals(1, fm.getAllTrashes().size());
        assertEquals(19, fm.getAllFiles().size());
    }
}

/*
 * Checks that Constants maps each listed cover drawable to a stored name and back to the same
 * drawable. It also pins two names: cover_image_1 is stored as Cover4, and cover_image_2, not in
 * the round-trip list, is stored as Cover0 and read back.
 */
package ltd.onestep.jzy.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ltd.onestep.jzy.R;

public class ConstantsTest {
    @Test
    public void everyListedCoverRoundTripsThroughItsStoredName() {
        int[] covers = {R.drawable.cover_image_1, R.drawable.cover_image_3, R.drawable.cover_image_4,
                R.drawable.cover_image_5, R.drawable.cover_image_6, R.drawable.cover_illegal,
                R.drawable.avatar_illegal};
        for (int cover : covers) {
            assertEquals(Integer.valueOf(cover), Constants.getCoverID(Constants.getCoverName(cover)));
        }
        assertEquals("DefaultImg/Cover4.jpg", Constants.getCoverName(R.drawable.cover_image_1));
        assertEquals("DefaultImg/Cover0.jpg", Constants.getCoverName(R.drawable.cover_image_2));
        assertEquals(Integer.valueOf(R.drawable.cover_image_2), Constants.getCoverID("DefaultImg/Cover0.jpg"));
    }
}

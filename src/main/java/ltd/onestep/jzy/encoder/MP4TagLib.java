/*
 * Reads and writes iTunes-style text items in an MP4 through mp4parser. readMetadata looks up one
 * item by its box path. writeMetadata finds or creates moov/udta/meta/ilst with child and replaces
 * seven items with set. It shifts the chunk offsets when moov sits before mdat and writes the
 * whole file to a ".tag" sibling. That copy is then renamed over the original.
 */
package ltd.onestep.jzy.encoder;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.ChunkOffsetBox;
import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.HandlerBox;
import com.coremedia.iso.boxes.MetaBox;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.UserDataBox;
import com.coremedia.iso.boxes.apple.AppleItemListBox;
import com.googlecode.mp4parser.boxes.apple.AppleAlbumBox;
import com.googlecode.mp4parser.boxes.apple.AppleArtist2Box;
import com.googlecode.mp4parser.boxes.apple.AppleArtistBox;
import com.googlecode.mp4parser.boxes.apple.AppleCopyrightBox;
import com.googlecode.mp4parser.boxes.apple.AppleGroupingBox;
import com.googlecode.mp4parser.boxes.apple.AppleNameBox;
import com.googlecode.mp4parser.boxes.apple.AppleRecordingYear2Box;
import com.googlecode.mp4parser.boxes.apple.Utf8AppleDataBox;
import com.googlecode.mp4parser.util.Path;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ltd.onestep.jzy.base.Log;

/**
 * The metadata of an MP4 recording, as iTunes items (moov/udta/meta/ilst) through mp4parser. A tag
 * name is the item's box type; the same fields as Taglib: account in copyright, full path ids in
 * grouping, full path names in album.
 */
public class MP4TagLib {
    /**
     * Box types of the ilst items; the first three start with the © sign, and cprt does not.
     */
    public static final String TAG_TITLE = "\u00a9nam";
    public static final String TAG_IDS = "\u00a9grp";
    public static final String TAG_PATHS = "\u00a9alb";
    public static final String TAG_ACCT = "cprt";

    /**
     * The item's text, or null when the file has none or can't be read.
     */
    public static String readMetadata(File file, String tag) {
        try (IsoFile iso = new IsoFile(file.getAbsolutePath())) {
            // getPath gives null when any box on the path is missing. A box of another class there
            // fails the cast and is caught below, so the result is null.
            Utf8AppleDataBox box = Path.getPath(iso, "moov/udta/meta/ilst/" + tag);
            return box == null ? null : box.getValue();
        } catch (Exception ex) {
            Log.e("MP4TagLib", "readMetadata error:", ex);
            return null;
        }
    }

    public static void writeMetadata(File file, String title, String userName, String author, Date created,
                                     String acct, String fullPathId, String fullPathName) throws IOException {
        // The original file stays untouched until the rename at the end.
        File tagged = new File(file.getPath() + ".tag");
        // Both resources are closed before the rename runs, so neither file is still open then.
        try (IsoFile iso = new IsoFile(file.getAbsolutePath()); FileOutputStream out = new FileOutputStream(tagged)) {
            MovieBox moov = iso.getMovieBox();
            // Taken before any item changes so that the growth of moov can be measured afterwards.
            long size = moov.getSize();
            UserDataBox udta = child(moov, "udta", new UserDataBox());
            // Looked up directly, not through child, because only a newly made meta needs an mdir
            // handler box.
            MetaBox meta = Path.getPath(udta, "meta");
            if (meta == null) {
                meta = child(udta, "meta", new MetaBox());
                HandlerBox hdlr = new HandlerBox();
                hdlr.setHandlerType("mdir");
                meta.addBox(hdlr);
            }
            // The date below uses yyyy-MM-dd in the default time zone, and a null created date
            // makes that format call throw.
            AppleItemListBox ilst = child(meta, "ilst", new AppleItemListBox());
            set(ilst, new AppleNameBox(), title);
            set(ilst, new AppleArtistBox(), userName);
            set(ilst, new AppleArtist2Box(), author);
            set(ilst, new AppleRecordingYear2Box(), new SimpleDateFormat("yyyy-MM-dd").format(created));
            set(ilst, new AppleCopyrightBox(), acct);
            set(ilst, new AppleGroupingBox(), fullPathId);
            set(ilst, new AppleAlbumBox(), fullPathName);
            // media data after a grown moov moves: its chunk offsets move with it
            long grown = moov.getSize() - size;
            // Only when moov comes before mdat does mdat move by the growth: moov 2000 bytes grown
            // to 2300 moves a chunk at offset 5000 to 5300. With no mdat, indexOf gives -1 and
            // nothing shifts.
            if (iso.getBoxes().indexOf(moov) < iso.getBoxes().indexOf(Path.getPath(iso, "mdat"))) {
                // Both 32-bit stco and 64-bit co64 tables are collected, so tracks using either
                // kind are shifted.
                List<ChunkOffsetBox> offsets = new ArrayList<>(Path.<ChunkOffsetBox>getPaths((Container) moov, "trak/mdia/minf/stbl/stco"));
                offsets.addAll(Path.<ChunkOffsetBox>getPaths((Container) moov, "trak/mdia/minf/stbl/co64"));
                for (ChunkOffsetBox box : offsets) {
                    long[] chunks = box.getChunkOffsets();
                    for (int i = 0; i < chunks.length; i++)
                        chunks[i] += grown;
                    // Written back so the box writes out the shifted values.
                    box.setChunkOffsets(chunks);
                }
            }
            // Writes the complete box tree, media data included, into the ".tag" file.
            iso.getBox(out.getChannel());
        }
        // On failure the ".tag" copy is left beside the original file, which stays unchanged.
        if (!tagged.renameTo(file))
            throw new IOException("can't replace " + file);
    }

    /**
     * Returns the existing child of that type, or appends the caller's new box and returns it. The
     * list is copied and set back rather than changed in place. When a child already exists, the
     * new box passed in goes unused.
     */
    private static <T extends Box> T child(Container parent, String type, T created) {
        T box = Path.getPath(parent, type);
        if (box != null)
            return box;
        List<Box> boxes = new ArrayList<>(parent.getBoxes());
        boxes.add(created);
        parent.setBoxes(boxes);
        return created;
    }

    /**
     * Drops every item of the same type, so duplicates collapse into one. The new item is appended
     * last, so a replaced item moves to the end of ilst.
     */
    private static void set(AppleItemListBox ilst, Utf8AppleDataBox item, String value) {
        List<Box> items = new ArrayList<>();
        for (Box box : ilst.getBoxes()) {
            if (!box.getType().equals(item.getType()))
                items.add(box);
        }
        item.setValue(value);
        items.add(item);
        ilst.setBoxes(items);
    }
}

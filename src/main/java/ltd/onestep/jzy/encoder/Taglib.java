package ltd.onestep.jzy.encoder;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * The MP3 tags (ID3v2) of a recording, through mp3agic. Arguments are UTF-8 bytes. Besides title,
 * artist (user), album artist (author), year and cover, the account goes into the copyright
 * frame, the full path ids (sub/class/cabinet) into grouping and the full path names into album.
 * A getter gives null when the file can't be read and "" when the value is absent.
 */
public class Taglib {

    public static void setMp3Tags(byte[] path, byte[] title, byte[] userName, byte[] author, int year,
                                  byte[] cover, byte[] acct, byte[] fullPathId, byte[] fullPathName) throws Exception {
        File file = new File(text(path));
        Mp3File mp3 = new Mp3File(file);
        ID3v2 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : new ID3v24Tag();
        tag.setTitle(text(title));
        tag.setArtist(text(userName));
        tag.setAlbumArtist(text(author));
        tag.setYear(String.valueOf(year));
        if (cover != null)
            tag.setAlbumImage(cover, "image/jpeg");
        tag.setCopyright(text(acct));
        tag.setGrouping(text(fullPathId));
        tag.setAlbum(text(fullPathName));
        mp3.setId3v2Tag(tag);
        File tagged = new File(file.getPath() + ".tag");
        mp3.save(tagged.getPath());
        if (!tagged.renameTo(file))
            throw new java.io.IOException("can't replace " + file);
    }

    public static String getName(byte[] path) {
        ID3v2 tag = read(path);
        return tag == null ? null : value(tag.getTitle());
    }

    public static String getIDS(byte[] path) {
        ID3v2 tag = read(path);
        return tag == null ? null : value(tag.getGrouping());
    }

    public static String getPATH(byte[] path) {
        ID3v2 tag = read(path);
        return tag == null ? null : value(tag.getAlbum());
    }

    public static String getACCT(byte[] path) {
        ID3v2 tag = read(path);
        return tag == null ? null : value(tag.getCopyright());
    }

    private static ID3v2 read(byte[] path) {
        try {
            Mp3File mp3 = new Mp3File(text(path));
            return mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : new ID3v24Tag();
        } catch (Exception ex) {
            return null;
        }
    }

    private static String value(String s) {
        return s == null ? "" : s;
    }

    private static String text(byte[] utf8) {
        return new String(utf8, StandardCharsets.UTF_8);
    }
}

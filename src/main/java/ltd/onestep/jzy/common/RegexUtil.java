package ltd.onestep.jzy.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil {
    /**
     * The first part of str that matches regex, or "".
     */
    public static String getSatisfyStr(String str, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(str);
        return matcher.find() ? matcher.group() : "";
    }
}

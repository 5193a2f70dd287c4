package ltd.onestep.jzy.common;

public class RegexUtil {
}

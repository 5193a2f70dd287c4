package ltd.onestep.jzy.common;

public class StringUtils {
}

package ltd.onestep.jzy.encoder;

public class Taglib {
}

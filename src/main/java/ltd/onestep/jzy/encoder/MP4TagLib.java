package ltd.onestep.jzy.encoder;

public class MP4TagLib {
}

package ltd.onestep.jzy.model;

public class OSSRootClassify {
}

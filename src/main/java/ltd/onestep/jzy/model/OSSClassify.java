package ltd.onestep.jzy.model;

public class OSSClassify {
}

package ltd.onestep.jzy;

public class MainApplication {
}

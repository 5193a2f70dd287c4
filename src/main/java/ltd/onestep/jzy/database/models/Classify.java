package ltd.onestep.jzy.database.models;

public class Classify {
}

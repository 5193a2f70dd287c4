package ltd.onestep.jzy.database;

public class RecordDbHelper {
}

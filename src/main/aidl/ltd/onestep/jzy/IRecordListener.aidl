package ltd.onestep.jzy;

interface IRecordListener {
    void onUpdateVolume(int volume);
    void onRecordError(int code, String msg);
    void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString);
}

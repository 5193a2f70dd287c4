package ltd.onestep.jzy;

import ltd.onestep.jzy.IRecordListener;

interface RecorderInterface {
    boolean startRecord(String path);
    void pauseRecord();
    void ResumeRecord();
    void stopRecord();
    void resetRecord();
    boolean isPaused();
    boolean isRecording();
    boolean isRecordedDone();
    int getMaxVolume();
    long getRecordSamples();
    void registerListener(IRecordListener listener);
    void unregisterListener(IRecordListener listener);
    void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString);
}

package ltd.onestep.jzy;

import ltd.onestep.jzy.IOssSynaListener;

interface OssSynaInterface {
    void syncOss();
    void stopSync();
    void beginDownload(String fileid);
    void beginUpload(String fileid);
    boolean isSyncing();
    void registerListener(IOssSynaListener listener);
    void unregisterListener(IOssSynaListener listener);
}

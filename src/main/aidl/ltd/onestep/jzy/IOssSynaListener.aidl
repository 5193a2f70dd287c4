package ltd.onestep.jzy;

interface IOssSynaListener {
    void onSyncSuccess();
    void onSyncError(int error, String fileid);
}

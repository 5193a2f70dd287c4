/*
 * Keeps one MediaPlayer for a list of Fileinfo entries, with once, repeat-one and repeat-list
 * modes. Each load runs on a new PlayerVideoThread, which builds a fresh MediaPlayer for
 * getCurrentPlayFile(), attaches the completion, prepared and error listeners, and prepares it
 * synchronously; needPlay decides whether onPrepared starts it. A 30 ms scheduled task feeds a
 * handler that reports smoothed positions to the single OnPlayListener on the main looper.
 * playlist, currentIndex, preloadOK, needPlay and lastPoint are shared by the control methods, the
 * worker thread and the callbacks. setPlayList must run before StartPlay, findNextFile or
 * findPreFile, because those call playlist.size() directly.
 */
package ltd.onestep.jzy.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;

import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.database.models.Fileinfo;

public class AudioPlayer {
    /**
     * Read by the completion listener: Once reports OnPlayStop, Repeat_Self seeks to 0 and
     * restarts the same player, and any other value advances through playNextFile.
     */
    public static final int Play_Mode_Once = 0;
    public static final int Play_Mode_Repeat_Self = 1;
    public static final int Play_Mode_Repeat_List = 2;

    private int playmode = Play_Mode_Once;
    /**
     * Set by LoadFile (false) and LoadAndPlayFile (true) before the worker starts. onPrepared and
     * the post-prepare speed step read it to decide between starting and staying paused.
     */
    private boolean needPlay = false;
    /**
     * Becomes true in onPrepared. It is cleared by releasePlayer, by StopPlay and before each
     * prepare, and it gates StartPlay's direct start and the position and duration getters.
     */
    private boolean preloadOK = false;
    private Context mContext;
    /**
     * For error -38 the player is rebuilt, keeping its state: a playing player is reloaded and
     * played, otherwise it is only reloaded. Any other code just stops. The file-change broadcast
     * is sent in both cases.
     */
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.e("ybyAndroid", "error code:"+what+" extra:"+extra);
            // 特指-38 则重新加载播放
            if (what == -38) {
                 // The playing state is read before StopPlay and releasePlayer change it.
                 if (player.isPlaying()){
                     StopPlay();
                     releasePlayer();
                     LoadAndPlayFile();
                 }else {
                     StopPlay();
                     releasePlayer();
                     LoadFile();
                 }
            }else {
                 StopPlay();
            }
            // 发送文件改变通知
            DataBroadcast.SendBroadcast(mContext, "ltd.onestep.jzy.ACTION_PLAYINGFILECHANGED");
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        }
    };
    private OnPlayListener playListener;
    /**
     * Replaced as a whole by setPlayList and null until the first call; getCurrentPlayFile copes
     * with null, while several other methods assume it is set.
     */
    public Vector<Fileinfo> playlist;
    private static AudioPlayer instance;
    private Surface surface;
    /**
     * Index into playlist. findNextFile and findPreFile wrap it, and removeFile shifts it so it
     * keeps pointing at the same entry.
     */
    private int currentIndex;
    /**
     * This class only ever clears it, in StartPlay when a prepared player is started.
     */
    public boolean waitingForPlay = false;

    /**
     * Last position in ms sent to OnPlayTimeChange. It is reset to 0 on start, completion and a
     * new playlist, and set to the target by seekToPlay.
     */
    private int lastPoint;

    /**
     * Bound to the looper of the thread that first calls getInstance. Each timer tick does nothing
     * unless the player is playing and the playlist is non-empty; otherwise it posts the position
     * update to the main looper.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                if (player !=null && playlist !=null && playlist.size() >0 && player.isPlaying()) {
                    if (getPlayListener() != null) {
                        new Handler(mContext.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    if (getPlayListener()!=null && player!=null){
                                        // While the player still reports a position behind
                                        // lastPoint, for example just after seekToPlay, the old
                                        // value is repeated so the progress bar does not jump
                                        // back.
                                        if (lastPoint > player.getCurrentPosition()){
                                            getPlayListener().OnPlayTimeChange(lastPoint,player.getDuration());
                                        }else {
                                            // A gap of more than 50 ms is closed by 50 per tick.
                                            // For example, lastPoint 1000 against position 1200
                                            // reports 1050, then 1100 on the next 30 ms tick, and
                                            // so on until it catches up.
                                            if (player.getCurrentPosition() - lastPoint > 50) {
                                                lastPoint += 50;
                                                getPlayListener().OnPlayTimeChange(lastPoint, player.getDuration());
                                            }else {
                                                // Once within 50 ms, it snaps to the real position.
                                                lastPoint = player.getCurrentPosition();
                                                getPlayListener().OnPlayTimeChange(player.getCurrentPosition(),player.getDuration());
                                            }
                                        }
                                    }
                                }catch (Exception e){
                                    Log.e("ybyAndroid","timer error:",e);
                                }

                            }
                        });
                    }

                }
            } catch (Exception e) {
                Log.e("ybyAndroid", "handler error:",e);
            }
            return true;
        }
    });



    /**
     * Replaced by the worker thread on every load and set to null by releasePlayer, so every
     * caller checks for null first.
     */
    public MediaPlayer player = new MediaPlayer();

    /**
     * Creates the instance on the first call only; later context arguments are ignored, and the
     * application context from the first call is kept.
     */
    public static AudioPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new AudioPlayer(context);
        }
        return instance;
    }

    private AudioPlayer(Context context) {
        mContext = context.getApplicationContext();
        // The timer starts with the instance and ticks from then on.
        startTimer();
    }

    /**
     * The executor runs this only as a Runnable. Each run sends message 1 to handler, whose
     * callback does not inspect the what value.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            handler.obtainMessage(1).sendToTarget();
        }
    };

    private ScheduledExecutorService executorService = null;
    private void startTimer() {

        if (executorService == null) {
            executorService = Executors.newSingleThreadScheduledExecutor();
            // No initial delay, then a 30 ms period; this sets how often positions are reported.
            executorService.scheduleAtFixedRate(timerTask, 0, 30, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Clearing the field lets startTimer create a new executor later.
     */
    private void stopTimer() {
        if (executorService != null) {
            executorService.shutdown();
            executorService = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the native player if releasePlayer has not already cleared the field.
        if ( player !=null){
            player.release();
        }
        super.finalize();
    }



    /**
     * OnPrepared is called directly from the prepared callback; every other method here is posted
     * to the main looper.
     */
    public interface OnPlayListener{
        void OnPrepared();
        void OnVideoChange(int width, int height);
        void OnPlayStart(Fileinfo fileinfo);
        void OnPlayStop(Fileinfo fileinfo);
        void OnPlayPaused();
        void OnPlayFileChange(Fileinfo fileinfo);
        void OnPlayFinish();
        void OnPlayTimeChange(int currentvalue,int duration);
        void OnPlayModeChanged(int mode);
    }
    /**
     * Only one listener is held, and a different one replaces it. The argument must be non-null
     * because equals is called on it.
     */
    public void addListener(OnPlayListener listener){
        if ( !listener.equals(playListener)){
            Log.i("ybyAndroid","addListener:"+listener.toString());
            this.playListener =listener;
        }
    }

    /**
     * Clears the field only when the argument is the current listener, so removing an already
     * replaced listener leaves the newer one in place.
     */
    public void removeListener(OnPlayListener listener){
        Log.i("ybyAndroid","remove Listener:"+listener.toString());
        if (listener.equals(playListener)){
            playListener=null;
        }
    }


    /**
     * Each run creates, configures and prepares a new player for the current playlist entry.
     */
    private class PlayerVideoThread extends Thread {
        @Override
        public void run() {
            MediaPlayer newPlayer = null;
            try {
                newPlayer = new MediaPlayer();
                // The new player is published before setup, so the catch block can tell whether a
                // later load has already replaced it.
                player = newPlayer;
                // 获取当前播放文件
                Fileinfo currentPlayFile = getCurrentPlayFile();
                // A null current file throws here, and the catch block handles it.
                Uri uri = Uri.parse(currentPlayFile.getFile().getAbsolutePath());
                newPlayer.setDataSource(mContext, uri);
                // 判断是否是视频文件
                if ( currentPlayFile.isMP4()) {
                    newPlayer.setSurface(surface);
                }else {
                    newPlayer.setSurface(null);
                }

                newPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // 监听视频大小改变
                newPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, final int width, final int height) {
                        if (getPlayListener() != null) {
                            new Handler(mContext.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    getPlayListener().OnVideoChange(width, height);
                                }
                            });
                        }
                    }
                });
                // 监听播放完成
                newPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Chooses the action by the play mode at completion time, so setPlaymode
                        // affects the next end of a file.
                        if ( getPlaymode() == Play_Mode_Once){
                            Log.i("ybyAndroid", "******OnCompletion:player.isPlaying() = " +mp.isPlaying());
                            lastPoint = 0;
                            if (getPlayListener() != null) {
                                new Handler(mContext.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        getPlayListener().OnPlayStop(getCurrentPlayFile());
                                    }
                                });
                            }
                        } else if ( getPlaymode() == Play_Mode_Repeat_Self) {
                            lastPoint = 0;
                            // Repeat-one restarts the same prepared player without reloading.
                            mp.seekTo(0);
                            mp.start();
                        } else {
                            // With one file or fewer, playNextFile only shows a message and
                            // nothing more plays.
                            playNextFile();
                        }
                    }
                });

                // 监听准备完成
                newPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        preloadOK = true;
                        if (getPlayListener() != null) {
                            // Called on the callback's thread, not posted, unlike the other
                            // listener calls.
                            getPlayListener().OnPrepared();
                        }
                        if (needPlay) {
                            Log.i("ybyAndroid", "******Prepared:true");
                            // Progress starts from 0 for the newly loaded file.
                            lastPoint = 0;
                            mediaPlayer.start();
                            if (getPlayListener() != null) {
                                new Handler(mContext.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 播放开始的消息将延迟执行
                                        if ( getCurrentPlayFile()!=null){
                                            getPlayListener().OnPlayStart(getCurrentPlayFile());
                                        }
                                    }
                                });
                            }
                        }
                    }
                });

                // 监听错误
                newPlayer.setOnErrorListener(errorListener);
                // 设置视频播放器常亮状态
                newPlayer.setScreenOnWhilePlaying(true);

                // 加载文件，准备播放。
                preloadOK = false;
                // Blocks this worker thread until the file is ready; onPrepared then applies
                // needPlay.
                newPlayer.prepare();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // mCurSpeed is applied after preparing. Since this step may leave the player
                    // playing, a load-only request pauses it again.
                    newPlayer.setPlaybackParams(newPlayer.getPlaybackParams().setSpeed(mCurSpeed));
                    if (!needPlay && newPlayer.isPlaying()) {
                        newPlayer.pause();
                    }
                }

            } catch (Exception e) {
                // A failure while this player is still the current one discards it and empties
                // the playlist, which ends in OnPlayFinish.
                Log.e("ybyAndroid", "****load error:", e);
                if (player == newPlayer) {
                    releasePlayer();
                    clearPlayList();
                } else if (newPlayer != null) {
                    // A player already replaced by a newer load is only released here; the shared
                    // state is left alone.
                    newPlayer.release();
                }
            }

        }
    }

    
    /**
     * 加载player
     * 只加载，不播放
     */
    public void LoadFile(){
        // needPlay is set before the worker starts so that onPrepared sees it.
        needPlay = false;
        // Any current player is released before the worker replaces the field.
        releasePlayer();
        PlayerVideoThread playerVideoThread = new PlayerVideoThread();
        playerVideoThread.start();
    }

    /**
     * 加载player并播放player
     */
    public void LoadAndPlayFile() {
        // Same as LoadFile, but onPrepared starts playback and posts OnPlayStart.
        needPlay = true;
        releasePlayer();
        PlayerVideoThread playerVideoThread = new PlayerVideoThread();
        playerVideoThread.start();
    }

    private OnPlayListener getPlayListener(){
        return playListener;
    }
    
    public Surface getSurface(){
        return this.surface;
    }
    
    public void setSurface(Surface sf){
        // Setting the same surface again does nothing.
        if ( this.surface !=null && this.surface.equals(sf)){
            return;
        }
        // Stored for the next MP4 load and applied at once to any live player.
        this.surface = sf;
        if ( player!=null) {
            player.setSurface(this.surface);
        }
    }

    public void removeSurface(Surface sf){
        if ( surface==null){
            return;
        }
        if ( sf==null){
            return;
        }
        // Only the current surface is detached, so a view that tears down an older surface cannot
        // take the display from a newer one.
        if ( !surface.equals(sf)){
            return;
        }
        setSurface(null);
    }

    /**
     * 将player预加载数据清空
     */
    public void releasePlayer(){
        Log.i("ybyAndroid", "******release:false");
        try {
            // Stops, detaches the display, resets and releases in that order. If any step throws,
            // the catch still releases the player and nulls the field.
            if (player != null) {
                player.stop();
                player.setDisplay(null);
                player.reset();
                player.release();
                player = null;
            }
        }catch (Exception e){
            Log.e("ybyAndroid","release error");
            if (player != null) {
                player.release();
            }
            player=null;
        }
        // Cleared on every path so that StartPlay reloads instead of starting a released player.
        preloadOK = false;
    }


    public boolean findNextFile() {
        // With 0 or 1 entries the index is left as is and false is returned. Otherwise it wraps:
        // size 3, index 2 becomes 0.
        if (playlist.size() > 1) {
            // 计算下一个播放文件编号
            currentIndex++;
            if (currentIndex >= playlist.size()) {
                currentIndex = 0;
            }
            return true;
        } else {
            return false;
        }
    }

    public boolean findPreFile() {
        // Wraps backwards: size 3, index 0 becomes 2. Lists of 0 or 1 entries return false.
        if (playlist.size() > 1) {
            // 计算上一个播放文件编号
            currentIndex--;
            if (currentIndex < 0) {
                currentIndex = playlist.size() - 1;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 播放指定位置
     * @param currentvalue
     */
    public void seekToPlay(int currentvalue){
        if ( player !=null) {
            // lastPoint moves to the target at once, so the next tick reports from there even
            // before the player catches up.
            lastPoint = currentvalue;
            // From API 26 the seek goes to the closest frame; earlier versions use the
            // one-argument seek.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                player.seekTo(currentvalue, MediaPlayer.SEEK_CLOSEST);
            }else {
                player.seekTo(currentvalue);
            }

        }
    }

    /**
     * 获取当前播放位置的数字表示
     * @return
     */
    public int getCurrentPlayPosition(){
        // Reports 0 until the player is prepared.
        if ( player !=null && preloadOK) {
            return player.getCurrentPosition();
        }
        return 0;
    }



    /**
     * 获取播放长度数字的表示
     * @return
     */
    public int getCurrentDuration(){
        // A prepared player gives its own duration. Otherwise the Fileinfo duration is multiplied
        // by 1000 (12 becomes 12000). With no current file it returns 1000, never 0.
        if ( player !=null && preloadOK){
            return player.getDuration();
        }else {
            if ( getCurrentPlayFile()!=null){
                return (int) (getCurrentPlayFile().getDuration()*1000);
            }else {
                return 1000;
            }
        }
    }

    /**
     * Returns null for a null or empty list, or when currentIndex is at or past the end.
     */
    public Fileinfo getCurrentPlayFile(){
        if (playlist == null) {
            return null;
        }
        if (playlist.size() > 0) {
            if (currentIndex < playlist.size()) {
                return playlist.get(currentIndex);
            }
        }
        return null;
    }

    public int getPlaymode() {
        return playmode;
    }

    /**
     * The mode is stored at once; the listener is told on the main looper, and its exceptions are
     * only logged.
     */
    public void setPlaymode(final int mode) {
        this.playmode = mode;
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if ( getPlayListener()!=null){
                        getPlayListener().OnPlayModeChanged(mode);
                    }
                }catch (Exception e){
                    Log.e("ybyAndroid","setPlayMode error:",e);
                }

            }
        });

    }


    public boolean isPlaying(){
        if(player == null){
            return false;
        }
        return player.isPlaying();
    }

    /**
     * 清空播放列表
     */
    public void clearPlayList(){
        // Going through setPlayList releases the player and posts OnPlayFinish.
        setPlayList(new Vector<Fileinfo>(),0);
    }

    /**
     * 载入新的播放列表
     * @param f
     * @param currentIndex
     */
    public void setPlayList(Vector<Fileinfo> f,int currentIndex) {
        // Stops and releases the player, resets progress and installs the list without loading
        // anything. currentIndex is taken without a range check.
        if (player != null && player.isPlaying()) {
            player.stop();
        }
        releasePlayer();
        lastPoint = 0;
        this.currentIndex = currentIndex;
        playlist = f;
        Log.i("ybyAndroid", "***setPlayList->"+playlist.size());
        // 若文件置空, 返回列表
        if (playlist.size() == 0) {
            if (getPlayListener() != null) {
                new Handler(mContext.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        getPlayListener().OnPlayFinish();
                    }
                });
            }
        } 
    }

    /**
     * Resumes a prepared player directly; otherwise it loads and plays the current entry through
     * the worker thread.
     */
    public void StartPlay(){
        if ( playlist.size()==0){
            return;
        }
        Log.i("ybyAndroid", "start play");
        if (player!=null && preloadOK==true){
            Log.i("ybyAndroid", "******StartPlay:true");
            player.start();
            waitingForPlay = false;
            // 播放开始的消息将延迟执行，以便被接收
            if (getPlayListener() != null) {
                new Handler(mContext.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The entry is looked up when the runnable runs, using currentIndex at
                        // that time.
                        getPlayListener().OnPlayStart(playlist.get(currentIndex));
                    }
                });
            }
        }else {
            LoadAndPlayFile();
        }
    }

    public void PausePlay(){
        if (player == null) return;
        Log.i("ybyAndroid", "******PausePlay:"+player.isPlaying());
        // Pauses and tells the listener only when something was actually playing.
        if (player.isPlaying()){
            player.pause();
            if (getPlayListener() != null) {
                new Handler(mContext.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        getPlayListener().OnPlayPaused();
                    }
                });
            }
        }
    }

    public void playNextFile(){
        // The player is released before the file check. If the file is missing, currentIndex stays
        // on that entry, no player is loaded, and a message is shown.
        if ( findNextFile()) {
            releasePlayer();
            if ( !getCurrentPlayFile().getFile().exists()){
                DataBroadcast.showMessageWithResource(mContext,R.string.filedontexist);
                return;
            }
            fileChange();
            LoadAndPlayFile();
        }else {
            DataBroadcast.showMessageWithResource(mContext,R.string.justone);
        }
    }

    public void playPrevFile(){
        if ( findPreFile()) {
            releasePlayer();
            if ( !getCurrentPlayFile().getFile().exists()){
                DataBroadcast.showMessageWithResource(mContext,R.string.filedontexist);
                return;
            }
            fileChange();
            LoadAndPlayFile();
        }else {
            DataBroadcast.showMessageWithResource(mContext,R.string.justone);
        }
    }

    /**
     * Posts OnPlayFileChange with the entry at currentIndex when the runnable runs, and logs any
     * failure.
     */
    private void fileChange(){
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getPlayListener() != null && playlist!=null && playlist.size()>0) {
                        getPlayListener().OnPlayFileChange(playlist.get(currentIndex));
                    }
                }catch (Exception e){
                    Log.e("ybyAndroid","playNextFile error:",e);
                }
            }
        });
    }

    public void StopPlay(){
        if (player == null) return;
        Log.i("ybyAndroid", "******StopPlay:isPlaying = "+player.isPlaying());
        // Acts only when the player is playing. preloadOK is cleared because a stopped MediaPlayer
        // must be prepared again, so the next StartPlay reloads.
        if (player.isPlaying()){
            player.stop();
            preloadOK = false;
            if (getPlayListener() != null) {
                new Handler(mContext.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        getPlayListener().OnPlayStop(playlist.get(currentIndex));
                    }
                });
            }
        }
    }


    /**
     * 根据 Fileinfo 来删去列表中的某个节目
     * @param file
     */
    public void removeFile(Fileinfo file){
        try {
            if (playlist != null) {
                if (playlist.size() > 1) {
                    // With more than one entry, the first equal item is removed and currentIndex
                    // is shifted. With [A,B,C] at index 2, removing A gives index 1 (still C).
                    // Removing C gives index 1 (B), because 2 is now past the end.
                    for (Fileinfo fileinfo : playlist) {
                        if (fileinfo.equals(file)) {
                            if (getCurrentPlayFile() !=null && getCurrentPlayFile().equals(file)) {
                                if (isPlaying()){
                                    // The current file is stopped before its removal only if it is
                                    // playing.
                                    StopPlay();
                                }
                            }
                            int removedIndex = playlist.indexOf(file);
                            playlist.remove(file);
                            if (removedIndex < currentIndex || currentIndex >= playlist.size()) {
                                currentIndex--;
                            }
                            // The loop ends right after the removal, because the for-each iterator
                            // cannot continue after the Vector has changed.
                            break;
                        }
                    }
                }else if ( playlist.size()==1){
                    if (getCurrentPlayFile() !=null && getCurrentPlayFile().equals(file)) {
                        clearPlayList();
                    }
                }
            }
        }catch (Exception e){
            Log.e("ybyAndroid","removePlayerFile error:",e);
        }
    }


    /**
     * 播放速度
     */
    public static float mCurSpeed = 1.f;


}

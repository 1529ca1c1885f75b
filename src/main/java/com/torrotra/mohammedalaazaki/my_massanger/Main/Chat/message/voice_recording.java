package com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

/**
 * Records a voice note with the platform recorder (AAC in MPEG-4) into a new file in the cache
 * dir. stopRecording gives the file's Uri, or null when nothing usable was recorded: a note under
 * MIN_MS, a recorder that failed, or a missing microphone permission (which is then asked for).
 * Nothing here throws, because chat calls both methods straight from its touch handler.
 */
public class voice_recording {

    private static final long MIN_MS = 1000;

    private Context context;
    private MediaRecorder recorder;
    private File file;
    private long start_time;

    public voice_recording(Context context) {
        this.context = context;
    }

    public void startRecording() {
        release();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (context instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
            }
            return;
        }
        try {
            file = File.createTempFile("voice_", ".m4a", context.getCacheDir());
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            start_time = SystemClock.elapsedRealtime();
        } catch (Exception e) {
            e.printStackTrace();
            release();
        }
    }

    public Uri stopRecording() {
        if (recorder == null) {
            return null;
        }
        boolean long_enough = SystemClock.elapsedRealtime() - start_time >= MIN_MS;
        boolean stopped;
        try {
            // stop() throws when the recorder got no data yet (a very short press).
            recorder.stop();
            stopped = true;
        } catch (RuntimeException e) {
            stopped = false;
        }
        File recorded = file;
        file = null;
        release();
        if (stopped && long_enough) {
            return Uri.fromFile(recorded);
        }
        recorded.delete();
        return null;
    }

    /** Frees the recorder and drops an unfinished file. */
    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (file != null) {
            file.delete();
            file = null;
        }
    }
}

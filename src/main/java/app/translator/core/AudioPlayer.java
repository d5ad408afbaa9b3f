package app.translator.core;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class AudioPlayer {
    public Context context;
    public MediaPlayer mediaPlayer;
    public static AudioPlayer instance;

    public AudioPlayer(Context context) {
        this.context = context;
    }

    public static AudioPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new AudioPlayer(context);
        }
        return instance;
    }


    /**
     * The bytes go through a cache file because MediaPlayer reads from a file descriptor. Any
     * exception is printed and nothing plays.
     */
    public void playMp3(byte[] mp3SoundByteArray) {
        try {
            // create temp file that will hold byte array
            File tempMp3 = new File(context.getCacheDir(), "playback.mp3");
            // Every clip overwrites this one file, which is deleted when the VM exits.
            tempMp3.deleteOnExit();
            FileOutputStream fos = new FileOutputStream(tempMp3);
            fos.write(mp3SoundByteArray);
            fos.close();

            // Stops the previous clip first so only one plays at a time.
            stop();
            mediaPlayer = new MediaPlayer();

            FileInputStream fis = new FileInputStream(tempMp3);
            mediaPlayer.setDataSource(fis.getFD());
            fis.close();

            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing when no clip has started. The stopped player is released, and clearing the
     * field makes repeat calls harmless.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}

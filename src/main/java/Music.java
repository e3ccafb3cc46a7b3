/*
 * Wraps one MMAPI Player for a MIDI track read from GameCanvas.musicPak; the constructor realizes
 * and prefetches it so play can start at once. play restarts it from a stop with the chosen
 * looping and the current volume, then records it in GameCanvas2.musicPlayer. release deallocates
 * it until the next play.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// 背景音乐：一首MIDI，从打开着的"/mu.pak"（GameCanvas.musicPak）读取。
// 播放器建不成时player为null，各方法什么也不做。
public class Music {

    Player player;

    public Music(String midiName, int n) {
        try {
            byte[] bytes = GameCanvas.musicPak.loadBytes(midiName);
            player = Manager.createPlayer(new ByteArrayInputStream(bytes), "audio/midi");
            player.realize();
            player.prefetch();
        } catch (Exception e) {
            player = null;
        }
    }

    public void play(boolean loop) {
        if (player == null) {
            return;
        }
        try {
            // the loop count can only be set while stopped
            player.stop();
            // A loop count of -1 repeats without end, and 1 plays the track once.
            player.setLoopCount(loop ? -1 : 1);
            applyVolume();
            player.start();
        } catch (Exception e) {
        }
        // so that GameCanvas2.stopMusic stops this track
        GameCanvas2.musicPlayer = player;
    }

    public void stop() {
        if (player == null) {
            return;
        }
        try {
            player.stop();
        } catch (Exception e) {
        }
    }

    // sets the volume for the sound level GameCanvas.soundLevel: 0 off, 1 low, 2 mid, 3 high
    public void applyVolume() {
        if (player == null) {
            return;
        }
        VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
        if (volume != null) {
            // Integer division maps levels 0 to 3 onto volumes 0, 33, 66 and 100.
            volume.setLevel(GameCanvas.soundLevel * 100 / 3);
        }
    }

    // frees the device's resources; play prefetches them again
    public void release() {
        if (player == null) {
            return;
        }
        try {
            player.deallocate();
        } catch (Exception e) {
        }
    }
}

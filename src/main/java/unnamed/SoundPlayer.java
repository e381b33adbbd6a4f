/*
 * Holds a media Player with its volume control, a looping flag and a volume level starting at 3;
 * stop and close act only when a player is set and print any failure instead of throwing.
 */
package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
	SoundPlayer() {
		player = null;
		volumeControl = null;
		volumeLevel = 3;
	}

	public final void stop() {
		try {
			if (player != null)
				player.stop();
		} catch (Exception Exception) {
			Exception.printStackTrace();
		}
	}

	public final void close() {
		try {
			if (player != null)
				player.close();
		} catch (Exception Exception) {
			Exception.printStackTrace();
		}
	}

	static SoundPlayer instance;

	Player player;

	VolumeControl volumeControl;

	public boolean looping;

	int volumeLevel;
}

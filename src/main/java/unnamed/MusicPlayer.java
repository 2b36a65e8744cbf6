/*
 * Plays one looping MIDI track at a time, chosen by index into AUDIO_FILES. currentTrack remembers
 * the wanted track even while music is disabled or paused, so setEnabled(true) or resume() can
 * start it later. Each change goes through playTrack, which stops and closes the old player before
 * opening a new one; an index outside the table, such as TRACK_NONE, only stops the music.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer {
	private static String[] AUDIO_FILES = { // MUSIC \\
			"/sound/picturepuzzlemenu.mid", 
			"/sound/gameplay.mid", 
			"/sound/picpuzzlegameover.mid", 
			"/sound/triangletheme.mid", 
			"/sound/picpuzzlevictory.mid"
	};
	/**
	 * Track numbers index AUDIO_FILES; TRACK_NONE lies outside it and means silence.
	 */
	public static int TRACK_NONE = -1, TRACK_MENU = 0, TRACK_GAMEPLAY = 1, TRACK_GAMEOVER = 2, TRACK_TRIANGLE = 3, TRACK_VICTORY = 4; // SOUND \\
	private static String[] SOUND_FILES = { 
		"/sound/pp_goed_vakje.wav", 
		"/sound/pp_kruis_vakje.wav", 
		"/sound/pp_wis_vakje.wav", 
		"/sound/pp_time_penalty.wav"
	};
	private Player player;
	private boolean enabled = false, paused = false;
	private int currentTrack = TRACK_NONE;

	public final void setTrack(final int track) {
		if(currentTrack != track) {
			currentTrack = track;
			if(enabled) {
				playTrack(currentTrack);
			}
		}
	}

	public final void setEnabled(final boolean flag) {
		enabled = flag;
		// Restarts the player from the beginning even when the flag did not change.
		playTrack(enabled?currentTrack:TRACK_NONE);
	}

	public final void pause() {
		if(!paused) {
			paused = true;
			playTrack(TRACK_NONE);
		}
	}

	public final void resume() {
		if(paused) {
			paused = false;
			if(enabled) {
				playTrack(currentTrack);
			}
		}
	}

	/**
	 * Synchronized so two callers cannot interleave closing and creating the player; media and IO
	 * errors are printed and swallowed, leaving the music silent.
	 */
	private synchronized void playTrack(final int track) {
		try {
			if(player != null) {
				if(player.getState() == Player.STARTED) {
					player.stop();
				}
				if(player.getState() != Player.CLOSED) {
					player.close();
				}
			}
			if(track>=0 && track<AUDIO_FILES.length) {
				player = Manager.createPlayer(getClass().getResourceAsStream(AUDIO_FILES[track]), "audio/midi");
			}else {
				return;
			}
			player.setLoopCount(-1); // As long as possible
			player.prefetch();
			player.realize();
			player.start();
		}catch (MediaException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
}

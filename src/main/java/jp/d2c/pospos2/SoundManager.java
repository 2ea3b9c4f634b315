/*
 * Holds the game's audio in one shared instance. load() builds an effects SoundPool, an ambient
 * SoundPool and a looping BGM MediaPlayer, and release() tears all three down. The play methods
 * pick a sound ID, sometimes at random from three variants, and play it at a stored volume, so
 * load() must run first or the pools are still null. pause() and resume() carry BGM state across
 * an activity pause.
 */
package jp.d2c.pospos2;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

public class SoundManager {

	/**
	 * Created during class initialization, so the context field below reads AppGlobals.activity at
	 * the first use of SoundManager; that field must already be set by then.
	 */
	private static SoundManager instance = new SoundManager();

	private SoundPool soundPool;

	private SoundPool ambientPool;

	private int startPosposId;
	private int startTimeAttackId;
	private int rankTopId;
	private int rankInId;
	private int rankOutId;
	private int moveFastId;
	private int moveSlowId;
	private int moveCloseId;
	private int okId;
	private int backId;
	private int rankUpId;
	private int seseragiId;
	private int fishId;
	private int birdId;
	private int shishiodoshiId;

	/**
	 * Set true only at the end of load(), and false at the start of load() and release(), so it
	 * stays false if loading throws partway.
	 */
	private boolean loaded = false;

	private MediaPlayer bgmPlayer = null;

	/**
	 * Records whether pause() stopped a playing BGM, so resume() restarts it only in that case.
	 */
	private boolean bgmPausedByActivity = false;

	/**
	 * Three variants each, indexed 0 to 2 by the random pick in the play methods.
	 */
	private int[] posIds = new int[3];
	private int[] timeIds = new int[3];
	private int[] missIds = new int[3];
	private int[] fireworkIds = new int[3];

	private float seVolume = 1.0f;
	private float bgmVolume = 1.0f;

	private Context context = AppGlobals.activity;

	private SoundManager() {

	}

	public static SoundManager getInstance() {
		return instance;
	}

	public void playMove(float moveSpeed) {
		// Below 0.2 picks the fast sound: 0.15 plays moveFastId, while 0.2 or more plays
		// moveSlowId.
		if (moveSpeed < 0.2f) {
			soundPool.stop(moveFastId);
			soundPool.play(moveFastId, seVolume, seVolume, 0, 0, 1.0f);

		} else {
			soundPool.stop(moveSlowId);
			soundPool.play(moveSlowId, seVolume, seVolume, 0, 0, 1.0f);
		}
	}

	public void playRank(int rank) {
		// Rank 1 gets the top sound. Any other rank up to 10 gets rank-in. Above 10, and -1 (not
		// among the 100 ranked), gets rank-out.
		if (rank == 1) {
			soundPool.stop(rankTopId);
			soundPool.play(rankTopId, seVolume, seVolume, 0, 0, 1.0f);
		} else if (rank != -1 && rank <= 10) {
			soundPool.stop(rankInId);
			soundPool.play(rankInId, seVolume, seVolume, 0, 0, 1.0f);
		} else {
			soundPool.stop(rankOutId);
			soundPool.play(rankOutId, seVolume, seVolume, 0, 0, 1.0f);
		}
	}

	public void playScore(SceneType sceneType) {
		// Math.random() is in [0, 1), so times 3.0 and truncated gives 0, 1 or 2; e.g. 0.7 gives
		// 2.1, then 2.
		int rand = (int) (Math.random() * 3.0);
		// Scene types other than these two play nothing.
		if (sceneType == SceneType.GAME_TIMEATTACK) {
			soundPool.stop(timeIds[rand]);
			soundPool.play(timeIds[rand], seVolume, seVolume, 0, 0, 1.0f);
		} else if (sceneType == SceneType.GAME_ENDLESS) {
			soundPool.stop(posIds[rand]);
			soundPool.play(posIds[rand], seVolume, seVolume, 0, 0, 1.0f);
		}
	}

	/**
	 * Does nothing unless load() completed; afterwards the pools and player are released, so
	 * load() must run again before any play method.
	 */
	public void release() {
		if (loaded) {
			// Cleared first so a second release() returns without touching released objects.
			loaded = false;
			for (int i = 0; i < 3; i++) {
				soundPool.stop(posIds[i]);
				soundPool.unload(posIds[i]);
				soundPool.stop(timeIds[i]);
				soundPool.unload(timeIds[i]);
				soundPool.stop(missIds[i]);
				soundPool.unload(missIds[i]);
				soundPool.stop(fireworkIds[i]);
				soundPool.unload(fireworkIds[i]);
			}
			soundPool.stop(startPosposId);
			soundPool.unload(startPosposId);
			soundPool.stop(startTimeAttackId);
			soundPool.unload(startTimeAttackId);
			soundPool.stop(rankTopId);
			soundPool.unload(rankTopId);
			soundPool.stop(rankInId);
			soundPool.unload(rankInId);
			soundPool.stop(rankOutId);
			soundPool.unload(rankOutId);
			soundPool.stop(moveFastId);
			soundPool.unload(moveFastId);
			soundPool.stop(moveSlowId);
			soundPool.unload(moveSlowId);
			soundPool.stop(moveCloseId);
			soundPool.unload(moveCloseId);
			soundPool.stop(okId);
			soundPool.unload(okId);
			soundPool.stop(backId);
			soundPool.unload(backId);
			soundPool.stop(rankUpId);
			soundPool.unload(rankUpId);
			soundPool.release();

			ambientPool.stop(fishId);
			ambientPool.unload(fishId);
			ambientPool.stop(birdId);
			ambientPool.unload(birdId);
			ambientPool.stop(seseragiId);
			ambientPool.unload(seseragiId);
			ambientPool.stop(shishiodoshiId);
			ambientPool.unload(shishiodoshiId);
			ambientPool.release();

			bgmPlayer.release();
		}
	}

	public void setSeVolume(float volume) {
		seVolume = volume;
	}

	public void load() {

		loaded = false;

		// SE
		soundPool = new SoundPool(23, AudioManager.STREAM_MUSIC, 0);

		// The effects pool above gets 23 streams, one per effect loaded below (3 each of pos,
		// time, miss and firework plus 11 single sounds); this pool gets 4 for the four ambient
		// sounds.
		ambientPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);

		posIds[0] = soundPool.load(context, R.raw.s02_yaburi1_pos, 0);
		posIds[1] = soundPool.load(context, R.raw.s03_yaburi2_pos, 0);
		posIds[2] = soundPool.load(context, R.raw.s04_yaburi3_pos, 0);
		timeIds[0] = soundPool.load(context, R.raw.s05_yaburi1_time, 0);
		timeIds[1] = soundPool.load(context, R.raw.s06_yaburi2_time, 0);
		timeIds[2] = soundPool.load(context, R.raw.s07_yaburi3_time, 0);
		missIds[0] = soundPool.load(context, R.raw.s08_miss1, 0);
		missIds[1] = soundPool.load(context, R.raw.s09_miss2, 0);
		missIds[2] = soundPool.load(context, R.raw.s10_miss3, 0);

		startPosposId = soundPool.load(context, R.raw.s11_start_pospos, 0);
		startTimeAttackId = soundPool.load(context, R.raw.s12_start_timeattack,
				0);
		rankTopId = soundPool.load(context, R.raw.s13_ranktop, 0);
		rankInId = soundPool.load(context, R.raw.s14_rankin, 0);
		rankOutId = soundPool.load(context, R.raw.s15_rankout, 0);
		moveFastId = soundPool.load(context, R.raw.s16_move_fast, 0);
		moveSlowId = soundPool.load(context, R.raw.s17_move_slow, 0);
		moveCloseId = soundPool.load(context, R.raw.s17_5_move_close, 0);
		okId = soundPool.load(context, R.raw.s18_ok, 0);
		backId = soundPool.load(context, R.raw.s19_back, 0);
		rankUpId = soundPool.load(context, R.raw.s20_rankup, 0);
		fireworkIds[0] = soundPool.load(context, R.raw.s21_firefworks1, 0);
		fireworkIds[1] = soundPool.load(context, R.raw.s22_firefworks2, 0);
		fireworkIds[2] = soundPool.load(context, R.raw.s23_firefworks3, 0);

		bgmPlayer = MediaPlayer.create(context, R.raw.s01_opning);
		bgmPlayer.setLooping(true);

		// ambient
		seseragiId = ambientPool.load(context, R.raw.s24_seseragi, 0);
		fishId = ambientPool.load(context, R.raw.s25_fish, 0);
		birdId = ambientPool.load(context, R.raw.s26_bird, 0);
		shishiodoshiId = ambientPool.load(context, R.raw.s27_shishiodoshi, 0);

		loaded = true;
	}

	public void setBgmVolume(float volume) {
		bgmVolume = volume;

		// Throws if called before load(), since bgmPlayer is null until then.
		bgmPlayer.setVolume(volume, volume);
	}

	public void playMiss() {
		int rand = (int) (Math.random() * 3.0);
		soundPool.stop(missIds[rand]);
		soundPool.play(missIds[rand], seVolume, seVolume, 0, 0, 1.0f);
	}

	public void playFirework() {
		int rand = (int) (Math.random() * 3.0);
		soundPool.stop(fireworkIds[rand]);
		soundPool.play(fireworkIds[rand], seVolume, seVolume, 0, 0, 1.0f);
	}

	public void playStartPospos() {
		soundPool.stop(startPosposId);
		soundPool.play(startPosposId, seVolume, seVolume, 0, 0, 1.0f);
	}

	public void playStartTimeAttack() {
		soundPool.stop(startTimeAttackId);
		soundPool.play(startTimeAttackId, seVolume, seVolume, 0, 0, 1.0f);
	}

	public void playRankIn() {
		soundPool.stop(rankInId);
		soundPool.play(rankInId, seVolume, seVolume, 0, 0, 1.0f);
	}

	public void playMoveClose() {
		soundPool.stop(moveCloseId);
		soundPool.play(moveCloseId, seVolume, seVolume, 0, 0, 1.0f);
	}

	public void playOk() {
		soundPool.stop(okId);
		soundPool.play(okId, seVolume, seVolume, 0, 0, 1.0f);
	}

	public void playRankUp() {
		soundPool.stop(rankUpId);
		soundPool.play(rankUpId, seVolume, seVolume, 0, 0, 1.0f);
	}

	public void playBird() {
		ambientPool.stop(birdId);
		// Uses bgmVolume, so ambient sound follows the music volume setting, not seVolume.
		ambientPool.play(birdId, bgmVolume, bgmVolume, 0, 0, 1.0f);
	}

	/**
	 * Acts only after load(); a playing BGM is paused and started again, which resumes from the
	 * current position rather than restarting the track.
	 */
	public void playBgm() {
		if (loaded) {
			if (bgmPlayer.isPlaying()) {
				bgmPlayer.pause();
			}
			bgmPlayer.start();
		}
	}

	/**
	 * Unlike playBgm(), not guarded by loaded, so load() must have run.
	 */
	public void pauseBgm() {
		if (bgmPlayer.isPlaying()) {
			bgmPlayer.pause();
		}
	}

	/**
	 * Activity paused: the BGM is paused, and resume() starts it again only if it was playing.
	 */
	public void pause() {
		// Recomputed on each call: a second pause() before resume() finds the player already
		// paused and sets the flag false, so resume() then leaves the music stopped.
		bgmPausedByActivity = loaded && bgmPlayer.isPlaying();
		if (bgmPausedByActivity) {
			bgmPlayer.pause();
		}
	}

	public void resume() {
		if (bgmPausedByActivity) {
			// Cleared before starting, so repeated resume() calls start the music only once per
			// pause.
			bgmPausedByActivity = false;
			bgmPlayer.start();
		}
	}

}

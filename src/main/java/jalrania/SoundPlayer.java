/*
 * Maps a sound id to an entry in tones and plays it with Manager.playTone at volume 80. Ids with a
 * length of 0 return early, so any id from 0 to 10 is accepted.
 */
package jalrania;

import javax.microedition.media.Manager;

/**
 * The game's sounds: no sound files, each id is a short tone through Manager.playTone.
 */
class SoundPlayer {

    /** Note (MIDI number) and length in ms of each sound id; a length of 0 is no sound. */
    private static final int[][] tones = {
        {0, 0},
        {60, 300},  // 1 a stage starts
        {0, 0}, {0, 0},
        {50, 60},   // 4 a shot
        {43, 120},  // 5 a hit or an explosion
        {72, 400},  // 6 the title after loading
        {0, 0}, {0, 0},
        {76, 40},   // 9 a menu cursor moves
        {84, 80},   // 10 a menu item is chosen
    };

    /**
     * The canvas argument is not kept.
     */
    SoundPlayer(GameCanvas canvas) {
    }

    /** Plays sound id while GameCanvas.soundOn is 1; a phone without sound skips it. */
    void play(int id) {
        // soundOn is read on every call, so switching it off takes effect at the next sound.
        if (GameCanvas.soundOn == 0 || tones[id][1] == 0)
            return;
        try {
            Manager.playTone(tones[id][0], tones[id][1], 80);
        } catch (Exception e) {
            // MediaException, or no audio line: the game goes on without the sound.
        }
    }
}

/*
 * Stand-in for Nokia's UI API (com.nokia.mid.sound), which no registry serves. It holds only what
 * the game uses: a tone of a frequency and duration, played through MIDP's Manager.playTone.
 */
package com.nokia.mid.sound;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

public class Sound {

    private final int note;
    private final long duration;
    private int volume = 100;

    /** A tone of frequency Hz lasting duration ms. */
    public Sound(int frequency, long duration) {
        // MIDI note 69 is A at 440 Hz, and each semitone is a twelfth of an octave.
        this.note = (int) Math.round(69 + 12 * Math.log(frequency / 440.0) / Math.log(2));
        this.duration = duration;
    }

    /** gain 0..255, turned into a volume of 0..100. */
    public void setGain(int gain) {
        volume = gain * 100 / 255;
    }

    /** Plays the tone loops times over. */
    public void play(int loops) {
        try {
            Manager.playTone(note, (int) (duration * loops), volume);
        } catch (MediaException e) {
        }
    }

    /** Frees what the tone holds; a tone handed to Manager.playTone keeps nothing here to free. */
    public void release() {
    }
}

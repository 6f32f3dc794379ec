/*
 * Drives waveanalyser on made-up recordings. Each test starts the app, makes an analyser bound to
 * an owner and an event prefix, writes a WAV of sine tones into the files folder, sets a melody
 * code and then the file, calls _startanalyse and reads the results. Each note line in the
 * expected strings gives the note's number, its MIDI number (60 for C4) and its length in ms from
 * the code, then what the analysis fills in: a time in ms, a frame range and the deviation in
 * cents, all 0 before an analysis. Tone lengths are given in 50 ms frames, so the expected times
 * come in steps of 50 ms.
 */
package eu.garrilia.primavista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WaveanalyserTest {
    /**
     * Equal-tempered pitches in Hz of C4, D4, E4 and F#4, which are the MIDI notes 60, 62, 64 and
     * 66.
     */
    static final double C4 = 261.63, D4 = 293.66, E4 = 329.63, FSHARP4 = 369.99;
    /**
     * Samples in one 50 ms frame at 44100 Hz: 44100 × 0.05 = 2205.
     */
    static final int FRAME = 2205;

    /** The owner module of the events: it keeps what its subs were called with. */
    public static class Owner {
        public String called = "";

        /**
         * Named after the prefix ev given to _initialize; the last test shows that events reach
         * these subs only under that prefix.
         */
        public void _ev_newrecord(int message, int len) {
            called += "NewRecord " + message + " " + len + ";";
        }

        public void _ev_changed(int nr, boolean istuning) {
            called += "Changed " + nr + " " + istuning + ";";
        }
    }

    /**
     * Starts the app first because _initialize needs main.processBA.
     */
    static waveanalyser analyser(Object owner) throws Exception {
        ModgTest.start();
        waveanalyser analyser = new waveanalyser();
        analyser._initialize(main.processBA, owner, "ev");
        return analyser;
    }

    /** A 44.1 kHz mono 16-bit WAV of sine tones, given as pairs of frequency (0: silence) and 50 ms frames. */
    static waveanalyser analysed(String code, double... tones) throws Exception {
        waveanalyser analyser = analyser(null);
        int samples = 0;
        // Adds up the frame counts at the odd indexes; for C4,10 and 0,2 that makes 12 × 2205 =
        // 26460 samples.
        for (int i = 1; i < tones.length; i += 2)
            samples += (int) tones[i] * FRAME;
        // 44 header bytes plus two bytes for each 16-bit sample; the RIFF size counts everything
        // after its first 8 bytes, hence 36 plus the data.
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        // The fmt chunk: size 16, PCM format 1, one channel, 44100 Hz, 88200 bytes per second
        // (44100 × 2 bytes), block align 2 and 16 bits.
        wav.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(44100).putInt(88200).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(2 * samples);
        // Each tone starts its sine again at phase 0; an amplitude of 10000 fits in a short, and
        // frequency 0 gives sin 0 = 0, which is silence.
        for (int i = 0; i < tones.length; i += 2)
            for (int n = 0; n < tones[i + 1] * FRAME; n++)
                wav.putShort((short) (10000 * Math.sin(2 * Math.PI * tones[i] * n / 44100)));
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "take.wav"))) {
            out.write(wav.array());
        }
        analyser._setnoten(code);
        analyser._filefolderset(dir.toString(), "take.wav");
        return analyser;
    }

    @Test
    public void melodyCodesGiveNotesWithinTheirRanges() throws Exception {
        waveanalyser analyser = analyser(null);
        // The code gives the three notes 60, 62 and 64, where a 4 makes 250 ms and a 2 makes 500
        // ms; nothing has been analysed, so the other fields are 0.
        analyser._setnoten("cadN_a_a4c4e2");
        assertEquals("1: 60, 250, 0, 0-0 (0 cent)\n2: 62, 250, 0, 0-0 (0 cent)\n3: 64, 500, 0, 0-0 (0 cent)\n",
                analyser._getnotendaten());
        analyser._setnoten("cadN_b_aB24c");
        assertEquals("1: 61, 0, 0, 0-0 (0 cent)\n2: 60, 750, 0, 0-0 (0 cent)\n", analyser._getnotendaten());
        // Without the leading part of the code, no notes are made.
        analyser._setnoten("a4c4");
        assertEquals("", analyser._getnotendaten());

        // Values out of range are ignored: transpose keeps -48 and refuses 49, and Kammerton keeps
        // 480 and refuses 399.
        analyser._settranspose(-48);
        analyser._settranspose(49);
        assertEquals(-48, analyser._gettranspose());
        analyser._setkammerton(480);
        analyser._setkammerton(399);
        assertEquals(480, analyser._getkammerton());
        // Note numbers 50 and 94 give the markers x and ?, while 93 gives a digit.
        assertEquals("x", analyser._getnoteinviolinkey(50));
        assertEquals("6", analyser._getnoteinviolinkey(93));
        assertEquals("?", analyser._getnoteinviolinkey(94));
    }

    @Test
    public void recordingWithAllNotesGivesLengthsFramesAndCents() throws Exception {
        // The ratio of 40 cents, 2^(40/1200), about 1.0234; D4 is played 40 cents sharp and E4 40
        // cents flat.
        double cents40 = Math.pow(2, 40 / 1200.0);
        // 30 frames of tones and 2 of silence, 1.6 s in all.
        waveanalyser analyser = analysed("cadN_a_a2c2e2", C4, 10, D4 * cents40, 10, E4 / cents40, 10, 0, 2);
        assertEquals(0, analyser._startanalyse());
        assertEquals(0, analyser._getfehlerrhythmus());
        assertEquals(0, analyser._getfehlerpos());
        // Note 1 is found from frame 3 on, though its tone starts at frame 0; the detuned notes
        // cover frames 10-19 and 20-29 and report +40 and -40 cent.
        assertEquals("1: 60, 500, 350, 3-9 (0 cent)\n2: 62, 500, 500, 10-19 (40 cent)\n"
                + "3: 64, 500, 550, 20-29 (-40 cent)\n", analyser._getnotendaten());
        assertTrue(analyser._getanalsyseprotokoll().startsWith("0:  [19998] 0.99 Ton: 0\n"));
        // 1200 × log2(200 / 100) = 1200 cents, one octave; with the frequencies swapped it is
        // -1200.
        assertEquals(1200, analyser._getfreqdiffincent(100, 200));
        assertEquals(-1200, analyser._getfreqdiffincent(200, 100));
    }

    @Test
    public void rhythmTellsTheFirstNoteTooShortOrTooLong() throws Exception {
        // A second note of 4 frames where 10 are due gives -2; a first note of 20 frames, 1000 ms
        // where 500 are due, gives 1.
        waveanalyser analyser = analysed("cadN_a_a2c2e2", C4, 10, D4, 4, E4, 10, 0, 2);
        assertEquals(0, analyser._startanalyse());
        assertEquals(-2, analyser._getfehlerrhythmus());
        analyser = analysed("cadN_a_a2c2e2", C4, 20, D4, 10, E4, 10, 0, 2);
        assertEquals(0, analyser._startanalyse());
        assertEquals(1, analyser._getfehlerrhythmus());
    }

    @Test
    public void missingOrWrongNotesGiveTheFirstMissingOne() throws Exception {
        // The third tone is silence, so the analysis returns the missing note 3, and _getfehlerpos
        // stays 0.
        waveanalyser analyser = analysed("cadN_a_a2c2e2", C4, 10, D4, 10, 0, 10);
        assertEquals(3, analyser._startanalyse());
        assertEquals(3, analyser._getfehlernoten());
        assertEquals(0, analyser._getfehlerpos());
        // F#4 where D4 is due: note 2 is reported, at 1100 ms.
        analyser = analysed("cadN_a_a2c2e2", C4, 10, FSHARP4, 10, E4, 10, 0, 2);
        assertEquals(2, analyser._startanalyse());
        assertEquals(2, analyser._getfehlernoten());
        assertEquals(500 + 12 * 50, analyser._getfehlerpos());
        // Silence alone, 910 frames of it, returns no error and gives no note any analysis values.
        analyser = analysed("cadN_a_a2c2e2", 0, 910);
        assertEquals(0, analyser._startanalyse());
        assertEquals("1: 60, 500, 0, 0-0 (0 cent)\n2: 62, 500, 0, 0-0 (0 cent)\n3: 64, 500, 0, 0-0 (0 cent)\n",
                analyser._getnotendaten());
    }

    @Test
    public void eventsReachTheOwnersSubsOnly() throws Exception {
        Owner owner = new Owner();
        waveanalyser analyser = analyser(owner);
        // Both events reach the owner's _ev_ subs with their arguments.
        analyser._onnewrecord(3, 1500);
        analyser._ontonechanged(2, true);
        assertEquals("NewRecord 3 1500;Changed 2 true;", owner.called);
        // Under the prefix other the owner has no matching subs, so later events are dropped
        // without an error.
        analyser._initialize(main.processBA, owner, "other");
        analyser._onnewrecord(4, 100);
        analyser._ontonechanged(5, false);
        assertEquals("NewRecord 3 1500;Changed 2 true;", owner.called);
    }
}

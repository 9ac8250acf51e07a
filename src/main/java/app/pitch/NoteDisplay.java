/*
 * Turns a fractional MIDI note number into what a tuner screen shows: a note name in one of four
 * naming systems or a plain MIDI number, a frequency text, a signed cents text, a coloured marker
 * position and drawable resource ids. setMode picks the name and octave-suffix tables and must run
 * with 1 to 4 before names are built in those modes. updateFromMidi then fills the one shared info
 * object, and the three drawable getters read the indices that setMode and updateFromMidi stored
 * there.
 */
package app.pitch;

import android.graphics.Color;

import com.kme.erhutuner.R;

import java.util.Locale;

public class NoteDisplay {
    public LayoutRect lightRect = new LayoutRect(485.0F, 810.0F, 120, 120, 0);
    public LayoutRect hzRect = new LayoutRect(295.0F, 810.0F, 160, 60, 12);
    public LayoutRect centsRect = new LayoutRect(295.0F, 870.0F, 160, 60, 12);
    public LayoutRect bigNoteRect = new LayoutRect(105.0F, 810.0F, 130, 130, 0);
    public LayoutRect noteARect = new LayoutRect(235.0F, 810.0F, 60, 60, 0);
    public LayoutRect noteBRect = new LayoutRect(235.0F, 870.0F, 60, 60, 0);
    public float style5Shift = 30.0F;
    public float noBuyOffset = 30.0F;
    public float centerY = 790.0F;
    public float centerX = 90.0F;
    public float baseY = 970.0F;
    public float markerWidth = 40.0F;
    public float markerHeight = 25.0F;
    /**
     * With centerX 90 and centsStep 50 the marker x runs from 90 (50 cents flat) through 340 (in
     * tune) to 590 (50 cents sharp).
     */
    public float centsStep = 50.0F;
    /**
     * Used only when turning the frequency back into a note number and when computing the in-tune
     * frequency for the cents value.
     */
    public double a4 = 440.0D;

    /**
     * Indexed by MIDI number mod 12, starting at C; each sharp slot repeats the natural below it
     * and gets its "#" from accidentals, so index 1 reads as C plus "#".
     */
    public String[] upperLetters = new String[]{
            "C", "C", "D", "D",
            "E", "F", "F", "G",
            "G", "A", "A", "B"
    };

    /**
     * Mode 2 uses these only from octaveIndex 3 upward; lower octaves fall back to upperLetters.
     */
    public String[] lowerLetters = new String[]{
            "c", "c", "d", "d",
            "e", "f", "f", "g",
            "g", "a", "a", "b"
    };

    public String[] solfegeNames = new String[]{
            "Do", "Do", "Re", "Re",
            "Mi", "Fa", "Fa", "So",
            "So", "La", "La", "Si"
    };

    /**
     * Same as upperLetters except index 11, which holds H for mode 4.
     */
    public String[] germanLetters = new String[]{
            "C", "C", "D", "D",
            "E", "F", "F", "G",
            "G", "A", "A", "H"
    };

    /**
     * Rows follow modeIndex (mode minus 1) for modes 1 to 4 and columns follow noteIndex; row 3
     * differs from row 0 only in the last column, matching germanLetters. bigNoteDrawable returns
     * from this set when whiteTheme is false.
     */
    public final int[][] whiteBigImages = new int[][]{
            {
                    R.drawable.w_big_c, R.drawable.w_big_c, R.drawable.w_big_d, R.drawable.w_big_d,
                    R.drawable.w_big_e, R.drawable.w_big_f, R.drawable.w_big_f, R.drawable.w_big_g,
                    R.drawable.w_big_g, R.drawable.w_big_a, R.drawable.w_big_a, R.drawable.w_big_b
            },
            {
                    R.drawable.w_small_c, R.drawable.w_small_c, R.drawable.w_small_d, R.drawable.w_small_d,
                    R.drawable.w_small_e, R.drawable.w_small_f, R.drawable.w_small_f, R.drawable.w_small_g,
                    R.drawable.w_small_g, R.drawable.w_small_a, R.drawable.w_small_a, R.drawable.w_small_b
            },
            {
                    R.drawable.w_do, R.drawable.w_do, R.drawable.w_re, R.drawable.w_re,
                    R.drawable.w_mi, R.drawable.w_fa, R.drawable.w_fa, R.drawable.w_so,
                    R.drawable.w_so, R.drawable.w_la, R.drawable.w_la, R.drawable.w_si
            },
            {
                    R.drawable.w_big_c, R.drawable.w_big_c, R.drawable.w_big_d, R.drawable.w_big_d,
                    R.drawable.w_big_e, R.drawable.w_big_f, R.drawable.w_big_f, R.drawable.w_big_g,
                    R.drawable.w_big_g, R.drawable.w_big_a, R.drawable.w_big_a, R.drawable.w_big_h
            }
    };

    /**
     * Same layout as whiteBigImages; returned when whiteTheme is true.
     */
    public final int[][] greyBigImages = new int[][]{
            {
                    R.drawable.g_big_c, R.drawable.g_big_c, R.drawable.g_big_d, R.drawable.g_big_d,
                    R.drawable.g_big_e, R.drawable.g_big_f, R.drawable.g_big_f, R.drawable.g_big_g,
                    R.drawable.g_big_g, R.drawable.g_big_a, R.drawable.g_big_a, R.drawable.g_big_b
            },
            {
                    R.drawable.g_small_c, R.drawable.g_small_c, R.drawable.g_small_d, R.drawable.g_small_d,
                    R.drawable.g_small_e, R.drawable.g_small_f, R.drawable.g_small_f, R.drawable.g_small_g,
                    R.drawable.g_small_g, R.drawable.g_small_a, R.drawable.g_small_a, R.drawable.g_small_b
            },
            {
                    R.drawable.g_do, R.drawable.g_do, R.drawable.g_re, R.drawable.g_re,
                    R.drawable.g_mi, R.drawable.g_fa, R.drawable.g_fa, R.drawable.g_so,
                    R.drawable.g_so, R.drawable.g_la, R.drawable.g_la, R.drawable.g_si
            },
            {
                    R.drawable.g_big_c, R.drawable.g_big_c, R.drawable.g_big_d, R.drawable.g_big_d,
                    R.drawable.g_big_e, R.drawable.g_big_f, R.drawable.g_big_f, R.drawable.g_big_g,
                    R.drawable.g_big_g, R.drawable.g_big_a, R.drawable.g_big_a, R.drawable.g_big_h
            }
    };

    /**
     * Indexed by octaveIndex = note / 12 - 1, so MIDI 12..23 get no suffix and 60..71 get "4";
     * indices 0..6 cover MIDI 12..95.
     */
    public String[] octaveLabels = new String[]{"", "1", "2", "3", "4", "5", "6"};
    /**
     * Mode 2 suffixes: octaves 0 and 1 count down ("2", "1"), octaves 2 and 3 have none, and from
     * octave 4 they count up from "1", so MIDI 60 becomes c1 followed by its accidental slot.
     */
    public String[] lowerOctaveLabels = new String[]{"2", "1", "", "", "1", "2", "3"};

    /**
     * Drawable form of the octave suffix, with a modeIndex row and an octaveIndex column; row 1
     * follows lowerOctaveLabels, and no_small sits wherever the matching text label is empty.
     */
    public final int[][] whiteOctaveImages = new int[][]{
            {R.drawable.no_small, R.drawable.w_1, R.drawable.w_2, R.drawable.w_3, R.drawable.w_4, R.drawable.w_5, R.drawable.w_6},
            {R.drawable.w_2, R.drawable.w_1, R.drawable.no_small, R.drawable.no_small, R.drawable.w_1, R.drawable.w_2, R.drawable.w_3},
            {R.drawable.no_small, R.drawable.w_1, R.drawable.w_2, R.drawable.w_3, R.drawable.w_4, R.drawable.w_5, R.drawable.w_6},
            {R.drawable.no_small, R.drawable.w_1, R.drawable.w_2, R.drawable.w_3, R.drawable.w_4, R.drawable.w_5, R.drawable.w_6}
    };

    public final int[][] greyOctaveImages = new int[][]{
            {R.drawable.no_small, R.drawable.g_1, R.drawable.g_2, R.drawable.g_3, R.drawable.g_4, R.drawable.g_5, R.drawable.g_6},
            {R.drawable.g_2, R.drawable.g_1, R.drawable.no_small, R.drawable.no_small, R.drawable.g_1, R.drawable.g_2, R.drawable.g_3},
            {R.drawable.no_small, R.drawable.g_1, R.drawable.g_2, R.drawable.g_3, R.drawable.g_4, R.drawable.g_5, R.drawable.g_6},
            {R.drawable.no_small, R.drawable.g_1, R.drawable.g_2, R.drawable.g_3, R.drawable.g_4, R.drawable.g_5, R.drawable.g_6}
    };

    /**
     * Starts as 12 nulls and is replaced by one of the letter arrays in setMode; until setMode
     * runs with 1 to 4, names read from it are null.
     */
    public String[] noteNames = new String[upperLetters.length];
    /**
     * Naturals hold a single space rather than an empty string, so every name built in modes 1 to
     * 4 ends in one accidental character, e.g. "A4 " next to "C4#".
     */
    public String[] accidentals = new String[]{" ", "#", " ", "#", " ", " ", "#", " ", "#", " ", "#", " "};

    /**
     * Same sharp pattern as accidentals, indexed by noteIndex; read by noteBDrawable.
     */
    public final int[] whiteSharpImages = new int[]{
            R.drawable.no_small, R.drawable.w_pound, R.drawable.no_small, R.drawable.w_pound,
            R.drawable.no_small, R.drawable.no_small, R.drawable.w_pound, R.drawable.no_small,
            R.drawable.w_pound, R.drawable.no_small, R.drawable.w_pound, R.drawable.no_small
    };

    public final int[] greySharpImages = new int[]{
            R.drawable.no_small, R.drawable.g_pound, R.drawable.no_small, R.drawable.g_pound,
            R.drawable.no_small, R.drawable.no_small, R.drawable.g_pound, R.drawable.no_small,
            R.drawable.g_pound, R.drawable.no_small, R.drawable.g_pound, R.drawable.no_small
    };

    /**
     * Starts as 7 nulls; noteName calls equals on an entry, so in any mode other than 5 it throws
     * NullPointerException until setMode has run with 1 to 4.
     */
    public String[] octaveSuffixes = new String[octaveLabels.length];
    /**
     * Lowest MIDI number with an image; subtracting it maps MIDI 25..95 onto the 71 entries of the
     * midi image arrays, so 69 becomes index 44.
     */
    public final double minMidiOffset = 25.0D;

    public final int[] whiteMidiImages = new int[]{
            R.drawable.w_25, R.drawable.w_26, R.drawable.w_27, R.drawable.w_28, R.drawable.w_29,
            R.drawable.w_30, R.drawable.w_31, R.drawable.w_32, R.drawable.w_33, R.drawable.w_34,
            R.drawable.w_35, R.drawable.w_36, R.drawable.w_37, R.drawable.w_38, R.drawable.w_39,
            R.drawable.w_40, R.drawable.w_41, R.drawable.w_42, R.drawable.w_43, R.drawable.w_44,
            R.drawable.w_45, R.drawable.w_46, R.drawable.w_47, R.drawable.w_48, R.drawable.w_49,
            R.drawable.w_50, R.drawable.w_51, R.drawable.w_52, R.drawable.w_53, R.drawable.w_54,
            R.drawable.w_55, R.drawable.w_56, R.drawable.w_57, R.drawable.w_58, R.drawable.w_59,
            R.drawable.w_60, R.drawable.w_61, R.drawable.w_62, R.drawable.w_63, R.drawable.w_64,
            R.drawable.w_65, R.drawable.w_66, R.drawable.w_67, R.drawable.w_68, R.drawable.w_69,
            R.drawable.w_70, R.drawable.w_71, R.drawable.w_72, R.drawable.w_73, R.drawable.w_74,
            R.drawable.w_75, R.drawable.w_76, R.drawable.w_77, R.drawable.w_78, R.drawable.w_79,
            R.drawable.w_80, R.drawable.w_81, R.drawable.w_82, R.drawable.w_83, R.drawable.w_84,
            R.drawable.w_85, R.drawable.w_86, R.drawable.w_87, R.drawable.w_88, R.drawable.w_89,
            R.drawable.w_90, R.drawable.w_91, R.drawable.w_92, R.drawable.w_93, R.drawable.w_94,
            R.drawable.w_95
    };

    public final int[] greyMidiImages = new int[]{
            R.drawable.g_25, R.drawable.g_26, R.drawable.g_27, R.drawable.g_28, R.drawable.g_29,
            R.drawable.g_30, R.drawable.g_31, R.drawable.g_32, R.drawable.g_33, R.drawable.g_34,
            R.drawable.g_35, R.drawable.g_36, R.drawable.g_37, R.drawable.g_38, R.drawable.g_39,
            R.drawable.g_40, R.drawable.g_41, R.drawable.g_42, R.drawable.g_43, R.drawable.g_44,
            R.drawable.g_45, R.drawable.g_46, R.drawable.g_47, R.drawable.g_48, R.drawable.g_49,
            R.drawable.g_50, R.drawable.g_51, R.drawable.g_52, R.drawable.g_53, R.drawable.g_54,
            R.drawable.g_55, R.drawable.g_56, R.drawable.g_57, R.drawable.g_58, R.drawable.g_59,
            R.drawable.g_60, R.drawable.g_61, R.drawable.g_62, R.drawable.g_63, R.drawable.g_64,
            R.drawable.g_65, R.drawable.g_66, R.drawable.g_67, R.drawable.g_68, R.drawable.g_69,
            R.drawable.g_70, R.drawable.g_71, R.drawable.g_72, R.drawable.g_73, R.drawable.g_74,
            R.drawable.g_75, R.drawable.g_76, R.drawable.g_77, R.drawable.g_78, R.drawable.g_79,
            R.drawable.g_80, R.drawable.g_81, R.drawable.g_82, R.drawable.g_83, R.drawable.g_84,
            R.drawable.g_85, R.drawable.g_86, R.drawable.g_87, R.drawable.g_88, R.drawable.g_89,
            R.drawable.g_90, R.drawable.g_91, R.drawable.g_92, R.drawable.g_93, R.drawable.g_94,
            R.drawable.g_95
    };

    public double midi;
    public double rawMidi;
    /**
     * One object reused by every updateFromMidi call, so it always holds the latest values; its
     * bounds rect is changed in place, not replaced.
     */
    public NoteInfo info = new NoteInfo(" ", " ", " ", " ", " ", 0,
            new LayoutRect(0.0F, 0.0F, 0, 0, 0), 0, 0, 0, 0);

    // 1..4 select a naming system from styleNames, 5 shows plain MIDI numbers
    public int mode;

    public String[] styleNames = new String[]{
            "CDEFGAB(440Hz=A4)",
            "cdefgab(65.4Hz=C/440Hz=a1)",
            "DoReMiFaSoLaSi(440Hz=La4)",
            "CDEFGAH(440Hz=A4)",
            "MIDI C2=36 A4=69"
    };

    /**
     * In mode 5 picks the image for the rounded MIDI number through midiIndex, otherwise the note
     * image through modeIndex and noteIndex. whiteTheme true selects the grey set. The indices
     * come from the last setMode and updateFromMidi, and are zero before those run.
     */
    public int bigNoteDrawable(boolean whiteTheme) {
        return mode == 5
                ? whiteTheme ? greyMidiImages[info.midiIndex] : whiteMidiImages[info.midiIndex]
                : whiteTheme ? greyBigImages[info.modeIndex][info.noteIndex] : whiteBigImages[info.modeIndex][info.noteIndex];
    }

    /**
     * Mode 5 has no octave image, so no_small is returned; otherwise the image comes from the
     * modeIndex row and the octaveIndex column.
     */
    public int noteADrawable(boolean whiteTheme) {
        return mode == 5
                ? R.drawable.no_small
                : whiteTheme ? greyOctaveImages[info.modeIndex][info.octaveIndex] : whiteOctaveImages[info.modeIndex][info.octaveIndex];
    }

    /**
     * Same pattern as noteADrawable, but for the sharp sign, chosen by noteIndex alone.
     */
    public int noteBDrawable(boolean whiteTheme) {
        return mode == 5
                ? R.drawable.no_small
                : whiteTheme ? greySharpImages[info.noteIndex] : whiteSharpImages[info.noteIndex];
    }

    /**
     * Values outside 1..4 still set mode and modeIndex but keep the previous name tables. For mode
     * 5, modeIndex becomes 4, one past the image rows; the drawable getters do not index those
     * rows in mode 5.
     */
    public void setMode(int mode) {
        if (mode == 1) {
            noteNames = upperLetters;
            octaveSuffixes = octaveLabels;
        } else if (mode == 2) {
            noteNames = lowerLetters;
            octaveSuffixes = lowerOctaveLabels;
        } else if (mode == 3) {
            noteNames = solfegeNames;
            octaveSuffixes = octaveLabels;
        } else if (mode == 4) {
            noteNames = germanLetters;
            octaveSuffixes = octaveLabels;
        }

        this.mode = mode;
        info.modeIndex = mode - 1;
    }

    /**
     * Truncates instead of rounding, so 60.9 is named as 60. Examples: mode 1 turns 69 into "A4 "
     * and 61 into "C4#"; mode 2 turns 60 into "c1 " and 40 into "E ". Mode 5 returns the truncated
     * number. Inputs below 12 or above 95 put octaveIndex outside 0..6 and throw.
     */
    public String noteName(double midi) {
        int note = (int) midi;
        int noteIndex = note % 12;
        int octaveIndex = note / 12 - 1;

        return mode == 5
                ? String.valueOf(note)
                : octaveSuffixes[octaveIndex].equals("")
                ? mode == 2 && octaveIndex <= 2
                ? upperLetters[noteIndex] + accidentals[noteIndex]
                : noteNames[noteIndex] + accidentals[noteIndex]
                : mode == 2 && octaveIndex <= 2
                ? upperLetters[noteIndex] + octaveSuffixes[octaveIndex] + accidentals[noteIndex]
                : noteNames[noteIndex] + octaveSuffixes[octaveIndex] + accidentals[noteIndex];
    }

    /**
     * Fills info for one reading. For example, midi 69.3 with a4 at 440 gives freq ≈ 447.69 Hz and
     * rounded note 69 (A4). The cents value is +30, so the text is "+30 sharp", the deviation is
     * 3, and the marker goes red at 90 + 8 × 50 = 490.
     */
    public void updateFromMidi(double midi) {
        this.midi = midi;

        double freq = Math.pow(2.0D, (midi - 69.0D) / 12.0D) * 440.0D;
        // Locale.US keeps the decimal separator a dot whatever the device locale.
        info.freqText = String.format(Locale.US, "%1$.2f", freq);

        // The note number is worked out again against a4, while freq was built from 440
        // Hz. The two agree only while a4 stays 440. With 442 Hz, for example, MIDI 69
        // becomes about 68.92.
        double rawNote = Math.log(freq / a4) / Math.log(2.0D) * 12.0D + 69.0D;
        rawMidi = rawNote;

        // Halves round upward, so a raw note of 69.5 is named as 70.
        double roundedMidi = Math.round(rawNote);
        double roundedFreq = a4 * Math.pow(2.0D, (roundedMidi - 69.0D) / 12.0D);

        // For rounded notes 25..95 this gives noteIndex 0..11 and octaveIndex 1..6, inside the
        // name and suffix tables.
        int noteIndex = (int) roundedMidi % 12;
        int octaveIndex = (int) roundedMidi / 12 - 1;

        info.noteIndex = noteIndex;
        info.octaveIndex = octaveIndex;
        // Stays within 0..70 only for rounded notes 25..95; other values index outside the midi
        // image arrays once bigNoteDrawable runs in mode 5.
        info.midiIndex = (int) (roundedMidi - minMidiOffset);

        // In mode 5 the name is the number itself, and the accidental and octave label are empty
        // strings rather than the single space used for naturals.
        if (mode == 5) {
            info.noteName = String.valueOf((int) roundedMidi);
            info.accidental = "";
            info.octaveLabel = "";
        } else {
            // Uses the same uppercase rule for mode 2 low octaves as noteName, so both give the
            // same letter.
            info.noteName = mode == 2 && octaveIndex <= 2
                    ? upperLetters[noteIndex]
                    : noteNames[noteIndex];
            info.accidental = accidentals[noteIndex];
            info.octaveLabel = octaveSuffixes[octaveIndex];
        }

        // Rounded to the nearest cent, so both +0.4 and -0.4 cents show as 0.
        double cents = Math.round(1200.0D * Math.log(freq / roundedFreq) / Math.log(2.0D));
        // Only the magnitude is formatted here; the sign and word are added below, and exactly 0
        // gets neither. Because the note is rounded to the nearest semitone relative to a4, the
        // value stays within ±50.
        info.centsText = String.format(Locale.US, "%1$.0f", Math.abs(cents));

        if (cents > 0.0D) {
            info.centsText = "+" + info.centsText + " sharp";
        } else if (cents < 0.0D) {
            info.centsText = "-" + info.centsText + " flat";
        }

        // marker moves one step per 10 cents, centred at step 5
        int deviation = Math.abs((int) (cents / 10.0D));

        if (deviation == 0) {
            info.bounds.x = centerX + 5.0F * centsStep;
            info.colorValue = Color.GREEN;
        } else if (deviation >= 1 && deviation <= 5) {
            info.bounds.x = cents < 0.0D
                    ? centerX + (5 - deviation) * centsStep
                    : centerX + (deviation + 5) * centsStep;
            info.colorValue = Color.RED;
        } else {
            info.bounds.x = centerX + 5.0F * centsStep;
            info.colorValue = Color.WHITE;
        }

        // The y position and size are fixed; they are written again on every call because bounds
        // is shared through info.
        info.bounds.y = baseY;
        info.bounds.width = (int) markerWidth;
        info.bounds.height = (int) markerHeight;
    }

    /**
     * Inner (non-static) class, so each instance belongs to a NoteDisplay; the one kept in info is
     * overwritten by every update.
     */
    public class NoteInfo {
        public int colorValue;
        public String noteName;
        public String centsText;
        public String octaveLabel;
        public String accidental;
        public String freqText;
        public LayoutRect bounds;
        public int noteIndex;
        public int octaveIndex;
        public int modeIndex;
        public int midiIndex;

        public NoteInfo(
                String noteName,
                String accidental,
                String octaveLabel,
                String freqText,
                String centsText,
                int colorValue,
                LayoutRect bounds,
                int noteIndex,
                int octaveIndex,
                int modeIndex,
                int midiIndex
        ) {
            this.noteName = noteName;
            this.accidental = accidental;
            this.octaveLabel = octaveLabel;
            this.freqText = freqText;
            this.centsText = centsText;
            this.colorValue = colorValue;
            this.bounds = bounds;
            this.noteIndex = noteIndex;
            this.octaveIndex = octaveIndex;
            this.modeIndex = modeIndex;
            this.midiIndex = midiIndex;
        }
    }
}

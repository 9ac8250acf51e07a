/*
 * Holds fixed layout and range settings for a metronome screen, all set as constants by the
 * constructor. It gives value limits and defaults for tempo, bars, note value and beats, digit
 * placement, LayoutRect boxes for buttons and readouts, and 18-row tempo tables. The constructor
 * builds state from the four defaults last, so they must be assigned before that step. Row k of
 * ledRects, markingRects, tempoButtonRects, tempoMin, tempoMax and tempoDrawables describes one
 * tempo entry, so these arrays must keep the same length and order.
 */
package app.pitch;

public class Metronome {
    /**
     * Bounds are only stored; nothing in this class clamps state to them.
     */
    public int minBpm;
    public int maxBpm;
    public int minBars;
    public int maxBars;
    public int minNoteValue;
    public int maxNoteValue;
    public int minBeats;
    public int maxBeats;
    public double bpmDigitSpacing;
    public double bpmDigitX;
    public double bpmDigitY;
    public double bpmDigitWidth;
    public double bpmDigitHeight;
    public double barDigitSpacing;
    public double barDigitX;
    public double barDigitY;
    public double barDigitWidth;
    public double barDigitHeight;
    public double noteDigitSpacing;
    public double noteDigitX;
    public double noteDigitY;
    public double noteDigitWidth;
    public double noteDigitHeight;
    public LayoutRect gridRect;
    public LayoutRect metronomeRect;
    public LayoutRect barUpRect;
    public LayoutRect barDownRect;
    public LayoutRect noteUpRect;
    public LayoutRect noteDownRect;
    public LayoutRect noteValueRect;
    public LayoutRect bpmUpRect;
    public LayoutRect bpmDownRect;
    public LayoutRect beatDownRect;
    public LayoutRect beatUpRect;
    public LayoutRect beatValueRect;
    public LayoutRect timerRect;
    /**
     * Each default sits in its range: bpm 60 within 25 to 300, bars 2 at minBars, note value 4
     * within 2 to 16, and beats 4 at maxBeats.
     */
    public int defaultBpm;
    public int defaultBars;
    public int defaultNoteValue;
    public int defaultBeats;

    public MetronomeState state;

    // Layout rectangles and tempo tables
    public double[][] ledRects;
    public double[][] markingRects;
    public double[][] tempoButtonRects;
    public float[] tempoMin;
    public float[] tempoMax;
    public String[] tempoDrawables;

    /**
     * Inner, not static, so each instance needs an enclosing Metronome. Its constructor takes
     * bars, noteValue, beats, bpm and then currentBeat, and the Metronome constructor passes the
     * defaults in that order.
     */
    public class MetronomeState {
        public MetronomeState(int bars, int noteValue, int beats, int bpm, int currentBeat) {
            this.bars = bars;
            this.noteValue = noteValue;
            this.beats = beats;
            this.bpm = bpm;
            this.currentBeat = currentBeat;
        }

        public int bars;
        public int noteValue;
        public int beats;
        public int bpm;
        public int currentBeat;
    }

    public Metronome() {
        this.minBpm = 25;
        this.maxBpm = 300;
        this.minBars = 2;
        this.maxBars = 16;
        this.minNoteValue = 2;
        this.maxNoteValue = 16;
        this.minBeats = 1;
        this.maxBeats = 4;
        // Spacing exceeds width by 5 for tempo digits (60 against 55) and by 4 for bar and note
        // digits (33 against 29), so digits placed one spacing apart do not touch.
        this.bpmDigitSpacing = 60.0d;
        this.bpmDigitX = 440.0d;
        this.bpmDigitY = 500.0d;
        this.bpmDigitWidth = 55.0d;
        this.bpmDigitHeight = 120.0d;
        this.barDigitSpacing = 33.0d;
        this.barDigitX = 450.0d;
        this.barDigitY = 184.0d;
        this.barDigitWidth = 29.0d;
        this.barDigitHeight = 72.0d;
        this.noteDigitSpacing = 33.0d;
        this.noteDigitX = 560.0d;
        this.noteDigitY = 184.0d;
        this.noteDigitWidth = 29.0d;
        this.noteDigitHeight = 72.0d;
        this.gridRect = new LayoutRect(60.0f, 880.0f, 600, 120, 0);
        this.metronomeRect = new LayoutRect(454.0f, 674.0f, 170, 170, 0);
        // Each up and down pair shares x and sits 61 apart (158 and 219) with 50-high boxes,
        // leaving 11 between them; the note pair repeats this at x 642.
        this.barUpRect = new LayoutRect(389.0f, 158.0f, 50, 50, 0);
        this.barDownRect = new LayoutRect(389.0f, 219.0f, 50, 50, 0);
        this.noteUpRect = new LayoutRect(642.0f, 158.0f, 50, 50, 0);
        this.noteDownRect = new LayoutRect(642.0f, 219.0f, 50, 50, 0);
        this.noteValueRect = new LayoutRect(575.0f, 87.0f, 35, 53, 0);
        // Tempo buttons are larger, 60 square, at y 487 and 564, leaving a gap of 17.
        this.bpmUpRect = new LayoutRect(637.0f, 487.0f, 60, 60, 0);
        this.bpmDownRect = new LayoutRect(637.0f, 564.0f, 60, 60, 0);
        this.beatDownRect = new LayoutRect(449.0f, 356.0f, 50, 50, 0);
        this.beatUpRect = new LayoutRect(564.0f, 356.0f, 50, 50, 0);
        // The 29 by 72 size matches the bar and note digit size, and x 516 places it between
        // beatDownRect's right edge at 499 and beatUpRect at 564.
        this.beatValueRect = new LayoutRect(516.0f, 344.0f, 29, 72, 0);
        // Only rect here with a nonzero text size.
        this.timerRect = new LayoutRect(538.0f, 440.0f, 120, 42, 15);
        this.defaultBpm = 60;
        this.defaultBars = 2;
        this.defaultNoteValue = 4;
        this.defaultBeats = 4;
        // Gives bars 2, noteValue 4, beats 4, bpm 60 and currentBeat 0.
        this.state = new MetronomeState(this.defaultBars, this.defaultNoteValue, this.defaultBeats, this.defaultBpm, 0);

        // All 18 rows keep the first and third values at 110 and 30, so first plus third is 140,
        // just short of the 143 at which markingRects and tempoButtonRects rows begin.
        this.ledRects = new double[][]{
            {110.0d, 69.0d, 30.0d, 30.0d},
            {110.0d, 124.0d, 30.0d, 30.0d},
            {110.0d, 157.0d, 30.0d, 30.0d},
            {110.0d, 210.0d, 30.0d, 30.0d},
            {110.0d, 241.0d, 30.0d, 30.0d},
            {110.0d, 273.0d, 30.0d, 30.0d},
            {110.0d, 304.0d, 30.0d, 30.0d},
            {110.0d, 336.0d, 30.0d, 30.0d},
            {110.0d, 389.0d, 30.0d, 30.0d},
            {110.0d, 437.0d, 30.0d, 30.0d},
            {110.0d, 474.0d, 30.0d, 30.0d},
            {110.0d, 505.0d, 30.0d, 30.0d},
            {110.0d, 536.0d, 30.0d, 30.0d},
            {110.0d, 576.0d, 30.0d, 30.0d},
            {110.0d, 622.0d, 30.0d, 30.0d},
            {110.0d, 656.0d, 30.0d, 30.0d},
            {110.0d, 699.0d, 30.0d, 30.0d},
            {110.0d, 772.0d, 30.0d, 30.0d}
        };
        // The first two values match tempoButtonRects row for row, with narrower third values.
        this.markingRects = new double[][]{
            {143.0d, 75.0d, 72.0d, 19.0d},
            {143.0d, 133.0d, 75.0d, 19.0d},
            {143.0d, 162.0d, 72.0d, 19.0d},
            {143.0d, 214.0d, 129.0d, 19.0d},
            {143.0d, 247.0d, 82.0d, 19.0d},
            {143.0d, 279.0d, 119.0d, 19.0d},
            {143.0d, 310.0d, 103.0d, 17.0d},
            {143.0d, 342.0d, 121.0d, 36.0d},
            {143.0d, 395.0d, 124.0d, 19.0d},
            {143.0d, 442.0d, 120.0d, 36.0d},
            {143.0d, 480.0d, 122.0d, 19.0d},
            {143.0d, 510.0d, 138.0d, 19.0d},
            {143.0d, 541.0d, 122.0d, 36.0d},
            {143.0d, 581.0d, 100.0d, 19.0d},
            {143.0d, 628.0d, 73.0d, 19.0d},
            {143.0d, 662.0d, 84.0d, 19.0d},
            {143.0d, 705.0d, 120.0d, 18.54d},
            {143.0d, 777.0d, 142.0d, 19.0d}
        };
        // Each row's second value plus its fourth gives the next row's second value, e.g. 75 + 58
        // = 133, so rows stack without gaps; the one break is between the last two rows, where 705
        // + 40 = 745 leaves 32 before 777.
        this.tempoButtonRects = new double[][]{
            {143.0d, 75.0d, 140.0d, 58.0d},
            {143.0d, 133.0d, 140.0d, 29.0d},
            {143.0d, 162.0d, 140.0d, 52.0d},
            {143.0d, 214.0d, 140.0d, 33.0d},
            {143.0d, 247.0d, 140.0d, 32.0d},
            {143.0d, 279.0d, 140.0d, 31.0d},
            {143.0d, 310.0d, 140.0d, 32.0d},
            {143.0d, 342.0d, 140.0d, 53.0d},
            {143.0d, 395.0d, 140.0d, 47.0d},
            {143.0d, 442.0d, 140.0d, 38.0d},
            {143.0d, 480.0d, 140.0d, 30.0d},
            {143.0d, 510.0d, 140.0d, 31.0d},
            {143.0d, 541.0d, 140.0d, 40.0d},
            {143.0d, 581.0d, 140.0d, 47.0d},
            {143.0d, 628.0d, 140.0d, 34.0d},
            {143.0d, 662.0d, 140.0d, 43.0d},
            {143.0d, 705.0d, 140.0d, 40.0d},
            {143.0d, 777.0d, 140.0d, 30.0d}
        };
        // Lower bound of each row, with tempoMax as the upper bound. Values are not ascending
        // (83 comes before 80) and ranges overlap, e.g. rows 6 and 8 both reach 107. One tempo can
        // therefore match several rows, and a first-match search depends on this order.
        this.tempoMin = new float[]{25.0f, 40.0f, 45.0f, 60.0f, 66.0f, 72.0f, 76.0f, 83.0f, 80.0f, 92.0f, 108.0f, 112.0f, 116.0f, 120.0f, 156.0f, 168.0f, 172.0f, 200.0f};
        // Read with both bounds inclusive, the rows together cover every integer tempo from minBpm
        // 25 to maxBpm 300: 59 ends rows 1 and 2, 60 starts row 3, and 156 belongs to both row 13
        // and row 14.
        this.tempoMax = new float[]{45.0f, 59.0f, 59.0f, 65.0f, 75.0f, 75.0f, 107.0f, 85.0f, 107.0f, 111.0f, 119.0f, 119.0f, 119.0f, 156.0f, 176.0f, 199.0f, 176.0f, 300.0f};
        // Drawable resource references, one per tempo row, in the same order as tempoMin.
        this.tempoDrawables = new String[]{"@drawable/grave", "@drawable/largo", "@drawable/lento", "@drawable/larghetto", "@drawable/adagio", "@drawable/adagietto", "@drawable/andante", "@drawable/marcia_moderato", "@drawable/andantino", "@drawable/andante_moderato", "@drawable/moderato", "@drawable/allegretto", "@drawable/allegro_moderato", "@drawable/allegro", "@drawable/vivace", "@drawable/presto", "@drawable/vivacissimo", "@drawable/prestissimo"};
    }
}

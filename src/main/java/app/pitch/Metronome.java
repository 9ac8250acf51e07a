package app.pitch;

/**
 * Fixed layout positions and tempo tables for the metronome screen. The constructor only assigns
 * constants.
 */
public class Metronome {
    public int rowHeight;
    public int panelWidth;
    public int columnCount;
    public int fontSize;
    public int gap;
    public int lineHeight;
    public int strokeWidth;
    public int cornerRadius;
    public double minTempo;
    public double referencePitch;
    public double dialRadius;
    public double dialLeft;
    public double dialWidth;
    public double labelGap;
    public double noteY;
    public double noteWidth;
    public double noteHeight;
    public double noteSpacing;
    public double tipSize;
    public double bottomY;
    public double bottomWidth;
    public double bottomHeight;
    public double bottomSpacing;
    public LayoutRect tempoDial;
    public LayoutRect pitchDial;
    public LayoutRect leftUpButton;
    public LayoutRect leftDownButton;
    public LayoutRect rightUpButton;
    public LayoutRect rightDownButton;
    public LayoutRect metronomeIcon;
    public LayoutRect playButton;
    public LayoutRect stopButton;
    public LayoutRect leftSwitch;
    public LayoutRect rightSwitch;
    public LayoutRect slider;
    public LayoutRect tuneButton;
    public int maxTempo;
    public int beatsPerBar;
    public int beatUnit;
    public int subdivision;

    public MetronomeState beatIndicator;

    // Layout rectangles and tempo tables
    public double[][] noteButtonRects;
    public double[][] labelRects;
    public double[][] noteRects;
    public float[] tempoBpm;
    public float[] tempoMaxBpm;
    public String[] tempoDrawables;

    public class MetronomeState {
        /**
         * Parameters run beatsPerBar, beatUnit, subdivision, maxTempo, currentBeat. All are int,
         * so the compiler cannot catch arguments passed in another order.
         */
        public MetronomeState(int beatsPerBar, int beatUnit, int subdivision, int maxTempo, int currentBeat) {
            this.beatsPerBar = beatsPerBar;
            this.beatUnit = beatUnit;
            this.subdivision = subdivision;
            this.maxTempo = maxTempo;
            this.currentBeat = currentBeat;
        }

        public int beatsPerBar;
        public int beatUnit;
        public int subdivision;
        public int maxTempo;
        public int currentBeat;
    }

    public Metronome() {
        this.rowHeight = 25;
        this.panelWidth = 300;
        this.columnCount = 2;
        this.fontSize = 16;
        this.gap = 2;
        this.lineHeight = 16;
        this.strokeWidth = 1;
        this.cornerRadius = 4;
        this.minTempo = 60.0d;
        this.referencePitch = 440.0d;
        this.dialRadius = 500.0d;
        this.dialLeft = 55.0d;
        this.dialWidth = 120.0d;
        this.labelGap = 33.0d;
        this.noteY = 450.0d;
        this.noteWidth = 184.0d;
        this.noteHeight = 29.0d;
        this.noteSpacing = 72.0d;
        this.tipSize = 33.0d;
        this.bottomY = 560.0d;
        this.bottomWidth = 184.0d;
        this.bottomHeight = 29.0d;
        this.bottomSpacing = 72.0d;
        this.tempoDial = new LayoutRect(60.0f, 880.0f, 600, 120, 0);
        this.pitchDial = new LayoutRect(454.0f, 674.0f, 170, 170, 0);
        this.leftUpButton = new LayoutRect(389.0f, 158.0f, 50, 50, 0);
        this.leftDownButton = new LayoutRect(389.0f, 219.0f, 50, 50, 0);
        this.rightUpButton = new LayoutRect(642.0f, 158.0f, 50, 50, 0);
        this.rightDownButton = new LayoutRect(642.0f, 219.0f, 50, 50, 0);
        this.metronomeIcon = new LayoutRect(575.0f, 87.0f, 35, 53, 0);
        this.playButton = new LayoutRect(637.0f, 487.0f, 60, 60, 0);
        this.stopButton = new LayoutRect(637.0f, 564.0f, 60, 60, 0);
        this.leftSwitch = new LayoutRect(449.0f, 356.0f, 50, 50, 0);
        this.rightSwitch = new LayoutRect(564.0f, 356.0f, 50, 50, 0);
        this.slider = new LayoutRect(516.0f, 344.0f, 29, 72, 0);
        this.tuneButton = new LayoutRect(538.0f, 440.0f, 120, 42, 15);
        this.maxTempo = 60;
        this.beatsPerBar = 2;
        this.beatUnit = 4;
        this.subdivision = 4;
        this.beatIndicator = new MetronomeState(this.maxTempo, this.beatsPerBar, this.beatUnit, this.subdivision, 0);

        // The six arrays from here on are parallel, with 18 entries each, and index k of every
        // array describes the same tempo row. Each rect row holds four values. These buttons all
        // share a first value of 110 and are 30 by 30.
        this.noteButtonRects = new double[][]{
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
        // The first two values match noteRects row for row, with narrower third values.
        this.labelRects = new double[][]{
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
        // Rows stack without gaps through row 15: each row's second value plus its fourth gives
        // the next row's second value, e.g. 75 + 58 = 133. Row 16 ends at 745, while row 17 starts
        // at 777.
        this.noteRects = new double[][]{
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
        // Lower bound of each row, with tempoMaxBpm as the upper bound. Values are not ascending
        // (83 comes before 80) and ranges overlap, e.g. rows 6 and 8 both reach 107. One tempo can
        // therefore match several rows, and a first-match search depends on this order.
        this.tempoBpm = new float[]{25.0f, 40.0f, 45.0f, 60.0f, 66.0f, 72.0f, 76.0f, 83.0f, 80.0f, 92.0f, 108.0f, 112.0f, 116.0f, 120.0f, 156.0f, 168.0f, 172.0f, 200.0f};
        this.tempoMaxBpm = new float[]{45.0f, 59.0f, 59.0f, 65.0f, 75.0f, 75.0f, 107.0f, 85.0f, 107.0f, 111.0f, 119.0f, 119.0f, 119.0f, 156.0f, 176.0f, 199.0f, 176.0f, 300.0f};
        // Drawable resource references, one per tempo row, in the same order as tempoBpm.
        this.tempoDrawables = new String[]{"@drawable/grave", "@drawable/largo", "@drawable/lento", "@drawable/larghetto", "@drawable/adagio", "@drawable/adagietto", "@drawable/andante", "@drawable/marcia_moderato", "@drawable/andantino", "@drawable/andante_moderato", "@drawable/moderato", "@drawable/allegretto", "@drawable/allegro_moderato", "@drawable/allegro", "@drawable/vivace", "@drawable/presto", "@drawable/vivacissimo", "@drawable/prestissimo"};
    }
}

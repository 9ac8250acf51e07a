package app.pitch;

import android.util.Log;

/**
 * Holds the tune tables for each instrument and the mode chosen last. selectMode copies one
 * mode's rows into selection.
 */
public class TuningState {
    public int[] stringCounts;
    public NoteSelection selection;
    /**
     * Indexed as [group][tune][row][column]. In every group, the first and last tune are all-zero
     * padding, and so are the first and last row of each tune. Rows are 2 wide in group 0 and 6
     * wide in groups 1 and 2. stringCounts reads the width from row [0][0], so every row in a
     * group must share that width.
     */
    public static double[][][][] midiTable = {new double[][][]{new double[][]{new double[]{0.0d, 0.0d}}, new double[][]{new double[]{0.0d, 0.0d}, new double[]{62.0d, 69.0d}, new double[]{60.0d, 67.0d}, new double[]{57.0d, 64.0d}, new double[]{55.0d, 62.0d}, new double[]{53.0d, 60.0d}, new double[]{0.0d, 0.0d}}, new double[][]{new double[]{0.0d, 0.0d}, new double[]{69.0d, 76.0d}, new double[]{67.0d, 74.0d}, new double[]{0.0d, 0.0d}}, new double[][]{new double[]{0.0d, 0.0d}, new double[]{55.0d, 62.0d}, new double[]{0.0d, 0.0d}}, new double[][]{new double[]{0.0d, 0.0d}, new double[]{50.0d, 57.0d}, new double[]{43.0d, 50.0d}, new double[]{0.0d, 0.0d}}, new double[][]{new double[]{0.0d, 0.0d}, new double[]{57.0d, 62.0d}, new double[]{0.0d, 0.0d}}, new double[][]{new double[]{0.0d, 0.0d}, new double[]{74.0d, 81.0d}, new double[]{72.0d, 79.0d}, new double[]{76.0d, 83.0d}, new double[]{69.0d, 76.0d}, new double[]{65.0d, 72.0d}, new double[]{67.0d, 74.0d}, new double[]{0.0d, 0.0d}}, new double[][]{new double[]{0.0d, 0.0d}, new double[]{60.0d, 67.0d}, new double[]{55.0d, 62.0d}, new double[]{62.0d, 69.0d}, new double[]{57.0d, 64.0d}, new double[]{0.0d, 0.0d}}, new double[][]{new double[]{0.0d, 0.0d}, new double[]{55.0d, 62.0d}, new double[]{60.0d, 67.0d}, new double[]{57.0d, 64.0d}, new double[]{0.0d, 0.0d}}, new double[][]{new double[]{0.0d, 0.0d}, new double[]{57.0d, 62.0d}, new double[]{55.0d, 60.0d}, new double[]{0.0d, 0.0d}}, new double[][]{new double[]{0.0d, 0.0d}}}, new double[][][]{new double[][]{new double[]{0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d}}, new double[][]{new double[]{0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d}, new double[]{40.0d, 45.0d, 52.0d, 57.0d, 60.0d, 64.0d}, new double[]{0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d}}, new double[][]{new double[]{0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d}}}, new double[][][]{new double[][]{new double[]{0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d}}, new double[][]{new double[]{0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d}, new double[]{40.0d, 45.0d, 52.0d, 57.0d, 60.0d, 64.0d}, new double[]{0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d}}, new double[][]{new double[]{0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d}}}};
    public int defaultMode;
    public int defaultTune;
    public int pickerCount;
    public int instrument;
    public String[][] stringNames;
    public float pickerY;
    public float pickerX;
    public int[] modeCounts;
    public int instrumentCount;
    public int a4Default;
    public int a4Reference;
    public int a4Max;
    public int a4Min;
    public int pickerHeight;
    public int pickerWidth;
    public int pickerTextSize;
    public int tuneNum;
    public int selectedString;
    public int pickerRows;
    public String[][][] tuneNames;
    public String[][] modeNames;
    public int modeNum;

    /**
     * Per-mode copy filled by selectMode, which sets tune to 1 once filled.
     */
    public class NoteSelection {
        public String title;
        public int tune;
        public double[][] notes;
        public String[] stringNames;
        public int mode;
    }

    public TuningState() {
        this.instrument = 0;
        this.selectedString = 0;
        this.stringNames = new String[][]{new String[]{"內", "外"}, new String[]{"0", "0", "0", "0", "0", "0"}, new String[]{"0", "0", "0", "0", "0", "0"}};
        this.a4Min = 428;
        this.a4Max = 452;
        this.a4Default = 440;
        this.a4Reference = 442;
        this.pickerCount = 2;
        this.pickerRows = 3;
        this.pickerX = 60.0f;
        this.pickerY = 620.0f;
        this.pickerWidth = 600;
        this.pickerHeight = 170;
        this.pickerTextSize = 16;
        this.defaultMode = 1;
        this.modeNum = 1;
        this.tuneNum = 1;
        this.defaultTune = 1;
        // Indexed like midiTable[group][tune]. Group 0 needs 11 entries to match midiTable[0].
        this.modeNames = new String[][]{new String[]{" ", "二胡 Erhu", "高胡 Gao Hu", "中胡 Zhong Hu", "低胡 Low Hu", "坠胡 Falling Hu", "板胡 Ban Hu", "京胡 Jing Hu", "椰胡 Coconut Hu", "曲胡 Qu Hu", " "}, new String[]{" ", "FAKE", " "}, new String[]{" ", "FAKE", " "}};
        // Indexed like midiTable[group][tune][row]. Each tune needs at least as many labels as
        // midiTable has rows, or selectMode throws ArrayIndexOutOfBoundsException.
        this.tuneNames = new String[][][]{new String[][]{new String[]{" "}, new String[]{" ", "D A 标准", "C G 低大二度", "A E 低四度", "G D 低五度", "F C 低大六度", " "}, new String[]{" ", "A E", "G D", " "}, new String[]{" ", "G D", " "}, new String[]{" ", "D A", "G D", " "}, new String[]{" ", "A D", " "}, new String[]{" ", "高音-1", "高音-2", "高音-3", "中音-1", "中音-2", "中音-3", " "}, new String[]{" ", "反二黄", "二黄", "反西皮", "西皮", " "}, new String[]{" ", "常用定弦-1", "常用定弦-2", "常用定弦-3", " "}, new String[]{" ", "反四度", "正四度", " "}, new String[]{" "}}, new String[][]{new String[]{" "}, new String[]{" ", "FAKE", " "}, new String[]{" "}}, new String[][]{new String[]{" "}, new String[]{" ", "FAKE", " "}, new String[]{" "}}};
        // Both counts are derived from midiTable, so adding a tune there changes them. Currently
        // there are 11, 3 and 3 tunes with 2, 6 and 6 columns.
        this.modeCounts = new int[]{midiTable[0].length, midiTable[1].length, midiTable[2].length};
        this.stringCounts = new int[]{midiTable[0][0][0].length, midiTable[1][0][0].length, midiTable[2][0][0].length};
        this.selection = new NoteSelection();
    }

    /**
     * Loads mode i of the instrument into selection. For example, instrument 0 and i 1 give the
     * title "二胡 Erhu" and a 7x2 notes array whose row 1 is {62, 69}.
     */
    public void selectMode(int i) {
        // Indices at or above the instrument's mode count fall back to mode 1.
        if (i >= this.modeCounts[this.instrument]) {
            Log.d("Instrument", "getTuneModel : tuneIndex > totalTuneModes");
            i = 1;
        }
        this.modeNum = i;
        NoteSelection noteSelection = this.selection;
        noteSelection.mode = i;
        noteSelection.tune = 1;
        noteSelection.title = this.modeNames[this.instrument][i];
        noteSelection.stringNames = new String[midiTable[this.instrument][i].length];
        noteSelection.notes = new double[midiTable[this.instrument][i].length][this.stringCounts[this.instrument]];
        Log.d("Instrument", "groupNames : " + this.modeNames[this.instrument][i]);
        // i is reused here as the row index, so the loop reads this.modeNum to find the tune.
        for (i = 0; i < midiTable[this.instrument][this.modeNum].length; i++) {
            noteSelection.stringNames[i] = this.tuneNames[this.instrument][this.modeNum][i];
            int i3 = 0;
            while (i3 < this.stringCounts[this.instrument]) {
                // Values are copied one by one, so later edits to notes leave midiTable unchanged.
                noteSelection.notes[i][i3] = midiTable[this.instrument][this.modeNum][i][i3];
                Log.d("Instrument", "midi : " + midiTable[this.instrument][this.modeNum][i][i3]);
                i3++;
            }
        }
    }
}

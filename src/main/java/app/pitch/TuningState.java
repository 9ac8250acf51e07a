package app.pitch;

import android.util.Log;

/**
 * Holds the tune tables for each instrument group and the tune chosen last. selectTune copies one
 * tune's rows into currentGroup.
 */
public class TuningState {
    public int[] columnCounts;
    public NoteSelection currentGroup;
    /**
     * Indexed as [group][tune][row][column]. In every group, the first and last tune are all-zero
     * padding, and so are the first and last row of each tune. Rows are 2 wide in group 0 and 6
     * wide in groups 1 and 2. columnCounts reads the width from row [0][0], so every row in a
     * group must share that width.
     */
    public static double[][][][] midiTable = {new double[][][]{new double[][]{new double[]{0.0d, 0.0d}}, new double[][]{new double[]{0.0d, 0.0d}, new double[]{62.0d, 69.0d}, new double[]{60.0d, 67.0d}, new double[]{57.0d, 64.0d}, new double[]{55.0d, 62.0d}, new double[]{53.0d, 60.0d}, new double[]{0.0d, 0.0d}}, new double[][]{new double[]{0.0d, 0.0d}, new double[]{69.0d, 76.0d}, new double[]{67.0d, 74.0d}, new double[]{0.0d, 0.0d}}, new double[][]{new double[]{0.0d, 0.0d}, new double[]{55.0d, 62.0d}, new double[]{0.0d, 0.0d}}, new double[][]{new double[]{0.0d, 0.0d}, new double[]{50.0d, 57.0d}, new double[]{43.0d, 50.0d}, new double[]{0.0d, 0.0d}}, new double[][]{new double[]{0.0d, 0.0d}, new double[]{57.0d, 62.0d}, new double[]{0.0d, 0.0d}}, new double[][]{new double[]{0.0d, 0.0d}, new double[]{74.0d, 81.0d}, new double[]{72.0d, 79.0d}, new double[]{76.0d, 83.0d}, new double[]{69.0d, 76.0d}, new double[]{65.0d, 72.0d}, new double[]{67.0d, 74.0d}, new double[]{0.0d, 0.0d}}, new double[][]{new double[]{0.0d, 0.0d}, new double[]{60.0d, 67.0d}, new double[]{55.0d, 62.0d}, new double[]{62.0d, 69.0d}, new double[]{57.0d, 64.0d}, new double[]{0.0d, 0.0d}}, new double[][]{new double[]{0.0d, 0.0d}, new double[]{55.0d, 62.0d}, new double[]{60.0d, 67.0d}, new double[]{57.0d, 64.0d}, new double[]{0.0d, 0.0d}}, new double[][]{new double[]{0.0d, 0.0d}, new double[]{57.0d, 62.0d}, new double[]{55.0d, 60.0d}, new double[]{0.0d, 0.0d}}, new double[][]{new double[]{0.0d, 0.0d}}}, new double[][][]{new double[][]{new double[]{0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d}}, new double[][]{new double[]{0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d}, new double[]{40.0d, 45.0d, 52.0d, 57.0d, 60.0d, 64.0d}, new double[]{0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d}}, new double[][]{new double[]{0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d}}}, new double[][][]{new double[][]{new double[]{0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d}}, new double[][]{new double[]{0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d}, new double[]{40.0d, 45.0d, 52.0d, 57.0d, 60.0d, 64.0d}, new double[]{0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d}}, new double[][]{new double[]{0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d}}}};
    public int defaultGroup;
    public int defaultTune;
    public int groupCount;
    public int groupIndex;
    public String[][] labels;
    public float maxPitch;
    public float minPitch;
    public int[] modeCounts;
    public int mode;
    public int noteCenterX;
    public int noteEdgeX;
    public int noteEndX;
    public int noteStartX;
    public int panelHeight;
    public int panelWidth;
    public int padding;
    public int selectedGroup;
    public int selection;
    public int stringCount;
    public String[][][] stringLabels;
    public String[][] tuneNames;
    public int tuneIndex;

    /**
     * Per-tune copy filled by selectTune, which sets ready to 1 once filled.
     */
    public class NoteSelection {
        public String title;
        public int ready;
        public double[][] notes;
        public String[] stringNames;
        public int tuneIndex;
    }

    public TuningState() {
        this.groupIndex = 0;
        this.selection = 0;
        this.labels = new String[][]{new String[]{"內", "外"}, new String[]{"0", "0", "0", "0", "0", "0"}, new String[]{"0", "0", "0", "0", "0", "0"}};
        this.noteStartX = 428;
        this.noteEndX = 452;
        this.noteCenterX = 440;
        this.noteEdgeX = 442;
        this.groupCount = 2;
        this.stringCount = 3;
        this.minPitch = 60.0f;
        this.maxPitch = 620.0f;
        this.panelWidth = 600;
        this.panelHeight = 170;
        this.padding = 16;
        this.defaultGroup = 1;
        this.tuneIndex = 1;
        this.selectedGroup = 1;
        this.defaultTune = 1;
        // Indexed like midiTable[group][tune]. Group 0 needs 11 entries to match midiTable[0].
        this.tuneNames = new String[][]{new String[]{" ", "二胡 Erhu", "高胡 Gao Hu", "中胡 Zhong Hu", "低胡 Low Hu", "坠胡 Falling Hu", "板胡 Ban Hu", "京胡 Jing Hu", "椰胡 Coconut Hu", "曲胡 Qu Hu", " "}, new String[]{" ", "FAKE", " "}, new String[]{" ", "FAKE", " "}};
        // Indexed like midiTable[group][tune][row]. Each tune needs at least as many labels as
        // midiTable has rows, or selectTune throws ArrayIndexOutOfBoundsException.
        this.stringLabels = new String[][][]{new String[][]{new String[]{" "}, new String[]{" ", "D A 标准", "C G 低大二度", "A E 低四度", "G D 低五度", "F C 低大六度", " "}, new String[]{" ", "A E", "G D", " "}, new String[]{" ", "G D", " "}, new String[]{" ", "D A", "G D", " "}, new String[]{" ", "A D", " "}, new String[]{" ", "高音-1", "高音-2", "高音-3", "中音-1", "中音-2", "中音-3", " "}, new String[]{" ", "反二黄", "二黄", "反西皮", "西皮", " "}, new String[]{" ", "常用定弦-1", "常用定弦-2", "常用定弦-3", " "}, new String[]{" ", "反四度", "正四度", "正五度", " "}, new String[]{" "}}, new String[][]{new String[]{" "}, new String[]{" ", "FAKE", " "}, new String[]{" "}}, new String[][]{new String[]{" "}, new String[]{" ", "FAKE", " "}, new String[]{" "}}};
        // Both counts are derived from midiTable, so adding a tune there changes them. Currently
        // there are 11, 3 and 3 tunes with 2, 6 and 6 columns.
        this.modeCounts = new int[]{midiTable[0].length, midiTable[1].length, midiTable[2].length};
        this.columnCounts = new int[]{midiTable[0][0][0].length, midiTable[1][0][0].length, midiTable[2][0][0].length};
        this.currentGroup = new NoteSelection();
    }

    /**
     * Loads tune i of groupIndex into currentGroup. For example, groupIndex 0 and i 1 give the
     * title "二胡 Erhu" and a 7x2 notes array whose row 1 is {62, 69}.
     */
    public void selectTune(int i) {
        String str = "Instrument";
        // Indices above the group's tune count fall back to tune 1.
        if (i > this.modeCounts[this.groupIndex]) {
            Log.d(str, "getTuneModel : tuneIndex > totalTuneModes");
            i = 1;
        }
        this.tuneIndex = i;
        NoteSelection noteSelection = this.currentGroup;
        noteSelection.tuneIndex = i;
        noteSelection.ready = 1;
        String[][] strArr = this.tuneNames;
        int i2 = this.groupIndex;
        noteSelection.title = strArr[i2][i];
        noteSelection.stringNames = new String[midiTable[i2][i].length];
        double[][][][] dArr = midiTable;
        noteSelection.notes = new double[dArr[i2][i].length][this.columnCounts[i2]];
        Log.d(str, "groupNames : " + this.tuneNames[this.groupIndex][i]);
        // i is reused here as the row index, so the loop reads this.tuneIndex to find the tune.
        for (i = 0; i < midiTable[this.groupIndex][this.tuneIndex].length; i++) {
            noteSelection.stringNames[i] = this.stringLabels[this.groupIndex][this.tuneIndex][i];
            int i3 = 0;
            while (i3 < this.columnCounts[this.groupIndex]) {
                // Values are copied one by one, so later edits to notes leave midiTable unchanged.
                noteSelection.notes[i][i3] = midiTable[this.groupIndex][this.tuneIndex][i][i3];
                Log.d(str, "midi : " + midiTable[this.groupIndex][this.tuneIndex][i][i3]);
                i3++;
            }
        }
    }
}

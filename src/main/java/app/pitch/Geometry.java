/*
 * Holds fixed layout sizes for a tuner screen and the per-string meter state it draws from.
 * updateAllStrings takes one detected MIDI pitch and runs updateStringOffset for each string of
 * the current instrument. Each run compares the pitch with that string's target note from the
 * shared TuningState. It stores a pixel offset in stringOffsets and a signed cent label in
 * centsLabels, both indexed by string number.
 */
package app.pitch;

import android.util.Log;

import java.util.Locale;

import renviza.kme.tuner.MainActivity;

public class Geometry {

    /**
     * Read from the static MainActivity.tuning when the object is built, so that field must be set
     * first or the constructor's loop fails on null.
     */
    public TuningState settings = MainActivity.tuning;

    /*
     * 基礎度量與佈局參數
     */
    public double centTextOffset = 10;
    public double meterCenter = 200;
    public double noteButtonWidth = 62.5;
    public double hintWidth = 125;
    public double noteButtonTextSize = 20;
    public double hintTextSize = 20;

    // 刻度尺移動距離的倍率
    public double pixelsPerCent = 200;

    public double tabHeight = 180;
    public double tabWidth = 100;
    public double noteButtonHeight = 45;

    public double[] stringButtonX = {263.5, 201, 160.5};
    public double stringButtonY = 162;
    public double stringButtonWidth = 8;
    public double stringButtonHeight = 432;
    public double radioY = 10;

    public double[] radioX = {183, 103, 53};
    public double tabY = 10;

    public double tabX = 4;
    public double noteButtonDivisor = 8;

    public double[] meterX = {265, 203, 163};
    public double meterY = 180;
    public double stringSpacing = 80;
    public double hintHeight = 80;
    public double radioTextSize = 15;

    public double centBoxSize = 50;
    public double centFontSize = 16;

    public double[] noteTextX = {192, 143, 103};
    public double noteTextY = 590;
    public double noteTextWidth = 100;

    public double noteTextHeight = 40;
    public double noteTextSize = 12;

    public String inRangeMarks[][] = {{"▶", "◀"},
            {"▶", "▶", "▶", "◀", "◀", "◀"},
            {"▶", "▶", "▶", "◀", "◀", "◀"}}; // 右箭頭（往右移）
    public String outOfRangeMarks[][] = {{"▷", "◁"},
            {"▷", "▷", "▷", "◁", "◁", "◁"},
            {"▷", "▷", "▷", "◁", "◁", "◁"}}; // 左箭頭（往左移）

    // 容錯與比較用參數
    public double tolerance = 0.1;      // 音高容錯範圍
    public double rangeMargin = 1.0;    // 弦音高測試範圍 ± 誤差
    public double a4;            // A4 標準頻率，用於 MIDI 音符轉換

    // 每根弦目前移動的長度（像素）
    public double stringOffsets[] = new double[6];

    // 顯示在 UI 上的誤差文字（例如 "+12", "-3"）
    public String centsLabels[] = new String[6];

    // 初始化
    public Geometry() {
        // 設定初始誤差為0，中立位置
        for (int i = 0; i < settings.stringCounts[settings.instrument]; i++) {
            // The loop covers only the current instrument's string count, while both arrays hold
            // six entries, so that count must not exceed six.
            stringOffsets[i] = 0;
            centsLabels[i] = " ";
        }
    }

    // 檢查單一弦的音分偏差（半音距離）   midi:對應到midi音高
    public void updateStringOffset(double midi, int stringNum) {

        Log.d("Scale", "checkString stringNum : " + stringNum);
        // 計算目標弦的最低與最高MIDI（允許容錯範圍）
        double tmpTarget = settings.selection.notes[settings.selection.tune][stringNum];
        // minMidi and maxMidi bound a window of rangeMargin semitones on each side of the target,
        // 1.0 by default.
        double minMidi = tmpTarget - rangeMargin;
        // For a nonzero a4, a4 cancels below, so the cent offset is round(100 *
        // (midi - tmpTarget)). For example, 0.123 semitone sharp gives "+12", and 0.046 flat is
        // -4.6, rounded to "-5". An exact match shows "0" with no sign.
        double maxMidi = tmpTarget + rangeMargin;

        // 計算音分差異(取整數)
        double centDiff = Math.round(1200 * Math.log((a4 * Math.pow(2.0, (midi - 69.0) / 12.0)) / (a4 * Math.pow(2.0, (tmpTarget - 69.0) / 12.0))) / Math.log(2));
        // 格式化音分差異 UI顯示用
        centsLabels[stringNum] = String.format(Locale.US, "%1$.0f", Math.abs(centDiff));
        // 加上+ - 符號
        if (centDiff > 0)
            centsLabels[stringNum] = "+" + centsLabels[stringNum];
        else if (centDiff < 0)
            centsLabels[stringNum] = "-" + centsLabels[stringNum];

        // Both bounds are inclusive, so a pitch exactly rangeMargin away still moves the scale
        // instead of pinning it to an edge.
        if (midi >= minMidi && midi <= maxMidi) { // 若在目標範圍內
            Log.d("Scale", "checkString : 進入刻度尺範圍 ");

            // 在目標值 ± 容錯內（目前不做額外處理）
            if (midi >= tmpTarget - tolerance && midi <= tmpTarget + tolerance) {

            }
            // With rangeMargin 1 and pixelsPerCent 200, the offset runs from 0 to 400 pixels; a
            // pitch on target gives (1) * 200 = 200, and a quarter semitone sharp gives 250.
            stringOffsets[stringNum] = (midi - minMidi) * pixelsPerCent;
        }
        // 低於範圍(到左邊)
        else if (midi < minMidi) {
            // Below the window the offset is pinned at -0.1 * 200 = -20, just past the low end.
            stringOffsets[stringNum] = (0 - tolerance) * pixelsPerCent;
        }
        // 高於範圍(到右邊)
        else if (midi > maxMidi) {
            // Above the window the offset is pinned at (2 + 0.1) * 200 = 420, just past the high
            // end.
            stringOffsets[stringNum] = (maxMidi - minMidi + tolerance) * pixelsPerCent;
        }
        // 無法比較（例如 NaN）
        else {
            // This branch is reached only when midi is NaN, because then every comparison above is
            // false.
            stringOffsets[stringNum] = 0;
            Log.d("Scale", "checkString :  ERROR scaleMoveLength =   " + stringOffsets[stringNum]);
        }

        Log.d("Scale", "checkString :  刻度尺移動距離 -  " + stringOffsets[stringNum]);
    }

    // 更新全部弦
    public void updateAllStrings(double midi) {
        Log.d("Scale", "pitchToScale midi : " + midi);

        // Each call reads settings.selection again, so a change of tuning takes effect on the next
        // pitch.
        for (int i = 0; i < settings.stringCounts[settings.instrument]; i++) {
            // 更新刻度尺
            updateStringOffset(midi, i);
        }
    }
}

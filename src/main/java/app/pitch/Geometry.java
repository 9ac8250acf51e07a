package app.pitch;

import android.util.Log;

import java.util.Locale;

import renviza.kme.tuner.MainActivity;

public class Geometry {

    /**
     * Taken once per Geometry; if MainActivity.tuning is reassigned later, this object keeps the
     * old reference.
     */
    public TuningState settings = MainActivity.tuning;

    /*
     * 基礎度量與佈局參數
     */
    public double noteSpacing = 10;
    public double fullScaleWidth = 200;
    public double centerStep = 62.5;
    public double wideStep = 125;
    public double smallMarkSize = 20;
    public double largeMarkSize = 20;

    // 刻度尺移動距離的倍率
    public double pixelsPerCent = 200;

    public double topOffset = 180;
    public double bottomOffset = 100;
    public double labelGap = 45;

    public double[] hueTable = {263.5, 201, 160.5};
    public double topHeight = 162;
    public double strokeWidth = 8;
    public double canvasHeight = 432;
    public double dotRadius = 10;

    public double[] dotColors = {183, 103, 53};
    public double lineGap = 10;

    public double cursorWidth = 4;
    public double cursorHeight = 8;

    public double[] cursorColors = {265, 203, 163};
    public double barOffset = 180;
    public double barWidth = 80;
    public double barHeight = 80;
    public double textSize = 15;

    public double margin = 50;
    public double glowSize = 16;

    public double[] glowColors = {192, 143, 103};
    public double frameHeight = 590;
    public double frameWidth = 100;

    public double tickLength = 40;
    public double tickGap = 12;

    public String rightArrows[][] = {{"▶", "◀"},
            {"▶", "▶", "▶", "◀", "◀", "◀"},
            {"▶", "▶", "▶", "◀", "◀", "◀"}}; // 右箭頭（往右移）
    public String leftArrows[][] = {{"▷", "◁"},
            {"▷", "▷", "▷", "◁", "◁", "◁"},
            {"▷", "▷", "▷", "◁", "◁", "◁"}}; // 左箭頭（往左移）

    // 容錯與比較用參數
    public double tolerance = 0.1;      // 音高容錯範圍
    public double rangeMargin = 1.0;    // 弦音高測試範圍 ± 誤差
    public double basePitch;            // A4 標準頻率，用於 MIDI 音符轉換

    // 每根弦目前移動的長度（像素）
    public double moveLengths[] = new double[6];

    // 顯示在 UI 上的誤差文字（例如 "+12", "-3"）
    public String centsLabels[] = new String[6];

    // 初始化
    public Geometry() {
        // 設定初始誤差為0，中立位置
        for (int i = 0; i < settings.columnCounts[settings.groupIndex]; i++) {
            // The current group's column count must be at most 6, the length of both per-string
            // arrays, or this loop throws.
            moveLengths[i] = 0;
            centsLabels[i] = " ";
        }
    }

    // 檢查單一弦的音分偏差（半音距離）   midi:對應到midi音高
    public void updateStringOffset(double midi, int stringNum) {

        Log.d("Scale", "checkString stringNum : " + stringNum);
        // 計算目標弦的最低與最高MIDI（允許容錯範圍）
        double tmpTarget = settings.selection.notes[settings.selection.ready][stringNum];
        // The window spans one semitone either side of the target, two semitones in all.
        double minMidi = tmpTarget - rangeMargin;
        // For a nonzero basePitch, basePitch cancels below, so the cent offset is floor(100 *
        // (midi - tmpTarget)). For example, 0.123 semitone sharp gives "+12", and 0.045 flat is
        // -4.5, floored to "-5". An exact match shows "0" with no sign.
        double maxMidi = tmpTarget + rangeMargin;

        // 計算音分差異(取整數)
        double centDiff = Math.floor(1200 * Math.log((basePitch * Math.pow(2.0, ((double) midi - 69.0) / 12.0)) / (basePitch * Math.pow(2.0, ((double) tmpTarget - 69.0) / 12.0))) / Math.log(2));
        // 格式化音分差異 UI顯示用
        centsLabels[stringNum] = String.format(Locale.US, "%1$.0f", Math.abs(centDiff));
        // 加上+ - 符號
        if (centDiff > 0)
            centsLabels[stringNum] = "+" + centsLabels[stringNum];
        else if (centDiff < 0)
            centsLabels[stringNum] = "-" + centsLabels[stringNum];

        // NaN fails every comparison here and falls through to the last branch.
        if (midi >= minMidi && midi <= maxMidi) { // 若在目標範圍內
            Log.d("Scale", "checkString : 進入刻度尺範圍 ");

            // 在目標值 ± 容錯內（目前不做額外處理）
            if (midi >= tmpTarget - tolerance && midi <= tmpTarget + tolerance) {

            }
            // With the defaults this maps the window onto 0 to 400 px, so the target sits at 200
            // and 0.1 semitone sharp lands at 220.
            moveLengths[stringNum] = (midi - minMidi) * pixelsPerCent;
        }
        // 低於範圍(到左邊)
        else if (midi < minMidi) {
            // Below the window the offset is -20 px (0.1 * 200), just left of the scale's start.
            moveLengths[stringNum] = (0 - tolerance) * pixelsPerCent;
        }
        // 高於範圍(到右邊)
        else if (midi > maxMidi) {
            // Above the window the offset is 420 px, 20 px past its right end.
            moveLengths[stringNum] = (maxMidi - minMidi + tolerance) * pixelsPerCent;
        }
        // 無法比較（例如 NaN）
        else {
            moveLengths[stringNum] = 0;
            Log.d("Scale", "checkString :  ERROR scaleMoveLength =   " + moveLengths[stringNum]);
        }

        Log.d("Scale", "checkString :  刻度尺移動距離 -  " + moveLengths[stringNum]);
    }

    // 更新全部弦
    public void updateAllStrings(double midi) {
        Log.d("Scale", "pitchToScale midi : " + midi);

        for (int i = 0; i < settings.columnCounts[settings.groupIndex]; i++) {
            // 更新刻度尺
            updateStringOffset(midi, i);
        }
    }
}

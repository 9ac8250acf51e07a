/*
 * Checks the tuner screen end to end, from the app's start in its host. Pitch frames are fed as
 * the patch would send them, the picker lists are scrolled through their own listener, and dialogs
 * are answered with a number picker value. Results are read from the note buttons, meters, texts,
 * images, the player's source and saved preferences.
 */
package renviza.kme.tuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static renviza.kme.tuner.Host.drawableOf;
import static renviza.kme.tuner.Host.idle;
import static renviza.kme.tuner.Host.latestDialog;
import static renviza.kme.tuner.Host.sendPitch;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import com.kme.erhutuner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The tuner's jobs, each run from the app's start in its host. */
@RunWith(RobolectricTestRunner.class)
public class TunerTest {

    private static String text(android.widget.TextView view) {
        return view.getText().toString().trim();
    }

    /**
     * The picker lists show three rows and select the middle one, so firstVisible 1 chooses
     * position 2.
     */
    private static void scroll(ListView list, int firstVisible) {
        // The list's own scroll listener is read from its private field and called directly, as a
        // real fling would end.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        // The idle state after the scroll is what makes the picker commit its selection.
        listener.onScroll(list, firstVisible, 3, list.getCount());
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle();
    }

    private static void pickInDialog(int value) {
        AlertDialog dialog = latestDialog();
        ((NumberPicker) dialog.findViewById(R.id.dialog_number_picker)).setValue(value);
        // The picker value must be set before the positive button is clicked, since the click
        // reads it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void startShowsTheErhuTunerAndPlaysTheReferenceNote() throws Exception {
        MainActivity activity = Host.start().get();
        assertEquals("A4=442", activity.getSupportActionBar().getTitle().toString());
        assertEquals("D4", text(activity.noteButtons[0]));
        assertEquals("A4", text(activity.noteButtons[1]));
        assertEquals("內", text(activity.radioButtons[0]));
        assertEquals("外", text(activity.radioButtons[1]));
        assertEquals("auto", text(activity.radioButtons[2]));
        assertEquals(2, activity.stringGroup.getCheckedRadioButtonId());
        assertEquals("二胡 Erhu", activity.pickerLists[0].getItemAtPosition(1));
        assertEquals("D A 标准", activity.pickerLists[1].getItemAtPosition(1));
        // The reference sound for string 0, D4 (MIDI 62), is loaded at start.
        assertEquals(R.raw.p62, shadowOf(activity.player).getSourceResId());
    }

    @Test
    public void steadyPitchShowsTheNoteAndTheStringInTune() throws Exception {
        MainActivity activity = Host.start().get();
        // The leading 0 resets the tracker, and six agreeing frames are needed before a note is
        // output.
        sendPitch(0, 62, 62, 62, 62, 62, 62);
        // 293.66 Hz is MIDI 62 against a 440 Hz A4, the same whatever A4 is set to.
        assertEquals("293.66 Hz", text(activity.hzText));
        // Against A4 = 442, D4 is about 7.85 cents higher than at 440, so an exact 62 reads -8.
        assertEquals("-8 flat", text(activity.centsText));
        // Within ten cents the big note image is the green set, the centre light shows, and string
        // 0's arrow and label turn green.
        assertEquals(R.drawable.g_big_d, drawableOf(activity.bigNoteButton));
        assertEquals(R.drawable.g_4, drawableOf(activity.noteButtonA));
        assertEquals(R.drawable.no_small, drawableOf(activity.noteButtonB));
        assertEquals(View.VISIBLE, activity.centerLight.getVisibility());
        assertEquals(View.VISIBLE, activity.stringButtons[0].getVisibility());
        assertEquals("▶", text(activity.centTexts[0]));
        assertEquals(Color.GREEN, activity.centTexts[0].getCurrentTextColor());
        assertEquals(Color.GREEN, activity.noteButtons[0].getCurrentTextColor());
        assertEquals("-8", text(activity.noteTexts[0]));
        // The other string's meter stays idle: a hollow arrow in light grey.
        assertEquals("◁", text(activity.centTexts[1]));
        assertEquals(Color.LTGRAY, activity.centTexts[1].getCurrentTextColor());
        assertEquals("", text(activity.hintView));
    }

    @Test
    public void offPitchShowsHighAndLowHintsOnTheMeters() throws Exception {
        MainActivity activity = Host.start().get();
        // 62.3 is about +22 cents against A4 = 442, beyond the green range, so the hint reads
        // High, the colours turn red and the centre light goes out.
        sendPitch(0, 62.3f, 62.3f, 62.3f, 62.3f, 62.3f, 62.3f);
        assertEquals("High", text(activity.hintView));
        assertEquals(Color.RED, activity.centTexts[0].getCurrentTextColor());
        assertEquals(R.drawable.w_big_d, drawableOf(activity.bigNoteButton));
        assertEquals(View.GONE, activity.centerLight.getVisibility());
        sendPitch(0, 61.7f, 61.7f, 61.7f, 61.7f, 61.7f, 61.7f);
        assertEquals("Low", text(activity.hintView));
    }

    @Test
    public void stringRadiosChooseWhichMeterShows() throws Exception {
        MainActivity activity = Host.start().get();
        // Choosing string 1 shows only its meter, and every pitch is then judged against A4.
        activity.radioButtons[1].performClick();
        idle();
        assertEquals(View.GONE, activity.stringButtons[0].getVisibility());
        assertEquals(View.VISIBLE, activity.stringButtons[1].getVisibility());
        sendPitch(0, 62, 62, 62, 62, 62, 62);
        // 62 is far below A4 and 71 far above, so the hints name the direction and string 0's
        // label stays empty.
        assertEquals("Too low", text(activity.hintView));
        assertEquals("", text(activity.noteTexts[0]));
        assertEquals(View.GONE, activity.centerLight.getVisibility());
        sendPitch(0, 71, 71, 71, 71, 71, 71);
        assertEquals("Too high", text(activity.hintView));
    }

    @Test
    public void noteButtonPlaysTheStringsReferenceAndSetsA4() throws Exception {
        MainActivity activity = Host.start().get();
        shadowOf(activity).clickMenuItem(R.id.action_a4_setting);
        // A4 is first moved to 436 to check that the note button sets it back.
        pickInDialog(436);
        MediaPlayer startPlayer = activity.player;
        activity.noteButtons[1].performClick();
        idle();
        // The click plays A4's sound on a new player and ends the old one.
        assertEquals(R.raw.p69, shadowOf(activity.player).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(startPlayer).getState());
        // After the click the title and geometry show 442 again, not 436.
        assertEquals("A4=442", activity.getSupportActionBar().getTitle().toString());
        assertEquals(442.0, activity.geometry.a4, 0.0);
    }

    @Test
    public void modeAndTunePickersChooseTheTuning() throws Exception {
        MainActivity activity = Host.start().get();
        // Mode 2's strings are A4 and E5, and the selection records mode 2.
        scroll(activity.pickerLists[0], 1);
        assertEquals("A4", text(activity.noteButtons[0]));
        assertEquals("E5", text(activity.noteButtons[1]));
        assertEquals(2, activity.tuning.selection.mode);
        // Unpaid, the tune stays the default and the buy dialog opens.
        scroll(activity.pickerLists[1], 1);
        assertEquals(1, activity.tuning.selection.tune);
        assertEquals("A4", text(activity.noteButtons[0]));
        assertEquals("Buy full function", latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());
        ViewGroup layout = activity.findViewById(R.id.relativelayoutID);
        int lists = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            lists += layout.getChildAt(i) instanceof ListView ? 1 : 0;
        }
        // The layout holds exactly two list views after these picks.
        assertEquals(2, lists);
    }

    @Test
    public void fullVersionTunePickerChoosesAnyTune() throws Exception {
        MainActivity activity = Host.start().get();
        // With premium set, scrolling the tune list to position 2 applies that tune's C4 and G4.
        activity.premium = true;
        scroll(activity.pickerLists[1], 1);
        assertEquals("C4", text(activity.noteButtons[0]));
        assertEquals("G4", text(activity.noteButtons[1]));
    }

    @Test
    public void a4SettingMovesTheTitleAndTheCents() throws Exception {
        MainActivity activity = Host.start().get();
        shadowOf(activity).clickMenuItem(R.id.action_a4_setting);
        pickInDialog(435);
        assertEquals("A4=435", activity.getSupportActionBar().getTitle().toString());
        sendPitch(0, 62, 62, 62, 62, 62, 62);
        // At A4 = 435, D4 is about 290.3 Hz, so 293.66 Hz is about +19.8 cents and reads +20; the
        // Hz text does not change.
        assertEquals("+20 sharp", text(activity.centsText));
        assertEquals("293.66 Hz", text(activity.hzText));
    }

    @Test
    public void noteNameStyleRenamesTheNoteButtons() throws Exception {
        MainActivity activity = Host.start().get();
        shadowOf(activity).clickMenuItem(R.id.note_name_style);
        pickInDialog(3);
        assertEquals("Re4", text(activity.noteButtons[0]));
        assertEquals("La4", text(activity.noteButtons[1]));
    }

    @Test
    public void resetBringsTheTunerBackToDefaults() throws Exception {
        MainActivity activity = Host.start().get();
        scroll(activity.pickerLists[0], 3);
        activity.radioButtons[0].performClick();
        shadowOf(activity).clickMenuItem(R.id.action_reset);
        idle();
        assertEquals("D4", text(activity.noteButtons[0]));
        assertEquals(2, activity.stringGroup.getCheckedRadioButtonId());
        assertEquals(R.raw.erhu_start, shadowOf(activity.player).getSourceResId());
    }

    @Test
    public void helpTipsShowAndHideAfterSixSeconds() throws Exception {
        MainActivity activity = Host.start().get();
        // The timer is cancelled so only the six runs below count as seconds.
        activity.timerTask.cancel();
        shadowOf(activity).clickMenuItem(R.id.action_help_info);
        for (int id : new int[]{R.id.helpTip1, R.id.helpTip2, R.id.helpTip3, R.id.helpTip4}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.helpTip5).getVisibility());
        // Six seconds of the task hide the tips again.
        for (int second = 0; second < 6; second++) {
            activity.timerTask.run();
        }
        idle();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.helpTip2).getVisibility());
    }

    @Test
    public void settingsAreSavedOnDestroyAndRestoredAtStart() throws Exception {
        ActivityController<MainActivity> controller = Host.start();
        MainActivity activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.action_a4_setting);
        pickInDialog(435);
        shadowOf(activity).clickMenuItem(R.id.note_name_style);
        pickInDialog(2);
        scroll(activity.pickerLists[0], 1);
        // Destroying the activity saves the settings to the "UserInfo" preferences; A4 is stored
        // as the text of a double.
        controller.pause().stop().destroy();
        SharedPreferences prefs = activity.getSharedPreferences("UserInfo", 0);
        assertEquals("435.0", prefs.getString("A4", ""));

        // Host.start replaces the static tuning, so mode 2 can only come back from the saved
        // settings.
        activity = Host.start().get();
        assertEquals(2, activity.tunerModel.mode);
        assertEquals(2, activity.tuning.modeNum);
        // In style 2, A4 and E5 read a1 and e2, and the player loads A4's sound, the new first
        // string.
        assertEquals("a1", text(activity.noteButtons[0]));
        assertEquals("e2", text(activity.noteButtons[1]));
        assertEquals(R.raw.p69, shadowOf(activity.player).getSourceResId());
    }

    @Test
    public void grantedMicrophoneBindsPdAndOpensThePatch() throws Exception {
        MainActivity activity = Host.start().get();
        assertNotNull(activity.pdService);
        assertTrue(activity.pdService.isRunning());
        // A granted microphone binds PdService, which runs, and the patch file is copied into the
        // app's files folder.
        assertTrue(new File(activity.getFilesDir(), "tunermetro.pd").isFile());
    }

    @Test
    public void refusedMicrophoneToastsAtResume() {
        Host.prepare(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is delivered by hand with request code 1; the toast then appears at the next
        // resume and Pd stays unbound.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        controller.pause().resume();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.audio_permission)));
        assertEquals(null, activity.pdService);
        // As on Android, unbinding a connection that was never bound throws.
        shadowOf(activity.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
        // The destroy only completes if it does not unbind the connection that was never bound.
        controller.pause().stop().destroy();
    }

    @Test
    public void instrumentTabRebuildsTheStringViews() throws Exception {
        MainActivity activity = Host.start().get();
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, activity.stringTabs[i].getVisibility());
        }
        // The tabs are GONE at start, yet performClick still runs their handler.
        activity.stringTabs[1].performClick();
        idle();
        assertEquals(1, activity.tuning.instrument);
        // Instrument 1 has six strings, E2 to E4, so the auto radio moves to index 6 and the
        // unpaid five-string background is shown.
        assertEquals("E2", text(activity.noteButtons[0]));
        assertEquals("E4", text(activity.noteButtons[5]));
        assertEquals("auto", text(activity.radioButtons[6]));
        assertEquals(R.drawable.bg_5_no_buy, drawableOf(activity.findViewById(R.id.relativelayoutID)));
        assertEquals(R.drawable.string_but_selected_5, drawableOf(activity.stringTabs[1]));
    }
}

package com.tencent.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.camera_sdk.CameraHolder;
import com.syteria.model.weather.Weather;
import com.tencent.utils.ZebraUtils;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.start.Device;
import com.tencent.zebra.start.Host;
import com.tencent.zebra.ui.camera.AnimationGuide;
import com.tencent.zebra.ui.camera.CameraMainActivity;
import com.tencent.zebraqzonesdk.R;

import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The watermark jobs on the camera screen (jobs 2, 3, 10-14 and 28 of notes/jobs.md), from the
 * host's start of the plug-in. Taps and swipes go to the host window and reach the watermark's
 * touch targets and pager through the camera screen's own dispatch; what a job promises is read
 * from the template elements the shown page draws.
 */
@RunWith(RobolectricTestRunner.class)
public class WatermarkJobsTest {

    private FragmentActivity mCamera;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        // A new process: the program's singletons hold nothing from an earlier start.
        AnimationGuide.curGuideTag = AnimationGuide.noguideTag;
        ReflectionHelpers.setStaticField(CameraHolder.class, "sHolder", null);
        // Frames come at the looper's pace: the guides' endless animations would otherwise run
        // frame after frame within one idle.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Job 2: the host's broadcast with a nickname, a city and the weather re-renders the
     * watermarks with them.
     */
    @Test
    public void hostSendsUserPlaceAndWeather() {
        mCamera = Host.openCamera(new Intent());
        Bundle weather = new Bundle();
        weather.putString("city_name", "深圳");
        weather.putInt("weather_type", 3);
        weather.putInt("current_temp", 28);
        host(new Intent().putExtra("nickname", "小明").putExtra("cityname", "深圳")
                .putExtra("weather", new Weather(weather)));

        assertEquals("深圳", shownText("weatherSentence", "placeOrCity"));
        assertEquals("雨", shownText("weatherSentence", "weatherText"));
        assertEquals("28", shownText("weatherSentence", "temperature"));
        assertEquals("weather_rain.png", shownImage("weatherSentence", "weatherSentenceIcon"));
        Host.showTemplate("qzoneVIP");
        idle();
        assertEquals("小明", shownText("qzoneVIP", "qzoneNickName"));
    }

    /**
     * Job 3: the camera window's focus asks the host for place and weather, at most once in 30
     * minutes, and the tip says so; the host's answer without weather turns the tip into the
     * failure, then into a refresh button that asks again.
     */
    @Test
    public void refreshPlaceAndWeather() {
        mCamera = Host.openCamera(new Intent());
        mCamera.onWindowFocusChanged(true);
        idle();
        assertEquals(1, startups().size());
        assertTrue(tipShows("正在刷新…"));
        mCamera.onWindowFocusChanged(false);
        mCamera.onWindowFocusChanged(true);
        idle();
        assertEquals(1, startups().size());

        host(new Intent().putExtra("cityname", "深圳"));
        assertTrue(tipShows("位置刷新失败"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        mCamera.findViewById(R.id.hint_text).performClick();
        idle();
        assertEquals(2, startups().size());
        assertTrue(startups().get(1).getBooleanExtra("forceRefresh", false));
    }

    /** Job 10: a swipe over the preview shows the next template and the counter "3 / 10". */
    @Test
    public void swipeToNextTemplate() {
        mCamera = Host.openCamera(new Intent());
        swipeLeft();

        assertEquals(2, WatermarkShow.getInstance().GetViewPager().getCurrentItem());
        assertEquals("weatherSentence", WatermarkDataManager.getInstance().GetWatermarkNowName());
        assertEquals("weatherSentence", CameraMainActivity.mWatermarkDataShowSid);
        ViewGroup counter = ReflectionHelpers.getField(WatermarkShow.getInstance(), "mVPLayout");
        assertEquals(View.VISIBLE, counter.getVisibility());
        assertEquals("3 / 10", ReflectionHelpers.getField(counter.getChildAt(0), "mText"));
    }

    /**
     * Job 10: on every template no text covers another text, and no element of a layout group
     * covers an element outside its group; none offers a city (job 16), which the code fills on
     * the long-distance templates only.
     */
    @Test
    public void templateElementsDoNotOverlap() {
        mCamera = Host.openCamera(new Intent());
        WatermarkDataManager data = WatermarkDataManager.getInstance();
        for (int i = 0; i < data.GetXMLFileNum(); i++) {
            String sid = data.GetWatermarkNowNameAtIndex(i);
            Host.showTemplate(sid);
            idle();
            for (NodeElement a : Host.watermarkElements(sid)) {
                assertFalse(sid, a instanceof TextElement && "hometown".equals(((TextElement) a).textType));
                for (NodeElement b : Host.watermarkElements(sid)) {
                    boolean apart = a.mParent instanceof LayoutElement ? b.mParent != a.mParent
                            : a != b && a instanceof TextElement && b instanceof TextElement;
                    assertFalse(sid, apart && Rect.intersects(box(a), box(b)));
                }
            }
        }
    }

    /** Job 11: tap the mood text, type, confirm: the watermark shows the trimmed text. */
    @Test
    public void editShortText() {
        mCamera = Host.openCamera(new Intent());
        Host.tap(mCamera, element("moodIcon", "moodIconString").mBtnView);
        idle();
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.edit_text)).setText("  好开心  ");
        editor.findViewById(R.id.confirm).performClick();
        idle();

        assertFalse(editor.isShowing());
        assertEquals("好开心", shownText("moodIcon", "moodIconString"));
    }

    /** Job 11, a user mistake: 16 characters for a 12-character text turn the count red and are cut. */
    @Test
    public void tooLongShortTextIsCut() {
        mCamera = Host.openCamera(new Intent());
        Host.tap(mCamera, element("moodIcon", "moodIconString").mBtnView);
        idle();
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.edit_text)).setText("1234567890abcdef");
        TextView counter = (TextView) editor.findViewById(R.id.tooltip);

        assertEquals("16/12", counter.getText().toString());
        ForegroundColorSpan[] red = ((Spanned) counter.getText()).getSpans(0, 2, ForegroundColorSpan.class);
        assertEquals(0xFFE74C3C, red[0].getForegroundColor());
        editor.findViewById(R.id.confirm).performClick();
        idle();
        assertEquals("1234567890ab", shownText("moodIcon", "moodIconString"));
    }

    /** Job 12: the paragraph's long-text chooser offers the recommended texts; the pick shows. */
    @Test
    public void pickLongText() {
        mCamera = Host.openCamera(new Intent());
        Host.showTemplate("paragraph");
        idle();
        Host.tap(mCamera, element("paragraph", "paragraphText").mBtnView);
        idle();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);

        // under the "recommended" header: the template's text, then its recommended texts
        assertEquals("慢慢来，比较快。", ((TextView) list.getChildAt(3).findViewById(R.id.text_item)).getText().toString());
        list.performItemClick(list.getChildAt(3), 3, 3);
        idle();
        assertEquals("慢慢来，比较快。", shownText("paragraph", "paragraphText"));
    }

    /**
     * Job 13: a mood from the grid chooser and a rating from the list chooser show on their
     * templates; the chosen scene is kept.
     */
    @Test
    public void pickMoodAndRating() {
        mCamera = Host.openCamera(new Intent());
        Host.tap(mCamera, element("moodIcon", "moodIcon0").mBtnView);
        idle();
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        idle();

        assertEquals("mood_sad.png", shownImage("moodIcon", "moodIcon0"));
        assertEquals("难过", shownText("moodIcon", "moodIconString"));
        assertEquals("sad", DataManager.getInstance().getChosenSceneId("moodIcon"));

        Host.showTemplate("likeHate");
        idle();
        Host.tap(mCamera, element("likeHate", "likeHate0").mBtnView);
        idle();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(4), 4, 4);
        idle();

        assertEquals("heart5.png", shownImage("likeHate", "likeHate0"));
        assertEquals("超爱", shownText("likeHate", "likeHateString"));
        assertEquals("5", DataManager.getInstance().getChosenSceneId("likeHate"));
    }

    /**
     * Job 14: the memorial template first shows the day count of its own date; an anniversary 99
     * days ago makes it read "今天是相识的第100天" (the day itself is day 1).
     */
    @Test
    public void setAnniversary() {
        mCamera = Host.openCamera(new Intent());
        Host.showTemplate("memorialDayYellow");
        idle();
        assertEquals(ChronoUnit.DAYS.between(LocalDate.of(2014, 2, 14), LocalDate.now()) + 1 + "", shownDays());
        Host.tap(mCamera, element("memorialDayYellow", "memorialDayYellowImage").mBtnView);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.event_edit_text)).setText("相识");
        dialog.findViewById(R.id.date_text_view).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -99);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(dialog, "确定");
        idle();

        assertEquals("今天是相识的", shownText("memorialDayYellow", "memorialDayEventmemorialDayYellow"));
        StringBuilder days = new StringBuilder();
        for (String key : new String[] {"Di", "4", "3", "2", "1", "0", "Tian"}) {
            days.append(shownImage("memorialDayYellow", "memorialDay" + key + "memorialDayYellow")).append(' ');
        }
        // the hidden leading digits leave their places empty
        assertEquals("anni_di.png   anni_n1.png anni_n0.png anni_n0.png anni_tian.png", days.toString().trim());
    }

    /** Job 28: on the first start the swipe-left guide shows; a swipe retires it for good. */
    @Test
    public void swipeGuideRetires() {
        mCamera = Host.openCamera(new Intent());
        mCamera.onWindowFocusChanged(true);
        idle();
        ViewGroup guide = (ViewGroup) mCamera.findViewById(R.id.guide_content);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(R.drawable.zebra_guide_r2l,
                shadowOf(((ImageView) guide.getChildAt(0)).getDrawable()).getCreatedFromResId());

        swipeLeft();
        assertEquals(View.GONE, guide.getVisibility());
        assertFalse(mCamera.getSharedPreferences("zebra_guide_prefs", 0).getBoolean(AnimationGuide.guide2Tag, true));
    }

    // ------------------------------------------------------------------ helpers

    /** The host's broadcast to the plug-in with the extras. */
    private static void host(Intent extras) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(extras).setAction("com.tencent.qzone.zebra.broadcast"));
        idle();
    }

    /** The broadcasts that ask the host for place and weather, in order. */
    private static List<Intent> startups() {
        List<Intent> asked = new ArrayList<Intent>();
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.tencent.qzone.zebra.broadcast.startup".equals(sent.getAction())) {
                asked.add(sent);
            }
        }
        return asked;
    }

    /** Whether the tips view shows the text, drawn as the camera draws its tips. */
    private boolean tipShows(String text) {
        ImageView tips = (ImageView) mCamera.findViewById(R.id.hint_text);
        Resources res = mCamera.getResources();
        Bitmap want = ZebraUtils.makeTextBitmap(text, BitmapFactory.decodeResource(res, R.drawable.zebra_refresh_tips_bg),
                true, (int) res.getDimension(R.dimen.zebra_top_bar_tip_size));
        return tips.getVisibility() == View.VISIBLE && ((BitmapDrawable) tips.getDrawable()).getBitmap().sameAs(want);
    }

    /** A finger drag from right to left over the watermark pager, given to the host window. */
    private void swipeLeft() {
        View pager = WatermarkShow.getInstance().GetViewPager();
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        float y = at[1] + pager.getHeight() / 2f, from = at[0] + pager.getWidth() * 0.9f, to = at[0] + pager.getWidth() * 0.1f;
        long t = SystemClock.uptimeMillis();
        mCamera.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 4; i++) {
            mCamera.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 4, y, 0));
        }
        mCamera.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
        idle();
    }

    /** Clicks the dialog's button with the text. */
    private static void click(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<View>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** A third of a second, frame by frame. */
    private static void idle() {
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** The element of the template sid with the key name, laid out on that template's page. */
    private static NodeElement element(String sid, String key) {
        NodeElement found = Host.watermarkElement(sid, key);
        assertSame(WatermarkShow.getInstance().GetViewPager().findViewWithTag(sid), found.mView.getParent());
        return found;
    }

    /** The text the template's text element draws. */
    private static String shownText(String sid, String key) {
        TextElement text = (TextElement) element(sid, key);
        return (text.mTextPrefix != null ? text.mTextPrefix : "") + text.mTextvalue
                + (text.mTextSuffix != null ? text.mTextSuffix : "");
    }

    /** The day count the memorial template's digit pictures show. */
    private static String shownDays() {
        String days = "";
        for (int digit = 4; digit >= 0; digit--) {
            String image = shownImage("memorialDayYellow", "memorialDay" + digit + "memorialDayYellow");
            days += image.isEmpty() ? "" : image.substring(6, 7);
        }
        return days;
    }

    /** Where the element's view is drawn on its page; nowhere when it has no width. */
    private static Rect box(NodeElement element) {
        View view = element.mView;
        return view.getWidth() > 0 ? new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()) : new Rect();
    }

    /** The picture the template's image element shows; "" when it is laid out with no width. */
    private static String shownImage(String sid, String key) {
        ImageElement image = (ImageElement) element(sid, key);
        return image.mView.getLayoutParams().width > 0 ? image.mFilename : "";
    }
}

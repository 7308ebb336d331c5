/*
 * Drives the category screen and the recommendations screen against the stub server. For each type
 * extra it checks the header title, explanation and background and the number of categories, then
 * the works grid's paging and which detail screen each card or category opens. Helpers start the
 * screen with a type and idle until both grids hold items, and swipe up for more and give the
 * answer three seconds of looper time. Another helper scrolls the outer container so the last work
 * card is laid out. Paging is judged by the adapter's insert notices and by whether a swipe still
 * starts a load.
 */
package com.seltanor.happysignature;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.seltanor.happysignature.activity.SignExampleViewActivity;
import com.seltanor.happysignature.activity.SignRecommentActivity;
import com.seltanor.happysignature.activity.SignSortActivity;
import com.seltanor.happysignature.activity.YgySignExampleViewActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

public class ContentTest extends AppTestBase {

    /**
     * Both grids must have items before returning, so every later assertion sees a filled category
     * grid and a filled works grid.
     */
    private static SignSortActivity sort(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignSortActivity.class).putExtra("type", type);
        SignSortActivity a = start(intent, SignSortActivity.class);
        waitFor(() -> count(a, R.id.signsort_recycleview) > 0 && count(a, R.id.signsort_works_recycleview) > 0);
        return a;
    }

    /**
     * Takes an activity and a view id, casts the view to RecyclerView and uses the base class
     * count, so the result is 0 while no adapter is set.
     */
    private static int count(android.app.Activity a, int id) {
        return count((RecyclerView) a.findViewById(id));
    }

    /** Swipes up for more as the footer does; false when load-more is off. */
    private static boolean loadMore(SignSortActivity a) {
        SmartRefreshLayout refresh = a.findViewById(R.id.signsort_refresh_view);
        // The return value shows whether this swipe began a load. It is read before idling,
        // because the later answer may turn load-more off.
        boolean started = refresh.autoLoadMore();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return started;
    }

    /** Scrolls the category screen to its end; the last loaded work card, laid out there. */
    private static View lastWork(SignSortActivity a) {
        RecyclerView works = a.findViewById(R.id.signsort_works_recycleview);
        ((View) works.getParent().getParent()).scrollTo(0, 1_000_000);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // findViewByPosition gives null for an item that is not laid out; the assertion fails
        // there instead of failing later at the click.
        View card = works.getLayoutManager().findViewByPosition(count(works) - 1);
        assertNotNull(card);
        return card;
    }

    // a phone's height, so the works grid starts above the bottom of the screen
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void categoryScreenShowsHeaderGridsAndOpensCards() {
        SignSortActivity a = sort("sw");
        assertEquals("商务签名", ((TextView) a.findViewById(R.id.sign_title)).getText().toString());
        assertEquals(a.getString(R.string.sort_sw_explan), ((TextView) a.findViewById(R.id.sign_explan)).getText().toString());
        assertEquals(R.drawable.bg_sort_sw, shadowOf(a.findViewById(R.id.sign_bg).getBackground()).getCreatedFromResId());
        RecyclerView sorts = a.findViewById(R.id.signsort_recycleview);
        assertEquals(2, ((GridLayoutManager) sorts.getLayoutManager()).getSpanCount());
        assertEquals(2, count(a, R.id.signsort_recycleview));
        // The first sw page has 20 works. One load-more brings the grid to 25, so the next page
        // adds 5.
        assertEquals(20, count(a, R.id.signsort_works_recycleview));
        // Clicking a card before any paging shows that first-page cards already open
        // SignExampleViewActivity.
        lastWork(a).performClick();
        assertEquals(SignExampleViewActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertTrue(loadMore(a));
        waitFor(() -> count(a, R.id.signsort_works_recycleview) == 25);

        // On sw, category 0 leads to YgySignExampleViewActivity with typeId 1, while category 1
        // leads to SignExampleViewActivity with id 1.
        item(sorts, 0).performClick();
        Intent ygy = nextStarted(a);
        assertEquals(YgySignExampleViewActivity.class.getName(), ygy.getComponent().getClassName());
        assertEquals(1, ygy.getIntExtra("typeId", 0));
        item(sorts, 1).performClick();
        Intent example = nextStarted(a);
        assertEquals(SignExampleViewActivity.class.getName(), example.getComponent().getClassName());
        assertEquals(1L, example.getLongExtra("id", 0));
        // After paging, the last card is item 24 from the second page. The test expects it to pass
        // id 1 and a url ending in files/sample.png.
        lastWork(a).performClick();
        Intent work = nextStarted(a);
        assertEquals(SignExampleViewActivity.class.getName(), work.getComponent().getClassName());
        assertEquals(1L, work.getLongExtra("id", 0));
        assertTrue(work.getStringExtra("url").endsWith("files/sample.png"));
    }

    @Test
    public void headerAndCategoriesFollowEachType() {
        // The arrays run in parallel: entry i of each belongs to the type in cases[i]. gx has one
        // category, while ys and cy have two.
        String[][] cases = {{"ys", "艺术签名"}, {"gx", "个性签名"}, {"cy", "创意签名"}};
        int[] explain = {R.string.sort_ys_explan, R.string.sort_gx_explan, R.string.sort_cy_explan};
        int[] bg = {R.drawable.bg_sort_ys, R.drawable.bg_sort_gx, R.drawable.bg_sort_cy};
        int[] sorts = {2, 1, 2};
        for (int i = 0; i < cases.length; i++) {
            SignSortActivity a = sort(cases[i][0]);
            assertEquals(cases[i][1], ((TextView) a.findViewById(R.id.sign_title)).getText().toString());
            assertEquals(a.getString(explain[i]), ((TextView) a.findViewById(R.id.sign_explan)).getText().toString());
            assertEquals(bg[i], shadowOf(a.findViewById(R.id.sign_bg).getBackground()).getCreatedFromResId());
            assertEquals(sorts[i], count(a, R.id.signsort_recycleview));
        }
    }

    @Test
    public void pagingStopsOnShortFirstPageAndOnEmptyPage() throws Exception {
        SignSortActivity ys = sort("ys");
        // ys answers with 6 works, fewer than the 20 of a full sw page, so load-more is already
        // off and the swipe starts nothing.
        assertEquals(6, count(ys, R.id.signsort_works_recycleview));
        assertFalse(loadMore(ys));

        SignSortActivity sw = sort("sw");
        int[] inserted = new int[2];
        ((RecyclerView) sw.findViewById(R.id.signsort_works_recycleview)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] = start;
                inserted[1] = count;
            }
        });
        // a load-more lost to the network is asked for again by the next one
        pointAt(deadUrl());
        // The swipe starts, but the request goes to a port where nothing listens, so only the
        // network-error toast follows.
        assertTrue(loadMore(sw));
        waitToast(R.string.alert_internet_error);
        pointAt(server.baseUrl());
        assertTrue(loadMore(sw));
        waitFor(() -> count(sw, R.id.signsort_works_recycleview) == 25);
        // The retried page goes in at position 20 with 5 items, the same as a first load-more that
        // never failed.
        assertArrayEquals(new int[]{20, 5}, inserted);
        assertTrue(loadMore(sw));
        // Each poll swipes again. It stops once a swipe no longer starts, which the server's empty
        // page brings about; the count stays at 25.
        waitFor(() -> !loadMore(sw));
        assertEquals(25, count(sw, R.id.signsort_works_recycleview));
    }

    @Test
    public void recommendationsLoadTheirGrid() {
        SignRecommentActivity a = start(SignRecommentActivity.class);
        // Waits for exactly three recommendations. The first card's text must include the title
        // the server gives it, and tapping it opens SignExampleViewActivity with id 1.
        waitFor(() -> count(a, R.id.sign_recomment_recycleview) == 3);
        RecyclerView rv = a.findViewById(R.id.sign_recomment_recycleview);
        assertTrue(texts(item(rv, 0)).contains("商务定制签名"));
        item(rv, 0).performClick();
        Intent example = nextStarted(a);
        assertEquals(SignExampleViewActivity.class.getName(), example.getComponent().getClassName());
        assertEquals(1L, example.getLongExtra("id", 0));
    }
}

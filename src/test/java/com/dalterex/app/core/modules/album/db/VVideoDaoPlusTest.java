/*
 * Exercises VVideoDaoPlus against a session from DaoSessionBuilder kept in the SDK's static
 * daoSession field. Each test builds a session in setUp and closes its database in tearDown,
 * clearing the field. The first test writes rows, reads one back through a newly built session,
 * and deletes it by path. The second checks that warn clips are kept apart from other make types
 * and that pages are returned newest createTime first, continuing strictly below a given time.
 */
package com.dalterex.app.core.modules.album.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.dalterex.app.core.fw.db.DaoSessionBuilder;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.base.DalterexSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The local video table through the wrapper LocalResService uses, over the session that
 * DalterexSDK.initBase keeps (DaoSessionBuilder on the app's SQLite file).
 */
@RunWith(RobolectricTestRunner.class)
public class VVideoDaoPlusTest {

    private VVideoDaoPlus videoDao;

    @Before
    public void setUp() {
        // The session is set before the DAO is built; the test also builds a new DAO after
        // swapping the session.
        DalterexSDK.daoSession = new DaoSessionBuilder().build(RuntimeEnvironment.getApplication());
        videoDao = new VVideoDaoPlus();
    }

    @After
    public void tearDown() {
        DalterexSDK.daoSession.getDatabase().close();
        DalterexSDK.daoSession = null;
    }

    private static VVideo video(String path, int makeType, long createTime) {
        return new VVideo(VVideo.CODE_RATE_BIG, 1000L, 61000L, 60L, null, path, "http://cam/" + path, "CLIP.MP4",
                3, 123456789L, makeType, 2, false, 0, "road", "12000.00000", "3000.00000", createTime,
                "/thumbs/CLIP_thumb.jpg", 0);
    }

    @Test
    public void insertFindByPathAndDeleteByPath() {
        VVideo clip = video("/videos/CLIP.MP4", VBaseFile.MAKE_TYPE_RECYCLE, 1700000000000L);
        // insert returns the row id, which is stored on the object so it can be compared with the
        // id of the reloaded row.
        clip.setId(videoDao.insert(clip));
        videoDao.insert(video("/videos/OTHER.MP4", VBaseFile.MAKE_TYPE_RECYCLE, 1700000001000L));

        // A new session, as at the next start of the app, so the row is read from the table and not
        // taken from the first session's identity scope.
        DalterexSDK.daoSession.getDatabase().close();
        DalterexSDK.daoSession = new DaoSessionBuilder().build(RuntimeEnvironment.getApplication());
        videoDao = new VVideoDaoPlus();
        VVideo found = videoDao.findByLocalPath("/videos/CLIP.MP4");
        assertNotNull(found);
        assertEquals(clip.getId(), found.getId());
        assertEquals("http://cam//videos/CLIP.MP4", found.getRemoteUrl());
        assertEquals("CLIP.MP4", found.getName());
        assertEquals(VVideo.CODE_RATE_BIG, found.getCodeRate());
        assertEquals(61000L, found.getEndTime());
        assertEquals(60L, found.getDuration());
        assertEquals(123456789L, found.getFileSize());
        assertEquals(VBaseFile.MAKE_TYPE_RECYCLE, found.getMakeType());
        assertEquals("12000.00000", found.getLongitude());
        assertEquals("3000.00000", found.getLatitude());
        assertEquals(1700000000000L, found.getCreateTime());
        assertEquals("/thumbs/CLIP_thumb.jpg", found.getThumbnailPath());

        videoDao.deleteByLocalPath("/videos/CLIP.MP4");

        assertNull(videoDao.findByLocalPath("/videos/CLIP.MP4"));
        assertNotNull(videoDao.findByLocalPath("/videos/OTHER.MP4"));
        assertEquals(1, videoDao.count());
    }

    /**
     * Warn videos (makeType 1) are listed apart from the others; both lists page newest first,
     * a page going on below the oldest createTime shown.
     */
    @Test
    public void warnVideosAreKeptApartAndPagesGoNewestFirst() {
        // Creates N1..N5 with createTime 1000..5000; N3 is a park clip, which still counts as not
        // warn.
        for (int k = 1; k <= 5; k++) {
            videoDao.insert(video("/videos/N" + k + ".MP4", k == 3 ? VBaseFile.MAKE_TYPE_PARK
                    : VBaseFile.MAKE_TYPE_RECYCLE, k * 1000L));
        }
        videoDao.insert(video("/videos/W1.MP4", VBaseFile.MAKE_TYPE_WARN, 1500L));
        videoDao.insert(video("/videos/W2.MP4", VBaseFile.MAKE_TYPE_WARN, 4500L));
        videoDao.insert(video("/videos/W3.MP4", VBaseFile.MAKE_TYPE_WARN, 2500L));

        assertEquals(3, videoDao.findWarnVideoCount());
        // Five rows, because the park clip N3 is counted with the recycle clips.
        assertEquals(5, videoDao.findNotWarnVideoCount());
        // Newest first by createTime: W2 4500, W3 2500, W1 1500.
        assertEquals(paths("W2", "W3", "W1"), paths(videoDao.findWarnVideo()));

        List<VVideo> top = videoDao.findTopCount(2);
        assertEquals(paths("N5", "N4"), paths(top));
        // N4's createTime 4000 becomes the cursor for the next page.
        long oldestShown = top.get(top.size() - 1).getCreateTime();
        // Strictly below 4000: N3 at 3000, then N2 at 2000.
        assertEquals(paths("N3", "N2"), paths(videoDao.findMoreCount(2, oldestShown)));
        // Strictly below 2000 leaves only N1 at 1000, so the page is shorter than the requested 2
        // and N2 itself is not repeated.
        assertEquals(paths("N1"), paths(videoDao.findMoreCount(2, 2000L)));

        assertEquals(paths("W2", "W3"), paths(videoDao.findTopWarnVideo(2)));
        // Below 2500 gives only W1 at 1500; W3, at exactly 2500, is excluded because the bound is
        // exclusive.
        assertEquals(paths("W1"), paths(videoDao.findMoreWarnVideoCount(2, 2500L)));
    }

    /**
     * Builds the expected local paths from short names, in the given order, so they can be
     * compared with results from the paths(List) overload.
     */
    private static List<String> paths(String... names) {
        List<String> out = new ArrayList<>();
        for (String n : names) {
            out.add("/videos/" + n + ".MP4");
        }
        return out;
    }

    private static List<String> paths(List<VVideo> videos) {
        List<String> out = new ArrayList<>();
        for (VVideo v : videos) {
            out.add(v.getLocalUrl());
        }
        return out;
    }
}

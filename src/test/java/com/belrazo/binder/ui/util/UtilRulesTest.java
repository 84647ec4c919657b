package com.belrazo.binder.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.graphics.Color;
import android.util.SparseIntArray;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Rules of the UI helpers: menus by id, permissions, clip times, file kinds, names, identities. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void menuAdapterGivesEachRowItsKeyAndPaintsTheDangerRowRed() {
        SparseIntArray items = new SparseIntArray();
        items.put(10, R.string.OK);
        items.put(2, R.string.Done);
        ArrayAdapter<String> adapter = AndroidUtils.createArrayAdapter(app, items, 10);

        // Rows come in key order, whatever the order they were put in.
        assertEquals(app.getString(R.string.Done), adapter.getItem(0));
        assertEquals(10, adapter.getItemId(1));
        TextView danger = (TextView) adapter.getView(1, null, new FrameLayout(app));
        assertEquals(Color.RED, danger.getCurrentTextColor());
    }

    @Test
    public void checkSelfPermissionIsTrueWhileThePermissionIsMissing() {
        assertTrue(AndroidUtils.checkSelfPermission(app, Manifest.permission.CAMERA));
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertFalse(AndroidUtils.checkSelfPermission(app, Manifest.permission.CAMERA));
    }

    @Test
    public void clipTimesShowHoursOnlyWhenThereAreAny() {
        assertEquals("1:02:03", AndroidUtils.formatClipTime(1, 2, 3));
        assertEquals("0:09", AndroidUtils.formatClipTime(9_500L));
    }

    @Test
    public void fileKindsGoByExtensionOrName() {
        assertEquals("PDF", MimeUtil.getExtension("Report.PDF"));
        assertEquals("", MimeUtil.getExtension("dir.v2/README"));
        assertTrue(MimeUtil.isImageFile("JPG"));
        assertTrue(MimeUtil.isSupportFiletypeInBelrazoPageResource("plan.docx"));
        assertFalse(MimeUtil.isSupportFiletypeInBelrazoPageResource("song.mp3"));
        assertTrue(MimeUtil.isVCFFile("vcf"));
    }

    @Test
    public void aLargePhotoIsSampledNoSmallerThanTheAskedSize() {
        int sample = ImageResizer.calculateInSampleSize(4000, 3000, 400, 300);
        assertTrue("sample " + sample, 4000 / sample >= 400 && 3000 / sample >= 300);
    }

    @Test
    public void chineseNamesSortByTheirPinyin() {
        assertEquals("zhangsan", UserNameUtil.getSortString("张三"));
        assertEquals("Z", UserNameUtil.getChineseSortLetters("abc张"));
        assertEquals("#", UserNameUtil.getChineseSortLetters("abc"));
    }

    @Test
    public void voEqualityGoesByObjectAndItemIds() {
        BinderFileVO a = new BinderFileVO();
        a.setObjectId("binder1");
        a.setItemId("file1");
        BinderFileVO b = new BinderFileVO();
        b.setObjectId("binder1");
        b.setItemId("file1");
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        b.setItemId("file2");
        assertNotEquals(a, b);
        BinderPageVO page = new BinderPageVO();
        page.setObjectId("binder1");
        page.setItemId("file1");
        assertNotEquals(a, page);
    }

    @Test
    public void webLinksAreHttpOrHttpsAndJoinSeparatesItems() {
        assertTrue(StringUtils.isWeblink(" HTTPS://example.com/a"));
        assertFalse(StringUtils.isWeblink("ftp://example.com"));
        assertEquals("Ann, Bob", StringUtils.join(java.util.Arrays.asList("Ann", "Bob"), ", "));
    }
}

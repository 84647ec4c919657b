package com.belrazo.binder.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.SparseIntArray;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/** Rules of the UI helpers: menus by id, permissions, clip times, file kinds, names, identities, pages rendered. */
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

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTurnedPageIsRenderedAsItIsShownWithItsAnnotationsOnTop() throws Exception {
        // A 40x20 image, blue on its left quarter, on a page turned a quarter clockwise: the page
        // is seen 20 wide and 40 high with the blue along its top, and its annotation was drawn
        // there, a red line across the lower half.
        Bitmap image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(image);
        canvas.clipRect(0, 0, 10, 20);
        canvas.drawColor(Color.BLUE);
        File file = new File(app.getCacheDir(), "page.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BinderPage page = new BinderPage() {
            @Override public int getType() { return 10; }
            @Override public long getWidth() { return 40; }
            @Override public long getHeight() { return 20; }
            @Override public long getRotation() { return 90; }
            @Override public String getBackgroundPath() { return file.getPath(); }
        };
        BinderPageElement line = new BinderPageElement() {
            @Override public String getSvgTag() {
                return "<path d=\"M 2 30 L 18 30\" style=\"stroke:#FF0000;stroke-width:4\"/>";
            }
        };

        Bitmap rendered = BinderPageUtil.renderPage(p -> Collections.singletonList(line), page, true);
        assertEquals(20, rendered.getWidth());
        assertEquals(40, rendered.getHeight());
        assertEquals(Color.BLUE, rendered.getPixel(10, 4));
        assertEquals(Color.WHITE, rendered.getPixel(10, 20));
        assertEquals(Color.RED, rendered.getPixel(10, 30));
    }
}

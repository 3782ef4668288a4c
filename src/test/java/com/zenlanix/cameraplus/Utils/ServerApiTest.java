/*
 * Checks ServerApi's parsing of each page type served by the local content server. The page types
 * are the home tabs and banners, the Cutie sub-tabs, each detail-row style and item and group MD5
 * data. It also checks caching of MD5 answers, counting the requests the server recorded, and the
 * dynamic effects list.
 */
package com.zenlanix.cameraplus.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenlanix.cameraplus.View.BannerViewEntity;
import com.zenlanix.cameraplus.bean.DynamicResponse;
import com.zenlanix.cameraplus.bean.MD5Bean;
import com.zenlanix.cameraplus.bean.MD5GroupBean;
import com.zenlanix.cameraplus.bean.TabBean;
import com.zenlanix.cameraplus.item.DB1item;
import com.zenlanix.cameraplus.item.ListItem;
import com.zenlanix.cameraplus.item.TG4Item;
import com.zenlanix.cameraplus.item.TGNBaseItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServerApiTest extends StoreTestBase {

    @Test
    public void homeTabsAndBannersComeFromTheServer() {
        List<TabBean> tabs = new ArrayList<>();
        // parseHomeData fills the list passed in with tabs and returns the banners.
        List<BannerViewEntity> banners = ServerApi.parseHomeData(tabs, ServerApi.requestHomeDataSync());
        List<String> names = new ArrayList<>();
        for (TabBean tab : tabs) names.add(tab.getPageName());
        assertEquals("[Cutie, Festival, Filter, Sticker]", names.toString());
        // After parsing, REAL_FESTIVAL_NAME holds Christmas, the label that StoreHomeTest sees on
        // the Festival tab.
        assertEquals("Christmas", CutieManager.REAL_FESTIVAL_NAME);
        assertEquals(2, banners.size());
        assertEquals("1002", banners.get(0).getPageId());
    }

    @Test
    public void eachModelStyleParsesIntoItsRow() {
        // Page 1001 lists the Cutie sub-tabs. The second one, page 1012, is parsed later as Funny.
        List<TabBean> sub = ServerApi.parseCutieTab(ServerApi.requestStoreDetailSync("1001"));
        assertEquals("Love", sub.get(0).getPageName());
        assertEquals("1012", sub.get(1).getPageId());

        // The same list is reused for every page. The checks on rows.get(0) after each call show
        // that each parse refills it from index 0.
        List<TGNBaseItem> rows = new ArrayList<>();
        ServerApi.parseDetailData(ServerApi.requestStoreDetailSync("1011"), rows, "Love", null);
        assertTrue(rows.get(0) instanceof DB1item);
        assertEquals("Filter", ((DB1item) rows.get(0)).getEntities().get(0).getPageName());
        assertEquals(ServerApi.STYLE_TG1, rows.get(1).getType());
        assertEquals("gp_01_love_01", rows.get(1).getCuteContentList().get(0).getGpsku());
        // Row 3 is the list-ad row, and its first parameter names the ad supplier.
        assertEquals("谷歌", ((ListItem) rows.get(3)).getParamList().get(0).getSupplier());
        // Parsing also records the page's items in the static sContentMap under the page name
        // given.
        assertEquals("gp_01_love_01", ServerApi.sContentMap.get("Love").get(0).getGpsku());

        ServerApi.parseDetailData(ServerApi.requestStoreDetailSync("1002"), rows, "Filter", null);
        TG4Item groups = (TG4Item) rows.get(0);
        assertTrue(groups.isGroup());
        assertEquals("gp_02_g1", groups.getGroupItemList().get(0).getGroupSku());
        assertEquals("Warm", groups.getGroupItemList().get(0).getGroupName());
        assertEquals(2, groups.getGroupItemList().get(0).getGroupContents().size());
        assertTrue(rows.get(1).isGroup());

        ServerApi.parseDetailData(ServerApi.requestStoreDetailSync("1004"), rows, "Festival", null);
        assertEquals("Festival", ((TG4Item) rows.get(0)).getPageName());
        assertEquals(ServerApi.STYLE_TG2, rows.get(1).getType());
        assertEquals(2, rows.get(1).getCuteContentList().size());

        ServerApi.parseDetailData(ServerApi.requestStoreDetailSync("1012"), rows, "Funny", null);
        assertEquals(ServerApi.STYLE_GN1, rows.get(0).getType());
    }

    @Test
    public void itemAndGroupDataCarryTheFilesRealMd5() throws Exception {
        MD5Bean item = ServerApi.requestMD5SingleSync("gp_01_love_01");
        assertEquals(1, item.getState());
        // The MD5 the server reports must equal the MD5 computed from the .pk file in the data
        // directory.
        assertEquals(md5(new File(DATA, "files/gp_01_love_01.pk")), item.getDownloadMd5());
        MD5GroupBean group = ServerApi.requestMD5GroupSync("gp_05_g1");
        assertEquals("Stars", group.getGroupName());
        assertEquals(2, group.getTbPhotos().size());
        assertEquals(md5(new File(DATA, "files/gp_05_star_02.pk")), group.getTbPhotos().get(1).getDownloadMd5());
    }

    @Test
    public void goodAnswersComeFromTheCacheAndFailedOnesAreAskedAgain() {
        ServerApi.requestMD5SingleSync("gp_01_love_01");
        assertEquals(1, ServerApi.requestMD5SingleSync("gp_01_love_01").getState());
        ServerApi.requestMD5SingleSync("gp_99_none");
        assertEquals(0, ServerApi.requestMD5SingleSync("gp_99_none").getState());
        assertEquals(1, count("photo/photoData?gpSku=gp_01_love_01&groupData=0"));
        assertEquals(2, count("photo/photoData?gpSku=gp_99_none&groupData=0"));
    }

    /**
     * Counts exact matches among the request paths that the server recorded.
     */
    private int count(String request) {
        int n = 0;
        for (String r : server.requests) if (r.equals(request)) n++;
        return n;
    }

    @Test
    public void dynamicListGroupsTheCameraEffects() {
        DynamicResponse dynamic = ServerApi.getDynamicListSync();
        assertTrue(dynamic.isStatus());
        assertEquals("Filter", dynamic.getModel().get(0).getName());
        assertEquals("gp_02_warm_02", dynamic.getModel().get(0).getOffers().get(0).getContent().get(1).getGpsku());
        // The dynamic list has three models, and the first, Filter, holds offers whose content
        // lists the warm filter items.
        assertEquals(3, dynamic.getModel().size());
    }
}

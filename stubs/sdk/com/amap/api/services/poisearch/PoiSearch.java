/**
 * Stand-in for AMap search (not served by any registry): searches a small local list of places.
 * A place matches when its name or address holds the keyword, it lies in the query's city (name
 * or city code; an empty city matches all) and its type is one of the query's "|"-separated
 * types (none given matches all). The listener gets, on the main thread, code 1000 and page
 * pageNum (from 0) of pageSize places.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PoiSearch {

    private static final int SUCCESS = 1000;

    /** name, address, city, city code, type, latitude, longitude */
    private static final Object[][] PLACES = {
            {"故宫博物院", "景山前街4号", "北京市", "010", "风景名胜", 39.916345, 116.397155},
            {"天安门广场", "东长安街", "北京市", "010", "风景名胜", 39.903182, 116.397755},
            {"颐和园", "新建宫门路19号", "北京市", "010", "风景名胜", 39.999982, 116.275461},
            {"北京首都国际机场", "顺义区机场路", "北京市", "010", "交通设施服务", 40.080111, 116.584556},
            {"全聚德(前门店)", "前门大街30号", "北京市", "010", "餐饮服务", 39.897656, 116.397896},
            {"外滩", "中山东一路", "上海市", "021", "风景名胜", 31.240165, 121.490317},
            {"东方明珠广播电视塔", "世纪大道1号", "上海市", "021", "风景名胜", 31.239703, 121.499718},
            {"上海虹桥站", "申贵路1500号", "上海市", "021", "交通设施服务", 31.194066, 121.320205},
            {"西湖", "龙井路1号", "杭州市", "0571", "风景名胜", 30.242865, 120.148936},
            {"灵隐寺", "法云弄1号", "杭州市", "0571", "风景名胜", 30.241054, 120.101431},
            {"大雁塔", "雁塔路", "西安市", "029", "风景名胜", 34.218227, 108.964176},
            {"秦始皇兵马俑博物馆", "临潼区秦陵北路", "西安市", "029", "风景名胜", 34.384930, 109.278439},
    };

    private final Query query;
    private OnPoiSearchListener listener;

    /**
     * The context is ignored here, unlike AMap's PoiSearch, which uses it to reach its online
     * search service.
     */
    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /**
     * The fixed local list is filtered at once on the caller's thread, and only the answer is
     * posted to the main thread, unlike AMap, which searches online in the background.
     */
    public void searchPOIAsyn() {
        final ArrayList<PoiItem> page = search();
        final OnPoiSearchListener l = listener;
        if (l == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The code is always 1000, because nothing here can fail, while AMap reports
                // failed searches, such as network errors, with other codes.
                l.onPoiSearched(new PoiResult(page), SUCCESS);
            }
        });
    }

    private ArrayList<PoiItem> search() {
        List<String> types = TextUtils.isEmpty(query.category) ? null : Arrays.asList(query.category.split("\\|"));
        ArrayList<PoiItem> found = new ArrayList<>();
        for (Object[] p : PLACES) {
            String name = (String) p[0], address = (String) p[1];
            boolean keyword = TextUtils.isEmpty(query.keyword) || name.contains(query.keyword) || address.contains(query.keyword);
            boolean city = TextUtils.isEmpty(query.city) || query.city.equals(p[3])
                    || ((String) p[2]).startsWith(query.city) || query.city.startsWith((String) p[2]);
            boolean type = types == null || types.contains(p[4]);
            if (keyword && city && type) {
                found.add(new PoiItem(new LatLonPoint((Double) p[5], (Double) p[6]), name, address));
            }
        }
        int size = query.pageSize > 0 ? query.pageSize : 20;
        int from = Math.min(found.size(), Math.max(0, query.pageNum) * size);
        return new ArrayList<>(found.subList(from, Math.min(found.size(), from + size)));
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        final String keyword;
        final String category;
        final String city;
        int pageSize = 20;
        int pageNum;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }
}

package com.android.travelorange.stub;

import com.android.travelorange.stub.BackendStub.Call;
import com.android.travelorange.stub.BackendStub.Failure;
import com.android.travelorange.stub.BackendStub.Route;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's table: each path the app posts to, and what it does with the records of
 * a collection (list a page, get one, add, edit, delete) or with the accounts.
 */
final class Routes {
    private Routes() {
    }

    static void install(BackendStub s) {
        // ---- accounts (issue 4)
        s.route("smsCode/getMobileCode", c -> {
            requireText(c, "mobile", "请输入手机号");
            s.issueSmsCode(c.text("mobile"));
            return null;
        });
        s.route("account/register", c -> {
            String phone = requireText(c, "platformId", "请输入手机号");
            if (c.store().findBy("guide", "platformId", phone) != null) throw new Failure(1003, "该手机号已注册");
            s.checkSmsCode(phone, c.text("smsCode"));
            Map<String, Object> user = c.store().add("guide", "platformId", phone, "areaCode", c.text("areaCode"),
                    "userType", c.number("userType", 1), "password", hash(c.text("password")), "nickName", "", "gender", 1,
                    "status", 0, "carStatus", 0, "comissionerStatus", 0, "balance", "0", "bonus", "0", "integral", "0");
            user.put("userId", user.get("id"));
            user.put("myInvitationCode", Long.toString((Long) user.get("id"), 36).toUpperCase());
            c.session.put("userId", user.get("id"));
            return withUserObj(user);
        });
        s.route("account/login", c -> {
            Map<String, Object> user = c.store().findBy("guide", "platformId", requireText(c, "platformId", "请输入手机号"));
            if ("2".equals(c.text("loginType"))) {
                if (user == null) throw new Failure(1004, "该手机号未注册");
                s.checkSmsCode(c.text("platformId"), c.text("smsCode"));
            } else if (user == null || !hash(c.text("password")).equals(user.get("password"))) {
                throw new Failure(1005, "手机号或密码错误");
            }
            c.session.put("userId", user.get("id"));
            return withUserObj(user);
        });
        s.route("account/changePassword", c -> {
            Map<String, Object> user = c.store().findBy("guide", "platformId", requireText(c, "platformId", "请输入手机号"));
            if (user == null) throw new Failure(1004, "该手机号未注册");
            s.checkSmsCode(c.text("platformId"), c.text("smsCode"));
            user.put("password", hash(requireText(c, "password", "请输入密码")));
            return null;
        });
        s.route("client/logout", c -> {
            c.session.remove("userId");
            return null;
        });
        s.route("client/getGuideInfo", c -> {
            Map<String, Object> guide = c.store().find("guide", c.text("userId"));
            if (guide == null) throw new Failure(1006, "用户不存在");
            return withUserObj(guide);
        });
        s.route("guide/modGuideObj", c -> {
            Map<String, Object> user = c.user();
            Map<?, ?> changes = new com.google.gson.Gson().fromJson(c.text("modData"), Map.class);
            for (Map.Entry<?, ?> e : changes.entrySet()) {
                String key = String.valueOf(e.getKey());
                if (!key.equals("id") && !key.equals("userId") && !key.equals("password")) user.put(key, e.getValue());
            }
            return null;
        });

        s.route("client/getCityList", list("city"));
        s.route("client/getCityListWithKeyword", c -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> city : c.store().all("city")) {
                if (String.valueOf(city.get("name")).contains(c.text("keyword"))) found.add(city);
            }
            return found;
        });
        s.route("client/getAreaCode", list("phoneArea"));
        s.route("client/getUploadToken", c -> {
            c.user();
            String policy = java.util.Base64.getUrlEncoder().encodeToString(
                    ("{\"scope\":\"pictures\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}").getBytes(StandardCharsets.UTF_8));
            String token = "stub:" + java.util.UUID.randomUUID().toString().replace("-", "") + ":" + policy;
            c.store().add("uploadToken", "token", token);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("token", token);
            data.put("site", s.host() + "/files");
            return data;
        });

        // ---- the home tab (issue 5)

        // ---- the community tab (issue 6)

        // ---- Q&A (issue 7)

        // ---- live groups (issue 8)
        // groups ("liveGroup", groupId = id) hold their trip ("liveTrip": one record a spot, liveId = id);
        // the tourist app (not this one) adds members, gifts, earnings and evaluations to their collections
        java.util.function.BiFunction<Call, Map<String, Object>, Map<String, Object>> liveGroupView = (c, g) -> {
            Map<String, Object> view = new LinkedHashMap<>(g);
            String gid = String.valueOf(g.get("id"));
            Map<String, Object> guide = new LinkedHashMap<>(c.store().find("guide", g.get("userId")));
            guide.remove("password");
            view.put("guideObj", guide);
            List<Map<String, Object>> trips = new ArrayList<>(), members = new ArrayList<>();
            for (Map<String, Object> t : c.store().all("liveTrip")) if (gid.equals(String.valueOf(t.get("groupId")))) trips.add(t);
            for (Map<String, Object> m : c.store().all("liveMember")) if (gid.equals(String.valueOf(m.get("groupId")))) members.add(m);
            view.put("liveInfoList", trips);
            view.put("audienceCount", members.size());
            view.put("member", members.stream().filter(m -> "1".equals(String.valueOf(m.get("type")))).count());
            view.put("visitor", members.stream().filter(m -> "2".equals(String.valueOf(m.get("type")))).count());
            view.put("receiveGifts", c.store().all("liveGift").stream().filter(x -> gid.equals(String.valueOf(x.get("groupId")))).count());
            view.put("obtainPrice", c.store().all("liveProfit").stream().filter(x -> gid.equals(String.valueOf(x.get("groupId"))))
                    .mapToDouble(x -> Double.parseDouble(String.valueOf(x.get("obtainPrice")))).sum());
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("groupObj", view);
            return data;
        };
        // a trip spot: the form's fields, with the spot (a supplier's or a custom one) as sightObj
        java.util.function.BiFunction<Call, Object, Map<String, Object>> liveTripAdd = (c, groupId) -> {
            boolean custom = "1".equals(c.text("isCustomizeSight"));
            Map<String, Object> sight = c.store().findBy(custom ? "customSight" : "supplierSight", custom ? "sightId" : "supplierId", c.text("sightId"));
            Map<String, Object> sightObj = new LinkedHashMap<>();
            sightObj.put("sightId", c.number("sightId", 0));
            sightObj.put("isCustomizeSight", custom ? 1 : 0);
            sightObj.put("sightName", sight == null ? "" : sight.get(custom ? "sightName" : "name"));
            sightObj.put("sightImage", sight == null ? "" : sight.get("sightImage"));
            sightObj.put("cityName", c.text("cityName"));
            Map<String, Object> trip = c.store().add("liveTrip", "groupId", String.valueOf(groupId), "status", 1, "liveTime", 0, "sightObj", sightObj);
            for (String key : new String[]{"cityName", "isCustomizeSight", "showTime", "sightId", "isAllowJoin", "feeType", "fee", "percentage"}) {
                trip.put(key, c.text(key));
            }
            trip.put("liveId", trip.get("id"));
            return trip;
        };
        java.util.function.Function<Call, List<Map<String, Object>>> liveTrips = c -> {
            List<Map<String, Object>> trips = new ArrayList<>();
            for (Map<String, Object> t : c.store().all("liveTrip")) if (c.text("groupId").equals(t.get("groupId"))) trips.add(t);
            return trips;
        };
        java.util.function.BiFunction<Call, List<Map<String, Object>>, List<Map<String, Object>>> livePageOf = (c, all) -> {
            int start = (int) Math.min(all.size(), c.number("startIndex", 0));
            return new ArrayList<>(all.subList(start, (int) Math.min(all.size(), start + c.number("num", all.size()))));
        };
        // evaluations of a group; isContent "1": only those with a text
        java.util.function.Function<String, Route> liveEvaluations = collection -> c -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> e : c.store().all(collection)) {
                if (c.text("groupId").equals(String.valueOf(e.get("groupId"))) && (!"1".equals(c.text("isContent")) || !"".equals(String.valueOf(e.getOrDefault("evaContent", ""))))) found.add(e);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("evaluation", livePageOf.apply(c, found));
            return data;
        };
        s.route("speech/Live/create", c -> {
            Map<String, Object> user = c.user();
            user.putIfAbsent("roomNo", "room" + user.get("id"));
            Map<String, Object> group = c.store().add("liveGroup", "userId", user.get("id"), "groupName", c.text("groupName"),
                    "liveMode", c.number("liveMode", 0), "groupStatus", "1", "isOpenCode", 1, "image", "", "createTime", System.currentTimeMillis() / 1000);
            group.put("groupId", String.valueOf(group.get("id")));
            group.put("identificationCode", String.format("%04d", (Long) group.get("id") % 10000));
            liveTripAdd.apply(c, group.get("id"));
            return liveGroupView.apply(c, group);
        });
        s.route("speech/guide/myGroup", c -> {
            Map<String, Object> user = c.user();
            for (Map<String, Object> g : c.store().all("liveGroup")) {
                if (user.get("id").equals(g.get("userId")) && "1".equals(g.get("groupStatus"))) return liveGroupView.apply(c, g);
            }
            return new LinkedHashMap<>();
        });
        s.route("speech/Group/groupInfo", c -> {
            Map<String, Object> group = c.store().find("liveGroup", c.text("groupId"));
            if (group == null) throw new Failure(1404, "讲解团不存在");
            return liveGroupView.apply(c, group);
        });
        s.route("speech/group/modGroupInfo", edit("liveGroup", "groupId"));
        s.route("speech/group/openCode", edit("liveGroup", "groupId"));
        s.route("speech/guide/finishedGroup", c -> {
            Map<String, Object> group = c.store().find("liveGroup", c.text("groupId"));
            if (group == null || !c.user().get("id").equals(group.get("userId"))) throw new Failure(1404, "讲解团不存在");
            group.put("groupStatus", "0");
            return null;
        });
        s.route("speech/travel/getGroupTravel", c -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("liveInfoList", liveTrips.apply(c));
            return data;
        });
        s.route("speech/travel/addSights", c -> liveTripAdd.apply(c, c.text("groupId")));
        s.route("speech/travel/delSight", delete("liveTrip", "liveId"));
        // the spot's state (1 not started, 2 explaining, 3 paused, 4 ended); the time explained adds up
        s.route("speech/live/liveAction", c -> {
            for (Map<String, Object> t : liveTrips.apply(c)) {
                if (!c.text("sightId").equals(t.get("sightId")) || !c.text("isCustomizeSight").equals(String.valueOf(t.get("isCustomizeSight")))) continue;
                if ("2".equals(String.valueOf(t.get("status"))) && t.get("startedAt") != null) {
                    t.put("liveTime", ((Number) t.get("liveTime")).longValue() + (System.currentTimeMillis() - (Long) t.get("startedAt")) / 1000);
                }
                t.put("startedAt", System.currentTimeMillis());
                t.put("status", c.number("status", 1));
            }
            return null;
        });
        s.route("speech/travelMould/saveTravelMould", c -> {
            List<Map<String, Object>> spots = new ArrayList<>();
            for (String liveId : c.text("liveIds").split(",")) {
                Map<String, Object> trip = c.store().find("liveTrip", liveId);
                if (trip != null) spots.add(new LinkedHashMap<>(trip));
            }
            if (spots.isEmpty()) throw new Failure(1001, "请先添加行程中的景区");
            return c.store().add("liveTemplate", "userId", c.user().get("id"), "travelName", c.text("travelName"), "liveInfoList", spots);
        });
        s.route("speech/travelMould/getTravelMouldList", page("liveTemplate", "mouldList", "userId="));
        s.route("speech/travelMould/delTravelMould", delete("liveTemplate", "mouldId"));
        s.route("speech/TravelMould/selectMould", c -> {
            Map<String, Object> mould = c.store().find("liveTemplate", c.text("mouldId"));
            if (mould == null) throw new Failure(1404, "模板不存在");
            for (Object spot : (List<?>) mould.get("liveInfoList")) {
                Map<String, Object> trip = c.store().add("liveTrip");
                Object id = trip.get("id");
                trip.putAll((Map<String, Object>) spot);
                trip.put("id", id);
                trip.put("liveId", id);
                trip.put("groupId", c.text("groupId"));
                trip.put("status", 1);
                trip.put("liveTime", 0);
                trip.remove("startedAt");
            }
            return null;
        });
        s.route("client/getSupplierSightsList", c -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> sight : c.store().all("supplierSight")) {
                if (c.text("cityId").equals(String.valueOf(sight.get("cityId"))) && String.valueOf(sight.get("name")).contains(c.text("keyword"))) found.add(sight);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("supplierSightsList", found);
            data.put("count", found.size());
            return data;
        });
        s.route("speech/customizeSights/createSights", c -> {
            Map<String, Object> sight = c.store().add("customSight", "userId", c.user().get("id"), "isCustomizeSight", 1);
            sight.putAll(c.form);
            sight.put("sightId", sight.get("id"));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("sightsObj", sight);
            return data;
        });
        // the price of joining now: a fixed fee, or the fee for the part of the spot not yet explained
        s.route("speech/code/codeInfo", c -> {
            for (Map<String, Object> t : liveTrips.apply(c)) {
                if (!c.text("sightId").equals(t.get("sightId"))) continue;
                long progress = Math.min(100, ((Number) t.get("liveTime")).longValue() * 100 / Math.max(1, Long.parseLong(String.valueOf(t.get("showTime"))) * 60));
                double fee = Double.parseDouble(String.valueOf(t.get("fee")));
                Map<String, Object> liveObj = new LinkedHashMap<>();
                liveObj.put("groupId", c.text("groupId"));
                liveObj.put("sightId", t.get("sightId"));
                liveObj.put("isCustomizeSight", t.get("isCustomizeSight"));
                liveObj.put("liveProgress", progress);
                liveObj.put("money", "1".equals(t.get("feeType")) ? Math.round(fee * (100 - progress)) / 100.0 : fee);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("type", "WOR");
                data.put("liveObj", liveObj);
                return data;
            }
            throw new Failure(1404, "该景区不在行程中");
        });
        s.route("speech/group/userList", c -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> m : c.store().all("liveMember")) {
                if (c.text("groupId").equals(String.valueOf(m.get("groupId"))) && (c.number("type", 0) == 0 || c.text("type").equals(String.valueOf(m.get("type"))))) found.add(m);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("userList", livePageOf.apply(c, found));
            return data;
        });
        s.route("speech/GroupUser/memberInfo", c -> {
            for (Map<String, Object> m : c.store().all("liveMember")) {
                if (c.text("groupId").equals(String.valueOf(m.get("groupId"))) && c.text("userId").equals(String.valueOf(m.get("userId")))) {
                    Map<String, Object> member = new LinkedHashMap<>(m);
                    member.put("userObj", m);
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("memberObj", member);
                    return data;
                }
            }
            throw new Failure(1404, "成员不存在");
        });
        s.route("speech/GroupUser/sendOutGifts", page("liveGift", "giftList", "groupId", "visitorId"));
        // the gifts to the guide's groups (all of them when no groupId), by time (sort 1) or value
        s.route("speech/guide/receiveGifts", c -> {
            List<Map<String, Object>> gifts = new ArrayList<>();
            Map<String, Map<String, Object>> collect = new LinkedHashMap<>();
            double total = 0;
            for (Map<String, Object> g : c.store().all("liveGift")) {
                Map<String, Object> group = c.store().find("liveGroup", g.get("groupId"));
                if (group == null || !c.user().get("id").equals(group.get("userId")) || !c.text("groupId").isEmpty() && !c.text("groupId").equals(String.valueOf(g.get("groupId")))) continue;
                gifts.add(g);
                double price = Double.parseDouble(String.valueOf(g.get("totalPrice")));
                total += price;
                Map<String, Object> sum = collect.computeIfAbsent(String.valueOf(g.get("giftName")), k -> {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("giftName", g.get("giftName"));
                    m.put("giftIcon", g.get("giftIcon"));
                    m.put("typeNum", 0L);
                    m.put("totalPrice", 0.0);
                    return m;
                });
                sum.put("typeNum", (Long) sum.get("typeNum") + Long.parseLong(String.valueOf(g.get("typeNum"))));
                sum.put("totalPrice", (Double) sum.get("totalPrice") + price);
            }
            gifts.sort(java.util.Comparator.comparingDouble((Map<String, Object> g) -> Double.parseDouble(String.valueOf(
                    g.get(c.number("sort", 1) == 1 ? "createTime" : "totalPrice")))).reversed());
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("totalMoney", String.valueOf(total));
            data.put("giftCollectList", new ArrayList<>(collect.values()));
            data.put("giftList", livePageOf.apply(c, gifts));
            return data;
        });
        s.route("speech/profit/profitList", page("liveProfit", "profitList", "groupId"));
        s.route("evaluationNew/getSightEvaluationListByGroupId", liveEvaluations.apply("liveEvaGroup"));
        s.route("evaluationNew/getExplainEvaluationListByGroupId", liveEvaluations.apply("liveEvaScenicSpot"));
        s.route("client/getToken", c -> {
            c.user();
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("token", "stub-" + c.text("channelName") + "-" + c.text("uid"));
            return data;
        });
        // the guide's position, seen by the members of the guide's groups
        s.route("speech/guide/reportLocation", c -> {
            Map<String, Object> user = c.user();
            for (Map<String, Object> g : c.store().all("liveGroup")) {
                if (!user.get("id").equals(g.get("userId"))) continue;
                Map<String, Object> p = c.store().findBy("position", "key", g.get("id") + "/" + user.get("id"));
                if (p == null) p = c.store().add("position", "key", g.get("id") + "/" + user.get("id"), "groupId", g.get("groupId"), "status", 1);
                p.put("position", "[" + c.text("latitude") + "," + c.text("longitude") + "]");
                p.put("nickName", user.get("nickName"));
                p.put("icon", user.get("icon"));
            }
            return null;
        });
        s.route("position/getPosition", c -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> p : c.store().all("position")) {
                if (c.text("groupId").equals(String.valueOf(p.get("groupId"))) && c.text("type").equals(String.valueOf(p.get("status")))) found.add(p);
            }
            return found;
        });

        // ---- explanation products, guide orders (issue 9)

        // ---- guide pages (issue 10)

        // ---- the profile tab (issue 11)

        // ---- messages and push (issue 12)

        // ---- the older Java app (issue 13)
    }

    /** What the backend knows before anyone uses it: cities and phone country codes. */
    static void referenceData(BackendStub.Store store) {
        for (String city : new String[]{"北京", "上海", "广州", "深圳", "杭州", "成都", "西安", "厦门", "桂林", "丽江"}) {
            store.add("city", "name", city);
        }
        store.add("phoneArea", "areaCode", "86", "areaName", "中国");
        store.add("phoneArea", "areaCode", "852", "areaName", "中国香港");
        store.add("phoneArea", "areaCode", "886", "areaName", "中国台湾");
        store.add("phoneArea", "areaCode", "81", "areaName", "日本");
    }

    // ---------------------------------------------------------------- operations on collections

    /** A page of a collection's records (startIndex, num), as {listField: [...], count: n}. */
    static Route page(String collection, String listField, String... filters) {
        return c -> {
            List<Map<String, Object>> matching = matching(c, collection, filters);
            int start = (int) Math.max(0, c.number("startIndex", 0));
            int num = (int) Math.max(0, c.number("num", matching.size()));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put(listField, new ArrayList<>(matching.subList(Math.min(start, matching.size()), (int) Math.min((long) start + num, matching.size()))));
            data.put("count", matching.size());
            return data;
        };
    }

    /** All of a collection's records matching the filters, as a list. */
    static Route list(String collection, String... filters) {
        return c -> matching(c, collection, filters);
    }

    /** The record whose id is the form field idField. */
    static Route one(String collection, String idField) {
        return c -> {
            Map<String, Object> record = c.store().find(collection, c.text(idField));
            if (record == null) throw new Failure(1404, "记录不存在");
            return record;
        };
    }

    /** Adds a record of the form's fields, owned by the signed-in user. */
    static Route add(String collection) {
        return c -> {
            Map<String, Object> record = c.store().add(collection, "userId", c.user().get("id"));
            record.putAll(c.form);
            return record;
        };
    }

    /** Changes the record whose id is idField to the form's fields. */
    static Route edit(String collection, String idField) {
        return c -> {
            Map<String, Object> record = c.store().find(collection, c.text(idField));
            if (record == null) throw new Failure(1404, "记录不存在");
            for (Map.Entry<String, String> e : c.form.entrySet()) {
                if (!e.getKey().equals(idField)) record.put(e.getKey(), e.getValue());
            }
            return record;
        };
    }

    /** Deletes the record whose id is idField. */
    static Route delete(String collection, String idField) {
        return c -> {
            if (!c.store().remove(collection, c.text(idField))) throw new Failure(1404, "记录不存在");
            return null;
        };
    }

    /** Records whose filter fields equal the form's (a filter "userId=" means the signed-in user). */
    private static List<Map<String, Object>> matching(Call c, String collection, String... filters) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> record : c.store().all(collection)) {
            boolean ok = true;
            for (String filter : filters) {
                String field = filter.endsWith("=") ? filter.substring(0, filter.length() - 1) : filter;
                String wanted = filter.endsWith("=") ? String.valueOf(c.user().get("id")) : c.form.get(field);
                if (wanted != null && !wanted.isEmpty() && !wanted.equals(String.valueOf(record.get(field)))) ok = false;
            }
            if (ok) out.add(record);
        }
        return out;
    }

    // ---------------------------------------------------------------- accounts

    private static String requireText(Call c, String field, String message) {
        if (c.text(field).trim().isEmpty()) throw new Failure(1001, message);
        return c.text(field).trim();
    }

    /** A guide as the app reads it: the record less its password, also under "userObj". */
    private static Map<String, Object> withUserObj(Map<String, Object> user) {
        Map<String, Object> view = new LinkedHashMap<>(user);
        view.remove("password");
        view.put("userObj", new LinkedHashMap<>(view));
        return view;
    }

    private static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

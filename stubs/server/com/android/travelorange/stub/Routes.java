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

        // ---- explanation products, guide orders (issue 9)

        // ---- guide pages (issue 10)

        // ---- the profile tab (issue 11)

        // ---- messages and push (issue 12)
        s.route("message/getMessageList", c -> {
            Map<String, Object> kinds = new LinkedHashMap<>();
            kinds.put("system", mine(c, "sysMessage"));
            kinds.put("balance", mine(c, "balanceMessage"));
            kinds.put("evaluationNew", mine(c, "evaMessage"));
            return data("messageList", kinds);
        });
        s.route("message/getSystemMessageList", c -> readPage(c, "sysMessage"));
        s.route("message/getBalanceMessageList", c -> data("messageList", readPage(c, "balanceMessage")));
        s.route("message/getEvaluationMessageListNew", c -> data("messageList", readPage(c, "evaMessage")));
        s.route("client/getConfigData", list("config", "type"));
        s.route("guide/getLuckDrawLog", page("luckDrawLog", "luckDrawLogList", "groupId"));

        // ---- the older Java app (issue 13)
        s.route("client/getUserObjWithUserIds", c -> {
            Map<String, Object> users = new LinkedHashMap<>();
            for (String id : ids(c.text("userIds"))) {
                Map<String, Object> user = c.store().find("guide", id);
                if (user != null) users.put(id, withUserObj(user).get("userObj"));
            }
            return data("userObjArr", users);
        });
        s.route("common/getConstant", c -> data("version", first(c, "constant")));
        s.route("version/getVersion", c -> data("versionInfo", first(c, "version", "versionType")));
        s.route("message/getMessageInfo", c -> {
            Object me = c.user().get("id");
            List<Object> info = new ArrayList<>();
            for (int type = 0; type <= 1; type++) {
                boolean unread = false;
                for (Map<String, Object> n : c.store().all("notice")) {
                    if (String.valueOf(type).equals(String.valueOf(n.get("noticeType"))) && Boolean.TRUE.equals(n.get("isUnread"))) unread = true;
                }
                info.add(Map.of("type", type, "isUnRead", unread));
            }
            String[] timed = {"applyMessage", "systemMessage", "groupTransferMessage", "voteMessage"};
            for (int i = 0; i < timed.length; i++) {
                String newest = "";
                for (Map<String, Object> m : c.store().all(timed[i])) {
                    Object owner = m.get("groupOwner");
                    Object time = m.getOrDefault("messageTime", m.getOrDefault("transferTime", m.get("applyTime")));
                    if ((owner == null || String.valueOf(owner).equals(String.valueOf(me))) && time != null && String.valueOf(time).compareTo(newest) > 0) newest = String.valueOf(time);
                }
                info.add(Map.of("type", i + 2, "newestTime", newest));
            }
            return data("msgInfo", info);
        });
        s.route("account/getSign", c -> {
            String today = java.time.LocalDate.now().toString();
            int num = 0;
            boolean signed = false;
            for (Map<String, Object> sign : c.store().all("sign")) {
                if (!String.valueOf(c.user().get("id")).equals(String.valueOf(sign.get("userId")))) continue;
                if (String.valueOf(sign.get("day")).startsWith(today.substring(0, 7))) num++;
                if (today.equals(sign.get("day"))) signed = true;
            }
            return data("sign", List.of(Map.of("type", signed ? 0 : 1, "num", num)));
        });
        s.route("account/sign", c -> {
            String today = java.time.LocalDate.now().toString();
            for (Map<String, Object> sign : c.store().all("sign")) {
                if (String.valueOf(c.user().get("id")).equals(String.valueOf(sign.get("userId"))) && today.equals(sign.get("day"))) throw new Failure(1101, "今天已签到");
            }
            return c.store().add("sign", "userId", c.user().get("id"), "day", today);
        });
        s.route("group/getGroups", page("group", "groups", "type"));
        s.route("group/getGroupObjWithIds", c -> {
            Map<String, Object> groups = new LinkedHashMap<>();
            for (String id : ids(c.text("ids"))) if (c.store().find("group", id) != null) groups.put(id, c.store().find("group", id));
            return data("groups", groups);
        });
        s.route("group/applyGroup", c -> {
            Map<String, Object> group = c.store().findBy("group", "code", requireText(c, "identificationCode", "请输入团号"));
            if (group == null) throw new Failure(1404, "团不存在");
            return c.store().add("applyMessage", "userId", c.user().get("id"), "groupId", group.get("id"), "groupName", group.get("groupName"),
                    "groupOwner", group.get("groupOwner"), "opType", "0", "applyType", "0", "applyTime", java.time.LocalDateTime.now().toString());
        });
        s.route("group/invite", c -> add("groupInvite").answer(c));
        s.route("group/transferGroup", c -> {
            Map<String, Object> group = c.store().find("group", c.text("groupId"));
            Map<String, Object> to = c.store().findBy("guide", "platformId", requireText(c, "platformId", "请输入手机号"));
            if (group == null) throw new Failure(1404, "团不存在");
            if (to == null) throw new Failure(1004, "该手机号未注册");
            group.put("groupOwner", to.get("id"));
            return c.store().add("groupTransferMessage", "groupName", group.get("groupName"), "nickName", c.user().get("nickName"),
                    "nickNameNew", to.get("nickName"), "transferTime", java.time.LocalDateTime.now().toString());
        });
        s.route("group/delGroupMembers", c -> {
            Map<String, Object> group = c.store().find("group", c.text("groupId"));
            if (group == null) throw new Failure(1404, "团不存在");
            List<String> members = new ArrayList<>();
            for (Object m : (List<?>) group.getOrDefault("members", List.of())) members.add(String.valueOf(m));
            members.removeAll(ids(c.text("members")));
            group.put("members", members);
            return null;
        });
        s.route("group/userIsEvaluationGroups", page("evaluationGroup", "groups"));
        s.route("group/readEvaluationGroups", c -> {
            Map<String, Object> group = c.store().find("evaluationGroup", c.text("groupId"));
            if (group == null) throw new Failure(1404, "记录不存在");
            group.put("isUnRead", false);
            return null;
        });
        s.route("message/getApplyMessage", page("applyMessage", "messages", "groupOwner="));
        s.route("message/opApplyMessage", c -> {
            for (Map<String, Object> m : c.store().all("applyMessage")) {
                if (c.text("groupId").equals(String.valueOf(m.get("groupId"))) && c.text("userId").equals(String.valueOf(m.get("userId")))) {
                    m.put("opType", c.text("OPType"));
                    return null;
                }
            }
            throw new Failure(1404, "记录不存在");
        });
        s.route("message/getSystemMessage", page("systemMessage", "messages"));
        s.route("message/getGroupTransferMessage", page("groupTransferMessage", "messages"));
        s.route("notice/getNotices", page("notice", "notices", "noticeType"));
        s.route("notice/readNotice", c -> {
            Map<String, Object> notice = c.store().find("notice", c.text("noticeId"));
            if (notice == null) throw new Failure(1404, "记录不存在");
            notice.put("isUnread", false);
            return null;
        });
        s.route("position/getPositionsTime", c -> first(c, "positionTime"));
        s.route("position/reportPos", c -> {
            c.store().all("position").removeIf(p -> String.valueOf(c.user().get("id")).equals(String.valueOf(p.get("userId"))));
            return c.store().add("position", "userId", c.user().get("id"), "pos", c.text("position"), "nickName", c.user().get("nickName"), "onLine", true);
        });
        s.route("position/getPositions", c -> {
            List<Map<String, Object>> pos = new ArrayList<>();
            for (Map<String, Object> p : c.store().all("position")) {
                boolean online = Boolean.TRUE.equals(p.get("onLine"));
                if (c.text("groupId").equals(String.valueOf(p.get("groupId"))) && (c.number("type", 0) == 0 || online == (c.number("type", 0) == 1))) pos.add(p);
            }
            return data("pos", pos);
        });
        s.route("common/getCountry", page("country", "countries"));
        s.route("common/getProvince", c -> data("provinces", where(c, "province", "country", "countryId")));
        s.route("common/getCity", c -> data("cities", where(c, "city", "province", "provinceId")));
        s.route("common/getSights", c -> data("sights", where(c, "sight", "city", "cityId")));
        s.route("common/getCityOrSightsWithKeyWord", c -> {
            Map<String, Object> found = new LinkedHashMap<>();
            String[][] kinds = {{"country", "countryInfo"}, {"province", "provinceInfo"}, {"city", "cityInfo"}, {"sight", "sightsInfo"}};
            for (String[] kind : kinds) {
                List<Map<String, Object>> hits = new ArrayList<>();
                for (Map<String, Object> r : c.store().all(kind[0])) if (String.valueOf(r.get("name")).contains(c.text("keyWord"))) hits.add(r);
                found.put(kind[1], hits);
            }
            return found;
        });
        s.route("common/getSightsIdWithObj", c -> {
            List<Map<String, Object>> sights = new ArrayList<>();
            for (String id : ids(c.text("sightsId"))) if (c.store().find("sight", id) != null) sights.add(c.store().find("sight", id));
            return data("sights", sights);
        });
        s.route("common/getVehicle", page("vehicle", "vehicles"));
        s.route("common/getUploadToken", c -> Map.of("token", java.util.UUID.randomUUID().toString(), "site", s.baseUrl().replaceFirst("^http://", "") + "uploads"));
        s.route("travel/getTravels", page("travel", "travels", "groupId"));
        s.route("travel/createTravel", c -> {
            c.store().all("travel").removeIf(t -> c.text("groupId").equals(t.get("groupId")) && c.text("groupDate").equals(t.get("groupDate")));
            return add("travel").answer(c);
        });
        s.route("travel/getHotel", c -> {
            List<Map<String, Object>> hotels = new ArrayList<>();
            for (Map<String, Object> h : c.store().all("hotel")) if (String.valueOf(h.get("hotelName")).contains(c.text("hotelName"))) hotels.add(h);
            return data("hotel", hotels);
        });
        s.route("travel/getHotelObjWithIds", c -> data("hotel", one("hotel", "hotelId").answer(c)));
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

    // ---------------------------------------------------------------- the older Java app

    /** An object with one field. */
    private static Map<String, Object> data(String field, Object value) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(field, value);
        return data;
    }

    /** The ids in a list sent as text: [1,2] or ["1","2"]. */
    private static List<String> ids(String text) {
        List<String> ids = new ArrayList<>();
        for (String id : text.replaceAll("[\\[\\]\"\\s]", "").split(",")) if (!id.isEmpty()) ids.add(id);
        return ids;
    }

    /** The first record of a collection matching the filters; "no record" when there is none. */
    private static Map<String, Object> first(Call c, String collection, String... filters) {
        List<Map<String, Object>> found = matching(c, collection, filters);
        if (found.isEmpty()) throw new Failure(1404, "记录不存在");
        return found.get(0);
    }

    /** The records whose recordField equals the form field formField. */
    private static List<Map<String, Object>> where(Call c, String collection, String recordField, String formField) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> r : c.store().all(collection)) if (c.text(formField).equals(String.valueOf(r.get(recordField)))) found.add(r);
        return found;
    }

    // ---------------------------------------------------------------- messages

    /** The signed-in user's messages of a collection, the newest (createTime) first. */
    private static List<Map<String, Object>> mine(Call c, String collection) {
        List<Map<String, Object>> found = matching(c, collection, "userId=");
        found.sort((a, b) -> Long.compare(((Number) b.getOrDefault("createTime", 0)).longValue(), ((Number) a.getOrDefault("createTime", 0)).longValue()));
        return found;
    }

    /** A page (startIndex, num) of the user's messages of a collection, which are then read (isRead 1). */
    private static List<Map<String, Object>> readPage(Call c, String collection) {
        List<Map<String, Object>> found = mine(c, collection);
        int start = (int) Math.min(Math.max(0, c.number("startIndex", 0)), found.size());
        List<Map<String, Object>> page = new ArrayList<>(found.subList(start, (int) Math.min(start + Math.max(0, c.number("num", found.size())), found.size())));
        List<Map<String, Object>> answer = new ArrayList<>();
        for (Map<String, Object> m : page) {
            answer.add(new LinkedHashMap<>(m));
            m.put("isRead", 1);
        }
        return answer;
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

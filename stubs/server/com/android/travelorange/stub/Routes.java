/*
 * Registers, on a BackendStub, a handler for each path the app posts to; each handler reads the
 * call's form fields and session, reads or changes maps in the shared in-memory store, and either
 * returns a map or list as its answer or throws Failure with a code and a message. Most handlers
 * are built from the generic builders (page, list, one, add, edit, delete) and the helpers
 * matching and pageOf: a filter ending in "=" stands for the signed-in user's id, an empty form
 * value matches every record, and paging reads startIndex and num. Registration and login store
 * the user's id in the session under "userId", which is what later handlers read. Passwords and
 * pay passwords are kept as SHA-256 hex strings. Records added by one route, such as praises,
 * comments, trip spots and follows, are what the views and counts of other routes read back.
 * referenceData seeds the store with cities, phone area codes and car types.
 */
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
        // ---- accounts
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
                    "status", 0, "carStatus", 0, "comissionerStatus", 0, "balance", "0", "bonus", "0", "integral", "0", "icon", "",
                    "driveStatus", 1, "vehicleStatus", 1);
            user.put("userId", user.get("id"));
            user.put("myInvitationCode", String.format("%08d", (Long) user.get("id"))); // digits only: the invite screen draws up to eight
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
            Map<String, Object> view = withUserObj(guide);
            view.put("isFocus", focus(c, guide.get("id")) == null ? "0" : "1");
            return view;
        });
        s.route("guide/modGuideObj", c -> {
            Map<String, Object> user = c.user();
            Map<?, ?> changes = new com.google.gson.Gson().fromJson(c.text("modData"), Map.class);
            for (Map.Entry<?, ?> e : changes.entrySet()) {
                String key = String.valueOf(e.getKey());
                if (!key.equals("id") && !key.equals("userId") && !key.equals("password")) user.put(key, e.getValue());
            }
            if (user.get("familiar") instanceof String) {
                // guide pages: the cities sent as {familiarType, cityName: [...]}, kept as {cityName} records
                List<Map<String, Object>> cities = new ArrayList<>();
                for (Object name : (List<?>) new com.google.gson.Gson().fromJson((String) user.get("familiar"), Map.class).get("cityName")) {
                    cities.add(Map.of("cityName", name));
                }
                user.put("familiar", cities);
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
            return uploadToken(s, c);
        });

        // ---- the home tab
        s.route("client/getBanner", list("banner", "userType"));
        s.route("client/getGuideAppMessageList", page("marquee", "messageList"));
        s.route("demand/getWXDemandList", c -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> d : matching(c, "wxDemand", "type")) {
                if (String.valueOf(d.get("title")).contains(c.text("keyWord"))) found.add(d);
            }
            return pageOf(c, found, "demandList");
        });
        s.route("demand/getWXDemandInfo", c -> {
            Map<String, Object> demand = (Map<String, Object>) one("wxDemand", "demandId").answer(c);
            if (c.session.get("userId") != null) c.store().add("demandBrowse", "userId", c.session.get("userId"), "demand", demand);
            return single("demandList", java.util.Collections.singletonList(demand));
        });
        s.route("demand/getDemandList", page("demand", "demandList", "groupNature", "guideGender"));
        s.route("demand/getDemandInfo", c -> single("demandList", java.util.Collections.singletonList(one("demand", "demandId").answer(c))));
        s.route("guide/guideCollectionList", c -> ownDemands(c, "demandCollection"));
        s.route("guide/getBrowseDemandList", c -> ownDemands(c, "demandBrowse"));
        s.route("client/getGroupListWithGuideId", page("group", "groupList", "guideId"));
        s.route("guide/createGroup", c -> {
            Map<String, Object> group = (Map<String, Object>) add("group").answer(c);
            group.put("guideId", group.get("userId"));
            group.put("groupId", String.valueOf(group.get("id")));
            return group;
        });
        s.route("client/getTAListByPlace", c -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> ta : c.store().all("ta")) {
                if (String.valueOf(ta.get("location")).contains(c.text("place"))) found.add(ta);
            }
            return pageOf(c, found, "taList");
        });
        s.route("client/getGuideList", c -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> g : c.store().all("guide")) {
                String keyword = c.text("keyword");
                if (String.valueOf(g.get("nickName")).contains(keyword) || String.valueOf(g.get("location")).contains(keyword)) found.add(withUserObj(g));
            }
            return pageOf(c, found, "guideList");
        });

        // ---- the community tab
        // Records: banner, communityKind {type, content, isDisplay}, community {type 1 themes / 2
        // posts, typeId (its kind's type), kindId, title, icon, desc}, communityFocus, theme
        // {communityId, type 1 one content (contentId) / 2 a theme}, content {type 1 video, 2 text
        // and pictures, 3 360° view, 4 post; themeId}, praise, study, comment, commentPraise,
        // reply, replyPraise. What a user did (follows, praises, studies) is answered per user.
        final java.util.function.BiFunction<Call, Map<String, Object>, Map<String, Object>> community = (c, r) -> {
            Map<String, Object> view = new LinkedHashMap<>(r);
            Object uid = c.session.get("userId");
            view.put("isFocus", uid != null && mine(c, "communityFocus", "communityId", r.get("id")) != null);
            return view;
        };
        final java.util.function.BiFunction<Call, Map<String, Object>, Map<String, Object>> content = (c, r) -> {
            Map<String, Object> view = new LinkedHashMap<>(r);
            view.put("praiseNum", count(c, "praise", "contentId", r.get("id")));
            view.put("commentNum", count(c, "comment", "contentId", r.get("id")));
            view.put("isPraise", mine(c, "praise", "contentId", r.get("id")) != null);
            view.put("isStudy", mine(c, "study", "contentId", r.get("id")) != null ? 2 : 0);
            view.put("userObj", author(c, r.get("userId")));
            return view;
        };
        final java.util.function.BiFunction<Call, Map<String, Object>, Map<String, Object>> comment = (c, r) -> {
            Map<String, Object> view = new LinkedHashMap<>(r);
            view.put("praiseNum", count(c, "commentPraise", "commentId", r.get("id")));
            view.put("isPraise", mine(c, "commentPraise", "commentId", r.get("id")) != null);
            view.put("replyNum", count(c, "reply", "commentId", r.get("id")));
            view.put("userObj", author(c, r.get("userId")));
            return view;
        };
        final java.util.function.BiFunction<Call, Map<String, Object>, Map<String, Object>> reply = (c, r) -> {
            Map<String, Object> view = new LinkedHashMap<>(r);
            view.put("praiseNum", count(c, "replyPraise", "replyId", r.get("id")));
            view.put("isPraise", mine(c, "replyPraise", "replyId", r.get("id")) != null);
            view.put("userObj", author(c, r.get("userId")));
            view.put("replyUserObj", author(c, r.get("replyUserId")));
            return view;
        };
        s.route("client/getHomeFindList", c -> {
            List<Map<String, Object>> kinds = new ArrayList<>();
            for (Map<String, Object> k : c.store().all("communityKind")) {
                Map<String, Object> kind = new LinkedHashMap<>(k);
                List<Map<String, Object>> finds = new ArrayList<>();
                for (Map<String, Object> r : c.store().all("community")) {
                    if (String.valueOf(k.get("id")).equals(String.valueOf(r.get("kindId")))) finds.add(Map.of("communityObj", community.apply(c, r)));
                }
                kind.put("homeFind", finds);
                kinds.add(kind);
            }
            return kinds;
        });
        s.route("client/getCommunityList", c -> pageOf(c, "communityList", records(c, "community", "typeId"), community));
        s.route("client/getCommunityFocusList", c -> {
            List<Map<String, Object>> followed = new ArrayList<>();
            for (Map<String, Object> f : c.store().all("communityFocus")) {
                if (String.valueOf(c.user().get("id")).equals(String.valueOf(f.get("userId")))) followed.add(c.store().find("community", f.get("communityId")));
            }
            return pageOf(c, "communityList", followed, community);
        });
        s.route("client/getCommunityInfo", c -> Map.of("communityInfo", community.apply(c, found(c, "community", "communityId"))));
        s.route("client/focusOPCommunity", c -> {
            Map<String, Object> r = found(c, "community", "communityId");
            Map<String, Object> f = mine(c, "communityFocus", "communityId", r.get("id"));
            if (c.number("OPType", 1) == 1 && f == null) c.store().add("communityFocus", "communityId", r.get("id"), "userId", c.user().get("id"));
            if (c.number("OPType", 1) == 2 && f != null) c.store().remove("communityFocus", f.get("id"));
            return null;
        });
        s.route("client/getThemeList", c -> {
            List<Map<String, Object>> themes = records(c, "theme", "communityId");
            java.util.Collections.reverse(themes);
            return pageOf(c, "themeList", themes, (cc, t) -> {
                Map<String, Object> view = new LinkedHashMap<>(t);
                if (t.get("contentId") != null) view.put("content", content.apply(cc, cc.store().find("content", t.get("contentId"))));
                return view;
            });
        });
        s.route("client/getContentList", c -> {
            List<Map<String, Object>> contents = new ArrayList<>();
            for (Map<String, Object> r : records(c, "content", "themeId")) contents.add(content.apply(c, r));
            return Map.of("contentList", contents);
        });
        s.route("client/getContentInfo", c -> {
            Map<String, Object> r = found(c, "content", "contentId");
            r.put("seeNum", ((Number) r.getOrDefault("seeNum", 0)).intValue() + 1);
            return Map.of("contentInfo", content.apply(c, r));
        });
        s.route("client/praiseContent", c -> toggle(c, "praise", "contentId", found(c, "content", "contentId")));
        s.route("client/setContentByStudy", c -> {
            Map<String, Object> r = found(c, "content", "contentId");
            if (mine(c, "study", "contentId", r.get("id")) == null) c.store().add("study", "contentId", r.get("id"), "userId", c.user().get("id"));
            return null;
        });
        s.route("client/shareContent", c -> {
            Map<String, Object> r = found(c, "content", "contentId");
            c.user();
            r.put("shareNum", ((Number) r.getOrDefault("shareNum", 0)).intValue() + 1);
            return null;
        });
        s.route("comment/commentContent", c -> {
            Map<String, Object> r = found(c, "content", "contentId");
            if (c.text("content").trim().isEmpty() && c.text("image").isEmpty()) throw new Failure(1001, "请输入评论内容");
            Map<String, Object> added = c.store().add("comment", "contentId", r.get("id"), "content", c.text("content"),
                    "image", c.text("image"), "userId", c.user().get("id"), "commentTime", System.currentTimeMillis() / 1000);
            return Map.of("commentId", added.get("id"));
        });
        s.route("comment/commentPraise", c -> toggle(c, "commentPraise", "commentId", found(c, "comment", "commentId")));
        s.route("comment/getHotCommentList", c -> {
            List<Map<String, Object>> hot = new ArrayList<>();
            for (Map<String, Object> r : records(c, "comment", "contentId")) {
                if (count(c, "commentPraise", "commentId", r.get("id")) > 0) hot.add(comment.apply(c, r));
            }
            hot.sort((a, b) -> Long.compare(((Number) b.get("praiseNum")).longValue(), ((Number) a.get("praiseNum")).longValue()));
            List<Map<String, Object>> top = new ArrayList<>(hot.subList(0, Math.min(3, hot.size())));
            return Map.of("commentList", top, "count", top.size());
        });
        s.route("comment/getCommentList", c -> {
            List<Map<String, Object>> comments = records(c, "comment", "contentId");
            java.util.Collections.reverse(comments);
            return pageOf(c, "commentList", comments, comment);
        });
        s.route("comment/getCommentInfo", c -> Map.of("commentInfo", comment.apply(c, found(c, "comment", "id"))));
        s.route("reply/replyComment", c -> {
            if (c.text("content").trim().isEmpty() && c.text("image").isEmpty()) throw new Failure(1001, "请输入回复内容");
            Object commentId = c.number("id", 0);
            Object replyUserId = null;
            if (c.number("replyType", 1) == 2) {
                Map<String, Object> target = found(c, "reply", "id");
                commentId = target.get("commentId");
                replyUserId = target.get("userId");
            } else {
                found(c, "comment", "id");
            }
            Map<String, Object> added = c.store().add("reply", "commentId", commentId, "replyType", c.number("replyType", 1),
                    "content", c.text("content"), "image", c.text("image"), "userId", c.user().get("id"),
                    "replyUserId", replyUserId, "replyTime", System.currentTimeMillis() / 1000);
            return Map.of("replyId", added.get("id"));
        });
        s.route("reply/replyPraise", c -> toggle(c, "replyPraise", "replyId", found(c, "reply", "replyId")));
        s.route("reply/getReplyList", c -> {
            List<Map<String, Object>> replies = new ArrayList<>();
            for (Map<String, Object> r : records(c, "reply", "commentId")) replies.add(reply.apply(c, r));
            // 1: the newest first, 2: the most praised first
            replies.sort(c.number("sortType", 1) == 2
                    ? (a, b) -> Long.compare(((Number) b.get("praiseNum")).longValue(), ((Number) a.get("praiseNum")).longValue())
                    : (a, b) -> Long.compare(((Number) b.get("id")).longValue(), ((Number) a.get("id")).longValue()));
            return pageOf(c, "replyList", replies, (cc, r) -> r);
        });
        s.route("reply/getReplyInfo", c -> Map.of("replyInfo", reply.apply(c, found(c, "reply", "id"))));
        s.route("guide/publishPost", c -> {
            Map<String, Object> r = found(c, "community", "communityId");
            if (c.text("title").trim().isEmpty()) throw new Failure(1001, "请添加文章标题");
            List<?> cells = new com.google.gson.Gson().fromJson(c.text("postDescStr"), List.class);
            String firstText = null, firstPicture = null;
            for (Object cell : cells) {
                Map<?, ?> m = (Map<?, ?>) cell;
                if (((Number) m.get("type")).intValue() == 1 && firstText == null) firstText = String.valueOf(m.get("content"));
                if (((Number) m.get("type")).intValue() == 2 && firstPicture == null) firstPicture = String.valueOf(m.get("content"));
            }
            Map<String, Object> post = c.store().add("content", "type", 4, "title", c.text("title"), "desc", firstText,
                    "image", firstPicture, "postDesc", cells, "userId", c.user().get("id"), "createTime", System.currentTimeMillis() / 1000);
            c.store().add("theme", "communityId", r.get("id"), "type", 1, "contentId", post.get("id"), "title", c.text("title"));
            return null;
        });

        // ---- Q&A
        java.util.function.ToLongFunction<Object> qaNumber = o -> o == null ? 0 : (long) Double.parseDouble(String.valueOf(o));
        s.route("client/getGuideRecordInfo", c -> {
            Map<String, Object> guide = c.store().find("guide", c.text("userId"));
            if (guide == null) throw new Failure(1006, "用户不存在");
            return withUserObj(guide);
        });
        s.route("guide/guideIntegralExchangeOrangeMoney", c -> {
            Map<String, Object> user = c.user();
            long money = c.number("orangeMoney", 0);
            if (money <= 0 || money > qaNumber.applyAsLong(user.get("integral"))) throw new Failure(1101, "积分不足");
            user.put("integral", String.valueOf(qaNumber.applyAsLong(user.get("integral")) - money));
            user.put("orangeMoney", qaNumber.applyAsLong(user.get("orangeMoney")) + money);
            return null;
        });
        s.route("guide/guideJoinQuestion", c -> {
            Map<String, Object> user = c.user();
            String today = java.time.LocalDate.now().toString();
            if (today.equals(user.get("questionSignDay"))) throw new Failure(1102, "今日已签到");
            user.put("questionSignDay", today);
            user.put("orangeMoney", qaNumber.applyAsLong(user.get("orangeMoney")) + 20);
            return null;
        });
        s.route("answer/getHomeList", c -> {
            Map<String, Object> data = new LinkedHashMap<>();
            List<Map<String, Object>> configs = c.store().all("answerConfig");
            if (!configs.isEmpty()) data.put("trainList", java.util.Collections.singletonMap("answerConfig", configs.get(0)));
            data.put("arenaArr", java.util.Collections.singletonMap("arenaNum", c.store().all("arena").size()));
            List<Map<String, Object>> daily = new ArrayList<>();
            int themes = 0;
            for (Map<String, Object> a : c.store().all("questionActivity")) {
                if (qaNumber.applyAsLong(a.get("type")) == 1) daily.add(a);
                else themes++;
            }
            data.put("themeActivityList", java.util.Collections.singletonMap("activityNum", themes));
            data.put("oneActivityList", daily);
            return data;
        });
        s.route("guide/getMessageList", list("questionEvent"));
        s.route("message/getAnswerMessageList", c -> {
            Map<String, Object> data = new LinkedHashMap<>();
            for (String[] kind : new String[][]{{"arenaMessageList", "questionMsgArena"}, {"arenaSystemMessageList", "questionMsgSys"}}) {
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> newestFirst = new ArrayList<>((List<Map<String, Object>>) list(kind[1], "userId=").answer(c));
                java.util.Collections.reverse(newestFirst);
                data.put(kind[0], newestFirst);
            }
            return data;
        });
        // a tab's list is read: its messages are then read
        for (String[] kind : new String[][]{{"message/getArenaSystemMessageList", "questionMsgSys"}, {"message/getArenaMessageList", "questionMsgArena"}}) {
            Route messages = page(kind[1], "messageList", "userId=");
            s.route(kind[0], c -> {
                Object data = messages.answer(c);
                for (Map<String, Object> m : c.store().all(kind[1])) {
                    if (String.valueOf(m.get("userId")).equals(String.valueOf(c.user().get("id")))) m.put("isRead", 1);
                }
                return data;
            });
        }
        s.route("guide/getAnswerUserPrizeList", list("questionPrize", "userId="));
        s.route("guide/guideExchangePrize", c -> {
            Map<String, Object> prize = c.store().findBy("questionPrize", "prizeId", c.text("prizeId"));
            if (prize == null || qaNumber.applyAsLong(prize.get("useStatusNum")) <= 0) throw new Failure(1105, "奖品已领完");
            prize.put("useStatusNum", qaNumber.applyAsLong(prize.get("useStatusNum")) - 1);
            return null;
        });
        s.route("guide/guideAnswer", add("guideAnswer"));
        s.route("answer/getAnswerActivityList", page("questionActivity", "activityList", "type"));
        s.route("answer/getAnswerActivityInfo", c -> {
            @SuppressWarnings("unchecked")
            Map<String, Object> activity = new LinkedHashMap<>((Map<String, Object>) one("questionActivity", "activityId").answer(c));
            activity.put("isBespeak", ((List<?>) list("questionActivityBook", "activityId", "userId=").answer(c)).isEmpty() ? 0 : 1);
            return java.util.Collections.singletonMap("activityInfo", activity);
        });
        s.route("guide/bespeakAnswerActivity", c -> {
            one("questionActivity", "activityId").answer(c);
            if (!((List<?>) list("questionActivityBook", "activityId", "userId=").answer(c)).isEmpty()) throw new Failure(1103, "你已经预约了该活动");
            return add("questionActivityBook").answer(c);
        });
        s.route("guide/challengerActivityDeductNum", c -> {
            c.user();
            return one("questionActivity", "activityId").answer(c);
        });
        s.route("client/shareActivityFront", one("questionActivity", "activityId"));
        s.route("client/shareActivity", add("questionActivityShare"));
        s.route("question/getActivityQuestionList", list("question", "activityId"));
        s.route("question/getRandomQuestionList", list("question", "type"));
        // an activity's answers: the guide's place among the day's scores, the ranking kept best first
        s.route("guide/challengerArenaMatchActivity", c -> {
            Map<String, Object> user = c.user();
            long score = c.number("score", 0);
            int rank = 1;
            for (Object r : (List<?>) list("questionActivityRank", "activityId").answer(c)) {
                if (qaNumber.applyAsLong(((Map<?, ?>) r).get("score")) > score) rank++;
            }
            c.store().add("questionActivityRank", "activityId", c.text("activityId"), "userId", user.get("id"), "userObj", withUserObj(user),
                    "score", score, "praiseNum", 0, "isPraise", 0);
            c.store().all("questionActivityRank").sort((a, b) -> Long.compare(qaNumber.applyAsLong(b.get("score")), qaNumber.applyAsLong(a.get("score"))));
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("rankingNum", rank);
            result.put("totalPoint", String.valueOf(score));
            result.put("accuracy", Double.parseDouble(c.text("accuracy")));
            result.put("time", Math.round(Double.parseDouble(c.text("answerTime"))) + "秒");
            return result;
        });
        s.route("arena/getArenaMatchActivityList", page("questionActivityRank", "arenaInfo", "activityId"));
        s.route("guide/answerPraise", c -> {
            for (Map<String, Object> r : c.store().all("questionActivityRank")) {
                if (String.valueOf(r.get("activityId")).equals(c.text("praiseId")) && String.valueOf(r.get("userId")).equals(c.text("userId"))) {
                    r.put("praiseNum", qaNumber.applyAsLong(r.get("praiseNum")) + ("1".equals(c.text("type")) ? 1 : -1));
                }
            }
            return null;
        });
        s.route("arena/getArenaList", page("arena", "arenaList"));
        s.route("guide/getGuideArenaList", page("arena", "arenaList", "userId="));
        s.route("guide/getGuideChallengeArenaList", page("arenaChallenge", "arenaList", "challengerId="));
        s.route("arena/getChallengerList", page("arenaWeeklyChampion", "championList"));
        s.route("arena/getChallengerArenaList", page("arenaWeeklyChallenger", "challengerList"));
        s.route("guide/guideCreateArenaFront", c -> {
            if (c.number("orangeMoney", 0) > qaNumber.applyAsLong(c.user().get("orangeMoney"))) throw new Failure(1104, "桔瓣不足");
            return new LinkedHashMap<>();
        });
        s.route("guide/guideCreateArena", c -> {
            Map<String, Object> user = c.user();
            if (c.number("orangeMoney", 0) > qaNumber.applyAsLong(user.get("orangeMoney"))) throw new Failure(1104, "桔瓣不足");
            user.put("orangeMoney", qaNumber.applyAsLong(user.get("orangeMoney")) - c.number("orangeMoney", 0));
            return add("arena").answer(c);
        });

        // ---- live groups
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
                if ("4".equals(String.valueOf(t.get("status"))) && c.number("status", 1) == 3) continue; // an ended spot stays ended when the room closes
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
                Map<?, ?> gift = (Map<?, ?>) g.getOrDefault("giftObj", new LinkedHashMap<>());
                Map<String, Object> sum = collect.computeIfAbsent(String.valueOf(gift.get("giftName")), k -> {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("giftName", gift.get("giftName"));
                    m.put("giftIcon", gift.get("giftIcon"));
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

        // ---- explanation products, guide orders
        // products are the guide's ("product": title, sightObj, guideObj, evaObj, imageList...); a guide
        // applies for new ones; sessions ("activity") of a product have a day, a meeting place
        // ("place", by product) and followers ("follower": check 1 = reported for the roll call)
        java.util.function.ToLongFunction<Object> longOf = v -> v == null || String.valueOf(v).isEmpty() ? 0 : (long) Double.parseDouble(String.valueOf(v));
        java.util.function.ToLongFunction<Object> dayOf = seconds -> java.time.Instant.ofEpochSecond(longOf.applyAsLong(seconds))
                .atZone(java.time.ZoneId.systemDefault()).toLocalDate().toEpochDay();
        s.route("speech/Product/lists", page("product", "productList", "userId="));
        s.route("speech/Product/productDetail", c -> java.util.Collections.singletonMap("productObj", one("product", "id").answer(c)));
        s.route("speech/Product/modProduct", edit("product", "id"));
        s.route("speech/Product/apply", c -> {
            requireText(c, "reason", "请输入申请原因");
            @SuppressWarnings("unchecked") Map<String, Object> apply = (Map<String, Object>) add("productApply").answer(c);
            apply.put("status", 1);
            apply.put("createTime", System.currentTimeMillis() / 1000);
            return null;
        });
        s.route("speech/Product/applyhistory", page("productApply", "applyhistoryList", "userId="));
        s.route("speech/Share/doIt", add("share"));
        s.route("speech/ActivityPlace/placeList", c -> java.util.Collections.singletonMap("placeList", matching(c, "place", "productId")));
        s.route("speech/GroupPooling/stats", c -> {
            Map<Long, Map<String, Object>> days = new java.util.TreeMap<>();
            for (Map<String, Object> a : matching(c, "activity", "productId")) {
                long start = longOf.applyAsLong(a.get("startTime"));
                if (start < c.number("startTime", 0) || start >= c.number("endTime", Long.MAX_VALUE)) continue;
                Map<String, Object> day = days.computeIfAbsent(dayOf.applyAsLong(start), k -> new LinkedHashMap<>(Map.of("days", start, "speechCount", 0L)));
                day.put("speechCount", (Long) day.get("speechCount") + 1);
            }
            return java.util.Collections.singletonMap("stats", new ArrayList<>(days.values()));
        });
        java.util.function.Function<Map<String, Object>, Map<String, Object>> session = a -> {
            Map<String, Object> view = new LinkedHashMap<>(a);
            Map<String, Object> place = s.store.find("place", a.get("placeId"));
            view.put("place", place);
            view.put("placeName", place == null ? "" : place.get("placeName"));
            return view;
        };
        s.route("speech/GroupPooling/getActivityList", c -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> a : matching(c, "activity", "productId")) {
                long start = longOf.applyAsLong(a.get("startTime"));
                if (start >= c.number("startTime", 0) && start < c.number("endTime", Long.MAX_VALUE)) found.add(session.apply(a));
            }
            found.sort(java.util.Comparator.comparingLong(a -> longOf.applyAsLong(a.get("startTime"))));
            return java.util.Collections.singletonMap("activityList", found);
        });
        // the guide's live group that is not over yet ("liveGroup" record), or null
        java.util.function.Function<Object, Map<String, Object>> runningGroup = userId -> {
            for (Map<String, Object> g : s.store.all("liveGroup")) {
                if (String.valueOf(userId).equals(String.valueOf(g.get("userId"))) && "1".equals(g.get("groupStatus"))) return g;
            }
            return null;
        };
        s.route("speech/GroupPooling/getActivity", c -> {
            Map<String, Object> a = c.store().find("activity", c.text("id"));
            if (a == null) throw new Failure(1404, "记录不存在");
            Map<String, Object> view = session.apply(a);
            Map<String, Object> product = c.store().find("product", a.get("productId"));
            view.put("productObj", product);
            view.put("sightObj", product == null ? null : product.get("sightObj"));
            view.put("guideObj", c.store().find("guide", a.get("userId")));
            view.put("unixTime", System.currentTimeMillis() / 1000);
            List<Map<String, Object>> others = new ArrayList<>();
            for (Map<String, Object> o : c.store().all("activity")) {
                if (o != a && String.valueOf(o.get("productId")).equals(String.valueOf(a.get("productId")))
                        && dayOf.applyAsLong(o.get("startTime")) == dayOf.applyAsLong(a.get("startTime"))) others.add(session.apply(o));
            }
            view.put("otherList", others);
            view.put("hasGroup", runningGroup.apply(a.get("userId")) != null);
            return java.util.Collections.singletonMap("activityObj", view);
        });
        s.route("speech/GroupPooling/addActivity", c -> {
            @SuppressWarnings("unchecked") Map<String, Object> a = (Map<String, Object>) add("activity").answer(c);
            a.put("status", 1);
            a.put("achievePerson", 0);
            a.put("income", "0");
            a.put("createTime", System.currentTimeMillis() / 1000);
            return null;
        });
        s.route("speech/GroupPooling/modActivity", c -> {
            Map<String, Object> a = c.store().find("activity", c.text("id"));
            if (a != null && longOf.applyAsLong(a.get("achievePerson")) > 0) throw new Failure(1409, "当前有人报名，不可修改");
            return edit("activity", "id").answer(c);
        });
        s.route("speech/GroupPooling/undoActivity", c -> {
            @SuppressWarnings("unchecked") Map<String, Object> a = (Map<String, Object>) one("activity", "id").answer(c);
            if (longOf.applyAsLong(a.get("startTime")) <= System.currentTimeMillis() / 1000) throw new Failure(1409, "拼单已经开始，无法取消");
            a.put("status", 3);
            a.put("undoReason", requireText(c, "reason", "取消原因不能为空"));
            return null;
        });
        s.route("speech/GroupPooling/confirmActivity", c -> {
            Map<String, Object> a = c.store().find("activity", c.text("id"));
            if (a == null) throw new Failure(1404, "记录不存在");
            a.put("status", 2);
            a.put("isConfirm", 1);
            return null;
        });
        s.route("speech/GroupPoolingFollowers/getFollowers", page("follower", "followerList", "activityId", "check"));
        s.route("speech/GroupPoolingFollowers/check", c -> {
            ((Map<String, Object>) one("follower", "id").answer(c)).put("check", c.number("check", 0));
            return null;
        });
        s.route("speech/GroupPoolingFollowers/checkAll", c -> {
            for (Map<String, Object> f : matching(c, "follower", "activityId")) f.put("check", 1);
            return null;
        });
        s.route("speech/GroupPoolingFollowers/warn", c -> {
            // no id: every follower of the session not reported yet
            for (Map<String, Object> f : matching(c, "follower", "activityId", "id")) {
                if (!c.text("id").isEmpty() || longOf.applyAsLong(f.get("check")) == 0) f.put("smsWarn", 1);
            }
            return null;
        });
        // guide orders ("guideOrder" by guideId, found by orderNo); the list's status is its tab:
        // 1 taken, waiting for the service; 2 in service; 3 over (ended, cancelled, refunded...)
        s.route("driverguide/guide/order/getOrderList", c -> {
            long now = System.currentTimeMillis() / 1000;
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> o : c.store().all("guideOrder")) {
                if (!String.valueOf(o.get("guideId")).equals(String.valueOf(c.user().get("id")))) continue;
                long status = longOf.applyAsLong(o.get("status"));
                boolean paid = status == 3 || status == 9;
                boolean taken = status == 1 || status == 2 || paid && now < longOf.applyAsLong(o.get("startTime"));
                boolean serving = paid && !taken && now < longOf.applyAsLong(o.get("endTime"));
                long tab = taken ? 1 : serving ? 2 : 3;
                if (c.number("status", 0) == 0 || c.number("status", 0) == tab) found.add(o);
            }
            int start = (int) Math.min(c.number("startIndex", 0), found.size());
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("orderList", new ArrayList<>(found.subList(start, (int) Math.min(start + c.number("num", found.size()), found.size()))));
            data.put("count", found.size());
            return data;
        });
        s.route("driverguide/guide/order/getOrderInfo", c -> {
            Map<String, Object> order = c.store().findBy("guideOrder", "orderNo", c.text("orderNo"));
            if (order == null) throw new Failure(1404, "订单不存在");
            return java.util.Collections.singletonMap("orderObj", order);
        });
        s.route("driverguide/guide/Warn/remind", add("evaRemind"));
        // a live group for a session, with the session's sight as its one trip spot (isAllowJoin "1":
        // walk-ins may pay to join, by feeType, fee and percentage)
        s.route("speech/GroupPooling/quickLive", c -> {
            Map<String, Object> user = c.user();
            Map<String, Object> a = c.store().find("activity", c.text("activityId"));
            Map<String, Object> product = a == null ? null : c.store().find("product", a.get("productId"));
            if (product == null) throw new Failure(1404, "记录不存在");
            if (runningGroup.apply(user.get("id")) != null) throw new Failure(1409, "当前有正在直播的团，无法建团");
            @SuppressWarnings("unchecked") Map<String, Object> sightObj = new LinkedHashMap<>((Map<String, Object>) product.get("sightObj"));
            sightObj.put("sightId", longOf.applyAsLong(product.get("sightId")));
            sightObj.put("isCustomizeSight", longOf.applyAsLong(product.get("isCustomizeSight")));
            user.putIfAbsent("roomNo", "room" + user.get("id"));
            Map<String, Object> group = c.store().add("liveGroup", "userId", user.get("id"), "groupName", user.get("realName") + "的" + sightObj.get("sightName") + "讲解团",
                    "liveMode", 0, "groupStatus", "1", "isOpenCode", 1, "image", "", "createTime", System.currentTimeMillis() / 1000);
            group.put("groupId", String.valueOf(group.get("id")));
            group.put("identificationCode", String.format("%04d", (Long) group.get("id") % 10000));
            Map<String, Object> trip = c.store().add("liveTrip", "groupId", String.valueOf(group.get("id")), "status", 1, "liveTime", 0, "sightObj", sightObj,
                    "cityName", sightObj.get("cityName"), "sightId", String.valueOf(sightObj.get("sightId")), "isCustomizeSight", sightObj.get("isCustomizeSight"),
                    "showTime", String.valueOf(a.get("showTime")), "isAllowJoin", c.text("isAllowJoin"), "feeType", c.text("feeType"), "fee", c.text("fee"),
                    "percentage", c.text("percentage"));
            trip.put("liveId", trip.get("id"));
            a.put("isLive", 1);
            a.put("groupId", group.get("groupId"));
            return liveGroupView.apply(c, group);
        });
        s.route("evaluationNew/getExplainEvaluationListBySightId", page("evaluation", "evaluation", "sightId", "isCustomizeSight", "guideId"));

        // ---- guide pages
        s.route("wxzdy/focus/userFocus", c -> {
            if (focus(c, c.text("coverFocusId")) != null) throw new Failure(1201, "已关注");
            c.store().add("focus", "userId", c.user().get("id"), "coverFocusId", c.text("coverFocusId"), "coverFocusType", c.text("coverFocusType"));
            return null;
        });
        s.route("wxzdy/focus/userCancelFocus", c -> {
            Map<String, Object> focus = focus(c, c.text("coverFocusId"));
            if (focus == null) throw new Failure(1202, "未关注");
            c.store().remove("focus", focus.get("id"));
            return null;
        });
        s.route("guide/setGuideArrangeFreeTime", c -> {
            if (c.number("endTime", 0) < c.number("startTime", 0)) throw new Failure(1301, "结束时间不能早于开始时间");
            c.store().add("guideArrange", "userId", c.user().get("id"), "type", 1, "startTime", c.number("startTime", 0),
                    "endTime", c.number("endTime", 0), "isTelephone", c.number("isTelephone", 0), "remarks", c.text("remarks"));
            return null;
        });
        s.route("client/getGuideArrangeTimeCalender", c -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> a : c.store().all("guideArrange")) {
                if (c.text("userId").equals(String.valueOf(a.get("userId"))) && (Long) a.get("startTime") <= c.number("endTime", 0)
                        && (Long) a.get("endTime") >= c.number("startTime", 0)) found.add(a);
            }
            return data("arrangeList", found);
        });
        s.route("client/getUserEvaList", page("evaluation", "evaluation", "userId", "userType"));
        s.route("client/getWxSightList", c -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> sight : c.store().all("sight")) {
                if (String.valueOf(sight.get("name")).contains(c.text("keyword"))) found.add(sight);
            }
            return data("sightList", found);
        });
        s.route("guide/getGuideSightList", c -> {
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> g : guideSights(c)) {
                Map<String, Object> sight = new LinkedHashMap<>(g);
                sight.put("id", g.get("sightId"));
                mine.add(sight);
            }
            return data("sightList", mine);
        });
        s.route("guide/addGuideSight", c -> {
            Map<String, Object> sight = c.store().find("sight", c.text("sightId"));
            if (sight == null) throw new Failure(1404, "景点不存在");
            if (guideSight(c) != null) throw new Failure(1302, "已添加该景点");
            c.store().add("guideSight", "userId", c.user().get("id"), "sightId", sight.get("id"), "name", sight.get("name"), "lv", c.number("lv", 1));
            return null;
        });
        s.route("guide/modGuideSight", c -> {
            Map<String, Object> mine = guideSight(c);
            if (mine == null) throw new Failure(1404, "记录不存在");
            mine.put("lv", c.number("lv", 1));
            return null;
        });
        s.route("guide/delGuideSight", c -> {
            Map<String, Object> mine = guideSight(c);
            if (mine == null) throw new Failure(1404, "记录不存在");
            c.store().remove("guideSight", mine.get("id"));
            return null;
        });

        // ---- the profile tab
        s.route("client/getPayPasswordStateWithUserId", c -> single("isPayPassword", c.user().get("payPassword") == null ? 0 : 1));
        s.route("client/setPayPassword", c -> {
            c.user().put("payPassword", hash(requirePayPassword(c)));
            return null;
        });
        s.route("client/changePayPassword", c -> {
            Map<String, Object> user = c.user();
            if (!String.valueOf(user.get("platformId")).equals(c.text("platformId"))) throw new Failure(1001, "手机号不符");
            s.checkSmsCode(c.text("platformId"), c.text("smsCode"));
            user.put("payPassword", hash(requirePayPassword(c)));
            return null;
        });
        s.route("guide/getBankInfo", page("bankCard", "bankInfo", "userId="));
        s.route("guide/userBindingBank", c -> {
            String cardNo = requireText(c, "card_no", "请输入银行卡号");
            if (!cardNo.matches("\\d{12,19}")) throw new Failure(1001, "银行卡号有误");
            if (c.store().findBy("bankCard", "userId", c.user().get("id")) != null) throw new Failure(1001, "已绑定银行卡");
            String bank = cardNo.startsWith("6222") ? "工商银行" : cardNo.startsWith("6227") ? "建设银行" : cardNo.startsWith("6225") ? "招商银行" : "银联";
            return c.store().add("bankCard", "userId", c.user().get("id"), "card_no", cardNo, "realName", requireText(c, "realName", "请输入姓名"),
                    "mobile", c.text("mobile"), "bankName", bank, "cardType", "储蓄卡", "isBinding", 1, "createTime", System.currentTimeMillis() / 1000);
        });
        s.route("guide/unBundlingBank", c -> {
            Object userId = c.user().get("id");
            if (!c.store().all("bankCard").removeIf(r -> r.get("userId").equals(userId) && r.get("card_no").equals(c.text("card_no")))) throw new Failure(1404, "记录不存在");
            return null;
        });
        s.route("guide/createCashOrder", c -> {
            Map<String, Object> user = c.user();
            if (user.get("payPassword") == null || !user.get("payPassword").equals(hash(c.text("payPassword")))) throw new Failure(1005, "支付密码错误");
            String field = "2".equals(c.text("cashType")) ? "bonus" : "balance";
            java.math.BigDecimal amount = new java.math.BigDecimal(c.text("amount")), had = new java.math.BigDecimal(String.valueOf(user.get(field)));
            if (amount.signum() <= 0 || amount.compareTo(had) > 0) throw new Failure(1001, "余额不足");
            user.put(field, had.subtract(amount).stripTrailingZeros().toPlainString());
            long now = System.currentTimeMillis() / 1000;
            c.store().add(field + "Log", "userId", user.get("id"), "type", 1, "content", "提现", field, amount.toPlainString(), "createTime", now);
            return c.store().add("cashOrder", "userId", user.get("id"), "amount", amount.toPlainString(), "cashType", c.text("cashType"), "createTime", now);
        });
        s.route("client/getUserBalanceLog", page("balanceLog", "balanceList", "userId="));
        s.route("client/getUserBonusLog", page("bonusLog", "bonusList", "userId="));
        s.route("guide/getGuideIntegral", c -> {
            Map<String, Object> data = single("integral", c.user().get("integral"));
            data.put("integralList", list("integralLog", "userId=").answer(c));
            return data;
        });
        s.route("client/getFocusList", c -> {
            List<Map<String, Object>> guides = new ArrayList<>();
            for (Map<String, Object> focus : matchingOf(c, "focus", "userId=")) {
                Map<String, Object> guide = c.store().find("guide", focus.get("coverFocusId"));
                if (guide != null) guides.add(withUserObj(guide));
            }
            return pageOf(c, guides, "guideList");
        });
        s.route("order/getOrderList", page("order", "orderList", "guideId="));
        s.route("guide/getGroupMouldList", page("groupTemplate", "templateList", "userId="));
        s.route("speech/guide/leaderGroup", c -> pageOf(c, "groupList", matchingOf(c, "liveGroup", "userId="), (cc, g) -> {
            Map<String, Object> view = new LinkedHashMap<>(g);
            view.put("groupUserCount", String.valueOf(cc.store().all("liveMember").stream().filter(m -> // its 团员 (type 1), as the group home counts them
                    String.valueOf(g.get("groupId")).equals(String.valueOf(m.get("groupId"))) && "1".equals(String.valueOf(m.get("type")))).count()));
            return view;
        }));
        s.route("evaluationNew/getEvaluationListByGuideId", c -> {
            List<?> evaTypes = new com.google.gson.Gson().fromJson(c.text("evaType"), List.class);
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> e : matchingOf(c, "evaluation", "guideId", "type", "userType")) {
                boolean withContent = e.get("evaContent") != null && !String.valueOf(e.get("evaContent")).isEmpty();
                if (evaTypes.contains(String.valueOf(e.get("evaType"))) && (withContent || !"1".equals(c.text("isContent")))) found.add(e);
            }
            return pageOf(c, found, "evaluation");
        });
        s.route("client/userFeedback", c -> c.store().add("feedback", "userId", c.user().get("id"), "content", requireText(c, "content", "请输入反馈内容")));
        s.route("client/setUserSetup", c -> {
            Map<String, Object> setup = single("setupType", c.number("setupType", 0));
            setup.put("content", c.text("content"));
            c.user().put("userSetup", java.util.Collections.singletonList(setup));
            return null;
        });
        s.route("client/getVersion", list("version"));
        // certifications: the forms go to the guide's record, which waits for the audit
        s.route("guide/guideCertificate", c -> {
            Map<String, Object> user = c.user();
            for (String field : new String[]{"realName", "identityNum", "tourStartTime", "legallyNumber", "legallyLanguages", "legallyPhotos", "legallyTime", "birthday"}) {
                user.put(field, requireText(c, field, "认证资料不完整"));
            }
            user.put("other", c.text("other"));
            user.put("status", 1);
            return null;
        });
        s.route("driverguide/guide/guide/dirveCertificate", c -> {
            Map<String, Object> user = c.user();
            Map<String, Object> drive = single("userId", user.get("id"));
            for (String field : new String[]{"driveNum", "driveStartTime", "drivePhoto", "driveEndTime", "driveVehicleType"}) {
                drive.put(field, requireText(c, field, "驾驶证资料不完整"));
            }
            drive.put("createTime", System.currentTimeMillis() / 1000);
            user.put("driveInfo", drive);
            user.put("driveStatus", 2);
            return withUserObj(user);
        });
        s.route("driverguide/guide/guide/vehicleCertificate", c -> {
            Map<String, Object> user = c.user();
            user.put("vehicleInfo", merged(user.get("vehicleInfo"), c.text("modData")));
            if (c.number("status", 0) == 3) user.put("vehicleStatus", 2);
            return null;
        });
        s.route("guide/carCertificate1", c -> {
            Map<String, Object> user = c.user();
            user.put("carInfo", merged(user.get("carInfo"), c.text("modData")));
            // the last step sends it for the audit; so does any change once it was sent
            if (c.number("status", 0) == 7 || ((Number) user.get("carStatus")).intValue() != 0) user.put("carStatus", 2);
            return null;
        });
        s.route("client/getCarType", list("carType"));
        // the custom page
        s.route("guide/modGuidePersonalise", c -> {
            c.user().put("guidePersonalise", new com.google.gson.Gson().fromJson(c.text("postDescStr"), List.class));
            return null;
        });
        // angel and explainer
        s.route("speech/promotion/Angel/apply", c -> {
            Map<String, Object> user = c.user();
            if (((Number) user.get("status")).intValue() != 2) throw new Failure(1001, "请先通过导游认证");
            user.put("angelStatus", 1);
            return null;
        });
        s.route("speech/promotion/Promotion", c -> single("promotionObj", matchingOf(c, "promotion", "userId=").stream().findFirst()
                .orElseThrow(() -> new Failure(1404, "暂无天使任务"))));
        s.route("speech/promotion/Promotion/take", c -> {
            Map<String, Object> take = null;
            for (Map<String, Object> promotion : matchingOf(c, "promotion", "userId=")) take = take == null ? findTake(promotion, c.text("id")) : take;
            if (take == null || ((Number) take.get("isTake")).intValue() != 0) throw new Failure(1001, "不可领取");
            take.put("isTake", 1);
            take.put("takeTime", System.currentTimeMillis() / 1000);
            Map<String, Object> user = c.user();
            String reward = String.valueOf(take.get("rewardMoney"));
            user.put("balance", new java.math.BigDecimal(String.valueOf(user.get("balance"))).add(new java.math.BigDecimal(reward)).stripTrailingZeros().toPlainString());
            c.store().add("balanceLog", "userId", user.get("id"), "type", 2, "content", "天使任务奖励", "balance", reward, "createTime", System.currentTimeMillis() / 1000);
            return null;
        });
        s.route("speech/SpeechComissioner/apply", c -> {
            c.store().add("comissionerApply", "userId", c.user().get("id"), "tel", requireText(c, "tel", "请输入联系电话"), "reason", requireText(c, "reason", "请输入申请理由"));
            c.user().put("comissionerStatus", 1);
            return null;
        });

        // ---- messages and push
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

        // ---- the older Java app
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
        s.route("common/getUploadToken", c -> uploadToken(s, c)); // the older app's: the same token form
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
        // car types of the car-guide certification
        for (String type : new String[]{"经济型", "舒适型", "商务型", "豪华型"}) store.add("carType", "name", type);
    }

    /** A map of one field, for answers that are a single value or list. */
    /** An upload token (kept, so that the picture store's upload form can check it) and the site it serves. */
    private static Map<String, Object> uploadToken(BackendStub s, Call c) {
        String policy = java.util.Base64.getUrlEncoder().encodeToString(
                ("{\"scope\":\"pictures\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}").getBytes(StandardCharsets.UTF_8));
        String token = "stub:" + java.util.UUID.randomUUID().toString().replace("-", "") + ":" + policy;
        c.store().add("uploadToken", "token", token);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", token);
        data.put("site", s.host() + "/files");
        return data;
    }

    static Map<String, Object> single(String field, Object value) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(field, value);
        return data;
    }

    /** A page of the demands the signed-in guide has in collection (records holding "demand"). */
    private static Object ownDemands(Call c, String collection) {
        Object me = c.user().get("id");
        List<Object> demands = new ArrayList<>();
        for (Map<String, Object> r : c.store().all(collection)) {
            if (String.valueOf(me).equals(String.valueOf(r.get("userId")))) demands.add(r.get("demand"));
        }
        return pageOf(c, demands, "demandList");
    }

    // ---------------------------------------------------------------- operations on collections

    /** A page of a collection's records (startIndex, num), as {listField: [...], count: n}. */
    static Route page(String collection, String listField, String... filters) {
        return c -> pageOf(c, matching(c, collection, filters), listField);
    }

    /** The page (startIndex, num) of a list, as {listField: [...], count: n}. */
    static Map<String, Object> pageOf(Call c, List<?> all, String listField) {
        int start = (int) Math.min(Math.max(0, c.number("startIndex", 0)), all.size());
        int num = (int) Math.max(0, c.number("num", all.size()));
        Map<String, Object> data = single(listField, new ArrayList<>(all.subList(start, (int) Math.min((long) start + num, all.size()))));
        data.put("count", all.size());
        return data;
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
        // the signed-in user is asked for first, so that a list of one's own records needs a login even when empty
        Map<String, String> wanted = new LinkedHashMap<>();
        for (String filter : filters) {
            String field = filter.endsWith("=") ? filter.substring(0, filter.length() - 1) : filter;
            wanted.put(field, filter.endsWith("=") ? String.valueOf(c.user().get("id")) : c.form.get(field));
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> record : c.store().all(collection)) {
            boolean ok = true;
            for (Map.Entry<String, String> w : wanted.entrySet()) {
                if (w.getValue() != null && !w.getValue().isEmpty() && !w.getValue().equals(String.valueOf(record.get(w.getKey())))) ok = false;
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

    // ---------------------------------------------------------------- guide pages

    /** The signed-in user's follow of the user whose id is given; null when none (or signed out). */
    private static Map<String, Object> focus(Call c, Object coverFocusId) {
        Object me = c.session.get("userId");
        for (Map<String, Object> f : c.store().all("focus")) {
            if (me != null && String.valueOf(me).equals(String.valueOf(f.get("userId")))
                    && String.valueOf(coverFocusId).equals(String.valueOf(f.get("coverFocusId")))) return f;
        }
        return null;
    }

    /** The signed-in guide's scenic spots. */
    private static List<Map<String, Object>> guideSights(Call c) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> g : c.store().all("guideSight")) {
            if (String.valueOf(c.user().get("id")).equals(String.valueOf(g.get("userId")))) mine.add(g);
        }
        return mine;
    }

    /** The signed-in guide's record of the scenic spot sightId; null when none. */
    private static Map<String, Object> guideSight(Call c) {
        for (Map<String, Object> g : guideSights(c)) if (c.text("sightId").equals(String.valueOf(g.get("sightId")))) return g;
        return null;
    }

    /** The records of a collection matching the filters (see page). */
    static List<Map<String, Object>> matchingOf(Call c, String collection, String... filters) {
        return matching(c, collection, filters);
    }

    /** An object (as a map) with the JSON object's fields set over the ones it had. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> merged(Object had, String json) {
        Map<String, Object> out = had instanceof Map ? new LinkedHashMap<>((Map<String, Object>) had) : new LinkedHashMap<>();
        Map<String, Object> changes = new com.google.gson.Gson().fromJson(json, Map.class);
        if (changes != null) out.putAll(changes);
        return out;
    }

    /** The reward slot (a map with isTake) of that id somewhere in a promotion. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> findTake(Object node, String id) {
        if (node instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) node;
            if (map.containsKey("isTake") && map.get("id") != null && String.valueOf(((Number) map.get("id")).longValue()).equals(id)) return map;
            for (Object child : map.values()) {
                Map<String, Object> found = findTake(child, id);
                if (found != null) return found;
            }
        } else if (node instanceof List) {
            for (Object child : (List<?>) node) {
                Map<String, Object> found = findTake(child, id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String requirePayPassword(Call c) {
        if (!c.text("payPassword").matches("\\d{6}")) throw new Failure(1001, "请输入6位数字支付密码");
        return c.text("payPassword");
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

    // ---------------------------------------------------------------- the community tab

    /** The records of a collection whose field equals the form's field of the same name (all when it is empty). */
    private static List<Map<String, Object>> records(Call c, String collection, String field) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : c.store().all(collection)) {
            if (c.text(field).isEmpty() || c.text(field).equals(String.valueOf(r.get(field)))) out.add(r);
        }
        return out;
    }

    /** A page (startIndex, num) of records, each as view makes it, as {listField: [...], count: n}. */
    private static Map<String, Object> pageOf(Call c, String listField, List<Map<String, Object>> all,
                                              java.util.function.BiFunction<Call, Map<String, Object>, Map<String, Object>> view) {
        int start = (int) Math.min(Math.max(0, c.number("startIndex", 0)), all.size());
        int end = (int) Math.min((long) start + Math.max(0, c.number("num", all.size())), all.size());
        List<Map<String, Object>> page = new ArrayList<>();
        for (Map<String, Object> r : all.subList(start, end)) page.add(view.apply(c, r));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(listField, page);
        data.put("count", all.size());
        return data;
    }

    /** The record whose id is the form field idField; "no such record" when there is none. */
    private static Map<String, Object> found(Call c, String collection, String idField) {
        Map<String, Object> r = c.store().find(collection, c.text(idField));
        if (r == null) throw new Failure(1404, "记录不存在");
        return r;
    }

    /** The signed-in user's mark (a follow, a praise...) on a record, or null (none when nobody is signed in). */
    private static Map<String, Object> mine(Call c, String marks, String field, Object id) {
        if (c.session.get("userId") == null) return null;
        for (Map<String, Object> m : c.store().all(marks)) {
            if (String.valueOf(id).equals(String.valueOf(m.get(field))) && String.valueOf(c.user().get("id")).equals(String.valueOf(m.get("userId")))) return m;
        }
        return null;
    }

    private static long count(Call c, String marks, String field, Object id) {
        return c.store().all(marks).stream().filter(m -> String.valueOf(id).equals(String.valueOf(m.get(field)))).count();
    }

    /** Sets (form type 1) or takes back (type 2) the signed-in user's mark on a record. */
    private static Object toggle(Call c, String marks, String field, Map<String, Object> record) {
        Map<String, Object> m = mine(c, marks, field, record.get("id"));
        if (c.number("type", 1) == 1 && m == null) c.store().add(marks, field, record.get("id"), "userId", c.user().get("id"));
        if (c.number("type", 1) == 2 && m != null) c.store().remove(marks, m.get("id"));
        return null;
    }

    /** A guide as others see them (no password), or null. */
    private static Map<String, Object> author(Call c, Object userId) {
        Map<String, Object> guide = userId == null ? null : c.store().find("guide", userId);
        if (guide == null) return null;
        Map<String, Object> view = new LinkedHashMap<>(guide);
        view.remove("password");
        return view;
    }
}

// Stands in for the backend's home-page endpoints: index, banners, sign-in, bonus, notices and the help pages.
package backend;

import java.util.*;

import static backend.Backend.*;

final class Home {
    static void routes(Backend b) {
        b.on(r -> {
            User u = b.mer(r);
            String today = day(b.now());
            long todayFen = 0, pending = 0;
            for (Trade t : b.trades)
                if (t.merchant_no.equals(u.entity_id)) {
                    if (day(t.trans_time).equals(today)) todayFen += t.amt;
                    pending += t.pending;
                }
            List<Object> banners = new ArrayList<>();
            for (Map<String, Object> m : b.seed.banners)
                banners.add(m("banner_name", str(m.get("banner_name")), "banner_attachment", abs(r, str(m.get("banner_attachment"))),
                        "banner_link", abs(r, str(m.get("banner_link")))));
            return ok(m("serviceNum", y(pending), "money", y(todayFen), "bannerList", banners));
        }, "store/queryIndexInfo");
        b.on(r -> {
            User u = b.mer(r);
            Map<String, Object> body = m("showHappySend", u.happySend, "popUp", "1", "activityNo", "", "status", "0");
            // the open offer: a card payment of the price activates happy send (HappyStarActivity)
            if ("1".equals(u.happySend)) {
                body.put("price", y(Payment.HAPPY_PRICE));
                body.put("activitiesText", "刷卡支付" + y(Payment.HAPPY_PRICE) + "元即可激活欢乐送");
            }
            return ok(body);
        }, "activity/happySendActivity");
        b.on(r -> {
            User u = b.mer(r);
            boolean signed = u.signDays.contains(day(b.now()));
            Map<String, Object> ad = m("success", false);
            if (!b.seed.banners.isEmpty()) {
                Map<String, Object> a = b.seed.banners.get(0);
                ad = m("success", true, "payload", m("adTitle", str(a.get("banner_name")), "imageUrl", abs(r, str(a.get("banner_attachment"))),
                        "adUrl", abs(r, str(a.get("banner_link"))), "adId", "1", "description", str(a.get("banner_name"))));
            }
            return ok(m("signinReturn", "1", "money", y(signPrice(b, u)), "effective_day", "30", "first_sign_in", u.signDays.isEmpty() ? 1 : 0,
                    "remaining", signed ? 0 : 1, "advertising", ad));
        }, "activity/signinReturn");
        b.on(r -> {
            User u = b.active(r);
            String today = day(b.now());
            if (u.signDays.contains(today)) throw new Fail("今日已签到，明天再来吧");
            long price = signPrice(b, u);
            boolean first = u.signDays.isEmpty();
            u.signDays.add(today);
            b.coupon(u.entity_id, "2", "签到送鼓励金", price, 30);
            return okMsg("签到成功", m("money", y(price), "remaining", 0, "first_sign_in", first ? 1 : 0,
                    "effective_day", "30", "success", true));
        }, "coupon/sign");
        b.on(r -> ok(m("money", bonus(b, b.mer(r)) / 100.0)), "coupon/bonusCount");
        b.on(r -> ok(m("money", b.own(r).integral)), "rechargeReturn/rechargeCount");
        b.on(r -> {
            User u = b.mer(r);
            boolean dev = !b.recs("terminal", u.entity_id).isEmpty();
            return ok(m("superPos", dev, "pos", true, "qr", true, "fast", true));
        }, "gather/gatherUserable");
        b.on(r -> {
            if (b.recs("terminal", b.mer(r).entity_id).isEmpty()) throw new Fail("您还没有绑定机具，请先申请机具");
            return ok(m());
        }, "merchant/checkSuperCodeSn");
        b.on(r -> {
            User u = b.mer(r);
            int d = Integer.parseInt(fmt(b.now(), "d"));
            boolean due = false;
            for (Rec cc : b.recs("credit", u.entity_id)) {
                int repay = Integer.parseInt(cc.x.get("repay_day"));
                due |= "1".equals(cc.x.get("warn")) && (repay - d + 31) % 31 <= 3;
            }
            return ok(due);
        }, "creditCard/getWarnCreditCard");
        b.on(r -> {
            User u = b.mer(r);
            List<Rec> all = filter(b.recs, x -> x.kind.equals("msg") && (x.merchantNo.isEmpty() || x.merchantNo.equals(u.entity_id)));
            all.sort((x, y) -> Long.compare(y.time, x.time));
            int p = Math.max(1, r.i("p", 1)), n = pages(all.size(), 10);
            List<Object> l = map(page(all, p, 10), (Rec x) -> m("title", x.title, "message_img", abs(r, x.x.getOrDefault("img", "")), "content", x.text, "issued_time", x.time, "create_time", x.time, "link", abs(r, x.x.getOrDefault("link", ""))));
            return ok(m("content", l, "totalElements", all.size(), "firstPage", p == 1, "lastPage", p >= n));
        }, "merchant/getMerchantNotice");
        b.on(r -> {
            User u = b.mer(r);
            String month = fmt(b.now(), "yyyy-MM");
            long sum = 0;
            for (Trade t : b.trades) if (t.merchant_no.equals(u.entity_id) && fmt(t.trans_time, "yyyy-MM").equals(month)) sum += t.amt;
            return ok(m("totalAmount", y(sum)));
        }, "merchant/getTransAmount");
        b.on(r -> ok(m("services", new ArrayList<>())), "store/getServices");
        b.on(r -> {
            b.mer(r);
            return ok(m("switch", "018".equals(r.s("activityNo")) ? "1" : "0"));
        }, "merchant/checkActivitySwitch");

        // pages opened in web views
        b.on(r -> html("帮助中心", "<p><b>如何收款？</b>连接机具后点击“即刻收款”，输入金额并刷卡，签名后完成交易。</p>"
                + "<p><b>T0与T1有何区别？</b>T0交易实时到账，另收" + y(200) + "元/笔；T1交易于次日结算到账。</p>"
                + "<p><b>鼓励金有什么用？</b>鼓励金可抵扣提现手续费，每日签到可领取。</p>"
                + "<p>客服电话：" + esc(b.seed.app.getOrDefault("servicePhone", "400-820-8820")) + "</p>"), "explanation");
        b.on(r -> html("用户协议", "<p>使用本应用收款前，请阅读并同意本协议。</p>"
                + "<p>一、商户应如实提供身份、结算卡等注册信息，并对其账户及密码的使用负责。</p>"
                + "<p>二、交易资金按所选T0或T1方式结算至商户结算卡，手续费按公布的费率收取。</p>"
                + "<p>三、商户不得利用本服务从事虚假交易、套现等违法活动。</p>"), "html/agreement.html");
        b.on(r -> {
            StringBuilder s = new StringBuilder("<p>T0刷卡交易可投保资金安全险，保费从结算金额中扣除：</p>");
            for (Map<String, Object> l : Payment.ladder())
                s.append("<p>").append(l.get("min_num")).append("-1".equals(l.get("max_num")) ? "元以上" : "-" + l.get("max_num") + "元")
                        .append("：保费").append(l.get("price")).append("元</p>");
            return html("1".equals(r.s("exType")) ? "保险条款" : "服务说明", s.toString());
        }, "zjx/zjxExplanation");
        b.on(r -> {
            User u = b.byMer(r.s("merchantNo"));
            if (u == null) return html("成为盟主", "<p>商户不存在</p>");
            return html("成为盟主", "<p>商户：" + esc(u.merchantName) + "（" + esc(u.entity_id) + "）</p><p>已推荐商户：" + Wallet.referred(b, u).size()
                    + " 户</p><p>累计推荐收益：" + y(u.push) + " 元</p><p>邀请码：" + esc(u.user_id) + "</p>");
        }, "merchant/toMyAlly");
    }

    static String abs(Req r, String url) { return url.isEmpty() || url.startsWith("http") ? url : r.base + url; }

    static long bonus(Backend b, User u) {
        long s = 0;
        for (Coupon c : b.liveCoupons(u.entity_id)) s += c.bal;
        return s;
    }

    /** Consecutive days signed, up to today. */
    static int streak(Backend b, User u) {
        int n = 0;
        long t = b.now();
        if (!u.signDays.contains(day(t))) t -= 86400000L;
        while (u.signDays.contains(day(t))) {
            n++;
            t -= 86400000L;
        }
        return n;
    }

    /** The next sign-in earns 0.50 yuan plus 0.10 for each day of the current run (at most 1.00). */
    static long signPrice(Backend b, User u) {
        int run = u.signDays.contains(day(b.now())) ? streak(b, u) - 1 : streak(b, u);
        return 50 + 10 * Math.min(run, 5);
    }
}

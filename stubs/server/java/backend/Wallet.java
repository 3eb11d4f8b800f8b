// Stands in for the backend's wallet endpoints: profits, referral income, withdrawals, coupons and recharge packages.
package backend;

import java.util.*;

import static backend.Backend.*;

final class Wallet {
    static final String RATE = "0.10", SINGLE_FEE = "2.00";
    // id, couponCode, name, price, days, points, gift points, stock
    static final String[][] PRODUCTS = {{"1", "6", "鼓励金礼包A", "50.00", "30", "5000", "1000", "100"},
            {"2", "6", "鼓励金礼包B", "100.00", "60", "10000", "3000", "100"},
            {"3", "5", "超级积分包A", "50.00", "90", "5000", "500", "200"}, {"4", "5", "超级积分包B", "100.00", "90", "10000", "1500", "200"}};

    static void routes(Backend b) {
        // cloud-pay profit wallet
        b.on(r -> {
            User u = b.own(r);
            List<Object> l = map(filter(newest(b.recs("profit", u.entity_id)), p -> "IN".equals(p.x.get("type"))), Wallet::profitRow);
            return ok(m("MerchantProfit", l, "balance", y(u.profit)));
        }, "cloudPay/cloudPayProfit");
        b.on(r -> {
            User u = b.own(r);
            String type = "OUT".equals(r.s("operType")) ? "OUT" : "IN";
            List<Rec> all = filter(newest(b.recs("profit", u.entity_id)), p -> type.equals(p.x.get("type")));
            List<Object> l = map(page(all, Math.max(1, r.i("pageNum", 1)), 10), (Rec p) -> profitRow(p));
            return ok(m("MerchantProfit", l, "object", pages(all.size(), 10)));
        }, "cloudPay/cloudPayProfitDetail");
        b.on(r -> ok(limits(b.own(r), 0)), "cloudPay/happySendWithdrawals", "superPushClient/happySendWithdrawals");
        b.on(r -> {
            User u = b.act(r);
            long amt = fen(r.need("settleAmount", "提现金额"));
            withdraw(b, u, amt, u.profit, "收益提现");
            u.profit -= amt;
            Rec p = b.rec("profit", u.entity_id, "收益提现");
            p.fen = amt;
            p.x.put("type", "OUT");
            return okMsg("提现申请成功，资金将转入您的结算卡", m("balance", y(u.profit)));
        }, "cloudPay/cloudCash");

        // referral (超级推客)
        b.on(r -> {
            User u = b.auth(r);
            long total = 0, today = 0;
            for (Rec p : b.recs("push", u.user_id)) {
                total += p.fen;
                if (day(p.time).equals(day(b.now()))) today += p.fen;
            }
            return ok(m("totalProfit", y(total), "todayProfit", y(today), "totalMerchantNum", "" + referred(b, u).size(), "balance", y(u.push)));
        }, "superPushClient/superPushProfit");
        b.on(r -> {
            User u = b.auth(r);
            long amt = fen(r.need("settleAmount", "提现金额"));
            withdraw(b, u, amt, u.push, "推荐收益提现");
            u.push -= amt;
            Rec c = b.rec("cash", u.user_id, "推荐收益提现");
            c.fen = amt;
            return okMsg("提现成功", m("balance", y(u.push)));
        }, "superPushClient/superPushCash");
        b.on(r -> {
            User u = b.auth(r);
            String st = r.s("status"), from = r.s("beginTime"), to = r.s("endTime");
            List<Rec> all = filter(newest(b.recs("cash", u.user_id)), c -> (st.isEmpty() || "提现成功".equals(st) || "1".equals(st))
                    && (from.isEmpty() || day(c.time).compareTo(from) >= 0) && (to.isEmpty() || day(c.time).compareTo(to) <= 0));
            int p = Math.max(0, r.i("pageNum", 0));
            List<Object> l = map(page(all, p + 1, 10), (Rec c) -> m("settle_amount", y(c.fen), "create_time", ts(c.time), "settle_status", "提现成功", "correction", ""));
            return ok(m("cashDetail", l, "nextPage", p + 1 < pages(all.size(), 10) ? "" + (p + 1) : "0"));
        }, "superPushClient/getCashList");
        b.on(r -> {
            User u = b.own(r);
            String name = u.merchantName.isEmpty() ? "我" : u.merchantName;
            return ok(m("shareWechatTitle", name + "邀请您一起用刷卡收款", "shareContent", "刷卡费率低至" + pctText(u.rate) + "，T0实时到账",
                    "shareFriendTitle", name + "推荐：收款好帮手"));
        }, "superPushClient/getShareInfo");
        b.on(r -> {
            User u = b.auth(r);
            Map<String, List<Object>> days = new LinkedHashMap<>();
            for (Rec p : filter(newest(b.recs("push", u.user_id)), v -> picked(r, v.x.get("mobile"), v.time)))
                days.computeIfAbsent(day(p.time), k -> new ArrayList<>()).add(m("shareStatus", "1", "isProfit", "1", "profit", y(p.fen),
                        "transAmount", p.x.get("amount"), "mobile", p.x.get("mobile"), "dateStr", ts(p.time)));
            return ok(m("list", days));
        }, "superPushClient/superPushProfitDetail");
        b.on(r -> ok(map(filter(referred(b, b.auth(r)), v -> picked(r, v.mobilephone, v.createdAt)
                && (r.s("status").isEmpty() || "CREATE".equals(r.s("status")) == "4".equals(v.merStatus))), (User x) -> m("merchantName", x.merchantName, "mobile", x.mobilephone, "merStatus", x.merStatus, "create_time", ts(x.createdAt)))), "superPushClient/merList");
        b.on(r -> {
            User ref = null;
            for (User x : b.users) if (x.user_id.equals(r.s("recommendedUserId"))) ref = x;
            if (ref == null) return html("邀请好友", "<p>邀请人不存在</p>");
            return html("邀请好友", "<p>" + esc(ref.merchantName) + "邀请您注册成为商户</p><p>注册时填写邀请码：<b>" + ref.user_id + "</b></p>");
        }, "superPushClient/superPushShare");

        // encouragement coupons and recharge packages
        b.on(r -> {
            User u = b.own(r);
            long now = b.now();
            List<Coupon> all = filter(b.coupons, c -> c.merchantNo.equals(u.entity_id));
            all.sort(Comparator.comparingLong((Coupon c) -> c.start).reversed());
            List<Coupon> eff = filter(all, c -> c.bal > 0 && c.end > now), inv = filter(all, c -> c.bal == 0 || c.end <= now);
            int p = Math.max(1, r.i("page", 1));
            List<Object> e = new ArrayList<>(), i = new ArrayList<>();
            for (Coupon c : page(eff, p, 10)) e.add(coupon(c));
            for (Coupon c : page(inv, p, 10)) i.add(coupon(c));
            return ok(m("total_page", Math.max(pages(eff.size(), 10), pages(inv.size(), 10)), "effective", e, "invalid", i));
        }, "coupon/giving_list");
        b.on(r -> {
            User u = b.own(r);
            List<Rec> all = newest(b.recs("used", u.entity_id));
            List<Object> l = map(page(all, Math.max(1, r.i("page", 1)), 10), (Rec x) -> m("couponNo", x.title, "cancelVerificationType", "4".equals(x.x.get("type")) ? "2" : "1", "usedbalance", x.fen / 100.0, "usedTime", ts(x.time), "tid", x.x.get("tid"), "type", x.x.get("type")));
            return ok(m("total_page", pages(all.size(), 10), "details", l));
        }, "superFanClient/findCouponUsedDetail");
        b.on(r -> {
            b.mer(r);
            String code = r.s("couponCode");
            return ok(map(filter(Arrays.asList(PRODUCTS), p -> code.isEmpty() || p[1].equals(code)), (String[] p) -> product(b, p[0])));
        }, "rechargeReturn/rechargeCouponList");
        b.on(r -> {
            b.active(r);
            if ("0".equals(product(b, r.need("activityEntityId", "活动编号")).get("coupon_sellout"))) throw new Fail("该礼包已售罄");
            return ok(m());
        }, "coupon/checkCouponNum");

        // merchant balance (pending T1 money)
        b.on(r -> {
            User u = b.own(r);
            return ok(limits(u, Records.pending(b, u)));
        }, "settle/selectSettleMoney");
        b.on(r -> {
            User u = b.own(r);
            long amt = fen(r.need("settleAmount", "提现金额")), fee = fee(amt), ver = Math.min(fee, Home.bonus(b, u));
            check(u, amt, Records.pending(b, u), fee);
            return ok(m("fee", y(fee), "deduction", y(ver), "actualAmount", y(amt - fee + ver)));
        }, "settle/valdataSettle");
        b.on(r -> {
            User u = b.act(r);
            long amt = fen(r.need("settleAmount", "提现金额"));
            String pwd = r.any("payPwd", "password");
            if (!pwd.isEmpty() && !b.rsaDec(pwd).equals(u.payPwd)) throw new Fail("支付密码错误");
            Settle s = withdraw(b, u, amt, Records.pending(b, u), "余额提现");
            long left = amt;
            List<Trade> l = filter(b.trades, t -> t.merchant_no.equals(u.entity_id) && t.pending > 0);
            l.sort(Comparator.comparingLong(t -> t.trans_time));
            for (Trade t : l) {
                long take = Math.min(left, t.pending);
                t.pending -= take;
                left -= take;
                if (t.pending == 0) {
                    t.settle_status = "1";
                    t.settle_status_n = "已提现";
                }
            }
            return okMsg("提现申请成功", m("settleId", s.id, "balance", y(Records.pending(b, u))));
        }, "settle/commitSettleMoney");
    }

    static Map<String, Object> limits(User u, long balance) {
        return m("bankName", u.bankName, "bankNo", u.bankNo, "singleMinAmount", 10.0, "singleCountAmount", 50000.0, "balance", y(balance),
                "serviceRate", m("rate", RATE, "singleFee", SINGLE_FEE, "singleMinAmount", 10.0));
    }

    /** amount x rate% + single fee, rounded half up to the fen (as the app's RateUtils.txRate). */
    static long fee(long amt) {
        return new java.math.BigDecimal(amt).multiply(new java.math.BigDecimal(RATE)).movePointLeft(2)
                .setScale(0, java.math.RoundingMode.HALF_UP).longValue() + fen(SINGLE_FEE);
    }

    static void check(User u, long amt, long balance, long fee) {
        if (u.bankNo.isEmpty()) throw new Fail("请先设置结算卡");
        if (amt < 1000) throw new Fail("单笔提现金额不能低于10元");
        if (amt > 5000000) throw new Fail("单笔提现金额不能超过50000元");
        if (amt > balance) throw new Fail("可提现余额不足");
        if (amt <= fee) throw new Fail("提现金额不足以支付手续费");
    }

    /** Books a withdrawal to the settlement card; encouragement coupons pay its fee first. */
    static Settle withdraw(Backend b, User u, long amt, long balance, String what) {
        long fee = fee(amt);
        check(u, amt, balance, fee);
        Settle s = b.newSettle(u, "2", b.id("TX"));
        long ver = b.useCoupons(u.entity_id, fee, s.id, "1");
        s.pay_method_n = what;
        s.amount = y(amt);
        s.fee_amount = y(fee);
        s.verification_fee = y(ver);
        s.actual_fee = y(fee - ver);
        s.out_amount = y(amt - fee + ver);
        s.money = (amt - fee + ver) / 100.0;
        b.message(u.entity_id, what, "您的" + what + y(amt) + "元已转入尾号" + tail(u.bankNo) + "的结算卡，实际到账" + s.out_amount + "元");
        return s;
    }

    static Map<String, String> product(Backend b, String id) {
        for (String[] p : PRODUCTS)
            if (p[0].equals(id)) {
                long sold = b.recs.stream().filter(x -> x.kind.equals("czf") && x.n == 1 && id.equals(x.x.get("id"))).count();
                Map<String, String> m = new LinkedHashMap<>();
                int pts = Integer.parseInt(p[5]) + Integer.parseInt(p[6]);
                String[] kv = {"id", p[0], "couponCode", p[1], "coupon_name", p[2], "coupon_amount", p[3], "effective_days", p[4],
                        "count_recharge", p[5], "gift_recharge", p[6], "coupon_sellout", sold >= Long.parseLong(p[7]) ? "0" : "1",
                        "coupon_explain", "6".equals(p[1]) ? "购买得" + y(pts) + "元鼓励金，可抵扣提现手续费" : "得" + pts + "分，可抵" + y(pts) + "元交易手续费"};
                for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
                return m;
            }
        throw new Fail("活动不存在");
    }

    /** Gives what a paid recharge package holds: coupons (code 6) or integral points (code 5). */
    static void grant(Backend b, User u, Map<String, String> p) {
        long pts = Long.parseLong(p.get("count_recharge")) + Long.parseLong(p.get("gift_recharge"));
        if ("6".equals(p.get("couponCode"))) b.coupon(u.entity_id, "6", p.get("coupon_name"), pts, Integer.parseInt(p.get("effective_days")));
        else u.integral += pts;
    }

    static Map<String, Object> coupon(Coupon c) {
        return m("cid", c.cid, "balance", c.bal / 100.0, "cancel_verification_code", c.verify, "coupon_code", c.code, "coupon_name", c.name,
                "create_time", ts(c.start), "start_time", ts(c.start), "end_time", ts(c.end), "rem", (c.face - c.bal) / 100.0,
                "face_value", c.face / 100.0);
    }

    static Map<String, Object> profitRow(Rec p) {
        return m("profit_source", p.title, "create_time", ts(p.time), "merchant_profit", y(p.fen), "amount", y(p.fen));
    }

    static List<Rec> newest(List<Rec> l) {
        l.sort((x, y) -> Long.compare(y.time, x.time));
        return l;
    }

    /** The query screen's filters: part of a phone number and a day range (ms of the first and the last day). */
    static boolean picked(Req r, String mobile, long time) {
        String from = r.s("beginTime"), to = r.s("endTime");
        return mobile.contains(r.s("mobile")) && (!from.matches("\\d+") || time >= Long.parseLong(from))
                && (!to.matches("\\d+") || time < Long.parseLong(to) + 86400000L);
    }

    static List<User> referred(Backend b, User u) { return filter(b.users, x -> x.recommender.equals(u.user_id)); }

    static String tail(String no) { return no.length() > 4 ? no.substring(no.length() - 4) : no; }

    static String pctText(String rate) { return new java.math.BigDecimal(rate).movePointRight(2).stripTrailingZeros().toPlainString() + "%"; }
}

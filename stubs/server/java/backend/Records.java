// Stands in for the backend's record endpoints: trade lists and details, insurance, terminals, balance, settlements.
package backend;

import java.util.*;

import static backend.Backend.*;

final class Records {
    static void routes(Backend b) {
        b.on(r -> {
            User who = b.mer(r), u = b.owner(who);
            String pay = r.s("payMethod"), sm = r.s("settlementMethod"), st = r.s("settleSatatus"), sn = r.s("sn");
            long from = r.s("sDate").matches("\\d+") ? Long.parseLong(r.s("sDate")) : 0,
                    // the app sends the picked minute (yyyy-MM-dd HH:mm): the end includes that whole minute
                    to = r.s("eDate").matches("\\d+") ? Long.parseLong(r.s("eDate")) + 59999L : Long.MAX_VALUE;
            Set<String> bound = new LinkedHashSet<>();
            for (Rec t : b.recs("terminal", u.entity_id)) bound.add(t.title);
            List<Trade> all = filter(b.trades, t -> t.merchant_no.equals(u.entity_id) && (who == u || who.user_id.equals(t.clerk))
                    && (pay.isEmpty() || pay.equals(t.pay_method)) && (sm.isEmpty() || sm.equals(t.settlement_method))
                    && (st.isEmpty() || st.equals(t.settle_status)) && t.trans_time >= from && t.trans_time <= to
                    && (sn.isEmpty() || "0".equals(sn) || ("1".equals(sn) ? !bound.contains(t.device_sn) : sn.equals(t.device_sn))));
            all.sort((x, y) -> Long.compare(y.trans_time, x.trans_time));
            Map<String, List<Object>> days = new LinkedHashMap<>();
            for (Trade t : page(all, Math.max(1, r.i("p", 1)), 10))
                days.computeIfAbsent(day(t.trans_time), k -> new ArrayList<>()).add(m("id", t.id, "order_no", t.order_no,
                        "trans_time", "" + t.trans_time, "trans_amount", t.trans_amount, "pay_method", t.pay_method,
                        "settlement_method", t.settlement_method, "settle_status", t.settle_status, "settle_status_n", t.settle_status_n,
                        "isZJX", t.isZJX, "remark", t.remark));
            List<Object> body = new ArrayList<>();
            for (Map.Entry<String, List<Object>> d : days.entrySet()) {
                long t0 = 0, t1 = 0;
                for (Trade t : all)
                    if (day(t.trans_time).equals(d.getKey())) {
                        if ("0".equals(t.settlement_method)) t0 += t.amt;
                        else t1 += t.amt;
                    }
                body.add(m("trans_date", d.getKey(), "t0Money", y(t0), "t1Money", y(t1), "listCount", d.getValue()));
            }
            return ok(body);
        }, "collectionRecord/selectCollectionRecordV22", "collectionRecord/selectCollectionRecord",
                "collectionRecord/selectCollectionRecordByParam", "collectionRecord/selectCollectionRecordStore");
        b.on(r -> ok(trade(b, b.own(r), r.need("orderNo", "订单号"))),
                "collectionRecord/selectCollectionRecordDetailV22", "collectionRecord/selectCollectionRecordDetail");
        b.on(r -> {
            Trade t = null;
            for (Trade x : b.trades) if (x.order_no.equals(r.s("orderNo")) || x.id.equals(r.s("orderNo"))) t = x;
            if (t == null || !"1".equals(t.isZJX)) throw new Fail("该交易未投保");
            return ok(m("proName", "交易资金安全险", "bx_order_no", t.bx_order_no, "bx_type", t.bx_type, "third_order_no", "TP" + t.id,
                    "n_fee", t.n_prm, "t_begin_time", ts(t.trans_time), "t_end_time", ts(t.trans_time + 86400000L),
                    "create_time", ts(t.trans_time), "phone", b.seed.app.getOrDefault("servicePhone", "400-820-8820"), "n_prm", t.trans_amount));
        }, "zjx/zjxTransOrderDetail");
        b.on(r -> {
            User u = b.own(r);
            Set<String> sns = new LinkedHashSet<>();
            for (Rec t : b.recs("terminal", u.entity_id)) sns.add(t.title);
            for (Trade t : b.trades) if (t.merchant_no.equals(u.entity_id) && !t.device_sn.isEmpty()) sns.add(t.device_sn);
            return ok(new ArrayList<>(sns));
        }, "collectionRecord/selectTerminal");
        b.on(r -> ok(m("balance", y(pending(b, b.own(r))))), "collectionRecord/selectAccountBalance");
        b.on(r -> {
            User u = b.own(r);
            String type = r.s("settleType");
            long from = r.s("startTime").matches("\\d+") ? Long.parseLong(r.s("startTime")) : 0,
                    to = r.s("endTime").matches("\\d+") ? Long.parseLong(r.s("endTime")) + 59999L : Long.MAX_VALUE;
            List<Settle> all = filter(b.settles, s -> s.merchantNo.equals(u.entity_id) && (type.isEmpty() || type.equals(s.settle_type))
                    && s.create_time >= from && s.create_time <= to);
            all.sort((x, y) -> Long.compare(y.create_time, x.create_time));
            Map<String, List<Settle>> days = new LinkedHashMap<>();
            for (Settle s : page(all, Math.max(1, r.i("p", 1)), 10)) days.computeIfAbsent(s.trans_date, k -> new ArrayList<>()).add(s);
            List<Object> body = new ArrayList<>();
            for (Map.Entry<String, List<Settle>> d : days.entrySet()) {
                long sum = 0;
                for (Settle s : all) if (s.trans_date.equals(d.getKey())) sum += fen(s.out_amount);
                body.add(m("trans_date", d.getKey(), "money", sum / 100.0, "listCount", d.getValue()));
            }
            return ok(body);
        }, "merchant/querySettle");
        b.on(r -> {
            User u = b.own(r);
            String id = r.need("settleId", "结算编号");
            for (Settle s : b.settles) if (s.id.equals(id) && s.merchantNo.equals(u.entity_id)) return ok(s);
            throw new Fail("结算记录不存在");
        }, "merchant/settleDetail");
    }

    static Trade trade(Backend b, User u, String no) {
        for (Trade t : b.trades) if (t.merchant_no.equals(u.entity_id) && (t.id.equals(no) || t.order_no.equals(no))) return t;
        throw new Fail("交易不存在");
    }

    /** Money of T1 trades not yet paid out. */
    static long pending(Backend b, User u) {
        long s = 0;
        for (Trade t : b.trades) if (t.merchant_no.equals(u.entity_id)) s += t.pending;
        return s;
    }
}

// Stands in for the backend's payment endpoints: gather code, acquirers, shop order, bill number, card auth, trades.
package backend;

import javax.imageio.ImageIO;
import java.io.*;
import java.util.*;

import static backend.Backend.*;

final class Payment {
    static final long HAPPY_PRICE = 9900;
    static final String[][] RATES = {{"0.0055", "费率0.55%，实时到账", "快捷通道A", "QP01", "10", "20000"},
            {"0.0060", "费率0.60%，实时到账", "快捷通道B", "QP02", "100", "50000"}};

    static List<Map<String, Object>> ladder() {
        List<Map<String, Object>> l = new ArrayList<>();
        l.add(m("min_num", "100", "max_num", "1000", "price", "1.00", "sort", "0", "safe_quota", "1000", "delay_quota", "0"));
        l.add(m("min_num", "1000", "max_num", "10000", "price", "3.00", "sort", "1", "safe_quota", "0", "delay_quota", "1"));
        l.add(m("min_num", "10000", "max_num", "-1", "price", "10.00", "sort", "1", "safe_quota", "0", "delay_quota", "1"));
        return l;
    }

    static void routes(Backend b) {
        b.on(r -> {
            User who = b.active(r), u = b.owner(who);
            String src = r.need("source", "收款方式");
            if ("1".equals(src) || "4".equals(src)) bind(b, u, r.need("sn", "机具编号"));
            boolean t0 = t0Used(b, u) < u.t0Quota;
            Map<String, Object> body = m("t0_turn_t1", t0 ? "0" : "1", "msg", t0 ? "" : "今日T0额度已用完，本次交易将按T1结算",
                    "settleMent", t0 ? "3" : "2", "gatherCode", u.gatherCode);
            if ("1".equals(src) || "4".equals(src)) {
                body.put("isShow", "1");
                body.put("appCheck", "0");
                body.put("zjxladder", ladder());
            } else if ("3".equals(src)) body.put("ip", r.base.substring(7, r.base.length() - 1));
            else if ("2".equals(src)) body.put("pay_pwd", u.pay_pwd ? "1" : "0");
            else throw new Fail("不支持的收款方式");
            return ok(body);
        }, "gather/getGatherCode");
        b.on(r -> {
            User u = byCode(b, r.s("gatherCode"));
            return html("扫码收款", "<p>收款商户：" + esc(u.merchantName) + "</p><form method=post action=gatherPay>"
                    + "<input type=hidden name=gatherCode value=" + u.gatherCode + "><p>金额：<input name=amount></p><p><select name=payType>"
                    + "<option value=3>微信<option value=2>支付宝<option value=5>银联二维码</select></p><button>付款</button></form>");
        }, "gather/gatherProcess");
        b.on(r -> {
            User u = byCode(b, r.s("gatherCode"));
            long amt = fen(r.need("amount", "金额"));
            String type = r.s("payType").matches("[235]") ? r.s("payType") : "3";
            if (amt <= 0 || amt > 5000000) throw new Fail("金额须在0.01-50000元之间");
            Trade t = book(b, u, u, amt, type, true, 0, 0, b.id("QR"), null);
            t.nonce_str = b.hex(4);
            t.trans_status_n = "支付成功";
            return html("支付成功", "<p>已向" + esc(u.merchantName) + "付款 " + t.trans_amount + " 元</p><p>确认码：" + t.nonce_str + "</p>");
        }, "gather/gatherPay");

        // acquiring merchants (优惠券 / 小号牌)
        b.on(r -> {
            User u = b.own(r);
            String gc = r.s("groupCode");
            int g = gc.matches("\\d+") ? Integer.parseInt(gc) : u.group;
            List<Object> l = new ArrayList<>();
            for (int t = 1; t < TYPES.length; t++) {
                List<Object> data = new ArrayList<>();
                for (Acq a : b.acqs)
                    if (a.group == g && a.type.equals("" + t))
                        // the chosen acquirer comes first: the app reads the choice from data[0]
                        data.add(a.no.equals(u.chooseAcq) ? 0 : data.size(), m("acqMerchantNo", a.no, "acqMerchantName", a.name,
                                "dayQuota", y(left(b, a)), "price", y(a.price), "is_choose_acq", a.no.equals(u.chooseAcq)));
                if (data.isEmpty()) continue;
                Map<String, Object> e = m("sys_name", TYPES[t], "sys_value", "" + t, "is_choose_type", u.chooseType.equals("" + t),
                        "group_city", GROUPS[g - 1], "data", data);
                if (u.chooseType.equals("" + t)) l.add(0, e);
                else l.add(e);
            }
            return ok(l);
        }, "mer/getAcqMerchatTypeList.do");
        b.on(r -> {
            b.mer(r);
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < GROUPS.length; i++) l.add(m("groupCode", i + 1, "groupCity", GROUPS[i]));
            return ok(l);
        }, "mer/getZxMerArea");
        b.on(r -> {
            User u = b.act(r);
            String t = r.need("type", "商户类型");
            if (!t.matches("\\d+") || Integer.parseInt(t) < 1 || Integer.parseInt(t) >= TYPES.length) throw new Fail("商户类型不存在");
            u.chooseType = t;
            u.chooseAcq = "";
            return okMsg("商户类型已保存", m());
        }, "merchant/saveSelfChooseAcqMerType");
        b.on(r -> {
            User u = b.act(r);
            Acq a = acq(b, r.need("acqMerchantNo", "收单商户"));
            if (!u.chooseType.isEmpty() && !u.chooseType.equals(a.type)) throw new Fail("请先选择该商户所属类型");
            u.chooseType = a.type;
            u.chooseAcq = a.no;
            u.group = a.group;
            return okMsg("设置成功，收款将优先使用" + a.name, m());
        }, "merchant/saveSelfChooseAcqMer");
        b.on(r -> {
            User u = b.act(r);
            if (u.chooseType.isEmpty() && u.chooseAcq.isEmpty()) throw new Fail("您还没有自选商户");
            u.chooseType = "";
            u.chooseAcq = "";
            return okMsg("已取消自选商户", m());
        }, "merchant/clearChooseAcq");

        // order, bill number, card authentication
        b.on(r -> {
            User who = b.active(r), u = b.owner(who);
            long amt = fen(r.need("amount", "金额"));
            if (amt <= 0 || amt > 5000000) throw new Fail("单笔金额须在0.01-50000元之间");
            Rec o = b.rec("order", u.entity_id, b.id(""));
            o.fen = amt;
            return ok(m("amount", y(amt), "accountName", u.user_name, "merchantNo", u.entity_id, "orderId", o.title, "mobile", who.mobilephone));
        }, "mer/shopOrderShow");
        b.on(r -> {
            User who = b.active(r);
            if (!r.s("userName").isEmpty() && !r.s("userName").equals(who.mobilephone)) throw new Fail("用户信息不一致");
            return ok(m("orderId", b.rec("bill", b.owner(who).entity_id, b.id("")).title));
        }, "mer/billNo");
        b.on(r -> {
            User u = b.act(r);
            String card = r.need("cardNo", "卡号");
            if (!luhn(card)) throw new Fail("无效的银行卡号");
            long amt = fen(r.need("amount", "金额"));
            String[] bn = bin(card);
            boolean must = "贷记卡".equals(bn[1]) && amt >= 500000 && verified(b, u, card) == null;
            b.cardAuth.put(u.entity_id + "|" + card, new String[]{bn[1], bn[0], "" + b.now(), must ? "1" : "0"});
            return ok(m("cardBin", m("cardType", bn[1], "cardNo", mask(card), "bankName", bn[0]), "mustValidate", must));
        }, "card/auth");
        b.on(r -> {
            b.active(r);
            if (!luhn(r.need("cardNo", "卡号"))) throw new Fail("无效的银行卡号");
            String phone = r.need("mobile", "手机号");
            if (!phone.matches("1\\d{10}")) throw new Fail("手机号格式错误");
            b.sendSms(phone, "100031");
            return okMsg("验证码已发送", m());
        }, "card/verifyMobileCode");
        b.on(r -> {
            User u = b.act(r);
            Map<String, String> d = kv(r.need("data", "认证信息"));
            String card = d.getOrDefault("cardNo", ""), id = d.getOrDefault("idCred", ""), name = d.getOrDefault("name", "");
            if (!luhn(card)) throw new Fail("无效的银行卡号");
            if (b.idAge(id) < 0) throw new Fail("身份证号码有误");
            if (name.trim().isEmpty() || "null".equals(name)) throw new Fail("持卡人姓名不能为空");
            b.checkSms(d.getOrDefault("mobileNo", ""), "100031", d.getOrDefault("verifyCode", ""));
            Rec c = b.rec("card", u.entity_id, card);
            c.x.put("name", name);
            c.x.put("idCred", id);
            c.x.put("mobile", d.get("mobileNo"));
            return okMsg("认证成功", m());
        }, "card/verifyUser");
        b.on(r -> {
            User u = b.own(r);
            List<Rec> all = b.recs("card", u.entity_id);
            int p = Math.max(1, r.i("p", 1)), n = pages(all.size(), 10);
            List<Object> l = map(page(all, p, 10), (Rec c) -> m("cardNo", mask(c.title), "name", c.x.get("name"), "mobile", c.x.get("mobile"), "create_time", ts(c.time)));
            return ok(m("content", l, "totalElements", all.size(), "firstPage", p == 1, "lastPage", p >= n));
        }, "merchant/getPosAuthList");

        // terminal keys and trades
        b.on(r -> {
            User u = b.act(r);
            String sn = r.any("ksn", "sn", "divNo", "deviceNo");
            if (sn.isEmpty()) throw new Fail("机具编号不能为空");
            bind(b, u, sn);
            byte[] pk = new byte[16], mk = new byte[16];
            b.rnd.nextBytes(pk);
            b.rnd.nextBytes(mk);
            b.workKeys.put(sn, new String[]{hex(pk), hex(mk)});
            // each key goes out under the terminal master key, with the check value of the clear key
            String wk = hex(tdes(TMK, pk, true)) + kcv(pk) + hex(tdes(TMK, mk, true)) + kcv(mk);
            return ok(m("workKey", wk));
        }, "mer/workKey");
        b.on(r -> pay(b, r, false), "mer/merGather");
        b.on(r -> pay(b, r, true), "mer/czfPayment");
        b.on(r -> {
            User u = b.act(r);
            Map<String, String> p = Wallet.product(b, r.need("activityEntityId", "活动编号"));
            Rec o = b.rec("czf", u.entity_id, p.get("coupon_name"));
            o.fen = fen(p.get("coupon_amount"));
            o.x.putAll(p);
            return ok(m("czfOrderId", o.ref, "orderId", o.ref, "amount", y(o.fen), "coupon_name", o.title, "activityEntityId", p.get("id")));
        }, "mer/czfOrderShow");
        b.on(r -> {
            if (r.files.isEmpty()) throw new Fail("请上传签名图片");
            Map.Entry<String, byte[]> e = r.files.entrySet().iterator().next();
            Trade t = trade(b, e.getKey());
            if (t == null) throw new Fail("交易不存在");
            if (ImageIO.read(new ByteArrayInputStream(e.getValue())) == null) throw new Fail("签名图片无效");
            b.rec("sign", t.merchant_no, t.id).data = e.getValue();
            t.sign_img = r.base + "mer/signImg?orderId=" + t.id;
            return okMsg("上传成功", m());
        }, "mer/signUpload");
        b.on(r -> {
            List<Rec> l = filter(b.recs, x -> x.kind.equals("sign") && x.title.equals(r.s("orderId")));
            return new Out("image/png", l.isEmpty() ? null : l.get(l.size() - 1).data);
        }, "mer/signImg");
        b.on(r -> {
            User u = b.own(r);
            String no = r.need("orderNo", "订单号");
            Trade t = null;
            for (Trade x : b.trades) if (x.merchant_no.equals(u.entity_id) && (x.order_no.equals(no) || x.id.equals(no))) t = x;
            if (t == null) throw new Fail("交易不存在");
            Map<String, Object> body = m("deductionFee", t.deduction_fee, "verificationFee", t.verification_fee,
                    "deductionMerFee", t.deduction_mer_fee, "settlement_method", t.settlement_method);
            if (t.profit > 0) body.put("cloudPayMsg", "本笔交易获得收益" + y(t.profit) + "元，已存入收益钱包");
            return ok(body);
        }, "superFanClient/transOrderCouponInfo");

        // quick pay
        b.on(r -> {
            User u = b.act(r);
            code(u, r);
            return ok(map(Arrays.asList(RATES), (String[] x) -> m("rateValue", x[0], "rateRemark", x[1], "rateName", x[2])));
        }, "getServiceRate");
        b.on(r -> {
            User u = b.act(r);
            code(u, r);
            String[] rate = rate(r.s("rateValue"));
            long amt = fen(r.need("amount", "金额"));
            if (amt < fen(rate[4]) || amt > fen(rate[5])) throw new Fail("该通道单笔金额须在" + rate[4] + "-" + rate[5] + "元之间");
            return ok(m("channelCode", rate[3]));
        }, "checkPassage");
        b.on(r -> {
            User u = b.act(r);
            String[] rate = rate(r.any("rateValue", "rate"));
            long amt = fen(r.need("amount", "金额"));
            String card = r.need("cardNo", "卡号"), phone = r.need("mobile", "预留手机号");
            if (amt < fen(rate[4]) || amt > fen(rate[5])) throw new Fail("该通道单笔金额须在" + rate[4] + "-" + rate[5] + "元之间");
            if (!luhn(card) || !"贷记卡".equals(bin(card)[1])) throw new Fail("快捷收款仅支持信用卡");
            if (!phone.matches("1\\d{10}")) throw new Fail("手机号格式错误");
            Rec q = b.rec("quick", u.entity_id, card);
            q.fen = amt;
            q.x.put("mobile", phone);
            q.x.put("rate", rate[0]);
            q.x.put("channelCode", rate[3]);
            b.sendSms(phone, "100040");
            return okMsg("验证码已发送至银行预留手机", m("orderNo", q.ref, "amount", y(amt)));
        }, "preFastPay");
        b.on(r -> {
            User who = b.active(r), u = b.owner(who);
            Rec q = b.find("quick", r.need("orderNo", "订单号"));
            if (q == null || !q.merchantNo.equals(u.entity_id)) throw new Fail("订单不存在");
            if (q.n == 1) throw new Fail("订单已支付");
            b.checkSms(q.x.get("mobile"), "100040", r.need("code", "验证码"));
            String saved = u.rate;
            u.rate = q.x.get("rate");
            Trade t = book(b, u, who, q.fen, "4", true, 0, 0, q.ref, null);
            u.rate = saved;
            t.account_no = q.title;
            t.bank_name = bin(q.title)[0];
            q.n = 1;
            return okMsg("支付成功", m("orderNo", q.ref, "status", "1", "amount", t.trans_amount, "fee", t.actual_fee));
        }, "valFastPay");
    }

    static Object pay(Backend b, Req r, boolean czf) {
        User who = b.active(r), u = b.owner(who);
        if (!r.s("loginMobile").isEmpty() && !r.s("loginMobile").equals(who.mobilephone)) throw new Fail("登录账号不一致");
        String bill = r.need("billNo", "订单号"), amount = r.need("amount", "金额");
        Rec bl = null;
        for (Rec x : b.recs("bill", u.entity_id)) if (x.title.equals(bill)) bl = x;
        if (bl == null) throw new Fail("订单号无效");
        if (bl.n == 1) throw new Fail("该订单已支付，请勿重复提交");
        String mac = md5(r.s("loginMobile") + amount + r.s("trackMsg") + (Long.parseLong(bill) + 20181818L));
        if (!mac.equalsIgnoreCase(r.s("hmac"))) throw new Fail("交易数据校验失败");
        long amt = fen(amount);
        Rec order = null;
        String no = czf ? r.need("czfOrderNo", "充值订单号") : r.need("orderNo", "订单号");
        for (Rec x : b.recs(czf ? "czf" : "order", u.entity_id)) if ((czf ? x.ref : x.title).equals(no)) order = x;
        if (order == null) throw new Fail("订单不存在");
        if (order.n == 1) throw new Fail("该订单已支付");
        if (order.fen != amt) throw new Fail("交易金额与订单金额不符");
        if (czf && !order.x.get("id").equals(r.s("activityEntityId"))) throw new Fail("活动信息不符");
        String card = r.need("cardNo", "卡号");
        if (!luhn(card)) throw new Fail("无效的银行卡号");
        String[] auth = b.cardAuth.get(u.entity_id + "|" + card);
        if (auth == null || b.now() - Long.parseLong(auth[2]) > 1800000) throw new Fail("刷卡信息已失效，请重新刷卡");
        if ("1".equals(auth[3]) && verified(b, u, card) == null) throw new Fail("该卡需完成安全认证后才能交易");
        String sn = r.s("divNo");
        if (!sn.isEmpty()) bind(b, u, sn);
        checkPin(b, r.s("cardPwd"), card, sn);
        String seqNo = r.s("mbsSeqNo");
        for (Trade t : b.trades) if (!seqNo.isEmpty() && seqNo.equals(t.seqNo)) throw new Fail("重复的交易请求");
        boolean t0 = czf || !"1".equals(r.s("fastGetMoney"));
        if (t0 && t0Used(b, u) + amt > u.t0Quota) throw new Fail("今日T0额度不足，请切换为T1结算");
        // acquirer: the one sent, else the merchant's own choice, else any with quota left in the merchant's area
        String ano = r.s("acqMerchantNo");
        boolean chosen = !ano.isEmpty() && !"0".equals(ano);
        boolean sup = !r.s("superGather").isEmpty();
        if (!chosen && !sup && !czf && !u.chooseAcq.isEmpty()) {
            ano = u.chooseAcq;
            chosen = true;
        }
        Acq a;
        if (chosen) {
            a = acq(b, ano);
            if (left(b, a) < amt) throw new Fail("该商户今日额度不足，请更换商户");
        } else {
            String type = r.s("acqMerchantType");
            List<Acq> l = filter(b.acqs, x -> (sup || x.group == u.group) && (type.isEmpty() || "0".equals(type) || x.type.equals(type))
                    && left(b, x) >= amt);
            if (l.isEmpty()) throw new Fail("暂无可用的收单商户");
            a = l.get(b.rnd.nextInt(l.size()));
        }
        // insurance on T0 card trades
        long prem = 0;
        String bx = "";
        if (!czf && t0 && "1".equals(r.s("isZJX"))) {
            bx = "FAILED";
            for (Map<String, Object> l : ladder()) {
                long min = fen((String) l.get("min_num")), max = "-1".equals(l.get("max_num")) ? Long.MAX_VALUE : fen((String) l.get("max_num"));
                if (amt >= min && amt < max) {
                    prem = fen((String) l.get("price"));
                    bx = "SUCCESS";
                    break;
                }
            }
        }
        Trade t = book(b, u, who, amt, "1", t0, chosen ? a.price : 0, prem, no, a);
        String[] bn = bin(card);
        t.account_no = card;
        t.bank_name = bn[0];
        t.device_sn = sn;
        t.seqNo = seqNo;
        t.bx_type = bx;
        if ("SUCCESS".equals(bx)) {
            t.isZJX = "1";
            t.bx_order_no = "BX" + t.id;
        }
        if (czf) t.remark = "购买" + order.title;
        bl.n = 1;
        order.n = 1;
        b.cardAuth.remove(u.entity_id + "|" + card);
        if (czf) Wallet.grant(b, u, order.x);
        // a card payment of the happy-send price activates the open offer, which then closes
        if (!czf && amt == HAPPY_PRICE && "1".equals(u.happySend)) u.happySend = "0";
        return okMsg("交易成功", m("orderId", t.id, "acqMerchantName", a.name, "acqMerchantNo", a.no, "acqTerminalNo", a.terminal,
                "cardNo", mask(card), "transType", "消费", "amount", t.trans_amount, "transTime", ts(t.trans_time), "bxType", bx));
    }

    /** Stores a successful trade with its fees, deductions, settlement, profit and notice. Callers have checked it. */
    static Trade book(Backend b, User u, User who, long amt, String pay, boolean t0, long price, long prem, String orderNo, Acq a) {
        long rateFee = pct(amt, u.rate), t0Fee = t0 ? u.t0Fee : 0;
        if (amt <= rateFee + t0Fee + price + prem) throw new Fail("交易金额过低，不足以支付手续费");
        Trade t = new Trade();
        t.id = b.id("");
        long ded = Math.min(rateFee, u.integral);
        u.integral -= ded;
        long ver = t0Fee > 0 ? b.useCoupons(u.entity_id, t0Fee, t.id, "1") : 0;
        long dedMer = price > 0 ? b.useCoupons(u.entity_id, price, t.id, "4") : 0;
        long fee = rateFee + t0Fee + price, actual = fee - ded - ver - dedMer, out = Math.max(0, amt - actual - prem);
        t.merchant_no = u.entity_id;
        t.merchant_name = u.merchantName;
        t.pay_method = pay;
        t.order_no = orderNo;
        t.trans_time = b.now();
        t.amt = amt;
        t.trans_amount = y(amt);
        t.settlement_method = t0 ? "0" : "1";
        t.merchant_fee = y(fee);
        t.deduction_fee = y(ded);
        t.verification_fee = y(ver);
        t.merchant_price = y(price);
        t.deduction_mer_fee = y(dedMer);
        t.actual_fee = t.mer_actual_fee = y(actual);
        t.n_prm = y(prem);
        t.bp_name = u.bpId.isEmpty() ? "标准收款" : Onboarding.productName(u.bpId);
        t.acq_serial_no = t.id.substring(t.id.length() - 6);
        t.acq_batch_no = fmt(t.trans_time, "yyMMdd");
        t.acq_reference_no = fmt(t.trans_time, "HHmmss") + t.acq_serial_no;
        t.acq_auth_no = String.format("%06d", b.rnd.nextInt(1000000));
        if (a != null) {
            t.acq_merchant_name = a.name;
            t.acq_merchant_no = a.no;
            t.acq_terminal_no = a.terminal;
        }
        t.clerk = who == u ? "" : who.user_id;
        b.trades.add(t);
        if (t0) {
            b.settle(t, "1", out);
            t.settle_status = "1";
            t.settle_status_n = "已结算";
        } else {
            t.pending = out;
            t.settle_status = "4";
            t.settle_status_n = "T1待结算";
        }
        t.profit = amt / 5000;
        if (t.profit > 0) {
            u.profit += t.profit;
            Rec p = b.rec("profit", u.entity_id, PAY_N[Integer.parseInt(pay)] + "交易分润");
            p.fen = t.profit;
            p.x.put("type", "IN");
        }
        for (User ref : b.users)
            if (ref.user_id.equals(u.recommender) && amt / 3333 > 0) {
                ref.push += amt / 3333;
                Rec p = b.rec("push", ref.user_id, u.merchantName);
                p.fen = amt / 3333;
                p.x.put("amount", y(amt));
                p.x.put("mobile", u.mobilephone);
            }
        b.message(u.entity_id, "收款成功", "您于" + ts(t.trans_time) + "成功收款" + t.trans_amount + "元（" + PAY_N[Integer.parseInt(pay)]
                + (t0 ? "，T0实时到账" : "，T1次日到账") + "）");
        return t;
    }

    static void checkPin(Backend b, String pwd, String card, String sn) {
        if (pwd.isEmpty() || pwd.matches("[Ff]{16}")) return;
        String pin;
        if (pwd.matches("[0-9A-Fa-f]{16}")) {
            String[] k = b.workKeys.get(sn);
            if (k == null) {
                log("no work key for " + sn + ": PIN block not checked");
                return;
            }
            pin = pinFrom(pwd.toUpperCase(), card, unhex(k[0]));
        } else pin = b.rsaDec(pwd);
        if (pin == null || !pin.matches("\\d{4,12}")) throw new Fail("密码错误");
        for (Map<String, Object> c : b.seed.cards)
            if (card.equals(str(c.get("cardNo"))) && !pin.equals(str(c.get("pin")))) throw new Fail("密码错误");
    }

    // terminal master key the readers leave the factory with
    static final byte[] TMK = unhex("11111111111111112222222222222222");

    static String kcv(byte[] k) { return hex(tdes(k, new byte[8], true)).substring(0, 6); }

    static long t0Used(Backend b, User u) {
        long s = 0;
        String today = day(b.now());
        for (Trade t : b.trades) if (t.merchant_no.equals(u.entity_id) && "0".equals(t.settlement_method) && day(t.trans_time).equals(today)) s += t.amt;
        return s;
    }

    static long left(Backend b, Acq a) {
        long s = a.quota;
        String today = day(b.now());
        for (Trade t : b.trades) if (a.no.equals(t.acq_merchant_no) && day(t.trans_time).equals(today)) s -= t.amt;
        return s;
    }

    static Acq acq(Backend b, String no) {
        for (Acq a : b.acqs) if (a.no.equals(no)) return a;
        throw new Fail("收单商户不存在");
    }

    static Rec terminal(Backend b, String sn) {
        for (Rec t : b.recs) if (t.kind.equals("terminal") && t.title.equals(sn)) return t;
        return null;
    }

    /** Binds a terminal to the merchant on first use; a terminal of another merchant is refused. */
    static Rec bind(Backend b, User u, String sn) {
        Rec t = terminal(b, sn);
        if (t == null) t = b.rec("terminal", u.entity_id, sn);
        if (t.merchantNo.isEmpty()) t.merchantNo = u.entity_id;
        if (!t.merchantNo.equals(u.entity_id)) throw new Fail("该机具已绑定其他商户");
        return t;
    }

    static Rec verified(Backend b, User u, String card) {
        for (Rec c : b.recs("card", u.entity_id)) if (c.title.equals(card)) return c;
        return null;
    }

    static Trade trade(Backend b, String id) {
        for (Trade t : b.trades) if (t.id.equals(id)) return t;
        return null;
    }

    static User byCode(Backend b, String code) {
        for (User u : b.users) if (!code.isEmpty() && code.equals(u.gatherCode) && "4".equals(u.merStatus)) return u;
        throw new Fail("收款码无效");
    }

    static void code(User u, Req r) {
        if (!u.gatherCode.equals(r.s("gatherCode"))) throw new Fail("收款码已失效，请重新获取");
    }

    static String[] rate(String v) {
        for (String[] x : RATES) if (x[0].equals(v)) return x;
        throw new Fail("请选择费率通道");
    }
}

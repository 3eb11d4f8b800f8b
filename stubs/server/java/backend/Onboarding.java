// Stands in for the backend's merchant on-boarding and service endpoints: products, photos, review, terminals, cards.
package backend;

import javax.imageio.ImageIO;
import java.io.*;
import java.util.*;

import static backend.Backend.*;

final class Onboarding {
    // bp_id, bp_type (1 individual, 2 company), name, rate
    static final String[][] PRODUCTS = {{"101", "1", "个体商户标准版", "0.0060"}, {"102", "1", "个体商户优享版", "0.0055"},
            {"201", "2", "企业商户标准版", "0.0060"}, {"202", "2", "企业商户尊享版", "0.0050"}};
    static final String[] ITEMS = {"", "", "", "", "", "", "", "", "手持身份证照", "身份证正面", "身份证反面", "结算银行卡正面", "营业执照",
            "门头照", "店内照", "", "人脸识别"};
    static final String[][] MCC = {{"5311", "百货商店"}, {"5411", "超市"}, {"5812", "餐饮"}, {"5691", "服装"}, {"5732", "电子产品"}, {"7011", "酒店"}};
    static final Set<String> COMMON = new HashSet<>(Arrays.asList("token", "authCode", "superPushTag", "mbsc_phoneOS", "clientVersion",
            "appType", "teamId", "channel", "mbsSeqNo", "divNo", "tradeId", "merchantNo", "posName"));
    static final String[][] DEVICES = {{"1", "蓝牙MPOS", "99.00"}, {"2", "电签POS", "199.00"}};

    static void routes(Backend b) {
        b.on(r -> {
            User u = b.owner(b.auth(r));
            if (!r.s("simpleInlet").isEmpty()) return ok(m("pasmNo", b.rec("terminal", "", "PS" + b.id("")).title));
            String sn = r.need("sn", "机具编号"), type = r.s("bpType");
            Rec t = Payment.terminal(b, sn);
            if (t != null && !t.merchantNo.isEmpty() && !t.merchantNo.equals(u.entity_id)) throw new Fail("该机具已被其他商户绑定");
            List<String[]> all = filter(Arrays.asList(PRODUCTS), p -> type.isEmpty() || "0".equals(type) || p[1].equals(type));
            int p = Math.max(1, r.i("p", 1)), n = pages(all.size(), 3);
            List<Object> l = map(page(all, p, 3), x -> m("bp_id", x[0], "bp_type", x[1], "bp_name", x[2], "rate", Wallet.pctText(x[3]),
                    "link", r.base + "merchant/productPage?bpId=" + x[0] + "&sn=" + sn));
            String agent = t == null || t.x.getOrDefault("agentNo", "").isEmpty() ? "AG0001" : t.x.get("agentNo");
            return ok(m("res", m("content", l, "firstPage", p == 1, "lastPage", p >= n), "agentNo", agent, "parentNode", "0"));
        }, "merchant/getMerProduct");
        b.on(r -> {
            String[] p = product(r.s("bpId"));
            return html(p[2], "<p>刷卡费率：" + Wallet.pctText(p[3]) + "</p><p>T0到账另收" + y(200) + "元/笔</p><p>适用：" +
                    ("1".equals(p[1]) ? "个体商户" : "企业商户") + "</p><p>机具编号：" + esc(r.s("sn")) + "</p>");
        }, "merchant/productPage");
        b.on(r -> {
            b.auth(r);
            String[] p = product(r.need("bpId", "产品编号"));
            List<Object> ari = new ArrayList<>(), prayer = new ArrayList<>();
            for (int id : required(p[0])) (id <= 11 ? ari : prayer).add(m("item_id", id, "item_name", ITEMS[id]));
            return ok(m("ariList", ari, "prayerList", prayer, "agentNo", r.s("agentNo")));
        }, "merchant/getRequire");
        b.on(r -> {
            String prov = b.seed.app.getOrDefault("provinces", ""), city = b.seed.app.getOrDefault("city", "");
            return ok(m("provinces", prov, "city", city, "all", prov.isEmpty() && city.isEmpty() ? "all" : ""));
        }, "merchant/getAddressLimit");
        b.on(r -> ok(map(Arrays.asList(MCC), (String[] x) -> m("mcc", x[0], "mcc_name", x[1]))), "merchant/mcc");
        b.on(r -> {
            int age = b.idAge(r.need("id_card_no", "身份证号"));
            if (age < 0) throw new Fail("身份证号码有误");
            if (age < 18 || age > 70) throw new Fail("申请人年龄须在18-70周岁之间");
            return ok(m());
        }, "merchant/regAgeScope");
        b.on(r -> {
            String[] bn = debit(r.any("accountNo", "settleAccountNo", "account_no", "bankNo", "cardNo"));
            return ok(m("bankName", bn[0], "cardType", bn[1]));
        }, "merchant/checkSettleAccountNo");
        b.on(r -> {
            User u = b.owner(b.auth(r));
            checkName(b, u, r.any("merchantName", "merchant_name"));
            if (r.any("lawyer", "realName", "name").isEmpty()) throw new Fail("法人姓名不能为空");
            if (b.idAge(r.any("id_card_no", "idCard")) < 0) throw new Fail("身份证号码有误");
            return ok(m());
        }, "merchant/BaseInfoCheck");
        b.on(r -> {
            String bank = r.any("bankName", "bank_name", "keyword"), city = r.any("city", "cityName");
            if (bank.isEmpty()) throw new Fail("请先选择银行");
            List<Object> l = new ArrayList<>();
            String[] names = {"营业部", "城东支行", "城西支行"};
            for (int i = 0; i < names.length; i++)
                l.add(m("bank_name", bank + city + names[i], "cnaps_code", String.format("%012d", Math.abs((bank + city + i).hashCode()))));
            return ok(l);
        }, "merchant/getBankAndCnap");
        b.on(r -> {
            User u = b.owner(b.auth(r));
            if ("2".equals(u.manage)) throw new Fail("员工账号不能提交资料");
            for (Map.Entry<String, String> e : r.p.entrySet())
                if (!COMMON.contains(e.getKey()) && !e.getValue().trim().isEmpty()) u.info.put(e.getKey(), e.getValue().trim());
            for (Map.Entry<String, byte[]> e : r.files.entrySet()) {
                String id = e.getKey().replaceAll("\\D", "");
                if (id.isEmpty() || Integer.parseInt(id) >= ITEMS.length || ITEMS[Integer.parseInt(id)].isEmpty()) throw new Fail("未知的照片类型：" + e.getKey());
                u.photos.put(id, Account.upload(b, u.user_id, e.getValue()));
            }
            Map<String, String> i = u.info;
            u.merchantName = pick(i, u.merchantName, "merchantName", "merchant_name");
            u.user_name = pick(i, u.user_name, "lawyer", "realName", "accountName", "account_name");
            u.idCard = pick(i, u.idCard, "id_card_no", "idCard");
            u.bankNo = pick(i, u.bankNo, "accountNo", "settleAccountNo", "account_no", "bankNo");
            u.bankName = pick(i, u.bankName, "bankName", "bank_name");
            u.bpId = pick(i, u.bpId, "bpId", "bp_id");
            u.agentNo = pick(i, u.agentNo, "agentNo");
            u.parentNode = pick(i, u.parentNode, "parentNode");
            if (!u.bpId.isEmpty()) u.bp_type = product(u.bpId)[1];
            if (u.entity_id.isEmpty()) u.entity_id = "M" + b.id("").substring(6);
            u.merStatus = "1";
            String sn = pick(i, "", "sn", "ksn", "pasmNo", "psn");
            if (!sn.isEmpty()) Payment.bind(b, u, sn);
            return okMsg("提交成功", m("merchantNo", u.entity_id, "status", u.merStatus));
        }, "merchant/merInfoAdd", "merchant/updateMerInfo", "merchant/onceMoreIntoPieces");
        b.on(r -> {
            User u = b.own(r);
            if (!"4".equals(u.merStatus)) {
                List<String> bad = new ArrayList<>(), missing = new ArrayList<>();
                review(b, u, bad, missing);
                if (!bad.isEmpty()) u.merStatus = "3";
                else if (!missing.isEmpty()) u.merStatus = "2";
                else {
                    u.merStatus = "4";
                    u.rate = product(u.bpId)[3];
                    if (u.gatherCode.isEmpty()) u.gatherCode = b.hex(6);
                    if (b.coupons.stream().noneMatch(c -> c.merchantNo.equals(u.entity_id) && "1".equals(c.code)))
                        b.coupon(u.entity_id, "1", "注册鼓励金", 1000, 30);
                    b.message(u.entity_id, "审核通过", "您的商户资料已审核通过，商户号" + u.entity_id + "，现在可以开始收款了。");
                }
                bad.addAll(missing);
                u.remark = String.join("；", bad);
            }
            return ok(m("status", u.merStatus, "remark", u.remark, "merchantNo", u.entity_id));
        }, "merchant/getMerStatus");
        b.on(r -> ok(serverInfo(b, r, b.own(r))), "merchant/onceMoreCombo", "merchant/merAccInfo");
        b.on(r -> {
            User u = b.own(r);
            List<Object> l = new ArrayList<>();
            for (String[] p : PRODUCTS)
                if (p[1].equals(u.bp_type)) l.add(m("bp_id", p[0], "bp_name", p[2], "rate", Wallet.pctText(p[3]), "link", r.base + "merchant/productPage?bpId=" + p[0]));
            return ok(m("bp_id", u.bpId, "bp_name", u.bpId.isEmpty() ? "" : product(u.bpId)[2], "rate", Wallet.pctText(u.rate), "products", l));
        }, "merchant/getProduct");
        b.on(r -> ok(map(b.recs("terminal", b.own(r).entity_id), (Rec t) -> m("sn", t.title))), "merchant/boundTerminal");
        b.on(r -> {
            Payment.bind(b, b.act(r), r.any("sn", "ksn", "terminalNo"));
            return okMsg("绑定成功", m());
        }, "merchant/terminalBinding");
        b.on(r -> {
            User u = b.owner(b.auth(r));
            byte[] f = r.files.get("livenessResult");
            boolean pass = f != null && ImageIO.read(new ByteArrayInputStream(f)) != null;
            if (pass) u.photos.put("16", Account.upload(b, u.user_id, f));
            return ok(m("hackFalg", pass ? "1" : "0"));
        }, "merchant/hack");
        b.on(r -> ok(m("autoMbpChannel", "AUTO0" + b.own(r).group)), "autoCheck/getAutoMbpChannel");
        b.on(r -> {
            User u = b.own(r);
            return ok(m("account_name", u.user_name, "account_no", u.bankNo, "bank_name", u.bankName, "bankName", u.bankName, "bankNo", u.bankNo));
        }, "card/showSettlementAccount");
        b.on(r -> {
            User u = b.act(r);
            String no = r.any("accountNo", "account_no", "bankNo", "cardNo");
            String[] bn = debit(no);
            u.bankNo = no;
            u.bankName = r.any("bankName", "bank_name").isEmpty() ? bn[0] : r.any("bankName", "bank_name");
            b.message(u.entity_id, "结算卡变更", "您的结算卡已变更为尾号" + Wallet.tail(no) + "的" + u.bankName + "卡");
            return okMsg("结算卡修改成功", m("bankName", u.bankName));
        }, "card/updateSettlementAccount");
        b.on(r -> upload(b, r.s("id")), "upload");

        // device purchase
        b.on(r -> ok(map(Arrays.asList(DEVICES), (String[] d) -> m("typeId", d[0], "typeName", d[1], "price", d[2]))), "terminalApply/queryTerminalType");
        b.on(r -> {
            User u = b.own(r);
            String[] d = null;
            for (String[] x : DEVICES) if (x[0].equals(r.s("typeId"))) d = x;
            if (d == null) throw new Fail("请选择机具类型");
            int n = r.i("count", r.i("num", 1));
            if (n < 1 || n > 10) throw new Fail("申请数量须为1-10台");
            Rec a = b.rec("apply", u.entity_id, d[1]);
            a.n = n;
            a.fen = fen(d[2]) * n;
            for (String k : new String[]{"name", "phone", "address"}) a.x.put(k, r.need(k, "name".equals(k) ? "收货人" : "phone".equals(k) ? "联系电话" : "收货地址"));
            return okMsg("申请已提交", m());
        }, "terminalApply/addTerminalApply");
        b.on(r -> ok(map(Wallet.newest(b.recs("apply", b.own(r).entity_id)), (Rec a) -> m("typeName", a.title, "count", a.n, "amount", y(a.fen), "status", "待发货", "create_time", ts(a.time)))), "terminalApply/terminalApplyRecord");

        // credit cards (repayment reminders)
        b.on(r -> ok(map(b.recs("credit", b.own(r).entity_id), (Rec c) -> credit(c))), "creditCard/getAllCreditCard");
        b.on(r -> {
            User u = b.own(r);
            String no = r.any("card_no", "cardNo");
            if (!luhn(no) || !"贷记卡".equals(bin(no)[1])) throw new Fail("请输入正确的信用卡号");
            for (Rec c : b.recs("credit", u.entity_id)) if (c.title.equals(no)) throw new Fail("该信用卡已添加");
            Rec c = b.rec("credit", u.entity_id, no);
            c.x.put("bank_name", bin(no)[0]);
            c.x.put("warn", "1");
            days(c, r);
            return okMsg("添加成功", credit(c));
        }, "creditCard/addCreditCard");
        b.on(r -> {
            b.recs.remove(credit(b, r));
            return okMsg("删除成功", m());
        }, "creditCard/deleteCreditCard");
        b.on(r -> {
            Rec c = credit(b, r);
            c.x.put("warn", "1".equals(c.x.get("warn")) ? "0" : "1");
            return okMsg("1".equals(c.x.get("warn")) ? "已开启还款提醒" : "已关闭还款提醒", credit(c));
        }, "creditCard/removeCreditWarn");
        b.on(r -> {
            String no = r.any("card_no", "cardNo");
            if (!luhn(no)) throw new Fail("请输入正确的卡号");
            return ok(m("bankName", bin(no)[0], "bank_name", bin(no)[0], "cardType", bin(no)[1]));
        }, "creditCard/getBankName");

    }

    static String[] product(String id) {
        for (String[] p : PRODUCTS) if (p[0].equals(id)) return p;
        throw new Fail("产品不存在");
    }

    static String productName(String id) {
        for (String[] p : PRODUCTS) if (p[0].equals(id)) return p[2];
        return "";
    }

    static int[] required(String bpId) {
        return "1".equals(product(bpId)[1]) ? new int[]{9, 10, 8, 11, 13, 14} : new int[]{9, 10, 8, 11, 12, 13, 14};
    }

    static String[] debit(String no) {
        if (!luhn(no)) throw new Fail("结算卡号有误");
        String[] bn = bin(no);
        if (!"借记卡".equals(bn[1])) throw new Fail("结算卡须为借记卡");
        return bn;
    }

    static void checkName(Backend b, User u, String name) {
        if (name.length() < 2 || name.length() > 30) throw new Fail("商户名称须为2-30个字");
        for (String w : new String[]{"银行", "支付", "金融", "证券"}) if (name.contains(w)) throw new Fail("商户名称不能包含“" + w + "”");
        for (User x : b.users) if (x != u && !"2".equals(x.manage) && x.merchantName.equals(name)) throw new Fail("该商户名称已被使用");
    }

    static String pick(Map<String, String> m, String cur, String... keys) {
        for (String k : keys) if (m.containsKey(k)) return m.get(k);
        return cur;
    }

    /** Collects what keeps the merchant from going live: invalid data (bad) and data still to come (missing). */
    static void review(Backend b, User u, List<String> bad, List<String> missing) {
        if (u.merchantName.isEmpty()) missing.add("请填写商户名称");
        if (u.user_name.isEmpty()) missing.add("请填写法人姓名");
        if (u.idCard.isEmpty()) missing.add("请填写身份证号");
        else if (b.idAge(u.idCard) < 18 || b.idAge(u.idCard) > 70) bad.add("身份证号码有误或年龄不符");
        if (u.bankNo.isEmpty()) missing.add("请填写结算卡");
        else if (!luhn(u.bankNo) || !"借记卡".equals(bin(u.bankNo)[1])) bad.add("结算卡须为有效的借记卡");
        if (u.bpId.isEmpty()) missing.add("请选择收款产品");
        else for (int id : required(u.bpId)) if (!u.photos.containsKey("" + id)) missing.add("请上传" + ITEMS[id]);
    }

    static Map<String, Object> serverInfo(Backend b, Req r, User u) {
        List<String> bad = new ArrayList<>(), missing = new ArrayList<>();
        review(b, u, bad, missing);
        List<Object> photos = new ArrayList<>(), prayer = new ArrayList<>(), mgmt = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        for (int id : u.bpId.isEmpty() ? new int[0] : required(u.bpId)) ids.add(id);
        ids.add(16);
        for (int id : ids) {
            String ref = u.photos.get("" + id);
            photos.add(m("mri_id", "" + id, "item_name", ITEMS[id], "status", ref == null ? "2" : "1",
                    "photo", ref == null ? "" : r.base + "upload?id=" + ref, "remark", ref == null ? "请上传" + ITEMS[id] : ""));
        }
        // mri_id as the app's BaseCons: 1 account type, 2 holder, 3 card, 4 branch, 5 CNAPS, 6 ID number; 7 address (management)
        String[][] rows = {{"1", "账户类型", "1".equals(u.bp_type) ? "对私" : "对公"}, {"2", "开户名", u.user_name}, {"3", "结算卡号", u.bankNo},
                {"4", "开户支行", u.info.getOrDefault("branchName", u.bankName)}, {"5", "联行号", u.info.getOrDefault("cnapsCode", "")},
                {"6", "身份证号", u.idCard}};
        for (String[] x : rows)
            prayer.add(m("mri_id", x[0], "item_name", x[1], "content", x[2], "status", x[2].isEmpty() || ("6".equals(x[0]) && b.idAge(x[2]) < 0) ? "2" : "1"));
        String addr = u.info.getOrDefault("address", "");
        mgmt.add(m("mri_id", "7", "content", addr, "sys_name", "经营地址", "status", addr.isEmpty() ? "2" : "1"));
        String mcc = u.info.getOrDefault("mcc", "");
        String mccName = "";
        for (String[] x : MCC) if (x[0].equals(mcc)) mccName = x[1];
        mgmt.add(m("mri_id", "5", "content", mcc, "sys_name", mccName, "status", mccName.isEmpty() ? "2" : "1"));
        bad.addAll(missing);
        return m("merInfo", m("merchant_name", u.merchantName, "lawyer", u.user_name, "sn", String.join(",", snList(b, u)), "id_card_no", u.idCard),
                "itemPhoto", photos, "itemPrayer", prayer, "management", mgmt, "status", u.merStatus, "remark", String.join("；", bad));
    }

    static List<String> snList(Backend b, User u) {
        List<String> l = new ArrayList<>();
        for (Rec t : b.recs("terminal", u.entity_id)) l.add(t.title);
        return l;
    }

    static Object upload(Backend b, String id) {
        Rec f = b.find("upload", id);
        return new Out("image/jpeg", f == null ? null : f.data);
    }

    static Rec credit(Backend b, Req r) {
        User u = b.own(r);
        Rec c = b.find("credit", r.any("id", "cardId"));
        if (c == null || !c.merchantNo.equals(u.entity_id)) throw new Fail("信用卡不存在");
        return c;
    }

    static void days(Rec c, Req r) {
        for (String k : new String[]{"bill_day", "repay_day"}) {
            int d = r.i(k, Integer.parseInt(c.x.getOrDefault(k, "0")));
            if (d < 1 || d > 28) throw new Fail("账单日和还款日须在1-28日之间");
            c.x.put(k, "" + d);
        }
    }

    static Map<String, Object> credit(Rec c) {
        return m("id", c.ref, "card_no", mask(c.title), "bank_name", c.x.get("bank_name"), "bill_day", c.x.get("bill_day"),
                "repay_day", c.x.get("repay_day"), "warn", c.x.get("warn"));
    }
}

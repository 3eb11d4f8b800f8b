// Stands in for the backend's account endpoints: public key, captcha, SMS, register, login, passwords, clerks, feedback.
package backend;

import java.awt.Color;
import java.util.*;

import static backend.Backend.*;

final class Account {
    static final String[] SMS_SALTS = {"HMAC_SALT_PLACEHOLDER", "YOUR_SMS_SECRET", "YOUR_HMAC_SALT", "VALIDATE_SALT_PLACEHOLDER"};
    static final String[][] FEEDBACK = {{"1", "功能异常"}, {"2", "交易问题"}, {"3", "结算问题"}, {"4", "产品建议"}, {"5", "其他"}};

    static void routes(Backend b) {
        b.on(r -> {
            String cur = r.s("clientVersion"), ver = b.seed.app.getOrDefault("version", cur),
                    low = b.seed.app.getOrDefault("lowestVersion", ver);
            int flag = cmpVer(cur, ver) >= 0 ? 0 : cmpVer(cur, low) < 0 ? 2 : 1;
            Map<String, Object> res = ok(m());
            res.put("downFlag", flag);
            res.put("downloadUrl", r.base + "pub/download");
            res.put("verDesc", b.seed.app.getOrDefault("verDesc", ""));
            res.put("loginPubkey", b.pubKey);
            res.put("lowestVersion", low);
            res.put("version", ver);
            return res;
        }, "pub/merPubData.do");
        b.on(r -> new Out("application/vnd.android.package-archive", file(b.seed.app.getOrDefault("apk", ""))), "pub/download");
        b.on(r -> {
            String key = r.need("key", "key"), abc = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 4; i++) code.append(abc.charAt(b.rnd.nextInt(abc.length())));
            b.captchas.put(key, code.toString());
            return png(100, 40, code.toString(), new Color(230, 236, 245), new Random(b.rnd.nextLong()));
        }, "card/createPicCode");
        b.on(r -> png(Math.min(r.i("w", 640), 1200), Math.min(r.i("h", 240), 800), r.s("t"),
                new Color(Integer.parseInt(r.s("c").matches("[0-9a-fA-F]{6}") ? r.s("c") : "3070C0", 16)), null), "img");

        // SMS codes
        b.on(r -> {
            String phone = r.need("mobile_no", "手机号"), type = r.need("type", "验证码类型");
            if (!phone.matches("1\\d{10}")) throw new Fail("手机号格式错误");
            boolean signed = false;
            for (String s : SMS_SALTS) signed |= md5(phone + s).equalsIgnoreCase(r.s("hmac"));
            if (!signed) throw new Fail("请求签名校验失败");
            User u = b.user(phone);
            switch (type) {
                case "100010":
                case "100021":
                    String code = b.captchas.remove(r.s("key"));
                    if (code == null || !code.equalsIgnoreCase(r.s("pic_code"))) throw new Fail("图形验证码错误");
                    if ("100010".equals(type) && u != null) throw new Fail("该手机号已注册");
                    if ("100021".equals(type) && u == null) throw new Fail("该手机号未注册");
                    break;
                case "100030":
                    b.auth(r);
                    if (u != null) throw new Fail("该手机号已被使用");
                    break;
                case "100050":
                    if (u == null || u != b.auth(r)) throw new Fail("手机号与登录账号不一致");
                    break;
                default:
                    throw new Fail("不支持的验证码类型");
            }
            b.sendSms(phone, type);
            return okMsg("验证码已发送", m());
        }, "card/newCreateMobileCode");
        b.on(r -> {
            String phone = r.need("mobile", "手机号"), type = r.need("type", "验证码类型");
            b.checkSms(phone, type, r.need("code", "验证码"));
            String ticket = b.hex(16);
            b.tickets.put(ticket, phone + "|" + type);
            return ok(ticket);
        }, "mer/user/verifyMobileCode.do");
        b.on(r -> {
            String phone = ticket(b, r, "100010");
            if (b.user(phone) != null) throw new Fail("该手机号已注册");
            User u = new User();
            u.user_id = b.id("");
            u.mobilephone = phone;
            u.password = newPwd(b, r.s("password"));
            u.gatherCode = b.hex(6);
            u.createdAt = b.now();
            String rec = r.s("recommendedUserId");
            for (User x : b.users) if (x.user_id.equals(rec)) u.recommender = rec;
            b.users.add(u);
            return ok(m("mobilephone", u.mobilephone, "user_id", u.user_id));
        }, "mer/user/merRegist.do");
        b.on(r -> {
            User u = b.user(ticket(b, r, "100021"));
            u.password = newPwd(b, r.s("password"));
            u.token = "";
            return okMsg("密码修改成功", m());
        }, "mer/user/updatePwd.do");
        b.on(r -> {
            User u = b.user(r.need("mobile", "手机号"));
            if (u == null || !u.password.equals(b.rsaDec(r.need("password", "密码")))) throw new Fail("账号或密码错误");
            User o = b.owner(u);
            if (o != u) {
                u.merStatus = o.merStatus;
                u.merchantName = o.merchantName;
            }
            u.token = b.hex(16);
            u.authCode = b.hex(8);
            return okMsg(u.token, profile(u));
        }, "mer/user/merLoginMbs.do");
        b.on(r -> {
            User u = b.auth(r);
            if (u.entity_id.isEmpty()) throw new Fail("完成实名认证后可使用在线客服");
            return ok(m());
        }, "customServiceOnline/openEntrance");

        // logged-in account changes
        b.on(r -> {
            User u = self(b, r);
            if (!u.password.equals(b.rsaDec(r.need("password", "密码")))) throw new Fail("密码错误");
            u.verifiedAt = b.now();
            return ok(m());
        }, "userUpdateController/userValidationPwd");
        b.on(r -> {
            User u = self(b, r);
            if (b.now() - u.verifiedAt > 600000) throw new Fail("请先验证原密码");
            u.password = newPwd(b, r.s("password"));
            u.verifiedAt = 0;
            return okMsg("修改密码成功", m());
        }, "userUpdateController/userUpdatePwd");
        b.on(r -> {
            User u = self(b, r);
            if (!u.password.equals(b.rsaDec(r.need("pwd", "密码")))) throw new Fail("登录密码错误");
            String phone = r.need("newMobile", "新手机号");
            if (b.user(phone) != null) throw new Fail("该手机号已被使用");
            b.checkSms(phone, "100030", r.s("code"));
            u.mobilephone = phone;
            u.token = "";
            return okMsg("修改手机号成功", m());
        }, "userUpdateController/userUpdateMobilephone");
        b.on(r -> {
            User u = self(b, r);
            if (!u.pay_pwd) throw new Fail("您尚未设置支付密码");
            if (!u.payPwd.equals(b.rsaDec(r.need("password", "支付密码")))) throw new Fail("支付密码错误");
            u.payVerifiedAt = b.now();
            return ok(m());
        }, "userUpdateController/userValidationPayPwd");
        b.on(r -> {
            User u = self(b, r);
            b.checkSms(u.mobilephone, "100050", r.need("code", "验证码"));
            u.payVerifiedAt = b.now();
            return ok(m());
        }, "userUpdateController/validationCode");
        b.on(r -> {
            User u = b.auth(r);
            if (b.now() - u.payVerifiedAt > 600000) throw new Fail("请先完成身份验证");
            String enc = r.any("password", "payPwd", "pwd");
            if (enc.isEmpty()) throw new Fail("支付密码不能为空");
            String p = b.rsaDec(enc);
            if (!p.matches("\\d{6}")) throw new Fail("支付密码须为6位数字");
            u.payPwd = p;
            u.pay_pwd = true;
            u.payVerifiedAt = 0;
            return okMsg("支付密码设置成功", m());
        }, "userUpdateController/commitPayPwd");

        b.on(r -> ok(map(java.util.Arrays.asList(FEEDBACK), (String[] f) -> m("problem_type", f[0], "type_name", f[1]))),
                "userUpdateController/queryFeedbackProblemType");
        b.on(r -> {
            User u = b.auth(r);
            String type = r.need("problemType", "问题类型"), text = r.need("content", "反馈内容");
            boolean known = false;
            for (String[] f : FEEDBACK) known |= f[0].equals(type);
            if (!known) throw new Fail("问题类型错误");
            Rec f = b.rec("feedback", u.entity_id, type);
            f.text = text;
            for (Map.Entry<String, byte[]> e : r.files.entrySet()) f.x.put(e.getKey(), upload(b, u.entity_id, e.getValue()));
            return okMsg("提交成功", m("id", f.ref));
        }, "userUpdateController/addUserFeedback");
        b.on(r -> ok(m("Information", b.seed.app.getOrDefault("servicePhone", "400-820-8820"))), "merchant/contactInformation");
        b.on(r -> {
            for (Map.Entry<String, byte[]> e : r.files.entrySet()) b.rec("log", r.s("appType"), e.getKey()).data = e.getValue();
            return m("success", !r.files.isEmpty());
        }, "applog/log/file");

        // clerks (staff accounts of a merchant; they log in with manage "2")
        b.on(r -> {
            User u = b.mer(r);
            return ok(map(filter(b.users, c -> "2".equals(c.manage) && c.entity_id.equals(u.entity_id)),
                    (User c) -> m("id", c.user_id, "name", c.user_name, "mobile", c.mobilephone, "create_time", ts(c.createdAt))));
        }, "store/getStorAllInfo");
        b.on(r -> {
            User o = b.own(r);
            String phone = r.need("mobile", "手机号");
            if (!phone.matches("1\\d{10}")) throw new Fail("手机号格式错误");
            if (b.user(phone) != null) throw new Fail("该手机号已注册");
            User c = new User();
            c.user_id = b.id("");
            c.manage = "2";
            c.mobilephone = phone;
            c.user_name = r.need("name", "员工姓名");
            c.password = newPwd(b, r.s("password"));
            c.entity_id = o.entity_id;
            c.merStatus = o.merStatus;
            c.merchantName = o.merchantName;
            c.createdAt = b.now();
            b.users.add(c);
            return okMsg("添加成功", m("id", c.user_id));
        }, "store/insertInfo");
        b.on(r -> {
            b.users.remove(clerk(b, r));
            return okMsg("删除成功", m());
        }, "store/delInfo");
    }

    static User clerk(Backend b, Req r) {
        User o = b.mer(r);
        String id = r.need("id", "员工编号");
        for (User c : b.users) if (c.user_id.equals(id) && "2".equals(c.manage) && c.entity_id.equals(o.entity_id)) return c;
        throw new Fail("员工不存在");
    }

    /** The logged-in user, who must be the one whose mobile is sent. */
    static User self(Backend b, Req r) {
        User u = b.auth(r);
        if (!u.mobilephone.equals(r.s("mobile"))) throw new Fail("手机号与登录账号不一致");
        return u;
    }

    static String ticket(Backend b, Req r, String type) {
        String phone = r.need("mobile", "手机号"), t = b.tickets.get(r.s("code"));
        if (t == null || !t.equals(phone + "|" + type)) throw new Fail("验证信息已失效，请重新获取验证码");
        b.tickets.remove(r.s("code"));
        return phone;
    }

    static String newPwd(Backend b, String enc) {
        if (enc.isEmpty()) throw new Fail("密码不能为空");
        String p = b.rsaDec(enc);
        if (p.length() < 4 || p.length() > 20) throw new Fail("密码长度须为4-20位");
        return p;
    }

    static String upload(Backend b, String owner, byte[] data) {
        Rec f = b.rec("upload", owner, "");
        f.data = data;
        f.fen = data.length;
        return f.ref;
    }

    static int cmpVer(String a, String c) {
        String[] x = a.split("\\."), y = c.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    private static int num(String s) { try { return Integer.parseInt(s.replaceAll("\\D", "")); } catch (Exception e) { return 0; } }
}

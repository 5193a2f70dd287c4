package ltd.onestep.jzy.server;

import java.util.Random;

/*
 * Stands in for the server's phone sign-in, account state, parameter (limitRecordTime: 0, none)
 * and OSS token calls (plain: the code is printed in the server's log instead of an SMS).
 */
class LoginRoutes {
    static void install(AppServer s) {
        s.route("Phone/GetValidateCode", req -> {
            String code = String.format("%06d", new Random().nextInt(1000000));
            s.codes.put(req.param("Phone"), code);
            System.out.println("AppServer: code for " + req.param("Phone") + " is " + code);
            return AppServer.ok(null);
        });
        s.route("Phone/GetUserInfo", req -> {
            String phone = req.param("Phone");
            if (phone == null || !req.param("Code").equals(s.codes.remove(phone))) {
                return AppServer.fail("验证码错误");
            }
            AppServer.Account acct = null;
            for (AppServer.Account a : s.accounts.values()) {
                if (phone.equals(a.info.getString("Phone"))) {
                    acct = a;
                }
            }
            if (acct == null) {
                acct = s.newAccount(phone);
            }
            acct.token = java.util.UUID.randomUUID().toString();
            return AppServer.loginReply(acct);
        });
        s.route("Account/GetAccountState", req -> AppServer.loginReply(req.account()));
        s.route("phone/GetParamsByName", req -> AppServer.ok(0));
        s.route("Oss/GetOssToken", req -> {
            req.account();
            return AppServer.ok(null).put("ossToken", AppServer.ossToken());
        });
    }
}

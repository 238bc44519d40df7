package cloudstub;

import cloudstub.CloudStub.CloudError;

import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * The cloud stand-in's accounts, their sessions and homes: registration, login with the cloud's
 * error codes, picture verify codes, device login secrets, keep-alive, app state, password recovery
 * by a code that the stand-in keeps in sms instead of sending it, the members of each home with
 * their invitations, the home's cloud storage figures and provisioning service, and the pushes of
 * member and provisioning changes.
 */
public class Accounts {
    static final int ERROR_ACCOUNT_NOT_EXIST = 200203;
    static final int ERROR_AUTH_FAILED = 200208;
    static final int ERROR_ACCOUNT_INACTIVE = 200213;
    static final int ERROR_INVALID_VERIFY_CODE = 200246;
    static final int ERROR_EMAIL_OCCUPIED = 200205;
    static final int ERROR_ACCOUNT_OCCUPIED = 200255;
    static final int ERROR_INVALID_SMS_CODE = 200223;
    static final int ERROR_NO_INVITATION = 200251;
    static final int ERROR_CAN_NOT_BE_INVITED = 200253;
    static final int ERROR_CAN_NOT_INVITE_SELF = 201904;
    static final int ERROR_PASSWORD_TOO_SHORT = 202802;
    static final int ERROR_PASSWORD_TOO_LONG = 202803;
    static final int ERROR_PASSWORD_MATCHES_OLD = 202806;
    static final int ERROR_LANGUAGE_NULL = 203002;
    static final long QUOTA_BYTES = 10L << 30;

    /** Segments of each digit, a to g, for the verify-code picture. */
    private static final int[] SEGMENTS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};

    /** An account of the cloud; a device account logs in with its secret as password. */
    public static class Account {
        public String account;
        public String password;
        public String name;
        public String email;
        public boolean active = true;
        public boolean device;
        public int userId;
        /** Whether the account has opened its space in the video cloud. */
        public boolean cloudAccount;
    }

    /** A member of a home, as the SDK's InviteUser reads it; confirmStatus 1 is a pending invitation. */
    public static class Member {
        public int userId;
        public String phone;
        public String name;
        public String email;
        public String roleType;
        public int confirmStatus;
        public String lastLoginTime;
    }

    /** A home and its members. */
    public static class Home {
        public int homeId;
        public String name;
        public String owner;
        public final List<Member> members = new CopyOnWriteArrayList<>();
        public long usedBytes;
        public int objectCount;
        public JSONObject provisioning;
    }

    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final Map<Integer, Home> homes = new ConcurrentHashMap<>();
    /** Cookie to code of the verify-code pictures handed out. */
    public final Map<String, String> verifyCodes = new ConcurrentHashMap<>();
    /** Account to the last app state it reported. */
    public final Map<String, Integer> appStates = new ConcurrentHashMap<>();
    /** Account to the number of keep-alives it sent. */
    public final Map<String, Integer> keepAlives = new ConcurrentHashMap<>();
    /** Account to the password recovery code "sent" to it. */
    public final Map<String, String> sms = new ConcurrentHashMap<>();
    /** The current invitation code of each pending member. */
    public final Map<Member, String> inviteCodes = new ConcurrentHashMap<>();
    /** Accounts that reported a login without password. */
    public final List<String> freeLogins = new CopyOnWriteArrayList<>();

    private final CloudStub mCloud;
    private final SecureRandom mRandom = new SecureRandom();
    private int mNextId = 1;

    Accounts(CloudStub cloud) {
        mCloud = cloud;
        cloud.publicRoute("POST", "/login", request -> {
            JSONObject body = request.json();
            Account account = check(body);
            if ("device".equals(body.getString("userType")) != account.device) {
                throw new CloudError(400, ERROR_ACCOUNT_NOT_EXIST, "no such account");
            }
            return token(account);
        });
        cloud.publicRoute("POST", "/login/token", request -> token(check(request.json())));
        cloud.publicRoute("GET", "/login/verifycode", request -> {
            String code = String.format("%04d", mRandom.nextInt(10000));
            String cookie = UUID.randomUUID().toString();
            verifyCodes.put(cookie, code);
            JSONObject answer = new JSONObject();
            answer.put("cookie", cookie);
            answer.put("imgBytes", picture(code));
            return answer;
        });
        cloud.publicRoute("POST", "/login/devicesecret", request -> {
            Account account = accounts.get(String.valueOf(request.json().getString("deviceId")));
            if (null == account || !account.device) {
                throw new CloudError(400, ERROR_ACCOUNT_NOT_EXIST, "no such device");
            }
            JSONObject answer = new JSONObject();
            answer.put("secret", account.password);
            return answer;
        });
        cloud.route("POST", "/logout", request -> {
            cloud.sessions.remove(request.headers.get("accesstoken"));
            return new JSONObject();
        });
        cloud.route("POST", "/keepalive", request -> {
            keepAlives.merge(cloud.account(request), 1, Integer::sum);
            return new JSONObject();
        });
        cloud.route("POST", "/appstate", request -> {
            appStates.put(cloud.account(request), request.json().getIntValue("state"));
            return new JSONObject();
        });
        cloud.route("POST", "/user/logintime", request -> {
            String time = request.json().getString("utcTime");
            for (Member member : members(cloud.account(request))) {
                member.lastLoginTime = time;
            }
            return new JSONObject();
        });
        cloud.route("GET", "/homes", request -> {
            String account = cloud.account(request);
            List<JSONObject> list = new ArrayList<>();
            for (Home home : homes.values()) {
                for (Member member : home.members) {
                    if (member.phone.equals(account)) {
                        JSONObject item = new JSONObject();
                        item.put("homeId", home.homeId);
                        item.put("name", home.name);
                        item.put("confirmStatus", member.confirmStatus);
                        list.add(item);
                    }
                }
            }
            return list("homes", list);
        });
        cloud.route("GET", "/home/users", request -> list("users", homeMembers(cloud.account(request), false)));
        cloud.route("GET", "/home/deviceusers", request -> list("users", homeMembers(cloud.account(request), true)));
        cloud.route("POST", "/home/invite/confirm", request -> {
            String account = cloud.account(request);
            String inviteId = request.json().getString("inviteId");
            for (Member member : members(account)) {
                if (member.confirmStatus == 1
                        && (account.equals(inviteId) || String.valueOf(member.userId).equals(inviteId))) {
                    member.confirmStatus = 0;
                    return new JSONObject();
                }
            }
            throw new CloudError(400, ERROR_NO_INVITATION, "no such invitation");
        });
        cloud.publicRoute("POST", "/user/register", request -> {
            JSONObject body = request.json();
            String email = body.getString("email");
            if (accounts.containsKey(body.getString("phone"))) {
                throw new CloudError(400, ERROR_ACCOUNT_OCCUPIED, "account taken");
            }
            for (Account other : accounts.values()) {
                if (null != email && email.equals(other.email)) {
                    throw new CloudError(400, ERROR_EMAIL_OCCUPIED, "email taken");
                }
            }
            checkPassword(body.getString("password"), null);
            Account account = add(body.getString("phone"), body.getString("password"));
            setInfo(account, body.getString("name"), email);
            return new JSONObject();
        });
        cloud.publicRoute("POST", "/user/password/sms", request -> {
            JSONObject body = request.json();
            Account account = existing(body.getString("account"));
            if (null == body.getString("language")) {
                throw new CloudError(400, ERROR_LANGUAGE_NULL, "no language");
            }
            sms.put(account.account, String.format("%06d", mRandom.nextInt(1000000)));
            return new JSONObject();
        });
        cloud.publicRoute("POST", "/user/password/validate", request -> {
            smsCode(request.json());
            return new JSONObject();
        });
        cloud.publicRoute("POST", "/user/password/reset", request -> {
            JSONObject body = request.json();
            Account account = smsCode(body);
            checkPassword(body.getString("newPassword"), account.password);
            account.password = body.getString("newPassword");
            sms.remove(account.account);
            return new JSONObject();
        });
        cloud.route("POST", "/user/password", request -> {
            JSONObject body = request.json();
            Account account = accounts.get(cloud.account(request));
            if (!account.account.equals(body.getString("account"))) {
                throw new CloudError(400, ERROR_ACCOUNT_NOT_EXIST, "not the account of the session");
            }
            if (!account.password.equals(body.getString("oldPassword"))) {
                throw new CloudError(400, ERROR_AUTH_FAILED, "wrong password");
            }
            checkPassword(body.getString("newPassword"), account.password);
            account.password = body.getString("newPassword");
            return new JSONObject();
        });
        cloud.route("POST", "/user/info", request -> {
            JSONObject body = request.json();
            Account account = accounts.get(cloud.account(request));
            setInfo(account, body.containsKey("name") ? body.getString("name") : account.name,
                    body.containsKey("email") ? body.getString("email") : account.email);
            return new JSONObject();
        });
        cloud.route("GET", "/user/current", request -> {
            Account account = accounts.get(cloud.account(request));
            JSONObject answer = new JSONObject();
            answer.put("phone", account.account);
            answer.put("name", account.name);
            answer.put("email", account.email);
            answer.put("roleType", members(account.account).get(0).roleType);
            return answer;
        });
        cloud.route("POST", "/user/cloudaccount", request -> {
            accounts.get(cloud.account(request)).cloudAccount = true;
            return new JSONObject();
        });
        cloud.route("POST", "/user/freelogin", request -> {
            freeLogins.add(cloud.account(request));
            return new JSONObject();
        });
        cloud.route("POST", "/home/invite", request -> {
            JSONObject body = request.json();
            String account = cloud.account(request);
            String phone = body.getString("phone");
            if (account.equals(phone)) {
                throw new CloudError(400, ERROR_CAN_NOT_INVITE_SELF, "can not invite self");
            }
            Home home = homeOf(account);
            for (Member member : home.members) {
                if (member.phone.equals(phone)) {
                    throw new CloudError(400, ERROR_CAN_NOT_BE_INVITED, "already a member");
                }
            }
            Account invited = accounts.get(phone);
            Member member = null == invited ? new Member() : member(invited, "member", 1);
            member.phone = phone;
            member.name = body.getString("name");
            member.roleType = "member";
            member.confirmStatus = 1;
            home.members.add(member);
            return inviteCode(member);
        });
        cloud.route("POST", "/home/invite/code", request -> {
            String phone = request.json().getString("phone");
            for (Member member : homeOf(cloud.account(request)).members) {
                if (member.phone.equals(phone) && member.confirmStatus == 1) {
                    return inviteCode(member);
                }
            }
            throw new CloudError(400, ERROR_NO_INVITATION, "no such invitation");
        });
        cloud.route("POST", "/home/invite/refuse", request -> {
            boolean refused = false;
            for (Home home : homes.values()) {
                for (Member member : home.members) {
                    if (member.phone.equals(cloud.account(request)) && member.confirmStatus == 1) {
                        refused |= home.members.remove(member);
                        inviteCodes.remove(member);
                    }
                }
            }
            if (!refused) {
                throw new CloudError(400, ERROR_NO_INVITATION, "no such invitation");
            }
            return new JSONObject();
        });
        cloud.route("GET", "/home/storage", request -> {
            Home home = homeOf(cloud.account(request));
            long level = home.usedBytes * 10000 / QUOTA_BYTES;
            JSONObject answer = new JSONObject();
            answer.put("id", home.homeId);
            answer.put("bucketCount", 1);
            answer.put("objectCount", home.objectCount);
            answer.put("quotaByte", QUOTA_BYTES);
            answer.put("spaceSizeByte", home.usedBytes);
            answer.put("quota", String.format("%.2fGB", QUOTA_BYTES / (double) (1L << 30)));
            answer.put("spaceSize", String.format("%.2fGB", home.usedBytes / (double) (1L << 30)));
            answer.put("consumedLevel", level < 8000 ? 0 : level < 9000 ? 1 : level < 9990 ? 2 : 3);
            return answer;
        });
        cloud.route("GET", "/home/provisioning", request -> {
            JSONObject answer = new JSONObject();
            answer.put("provisioning", homeOf(cloud.account(request)).provisioning);
            return answer;
        });
    }

    /** Removes a member from the owner's home and pushes it to the home's members and to it. */
    public void deleteMember(String owner, String account) {
        Home home = homeOf(owner);
        for (Member member : home.members) {
            if (member.phone.equals(account)) {
                home.members.remove(member);
                JSONObject body = new JSONObject();
                body.put("notifyType", "device".equals(member.roleType) ? "deviceUserDeleted" : "userDeleted");
                body.put("phone", account);
                body.put("roleType", member.roleType);
                pushToHome(home, "device".equals(member.roleType) ? "deviceUser" : "endUser", body);
                mCloud.push(account, "endUser", body);
            }
        }
    }

    /** Deactivates an account and pushes it to the members of its homes. */
    public void deactivate(String account) {
        accounts.get(account).active = false;
        JSONObject body = new JSONObject();
        body.put("notifyType", "userUpdated");
        body.put("phone", account);
        body.put("status", false);
        for (Home home : homes.values()) {
            if (home.members.stream().anyMatch(member -> member.phone.equals(account))) {
                pushToHome(home, "endUser", body);
            }
        }
    }

    /** Sets the provisioning service of the owner's home (null deletes it) and pushes the change. */
    public void setProvisioning(String owner, JSONObject provisioning) {
        Home home = homeOf(owner);
        JSONObject body = new JSONObject();
        body.put("eventType", null == provisioning ? 3 : null == home.provisioning ? 1 : 2);
        body.put("provisioning", null == provisioning ? home.provisioning : provisioning);
        home.provisioning = provisioning;
        pushToHome(home, "provisioning", body);
    }

    void pushToHome(Home home, String type, JSONObject body) {
        for (Member member : home.members) {
            mCloud.push(member.phone, type, body);
        }
    }

    private JSONObject inviteCode(Member member) {
        String code = String.format("%08d", mRandom.nextInt(100000000));
        inviteCodes.put(member, code);
        JSONObject answer = new JSONObject();
        answer.put("inviteCode", code);
        return answer;
    }

    private void setInfo(Account account, String name, String email) {
        account.name = name;
        account.email = email;
        for (Member member : members(account.account)) {
            member.name = name;
            member.email = email;
        }
    }

    private Account existing(String account) throws CloudError {
        Account existing = accounts.get(String.valueOf(account));
        if (null == existing) {
            throw new CloudError(400, ERROR_ACCOUNT_NOT_EXIST, "no such account");
        }
        return existing;
    }

    private Account smsCode(JSONObject body) throws CloudError {
        Account account = existing(body.getString("account"));
        String code = sms.get(account.account);
        if (null == code || !code.equals(body.getString("code"))) {
            throw new CloudError(400, ERROR_INVALID_SMS_CODE, "wrong code");
        }
        return account;
    }

    private static void checkPassword(String password, String oldPassword) throws CloudError {
        if (null == password || password.length() < 8) {
            throw new CloudError(400, ERROR_PASSWORD_TOO_SHORT, "password too short");
        }
        if (password.length() > 32) {
            throw new CloudError(400, ERROR_PASSWORD_TOO_LONG, "password too long");
        }
        if (password.equals(oldPassword)) {
            throw new CloudError(400, ERROR_PASSWORD_MATCHES_OLD, "password matches the old one");
        }
    }

    /** Registers an account and gives it a home of its own. */
    public synchronized Account add(String account, String password) {
        Account added = new Account();
        added.account = account;
        added.password = password;
        added.userId = mNextId++;
        accounts.put(account, added);
        Home home = new Home();
        home.homeId = mNextId++;
        home.name = account + "'s home";
        home.owner = account;
        homes.put(home.homeId, home);
        home.members.add(member(added, "owner", 0));
        return added;
    }

    /** Adds an account to the home of the owner, waiting for its confirmation. */
    public Member invite(String owner, String account) {
        Member member = member(accounts.get(account), "member", 1);
        homeOf(owner).members.add(member);
        return member;
    }

    /** Registers a device of the owner's home under its id in lower case, as the cloud keeps accounts. */
    public synchronized Account addDevice(String deviceId, String owner) {
        Account device = new Account();
        device.account = deviceId.toLowerCase(Locale.US);
        device.password = UUID.randomUUID().toString();
        device.device = true;
        device.userId = mNextId++;
        accounts.put(device.account, device);
        homeOf(owner).members.add(member(device, "device", 1));
        return device;
    }

    public Home homeOf(String owner) {
        for (Home home : homes.values()) {
            if (home.owner.equals(owner)) {
                return home;
            }
        }
        return null;
    }

    /** The memberships of an account, in all homes. */
    public List<Member> members(String account) {
        List<Member> list = new ArrayList<>();
        for (Home home : homes.values()) {
            for (Member member : home.members) {
                if (member.phone.equals(account)) {
                    list.add(member);
                }
            }
        }
        return list;
    }

    private List<Member> homeMembers(String account, boolean devices) {
        List<Member> list = new ArrayList<>();
        for (Home home : homes.values()) {
            boolean belongs = false;
            for (Member member : home.members) {
                belongs |= member.phone.equals(account);
            }
            for (Member member : belongs ? home.members : new ArrayList<Member>()) {
                if ("device".equals(member.roleType) == devices) {
                    list.add(member);
                }
            }
        }
        return list;
    }

    private static Member member(Account account, String roleType, int confirmStatus) {
        Member member = new Member();
        member.userId = account.userId;
        member.phone = account.account;
        member.name = account.name;
        member.email = account.email;
        member.roleType = roleType;
        member.confirmStatus = confirmStatus;
        return member;
    }

    private Account check(JSONObject body) throws CloudError {
        Account account = accounts.get(String.valueOf(body.getString("account")));
        if (null == account) {
            throw new CloudError(400, ERROR_ACCOUNT_NOT_EXIST, "no such account");
        }
        String verifyCode = body.getString("verifyCode");
        if (null != verifyCode) {
            String code = verifyCodes.remove(String.valueOf(body.getString("cookie")));
            if (!verifyCode.equals(code)) {
                throw new CloudError(400, ERROR_INVALID_VERIFY_CODE, "wrong verify code");
            }
        }
        if (!account.active) {
            throw new CloudError(400, ERROR_ACCOUNT_INACTIVE, "inactive account");
        }
        if (!account.password.equals(body.getString("password"))) {
            throw new CloudError(400, ERROR_AUTH_FAILED, "wrong password");
        }
        return account;
    }

    private JSONObject token(Account account) {
        String token = UUID.randomUUID().toString();
        mCloud.sessions.put(token, account.account);
        JSONObject answer = new JSONObject();
        answer.put("accessToken", token);
        answer.put("account", account.account);
        answer.put("expiresIn", 3600);
        return answer;
    }

    private static JSONObject list(String name, Object list) {
        JSONObject answer = new JSONObject();
        answer.put(name, list);
        return answer;
    }

    /** A PNG of the code drawn as seven-segment digits, dark on light. */
    private static byte[] picture(String code) {
        BufferedImage image = new BufferedImage(20 * code.length() + 10, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.setColor(Color.DARK_GRAY);
        int[][] bars = {{2, 0, 12, 3}, {13, 2, 3, 14}, {13, 18, 3, 14}, {2, 31, 12, 3}, {0, 18, 3, 14}, {0, 2, 3, 14},
            {2, 16, 12, 3}};
        for (int i = 0; i < code.length(); i++) {
            int segments = SEGMENTS[code.charAt(i) - '0'];
            for (int bar = 0; bar < bars.length; bar++) {
                if ((segments & (1 << bar)) != 0) {
                    graphics.fillRect(6 + 20 * i + bars[bar][0], 3 + bars[bar][1], bars[bar][2], bars[bar][3]);
                }
            }
        }
        graphics.dispose();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", output);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return output.toByteArray();
    }
}

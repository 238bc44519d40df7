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
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * The cloud stand-in's accounts, their sessions and homes: login with the cloud's error codes,
 * picture verify codes, device login secrets, keep-alive, app state, and the members of each home
 * with their invitations.
 */
public class Accounts {
    static final int ERROR_ACCOUNT_NOT_EXIST = 200203;
    static final int ERROR_AUTH_FAILED = 200208;
    static final int ERROR_ACCOUNT_INACTIVE = 200213;
    static final int ERROR_INVALID_VERIFY_CODE = 200246;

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
    }

    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final Map<Integer, Home> homes = new ConcurrentHashMap<>();
    /** Cookie to code of the verify-code pictures handed out. */
    public final Map<String, String> verifyCodes = new ConcurrentHashMap<>();
    /** Account to the last app state it reported. */
    public final Map<String, Integer> appStates = new ConcurrentHashMap<>();
    /** Account to the number of keep-alives it sent. */
    public final Map<String, Integer> keepAlives = new ConcurrentHashMap<>();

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
            throw new CloudError(400, 200251, "no such invitation");
        });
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

    /** Registers a device of the owner's home; it logs in with a secret of the cloud's. */
    public synchronized Account addDevice(String deviceId, String owner) {
        Account device = new Account();
        device.account = deviceId;
        device.password = UUID.randomUUID().toString();
        device.device = true;
        device.userId = mNextId++;
        accounts.put(deviceId, device);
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

/*
 * Keeps one shared AccountManager that holds the SDK's runtime settings, the role and area data
 * and the logged-in UserInfo, and keeps a per-device account history on disk. loginUser and
 * logoutUser stamp a user with the current time and a delete flag. updateUsers then loads the
 * stored list, merges the user by id or appends it, and persistUsers writes the list back. Reads
 * go through loadUsers, which collapses duplicate ids to the newest record; getUsers and
 * getSortedUsers also hide entries flagged as logged out. loginUser writes both the list file and
 * the separate last-user preference.
 */
package com.weltatra.android.sdk.data;

import com.weltatra.android.sdk.extra.WeltatraGameUserInfo;
import com.weltatra.android.sdk.util.CodecUtil;
import com.weltatra.android.sdk.util.FileUtil;
import com.weltatra.android.sdk.util.GeneralUtil;
import com.weltatra.android.sdk.util.PreferenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Process-wide holder of login state and the locally stored account list. The list is kept in the
 * file "weltatra_file_ul" as an encoded JSON array. The last logged-in user is kept in the
 * "weltatra_pfrfile_user_config" preferences.
 */
public class AccountManager {
    private static final String TAG = AccountManager.class.getSimpleName();
    /**
     * Shared instance, created lazily by getInstance and set to null by resetInstance before a new
     * one is built.
     */
    private static AccountManager instance;

    private String roleId;
    private String roleName;
    private int appId;
    private String appKey;
    private UserInfo currentUser;
    /**
     * Static, unlike the other settings, so setPackageName writes a class-wide value through this;
     * it survives resetInstance even though that method does not copy it.
     */
    private static String packageName = "";
    private int company;

    private int loginMode = 1;
    private boolean debugMode = false;
    private boolean showWelcomeToast = true;

    private int pendingCount = 0;
    private boolean firstLaunch = false;
    private long lastSubmitTime = 1464146650L;
    private int screenOrientation;
    private boolean switchAccountHidden = false;
    private boolean menuOnLeft = true;

    private boolean showLog = false;
    private int dockPosition = 2;
    private boolean logoButtonShown = false;
    private boolean welcomePending = false;
    private String lastLoginName;
    private String channel;
    private String userType = "1";

    public int getCompany() {
        return company;
    }

    public void setCompany(int company) {
        this.company = company;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    private String sessionId;

    public void setDockPosition(int dockPosition) {
        this.dockPosition = dockPosition;
    }

    /** 悬浮球初始停靠位置：1 左上，2 左下，3 右上，4 右下 */
    public int getDockPosition() {
        return dockPosition;
    }

    public boolean isMenuOnLeft() {
        return menuOnLeft;
    }

    public void setMenuOnLeft(boolean menuOnLeft) {
        this.menuOnLeft = menuOnLeft;
    }

    public boolean isLogoButtonShown() {
        return logoButtonShown;
    }

    public void setLogoButtonShown(boolean logoButtonShown) {
        this.logoButtonShown = logoButtonShown;
    }

    public boolean isWelcomePending() {
        return welcomePending;
    }

    public void setWelcomePending(boolean welcomePending) {
        this.welcomePending = welcomePending;
    }

    public boolean isShowWelcomeToast() {
        return showWelcomeToast;
    }

    public void setShowWelcomeToast(boolean showWelcomeToast) {
        this.showWelcomeToast = showWelcomeToast;
    }


    public long getLastSubmitTime() {
        return lastSubmitTime;
    }

    public void setLastSubmitTime(long lastSubmitTime) {
        this.lastSubmitTime = lastSubmitTime;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public UserInfo getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(UserInfo currentUser) {
        this.currentUser = currentUser;
    }

    public void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
    }

    public boolean isSwitchAccountHidden() {
        return switchAccountHidden;
    }

    public void setSwitchAccountHidden(boolean switchAccountHidden) {
        this.switchAccountHidden = switchAccountHidden;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isShowLog() {
        return showLog;
    }

    public void setShowLog(boolean showLog) {
        this.showLog = showLog;
    }

    /**
     * Builds a new WeltatraGameUserInfo from the current user's id, token, login name and avatar
     * URL on each call, so an object already returned does not follow later changes to
     * currentUser; returns null when no user is set.
     */
    public WeltatraGameUserInfo getUserInfo() {
        if (GeneralUtil.isNotNull(currentUser)) {
            return new WeltatraGameUserInfo(currentUser.getUserId(), currentUser.getToken(), currentUser.getLoginName(), currentUser.getAvatarUrl());
        }
        return null;
    }

    /**
     * This getter and those below return an empty string when no user is set; null values held by
     * a set user are passed through unchanged.
     */
    public String getUserId() {
        return GeneralUtil.isNotNull(currentUser) ? currentUser.getUserId() : "";
    }

    public String getMobile() {
        return GeneralUtil.isNotNull(currentUser) ? currentUser.getMobile() : "";
    }

    public String getLoginKey() {
        return GeneralUtil.isNotNull(currentUser) ? currentUser.getLoginKey() : "";
    }

    public String getUserToken() {
        return GeneralUtil.isNotNull(currentUser) ? currentUser.getToken() : "";
    }

    public String getNickname() {
        return GeneralUtil.isNotNull(currentUser) ? currentUser.getNickname() : "";
    }

    public String getLoginName() {
        return GeneralUtil.isNotNull(currentUser) ? currentUser.getLoginName() : "";
    }

    public String getLoginType() {
        return GeneralUtil.isNotNull(currentUser) ? currentUser.getLoginType() : "";
    }

    /**
     * Reads getCurrentUser() on the singleton rather than on this object, so a current user must
     * be set there; returns true only when its login type equals "0".
     */
    public boolean isGuest() {
        return AccountManager.getInstance().getCurrentUser().getLoginType()
                .equals("0") ? true : false;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    private String roleLevel;

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    private String areaId;
    private String areaName;
    private String sign;
    private boolean verified = false;
    private String extraInfo = "";

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Orders UserInfo by update time, newest first: for times 200 and 100, compareLoginTime
     * returns -1, so the 200 entry sorts ahead. Equal times give 0, and Collections.sort is
     * stable, so such entries keep their loaded order. It is a raw Comparator, so compare casts
     * both arguments and a non-UserInfo element fails with a ClassCastException.
     */
    class LoginTimeComparator implements Comparator {

        public int compareLoginTime(UserInfo a, UserInfo b) {
            long time1 = a.getUpdateTime();
            long time2 = b.getUpdateTime();
            if (time1 == time2) {
                return 0;
            }
            return time1 > time2 ? -1 : 1;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareLoginTime((UserInfo) lhs, (UserInfo) rhs);
        }

    }

    /**
     * Logged in means a current user with a non-empty id, because getUserId yields "" when there
     * is no user.
     */
    public boolean isLoggedIn() {
        return GeneralUtil.isNotEmpty(getUserId());
    }

    /**
     * Clears only the in-memory user; the saved last user and the account list file keep their
     * data.
     */
    public void clearCurrentUser() {
        currentUser = null;
    }

    /**
     * Returns whether a user was already logged in before this call, so the check has to run
     * before setCurrentUser replaces the user. mergeUser only overwrites a stored entry when the
     * incoming time is strictly newer. Clearing the delete flag and stamping the current time
     * therefore replace any older record for the same id, and a logged-out account shows up in
     * getUsers again.
     */
    public boolean loginUser(UserInfo user) {
        // 判断当前是否有已登录的用户
        boolean hasUserLogined = false;
        if (isLoggedIn()) {
            hasUserLogined = true;
        }
        user.setDeleteFlag("0");
        // 记录登录时间
        user.setUpdateTime(new Date().getTime());
        setCurrentUser(user);
        saveLastUser(user);
        // Deletion is off here, so entries flagged as logged out stay in the file.
        updateUsers(user, false);
        return hasUserLogined;
    }

    /**
     * Flags the user as logged out with a fresh time so the merge takes effect, then persists with
     * deletion on, which prunes flagged entries from the file within the limits of persistUsers.
     * It leaves currentUser and the saved last user untouched.
     */
    public void logoutUser(UserInfo user) {
        user.setDeleteFlag("1");
        user.setUpdateTime(new Date().getTime());
        updateUsers(user, true);
    }

    /**
     * Sorts the already filtered list from getUsers; an empty list is returned as it is.
     */
    public ArrayList<UserInfo> getSortedUsers() {
        ArrayList<UserInfo> sortedUsers = getUsers();
        if (GeneralUtil.isNotEmpty(sortedUsers)) {
            // 按最近登录时间排序
            Collections.sort(sortedUsers, new LoginTimeComparator());
        }
        return sortedUsers;
    }

    /**
     * Has a side effect: the file is rewritten with the deduplicated list from loadUsers, with
     * deletion off, so logged-out entries stay on disk. Those entries are only dropped from the
     * returned list, so callers see active accounts while the file keeps the flags.
     */
    public ArrayList<UserInfo> getUsers() {
        ArrayList<UserInfo> users = loadUsers();
        // 保存数据
        persistUsers(users, false);
        // 清理退出账户的数据并返回
        removeLoggedOut(users);
        return users;
    }

    /**
     * Searches the deduplicated list without checking the delete flag, so it can also return a
     * logged-out account; returns null when no stored id equals userId. Each stored user needs a
     * non-null id for the equals call.
     */
    public UserInfo findUserById(String userId) {
        ArrayList<UserInfo> users = loadUsers();
        if (GeneralUtil.isNotEmpty(users)) {
            for (int i = 0; i < users.size(); i++) {
                UserInfo u = users.get(i);
                if (u.getUserId().equals(userId)) {
                    return u;
                }
            }
        }
        return null;
    }

    /**
     * Creates the instance on first use, and again after resetInstance has set it to null.
     */
    public static AccountManager getInstance() {
        if (GeneralUtil.isNull(instance)) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * Replaces the singleton with a fresh one. It carries over the app id, app key, company, screen
     * orientation, the switch-account setting, the log setting, the logo button flag, the menu side
     * and channel.
     * Agreement is forced to false, the current user is cleared, and every other field goes back
     * to its default. With no prior instance, the local defaults are applied.
     */
    public static void resetInstance() {
        int appId = 0;
        String appKey = null;
        int company = 0;
        int screenOrientation = 0;
        boolean switchAccountHidden = false;
        boolean showLog = false;
        boolean logoButtonShown = false;
        boolean menuOnLeft = true;
        String channel = null;

        if (instance != null) {
            appId = instance.getAppId();
            appKey = instance.getAppKey();
            company = instance.getCompany();
            screenOrientation = instance.getScreenOrientation();
            switchAccountHidden = instance.isSwitchAccountHidden();
            showLog = instance.isShowLog();
            logoButtonShown = instance.isLogoButtonShown();
            menuOnLeft = instance.isMenuOnLeft();
            channel = instance.getChannel();
        }
        // Nulling the field makes the first getInstance() below build the new object, and each
        // later call in this method returns that same object.
        instance = null;
        getInstance().setAppId(appId);
        getInstance().setAppKey(appKey);
        getInstance().setCompany(company);
        getInstance().setScreenOrientation(screenOrientation);
        getInstance().setMenuOnLeft(menuOnLeft);
        getInstance().setWelcomePending(false);
        getInstance().setSwitchAccountHidden(switchAccountHidden);
        getInstance().setLogoButtonShown(logoButtonShown);
        getInstance().setShowLog(showLog);
        getInstance().setCurrentUser(null);
        getInstance().setChannel(channel);
    }

    // -------------------------------- UserInfo ----------------------------

    // 读取最后一次登陆的用户
    public UserInfo loadLastUser() {
        UserInfo u = null;
        String us = CodecUtil.decodeSafe(PreferenceStore
                .openPreferences("weltatra_pfrfile_user_config")
                .getString("WELTATRA_KEY_LASTLOGINEDUSERINFO"));
        if (GeneralUtil.isNotEmpty(us)) {
            u = new UserInfo(us);
        }
        return u;
    }

    // 清除最后一次登陆的用户
    public void clearLastUser() {
        PreferenceStore
                .openPreferences("weltatra_pfrfile_user_config")
                .putString("WELTATRA_KEY_LASTLOGINEDUSERINFO", "");
    }

    // 保存用户登录信息
    public void saveLastUser(UserInfo userInfo) {
        PreferenceStore
                .openPreferences("weltatra_pfrfile_user_config")
                .putString(
                        "WELTATRA_KEY_LASTLOGINEDUSERINFO",
                        CodecUtil.encodeSafe(GeneralUtil.isNull(userInfo) ? ""
                                : userInfo.toString()));
    }

    // 更新用户list集合的数据
    private void updateUsers(UserInfo user, boolean isDeleted) {
        ArrayList<UserInfo> users = loadUsers();
        if (GeneralUtil.isNotEmpty(users)) {
            // 覆盖原来的账户数据
            if (!mergeUser(users, user)) {
                users.add(user);
            }
        } else {
            // loadUsers never returns null, so the empty list can take the user directly.
            users.add(user);
        }
        persistUsers(users, isDeleted);
    }

    /**
     * Returns true when an entry with the same id exists, even when its time is not older, so the
     * caller does not append a duplicate. Only the first matching entry is checked, and only the
     * fields listed below are copied; other values, such as the one getLoginKey reads, keep their
     * stored state. Example: a stored time of 100 with an incoming 150 copies the fields, while an
     * incoming 100 or 90 leaves the entry as it is.
     */
    private boolean mergeUser(ArrayList<UserInfo> users, UserInfo user) {
        boolean hasExistedUserInfo = false;
        if (GeneralUtil.isNotEmpty(users)) {
            for (int i = 0; i < users.size(); i++) {
                UserInfo u = users.get(i);
                if (u.getUserId().equals(user.getUserId())) {
                    // 只有更新时间较新的登录信息才会覆盖原数据
                    if (user.getUpdateTime() > u.getUpdateTime()) {
                        u.setUserCode(user.getUserCode());
                        u.setAvatarUrl(user.getAvatarUrl());
                        u.setLoginType(user.getLoginType());
                        u.setNickname(user.getNickname());
                        u.setToken(user.getToken());
                        u.setUserDesc(user.getUserDesc());
                        u.setClearPasswordFlag(user.getClearPasswordFlag());
                        u.setUpdateTime(user.getUpdateTime());
                        u.setDeleteFlag(user.getDeleteFlag());
                        u.setAutoAssign(user.getAutoAssign());
                        u.setPassword(user.getPassword());
                        u.setUpdatePasswordFlag(user.getUpdatePasswordFlag());
                        u.setUpdateEmailFlag(user.getUpdateEmailFlag());
                        u.setMobile(user.getMobile());
                        u.setLoginName(user.getLoginName());
                        u.setPwdFlag(user.getPwdFlag());
                    }
                    hasExistedUserInfo = true;
                    break;
                }
            }
        }
        return hasExistedUserInfo;
    }

    // 移除已退出的账号信息
    private void removeLoggedOut(ArrayList<UserInfo> users) {
        ArrayList<UserInfo> deleteLogoutUser = new ArrayList<UserInfo>();
        if (GeneralUtil.isNotEmpty(users)) {
            for (int i = 0; i < users.size(); i++) {
                UserInfo u = users.get(i);
                if ("1".equals(u.getDeleteFlag())) {
                    deleteLogoutUser.add(u);
                }
            }
            if (deleteLogoutUser.size() > 0) {
                users.removeAll(deleteLogoutUser);
            }
        }
    }

    /**
     * Returns one entry per user id, in HashMap iteration order rather than file order, which is
     * why getSortedUsers sorts afterwards. Example: stored entries for id A with times 5 and 9 and
     * for B with time 3 yield A at time 9 and B.
     */
    private ArrayList<UserInfo> loadUsers() {
        ArrayList<UserInfo> result = new ArrayList<UserInfo>();
        // userStr holds the full path of the list file, not user data.
        String userStr = FileUtil.getFilesDirPath().concat(
                "weltatra_file_ul");
        // 1.解析出加密后的文档数据
        ArrayList<UserInfo> users = parseUsers(userStr);
        // 2.按用户id去重，保留更新时间最新的数据
        HashMap<String, UserInfo> latestUserMap = new HashMap<String, UserInfo>();
        this.putLatestUsers(latestUserMap, users);
        // 3.将HashMap中的数据转为列表返回
        for (UserInfo u : latestUserMap.values()) {
            result.add(u);
        }
        return result;
    }

    // 将list中封装的数据put到HashMap中
    private void putLatestUsers(HashMap<String, UserInfo> map,
                                ArrayList<UserInfo> list) {
        if (GeneralUtil.isNotEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                UserInfo u = list.get(i);
                String key = u.getUserId();
                if (map.containsKey(key)) {
                    UserInfo u1 = map.get(key);
                    // 保留更新时间最新的数据
                    if (u.getUpdateTime() > u1.getUpdateTime()) {
                        map.put(key, u);
                    }
                } else {
                    map.put(key, u);
                }
            }
        }
    }

    // 解析出加密后的文档数据
    private ArrayList<UserInfo> parseUsers(String fileName) {
        ArrayList<UserInfo> userslist = new ArrayList<UserInfo>();
        String encodingUserList = CodecUtil
                .decodeSafe(FileUtil.readFileText(fileName));
        if (GeneralUtil.isNotEmpty(encodingUserList)) {
            try {
                JSONArray jArray = new JSONArray(encodingUserList);
                if (GeneralUtil.isNotNull(jArray) && jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        userslist.add(new UserInfo(jArray.getJSONObject(i)));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userslist;
    }

    // 清理退出用户，保存用户登录信息集合
    private void persistUsers(ArrayList<UserInfo> users, boolean isDelete) {
        if (isDelete && GeneralUtil.isNotEmpty(users)) {
            // 清除所有标识为deleteFlag==1
            ArrayList<UserInfo> deleteLogoutUser = new ArrayList<UserInfo>();
            for (int i = 0; i < users.size(); i++) {
                UserInfo u = users.get(i);
                // 执行清理操作的时候,deleteflag为1的账号需要执行删除操作
                if ("1".equals(u.getDeleteFlag())
                        && !"1".equals(u.getAutoAssign())
                        && !"0".equals(u.getUpdateEmailFlag())
                        && !"0".equals(u.getUpdatePasswordFlag())) {
                    deleteLogoutUser.add(u);
                }
            }
            if (GeneralUtil.isNotEmpty(deleteLogoutUser)) {
                users.removeAll(deleteLogoutUser);
            }
        }
        try {
            if (GeneralUtil.isNotEmpty(users)) {
                // parseUsers reads this text back with JSONArray, and the list's toString brackets
                // the users' toString output joined by commas, so each user's toString has to
                // produce a JSON object.
                FileUtil.saveBytesToFile(CodecUtil.encodeSafe(users.toString()),
                        FileUtil.getFilesDirPath(),
                        "weltatra_file_ul");
            } else {
                // An empty list writes a plain empty string, not an encoded empty array.
                FileUtil.saveBytesToFile(
                        "", FileUtil.getFilesDirPath(),
                        "weltatra_file_ul");
            }
        } catch (Exception e) {
            // Write failures are only printed, so callers get no signal.
            e.printStackTrace();
        }
    }

}

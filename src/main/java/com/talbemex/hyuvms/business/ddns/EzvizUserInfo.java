package com.talbemex.hyuvms.business.ddns;

/**
 * The signed-in cloud account as the account screen shows it.
 */
public class EzvizUserInfo {
    private final String username;
    private final String nickname;
    private final String areaDomain;
    private final String avatarUrl;

    public EzvizUserInfo(String username, String nickname, String areaDomain, String avatarUrl) {
        this.username = username;
        this.nickname = nickname;
        this.areaDomain = areaDomain;
        this.avatarUrl = avatarUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAreaDomain() {
        return areaDomain;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}

// Stand-in for the cloud account SDK's user info bean (com.videogo): the signed-in account.
package com.videogo.openapi.bean;

public class EZUserInfo {
    private final String username, nickname, areaDomain, avatarUrl;

    public EZUserInfo(String username, String nickname, String areaDomain, String avatarUrl) {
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

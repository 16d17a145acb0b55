/*
 * Describes one user's profile fields together with two points-and-ranking sets, one kept under
 * the Week fields and one under the All fields, each pairing a points string with a nested
 * Ranking. All values, points and ranks included, are strings, so callers must parse them before
 * doing arithmetic or comparisons. rankingWeek and rankingAll are independent Ranking objects and
 * stay null when never set.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

/**
 * 积分和排行 ny + home
 * 
 *
 */
public class PointsRanking implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * userId is a String here, unlike the int IDs in other models of this package, so comparisons
     * must use equals rather than ==.
     */
    private String userId;
    private String userName;
    private String userNick;
    private String userSex;
    private String userCity;
    private String userAvatar;
    /**
     * Three avatar strings are stored side by side; none falls back to another when it is null.
     */
    private String userAvatarSmall;
    private String userAvatarThumb;

    /**
     * user ny 和 ny right
     */
    private String pointsWeek;
    private Ranking rankingWeek;

    /**
     * user home 和 home right
     */
    private String pointsAll;
    private Ranking rankingAll;


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserNick() {
        return userNick;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public String getUserSex() {
        return userSex;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public String getUserCity() {
        return userCity;
    }

    public void setUserCity(String userCity) {
        this.userCity = userCity;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserAvatarSmall() {
        return userAvatarSmall;
    }

    public void setUserAvatarSmall(String userAvatarSmall) {
        this.userAvatarSmall = userAvatarSmall;
    }

    public String getUserAvatarThumb() {
        return userAvatarThumb;
    }

    public void setUserAvatarThumb(String userAvatarThumb) {
        this.userAvatarThumb = userAvatarThumb;
    }

    public String getPointsWeek() {
        return pointsWeek;
    }

    public void setPointsWeek(String pointsWeek) {
        this.pointsWeek = pointsWeek;
    }

    public Ranking getRankingWeek() {
        return rankingWeek;
    }

    public void setRankingWeek(Ranking rankingWeek) {
        this.rankingWeek = rankingWeek;
    }

    public String getPointsAll() {
        return pointsAll;
    }

    public void setPointsAll(String pointsAll) {
        this.pointsAll = pointsAll;
    }

    public Ranking getRankingAll() {
        return rankingAll;
    }

    public void setRankingAll(Ranking rankingAll) {
        this.rankingAll = rankingAll;
    }

    /**
     * Static nested class, so it holds no reference to an outer PointsRanking and can be
     * serialized on its own; its own serialVersionUID versions it independently.
     */
    public static class Ranking implements Serializable {
        private static final long serialVersionUID = 1L;
        private String rankingFriends;
        private String rankingCity;
        /**
         * This rankingAll is a single rank string inside a Ranking, not the outer rankingAll
         * field, which holds a whole Ranking object.
         */
        private String rankingAll;

        public String getRankingFriends() {
            return rankingFriends;
        }

        public void setRankingFriends(String rankingFriends) {
            this.rankingFriends = rankingFriends;
        }

        public String getRankingCity() {
            return rankingCity;
        }

        public void setRankingCity(String rankingCity) {
            this.rankingCity = rankingCity;
        }

        public String getRankingAll() {
            return rankingAll;
        }

        public void setRankingAll(String rankingAll) {
            this.rankingAll = rankingAll;
        }

    }
}

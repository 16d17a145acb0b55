/*
 * Holds a list of friend entries, each naming a friend by a target value plus either local account
 * fields or source fields from an outside network, and carrying a checked flag for selection. The
 * outer class only stores and returns the list. The entry's own equals decides when two entries
 * denote the same friend, so list operations that rely on equals, such as contains, indexOf or
 * remove, follow its rules.
 */
package com.taldenix.android.nativeapp.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 好友model
 * 
 *
 */
public class RecentWithFriends implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Stored and returned by reference, so edits to the returned list change this object's state.
     */
    private List<RecentWithFriend> recentWithFriendList;

    public static class RecentWithFriend implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * source and source_id identify the friend on an outside network; taldenix_user_id and
         * taldenix_nick identify the local account.
         */
        private String source;

        private String taldenix_user_id;
        private String taldenix_nick;
        private String taldenix_avatar;

        private String source_nick;
        private String source_id;

        /**
         * equals branches on this value: the literal taldenix selects the local-account rule, and
         * any other value selects the source-only rule.
         */
        private String target;

        /**
         * 是否被选中
         */
        private boolean checked;

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getTaldenix_user_id() {
            return taldenix_user_id;
        }

        public void setTaldenix_user_id(String taldenix_user_id) {
            this.taldenix_user_id = taldenix_user_id;
        }

        public String getTaldenix_nick() {
            return taldenix_nick;
        }

        public void setTaldenix_nick(String taldenix_nick) {
            this.taldenix_nick = taldenix_nick;
        }

        public String getTaldenix_avatar() {
            return taldenix_avatar;
        }

        public void setTaldenix_avatar(String taldenix_avatar) {
            this.taldenix_avatar = taldenix_avatar;
        }

        public String getSource_nick() {
            return source_nick;
        }

        public void setSource_nick(String source_nick) {
            this.source_nick = source_nick;
        }

        public String getSource_id() {
            return source_id;
        }

        public void setSource_id(String source_id) {
            this.source_id = source_id;
        }

        public String getTarget() {
            return target;
        }

        public void setTarget(String target) {
            this.target = target;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) return false;
            // The identity check runs before the target test, so an entry with an empty target
            // equals itself but no other entry.
            if (o == this) return true;
            if (!(o instanceof RecentWithFriend)) return false;
            RecentWithFriend rwf = (RecentWithFriend) o;

            // target 必须非空且相同
            if (TextUtils.isEmpty(this.target) ||
                    TextUtils.isEmpty(rwf.getTarget()) ||
                    !rwf.getTarget().equals(this.target))
                return false;

            // Reached only when both targets are non-empty and equal. For taldenix the local user
            // ID and nick must match, compared with TextUtils.equals so two nulls count as equal;
            // source_id and source are compared as well only when all four are non-empty on both
            // sides. Example: A and B share ID and nick, A has source s1 and B none, so they are
            // equal; with sources s1 and s2 they differ. Any other target matches on source_id and
            // source alone and is unequal when either entry lacks one.
            if (this.target.equals("taldenix")) {
                // 街旁用户, 比较街旁用户信息, 有源信息时一并比较
                if (TextUtils.isEmpty(this.source_id) ||
                        TextUtils.isEmpty(rwf.getSource_id()) ||
                        TextUtils.isEmpty(this.source) ||
                        TextUtils.isEmpty(rwf.getSource()))
                    return TextUtils.equals(rwf.getTaldenix_user_id(), this.taldenix_user_id) &&
                            TextUtils.equals(rwf.getTaldenix_nick(), this.taldenix_nick);
                else
                    return TextUtils.equals(rwf.getTaldenix_user_id(), this.taldenix_user_id) &&
                            TextUtils.equals(rwf.getTaldenix_nick(), this.taldenix_nick) &&
                            rwf.getSource_id().equals(this.source_id) &&
                            rwf.getSource().equals(this.source);
            } else {
                // 其他SNS情况, 只匹配对方的源信息
                if (TextUtils.isEmpty(this.source_id) ||
                        TextUtils.isEmpty(rwf.getSource_id()) ||
                        TextUtils.isEmpty(this.source) ||
                        TextUtils.isEmpty(rwf.getSource()))
                    return false;
                else
                    return rwf.getSource_id().equals(this.source_id) &&
                            rwf.getSource().equals(this.source);
            }
        }
    }

    /**
     * Returns the stored list itself, which is null until setRecentWithFriendList is called.
     */
    public List<RecentWithFriend> getRecentWithFriendList() {
        return recentWithFriendList;
    }

    public void setRecentWithFriendList(List<RecentWithFriend> recentWithFriendList) {
        this.recentWithFriendList = recentWithFriendList;
    }

}

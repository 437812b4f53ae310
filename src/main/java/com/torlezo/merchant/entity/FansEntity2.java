/*
 * Holds one page of followers: count is the total as text, and list holds the entries on this
 * page, each wrapping a user with nickname, id and header.
 */
package com.torlezo.merchant.entity;

import java.util.List;

/**
 * One page of the users following the merchant, with their total count.
 */
public class FansEntity2 {

    private String count;
    private List<ListEntity> list;

    public String getCount() {
        return count;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        private UserEntity user;

        public UserEntity getUser() {
            return user;
        }
    }

    /**
     * Also reused by TuiGuangEntity.ListEntity for its user.
     */
    public static class UserEntity {
        private String nickname;
        private String user_id;
        private String header;

        public String getNickname() {
            return nickname;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getHeader() {
            return header;
        }
    }
}

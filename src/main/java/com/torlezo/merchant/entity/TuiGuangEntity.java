package com.torlezo.merchant.entity;

import java.util.List;

/**
 * One page of the merchant's promoters, with their total count and the merchant's sub code.
 */
public class TuiGuangEntity {

    private String sub;
    private String count;
    private List<ListEntity> list;

    public String getSub() {
        return sub;
    }

    public String getCount() {
        return count;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        private String user_id;
        private String created_at;
        private UserEntity user;

        public String getUser_id() {
            return user_id;
        }

        public String getCreated_at() {
            return created_at;
        }

        public UserEntity getUser() {
            return user;
        }
    }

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

/*
 * Holds one page of promoters. sub is the merchant's own code, count is the total as text, and
 * each entry gives the promoter's id, when it was added and the user details shared with
 * FansEntity2.
 */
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
        private FansEntity2.UserEntity user;

        public String getUser_id() {
            return user_id;
        }

        public String getCreated_at() {
            return created_at;
        }

        public FansEntity2.UserEntity getUser() {
            return user;
        }
    }
}

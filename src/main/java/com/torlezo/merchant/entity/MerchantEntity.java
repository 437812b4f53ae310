/*
 * Holds the merchant's profile on two levels. The account fields user_id and integral sit at the
 * top, and the shop's own fields sit under union, so callers reach the shop's name or logo only
 * through getUnion().
 */
package com.torlezo.merchant.entity;

/**
 * Merchant profile from union/profile/get; also cached as raw JSON under "key_merchant".
 */
public class MerchantEntity {

    private String user_id;
    private String integral;
    private UnionEntity union;

    public String getUser_id() {
        return user_id;
    }

    public String getIntegral() {
        return integral;
    }

    public UnionEntity getUnion() {
        return union;
    }

    /**
     * The shop itself: id, name, logo url, discount rate and notice text.
     */
    public static class UnionEntity {
        private String id;
        private String name;
        private String logo;
        /**
         * rate and notice are kept as raw text; nothing here converts rate to a number.
         */
        private String rate;
        private String notice;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
        }

        public String getRate() {
            return rate;
        }

        public String getNotice() {
            return notice;
        }
    }
}

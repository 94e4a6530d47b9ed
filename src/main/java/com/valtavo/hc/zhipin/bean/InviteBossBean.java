/*
 * Data model of the interview invitation list, with data holding one inner list of invitations per
 * status group. Each DataBean is one invitation. It carries a JdBean for the job and an RsBean for
 * the resume, and both of these point to a UserBean. The nested beans implement Serializable, so
 * one invitation can be serialized on its own together with its job, resume and users. The outer
 * bean does not implement Serializable.
 */
package com.valtavo.hc.zhipin.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 面试邀请列表 (invite_info), data 按状态分为三组: 0 未处理, 1 处理中, 2 已结束
 */
public class InviteBossBean {

    /**
     * Stays null until set, so code reading it must check before iterating the groups.
     */
    private List<List<DataBean>> data;

    public List<List<DataBean>> getData() {
        return data;
    }

    public void setData(List<List<DataBean>> data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {

        /**
         * Each nested bean fixes its serialVersionUID at 1, so serialized copies stay readable
         * while the fields remain compatible.
         */
        private static final long serialVersionUID = 1L;

        /**
         * The invitation's state, the value by which the outer list groups the invitations.
         */
        private int status;
        private int feedback;
        private String feedbackWord;
        /**
         * The three times are kept as the strings received; nothing here parses or compares them.
         */
        private String created_at;
        private String updated_at;
        private String running_time;
        private JdBean jd;
        private RsBean rs;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getFeedback() {
            return feedback;
        }

        public void setFeedback(int feedback) {
            this.feedback = feedback;
        }

        public String getFeedbackWord() {
            return feedbackWord;
        }

        public void setFeedbackWord(String feedbackWord) {
            this.feedbackWord = feedbackWord;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }

        public String getRunning_time() {
            return running_time;
        }

        public void setRunning_time(String running_time) {
            this.running_time = running_time;
        }

        public JdBean getJd() {
            return jd;
        }

        public void setJd(JdBean jd) {
            this.jd = jd;
        }

        public RsBean getRs() {
            return rs;
        }

        public void setRs(RsBean rs) {
            this.rs = rs;
        }

        public static class JdBean implements Serializable {

            private static final long serialVersionUID = 1L;

            /**
             * The job id is an int while RsBean's id is a String, so any code comparing or passing
             * them across must convert one of them.
             */
            private int id;
            private String title;
            private String work_year;
            private String education;
            private String city;
            /**
             * JdBean and RsBean share UserBean, so the user of a job and the user of a resume
             * carry the same three fields: avatar, name and highest_edu.
             */
            private UserBean user;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getWork_year() {
                return work_year;
            }

            public void setWork_year(String work_year) {
                this.work_year = work_year;
            }

            public String getEducation() {
                return education;
            }

            public void setEducation(String education) {
                this.education = education;
            }

            public String getCity() {
                return city;
            }

            public void setCity(String city) {
                this.city = city;
            }

            public UserBean getUser() {
                return user;
            }

            public void setUser(UserBean user) {
                this.user = user;
            }
        }

        public static class RsBean implements Serializable {

            private static final long serialVersionUID = 1L;

            private String id;
            private String work_year;
            private String city;
            private UserBean user;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getWork_year() {
                return work_year;
            }

            public void setWork_year(String work_year) {
                this.work_year = work_year;
            }

            public String getCity() {
                return city;
            }

            public void setCity(String city) {
                this.city = city;
            }

            public UserBean getUser() {
                return user;
            }

            public void setUser(UserBean user) {
                this.user = user;
            }
        }

        public static class UserBean implements Serializable {

            private static final long serialVersionUID = 1L;

            private String avatar;
            private String name;
            private String highest_edu;

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getHighest_edu() {
                return highest_edu;
            }

            public void setHighest_edu(String highest_edu) {
                this.highest_edu = highest_edu;
            }
        }
    }
}

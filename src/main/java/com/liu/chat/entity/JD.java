/*
 * Serializable holder for one attachment: a job posting's details and a résumé's fields, kept side
 * by side in one object. ChatMsg holds it in its jd field. It has no logic beyond its setters, its
 * getters and a toString that writes the fields as a JSON-style object string.
 */
package com.liu.chat.entity;

import java.io.Serializable;

public class JD implements Serializable {
    /**
     * A plain int, so an id that was never set reads as 0. toString writes it inside quotes, like
     * the string fields.
     */
    private int jdId;
    private String avatar;
    private String name;
    /**
     * Has a getter and a setter, but unlike every other field it is not written by toString.
     */
    private String cpName;
    //以下为简历信息
    private String rsName;
    private String rsSalary;
    private String rsAvatar;
    private String rsCity;
    private String rsWork_year;
    private String rsEdu;
    private String rsSummary;
    private String rsSex;
    //以下为职位详情
    private String category;
    private String salary;
    private String title;
    private String city;
    private String workYear;
    private String education;
    private String bossTitle;
    private String subCpName;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSalary() {
        return salary;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getWorkYear() {
        return workYear;
    }

    public void setWorkYear(String workYear) {
        this.workYear = workYear;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getBossTitle() {
        return bossTitle;
    }

    public void setBossTitle(String bossTitle) {
        this.bossTitle = bossTitle;
    }

    public String getSubCpName() {
        return subCpName;
    }

    public void setSubCpName(String subCpName) {
        this.subCpName = subCpName;
    }

    public int getJdId() {
        return jdId;
    }

    public void setJdId(int jdId) {
        this.jdId = jdId;
    }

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

    public String getCpName() {
        return cpName;
    }

    public void setCpName(String cpName) {
        this.cpName = cpName;
    }

    public String getRsName() {
        return rsName;
    }

    public void setRsName(String rsName) {
        this.rsName = rsName;
    }

    public String getRsSalary() {
        return rsSalary;
    }

    public void setRsSalary(String rsSalary) {
        this.rsSalary = rsSalary;
    }

    public String getRsAvatar() {
        return rsAvatar;
    }

    public void setRsAvatar(String rsAvatar) {
        this.rsAvatar = rsAvatar;
    }

    public String getRsCity() {
        return rsCity;
    }

    public void setRsCity(String rsCity) {
        this.rsCity = rsCity;
    }

    public String getRsWork_year() {
        return rsWork_year;
    }

    public void setRsWork_year(String rsWork_year) {
        this.rsWork_year = rsWork_year;
    }

    public String getRsEdu() {
        return rsEdu;
    }

    public void setRsEdu(String rsEdu) {
        this.rsEdu = rsEdu;
    }

    public String getRsSummary() {
        return rsSummary;
    }

    public void setRsSummary(String rsSummary) {
        this.rsSummary = rsSummary;
    }

    public String getRsSex() {
        return rsSex;
    }

    public void setRsSex(String rsSex) {
        this.rsSex = rsSex;
    }

    @Override
    public String toString() {
        // Builds the string by plain concatenation in a fixed order: the eight rs fields, then
        // jdId and the eight job fields, then avatar and name last. The separators vary between
        // "," and ", ", which JSON treats alike because whitespace between members is ignored. For
        // example, jdId 7 and a null title give "jdId":"7", "title":"null".
        return "{\"rsName\":\"" + rsName + "\"," +
                "\"rsSalary\":\"" + rsSalary + "\"," +
                "\"rsAvatar\":\"" + rsAvatar + "\"," +
                "\"rsCity\":\"" + rsCity + "\"," +
                "\"rsWork_year\":\"" + rsWork_year + "\"," +
                "\"rsEdu\":\"" + rsEdu + "\"," +
                "\"rsSummary\":\"" + rsSummary + "\"," +
                "\"rsSex\":\"" + rsSex + "\"," +

                "\"jdId\":\"" + jdId + "\", " +
                "\"category\":\"" + category + "\", " +
                "\"salary\":\"" + salary + "\", " +
                "\"title\":\"" + title + "\", " +
                "\"city\":\"" + city + "\", " +
                "\"workYear\":\"" + workYear + "\", " +
                "\"education\":\"" + education + "\", " +
                "\"bossTitle\":\"" + bossTitle + "\", " +
                "\"subCpName\":\"" + subCpName + "\"," +
                "\"avatar\":\"" + avatar + "\" ," +
                "\"name\":\"" + name + "\"}";
    }
}

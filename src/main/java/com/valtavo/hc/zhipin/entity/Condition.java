/*
 * Holds search filter values: a key string plus subcategory, education, experience and salary ids,
 * each read and written through plain getters and setters.
 */
package com.valtavo.hc.zhipin.entity;

public class Condition {

    /**
     * Stays null, and the int ids stay 0, until a setter runs, so readers see 0 for any filter
     * that was never set.
     */
    private String key;
    private int subCategoryId;

    private int educationId;
    private int experienceId;
    private int salaryId;

    public int getSalaryId() {
        return salaryId;
    }

    public void setSalaryId(int salaryId) {
        this.salaryId = salaryId;
    }

    public int getExperienceId() {
        return experienceId;
    }

    public void setExperienceId(int experienceId) {
        this.experienceId = experienceId;
    }

    public int getEducationId() {
        return educationId;
    }

    public void setEducationId(int educationId) {
        this.educationId = educationId;
    }

    public int getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(int subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}

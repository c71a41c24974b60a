package com.belnolix.devicelib.base.entity;

/**
 * Body data of a user that devices are configured with.
 */
public class BaseUserInfo {
    /**
     * 体重 kg
     */
    private float weight;
    /**
     * 年龄
     */
    private int age;
    /**
     * 身高 cm
     */
    private int height;
    /**
     * 性别 1 男 2 女
     */
    private int sex;

    public float getWeight() {
        return weight;
    }

    /**
     * No setter checks a range or converts units; values are kept exactly as given.
     */
    public void setWeight(float weight) {
        this.weight = weight;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}

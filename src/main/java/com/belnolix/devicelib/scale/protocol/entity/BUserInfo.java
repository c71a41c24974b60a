/*
 * Holds a mutable user slot with no validation in its setters. Both constructors leave id at 0,
 * the list-ending value, until setId is called. The three-argument constructor sets only height,
 * age and sex, so weight also starts at 0.
 */
package com.belnolix.devicelib.scale.protocol.entity;

/**
 * A user slot of the old-protocol scale. Id 0 ends the scale's user list, 255 is not yet assigned.
 */
public class BUserInfo {
    private int id;
    private int height;
    private int age;
    private int sex;
    private float weight;

    public BUserInfo() {
    }

    /**
     * Leaves id and weight at their default 0.
     */
    public BUserInfo(int height, int age, int sex) {
        this.height = height;
        this.age = age;
        this.sex = sex;
    }

    public int getId() {
        return id;
    }

    /**
     * Stored as given: no range check, and the special values 0 and 255 are not enforced here.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        return "BUserInfo{" +
                "id=" + id +
                ", height=" + height +
                ", age=" + age +
                ", sex=" + sex +
                ", weight=" + weight +
                '}';
    }
}

/*
 * Plain holder for a current total step count and a step-frequency value, with getters, setters
 * and a readable toString.
 */
package com.belnolix.devicelib.armband.api.entity;

/**
 * 步频实体
 */
public class StepFrequencyEntity {

    //当前总步数
    int currentTotalSteps;
    //步频
    int stepFrequency;

    /**
     * Both values are stored as given, with no range checks, and either can be changed later
     * through the setters.
     */
    public StepFrequencyEntity(int currentTotalSteps, int stepFrequency) {
        this.currentTotalSteps = currentTotalSteps;
        this.stepFrequency = stepFrequency;
    }

    public int getCurrentTotalSteps() {
        return currentTotalSteps;
    }

    public void setCurrentTotalSteps(int currentTotalSteps) {
        this.currentTotalSteps = currentTotalSteps;
    }

    public int getStepFrequency() {
        return stepFrequency;
    }

    public void setStepFrequency(int stepFrequency) {
        this.stepFrequency = stepFrequency;
    }

    @Override
    public String toString() {
        return "StepFrequencyEntity{" +
                "currentTotalSteps=" + currentTotalSteps +
                ", stepFrequency=" + stepFrequency +
                '}';
    }
}

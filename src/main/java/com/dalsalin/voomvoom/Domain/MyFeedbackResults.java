/*
 * Holds the four choices a feedback form can flag, all false until set.
 * FeedbackUseCase.sendFeedback reads them in the order rate, car settings, tutorial video, BT
 * warning and acts only on the first one that is true.
 */
package com.dalsalin.voomvoom.Domain;

public class MyFeedbackResults {
    private boolean rate;
    private boolean tutorialVideo;
    private boolean carSettings;
    private boolean warningBt;

    public boolean isRate() {
        return rate;
    }

    public void setRate(boolean rate) {
        this.rate = rate;
    }

    public boolean isTutorialVideo() {
        return tutorialVideo;
    }

    public void setTutorialVideo(boolean tutorialVideo) {
        this.tutorialVideo = tutorialVideo;
    }

    public boolean isCarSettings() {
        return carSettings;
    }

    public void setCarSettings(boolean carSettings) {
        this.carSettings = carSettings;
    }

    public boolean isWarningBt() {
        return warningBt;
    }

    public void setWarningBt(boolean warningBt) {
        this.warningBt = warningBt;
    }
}

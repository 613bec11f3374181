/*
 * Write-only settings for one announcement: business, content text, dingType, speed, repeat count
 * and voice type. The class has setters but no getters, so the values leave the object only by
 * means outside these methods.
 */
package cn.renleno.www.models.government.queue;

public class ChallengeModel {
    private String business;
    private String content;
    private String dingType;
    private int speed;
    private int voiceCount;
    private int voiceType;

    public void setBusiness(String business) {
        this.business = business;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDingType(String dingType) {
        this.dingType = dingType;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setVoiceCount(int voiceCount) {
        this.voiceCount = voiceCount;
    }

    public void setVoiceType(int voiceType) {
        this.voiceType = voiceType;
    }
}

package com.sensetime.faceapi;

/**
 * Holds fixed-size feature and emotion score arrays. Each getter reads one slot chosen by its
 * index field. Slots that were never filled read as 0.
 */
public class CvAttributeResult {

    /**
     * @uml.property name="cV_FEATURE_LENGTH"
     */
    public static final int CV_FEATURE_LENGTH = 32;    // 最多32个特征
    /**
     * @uml.property name="cV_EMOTION_LENGTH"
     */
    public static final int CV_EMOTION_LENGTH = 32;    // 最多32种表情

    /**
     * @uml.property  name="cV_FEATURE_AGE"
     */
    private int CV_FEATURE_AGE = 0;
    /**
     * @uml.property  name="cV_FEATURE_GENDER_MALE"
     */
    private int CV_FEATURE_GENDER_MALE = 1;
    /**
     * @uml.property  name="cV_FEATURE_ATTRACTIVE"
     */
    private int CV_FEATURE_ATTRACTIVE = 2;
    /**
     * @uml.property  name="cV_FEATURE_EYEGLASS"
     */
    private int CV_FEATURE_EYEGLASS = 3;
    /**
     * @uml.property  name="cV_FEATURE_SUNGLASS"
     */
    private int CV_FEATURE_SUNGLASS = 4;
    /**
     * @uml.property  name="cV_FEATURE_SMILE"
     */
    private int CV_FEATURE_SMILE = 5;
    /**
     * @uml.property  name="cV_FEATURE_MASK"
     */
    private int CV_FEATURE_MASK = 6;
    /**
     * @uml.property  name="cV_FEATURE_RACE"
     */
    private int CV_FEATURE_RACE = 7;    // 人种
    /**
     * @uml.property  name="cV_FEATURE_EYE_OPEN"
     */
    private int CV_FEATURE_EYE_OPEN = 8;    // 眼睛睁开
    /**
     * @uml.property  name="cV_FEATURE_MOUTH_OPEN"
     */
    private int CV_FEATURE_MOUTH_OPEN = 9;    // 嘴巴张开
    /**
     * @uml.property  name="cV_FEATURE_BEARD"
     */
    private int CV_FEATURE_BEARD = 10;    // 胡须

    /**
     * @uml.property  name="cV_EMOTION_ANGRY"
     */
    private int CV_EMOTION_ANGRY = 0;    // 愤怒
    /**
     * @uml.property  name="cV_EMOTION_CALM"
     */
    private int CV_EMOTION_CALM = 1;    // 淡定
    /**
     * @uml.property  name="cV_EMOTION_CONFUSED"
     */
    private int CV_EMOTION_CONFUSED = 2;    // 迷惑
    /**
     * @uml.property  name="cV_EMOTION_DISGUST"
     */
    private int CV_EMOTION_DISGUST = 3;    // 厌恶
    /**
     * @uml.property  name="cV_EMOTION_HAPPY"
     */
    private int CV_EMOTION_HAPPY = 4;    // 高兴
    /**
     * @uml.property  name="cV_EMOTION_SAD"
     */
    private int CV_EMOTION_SAD = 5;        // 伤心
    /**
     * @uml.property  name="cV_EMOTION_SCARED"
     */
    private int CV_EMOTION_SCARED = 6;    // 害怕
    /**
     * @uml.property  name="cV_EMOTION_SUPRISED"
     */
    private int CV_EMOTION_SUPRISED = 7;    // 惊讶
    /**
     * @uml.property  name="cV_EMOTION_SQUINT"
     */
    private int CV_EMOTION_SQUINT = 8;    // 斜视
    /**
     * @uml.property  name="cV_EMOTION_SCREAM"
     */
    private int CV_EMOTION_SCREAM = 9;    // 尖叫

    /**
     * Both arrays have 32 slots, but getters exist only for feature slots 0 to 10 and emotion
     * slots 0 to 9. The index fields are non-final instance ints, so changing one changes which
     * slot its getter reads.
     */
    private int[] mFeature = new int[CV_FEATURE_LENGTH];
    private int[] mEmotion = new int[CV_EMOTION_LENGTH];

    public void setFeature(int features[]) {
        // The caller's array is copied, not kept. More than 32 elements throws
        // ArrayIndexOutOfBoundsException. A shorter array leaves the remaining slots as they were.
        // A null array throws NullPointerException.
        System.arraycopy(features, 0, mFeature, 0, features.length);
    }

    public void setEmotion(int emotions[]) {
        // Same copy rules as setFeature: at most 32 elements, extra slots keep their old values,
        // and the caller's array is not kept.
        System.arraycopy(emotions, 0, mEmotion, 0, emotions.length);
    }

    /**
     * 年龄
     *
     * @return 数字
     */
    public int getAge() {
        return mFeature[CV_FEATURE_AGE];
    }

    /**
     * 男性分数
     *
     * @return 分数
     */
    public int getGenderMaleScore() {
        return mFeature[CV_FEATURE_GENDER_MALE];
    }

    /**
     * 吸引力
     *
     * @return 分数
     */
    public int getAttrActive() {
        return mFeature[CV_FEATURE_ATTRACTIVE];
    }

    /**
     * 眼镜
     *
     * @return 分数
     */
    public int getEyeGlassScore() {
        return mFeature[CV_FEATURE_EYEGLASS];
    }

    /**
     * 墨镜
     *
     * @return 分数
     */
    public int getSunGlassScore() {
        return mFeature[CV_FEATURE_SUNGLASS];
    }

    /**
     * 微笑
     *
     * @return 分数
     */
    public int getSmileScore() {
        return mFeature[CV_FEATURE_SMILE];
    }

    /**
     * 口罩
     *
     * @return 分数
     */
    public int getMaskScore() {
        return mFeature[CV_FEATURE_MASK];
    }

    /**
     * 人种
     *
     * @return 数字
     */
    public int getRace() {
        return mFeature[CV_FEATURE_RACE];
    }

    /**
     * 眼睛张开
     *
     * @return 分数
     */
    public int getEyeOpenScore() {
        return mFeature[CV_FEATURE_EYE_OPEN];
    }

    /**
     * 嘴巴张开
     *
     * @return 分数
     */
    public int getMouthOpenScore() {
        return mFeature[CV_FEATURE_MOUTH_OPEN];
    }

    /**
     * 胡须
     *
     * @return 分数
     */
    public int getBeardScore() {
        return mFeature[CV_FEATURE_BEARD];
    }

    /**
     * 愤怒
     *
     * @return 分数
     */
    public int getAngryScore() {
        return mEmotion[CV_EMOTION_ANGRY];
    }

    /**
     * 淡定
     *
     * @return 分数
     */
    public int getCalmScore() {
        return mEmotion[CV_EMOTION_CALM];
    }

    /**
     * 迷惑
     *
     * @return 分数
     */
    public int getConfusedScore() {
        return mEmotion[CV_EMOTION_CONFUSED];
    }

    /**
     * 厌恶
     *
     * @return 分数
     */
    public int getDisgustScore() {
        return mEmotion[CV_EMOTION_DISGUST];
    }

    /**
     * 高兴
     *
     * @return 分数
     */
    public int getHappyScore() {
        return mEmotion[CV_EMOTION_HAPPY];
    }

    /**
     * 伤心
     *
     * @return 分数
     */
    public int getSadScore() {
        return mEmotion[CV_EMOTION_SAD];
    }

    /**
     * 害怕
     *
     * @return 分数
     */
    public int getScaredScore() {
        return mEmotion[CV_EMOTION_SCARED];
    }

    /**
     * 惊诧
     *
     * @return 分数
     */
    public int getSurprisedScore() {
        return mEmotion[CV_EMOTION_SUPRISED];
    }

    /**
     * 斜视
     *
     * @return 分数
     */
    public int getSquintScore() {
        return mEmotion[CV_EMOTION_SQUINT];
    }

    /**
     * 喊叫
     *
     * @return 分数
     */
    public int getScreamScore() {
        return mEmotion[CV_EMOTION_SCREAM];
    }
}

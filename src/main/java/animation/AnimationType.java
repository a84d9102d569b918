/*
 * Maps each constant to an effect class, and each newEffect call creates a new instance of it by
 * reflection, so each composer gets its own AnimatorSet. Any reflection failure becomes an Error.
 */
package animation;

public enum AnimationType {
    Flash(FlashEffect.class),
    ZoomIn(ZoomInEffect.class)
    ;

    public Class effectClass;

    AnimationType(Class effect) {
        this.effectClass = effect;
    }

    public static AnimationType[] allTypes() {
        return new AnimationType[]{Flash, ZoomIn};
    }

    public BaseEffect newEffect() {
        try {
            return (BaseEffect) effectClass.newInstance();
        } catch (Exception e) {
            throw new Error("Can not init animatorClazz instance");
        }
    }
}

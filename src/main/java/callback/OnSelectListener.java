/*
 * Callback interface that receives the integer id of a selected sound.
 */
package callback;

public interface OnSelectListener {
    void onSelect(int soundId);
}

// Stand-in for a UI library's switch widget with a check listener.
package setting;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

public class Switch extends SwitchCompat {

    public interface OnCheckListener {
        void onCheck(Switch view, boolean checked);
    }

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOncheckListener(OnCheckListener listener) {
        setOnCheckedChangeListener((button, checked) -> listener.onCheck(this, checked));
    }
}

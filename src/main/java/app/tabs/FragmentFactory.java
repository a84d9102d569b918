/*
 * Builds a tab fragment by comparing simple class names, ignoring case. For example,
 * Tab3Fragment.class gives a new Tab3Fragment, while String.class, or any other unmatched class,
 * gives a Tab5Fragment.
 */
package app.tabs;

import androidx.fragment.app.Fragment;

public class FragmentFactory extends Fragment {
    public static Fragment createFragment(Class<?> type) {
        if (type.getSimpleName().equalsIgnoreCase(Tab1Fragment.class.getSimpleName()))
            return new Tab1Fragment();
        else if (type.getSimpleName().equalsIgnoreCase(Tab2Fragment.class.getSimpleName()))
            return new Tab2Fragment();
        else if (type.getSimpleName().equalsIgnoreCase(Tab3Fragment.class.getSimpleName()))
            return new Tab3Fragment();
        else if (type.getSimpleName().equalsIgnoreCase(Tab4Fragment.class.getSimpleName()))
            return new Tab4Fragment();

        return new Tab5Fragment();
    }
}
